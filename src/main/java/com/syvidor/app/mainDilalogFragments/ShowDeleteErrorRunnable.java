package com.syvidor.app.mainDilalogFragments;

import android.widget.Toast;

class ShowDeleteErrorRunnable implements Runnable {    final DeleteResponseHandler this$3;    final String val$resp;    ShowDeleteErrorRunnable(final DeleteResponseHandler this$3, final String val$resp) {
    this.this$3 = this$3;
    this.val$resp = val$resp;}

    @Override
    public void run() {
        // Shows the server message as a long toast, with a leading space added to it.
        Toast.makeText(this$3.this$2.this$1.this$0.getActivity(), " " + val$resp, Toast.LENGTH_LONG).show();
    }
}
