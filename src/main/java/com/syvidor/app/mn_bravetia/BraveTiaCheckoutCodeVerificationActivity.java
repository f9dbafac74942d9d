/*
 * Drives the OTP confirmation step of a point-of-sale redemption. onCreate reads a redemption
 * response and an item array from the launching Intent and keeps the redemption fields, such as
 * customer id, OTP, redeem id and amount, in instance fields. It also wires six one-character
 * boxes that pass focus forward as each one fills. Verify joins the six characters and compares
 * them with the stored OTP, and only on a match does it call validateOtp, which posts to the
 * validate endpoint and, on success, opens the success screen for request 101. Resend calls
 * createRedemption, which posts a new redemption and overwrites the stored fields, including the
 * OTP. Both requests call back on OkHttp threads, so UI work goes through runOnUiThread, and the
 * amount is returned to the caller as "fcamount" with result code 101.
 */
package com.syvidor.app.mn_bravetia;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.account.LoginPreferences;
import app.network.ClientFactory;

import com.syvidor.app.R;
import com.syvidor.app.mainHelper.LoadingDialog;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;

public class BraveTiaCheckoutCodeVerificationActivity extends AppCompatActivity {

    /**
     * responseJson holds the raw "response" extra that onCreate parses for the initial redemption
     * fields.
     */
    String email, responseJson="";
    String emptyText = "", blankText = "";
    JSONObject redeemObject = null;
    LoginPreferences loginPreferences;
    LoadingDialog loadingDialog;

    /**
     * Parsed from the "redeemItems" extra and sent unchanged as the item list of every new
     * redemption created by Resend.
     */
    JSONArray redeemItems;

    /**
     * The fields read from "redeemOut" (customer id through quantity) are set in onCreate and
     * replaced on each Resend; otp is what Verify checks against, redeemId is what validateOtp
     * confirms, and redeemAmount is what is handed back to the caller.
     */
    String customerId,redeemCashierCode,invoiceNo,customerMasterCompanyCode,otp,redeemId,points,redeemAmount,quantity,redeemCounter,cashierCode,cashierName,companyCode,division,location,counter;
    EditText txtCode3, txtCode4, txtCode5, txtCode6, txtCode1, txtCode2;
    TextView txtResend;
    Button butVerify;

