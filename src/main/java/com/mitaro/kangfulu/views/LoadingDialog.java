/*
 * Modal loading indicator with an optional message line, styled by loadingDialogStyle.
 */
package com.mitaro.kangfulu.views;

import android.app.Dialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mitaro.kangfulu.R;

public class LoadingDialog extends Dialog {

    private TextView content;

    public LoadingDialog(Context context) {
        super(context, R.style.loadingDialogStyle);
        setContentView(R.layout.loading_dialog_view);
        // Outside taps are ignored, so the indicator stays up until it is dismissed in code or
        // cancelled with back.
        setCanceledOnTouchOutside(false);
        // 提示内容
        content = (TextView) findViewById(R.id.dialog_loading_tv);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.dialog_loading_linearlayout);
        linearLayout.getBackground().setAlpha(300);

    }

    public void ShowDialog() {
        show();
    }

    public void ShowDialog(String content) {
        // Concatenating with "" turns a null argument into the text "null" instead of throwing.
        this.content.setText("" + content);
        show();
    }
}
