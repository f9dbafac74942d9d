package com.syvidor.app.mainDilalogFragments;

class DismissSheetRunnable implements Runnable {
    final DeleteResponseHandler this$3;

    DismissSheetRunnable(DeleteResponseHandler this$3) {
        this.this$3 = this$3;
    }

    @Override
    public void run() {
        try {
            // dismiss() can throw once the fragment is gone, so the exception is ignored.
            DismissSheetRunnable.this.this$3.this$2.this$1.this$0.dismiss();
        } catch (Exception ignored) {
        }
    }
}
