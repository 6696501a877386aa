/*
 * Callbacks for CustomDialog: onConfirm for the positive button, and onCancel for the negative
 * one, which exists only when cancel text is given.
 */
package com.norbelia.sina.update.dialog;

public interface DialogActionListener {

    void onConfirm();

    void onCancel();
}
