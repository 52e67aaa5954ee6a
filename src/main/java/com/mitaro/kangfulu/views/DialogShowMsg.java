/*
 * Displays a read-only message dialog with OK and cancel buttons and reports an OK tap to a
 * CommentCallBack. It has the same structure as the text-input dialog, but the body is a TextView
 * whose hint carries the message set through setHintStr. Title and message are applied only in
 * show(), so the setters must be called before it.
 */
package com.mitaro.kangfulu.views;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.mitaro.kangfulu.R;
import com.mitaro.kangfulu.callback.CommentCallBack;

public class DialogShowMsg {

    private Context context;
    private TextView et_input;
    private CommentCallBack callBack;
    private String titleStr, hintStr, toastStr;// 标头，提示，toast提示
    private AlertDialog dialog;
    private TextView tv_title;


    public CommentCallBack getCallBack() {
        return callBack;
    }

    public void setCallBack(CommentCallBack callBack) {
        this.callBack = callBack;
    }

    public String getTitleStr() {
        return titleStr;
    }

    public void setTitleStr(String titleStr) {
        this.titleStr = titleStr;
    }

    public String getHintStr() {
        return hintStr;
    }

    public void setHintStr(String hintStr) {
        this.hintStr = hintStr;
    }

    public String getToastStr() {
        return toastStr;
    }

    public void setToastStr(String toastStr) {
        this.toastStr = toastStr;
    }

    public DialogShowMsg(Context context) {
        this.context = context;
        showDialog();
    }

    public void showDialog() {
        AlertDialog.Builder adb = new AlertDialog.Builder(context);
        dialog = adb.create();

        View view = View.inflate(context, R.layout.dialog_showmsg, null);
        et_input = (TextView) view.findViewById(R.id.et_input);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        Button bt_cancel = (Button) view.findViewById(R.id.bt_cancel);
        Button btOk = (Button) view.findViewById(R.id.bt_ok);
        btOk.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Nothing is read from the view, so the callback always receives an empty string
                // and the tap itself is the signal. setCallBack must be called before OK is
                // tapped.
                callBack.getContent("");
                dialog.dismiss();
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

    /**
     * Clearing the text leaves the hint, which holds the message here, visible.
     */
    public void clear() {
        if (et_input != null) {
            et_input.setText("");
        }
    }

    public void show() {
        if (!TextUtils.isEmpty(titleStr)) {
            tv_title.setText(titleStr);
        }
        if (!TextUtils.isEmpty(hintStr)) {
            // The message is set as a hint, so it appears only while the view's own text is empty.
            et_input.setHint(hintStr);
        }
        dialog.show();
    }

}
