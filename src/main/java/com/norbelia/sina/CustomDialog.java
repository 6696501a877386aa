/*
 * Builds an AlertDialog with a title, a message and a confirm button that calls
 * listener.onConfirm, then shows it from inside the constructor, so creating an instance is enough
 * to display it.
 */
package com.norbelia.sina;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;

import com.norbelia.sina.update.dialog.DialogActionListener;

public class CustomDialog {

    public CustomDialog(Context context, String title, String message, String okText, String cancelText, final DialogActionListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(okText, (dialog, which) -> listener.onConfirm());
        // A null or empty cancelText leaves the dialog with one button, so this dialog then never
        // calls onCancel.
        if (!TextUtils.isEmpty(cancelText)) {
            builder.setNegativeButton(cancelText, (dialog, which) -> listener.onCancel());
        }
        builder.show();
    }
}
