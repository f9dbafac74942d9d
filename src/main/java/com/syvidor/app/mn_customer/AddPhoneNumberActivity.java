/*
 * Collects an eight-character phone number, posts it with the customer id, device id and store id
 * to the server's validation endpoint, and moves on to VerifyPhoneNumberActivity when the reply's
 * status allows it. onCreate copies the flow flags and customer details from the launching intent
 * into fields. checkPhoneNumber and onBackPressed read those fields when they build the request
 * and the next screen's intent. The button handler stores the typed number in phoneNumber before
 * it calls checkPhoneNumber. Pressing back goes to Ced_Login in a new task instead.
 */
package com.syvidor.app.mn_customer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.account.CartPreferences;
import app.account.LoginPreferences;
import app.network.JsonResponseTask;
import app.network.ResponseCallback;
import com.syvidor.app.R;
import com.syvidor.app.mn_app_navigation.Ced_NavigationActivity;
import storage.LocalStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddPhoneNumberActivity extends AppCompatActivity {

    LocalStore localStore;
    LoginPreferences sessionManager;
    Button linkAccountButton;
    EditText phoneEditText, famClubEditText;
    LinearLayout phoneLayout;
    private String profileUrl;
    /**
     * Built in onCreate from the stored base URL; checkPhoneNumber posts the request body to this
     * address.
     */
    String verifyUrl;
    CartPreferences cartPreferences;
    /**
     * Flow flags read from the launching intent in onCreate, with false as the default, and passed
     * on to the next screen or back to Ced_Login.
     */
    boolean fromCheckout = false, fromFcLogin = false, skipShipping = false;
    String emptyText="";

    Boolean fromPhoneVerification=false;
    JSONObject customerJson = null;
    JSONArray dataArray = null;
    /**
     * Starts empty, is replaced by the "phoneno" extra in onCreate, and then by the text field's
     * contents on each button tap.
     */
    String phoneNumber = "",customerId;
    Boolean enabled = true;
    boolean fromSocial = false, fromLogin = false, fromRegistration = false;

    TextView socialTextView;
    String email,password,output;

   /**
    * Builds the JSON body and sends it with JsonResponseTask; the reply is handled only in the
    * callback, so nothing after execute waits for the server.
    */
   private void checkPhoneNumber(final String phoneNumber) {

       final JSONObject params = new JSONObject();
       try {

           params.put("telephone", phoneNumber);

           final LoginPreferences loginPreferences = new LoginPreferences(this);
           params.put("customer_id", customerId);

           params.put("device_id", Ced_NavigationActivity.deviceId);
           // store_id is added only when the preferences return a non-null value; the other keys
           // are always put.
           if (loginPreferences.getStoreId() != null)
               params.put("store_id", loginPreferences.getStoreId());
       } catch (Exception e) {

       }

       JsonResponseTask task = new JsonResponseTask(new ResponseCallback() {
           @Override
           public void onResponse(Object response) {
               final String responseStr = response.toString();
               String message, status;
               try {

                   final JSONObject responseJson = new JSONObject(responseStr);
                   final JSONObject data = responseJson.getJSONObject("data");
                   final JSONArray array = data.getJSONArray("customer");
                   // The reply must have the shape data.customer[0] with message and status. Any
                   // other shape throws JSONException, and the screen then stays put with an
                   // error toast.
                   final JSONObject result = array.getJSONObject(0);

                  message = result.getString("message");
                  status = result.getString("status");
                  Activity activity = AddPhoneNumberActivity.this;
                   if(activity==null){
                       return;
                   }

                   // The server's message is shown for failure and success replies alike, because
                   // the toast is posted before the status is checked.
                   activity.runOnUiThread(new Runnable() {
                       @Override
                       public void run() {
                           Toast.makeText(AddPhoneNumberActivity.this, message, Toast.LENGTH_LONG).show();
                       }
                   });
                   // Only the exact strings "error" and "false" stop here; any other status, such
                   // as "true" or "success", goes on to the verification screen.
                   if (status.equals("error") || status.equals("false")) {
                       return;
                   }



                   Intent intent = new Intent(getApplicationContext(), VerifyPhoneNumberActivity.class);
                   intent.putExtra("isfromcheckout", fromCheckout);
                   intent.putExtra("from_registration", true);
                   intent.putExtra("from_social", fromSocial);
                   intent.putExtra("from_login",fromLogin);
                   intent.putExtra("fromfclogin", fromFcLogin);
                   intent.putExtra("skipshipping", skipShipping);
                   intent.putExtra("from_registration", fromRegistration);
                   intent.putExtra("phoneno", phoneNumber);
                   intent.putExtra("email", email);
                   intent.putExtra("password", password);
                   intent.putExtra("output", output);
                   // The customer id and the stored email, password and output values travel with
                   // the number, so the verification screen can carry on the same flow.
                   intent.putExtra("customer_id", customerId);

                   startActivity(intent);
                   overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                    // Finishing removes this screen from the back stack once the verification
                    // screen has started.
                    finish();



               } catch (JSONException e) {
                   e.printStackTrace();
                   // The toast is posted to the UI thread because the callback may run on another
                   // thread.
                   runOnUiThread(new Runnable() {
                       @Override
                       public void run() {
                           Toast.makeText(AddPhoneNumberActivity.this, "Something went wrong. Please try again.", Toast.LENGTH_LONG).show();
                       }
                   });
               }
           }
       }, this, "POST", params.toString());
       task.execute(verifyUrl);

    }


    @Override
    public void onBackPressed() {
        Intent intent = new Intent(getApplicationContext(), Ced_Login.class);
        // Tells the login screen that the user came back from phone entry.
        intent.putExtra("isfromPhoneverificationscreen",true);
        intent.putExtra("isfromcheckout", fromCheckout);
        intent.putExtra("fromfclogin", fromFcLogin);
        intent.putExtra("skipshipping",skipShipping);
        intent.putExtra("phoneno",phoneNumber);
        // NEW_TASK together with CLEAR_TASK discards the current task, so the login screen starts
        // as the only activity in a new task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_phone_number);
        // Any exception during setup is swallowed, so the screen still shows, but fields and
        // listeners after the failing step stay unset.
        try{

            //Define local stores and session helpers
            localStore = new LocalStore(this);
            cartPreferences = new CartPreferences(this);
            sessionManager = new LoginPreferences(this);

            linkAccountButton = (Button)findViewById(R.id.butLinkAccount);
            phoneEditText = (EditText)findViewById(R.id.txtPhone);
            phoneLayout = (LinearLayout)findViewById(R.id.linearPhone);
            famClubEditText = (EditText)findViewById(R.id.txtFamClubNum);
            profileUrl = sessionManager.getBaseUrl()+"rest/V1/mobiconnect/customer/get-profile";
            verifyUrl =  sessionManager.getBaseUrl()+"rest/V1/mobiconnect/customer/gsvalidate/";

            email = getIntent().getStringExtra("email");
            fromSocial = getIntent().getBooleanExtra("from_social",false);
            fromLogin = getIntent().getBooleanExtra("from_login",false);
            fromRegistration = getIntent().getBooleanExtra("from_registration",false);
            fromCheckout = getIntent().getBooleanExtra("isfromcheckout",fromCheckout);
            fromFcLogin = getIntent().getBooleanExtra("fromfclogin",fromFcLogin);
            skipShipping = getIntent().getBooleanExtra("skipshipping",skipShipping);
           password = getIntent().getStringExtra("password");
            output = getIntent().getStringExtra("output");
            // When the extra is absent this is null, and the phone field below then starts empty.
            phoneNumber = getIntent().getStringExtra("phoneno");
            email = getIntent().getStringExtra("email");
                customerId = getIntent().getStringExtra("customer_id");

            fromPhoneVerification = getIntent().getBooleanExtra("isfromPhoneverificationscreen", false);


            socialTextView = (TextView)findViewById(R.id.txtSocial);

            // The social-login notice is hidden by the layout unless the flow came from a social
            // sign-in.
            if(fromSocial){
                socialTextView.setVisibility(View.VISIBLE);
            }


            phoneEditText.setText(phoneNumber);


            linkAccountButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The field is read at tap time, so the number sent and passed on is whatever
                    // the user has typed at that moment.
                    phoneNumber = phoneEditText.getText().toString();
                    // phone numbers must have exactly 8 characters
                    if(phoneNumber.length() == 0 || phoneNumber.length() !=8) {
                        phoneEditText.setError("Please enter a valid phone number");
                        return;
                    }
                    // Only a number that passes the length check reaches the server; otherwise the
                    // field shows an inline error and no request is made.
                    checkPhoneNumber(phoneNumber);

                }
            });

        } catch(Exception e){

        }
    }


}
