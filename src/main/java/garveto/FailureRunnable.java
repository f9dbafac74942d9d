/*
 * Failure path for a Garveto issue reply that lacks TransactionId or cannot be parsed: hides the
 * progress dialog if it is showing, then opens ConvertDialog's failure dialog with "Communication
 * Error!!". A null activity returns before both steps; other exceptions are ignored.
 */
package garveto;

class FailureRunnable implements Runnable{
    final IssueCallback issueCallback;

    FailureRunnable(IssueCallback issueCallback) {
        this.issueCallback = issueCallback;
    }

    @Override
    public void run() {
        try {
            try {
                if (issueCallback.owner.activity == null) return;
                if (issueCallback.owner.progressDialog != null && issueCallback.owner.progressDialog.isShowing()) {
                    issueCallback.owner.activity.runOnUiThread(new DismissFailureRunnable(this));
                }
            } catch (IllegalArgumentException e) {

            }
            issueCallback.owner.showFailure("Communication Error!!");
        } catch (Exception e){

        }

    }
}
