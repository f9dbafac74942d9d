/*
 * Lets a logged-in customer change their password. The save button checks the three fields locally
 * and stops at the first failing rule. It then POSTs the customer id, old password, new password
 * and confirmation to the change-password endpoint. The first entry of data.customer in the reply
 * decides the outcome: "success" shows a fixed message and goes back, and any other status shows
 * the server's message.
 */
package com.syvidor.app.mn_customer;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.account.LoginPreferences;
import app.network.JsonResponseTask;
import app.network.ResponseCallback;

import com.syvidor.app.R;
import com.google.android.material.textfield.TextInputEditText;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChangePasswordActivity extends AppCompatActivity {


    TextInputEditText oldPasswordInput, confirmPasswordInput, newPasswordInput;
    Button saveButton;
    /**
     * The text fields are copied into these strings on each click, before validation runs.
     */
    String oldPassword ="", newPassword = "", confirmPassword = "", url = "", email = "", customerId;

    private LoginPreferences session;
    private JSONObject requestParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_change_password);



        try
        {
            session = new LoginPreferences(getApplicationContext());
            HashMap < String, String > user = session.getCredentials();
            email = user.get("Email");

            // customer_id is read from the launching intent, while the request body below takes
            // its id from session.getCustomerId().
            customerId = getIntent().getStringExtra("customer_id");


            url = session.getBaseUrl() + "rest/V1/mobiconnect/customer/change-password";
            requestParams = new JSONObject();

            oldPasswordInput = (TextInputEditText)findViewById(R.id.MageNative_password);
            newPasswordInput = (TextInputEditText)findViewById(R.id.MageNative_new_password);
            confirmPasswordInput = (TextInputEditText)findViewById(R.id.MageNative_cnf_password);
            saveButton = (Button)findViewById(R.id.butSave);
            saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    oldPassword = oldPasswordInput.getText().toString();
                    newPassword = newPasswordInput.getText().toString();
                    confirmPassword = confirmPasswordInput.getText().toString();
                    // The rules are checked in order and only the first failure is marked. With a
                    // 3-character old password and mismatched new passwords, only the old-password
                    // field gets an error. Both passwords must be at least 8 characters.
                    if(oldPassword.length() < 8){
                        oldPasswordInput.setError("Please enter your old password");
                    }
                    else if( newPassword.length() < 8){
                        newPasswordInput.setError("Please enter valid password");
                    }
                    else if(! confirmPassword.equals(newPassword)){
                        confirmPasswordInput.setError(getResources().getString(R.string.confirmnotmatch));
                    }
                    else if(oldPassword.equals(newPassword)){
                        newPasswordInput.setError("New password cannot be same as old password");
                    }
                    else{
                        // A fresh object is built per click, so a previous attempt's values never
                        // leak into the next request.
                        JSONObject requestParams = new JSONObject();
                        try {
                            requestParams.put("customer_id", session.getCustomerId());
                            requestParams.put("old_password", oldPassword);
                            requestParams.put("new_password", newPassword);
                            requestParams.put("confirm_password", confirmPassword);
                        } catch (Exception e) {

                        }
                            new JsonResponseTask(new ResponseCallback() {
                                @Override
                                public void onResponse(Object result) {

                                    String response = result.toString();

                                    // Any parse failure shows a generic error message.
                                    try {

                                        JSONObject responseJson = new JSONObject(response);
                                        JSONObject data = responseJson.getJSONObject("data");

                                        JSONArray customerArray = data.getJSONArray("customer");

                                        // Only the first entry of data.customer is read. An empty
                                        // array throws and is reported below.
                                        JSONObject c = customerArray.getJSONObject(0);

                                        String status = c.getString("status");
                                        String message = c.getString("message");

                                        // On success a fixed text is shown instead of the server
                                        // message, and onBackPressed leaves the screen.
                                        if(status.equals("success")){
                                            Toast.makeText(getApplicationContext(), "Password updated successfully", Toast.LENGTH_LONG).show();
                                            onBackPressed();

                                        }

                                        else {
                                            // Prefixing with an empty string turns a JSON null
                                            // message into the text "null" rather than failing.
                                            Toast.makeText(getApplicationContext(), "" + message, Toast.LENGTH_LONG).show();
                                        }

                                    } catch (Exception e) {
                                        Toast.makeText(getApplicationContext(), "Unable to change password, please try again", Toast.LENGTH_LONG).show();
                                    }

                                }
                            },ChangePasswordActivity.this, "POST", requestParams.toString()).execute(url);


                    }
                }
            });

        }
        catch(Exception e)
        {

        }
    }
}
