/*
 * Builds a message dialog from the dialog_toast layout, with an optional title and one OK button
 * whose handler the caller may supply.
 */
package com.daltatro.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.daltatro.cam.R;

/**
 * 提示对话框
 */
public class xToastDialog {

    public static Dialog createDialog(Context context, int titleRes, int msgRes) {
        // Passing null selects the default handler below, which only dismisses.
        return createDialog(context, titleRes, msgRes, null);
    }

    /**
     * Title 0 means none. Without a listener the button dismisses the dialog.
     */
    public static Dialog createDialog(Context context, int titleRes, int msgRes,
                                      View.OnClickListener listener) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_toast);
        TextView title = dialog.findViewById(R.id.dialog_title);
        if (titleRes == 0) {
            title.setVisibility(View.GONE);
        } else {
            title.setText(titleRes);
        }
        ((TextView) dialog.findViewById(R.id.dialog_msg)).setText(msgRes);
        // A supplied listener replaces the dismiss, so it must close the dialog itself if that is
        // wanted.
        if (listener == null) {
            listener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // dialog is final so that this anonymous handler can capture it.
                    dialog.dismiss();
                }
            };
        }
        dialog.findViewById(R.id.dialog_ok).setOnClickListener(listener);
        return dialog;
    }
}
