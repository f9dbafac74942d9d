/*
 * Verifies a four-digit one-time code for a phone number and then completes sign-in. onCreate
 * reads the caller's intent extras and builds three endpoint URLs from the stored base URL. The
 * digit fields, the SMS listener and the verify button all lead to verifyOtp. When the OTP
 * endpoint answers "true", the phone is stored as verified, and the registration flag picks the
 * next step: loginWithCredentials posts a new login whose reply goes to handleLoginResponse, or
 * handleLoginOutput parses the login reply that the previous screen passed in. The SMS receiver is
 * registered in onResume and unregistered in onPause.
 */
package com.syvidor.app.mn_customer;

import android.content.Intent;
import android.content.IntentFilter;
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

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.syvidor.app.R;
import com.syvidor.app.mn_activity.Ced_NoModule;
import com.syvidor.app.mn_activity.Ced_UnAuthourizedRequestError;
import com.syvidor.app.mn_activity.SplashActivity;
import com.syvidor.app.mn_app_navigation.Ced_NavigationActivity;
import app.account.CartPreferences;
import app.account.LoginPreferences;
import storage.LocalStore;
import app.network.JsonResponseTask;
import app.network.ResponseCallback;
import sms.SmsReceiver;
import smsclient.SmsClientProvider;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * OTP entry screen: four single-digit fields, a verify button, a resend link
 * and a link back to the phone number screen.
 */
public class VerifyPhoneNumberActivity extends AppCompatActivity {
    /**
     * Status text of the customer entry parsed most recently; in handleLoginResponse it ends up
     * holding the last entry's status, and that value decides whether navigation happens.
     */
    String customerStatus;
    String cartSummary;
    /**
     * Starts as the "customer_id" intent extra and is sent with both the verify and resend
     * requests; either login parser may later overwrite it with the id from the server.
     */
    String customerId;
    String customerHash;
    String errorMessage;
    Button verifyButton;
    String password;
    EditText codeField1;
    String email;
    EditText codeField2;
    private String cartId;
    /**
     * Raw JSON login reply from the "output" intent extra; handleLoginOutput is its only reader,
     * and it is handed on unchanged when the user goes to change the phone number.
     */
    String loginOutput;
    /**
     * Matches the SMS Retriever broadcast action and is paired with smsReceiver in onResume; both
     * stay null if their construction in onCreate failed.
     */
    private IntentFilter smsIntentFilter;
    private SmsReceiver smsReceiver;
    EditText codeField3;
    EditText codeField4;
    String accountEmail;
    LoginPreferences sessionManager;
    CartPreferences cartStore;
    LocalStore localStore;
    TextView phoneText;
    TextView changePhoneText;
    TextView resendText;
    String gsValidateUrl;
    /**
     * Empty until onCreate appends the endpoint path to the stored base URL; a request made before
     * that point would go to an empty URL.
     */
    String otpUrl = "";
    String scratchText = "";
    JSONObject responseJson = null;
    String loginUrl = "";
    String phoneNumber = "";
    /**
     * These four flags come from boolean intent extras in onCreate; they choose where navigation
     * goes and are forwarded whenever this screen hands off to another one.
     */
    boolean fromCheckout = false;
    boolean fromFcLogin = false;
    boolean skipShipping = false;
    boolean fromRegistration = false;
    String customerGroup = "";
    /**
     * Customer array of the passed-in login reply; handleLoginOutput reads only its first element.
     */
    private JSONArray customerArray = null;

