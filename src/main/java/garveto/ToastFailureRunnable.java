package garveto;

import android.widget.Toast;

import com.facebook.FacebookSdk;

class ToastFailureRunnable implements Runnable {
    final IssueCallback issueCallback;

    ToastFailureRunnable(IssueCallback issueCallback) {
        this.issueCallback = issueCallback;
    }

    /**
     * Used when the body lacks IssueGarvetoPointsResponse. It hides any showing progress dialog,
     * then toasts "Communication Error!!". Any exception is ignored, so no toast appears on error.
     */
    @Override
    public void run() {
        try {
            try {
                if (issueCallback.owner.activity == null) return;
                if (issueCallback.owner.progressDialog != null && issueCallback.owner.progressDialog.isShowing()) {
                    issueCallback.owner.activity.runOnUiThread(new DismissToastRunnable(this));
                }
            } catch (IllegalArgumentException e) {

            }
            Toast.makeText(FacebookSdk.getApplicationContext(),
                    "Communication Error!!", Toast.LENGTH_LONG).show();
        }catch (Exception e){

        }

    }
}
