package com.pelvomex.officemessenger.projectlib;

/**
 * Buttons of a confirm dialog (AlertDialogs.showConfirm): positive runs onConfirm, negative runs
 * onCancel.
 */
public interface ActionCallback {

    void onConfirm();

    void onCancel();
}
