/*
 * Checks the mailed code and new password on the device, then posts them with the email, and the
 * store id if the session has one, to the code verification endpoint through JsonResponseTask. The
 * Resend link posts only the email and store id to the forgot-password endpoint. Both replies are
 * parsed as JSON and first go through isUnauthorized, which leaves for the unauthorized-request
 * screen. Both URLs are built in onCreate from the session's base URL. Any parse error or missing
 * key ends in an empty catch, so a malformed reply shows nothing.
 */
package com.syvidor.app.mn_customer;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.syvidor.app.R;
import com.syvidor.app.mn_activity.Ced_UnAuthourizedRequestError;

import org.json.JSONObject;

import app.account.LoginPreferences;
import app.network.JsonResponseTask;
import app.network.ResponseCallback;

/**
 * Opened after a forgot-password request with the "email" it was sent for. The customer enters the
 * code from that mail and a new password, which go to the code verification endpoint; on success
 * the login screen opens. Resend asks the forgot-password endpoint again.
 */
public class ForgotPasswordCodeVerificationActivity extends AppCompatActivity {

    /**
     * From the "email" intent extra. It is null when the extra is missing, and is sent as given in
     * both requests.
     */
    String email;
    /**
     * Empty until onCreate joins them to the session's base URL.
     */
    String otpUrl = "", forgotPasswordUrl = "";
    EditText codeInput, newPasswordInput, confirmPasswordInput;
    Button verifyButton;
    TextView resendText, emailText;
    LoginPreferences session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_forgot_password_code_verification);

        session = new LoginPreferences(getApplicationContext());
        // The paths have no leading slash, so the base URL must end with "/" for the joined URL to
        // be valid.
        otpUrl = session.getBaseUrl() + "rest/V1/mobiconnect/customer/otpverification/";
        forgotPasswordUrl = session.getBaseUrl() + "rest/V1/mobiconnect/customer/forgotpassword/";
        email = getIntent().getStringExtra("email");

        emailText = findViewById(R.id.txtEmail);
        emailText.setText(email);
        codeInput = findViewById(R.id.txtCode);
        newPasswordInput = findViewById(R.id.MageNative_new_password);
        confirmPasswordInput = findViewById(R.id.MageNative_cnf_password);
        verifyButton = findViewById(R.id.butVerify);
        resendText = findViewById(R.id.txtResend);

        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the code is trimmed. Spaces in a password count toward its length and must
                // match exactly in the confirmation.
                String code = codeInput.getText().toString().trim();
                String newPassword = newPasswordInput.getText().toString();
                String confirmPassword = confirmPasswordInput.getText().toString();
                // Same order of checks as the change-password screen; one error per tap.
                if (code.length() == 0) {
                    codeInput.setError(getResources().getString(R.string.empty));
                } else if (newPassword.length() < 8) {
                    // Reached only once the code is non-empty. For example, a 7-character password
                    // stops here even if the confirmation matches.
                    newPasswordInput.setError(getResources().getString(R.string.minimum_8_character));
                } else if (!confirmPassword.equals(newPassword)) {
                    // An exact, case-sensitive comparison with the new password.
                    confirmPasswordInput.setError(getResources().getString(R.string.confirmnotmatch));
                } else {
                    verifyCode(code, newPassword, confirmPassword);
                }
            }
        });

        resendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resendCode();
            }
        });
    }

    /**
     * Reply {success, message}, as for the phone code: "true" opens the login screen.
     */
    private void verifyCode(String code, String newPassword, String confirmPassword) {
        JSONObject data = new JSONObject();
        try {
            data.put("email", email);
            data.put("otp", code);
            data.put("new_password", newPassword);
            data.put("confirm_password", confirmPassword);
            // store_id is left out when the session has none.
            if (session.getStoreId() != null) {
                data.put("store_id", session.getStoreId());
            }
        } catch (Exception e) {
        }
        new JsonResponseTask(new ResponseCallback() {
            @Override
            public void onResponse(Object output) {
                try {
                    // A reply that is not a JSON object throws here, and the catch below ends the
                    // callback silently.
                    JSONObject response = new JSONObject(output.toString());
                    if (isUnauthorized(response)) {
                        return;
                    }
                    // The message is shown before success is read, so a failing reply still shows
                    // its message and the screen stays open.
                    Toast.makeText(getApplicationContext(), "" + response.getString("message"), Toast.LENGTH_LONG).show();
                    if (response.getString("success").equals("true")) {
                        Intent intent = new Intent(getApplicationContext(), Ced_Login.class);
                        // CLEAR_TOP reuses a login screen already in the back stack and closes the
                        // activities above it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("Checkout", "false");
                        startActivity(intent);
                        overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                        // Closes this screen, so Back from the login screen does not return to a
                        // code that is already used.
                        finish();
                    }
                } catch (Exception e) {
                }
            }
        }, this, "POST", data.toString()).execute(otpUrl);
    }

    /**
     * Sends the forgot-password request for the same email again and shows data.customer[0].message.
     */
    private void resendCode() {
        JSONObject data = new JSONObject();
        try {
            data.put("email", email);
            if (session.getStoreId() != null) {
                data.put("store_id", session.getStoreId());
            }
        } catch (Exception e) {
        }
        new JsonResponseTask(new ResponseCallback() {
            @Override
            public void onResponse(Object output) {
                try {
                    JSONObject response = new JSONObject(output.toString());
                    if (isUnauthorized(response)) {
                        return;
                    }
                    // A missing level or an empty customer array throws, and the reply is then
                    // dropped without a toast.
                    String message = response.getJSONObject("data").getJSONArray("customer").getJSONObject(0).getString("message");
                    Toast.makeText(getApplicationContext(), "" + message, Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                }
            }
        }, this, "POST", data.toString()).execute(forgotPasswordUrl);
    }

    /**
     * Returns true after opening the error screen, and the caller then stops handling the reply.
     * has() lets replies without a header pass as authorized.
     */
    private boolean isUnauthorized(JSONObject response) throws Exception {
        if (response.has("header") && response.getString("header").equals("false")) {
            Intent intent = new Intent(getApplicationContext(), Ced_UnAuthourizedRequestError.class);
            // CLEAR_TASK together with NEW_TASK empties the task, so Back cannot return to this
            // screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return true;
        }
        return false;
    }
}
