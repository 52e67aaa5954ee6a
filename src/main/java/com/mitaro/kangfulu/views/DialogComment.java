/*
 * Wraps an AlertDialog around a title, a text field and OK and cancel buttons. The constructor
 * already builds the dialog, so the setters only change fields that are read later. Title and hint
 * are copied to the views at each show(), and the toast text is read at each OK tap, so they may
 * be set in any order before those moments.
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
import com.mitaro.kangfulu.utils.ToastUtil;

/**
 * 评论输入框：空内容提示 toastStr 并保持打开，否则交给 CommentCallBack；清空由调用者在提交成功后做
 */
public class DialogComment {

    private Context context;
    private EditText et_input;
    private CommentCallBack callBack;
    /**
     * Only toastStr has a default. titleStr and hintStr stay null until set, and while null,
     * show() keeps the layout's own text.
     */
    private String titleStr, hintStr, toastStr = "内容不能为空";// 标头，提示，toast提示
    private AlertDialog dialog;
    private TextView tv_title;

    public DialogComment(Context context) {
        this.context = context;
        showDialog();
    }

    public void setCallBack(CommentCallBack callBack) {
        this.callBack = callBack;
    }

    public void setTitleStr(String titleStr) {
        this.titleStr = titleStr;
    }

    public void setHintStr(String hintStr) {
        this.hintStr = hintStr;
    }

    public void setToastStr(String toastStr) {
        this.toastStr = toastStr;
    }

    public void showDialog() {
        AlertDialog.Builder adb = new AlertDialog.Builder(context);
        dialog = adb.create();

        View view = View.inflate(context, R.layout.dialog_input_comment, null);
        et_input = (EditText) view.findViewById(R.id.et_input);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        Button bt_cancel = (Button) view.findViewById(R.id.bt_cancel);
        Button btOk = (Button) view.findViewById(R.id.bt_ok);
        btOk.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String content = et_input.getText().toString();
                // Whitespace-only input counts as empty, but the callback gets the untrimmed text.
                // callBack must be set before the first non-empty OK tap.
                if (TextUtils.isEmpty(content.trim())) {
                    ToastUtil.showToast(toastStr);
                    return;
                }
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

    public void clear() {
        et_input.setText("");
    }

    public void show() {
        // An empty or null value leaves whatever the view already shows, so a title once set
        // cannot be cleared through these setters.
        if (!TextUtils.isEmpty(titleStr)) {
            tv_title.setText(titleStr);
        }
        if (!TextUtils.isEmpty(hintStr)) {
            et_input.setHint(hintStr);
        }
        dialog.show();
    }
}
