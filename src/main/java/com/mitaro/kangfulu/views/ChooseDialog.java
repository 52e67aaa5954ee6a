/*
 * Builds a full-width dialog pinned to the bottom of the window, with two pay options and a cancel
 * row. builder() must run once before show() or hide(), since both use the dialog it creates.
 * Tapping an option moves the check mark to it and reports the tapped view's id to the listener,
 * but leaves the dialog open. Only cancel, or a hide() call, dismisses it.
 */
package com.mitaro.kangfulu.views;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.mitaro.kangfulu.R;

/**
 * Bottom sheet that picks the pay channel: WeChat (R.id.wechat_tv) or Alipay (R.id.alipay_tv).
 */
public class ChooseDialog {

    public interface OnClickDialogListenerSure {
        void onClick(int viewId);
    }

    private Context context;
    private Dialog dialog;
    private TextView wechat_tv, alipay_tv;
    private OnClickDialogListenerSure listenerSure;

    public ChooseDialog(Context context) {
        this.context = context;
    }

    public ChooseDialog builder() {
        View view = View.inflate(context, R.layout.dialog_choosepic, null);
        wechat_tv = (TextView) view.findViewById(R.id.wechat_tv);
        alipay_tv = (TextView) view.findViewById(R.id.alipay_tv);
        // One listener serves both options. Each tap redraws both marks, so exactly one is drawn
        // as chosen, and the listener, if set, gets R.id.wechat_tv or R.id.alipay_tv.
        View.OnClickListener choose = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mark(wechat_tv, v == wechat_tv);
                mark(alipay_tv, v == alipay_tv);
                if (listenerSure != null) {
                    listenerSure.onClick(v.getId());
                }
            }
        };
        wechat_tv.setOnClickListener(choose);
        alipay_tv.setOnClickListener(choose);
        view.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        dialog = new Dialog(context, R.style.ChooseDialogStyle);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        // Bottom gravity with MATCH_PARENT width and WRAP_CONTENT height makes a sheet as wide as
        // the screen and only as tall as its rows.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return this;
    }

    private void mark(TextView tv, boolean chosen) {
        tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, chosen ? R.drawable.pay_choose : R.drawable.pay_no_choose, 0);
    }

    public void setOnClickListenerSure(OnClickDialogListenerSure listenerSure) {
        this.listenerSure = listenerSure;
    }

    public void show() {
        dialog.show();
    }

    public void hide() {
        dialog.dismiss();
    }
}
