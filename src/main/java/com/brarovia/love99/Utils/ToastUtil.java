/*
 * Shows one centered short toast at a time, cancelling whatever the shared sToast still holds
 * before showing the new one.
 */
package com.brarovia.love99.Utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 用于吐司提示
 */
public class ToastUtil {

    public static Toast sToast;

    // 吐司
    public static void showToast(Context mContext, String msg) {
        // Cancelling first stops rapid calls from queueing old messages.
        if (sToast != null)
            sToast.cancel();
        sToast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);
        sToast.setText(msg);
        sToast.setGravity(Gravity.CENTER, 0, 0);
        sToast.show();
    }

}
