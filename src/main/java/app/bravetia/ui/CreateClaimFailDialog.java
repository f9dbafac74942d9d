/*
 * Shows a full-width, untitled dialog for a failed claim whose only action is a yes button that
 * closes it. onCreate inflates the layout and makes this class the button's click listener, and
 * onClick dismisses on that button and ignores any other view.
 */
package app.bravetia.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;

import app.account.LoginPreferences;

import com.syvidor.app.R;

public class CreateClaimFailDialog extends Dialog implements
        android.view.View.OnClickListener {

    public Activity activity;
    public Button yesButton;
    ProgressBar progressBar;
    LoginPreferences helper;

    public CreateClaimFailDialog(Activity a) {
        super(a);
        this.activity = a;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.create_claim_fail_dialog_bravetia);
        // Setup errors are caught and dropped, so if the button is not found no listener is set
        // and pressing it does nothing.
        try {
            getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            helper = new LoginPreferences(activity);
            progressBar = (ProgressBar) findViewById(R.id.progress_loader);
            yesButton = (Button) findViewById(R.id.btn_yes);
            yesButton.setOnClickListener(this);
        } catch (Exception e) {}
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_yes:
                dismiss();
                break;
            default:
                break;
        }
    }
}
