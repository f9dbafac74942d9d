/*
 * Bottom sheet that links the logged-in customer to the family club by chaining three requests.
 * The create button needs a stored customer id and the terms radio checked; it then shows the
 * loader, and fetchCustomerProfile posts reqBody to get-profile. handleProfileResponse takes the
 * first customer record and hands its names and email to registerUser, which posts to the family
 * club registration service with OkHttp. A non-duplicate success passes the returned p_Cust to
 * registerBraveTia, which posts to fc-login. On success that step saves the id, shows
 * FamilyLoginConfirmDialog and closes the sheet; the phone number and ClaimListener come only from
 * the two-argument constructor.
 */
package com.syvidor.app.mn_bravetia;

import listeners.ClaimListener;
import callbacks.DialogDismissListener;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import app.account.CartPreferences;
import app.account.LoginPreferences;
import app.bravetia.ui.FamilyLoginConfirmDialog;
import app.network.ClientFactory;
import app.network.JsonResponseTask;
import app.network.ResponseCallback;

import com.syvidor.app.R;
import com.syvidor.app.mainHelper.LoadingDialog;
import com.syvidor.app.mainfragments.HomeMainFragmentNew;
import com.syvidor.app.mnMore.TermsConditionsActivity;
import com.syvidor.app.mn_activity.SplashActivity;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import storage.LocalStore;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;

