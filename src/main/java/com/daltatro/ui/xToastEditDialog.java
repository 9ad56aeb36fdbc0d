/*
 * Builds an untitled dialog from dialog_edit, with a title from a resource, and gives the OK
 * button to the caller's listener.
 */
package com.daltatro.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.daltatro.cam.R;

/**
 * 输入对话框
 */
public class xToastEditDialog {

    public static Dialog createDialog(Context context, int titleRes, View.OnClickListener listener) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_edit);
        ((TextView) dialog.findViewById(R.id.dialog_title)).setText(titleRes);
        // Nothing here dismisses the dialog, so the listener must do it; with a null listener, OK
        // does nothing.
        dialog.findViewById(R.id.dialog_ok).setOnClickListener(listener);
        return dialog;
    }
}
