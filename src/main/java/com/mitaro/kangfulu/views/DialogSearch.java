/*
 * Shows a single-line text-input dialog and hands the typed text to a CommentCallBack when OK is
 * tapped. Title and hint are stored by the setters and only applied in show(), so they must be set
 * before show() is called. The same instance can be shown repeatedly, and the input keeps earlier
 * text until clear() is called.
 */
package com.mitaro.kangfulu.views;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.mitaro.kangfulu.R;
import com.mitaro.kangfulu.callback.CommentCallBack;

public class DialogSearch {

    private Context context;
    private EditText et_input;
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

    public DialogSearch(Context context) {
        this.context = context;
        showDialog();
    }

    public void showDialog() {
        AlertDialog.Builder adb = new AlertDialog.Builder(context);
        dialog = adb.create();

        View view = View.inflate(context, R.layout.dialog_input_comment, null);
        et_input = (EditText) view.findViewById(R.id.et_input);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        Button bt_cancel = (Button) view.findViewById(R.id.bt_cancel);
        Button btOk = (Button) view.findViewById(R.id.bt_ok);
        // There is no validation, so an empty field still reaches the callback as "". setCallBack
        // must have been called before OK is tapped, because the listener calls the callback
        // directly.
        btOk.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String content = et_input.getText().toString();
                callBack.getContent(content);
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
     * Empties the input so a reused dialog starts blank; the callback, title and hint are left as
     * they are.
     */
    public void clear() {
        if (et_input != null) {
            et_input.setText("");
        }
    }

    public void show() {
        // A null or empty title or hint leaves whatever the view already shows, so setting an
        // empty value does not reset one applied by an earlier show().
        if (!TextUtils.isEmpty(titleStr)) {
            tv_title.setText(titleStr);
        }
        if (!TextUtils.isEmpty(hintStr)) {
            et_input.setHint(hintStr);
        }
        dialog.show();
    }

}
