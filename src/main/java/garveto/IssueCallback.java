/*
 * Receives the Garveto issue reply on OkHttp's background thread and turns it into a UI runnable
 * on the owner's activity. The reply is read on two levels, IssueGarvetoPointsResponse and then
 * its TransactionId, and the first level that is missing picks the runnable. A fully parsed reply
 * goes to ResponseRunnable, which judges StatusCode. owner is the ConvertDialog whose activity,
 * progress dialog, membershipId and reportTransaction all the runnables reach through this object.
 */
package garveto;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

/**
 * Handles the Garveto issue response. transactionId is the Family Club id from convertPoints. Every
 * failure path reports "N" to the Family Club backend before telling the user.
 */
class IssueCallback implements Callback {

    final ConvertDialog owner;
    final String transactionId;

    IssueCallback(ConvertDialog owner, String transactionId) {
        this.owner = owner;
        this.transactionId = transactionId;
    }

    /**
     * After a network failure an "N" report is sent; then, only when the progress dialog is
     * showing, ErrorDismissRunnable hides it and toasts. No failure dialog opens, and the
     * confirmation dialog is left as it is.
     */
    @Override
    public void onFailure(Call httpCall, IOException e) {

        httpCall.cancel();
        try {

            owner.reportTransaction("issueGarvetoPoints", owner.membershipId,
                    "N", "", transactionId);

        }catch (Exception e2){

        }

        try {
            if(owner.activity == null) return;
            if (owner.progressDialog != null && owner.progressDialog.isShowing()) {
                owner.activity.runOnUiThread(new ErrorDismissRunnable(this));
            }
        }catch (IllegalArgumentException e2){

        }

    }

    @Override
    public void onResponse(Call httpCall, Response httpResponse) throws IOException {

        // body().string() reads the whole body, which can be read only once.
        String myResponse = httpResponse.body().string();


        try {

            JSONObject respObj = new JSONObject(myResponse);

            // A body without IssueGarvetoPointsResponse ends with a toast only. Without
            // TransactionId it opens the failure dialog.
            if (respObj.has("IssueGarvetoPointsResponse")) {
                JSONObject garvetoResponse = respObj.getJSONObject("IssueGarvetoPointsResponse");

                if(garvetoResponse.has("TransactionId")) {
                    // This local is the Garveto id and shadows the field, which holds the Family
                    // Club id; ResponseRunnable gets the local and reads the field through
                    // issueCallback.
                    String transactionId = garvetoResponse.getString("TransactionId");
                    // These keys are required; a missing one throws JSONException, which is
                    // reported as a failure and opens the failure dialog.
                    garvetoResponse.getString("SrcTransactionId");
                    garvetoResponse.getString("MembershipId");
                    garvetoResponse.getString("Msisdn");
                    garvetoResponse.getString("PointsBalance");
                    garvetoResponse.getString("TxnPoints");
                    String StatusMsg = garvetoResponse.getString("StatusMsg");
                    String StatusCode = garvetoResponse.getString("StatusCode");


                    // StatusCode is judged later, on the UI thread, by ResponseRunnable.
                    owner.activity.runOnUiThread(new ResponseRunnable(this,  StatusCode, transactionId, StatusMsg));
                } else {
                    try {

                        owner.reportTransaction("issueGarvetoPoints", owner.membershipId,
                                "N", "", transactionId);

                    }catch (Exception e2){

                    }
                    owner.activity.runOnUiThread(new FailureRunnable(this));


                }
            } else {
                try {

                    owner.reportTransaction("issueGarvetoPoints", owner.membershipId,
                            "N", "", transactionId);

                }catch (Exception e2){

                }
                owner.activity.runOnUiThread(new ToastFailureRunnable(this));

            }


        } catch (JSONException e) {
            try {

                owner.reportTransaction("issueGarvetoPoints", owner.membershipId,
                        "N", "", transactionId);

            }catch (Exception e2){

            }
            owner.activity.runOnUiThread(new FailureRunnable(this));
        }
    }
}
