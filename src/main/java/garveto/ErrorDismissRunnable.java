/*
 * Runs on the UI thread after a failed Garveto issue call: it dismisses the owner's progress
 * dialog without a null check and toasts "Communication Error!!" through the Facebook SDK's
 * application context.
 */
package garveto;

import android.widget.Toast;

import com.facebook.FacebookSdk;

class ErrorDismissRunnable implements Runnable{
    final IssueCallback issueCallback;

    ErrorDismissRunnable(IssueCallback issueCallback) {
        this.issueCallback = issueCallback;
    }

    @Override
    public void run() {
        issueCallback.owner.progressDialog.dismiss();
        Toast.makeText(FacebookSdk.getApplicationContext(),
                "Communication Error!!", Toast.LENGTH_LONG).show();
    }
}
