/*
 * Closes the address sheet after a successful delete, reaching the fragment through the handler
 * chain and ignoring any exception from dismiss.
 */
package com.syvidor.app.mainDilalogFragments;

class DismissSheetRunnable implements Runnable {
    final DeleteResponseHandler responseHandler;

    DismissSheetRunnable(DeleteResponseHandler responseHandler) {
        this.responseHandler = responseHandler;
    }

    @Override
    public void run() {
        try {
            DismissSheetRunnable.this.responseHandler.confirmListener.clickListener.fragment.dismiss();
        } catch (Exception ignored) {
        }
    }
}
