/*
 * Dismisses the ConvertDialog's progress dialog, reached through the parent FailureRunnable's
 * IssueCallback owner.
 */
package garveto;

class DismissFailureRunnable implements Runnable{
    final FailureRunnable parent;

    DismissFailureRunnable(FailureRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.issueCallback.owner.progressDialog.dismiss();
    }
}
