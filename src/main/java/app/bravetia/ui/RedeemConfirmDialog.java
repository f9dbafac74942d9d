/*
 * Asks the user to confirm a redemption and reports the choice to a RedeemConfirmListener,
 * together with the list position the dialog was opened for. The constructor fixes isRedeemed from
 * the redeemedFlag string, and onCreate picks one of two view states from the same string. onClick
 * calls the listener and then dismisses. A terms link inside the dialog opens
 * TermsConditionsActivity.
 */
package app.bravetia.ui;

import callbacks.RedeemConfirmListener;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.account.LoginPreferences;

import com.syvidor.app.R;
import com.syvidor.app.mnMore.TermsConditionsActivity;

public class RedeemConfirmDialog extends Dialog implements
        android.view.View.OnClickListener {

    public Activity activity;
    public Button yesButton, noButton;
    RedeemConfirmListener callback;
    int position;
    TextView titleText;
    TextView secondText, termsText;
    LinearLayout termsLayout;
    ImageView statusImage;
    /**
     * redeemedFlag is compared with the exact, case-sensitive text TRUE; any other value,
     * including lower-case true, counts as not redeemed.
     */
    String title, redeemedFlag, detailText;
    Boolean redeemedFlagObj;
    boolean isRedeemed = false;
    LoginPreferences helper;
    ProgressBar progressBar;

    public RedeemConfirmDialog(Activity a, RedeemConfirmListener callback, int pos, String title, String redeemedFlag, Boolean redeemedFlagObj, String detailText) {
        super(a);
        this.activity = a;
        this.callback = callback;
        this.position = pos;
        this.title = title;
        this.redeemedFlag = redeemedFlag;
        this.redeemedFlagObj = redeemedFlagObj;
        this.detailText = detailText;
        // A null redeemedFlag throws a NullPointerException here, so the dialog cannot be built
        // without one.
        if (redeemedFlag.equals("TRUE")) {
            isRedeemed = true;
        } else isRedeemed = false;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.confirm_dialog_bravetia);
        // Sizing the window sits outside the try, so a failure here propagates from onCreate
        // instead of being ignored.
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        try {
            helper = new LoginPreferences(activity);
            progressBar = (ProgressBar) findViewById(R.id.progress_loader);
            yesButton = (Button) findViewById(R.id.btn_yes);
            yesButton.setOnClickListener(this);
            noButton = (Button) findViewById(R.id.btn_no);
            noButton.setOnClickListener(this);
            titleText = findViewById(R.id.txtDisplay);
            statusImage = findViewById(R.id.imgRedeem);
            secondText = findViewById(R.id.txtDisplaySecond);
            termsText = findViewById(R.id.txtDisplayTC);
            termsLayout = findViewById(R.id.txtDisplayTCLinear);
            // With no activity the views are found, but no text, image, visibility or terms link
            // is set.
            if (activity == null) return;
            // On the main thread, runOnUiThread runs the block immediately; the block sets
            // isRedeemed again from the same flag.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    titleText.setText(title);
                    // Redeemed shows the success image, the detail text, the no button and the
                    // terms row. Otherwise only the title, the attention image and the yes button
                    // remain.
                    if (redeemedFlag.equals("TRUE")) {
                        isRedeemed = true;
                        statusImage.setImageResource(R.drawable.redeemedok);
                        noButton.setVisibility(View.VISIBLE);
                        secondText.setVisibility(View.VISIBLE);
                        secondText.setText(detailText);
                        termsLayout.setVisibility(View.VISIBLE);
                    } else {
                        isRedeemed = false;
                        statusImage.setImageResource(R.drawable.redeemattn);
                        noButton.setVisibility(View.GONE);
                        secondText.setVisibility(View.GONE);
                        termsLayout.setVisibility(View.GONE);
                    }
                }
            });
            termsText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(activity, TermsConditionsActivity.class);
                    activity.startActivity(i);
                }
            });
        } catch (Exception e) {}
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_yes:
                // Yes reports the state computed from the flag, so on a not-redeemed dialog it
                // passes false, the same as no.
                callback.onRedeemConfirmed(isRedeemed, position);
                break;
            case R.id.btn_no:
                callback.onRedeemConfirmed(false, position);
                break;
            default:
                // Clicks from any other view return early and leave the dialog open.
                return;
        }
        try {
            dismiss();
        } catch (Exception e) {
        }
    }
}
