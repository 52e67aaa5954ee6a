/*
 * Builds, in the constructor, an AlertDialog asking the user to sign in, and show() only displays
 * it. OK closes the prompt and opens LoginActivity from the given context; cancel just closes it.
 */
package com.mitaro.kangfulu.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.mitaro.kangfulu.R;
import com.mitaro.kangfulu.activity.LoginActivity;

/**
 * 提示登录：确定后打开登录页，登录完回到当前页面
 */
public class DialogLogin {

    private Context context;
    private AlertDialog dialog;

    public DialogLogin(Context context) {
        this.context = context;
        showDialog();
    }

    public void showDialog() {
        AlertDialog.Builder adb = new AlertDialog.Builder(context);
        dialog = adb.create();

        View view = View.inflate(context, R.layout.dialog_login, null);
        Button bt_cancel = (Button) view.findViewById(R.id.bt_cancel);
        Button btOk = (Button) view.findViewById(R.id.bt_ok);
        btOk.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismissing before starting the activity means the prompt is already gone when
                // the user comes back to this screen.
                dialog.dismiss();
                // The only data passed is the "dialog" extra, which holds the same string as its
                // value.
                context.startActivity(new Intent(context, LoginActivity.class).putExtra("dialog", "dialog"));
            }
        });
        bt_cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setView(view, 0, 0, 0, 0);
    }

    public void show() {
        dialog.show();
    }
}
