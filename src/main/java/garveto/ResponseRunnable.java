/*
 * Acts on a parsed Garveto issue reply, run on the UI thread from IssueCallback. On success it
 * shows the progress dialog and sends a "Y" report, whose reply in reportTransaction opens the
 * result dialog. Otherwise it sends an "N" report, shows statusMessage in the failure dialog and
 * hides the progress dialog.
 */
package garveto;

class ResponseRunnable implements Runnable {
    final IssueCallback issueCallback;
    final String statusCode;
    final String transactionId;
    final String statusMessage;

    ResponseRunnable(IssueCallback issueCallback, String statusCode, String transactionId, String statusMessage) {
        this.issueCallback = issueCallback;
        this.statusCode = statusCode;
        this.transactionId = transactionId;
        this.statusMessage = statusMessage;


    }

    @Override
    public void run() {

        // status code "0" marks a successful issue
        if (statusCode.equals("0")) {

            try {

                // This already runs on the UI thread, so the runnable runs at once and the
                // progress dialog is up before the "Y" report goes out.
                issueCallback.owner.activity.runOnUiThread(new ShowDialogRunnable(this));

                issueCallback.owner.reportTransaction("issueGarvetoPoints", issueCallback.owner.membershipId,
                        "Y", transactionId, issueCallback.transactionId);



            } catch (Exception e2) {

            }


        } else {

            try {

                issueCallback.owner.reportTransaction("issueGarvetoPoints", issueCallback.owner.membershipId,
                        "N", transactionId, issueCallback.transactionId);
                issueCallback.owner.showFailure(statusMessage);

            } catch (Exception e2) {

            }
            try {
                if (issueCallback.owner.activity == null) return;
                if (issueCallback.owner.progressDialog != null && issueCallback.owner.progressDialog.isShowing()) {
                    issueCallback.owner.activity.runOnUiThread(new DismissDialogRunnable(this));
                }
            } catch (IllegalArgumentException e2) {

            }
        }


    }
}
