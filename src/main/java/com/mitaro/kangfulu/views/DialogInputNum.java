/*
 * Builds an AlertDialog with a number field and OK and cancel buttons in the constructor, so
 * setStr() may prefill the field before show(). OK hands the parsed value to the callback and
 * closes the dialog; cancel closes it without calling the callback.
 */
package com.mitaro.kangfulu.views;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.mitaro.kangfulu.R;
import com.mitaro.kangfulu.callback.NumCallBack;

/**
 * Number input dialog. The typed count goes to the NumCallBack when OK is pressed; empty counts as 0.
 */
public class DialogInputNum {

    private Context context;
    private EditText et_input;
    private NumCallBack callBack;
    private AlertDialog dialog;

    public DialogInputNum(Context context) {
        this.context = context;
        AlertDialog.Builder adb = new AlertDialog.Builder(context);
        dialog = adb.create();

        View view = View.inflate(context, R.layout.dialog_input_num, null);
        et_input = (EditText) view.findViewById(R.id.et_input);
        Button bt_cancel = (Button) view.findViewById(R.id.bt_cancel);
        Button btOk = (Button) view.findViewById(R.id.bt_ok);
        btOk.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                String num = et_input.getText().toString();
                // The raw text goes to Long.parseLong unchanged, so "42" yields 42L. callBack must
                // be set before OK is tapped.
                callBack.getNum(TextUtils.isEmpty(num) ? 0 : Long.parseLong(num));
                dialog.dismiss();
            }
        });
        bt_cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Zero spacing on all four sides lets the inflated layout fill the dialog without the
        // default insets.
        dialog.setView(view, 0, 0, 0, 0);
    }

    public void setCallBack(NumCallBack callBack) {
        this.callBack = callBack;
    }

    public void setStr(String str) {
        et_input.setText(str);
        // Moves the cursor after the prefilled text, for example after the third character for
        // "150", so that typing appends to it.
        et_input.setSelection(et_input.getText().length());
    }

    public void show() {
        dialog.show();
    }

}
