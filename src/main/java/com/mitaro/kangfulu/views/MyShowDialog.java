/*
 * Shows a list of strings in an AlertDialog that closes when any row or the surrounding view is
 * tapped. Callers usually go through getInStance, which reuses one static instance and swaps in
 * the current context. Each showDialog call builds a new dialog and adapter. Only the listView
 * field carries over between calls, and the next call overwrites it.
 */
package com.mitaro.kangfulu.views;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.mitaro.kangfulu.R;
import com.mitaro.kangfulu.adapter.DialogWindowAdapter;

import java.util.List;

public class MyShowDialog {
    private Context context;
    private ListView listView;
    private DialogWindowAdapter dialogWindowAdapter;
    private static MyShowDialog myDialog;

    /**
     * The constructor is public, so direct construction bypasses the shared instance returned by
     * getInStance.
     */
    public MyShowDialog(Context context) {
        super();
        this.context = context;
    }

    /**
     * Keeps one instance for the life of the process and points it at the caller's context, so a
     * dialog is never built on an activity that is gone.
     */
    public static MyShowDialog getInStance(Context context) {
        if (myDialog == null) {
            myDialog = new MyShowDialog(context);
        }
        myDialog.context = context;
        return myDialog;
    }


    /**
     * Row taps only dismiss the dialog; the tapped position is not reported anywhere.
     */
    public void showDialog(List<String> reportlist) {
        AlertDialog.Builder adb = new AlertDialog.Builder(context);
        final AlertDialog dialog = adb.create();
        View view = View.inflate(context, R.layout.dialogwindow_view, null);
        listView = (ListView) view.findViewById(R.id.dialogwindowlistview);
        initData(reportlist);
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
            }
        });
        view.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setView(view, 0, 0, 0, 0);
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Relies on the listView set by the latest showDialog, so it works only after that layout has
     * been inflated. Calling it again installs a new adapter on the same list view.
     */
    public void initData(List<String> list) {
        dialogWindowAdapter = new DialogWindowAdapter(list, context);
        listView.setAdapter(dialogWindowAdapter);
    }


}
