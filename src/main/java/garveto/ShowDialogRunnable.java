/*
 * Shows the owner's progress dialog while the "Y" report is sent, unless the owner's activity is
 * null.
 */
package garveto;

class ShowDialogRunnable implements Runnable{
    final ResponseRunnable parent;

    ShowDialogRunnable(ResponseRunnable parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        if(parent.issueCallback.owner.activity != null) {
            parent.issueCallback.owner.progressDialog.show();
        }
    }
}
