/*
 * Shows a full-width, untitled confirmation dialog for a claim. When its yes button is pressed, it
 * passes the points, amount and text given to the constructor on to the ClaimListener and then
 * closes itself. The constructor only stores its arguments, onCreate inflates the layout and wires
 * the button, and onClick reads the stored values back.
 */
package app.bravetia.ui;

import listeners.ClaimListener;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentManager;

import app.account.LoginPreferences;

import com.syvidor.app.R;

public class CreateClaimConfirmDialog extends Dialog implements
        android.view.View.OnClickListener {

    public Activity activity;
    public Button yesButton;
    ProgressBar progressBar;
    LoginPreferences helper;
    ClaimListener callback;
    FragmentManager fragmentManager;
    Boolean successFlag;
    String claimText;
    long pointsValue;
    long amountValue;

    public CreateClaimConfirmDialog(Activity a, long pointsValue, long amountValue, String claimText, Boolean successFlag, ClaimListener callback, FragmentManager fragmentManager) {
        super(a);
        this.activity = a;
        this.callback = callback;
        this.pointsValue = pointsValue;
        this.amountValue = amountValue;
        this.claimText = claimText;
        this.successFlag = successFlag;
        this.fragmentManager = fragmentManager;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.create_claim_confirm_dialog_bravetia);
        // Any exception while sizing the window or finding views is caught and ignored, so if the
        // button lookup fails the dialog still shows but pressing yes does nothing.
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
                // The fourth argument passed here is the constant false. The listener runs before
                // dismiss, while the dialog is still on screen.
                callback.onClaimResult(pointsValue, amountValue, claimText, false);
                dismiss();
                break;
            default:
                break;
        }
    }
}