    // Handles the login output passed in from the login screen once the phone number is verified.
    private void handleLoginOutput() {
        // Runs from the OTP response callback. A missing key or malformed JSON anywhere below
        // jumps to the catch at the end, and anything already stored before the failure is kept.
        try {
            responseJson = new JSONObject(loginOutput);
            // A header whose value is the text "false" marks the request as unauthorized; the
            // error screen replaces the whole task, and nothing is parsed or stored.
            if (responseJson.has("header") && responseJson.getString("header").equals("false")) {
                Intent intent = new Intent(getApplicationContext(), Ced_UnAuthourizedRequestError.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
            } else {
                // Only the element at index 0 is used. An empty array makes getJSONObject(0)
                // throw, which ends up in the catch.
                customerArray = responseJson.getJSONObject("data").getJSONArray("customer");
                JSONObject jsonObject = customerArray.getJSONObject(0);
                customerStatus = jsonObject.getString("status");
                if (customerStatus.equals("success")) {
                    customerId = jsonObject.getString("customer_id");
                }
                // This first pass collects and stores the account values. The navigation pass
                // further down depends on customerHash and email being set here.
                if (customerStatus.equals("success")) {
                    // There are three cases: the key is "NO", the key has some other value, or the
                    // key is absent. Each case reads a slightly different set of fields.
                    if (jsonObject.has("isConfirmationRequired")) {
                        if (jsonObject.getString("isConfirmationRequired").equals("NO")) {
                            customerId = jsonObject.getString("customer_id");
                            customerGroup = jsonObject.getString("customer_group");
                            customerHash = jsonObject.getString("hash");
                            sessionManager.setCustomerId(customerId);
                            // getJSONObject throws if "fc_login" is absent, so a reply without it
                            // takes the catch path rather than skipping this step.
                            JSONObject fcLogin = jsonObject.getJSONObject("fc_login");
                            if (fcLogin.getString("success").equals("true")) {
                                String braveTiaId = fcLogin.getString("bravetia_id");
                                sessionManager.saveFcUserId(braveTiaId);
                            }
                            JSONObject biometricLogin = jsonObject.getJSONObject("biometric_login");
                            if (biometricLogin.getString("success").equals("true")) {
                                String biometricId = biometricLogin.getString("biometric_id");
                                // The biometric id is saved only when it equals the device id held
                                // in Ced_NavigationActivity's static field, so an id that belongs
                                // to another device is ignored.
                                if (Ced_NavigationActivity.deviceId.equals(biometricId)) {
                                    sessionManager.setBiometricId(biometricId);
                                }
                            }
                            // Through getString, a JSON null comes back as the text "null". That
                            // value is kept in the field but is never written to the cart store.
                            String newCartId = jsonObject.getString("cart_id");
                            cartId = newCartId;
                            if (newCartId != null && !newCartId.equals("null")) {
                                cartStore.setCartId(cartId);
                            }
                            sessionManager.setCustomerGroupId(customerGroup);
                            cartSummary = jsonObject.getString("cart_summary");
                            // The summary is published through a static field that the navigation
                            // screen reads, so it must be set before that screen starts.
                            Ced_NavigationActivity.cartSummary = cartSummary;
                            cartStore.setGender(jsonObject.getString("gender"));
                            cartStore.setName(jsonObject.getString("name"));
                            email = jsonObject.getString("email");
                        } else {
                            customerId = jsonObject.getString("customer_id");
                            customerGroup = jsonObject.getString("customer_group");
                            cartStore.setGender(jsonObject.getString("gender"));
                            cartStore.setName(jsonObject.getString("name"));
                            email = jsonObject.getString("email");
                            sessionManager.setCustomerId(customerId);
                            JSONObject fcLogin = jsonObject.getJSONObject("fc_login");
                            if (fcLogin.getString("success").equals("true")) {
                                String braveTiaId = fcLogin.getString("bravetia_id");
                                sessionManager.saveFcUserId(braveTiaId);
                            }
                            JSONObject biometricLogin = jsonObject.getJSONObject("biometric_login");
                            if (biometricLogin.getString("success").equals("true")) {
                                String biometricId = biometricLogin.getString("biometric_id");
                                if (Ced_NavigationActivity.deviceId.equals(biometricId)) {
                                    sessionManager.setBiometricId(biometricId);
                                }
                            }
                            String newCartId = jsonObject.getString("cart_id");
                            cartId = newCartId;
                            if (newCartId != null && !newCartId.equals("null")) {
                                cartStore.setCartId(cartId);
                            }
                            sessionManager.setCustomerGroupId(customerGroup);
                        }
                    } else {
                        // The reply has no confirmation key. The hash and cart summary are read,
                        // but the session values are written only in the navigation pass below.
                        customerHash = jsonObject.getString("hash");
                        customerId = jsonObject.getString("customer_id");
                        customerGroup = jsonObject.getString("customer_group");
                        cartSummary = jsonObject.getString("cart_summary");
                        cartStore.setGender(jsonObject.getString("gender"));
                        cartStore.setName(jsonObject.getString("name"));
                        email = jsonObject.getString("email");
                        String newCartId = jsonObject.getString("cart_id");
                        cartId = newCartId;
                        if (newCartId != null && !newCartId.equals("null")) {
                            cartStore.setCartId(cartId);
                        }
                        Ced_NavigationActivity.cartSummary = cartSummary;
                    }
                } else if (customerStatus.equals("exception")) {
                    errorMessage = jsonObject.getString("message");
                    Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
                    FacebookSdk.sdkInitialize(getApplicationContext());
                    LoginManager.getInstance().logOut();
                }
                // Second pass over a success reply. It saves the login and chooses the destination
                // screen, using the hash and email that the first pass captured.
                if (customerStatus.equals("success")) {
                    if (jsonObject.has("isConfirmationRequired")) {
                        if (!jsonObject.getString("isConfirmationRequired").equals("NO")) {
                            // Account still needs confirmation: store the data, log out and show the message.
                            customerId = jsonObject.getString("customer_id");
                            sessionManager.setCustomerId(customerId);
                            JSONObject fcLogin = jsonObject.getJSONObject("fc_login");
                            if (fcLogin.getString("success").equals("true")) {
                                String braveTiaId = fcLogin.getString("bravetia_id");
                                sessionManager.saveFcUserId(braveTiaId);
                            }
                            JSONObject biometricLogin = jsonObject.getJSONObject("biometric_login");
                            if (biometricLogin.getString("success").equals("true")) {
                                String biometricId = biometricLogin.getString("biometric_id");
                                if (Ced_NavigationActivity.deviceId.equals(biometricId)) {
                                    sessionManager.setBiometricId(biometricId);
                                }
                            }
                            String newCartId = jsonObject.getString("cart_id");
                            cartId = newCartId;
                            if (newCartId != null && !newCartId.equals("null")) {
                                cartStore.setCartId(cartId);
                            }
                            customerGroup = jsonObject.getString("customer_group");
                            sessionManager.setCustomerGroupId(customerGroup);
                            FacebookSdk.sdkInitialize(getApplicationContext());
                            LoginManager.getInstance().logOut();
                            Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                            // Returning here skips the transition and finish below, so the user
                            // stays on this screen while the message is shown.
                            return;
                        }
                        // Saves the hash and email that the first pass read from the reply. For a
                        // confirmation-free reply, both come from the "NO" branch.
                        sessionManager.saveLogin(customerHash, email);
                        sessionManager.setCustomerId(customerId);
                        JSONObject fcLogin = jsonObject.getJSONObject("fc_login");
                        if (fcLogin.getString("success").equals("true")) {
                            String braveTiaId = fcLogin.getString("bravetia_id");
                            sessionManager.saveFcUserId(braveTiaId);
                        }
                        JSONObject biometricLogin = jsonObject.getJSONObject("biometric_login");
                        if (biometricLogin.getString("success").equals("true")) {
                            String biometricId = biometricLogin.getString("biometric_id");
                            if (Ced_NavigationActivity.deviceId.equals(biometricId)) {
                                sessionManager.setBiometricId(biometricId);
                            }
                        }
                        String newCartId = jsonObject.getString("cart_id");
                        cartId = newCartId;
                        if (newCartId != null && !newCartId.equals("null")) {
                            cartStore.setCartId(cartId);
                        }
                        sessionManager.setCustomerGroupId(customerGroup);
                        Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.succesfullLogin), Toast.LENGTH_LONG).show();
                        new CartPreferences(getApplicationContext());
                        // The Checkout extra is handled first. Any value other than
                        // "CheckoutModule" returns at once, without navigating or finishing this
                        // screen.
                        if (getIntent().getStringExtra("Checkout") != null) {
                            if (!getIntent().getStringExtra("Checkout").equals("CheckoutModule")) {
                                return;
                            }
                            sessionManager.getBaseUrl();
                            sessionManager.getCustomerId();
                            // Static flag that tells the navigation screen to open the cart when
                            // it resumes.
                            Ced_NavigationActivity.openCartOnResume = true;
                            Intent intent = new Intent(getApplicationContext(), Ced_NavigationActivity.class);
                            // skipShipping comes from the "skipshipping" extra and is passed on
                            // under the key "ishavingdownloadableonly".
                            intent.putExtra("ishavingdownloadableonly", skipShipping);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        } else if ("fclogin".equals(getIntent().getStringExtra("fromfclogin"))) {
                            Intent intent = new Intent(getApplicationContext(), Ced_NavigationActivity.class);
                            intent.putExtra("fromfclogin", "fclogin");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getApplicationContext(), Ced_NavigationActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            // finishAffinity also closes the other activities below this one that
                            // share its task affinity.
                            finishAffinity();
                        }
                    } else {
                        // The reply had no confirmation key. Login is saved with the hash, email
                        // and group that the first pass's no-key branch captured.
                        sessionManager.saveLogin(customerHash, email);
                        sessionManager.setCustomerId(customerId);
                        JSONObject fcLogin = jsonObject.getJSONObject("fc_login");
                        if (fcLogin.getString("success").equals("true")) {
                            String braveTiaId = fcLogin.getString("bravetia_id");
                            sessionManager.saveFcUserId(braveTiaId);
                        }
                        JSONObject biometricLogin = jsonObject.getJSONObject("biometric_login");
                        if (biometricLogin.getString("success").equals("true")) {
                            String biometricId = biometricLogin.getString("biometric_id");
                            if (Ced_NavigationActivity.deviceId.equals(biometricId)) {
                                sessionManager.setBiometricId(biometricId);
                            }
                        }
                        String newCartId = jsonObject.getString("cart_id");
                        cartId = newCartId;
                        if (newCartId != null && !newCartId.equals("null")) {
                            cartStore.setCartId(cartId);
                        }
                        sessionManager.setCustomerGroupId(customerGroup);
                        Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.succesfullLogin), Toast.LENGTH_LONG).show();
                        new CartPreferences(getApplicationContext());
                        if (getIntent().getStringExtra("Checkout") != null) {
                            if (!getIntent().getStringExtra("Checkout").equals("CheckoutModule")) {
                                return;
                            }
                            sessionManager.getBaseUrl();
                            sessionManager.getCustomerId();
                            Ced_NavigationActivity.openCartOnResume = true;
                            Intent intent = new Intent(getApplicationContext(), Ced_NavigationActivity.class);
                            intent.putExtra("ishavingdownloadableonly", skipShipping);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        } else if ("fclogin".equals(getIntent().getStringExtra("fromfclogin"))) {
                            Intent intent = new Intent(getApplicationContext(), Ced_NavigationActivity.class);
                            intent.putExtra("fromfclogin", "fclogin");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finishAffinity();
                        } else {
                            Intent intent = new Intent(getApplicationContext(), Ced_NavigationActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finishAffinity();
                        }
                    }
                    // Every success route that did not return ends here. The transition animation
                    // is applied, and then this screen is finished.
                    overridePendingTransition(R.anim.enter, R.anim.exit);
                    finish();
                }
            }
        } catch (JSONException e) {
            // Every parse failure gets the same fixed message, whatever key was actually missing.
            Toast.makeText(getApplicationContext(), "Invalid login or password", Toast.LENGTH_LONG).show();
        }
    }

    // Returns the last standalone four-digit number in the text, or an empty string.
    public static String extractOtp(String text) {
        // The word boundaries require exactly four digits standing alone, so "12345" gives
        // nothing. For "code 1234, ref 9876" the loop keeps overwriting the result and returns
        // "9876".
        Matcher matcher = Pattern.compile("\\b\\d{4}\\b").matcher(text);
        String otp = "";
        while (matcher.find()) {
            otp = matcher.group(0);
        }
        return otp;
    }

    /**
     * Posts the phone number, the entered code, the customer id and an optional store id to the
     * OTP verification endpoint; the reply decides between finishing login and showing the
     * server's message.
     */
    private void verifyOtp(String phone, String otp) {
        JSONObject data = new JSONObject();
        // Any failure while building the body is swallowed, and the request is still sent with
        // whatever fields were added before it.
        try {
            data.put("telephone", phone);
            data.put("otp", otp);
            LoginPreferences preferences = new LoginPreferences(this);
            // Like resendOtp, the customer id is taken from the intent, so the stored id being
            // reset after a rejected OTP does not affect a retry.
            data.put("customer_id", customerId);
            if (preferences.getStoreId() != null) {
                data.put("store_id", preferences.getStoreId());
            }
        } catch (Exception e) {}
        // The JsonResponseTask gets a callback, this activity, the HTTP method and the body, and
        // is executed with the target URL.
        new JsonResponseTask(new ResponseCallback() {
            @Override
            public void onResponse(Object output) {
                String value = output.toString();
                try {
                    JSONObject response = new JSONObject(value);
                    // If either key is missing, getString throws, the JSONException is swallowed
                    // at the bottom, and the user sees no feedback.
                    String success = response.getString("success");
                    String message = response.getString("message");
                    // Success is compared as the text "true", so a boolean true in the reply only
                    // passes if getString turns it into that same text.
                    if (success.equals("true")) {
                        VerifyPhoneNumberActivity.this.sessionManager.setPhone(phone);
                        VerifyPhoneNumberActivity.this.sessionManager.setPhoneVerified(Boolean.TRUE);
                        VerifyPhoneNumberActivity activity = VerifyPhoneNumberActivity.this;
                        // Registration needs a fresh login with the stored credentials; every
                        // other caller already passed a login reply in the "output" extra.
                        if (activity.fromRegistration) {
                            activity.loginWithCredentials();
                        } else {
                            activity.handleLoginOutput();
                        }
                    } else {
                        VerifyPhoneNumberActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // A rejected code resets the stored customer id to "0", the
                                    // same value onBackPressed writes, and the server message is
                                    // shown on the UI thread.
                                    VerifyPhoneNumberActivity.this.sessionManager.setCustomerId("0");
                                    Toast.makeText(VerifyPhoneNumberActivity.this, "" + message, Toast.LENGTH_LONG).show();
                                } catch (Exception e) {}
                            }
                        });
                    }
                } catch (JSONException e) {}
            }
        }, this, "POST", data.toString()).execute(new String[]{otpUrl});
    }

    /**
     * Asks the server to send a new code, sending the phone number, customer id, this device's id
     * and an optional store id, and shows the message from the first customer entry of the reply.
     */
    private void resendOtp(String phone) {
        JSONObject data = new JSONObject();
        try {
            data.put("telephone", phone);
            LoginPreferences preferences = new LoginPreferences(getApplicationContext());
            data.put("customer_id", customerId);
            data.put("device_id", Ced_NavigationActivity.deviceId);
            if (preferences.getStoreId() != null) {
                data.put("store_id", preferences.getStoreId());
            }
        } catch (Exception e) {}
        new JsonResponseTask(new ResponseCallback() {
            @Override
            public void onResponse(Object output) {
                String value = output.toString();
                try {
                    JSONObject jsonObject = new JSONObject(value).getJSONObject("data").getJSONArray("customer")
                            .getJSONObject(0);
                    String message = jsonObject.getString("message");
                    // The status value is not used, but getString throws if the key is missing, so
                    // a reply without a status shows no message.
                    jsonObject.getString("status");
                    VerifyPhoneNumberActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(VerifyPhoneNumberActivity.this.getApplicationContext(), "" + message, Toast.LENGTH_LONG).show();
                        }
                    });
                } catch (JSONException e) {}
            }
        }, this, "POST", data.toString()).execute(new String[]{gsValidateUrl});
    }

    // Handles the response of the login call made after registration.
    private void handleLoginResponse(String value) {
        // Handles the reply to loginWithCredentials. Every exit except a non-success status starts
        // another screen.
        try {
            Intent intent;
            // If the module is disabled, the reply is not parsed. A "url not found" message is
            // shown and the task is replaced by Ced_NoModule.
            if (localStore.isModuleEnabled()) {
                responseJson = new JSONObject(value);
                if (!responseJson.has("header") || !responseJson.getString("header").equals("false")) {
                    JSONArray jsonArray = responseJson.getJSONObject("data").getJSONArray("customer");
                    // Every entry is visited. Each success entry overwrites the fields, so when
                    // there are several, the last one wins, and customerStatus keeps the status of
                    // the last entry.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        customerStatus = jsonObject.getString("status");
                        if (customerStatus.equals("success")) {
                            customerId = jsonObject.getString("customer_id");
                            customerGroup = jsonObject.getString("customer_group");
                            customerHash = jsonObject.getString("hash");
                            cartStore.setGender(jsonObject.getString("gender"));
                            cartStore.setName(jsonObject.getString("name"));
                            cartSummary = jsonObject.getString("cart_summary");
                            Ced_NavigationActivity.cartSummary = cartSummary;
                        } else if (customerStatus.equals("exception")) {
                            errorMessage = jsonObject.getString("message");
                            Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
                        }
                    }
                    // Only the last entry's status counts here. For example, a success entry
                    // followed by an exception entry shows the error message and does not log in.
                    if (customerStatus.equals("success")) {
                        Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.succesfullLogin), Toast.LENGTH_LONG).show();
                        // The email used is the one from the registration intent extra, not one
                        // read from this reply.
                        sessionManager.saveLogin(customerHash, accountEmail);
                        sessionManager.setCustomerId(customerId);
                        sessionManager.setCustomerGroupId(customerGroup);
                        if (fromCheckout) {
                            sessionManager.getBaseUrl();
                            sessionManager.getCustomerId();
                            Ced_NavigationActivity.openCartOnResume = true;
                            Intent navigationIntent = new Intent(getApplicationContext(), Ced_NavigationActivity.class);
                            navigationIntent.putExtra("ishavingdownloadableonly", skipShipping);
                            navigationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(navigationIntent);
                        } else if (fromFcLogin) {
                            Intent navigationIntent = new Intent(getApplicationContext(), Ced_NavigationActivity.class);
                            navigationIntent.putExtra("fromfclogin", "fclogin");
                            navigationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            navigationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(navigationIntent);
                        } else {
                            Intent navigationIntent = new Intent(getApplicationContext(), Ced_NavigationActivity.class);
                            navigationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            navigationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(navigationIntent);
                        }
                        overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                        finish();
                    }
                    // Returning skips the shared startActivity below. A non-success status
                    // therefore leaves the user on this screen with only the error message.
                    return;
                }
                // Reached only when the header is the text "false". The intent is started by the
                // shared lines after the if/else.
                intent = new Intent(getApplicationContext(), Ced_UnAuthourizedRequestError.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.url_not_found), Toast.LENGTH_LONG).show();
                intent = new Intent(getApplicationContext(), Ced_NoModule.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            startActivity(intent);
            overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
        } catch (JSONException e) {
            // A malformed login reply sends the user back to the splash screen and clears the
            // task.
            Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
        }
    }

    @Override
    public void onBackPressed() {
        // The stored customer id is reset to "0" before leaving, matching what a rejected code
        // does.
        sessionManager.setCustomerId("0");
        super.onBackPressed();
        // Goes back to the login screen, passing the flow flags and phone number so it can rebuild
        // its state; the task is cleared, so this screen does not stay underneath.
        Intent intent = new Intent(getApplicationContext(), Ced_Login.class);
        intent.putExtra("isfromPhoneverificationscreen", true);
        intent.putExtra("isfromcheckout", fromCheckout);
        intent.putExtra("fromfclogin", fromFcLogin);
        intent.putExtra("skipshipping", skipShipping);
        intent.putExtra("phoneno", phoneNumber);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen is locked to portrait, and the layout is set before any views are looked up.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_verify_phone_number);
        try {
            localStore = new LocalStore(getApplicationContext());
            cartStore = new CartPreferences(getApplicationContext());
            sessionManager = new LoginPreferences(getApplicationContext());
            // All three endpoints are built from the same stored base URL; the verify, resend and
            // login requests each use one of them.
            otpUrl = sessionManager.getBaseUrl() + "rest/V1/mobiconnect/customer/otpverification/";
            gsValidateUrl = sessionManager.getBaseUrl() + "rest/V1/mobiconnect/customer/gsvalidate/";
            loginUrl = sessionManager.getBaseUrl() + "rest/V1/mobiconnect/customer/login";
            fromCheckout = getIntent().getBooleanExtra("isfromcheckout", false);
            fromFcLogin = getIntent().getBooleanExtra("fromfclogin", false);
            skipShipping = getIntent().getBooleanExtra("skipshipping", false);
            password = getIntent().getStringExtra("password");
            // This flag decides which login path verifyOtp takes after the code is accepted.
            fromRegistration = getIntent().getBooleanExtra("from_registration", false);
            phoneNumber = getIntent().getStringExtra("phoneno");
            accountEmail = getIntent().getStringExtra("email");
            customerId = getIntent().getStringExtra("customer_id");
            loginOutput = getIntent().getStringExtra("output");
            try {
                // Only the filter and the receiver object are created here. Registration happens
                // in onResume, so the receiver is active only while the screen is in the
                // foreground.
                smsIntentFilter = new IntentFilter("com.google.android.gms.auth.api.phone.SMS_RETRIEVED");
                smsReceiver = new SmsReceiver();
            } catch (Exception e) {}
            codeField1 = (EditText) findViewById(R.id.txtCode1);
            codeField2 = (EditText) findViewById(R.id.txtCode2);
            codeField3 = (EditText) findViewById(R.id.txtCode3);
            codeField4 = (EditText) findViewById(R.id.txtCode4);
            verifyButton = (Button) findViewById(R.id.butVerify);
            resendText = (TextView) findViewById(R.id.txtResend);
            changePhoneText = (TextView) findViewById(R.id.txtPhoneChange);
            phoneText = (TextView) findViewById(R.id.txtPhone);
            phoneText.setText(phoneNumber);
            try {
                // The retriever is started before the listener is attached. If either step throws,
                // the error is swallowed and the code can still be typed by hand.
                SmsClientProvider.getClient(this).startRetriever();
                // Fills the four code fields from a received OTP and submits it.
                smsReceiver.setOTPListener(new SmsReceiver.OTPReceiveListener() {
                    @Override
                    public void onOTPReceived(String otp) {
                        try {
                            // The first four characters are used as the digits. A code shorter
                            // than four characters throws, the exception is swallowed, and the
                            // fields stay unchanged.
                            String digit1 = Character.toString(otp.charAt(0));
                            String digit2 = Character.toString(otp.charAt(1));
                            String digit3 = Character.toString(otp.charAt(2));
                            String digit4 = Character.toString(otp.charAt(3));
                            VerifyPhoneNumberActivity.this.codeField1.setText(digit1);
                            VerifyPhoneNumberActivity.this.codeField2.setText(digit2);
                            VerifyPhoneNumberActivity.this.codeField3.setText(digit3);
                            VerifyPhoneNumberActivity.this.codeField4.setText(digit4);
                            // The simulated click runs the same handler as a manual tap, so the
                            // same four-field check applies.
                            VerifyPhoneNumberActivity.this.verifyButton.performClick();
                        } catch (Exception e) {}
                    }
                });
            } catch (Exception e) {}
            // Hands every piece of flow state to the phone number screen so that it can return to
            // this screen with the same context, then finishes this screen.
            changePhoneText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(VerifyPhoneNumberActivity.this.getApplicationContext(),
                            AddPhoneNumberActivity.class);
                    intent.putExtra("isfromPhoneverificationscreen", true);
                    intent.putExtra("from_registration", VerifyPhoneNumberActivity.this.fromRegistration);
                    intent.putExtra("isfromcheckout", VerifyPhoneNumberActivity.this.fromCheckout);
                    intent.putExtra("fromfclogin", VerifyPhoneNumberActivity.this.fromFcLogin);
                    intent.putExtra("skipshipping", VerifyPhoneNumberActivity.this.skipShipping);
                    intent.putExtra("phoneno", VerifyPhoneNumberActivity.this.phoneNumber);
                    intent.putExtra("email", VerifyPhoneNumberActivity.this.accountEmail);
                    intent.putExtra("password", VerifyPhoneNumberActivity.this.password);
                    intent.putExtra("output", VerifyPhoneNumberActivity.this.loginOutput);
                    intent.putExtra("customer_id", VerifyPhoneNumberActivity.this.customerId);
                    VerifyPhoneNumberActivity.this.startActivity(intent);
                    VerifyPhoneNumberActivity.this.overridePendingTransition(R.anim.magenative_slide_in,
                            R.anim.magenative_slide_out);
                    VerifyPhoneNumberActivity.this.finish();
                }
            });
            // Each filled code field moves the focus to the next one.
            codeField1.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {}

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Focus moves only once the field holds exactly one character. The fourth
                    // field has no watcher because it is the last one.
                    if (VerifyPhoneNumberActivity.this.codeField1.getText().toString().length() == 1) {
                        VerifyPhoneNumberActivity.this.codeField2.requestFocus();
                    }
                }
            });
            codeField2.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {}

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (VerifyPhoneNumberActivity.this.codeField2.getText().toString().length() == 1) {
                        VerifyPhoneNumberActivity.this.codeField3.requestFocus();
                    }
                }
            });
            codeField3.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {}

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (VerifyPhoneNumberActivity.this.codeField3.getText().toString().length() == 1) {
                        VerifyPhoneNumberActivity.this.codeField4.requestFocus();
                    }
                }
            });
            verifyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String digit1 = VerifyPhoneNumberActivity.this.codeField1.getText().toString();
                    String digit2 = VerifyPhoneNumberActivity.this.codeField2.getText().toString();
                    String digit3 = VerifyPhoneNumberActivity.this.codeField3.getText().toString();
                    String digit4 = VerifyPhoneNumberActivity.this.codeField4.getText().toString();
                    // All four fields must be non-empty; otherwise the tap does nothing. For
                    // example, "1", "2", "" and "4" send no request.
                    if (digit1.length() != 0 && digit2.length() != 0 && digit3.length() != 0 && digit4.length() != 0) {
                        // Joins the four field texts in order, so "1", "2", "3" and "4" become
                        // "1234".
                        String otp = digit1 + digit2 + digit3 + digit4;
                        VerifyPhoneNumberActivity activity = VerifyPhoneNumberActivity.this;
                        activity.verifyOtp(activity.phoneNumber, otp);
                    }
                }
            });
            resendText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VerifyPhoneNumberActivity activity = VerifyPhoneNumberActivity.this;
                    activity.resendOtp(activity.phoneNumber);
                }
            });
        } catch (Exception e) {}
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Unregistering a receiver that was never registered throws; that exception is
            // swallowed here.
            unregisterReceiver(smsReceiver);
        } catch (Exception e) {}
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Registration pairs with the unregister call in onPause. If the receiver or filter
            // failed to be created, the resulting exception is swallowed.
            registerReceiver(smsReceiver, smsIntentFilter);
        } catch (Exception e) {}
    }

    // Logs in with the email and password from registration once the phone number is verified.
    public void loginWithCredentials() throws JSONException {
        // The JSONException from building the body is passed to the caller, where verifyOtp's
        // response handler swallows it.
        JSONObject data = new JSONObject();
        data.put("email", accountEmail);
        data.put("password", password);
        if (sessionManager.getStoreId() != null) {
            data.put("store_id", sessionManager.getStoreId());
        }
        // The stored cart id is sent when there is one, together with the registration email, the
        // password and an optional store id.
        if (cartStore.getCartId() != null) {
            data.put("cart_id", cartStore.getCartId());
        }
        try {
            new JsonResponseTask(new ResponseCallback() {
                @Override
                public void onResponse(Object output) {
                    // The reply body is passed as a string to handleLoginResponse, which does all
                    // the parsing and navigation.
                    VerifyPhoneNumberActivity.this.handleLoginResponse(output.toString());
                }
            }, this, "POST", data.toString()).execute(new String[]{loginUrl});
        } catch (Exception e) {
            // If the request cannot be started, the user is sent to the splash screen with a
            // cleared task, and this screen is finished.
            Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
            finish();
        }
    }
}
