/*
 * Dismisses the ConvertDialog's progress dialog, reached through the parent ToastFailureRunnable's
 * IssueCallback owner.
 */
package garveto;

class DismissToastRunnable implements Runnable{
    final ToastFailureRunnable parent;

    DismissToastRunnable(ToastFailureRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.issueCallback.owner.progressDialog.dismiss();
    }
}
