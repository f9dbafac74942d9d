/*
 * Lets a user request a password reset by email. The send button validates the typed address with
 * a regular expression and then POSTs it, plus any store id, to the forgotpassword endpoint. The
 * reply callback stores the body in responseBody, and handleResponse then parses it. A "success"
 * entry shows the server message and clears all local account state: session, customer id, cart,
 * default address, the Facebook login and a splash counter. It then restarts at the navigation
 * screen. An "error" entry only shows the server message.
 */
package com.syvidor.app.mn_customer;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import app.account.CartPreferences;
import app.account.DefaultAddressStore;
import app.account.LoginPreferences;
import app.network.JsonResponseTask;
import app.network.NetworkUtils;
import app.network.ResponseCallback;
import storage.LocalStore;
import com.syvidor.app.R;
import com.syvidor.app.mn_activity.AnalyticsApplication;
import com.syvidor.app.mn_activity.Ced_NoInternetconnection;
import com.syvidor.app.mn_activity.Ced_NoModule;
import com.syvidor.app.mn_activity.Ced_UnAuthourizedRequestError;
import com.syvidor.app.mn_activity.SplashActivity;
import com.syvidor.app.mn_app_navigation.Ced_NavigationActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Ced_ForgotPassword extends AppCompatActivity {
    EditText emailInput;
    Button sendButton;
    /**
     * Set by the request callback just before handleResponse reads it. The same field is
     * overwritten on each send.
     */
    String responseBody;
    String email,url = "";
    LoginPreferences session;
    CartPreferences cartPreferences;
    LocalStore localStore;
    JSONObject responseJson = null;
    JSONArray customerArray = null;


    /**
     * Reads data.customer and acts on each entry's status. Statuses other than "success" and
     * "error" are ignored without feedback.
     */
    private void handleResponse() {
        try {

            // Invalid JSON or a missing data.customer array ends handling with an error message.
            responseJson = new JSONObject(responseBody);
            // A "false" header sends the user to the unauthorized-request screen in a new task,
            // skipping the customer array entirely.
            if (responseJson.has("header") && responseJson.getString("header").equals("false")){
                Intent intent = new Intent(getApplicationContext(),Ced_UnAuthourizedRequestError.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
            } else {
                customerArray = responseJson.getJSONObject("data").getJSONArray("customer");

                // Each entry is handled in turn. A reply with two "success" entries would repeat
                // the logout and start the navigation screen twice.
                for (int i = 0; i < customerArray.length(); i++) {
                    JSONObject c = customerArray.getJSONObject(i);

                    String status = c.getString("status");
                    if (status.equals("success")) {

                        String message = c.getString("message");
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();

                        // After a successful reset request the local session is cleared step by
                        // step, so the device ends up logged out with an empty cart.
                        session.logout();

                        // The customer group is reset to "0" instead of being removed.
                        session.setCustomerGroupId("0");
                        session.clearCustomerId();
                        cartPreferences.clearCart();
                        DefaultAddressStore defaultAddressStore = new DefaultAddressStore(getApplicationContext());
                        defaultAddressStore.deleteAddress();
                        // A static field shared with SplashActivity is reset to the string "0" as
                        // part of the logout.
                        SplashActivity.noCount = "0";

                        // The SDK is initialised before LoginManager is used, which also ends any
                        // Facebook login.
                        FacebookSdk.sdkInitialize(getApplicationContext());
                        LoginManager.getInstance().logOut();

                        // CLEAR_TASK with NEW_TASK starts a fresh task at the navigation screen,
                        // so back cannot return to the reset form.
                        Intent navigationIntent = new Intent(getApplicationContext(), Ced_NavigationActivity.class);
                        navigationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        navigationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(navigationIntent);
                        overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                    }
                    else if (status.equals("error")) {

                        String message = c.getString("message");
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();

                    }
                }
            }


        } catch (JSONException e) {
            // A malformed body or a missing data.customer array prints the stack trace and shows
            // url_not_found.
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.url_not_found), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Returns true only when the whole string fits the pattern, since matches() anchors at both
     * ends. The pattern is compiled again on every call.
     */
    private boolean isValidEmail(String email) {
        // The local part allows letters, digits, underscore, hyphen and plus, with dot-separated
        // segments that drop the plus. The domain has hyphenated labels, and the last label needs
        // at least two letters. A one-letter final label, or a digit in the final label, fails.
        String regex = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The layout is set outside the try, so the screen appears even if the wiring below
        // throws.
        setContentView(R.layout.magenative_forgotpass_page);
        try
        {
            localStore = new LocalStore(getApplicationContext());

            cartPreferences = new CartPreferences(getApplicationContext());
            session = new LoginPreferences(getApplicationContext());
            Typeface font = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/Roboto-Medium.ttf");



            emailInput = (EditText)findViewById(R.id.MageNative_getEmail);

            sendButton = (Button)findViewById(R.id.MageNative_Send);

            AnalyticsApplication application = (AnalyticsApplication) getApplication();
            // The endpoint ends with a slash, unlike the address and change-password paths.
            url = session.getBaseUrl() + "rest/V1/mobiconnect/customer/forgotpassword/";




            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The field is read only on click. Leading or trailing spaces are not trimmed
                    // and will fail the pattern.
                    email = emailInput.getText().toString();

                    if (!isValidEmail(email)) {
                        emailInput.setError(getResources().getString(R.string.invalidemail));
                    } else {
                        // A new request object is built per click, so repeated sends never carry
                        // keys over. A failed put still lets the request go out.
                        JSONObject requestParams = new JSONObject();
                        try {
                            requestParams.put("email", email);

                            LoginPreferences loginPreferences = new LoginPreferences(getApplicationContext());
                            // store_id is included only when the stored value is not null.
                            if(loginPreferences.getStoreId() != null){
                                requestParams.put("store_id", loginPreferences.getStoreId());
                            }

                        } catch (Exception e) {
                        }
                        new JsonResponseTask(new ResponseCallback() {
                            @Override
                            public void onResponse(Object result) {
                                responseBody = result.toString();
                                // The last-request flag is checked only after the reply arrives. When
                                // it is off, the user sees url_not_found and Ced_NoModule replaces
                                // the task.
                                if(localStore.isConnected()) {
                                    handleResponse();
                                } else {
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.url_not_found), Toast.LENGTH_LONG).show();
                                    Intent intent = new Intent(getApplicationContext(), Ced_NoModule.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                                }
                            }
                        }, Ced_ForgotPassword.this,"POST", requestParams.toString()).execute(url);
                    }
                }
            });
        }
        catch(Exception e)
        {

        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    protected void onResume() {

        NetworkUtils utils = new NetworkUtils(getApplicationContext());
        // If the device is offline on resume, the no-connection screen is opened on top. Otherwise
        // the options menu is rebuilt.
        if (!utils.isOnline(Ced_ForgotPassword.this)) {
            Intent intent = new Intent(getApplicationContext(), Ced_NoInternetconnection.class);
            startActivity(intent);
            overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
        } else {
            this.invalidateOptionsMenu();
        }
        super.onResume();


    }
}
