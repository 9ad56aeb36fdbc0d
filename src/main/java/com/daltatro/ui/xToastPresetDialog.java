/*
 * Builds a dialog from dialog_preset with replace and delete buttons. Each button closes the
 * dialog and then runs the caller's handler for that choice.
 */
package com.daltatro.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.daltatro.cam.R;

/**
 * 预置位对话框：替换或删除
 */
public class xToastPresetDialog {

    public static Dialog createDialog(Context context, final View.OnClickListener replace,
                                      final View.OnClickListener delete) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_preset);
        // Both listeners must be non-null; a null one throws only when its button is tapped.
        dialog.findViewById(R.id.preset_replace).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismissing first means the handler runs with the dialog already closed; the
                // clicked view is passed through.
                dialog.dismiss();
                replace.onClick(v);
            }
        });
        dialog.findViewById(R.id.preset_delete).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                delete.onClick(v);
            }
        });
        return dialog;
    }
}
