/*
 * Shows a points line and a verify button. onCreate reads the "email" extra and builds the OTP and
 * forgot-password endpoint URLs from the stored base URL, all inside a try block that swallows
 * setup errors.
 */
package com.syvidor.app.mn_bravetia;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.account.LoginPreferences;

import com.syvidor.app.R;

import org.json.JSONObject;

public class BraveTiaLoginCodeConfirmActivity extends AppCompatActivity {

    Button verifyButton;
    TextView pointsText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait before the layout is inflated.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_bravetia_login_code_confirm);
        try {
            // The fields used here are declared at the end of the class, which Java allows for
            // instance fields accessed inside methods.
            sessionPrefs = new LoginPreferences(getApplicationContext());
            otp_url = sessionPrefs.getBaseUrl() + "rest/V1/mobiconnect/customer/otpverification/";
            forgot_password_url = sessionPrefs.getBaseUrl() + "rest/V1/mobiconnect/customer/forgotpassword/";
            email = getIntent().getStringExtra("email");
            pointsText = findViewById(R.id.txtPoints);
            String html1 = "You have available ";
            // The points figure is a fixed string rendered in red.
            String html2 = "<font color='#EE0000'>"+"00 Points"+"</font>";
            // Html.fromHtml treats "\n" as ordinary whitespace, so this adds a space rather than a
            // line break.
            String html3 = "\n"+"in your Account ";
            pointsText.setText(Html.fromHtml(html1+html2+html3));
            verifyButton = findViewById(R.id.butVerify);
            verifyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });
        }catch(Exception ex)
        {

        }
    }
    JSONObject jsonResponse = null;
    private LoginPreferences sessionPrefs;
    String otp_url = "",forgot_password_url="";
    String email;
}
