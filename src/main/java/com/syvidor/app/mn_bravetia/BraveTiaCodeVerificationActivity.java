/*
 * Shows six one-character code boxes for a code sent to the number from the "phoneno" extra, moves
 * focus from box to box as each is filled, and offers a resend action. onCreate builds endpoint
 * URLs from the stored base URL and wires every listener inside one try block. Tapping resend
 * checks the "email" extra with isValidEmail, then posts it, with store_id when one is stored, to
 * the forgot-password endpoint through JsonResponseTask. The callback stores the raw reply in
 * responseBody and then calls redirectIfUnauthorized. That method parses the field and opens the
 * unauthorized-request screen in a fresh task when the reply's header reads "false".
 */
package com.syvidor.app.mn_bravetia;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.account.CartPreferences;
import app.account.LoginPreferences;
import app.network.JsonResponseTask;
import app.network.ResponseCallback;

import com.syvidor.app.R;
import com.syvidor.app.mn_activity.Ced_UnAuthourizedRequestError;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import storage.LocalStore;

public class BraveTiaCodeVerificationActivity extends AppCompatActivity {
    /**
     * Only phoneno starts as an empty string; email and responseBody stay null until onCreate
     * reads the extra and the resend callback stores a reply.
     */
    String email,responseBody,phoneno = "";
    LocalStore localStore;
    CartPreferences cartPreferences;
    LoginPreferences sessionPrefs;
    String otp_url = "",forgot_password_url="";
    private String get_profile_url;
    EditText txt1,txt2,txt3,txt4,txt5,txt6;
    TextView txtresend;
    Button butverify;
    TextView txtphone;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locks the screen to portrait before the layout is inflated.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_bravetia_code_verification);
        // Any exception during setup is swallowed, so listeners registered after the failing step
        // are never attached and the screen stays inert.
        try{
            localStore = new LocalStore(getApplicationContext());
            cartPreferences = new CartPreferences(getApplicationContext());
            sessionPrefs = new LoginPreferences(getApplicationContext());
            // Each endpoint is the stored base URL with a fixed path appended directly, so the
            // base URL has to end with its own "/" for the path to join correctly.
            otp_url = sessionPrefs.getBaseUrl()+"rest/V1/mobiconnect/customer/otpverification/";
            forgot_password_url = sessionPrefs.getBaseUrl()+"rest/V1/mobiconnect/customer/forgotpassword/";
            get_profile_url = sessionPrefs.getBaseUrl() + "rest/V1/mobiconnect/customer/get-profile";
            phoneno = getIntent().getStringExtra("phoneno");
            txt1 = findViewById(R.id.txtCode1);
            txt2 = findViewById(R.id.txtCode2);
            txt3 = findViewById(R.id.txtCode3);
            txt4 = findViewById(R.id.txtCode4);
            txt5 = findViewById(R.id.txtCode5);
            txt6 = findViewById(R.id.txtCode6);
            txtresend = findViewById(R.id.txtResend);
            butverify = findViewById(R.id.butVerify);
            txtphone = findViewById(R.id.txtPhone);
            // If the "phoneno" extra is absent, string concatenation prints "null" after the
            // prefix.
            txtphone.setText("Enter the code we've sent to\n +974 "+phoneno);

            email = getIntent().getStringExtra("email");

            // Each code box moves focus to the next one once a digit is entered
            txt1.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Tests the box's whole text rather than the edit counts, so focus moves only
                    // when the box holds exactly one character; deleting back to empty leaves
                    // focus in place.
                    if(txt1.getText().toString().length() == 1)
                    {
                        txt2.requestFocus();

                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            txt2.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if(txt2.getText().toString().length() == 1)
                    {
                        txt3.requestFocus();

                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            txt3.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if(txt3.getText().toString().length() == 1)
                    {
                        txt4.requestFocus();

                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            txt4.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if(txt4.getText().toString().length() == 1)
                    {
                        txt5.requestFocus();

                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            txt5.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // txt6 gets no watcher, so focus stays in the last box after its digit is
                    // typed.
                    if(txt5.getText().toString().length() == 1)
                    {
                        txt6.requestFocus();

                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });



            butverify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the six boxes in display order, txt1 first.
                    String txt1str = txt1.getText().toString();
                    String txt2str = txt2.getText().toString();
                    String txt3str = txt3.getText().toString();
                    String txt4str = txt4.getText().toString();
                    String txt5str = txt5.getText().toString();
                    String txt6str = txt6.getText().toString();

                }
            });

            txtresend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // An address that fails the pattern shows a generic message and sends nothing.
                    if (!isValidEmail(email)) {
                        Toast.makeText(getApplicationContext(),"Temporarily unavailable", Toast.LENGTH_LONG).show();
                        return;
                    } else {
                        JSONObject body = new JSONObject();
                        // A failure while filling the body is swallowed, so the request still goes
                        // out with whatever fields were added; store_id is included only when the
                        // preferences return one.
                        try {
                            body.put("email",email);
                            LoginPreferences lp = new LoginPreferences(getApplicationContext());
                            if (lp.getStoreId() != null) {
                                body.put("store_id", lp.getStoreId());
                            }
                        } catch (Exception ex) {
                        }
                        new JsonResponseTask(new ResponseCallback() {
                            @Override
                            public void onResponse(Object result) {
                                // responseBody must be set before the call below, because
                                // redirectIfUnauthorized parses this field rather than its
                                // argument.
                                responseBody = result.toString();
                                redirectIfUnauthorized(email);
                            }
                        }, BraveTiaCodeVerificationActivity.this, "POST", body.toString()).execute(forgot_password_url);
                    }


                }
            });

        }catch (Exception ex){

        }
    }

    /**
     * Parses responseBody and redirects only when a "header" key exists and reads as "false";
     * CLEAR_TASK together with NEW_TASK makes the error screen the sole activity of a new task. A
     * reply that is not valid JSON, or that lacks the key, leaves the screen as it is.
     */
    private void redirectIfUnauthorized(String strUrl) {
        try {
            jsonResponse = new JSONObject(responseBody);
            if (jsonResponse.has("header")) {
                String header = jsonResponse.getString("header");
                // Android's getString converts non-string values, so both a JSON boolean false and
                // the string "false" match here.
                if (header.equals("false")) {
                    Intent intent1 = new Intent(getApplicationContext(), Ced_UnAuthourizedRequestError.class);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent1);
                }
            }
        } catch (JSONException ex) {

        }
    }

    /**
     * Holds the reply most recently parsed by redirectIfUnauthorized.
     */
    JSONObject jsonResponse = null;
    private boolean isValidEmail(String email) {

        String regex = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";


        Pattern p = Pattern.compile(regex);

        Matcher m = p.matcher(email);

        // matches() requires the whole string to fit the pattern, not just a substring.
        return m.matches();
    }
}