    // Creates a new POS redemption; the response carries a fresh OTP.
    public void createRedemption() {

        // Each call builds a fresh dialog and replaces the field, so the dismiss calls in the
        // callbacks act on this newest dialog.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog = new LoadingDialog(BraveTiaCheckoutCodeVerificationActivity.this);
                loadingDialog.show();
            }
        });
        String url = getResources().getString(R.string.fcbaseUrl) + "api/POS/PosRedemption/CreatePosRedemption";
        // fails early when the customer id is not numeric
        Integer.parseInt(customerId);
        OkHttpClient mClient;
        mClient = ClientFactory.createClientForActivity(this);
        JSONObject params = new JSONObject();
        try {
            params.put("cmpCode", companyCode);
            params.put("division", division);
            params.put("appTag", "FFCP");
            params.put("location", location);
            params.put("counter", counter);
            // custId, points, quantity and redeemAmount must hold plain integer text; "250"
            // parses, but "250.00" throws NumberFormatException, which the JSONException catch
            // below does not handle.
            params.put("custId", Integer.parseInt(customerId));
            params.put("totalPoint", Integer.parseInt(points));
            params.put("totalQty", Integer.parseInt(quantity));
            params.put("totalAmount", Integer.parseInt(redeemAmount));
            params.put("cashierCode", cashierCode);
            params.put("cashierName", cashierName);
            // invoiceNo is sent as the literal text "null", while put with a null value removes
            // the key, so custFCCard does not appear in the body at all.
            params.put("invoiceNo", "null");
            params.put("custFCCard", null);
            params.put("redeemItems", redeemItems);

        } catch (JSONException e) {
        }
        // String.valueOf calls JSONObject.toString, which gives the compact JSON text used as the
        // POST body.
        RequestBody body = RequestBody.create(MediaType.get("application/json; charset=utf-8"), String.valueOf(params));
        Request request = new Request.Builder()
                .addHeader("key", "YOUR_API_KEY")
                .url(url)
                .post(body)
                .build();

        // enqueue returns at once; the callbacks below run on an OkHttp worker thread, not the UI
        // thread.
        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call httpCall, IOException e) {
                httpCall.cancel();
                showError(null, "Unable to reach the server");
            }

            @Override
            public void onResponse(Call httpCall, Response response) throws IOException {
                // The body can only be read once, so the text is kept for showError to pull a
                // server statusMessage from if parsing fails.
                String jsonString = response.body().string();
                try {
                    JSONObject object = new JSONObject(jsonString);
                    // statusCode only has to be present (getString throws if it is missing); its
                    // value is not compared, so any response that has "redeemOut" is taken as a
                    // new OTP.
                    object.getString("statusCode");
                    final String statusMessage = object.getString("statusMessage");
                    Log.i("fcc", "d402: " + statusMessage);

                    // Overwriting the stored fields means the next Verify compares against the new
                    // otp and validateOtp confirms the new redeemId.
                    JSONObject redeemOut = object.getJSONObject("redeemOut");
                    customerId = redeemOut.getString("custId");
                    Log.i("fcc", "d403: " + customerId);
                    redeemCashierCode = redeemOut.getString("cashierCode");
                    redeemCounter = redeemOut.getString("counter");
                    invoiceNo = redeemOut.getString("invoiceNo");
                    customerMasterCompanyCode = redeemOut.getString("custMasterCmpCode");
                    otp = redeemOut.getString("otp");
                    redeemId = redeemOut.getString("redeemId");
                    points = redeemOut.getString("point");
                    redeemAmount = redeemOut.getString("amount");
                    quantity = redeemOut.getString("qty");

                    try {
                        // dismiss can throw IllegalArgumentException when the dialog's window is
                        // no longer attached; that case is ignored so the response handling goes
                        // on.
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    } catch (IllegalArgumentException ignored) {

                    }

                    // Clears the boxes so the user types the newly issued code, then shows the
                    // server's message.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            txtCode1.setText("");
                            txtCode2.setText("");
                            txtCode3.setText("");
                            txtCode4.setText("");
                            txtCode5.setText("");
                            txtCode6.setText("");
                            Toast.makeText(getApplicationContext(), statusMessage, Toast.LENGTH_LONG).show();

                        }
                    });

                } catch (JSONException e) {
                    showError(jsonString, "Unable to process the response");
                }
            }
        });

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101) {
            if (resultCode == 101) {
                String amount = data.getStringExtra("fcamount");
                if (amount != null){
                    redeemAmount = amount;
                }
                onBackPressed();
            }
        }
    }




    @Override
    public void onBackPressed() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("fcamount", redeemAmount);
        setResult(101, resultIntent);
        finish();
    }





    @Override
    protected void onCreate(Bundle _savedInstanceState) {
        super.onCreate(_savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_bravetia_login_code_verification);
        // Any exception during setup lands in the outer catch at the end, and every later step,
        // including listener registration, is skipped without notice.
        try {
            loginPreferences = new LoginPreferences(BraveTiaCheckoutCodeVerificationActivity.this);
            loadingDialog = new LoadingDialog(BraveTiaCheckoutCodeVerificationActivity.this);
            String mRedeemArr = getIntent().getStringExtra("redeemItems");
            try {
                redeemItems = new JSONArray(mRedeemArr);
            }catch (JSONException e){}
            // Expected in the same shape that createRedemption handles: statusCode, statusMessage
            // and a "redeemOut" object.
            responseJson = getIntent().getStringExtra("response");
            try {
                JSONObject object = new JSONObject(responseJson);
                object.getString("statusCode");
                object.getString("statusMessage");

                // If a key is missing, the fields read before it keep their values, the rest stay
                // null, and the empty catch lets setup continue.
                JSONObject redeemOut = object.getJSONObject("redeemOut");
                customerId = redeemOut.getString("custId");
                redeemCashierCode = redeemOut.getString("cashierCode");
                redeemCounter = redeemOut.getString("counter");
                invoiceNo = redeemOut.getString("invoiceNo");
                customerMasterCompanyCode = redeemOut.getString("custMasterCmpCode");
                otp = redeemOut.getString("otp");
                redeemId = redeemOut.getString("redeemId");
                points = redeemOut.getString("point");
                redeemAmount = redeemOut.getString("amount");
                quantity = redeemOut.getString("qty");

            }catch (JSONException e){}

            //OTP Code Textboxes
            txtCode1 = findViewById(R.id.txtCode1);
            txtCode2 = findViewById(R.id.txtCode2);
            txtCode3 = findViewById(R.id.txtCode3);
            txtCode4 = findViewById(R.id.txtCode4);
            txtCode5 = findViewById(R.id.txtCode5);
            txtCode6 = findViewById(R.id.txtCode6);
            txtResend = findViewById(R.id.txtResend);
            butVerify = findViewById(R.id.butVerify);

            //get the email passed by the caller
            email = getIntent().getStringExtra("email");


            // Each of the first five boxes moves focus to the next once it holds one character;
            // the sixth has no watcher, so focus stays there.
            txtCode1.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The check reads the box's own text, not s, and needs a length of exactly 1;
                    // pasting "12" gives length 2, so focus stays put.
                    if (txtCode1.getText().toString().length() == 1) //size as per your requirement
                    {
                        txtCode2.requestFocus();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            txtCode2.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (txtCode2.getText().toString().length() == 1) //size as per your requirement
                    {
                        txtCode3.requestFocus();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            txtCode3.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (txtCode3.getText().toString().length() == 1)     //size as per your requirement
                    {
                        txtCode4.requestFocus();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            txtCode4.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (txtCode4.getText().toString().length() == 1)     //size as per your requirement
                    {
                        txtCode5.requestFocus();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            txtCode5.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (txtCode5.getText().toString().length() == 1)     //size as per your requirement
                    {
                        txtCode6.requestFocus();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });



            // The entered code is checked locally first; only a full, matching code reaches the
            // server.
            butVerify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String newOTP = "";
                    String otpText1 = txtCode1.getText().toString();
                    String otpText2 = txtCode2.getText().toString();
                    String otpText3 = txtCode3.getText().toString();
                    String otpText4 = txtCode4.getText().toString();
                    String otpText5 = txtCode5.getText().toString();
                    String otpText6 = txtCode6.getText().toString();

                    // All six boxes must be non-empty; with "1","2","3","4","5","6" the joined
                    // code is "123456", which is then compared with otp.
                    if (!(otpText1.length() == 0 || otpText2.length() == 0 || otpText3.length() == 0 || otpText4.length() == 0
                            || otpText5.length() == 0 || otpText6.length() == 0)) {
                        newOTP = otpText1 + otpText2 + otpText3 + otpText4 + otpText5 + otpText6;
                        // If otp was never set because the response did not parse, equals returns
                        // false and every attempt shows the invalid-code toast.
                        if (newOTP.equals(otp)) {
                            validateOtp(newOTP);
                        } else {
                            Toast.makeText(getApplicationContext(), "Enter a valid OTP", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), "Enter a valid OTP", Toast.LENGTH_LONG).show();
                    }
                }
            });

            // Resend creates a whole new redemption rather than asking for the same code again, so
            // its response replaces both otp and redeemId.
            txtResend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    createRedemption();

                }
            });



        }catch (Exception e){}
    }



    /**
     * Shows an error on the UI thread after closing any open dialog. A null jsonString (network
     * failure) uses the fallback text directly.
     */
    private void showError(String jsonString, String fallback) {
        String message = fallback;
        if (jsonString != null) {
            try {
                // optString returns the fallback when "statusMessage" is absent; a body that is
                // not JSON at all is caught below and also keeps the fallback.
                message = new JSONObject(jsonString).optString("statusMessage", fallback);
            } catch (JSONException ignored) {
            }
        }
        final String text = message;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                } catch (IllegalArgumentException ignored) {
                }
                Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
            }
        });
    }

    // Confirms the redemption with the entered OTP.
    public void validateOtp(final String oneTimePassword){

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog = new LoadingDialog(BraveTiaCheckoutCodeVerificationActivity.this);
                loadingDialog.show();
            }
        });

        // Same client, headers and body format as createRedemption, but this call confirms the
        // redemption named by redeemId.
        String url = getResources().getString(R.string.fcbaseUrl) + "api/POS/PosRedemption/PosRedeemValidate";
        OkHttpClient mClient;
        mClient = ClientFactory.createClientForActivity(this);
        // fails early when the customer id is not numeric
        Integer.parseInt(customerId);
        JSONObject params = new JSONObject();
        try {
            params.put("cmpCode", companyCode);
            params.put("division", division);
            params.put("appTag", "FFCP");
            params.put("location", location);
            params.put("counter", counter);
            params.put("cashierCode", cashierCode);
            params.put("cashierName", cashierName);
            params.put("invoiceNo", "null");
            params.put("custId", Integer.parseInt(customerId));
            params.put("custMasterCmpCode", customerMasterCompanyCode);
            // By the time this runs, Verify has already made sure the entered code equals the
            // stored otp, so the server receives that same value.
            params.put("otp", oneTimePassword);
            params.put("custFCCard", null);
            // redeemId is parsed to an int here, so it must hold integer text from the latest
            // "redeemOut".
            params.put("redeemId", Integer.parseInt(redeemId));
        } catch (JSONException e) {
        }
        RequestBody body = RequestBody.create(MediaType.get("application/json; charset=utf-8"), String.valueOf(params));
        Request request = new Request.Builder()
                .addHeader("key", "YOUR_API_KEY")
                .url(url)
                .post(body)
                .build();

        mClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call httpCall, IOException e) {
                httpCall.cancel();
                showError(null, "Unable to reach the server");
            }

            @Override
            public void onResponse(Call httpCall, Response response) throws IOException {
                String jsonString = response.body().string();
                try {
                    JSONObject object = new JSONObject(jsonString);
                    String statusCode = object.getString("statusCode");
                    final String statusMessage = object.getString("statusMessage");

                    try {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    } catch (IllegalArgumentException ignored) {

                    }

                    // Both values must match exactly; a message of "success" or a code of "01"
                    // goes to the else branch.
                    if (statusMessage.equals("Success") && statusCode.equals("1")){

                        // Result code 101 from this screen is what onActivityResult waits for
                        // under request 101.
                        Intent intent = new Intent(getApplicationContext(), BraveTiaCheckoutOTPSuccess.class);
                        intent.putExtra("amount", redeemAmount);
                        startActivityForResult(intent, 101);

                    } else {

                        // On a rejected code the boxes keep their contents and only the server's
                        // message is shown.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), statusMessage, Toast.LENGTH_LONG).show();
                            }
                        });

                    }

                } catch (JSONException e) {
                    showError(jsonString, "Unable to process the response");
                }
            }
        });

    }



}
