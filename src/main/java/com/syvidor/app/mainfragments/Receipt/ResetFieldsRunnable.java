/*
 * Runs on the UI thread after the alert's OK: re-enables submit, clears the receipt field, and
 * presses back only when exitOnDismiss is set.
 */
package com.syvidor.app.mainfragments.Receipt;

class ResetFieldsRunnable implements Runnable {
    final ExitDialogListener listener;
    ResetFieldsRunnable(ExitDialogListener listener) {
        this.listener = listener;
    }
    @Override
    public void run() {
        listener.activity.resetSubmitState();
        listener.activity.receiptInput.setText("");
        if(listener.exitOnDismiss){
            listener.activity.onBackPressed();
        }
    }
}
