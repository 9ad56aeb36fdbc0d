/*
 * Builds an untitled dialog holding only a spinning ProgressBar. Back and outside taps cannot
 * cancel it, so the caller must dismiss it.
 */
package com.daltatro.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * 等待对话框
 */
public class xLoadingDialog {

    public static Dialog createLoadingDialog(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(new ProgressBar(context));
        dialog.setCancelable(false);
        return dialog;
    }
}
