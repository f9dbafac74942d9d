/*
 * Dismisses the ConvertDialog's progress dialog, reached through the parent ResponseRunnable's
 * IssueCallback owner.
 */
package garveto;

class DismissDialogRunnable implements Runnable{
    final ResponseRunnable parent;

    DismissDialogRunnable(ResponseRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.issueCallback.owner.progressDialog.dismiss();
    }
}
