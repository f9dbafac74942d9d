/*
 * Shows a bottom sheet where the user confirms a phone number with a four-digit one-time code. The
 * code is typed into four single-character boxes or filled in from an SMS caught by the SMS
 * Retriever. The verify button joins the boxes and posts them to the verification endpoint. The
 * resend link posts to a second endpoint that may report the phone as already verified. On success
 * both paths mark the phone verified in LoginPreferences, close the sheet and tell the
 * ProfileListener. onCreateView must run first because it builds both URLs and the
 * loginPreferences field that the response handlers write to.
 */
package com.syvidor.app.mn_bravetia;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.syvidor.app.R;
import com.syvidor.app.mn_app_navigation.Ced_NavigationActivity;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.account.CartPreferences;
import app.account.LoginPreferences;
import app.network.JsonResponseTask;
import app.network.ResponseCallback;
import listeners.ProfileListener;
import sms.SmsReceiver;

import storage.LocalStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoneNumberVerificationDialogFragment extends BottomSheetDialogFragment {
    ImageView logo;
    String emptyText = "";
    TextView phoneText, resendText;
    LocalStore localStore;
    JSONObject jsonData = null;
    JSONArray jsonArray = null;
    CartPreferences cartPreferences;
    LoginPreferences loginPreferences;
    EditText code1, code2, code3, code4;
    Button verifyButton;
    /**
     * Built in onCreateView from the stored base URL, so verifyOtp and resendOtp only work once
     * the view exists.
     */
    private String verifyUrl;
    String resendUrl;
    Boolean verified = true;
    String phone;
    ProfileListener profileListener;
    /**
     * Supplied by the caller and only given a listener here. A null value makes setListener throw,
     * which the inner catch in onCreateView absorbs, so manual entry still works.
     */
    private SmsReceiver smsReceiver;


    /**
     * With this constructor phone, profileListener and smsReceiver stay null. The SMS autofill and
     * the verify flow depend on the values passed to the three-argument constructor, so a sheet
     * the system re-creates through this one closes itself in onCreate.
     */
    public PhoneNumberVerificationDialogFragment() {
    }

    /**
     * The only way to set phone, profileListener and smsReceiver, which the verify, resend and
     * autofill paths all read.
     */
    public PhoneNumberVerificationDialogFragment(String phone, ProfileListener profileListener, SmsReceiver smsReceiver) {
        this.phone=phone;
        this.profileListener=profileListener;
        this.smsReceiver=smsReceiver;
    }

    /**
     * Posts telephone, otp, customer_id and, when present, store_id. The sheet is treated as
     * verified only when the response's "success" string is exactly "true". Any other value, or a
     * response missing "success" or "message", leaves the sheet open and the listener uncalled.
     */
    private void verifyOtp(final String telephone, String otp) {
        JSONObject data = new JSONObject();
        try {
            data.put("telephone", telephone);
            data.put("otp", otp);
            // This local copy only supplies the ids for the request. The success branch writes to
            // the loginPreferences field created in onCreateView.
            LoginPreferences loginPreferences = new LoginPreferences(getActivity());
            data.put("customer_id", loginPreferences.getCustomerId());
            // store_id is left out of the body entirely when none is stored, instead of being sent
            // as null.
            if (loginPreferences.getStoreId() != null) {
                data.put("store_id", loginPreferences.getStoreId());
            }
        } catch (Exception e) {
        }
        new JsonResponseTask(new ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                String jsonData = response.toString();
                try {
                    JSONObject jsonObject = new JSONObject(jsonData);
                    final String status = jsonObject.getString("success");
                    final String message = jsonObject.getString("message");
                    final Activity activity = getActivity();
                    if (activity != null) {
                        // The toast is posted through runOnUiThread so it shows whichever thread
                        // delivers the response, and it is skipped once the fragment has no
                        // activity.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, "" + message, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                    // The server's message is shown before this check, so a failed attempt still
                    // explains itself to the user.
                    if (status.equals("true")) {
                        // fc_clear_data is optional. Stored fc login data is cleared only when it
                        // is present and equal to "true".
                        if (jsonObject.has("fc_clear_data")) {
                            String clearData = jsonObject.getString("fc_clear_data");
                            if (clearData.equals("true")) {
                                loginPreferences.clearFcLogin();
                            }
                        }
                        // The phone and verified flag are saved before dismissing and notifying,
                        // so the listener already sees the new state.
                        loginPreferences.setPhone(telephone);
                        loginPreferences.setPhoneVerified(true);
                        try {
                            // dismiss can throw once the fragment manager has saved its state.
                            // Catching it keeps the listener call below reachable.
                            dismiss();
                        } catch (Exception e) {
                            //ignore it
                        }
                        profileListener.onVerifiedStateChanged(true);
                    }
                } catch (JSONException e) {

                }
            }
        }, getActivity(), "POST", data.toString()).execute(verifyUrl);
    }

    /**
     * Asks the server to send a new code for telephone, adding device_id from the navigation
     * activity. The reply is read from data.customer[0]. A status of "true" or "success" alone
     * only shows the message. The sheet closes only when is_phone_verified is also "true".
     */
    private void resendOtp(final String telephone) {
        JSONObject data = new JSONObject();
        try {
            data.put("telephone", telephone);
            LoginPreferences loginPreferences = new LoginPreferences(getActivity());
            data.put("customer_id", loginPreferences.getCustomerId());
            data.put("device_id", Ced_NavigationActivity.deviceId);
            if (loginPreferences.getStoreId() != null) {
                data.put("store_id", loginPreferences.getStoreId());
            }
        } catch (Exception e) {
        }
        new JsonResponseTask(new ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                String jsonData = response.toString();
                try {
                    JSONObject jsonObject = new JSONObject(jsonData);
                    // Any missing level of this path (data, customer or its first element) throws
                    // JSONException, and the whole reply is dropped without a toast.
                    jsonObject = jsonObject.getJSONObject("data").getJSONArray("customer").getJSONObject(0);
                    final String status = jsonObject.getString("status");
                    final String message = jsonObject.getString("message");
                    final Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(activity, "" + message, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                    if (status.equals("true") || status.equals("success")) {
                        if (jsonObject.getString("is_phone_verified").equals("true")) {
                            loginPreferences.setPhoneVerified(true);
                            // Uses the application context, so this toast does not depend on the
                            // fragment still having an activity.
                            Toast.makeText(FacebookSdk.getApplicationContext(), "Already Verified", Toast.LENGTH_LONG).show();
                            try {
                                dismiss();
                            } catch (Exception e) {
                                //ignore it
                            }
                            profileListener.onVerifiedStateChanged(true);
                        }
                    }
                } catch (JSONException e) {

                }
            }
        }, getActivity(), "POST", data.toString()).execute(resendUrl);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A system re-creation loses phone, profileListener and smsReceiver, so the sheet closes.
        if(savedInstanceState!=null){
            dismiss();
        }
    }

    /**
     * Everything after inflation runs inside one try whose catch is empty. If any step throws, the
     * view is still returned, but the wiring after that step is never set up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.bottomsheet_verification_bravetia, container, false);
        try {
            LinearLayout linearLayout = (LinearLayout) v.findViewById(R.id.linearMain);
            DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
            // Sizes the sheet to 70% of the full screen height. For example, a 2000-pixel screen
            // gives a 1400-pixel layout.
            int height = (int) (metrics.heightPixels * 0.7F);
            linearLayout.getLayoutParams().height = height;
            linearLayout.requestLayout();

            localStore = new LocalStore(getActivity());
            cartPreferences = new CartPreferences(getActivity());
            loginPreferences = new LoginPreferences(getActivity());
            verifyUrl = loginPreferences.getBaseUrl() + "rest/V1/mobiconnect/customer/otpverification/";
            resendUrl = loginPreferences.getBaseUrl() + "rest/V1/mobiconnect/customer/gsvalidate/";
            logo = (ImageView) v.findViewById(R.id.imgLogo);
            logo.setVisibility(View.GONE);
            code1 = v.findViewById(R.id.txtCode1);
            code2 = v.findViewById(R.id.txtCode2);
            code3 = v.findViewById(R.id.txtCode3);
            code4 = v.findViewById(R.id.txtCode4);
            verifyButton = v.findViewById(R.id.butVerify);
            phoneText = v.findViewById(R.id.txtPhone);
            // The number is shown after a fixed country prefix, split onto a second line below the
            // prompt.
            phoneText.setText("Enter the code we've sent to\n"+" +974 " + phone);
            resendText = v.findViewById(R.id.txtResend);
            try {
                // Starts the SMS Retriever. The listener set just after on smsReceiver is what
                // turns a received code into filled boxes.
                SmsRetriever.getClient(getActivity()).startSmsRetriever();
                smsReceiver.setListener(new SmsReceiver.SmsListener() {
                    @Override
                    public void onSmsReceived(String code) {
                        try {
                            String char1 = Character.toString(code.charAt(0));
                            String char2 = Character.toString(code.charAt(1));
                            String char3 = Character.toString(code.charAt(2));
                            String char4 = Character.toString(code.charAt(3));
                            code1.setText(char1);
                            code2.setText(char2);
                            code3.setText(char3);
                            code4.setText(char4);
                            // performClick runs the same non-empty check and verifyOtp call as a
                            // manual tap.
                            verifyButton.performClick();
                        } catch (Exception e) {

                        }
                    }
                });
            } catch (Exception e) {

            }
            // Moves focus to the next box once a box holds exactly one character. code4 has no
            // watcher because it is the last box.
            code1.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String code = code1.getText().toString();
                    if (code.length() == 1) {
                        code2.requestFocus();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            code2.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String code = code2.getText().toString();
                    if (code.length() == 1) {
                        code3.requestFocus();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }

            });
            code3.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String code = code3.getText().toString();
                    if (code.length() == 1) {
                        code4.requestFocus();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            verifyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String code1Str = code1.getText().toString();
                    String code2Str = code2.getText().toString();
                    String code3Str = code3.getText().toString();
                    String code4Str = code4.getText().toString();

                    // Each box only has to be non-empty. The OTP is the four contents joined in
                    // order, so "1", "2", "3", "4" is sent as "1234".
                    if (code1Str.length() != 0 && code2Str.length() != 0 && code3Str.length() != 0 && code4Str.length() != 0) {
                        String otp = code1Str + code2Str + code3Str + code4Str;
                        verifyOtp(phone, otp);
                    } else {
                        Toast.makeText(FacebookSdk.getApplicationContext(), "Enter a valid OTP", Toast.LENGTH_LONG).show();
                    }

                }
            });

            // Resend uses the same phone as verify and does not clear the boxes.
            resendText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    resendOtp(phone);
                }
            });
        } catch (Exception e) {
        }
        return v;
    }
}
