/*
 * Shows a caller-supplied bitmap in a dialog that closes when its surrounding layout is tapped. A
 * save button writes a share QR code to the gallery. The constructor builds the dialog and show()
 * displays it.
 */
package com.mitaro.kangfulu.views;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mitaro.kangfulu.R;
import com.mitaro.kangfulu.utils.Constant;
import com.mitaro.kangfulu.utils.ImageUtil;
import com.mitaro.kangfulu.utils.PreferenceUtils;
import com.mitaro.kangfulu.utils.ToastUtil;

public class DialogShowImage {

    private AlertDialog dialog;
    private Context context;
    private Bitmap bitmap;

    public DialogShowImage(Context context, Bitmap bitmap) {
        this.context = context;
        this.bitmap = bitmap;
        showDialog();
    }

    public void showDialog() {
        AlertDialog.Builder adb = new AlertDialog.Builder(context);
        dialog = adb.create();

        View view = View.inflate(context, R.layout.dialog_showimage, null);
        ImageView ivshow = (ImageView) view.findViewById(R.id.iv_show);
        LinearLayout ll_view = (LinearLayout) view.findViewById(R.id.ll_view);
        Button bt_save = (Button) view.findViewById(R.id.bt_save);

        // The bitmap is bound once while the dialog is built, before any show() call.
        ivshow.setImageBitmap(bitmap);
        ll_view.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        bt_save.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                ToastUtil.showToast("保存成功");
                // The saved image is generated anew as a QR code of the share URL carrying the
                // stored "userNo" (empty if absent), not taken from the displayed bitmap.
                ImageUtil.saveImageToGallery(context, ImageUtil.createQRImage(Constant.IP + "api/v1/user/share?isuserid=" + PreferenceUtils.getPrefString(context, "userNo", "")));
                dialog.dismiss();
            }
        });
        dialog.setView(view, 0, 0, 0, 0);
    }

    public void show() {
        dialog.show();
    }
}