public class BraveTiaCreateAccountDialogFragment extends BottomSheetDialogFragment implements DialogDismissListener {
    String login_url;
    String mobilenumber;
    Button createAccountButton;
    RadioButton createRadio;
    TextView txtterms;
    /**
     * Sent as the value of the ntionality, dob and gender fields in registerUser.
     */
    String emptyString = "";
    LoginPreferences session;
    private String get_profile_url;
    JSONObject reqBody = null;
    JSONObject jsonResponse = null;
    JSONArray jArrTotal = null;
    Boolean checkBox = true;
    /**
     * Mirrors the terms radio button; the create handler proceeds only while it is true.
     */
    Boolean checkbox1 = false;
    LoadingDialog loading;
    LocalStore localStore;
    CartPreferences cartPreferences;
    ClaimListener claimListener;
    /**
     * The framework re-creates fragments through this constructor, leaving mobilenumber and
     * claimListener null; onCreate closes the sheet in that case.
     */
    public BraveTiaCreateAccountDialogFragment()
    {

    }
/**
 * number is later sent as "number" to registration and as "mobile_no" to fc-login; listener is
 * handed on to FamilyLoginConfirmDialog.
 */
public BraveTiaCreateAccountDialogFragment(String number,ClaimListener listener){
        this.mobilenumber = number;
        this.claimListener = listener;
}
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A system re-creation loses mobilenumber and claimListener, so the sheet closes.
        if(savedInstanceState!=null){
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottomsheet_create_bravetia, container, false);
        try {
            LinearLayout layMain = (LinearLayout) view.findViewById(R.id.linearMain);

            // Sizes the sheet to 70% of the full display height from system metrics, e.g. 2000 px
            // gives 1400 px, with the cast truncating any fraction.
            int height = (int) (Resources.getSystem().getDisplayMetrics().heightPixels * 0.7f);

            layMain.getLayoutParams().height = height;
            layMain.requestLayout();
            localStore = new LocalStore(getActivity());
            cartPreferences = new CartPreferences(getActivity());
            session = new LoginPreferences(getActivity());
            login_url = session.getBaseUrl() + "rest/V1/mobiconnect/customer/fc-login";
            createAccountButton = (Button) view.findViewById(R.id.butCreateAccount);
            loading = new LoadingDialog(getActivity());
            get_profile_url = session.getBaseUrl() + "rest/V1/mobiconnect/customer/get-profile";
            // One request body per created view; each click puts customer_id again, overwriting
            // the same key, so repeated taps still send a single field.
            reqBody = new JSONObject();
            createRadio = (RadioButton)view.findViewById(R.id.radioButtonCreate);
            createRadio.setChecked(true);
            // setChecked runs before the listener is registered, so the flag is set by hand to
            // match the checked state.
            checkbox1  = true;
            createRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    checkbox1 = (b ? true : false);
                }
            });
            txtterms = view.findViewById(R.id.txtTermsAndConditions);

            txtterms.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), TermsConditionsActivity.class);
                    startActivity(intent);
                }
            });
        createAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Login is checked before the terms, so a logged-out user sees "Please login
                // first" whatever the radio state.
                if (session.getCustomerId() != null) {
                    if (checkbox1) {
                        try {
                            reqBody.put("customer_id", session.getCustomerId());
                            if (getActivity() == null) {
                                return;
                            }
                            // The click already runs on the UI thread, where runOnUiThread
                            // executes the Runnable at once, so the loader shows before the
                            // profile request starts.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    try {
                                        loading.show();
                                    } catch (Exception ex) {
                                    }
                                }
                            });

                            fetchCustomerProfile();
                        } catch (JSONException ex) {

                        }
                    }
                    else
                    {
                        if (getActivity() == null) {
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity(), "Please agree Terms and Conditions", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
                else
                {
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), "Please login first", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });

        } catch (
        Exception ex) {

        }
                return view;
                }

            /**
             * Posts reqBody, which must already hold customer_id, to get-profile with "No Loader"
             * passed to JsonResponseTask, and hands the reply text to handleProfileResponse. If
             * building or starting the task throws, the app restarts at SplashActivity in a
             * cleared task.
             */
            public void fetchCustomerProfile() {
        try {
            new JsonResponseTask(new ResponseCallback() {

                @Override
                public void onResponse(Object result) throws JSONException {
                    String localProfile = result.toString();
                    handleProfileResponse(localProfile);
                }
            }, getActivity(), "POST", reqBody.toString(), "No Loader").execute(get_profile_url);

        } catch (Exception ex) {
            Intent intent =
                    new Intent(com.facebook.FacebookSdk.getApplicationContext(), SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    /**
     * Expects data.customer to be an array whose first element carries status and the profile
     * fields; a missing key or an empty array throws JSONException out of this method. A status of
     * "false" shows a message and closes the sheet without calling registerUser.
     */
    private void handleProfileResponse(String jsonString) throws JSONException {
        jsonResponse = new JSONObject(jsonString);
        final JSONObject dataObj = jsonResponse.getJSONObject("data");
        JSONArray customerarr = dataObj.getJSONArray("customer");
        String status = customerarr.getJSONObject(0).getString("status");
        if(status.equals("false") || status.equals(false))
        {
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Toast.makeText(getActivity(), "Temporarily unavailable", Toast.LENGTH_LONG).show();
                        dismiss();

                    } catch (Exception ex) {
                    }
                }
            });

            return;

        }
        JSONObject customerobj = customerarr.getJSONObject(0);


        String strEmail = customerobj.getString("email");
        String strGender = customerobj.getString("gender");
        String strFN = customerobj.getString("firstname");
        String strLN = customerobj.getString("lastname");
        String strPhone = customerobj.getString("telephone");
        String strDOB = customerobj.getString("dob");
        String strNationality = customerobj.getString("nationality");
        // Only the gender code "2" maps to "Female"; any other value, such as "1" or an empty
        // string, stays "Male".
        String strGenderFlag = "Male";
        if (strGender.equals("2")) {
            strGenderFlag = "Female";
        }
        // registerUser sends the mobilenumber field as the number, not the telephone read here.
        registerUser(strFN, strLN, strPhone, strEmail, strNationality, strDOB, strGenderFlag);
    }
        /**
         * Posts bravetia_id, customer_id and mobile_no to fc-login. The loader is closed first,
         * so it disappears whichever way the response goes. Only an exact string "true" in
         * "success" counts as success.
         */
        private void registerBraveTia(String familyId, String mobilenumber){
            // Failures while filling the body are swallowed, so the request is sent with whatever
            // fields were set.
            JSONObject familyobj = new JSONObject();
            try {
                familyobj.put("bravetia_id", familyId);
                // The customer id is read from a new LoginPreferences instance rather than from
                // the session field.
                LoginPreferences lp = new LoginPreferences(getActivity());
                familyobj.put("customer_id", lp.getCustomerId());
                familyobj.put("mobile_no", mobilenumber);
            } catch (Exception ex) {

            }
            new JsonResponseTask(new ResponseCallback() {
                @Override
                public void onResponse(Object result) {
                    try {
                        if(loading != null) {
                            if (loading.isShowing()) {
                                loading.dismiss();
                            }
                        }
                    }
                    catch (IllegalArgumentException ex)
                    {

                    }
                    String localProfile = result.toString();
                    String total_bravetia_amount;
                    String remaining_bravetia_amount;
                    String used_bravetia_amount;
                    try {
                        JSONObject responseObj = new JSONObject(localProfile);
                        // "data" is read before "success" is checked, so a reply without data ends
                        // in the catch below with no message, even when it reports failure.
                        JSONObject dataObj = responseObj.getJSONObject("data");
                        String success = responseObj.getString("success");
                        if (success.equals("true")) {
                            // The id is saved before the amounts are read; if one of those keys is
                            // missing, the id stays saved but the confirm dialog never shows.
                            session.saveFcUserId(familyId);
                            Log.i("telenum", "r" + "2: " + localProfile);
                            Log.i("telenum", "r" + "3: " + localProfile);
                            total_bravetia_amount = dataObj.getString("total_bravetia_amount");
                            Log.i("telenum", "r" + "4: " + localProfile);
                            remaining_bravetia_amount = dataObj.getString("remaining_bravetia_amount");
                            Log.i("telenum", "r" + "5: " + localProfile);
                            used_bravetia_amount = dataObj.getString("used_bravetia_amount");
                            Log.i("telenum", "r" + "6: " + localProfile);
                            HomeMainFragmentNew.startupFlag = true;
                            // The dialog receives this sheet as its DialogDismissListener, plus
                            // the id, listener and fragment manager; setCancelable(false) stops
                            // back presses and outside touches from closing it.
                            Dialog customalert = new FamilyLoginConfirmDialog(getActivity(), BraveTiaCreateAccountDialogFragment.this,familyId,claimListener,getActivity().getSupportFragmentManager());
                            customalert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            customalert.setCancelable(false);
                            customalert.show();
                            try {
                                // dismiss can throw once the activity has saved its state, so that
                                // failure is ignored.
                                dismiss();
                            } catch (Exception ex) {

                            }
                        }
                        else
                        {
                            // Any success value other than the exact string "true" lands here.
                            if (getActivity() == null) {
                                return;
                            }
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Toast.makeText(getActivity(),"Temporarily not available",Toast.LENGTH_LONG).show();
                                    }
                                    catch(Exception ex)
                                    {

                                    }
                                }
                            });
                        }
                    } catch (JSONException ex) {

                    }



                }
            }, getActivity(), "POST", familyobj.toString()).execute(login_url);
        }
    /**
     * Called from OkHttp callback threads, so closing the loader and showing the toast are moved
     * to the UI thread; a detached fragment skips both.
     */
    private void showRegistrationError() {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (loading != null && loading.isShowing()) {
                        loading.dismiss();
                    }
                    Toast.makeText(getActivity(), "Temporarily not available", Toast.LENGTH_LONG).show();
                } catch (Exception ex) {
                }
            }
        });
    }
    /**
     * Lets FamilyLoginConfirmDialog close this sheet; the message is ignored, and a dismiss that
     * throws, for example after the state was saved, is swallowed.
     */
    @Override
    public void onDismissRequested(String message) {
        try {
            dismiss();
        } catch (Exception ex) {

        }
    }
    /**
     * The registration goes to the family club service at R.string.fcbaseUrl, not to the session
     * base URL, and carries an x-access-key header. It succeeds only when statusMessage is
     * "Success" and statusCode is "1". A p_Flag of "DUPLICATE" shows p_Msg and stops. Any other
     * flag continues to registerBraveTia with p_Cust as the family club id.
     */
    public void registerUser(String firstname, String lastname,String number,String mail,String nationality,String dob,String gender){

        String registrationUrl = "", baseurl = "";
        // Without an attached activity, nothing is sent and the method returns.
        if(getActivity() == null)
        {
            return;
        }
        // The base URL comes from a string resource, so it is fixed per build rather than taken
        // from the session.
        baseurl = getActivity().getResources().getString(R.string.fcbaseUrl);
        registrationUrl = baseurl+"api/Secure/Registration";
        // Fixed values sent unchanged in every registration body.
        String code = "974";
        String insertorupdate = "I";
        String AppTag = "YOUR_APP_TAG";
        JSONObject postDataParams = new JSONObject();
        try {
            postDataParams.put("fname", firstname);
            postDataParams.put("lname", lastname);
            postDataParams.put("number", mobilenumber);
            postDataParams.put("ntionality", emptyString);
            postDataParams.put("dob", emptyString);
            postDataParams.put("gender", emptyString);
            postDataParams.put("mail", mail);
            postDataParams.put("code", code);
            postDataParams.put("insertorupdate", insertorupdate);
            postDataParams.put("AppTag", AppTag);



        } catch (JSONException ex) {

        }
       OkHttpClient okHttpClient = ClientFactory.createClientForActivity(getActivity());
        final MediaType mediaType = MediaType.get("application/json; charset=utf-8");
        // String.valueOf calls the JSONObject's toString, and OkHttp 3's create(MediaType, String)
        // encodes it with the charset named in the media type.
        RequestBody body = RequestBody.create(mediaType, String.valueOf(postDataParams));

        Request loginRequest = new Request.Builder()
                .addHeader("x-access-key", getResources().getString(R.string.xaccesskey))
                .url(registrationUrl)
                .post(body)
                .build();
        Call call = okHttpClient.newCall(loginRequest);
        // enqueue runs the request off the main thread and calls back on an OkHttp worker thread,
        // which is why every UI step below goes through runOnUiThread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call httpCall, IOException e) {
                // Marks the failed call as canceled before the error is shown.
                httpCall.cancel();
                showRegistrationError();
            }

            @Override
            public void onResponse(Call httpCall, Response apiServerResponse) throws IOException {
                // A detached fragment closes the response so its connection is released, and does
                // nothing else.
                if(getActivity() == null)
                {
                    apiServerResponse.close();
                    return;
                }
                try {
                    // string() reads the whole body and closes it.
                    final String myResponse = apiServerResponse.body().string();
                    JSONObject obj = new JSONObject(myResponse);

                    String statusmsg = obj.getString("statusMessage");
                    String responsecode = obj.getString("statusCode");
                    // Both must match; for example statusMessage "Success" with statusCode "0"
                    // falls to the else branch, which toasts "Success".
                    if (statusmsg.equals("Success") && responsecode.equals("1")) {
                        JSONObject usermodelobj = obj.getJSONObject("usermodel");
                        String flag = usermodelobj.getString("p_Flag");
                        String customer_id = usermodelobj.getString("p_Cust");

                        // Only the exact flag "DUPLICATE" stops the chain; any other flag,
                        // including an empty one, proceeds.
                        if (!flag.equals("DUPLICATE")) {

                            if (getActivity() == null) {
                                return;
                            }
                            // The fc-login request is started from the UI thread, and the loader
                            // stays up until its reply arrives.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        registerBraveTia(customer_id,mobilenumber);
                                    } catch (Exception ex) {
                                    }
                                }
                            });
                        } else {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if(loading != null) {
                                            if (loading.isShowing()) {
                                                loading.dismiss();
                                            }
                                        }
                                    } catch (IllegalArgumentException ex) {

                                    }
                                    // usermodel is read again from obj inside the Runnable; p_Msg
                                    // is shown only when present, otherwise the loader closes with
                                    // no message.
                                    String flag = "";
                                    JSONObject usermodelobj = null;
                                    try {
                                        usermodelobj = obj.getJSONObject("usermodel");
                                        flag = usermodelobj.getString("p_Flag");
                                        if (usermodelobj.has("p_Msg")) {
                                            Toast.makeText(getActivity(), "" + usermodelobj.getString("p_Msg"), Toast.LENGTH_LONG).show();
                                        }

                                    } catch (Exception ex) {

                                    }
                                }
                            });
                        }
                    } else {
                        if (getActivity() == null) {
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if(loading != null) {
                                        if (loading.isShowing()) {
                                            loading.dismiss();
                                        }
                                    }
                                }
                                catch (IllegalArgumentException ex)
                                {

                                }
                                try {
                                    // The server's statusMessage is shown verbatim as the failure
                                    // text.
                                    Toast.makeText(getActivity(), "" + obj.getString("statusMessage"), Toast.LENGTH_LONG).show();
                                }
                                catch (JSONException ex)
                                {

                                }
                            }
                        });
                    }
                } catch (JSONException ex) {
                    // A reply that is not valid JSON or lacks a required key closes the loader and
                    // shows the generic message.
                    showRegistrationError();
                }
            }
        });
    }

        }
