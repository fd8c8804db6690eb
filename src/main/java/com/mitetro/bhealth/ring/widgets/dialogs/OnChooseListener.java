/*
 * Callback for a choice dialog: cancel, or confirm with two ints.
 */
package com.mitetro.bhealth.ring.widgets.dialogs;

public interface OnChooseListener {
    void onCancel();
    void onConfirm(int time1, int time2);
}
