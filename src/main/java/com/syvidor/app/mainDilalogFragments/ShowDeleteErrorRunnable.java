/*
 * Shows the server's delete failure message as a long toast on the fragment's activity;
 * DeleteResponseHandler runs it on the UI thread.
 */
package com.syvidor.app.mainDilalogFragments;

import android.widget.Toast;

class ShowDeleteErrorRunnable implements Runnable {    final DeleteResponseHandler responseHandler;    final String message;    ShowDeleteErrorRunnable(final DeleteResponseHandler responseHandler, final String message) {
    this.responseHandler = responseHandler;
    this.message = message;}

    @Override
    public void run() {
        // The message is shown with one leading space.
        Toast.makeText(responseHandler.confirmListener.clickListener.fragment.getActivity(), " " + message, Toast.LENGTH_LONG).show();
    }
}
