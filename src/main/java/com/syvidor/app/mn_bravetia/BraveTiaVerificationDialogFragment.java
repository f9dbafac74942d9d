/*
 * Collects a four-digit OTP for a phone number in a bottom sheet and sends the user on once the
 * phone is confirmed. Verify joins the digits and posts them to the otpverification endpoint,
 * while the resend text posts to gsvalidate, which can report the phone as already verified.
 * Either success leads to fetchCustomerDetails, which looks up the account by phone number on a
 * separate service through OkHttp. A found record opens BraveTiaSuccessLoginDialogFragment with
 * available plus redeemed totals; otherwise BraveTiaCreateAccountDialogFragment opens. Each opens
 * only if no sheet of its type is already present, and once one is queued this sheet dismisses.
 */
package com.syvidor.app.mn_bravetia;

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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.facebook.FacebookSdk;
import com.syvidor.app.R;
import com.syvidor.app.mn_app_navigation.Ced_NavigationActivity;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.io.IOException;

import listeners.ClaimListener;

import app.network.ClientFactory;
import app.network.JsonResponseTask;
import app.network.ResponseCallback;

import app.account.CartPreferences;
import app.account.LoginPreferences;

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

/**
 * State comes only from the constructor and from onCreateView. Both request URLs and the session
 * field are null until the view has been created.
 */
public class BraveTiaVerificationDialogFragment extends BottomSheetDialogFragment{
    LocalStore localStore;
    LoginPreferences session;
   CartPreferences cartPreferences;
    EditText digit1Input;
    EditText digit2Input;


    EditText digit3Input;


    EditText digit4Input;
    Button verifyButton;
    /**
     * gsValidateUrl and otpVerifyUrl are both built in onCreateView from the saved base URL. The
     * verify and resend handlers that use them exist only after that point.
     */
    String gsValidateUrl;



    TextView resendText;


    TextView phoneLabel;


    JSONObject responseObject=null;
    JSONArray responseArray=null;
    Boolean alwaysTrue=true;
    private String otpVerifyUrl;
    /**
     * Shown in phoneLabel and sent by both verify and resend. Only the two-argument constructor
     * sets it.
     */
    String phoneNumber;
    String defaultText="";
    /**
     * Not used by this sheet itself; it is passed unchanged to whichever follow-up sheet
     * fetchCustomerDetails opens.
     */
    ClaimListener claimListener;

    /**
     * These hold the most recently built follow-up sheet of each kind, and each is replaced
     * whenever a later response builds a new one.
     */
    BraveTiaCreateAccountDialogFragment createAccountFragment;
    BraveTiaSuccessLoginDialogFragment successLoginFragment;








    /**
     * Normal entry point: the phone to verify and the listener that the follow-up sheets will
     * receive.
     */
    public BraveTiaVerificationDialogFragment(String phone,ClaimListener verificationListener){
        this.phoneNumber=phone;
        this.claimListener =verificationListener;
    }

    /**
     * The no-argument form is the one the fragment framework uses to re-create the sheet.
     * phoneNumber and claimListener stay null, and onCreate then dismisses.
     */
    public BraveTiaVerificationDialogFragment(){

    }


    /**
     * Posts the phone, customer id, device id and, when saved, the store id to gsValidateUrl. The
     * decision is read from the first entry of data.customer.
     */
    private void checkPhoneVerified(final String phone){
                JSONObject json = new JSONObject();
                try {
                    json.put("telephone",phone);
                    LoginPreferences s=new LoginPreferences(getActivity());
                    json.put("customer_id",s.getCustomerId());
                    // device_id is read from a static field of Ced_NavigationActivity at call
                    // time.
                    json.put("device_id", Ced_NavigationActivity.deviceId);

                    // When no store id is saved, the store_id key is left out of the body entirely
                    // rather than sent as null.
                    if(s.getStoreId()!=null){
                        json.put("store_id",s.getStoreId());
                    }
                }
                catch (Exception e){

                }

                new JsonResponseTask(new ResponseCallback() {
                    @Override
                    public void onResponse(Object responseString) {
                        String response = responseString.toString();
                        try {

                            JSONObject json = new JSONObject(response);
                            JSONObject jsdata=json.getJSONObject("data");
                            JSONArray jsonArray=jsdata.getJSONArray("customer");
                            // Only element 0 is used. An empty array or a missing key throws
                            // JSONException, which is caught with no message shown.
                            JSONObject jsonObject=jsonArray.getJSONObject(0);
                            final String message = jsonObject.getString("message");
                            String status=jsonObject.getString("status");
                            // Either "true" or "success" counts as an accepted status. Any other
                            // value shows the server's message as a Toast.
                            if(status.equals("true") || status.equals("success")){
                                String otpVerifiedStatusFromServer=jsonObject.getString("is_phone_verified");
                                // is_phone_verified is compared as the string "true". Only then is
                                // the phone marked verified through the session set in
                                // onCreateView, and the OTP step is skipped.
                                if(otpVerifiedStatusFromServer.equals("true")){
                                    session.setPhoneVerified(true);
                                    fetchCustomerDetails(phone);
                                }
                                else{
                                    if(getActivity()==null){
                                        return;
                                    }
                                    getActivity().runOnUiThread(new Runnable() {
                                        public void run() {
                                            Toast.makeText(getActivity(),message, Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }

                            }
                            else{
                                if(getActivity()==null){
                                    return;
                                }
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(getActivity(),message, Toast.LENGTH_LONG).show();
                                }
                            });
                        }

                        } catch (JSONException e) {

                        }

                    }
                }, getActivity(), "POST", json.toString()).execute(new String[] { gsValidateUrl });

    }

    /**
     * Posts phone, otp, customer id and an optional store_id to otpVerifyUrl. A success of "true"
     * goes straight to fetchCustomerDetails without marking the phone verified in the session.
     */
    private void verifyOtp(String phone, final String otp) {
        JSONObject json = new JSONObject();
        try {
            json.put("telephone",phone);
            json.put("otp",otp);
            LoginPreferences s=new LoginPreferences(getActivity());
            json.put("customer_id",s.getCustomerId());

            if(s.getStoreId()!=null){
                json.put("store_id",s.getStoreId());
            }

        }
        catch (Exception e){

        }

        new JsonResponseTask(new ResponseCallback() {
            @Override
            public void onResponse(Object responseString) {
                String response = responseString.toString();
                try {

                    JSONObject json = new JSONObject(response);
                    final String success = json.getString("success");
                    final String message = json.getString("message");
                    if (success.equals("true")) {
                        fetchCustomerDetails(phone);

                    } else {
                        if(getActivity()==null){
                            return;
                        }
                        // The failure message is shown on the UI thread, and only while the
                        // fragment still has an activity.
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(getActivity(), "" + message, Toast.LENGTH_LONG).show();
                            }
                        });
                    }

                } catch (JSONException e) {

                }

            }
        }, getActivity(), "POST", json.toString()).execute(new String[] { otpVerifyUrl });

    }


    /**
     * Called from both the OTP path and the gsvalidate path. Posts {"phonenumber": phone} with an
     * x-access-token header read from resources to the CustomerDetails endpoint under fcbaseUrl,
     * asynchronously through OkHttp.
     */
    public void fetchCustomerDetails(final String phone) {


        // The URL, token and client all come from the activity, so nothing is sent once the
        // fragment has detached.
        if(getActivity()==null){
            return;
        }
        final String url=((getActivity()).getResources().getString(R.string.fcbaseUrl)+"api/WebStore/WebStoreRedemption/CustomerDetails");
        JSONObject json = new JSONObject();
        try {
            json.put("phonenumber",phone);

        }
        catch (JSONException e){


        }

        OkHttpClient httpClient = ClientFactory.createClientForActivity(getActivity());
        // The JSON object is turned into its string form and sent with a UTF-8 JSON media type.
        RequestBody formBody = RequestBody.create(MediaType.get("application/json; charset=utf-8"), String.valueOf(json));
        Request request = new Request.Builder().addHeader("x-access-token",getActivity().getResources().getString(R.string.xaccesstoken))
                .url(url).post(formBody).build();
        Call calllogin = httpClient.newCall(request);

        // OkHttp runs enqueue callbacks on a background thread, which is why the sheets below are
        // shown through runOnUiThread.
        calllogin.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure only cancels the call. The user sees no message and this sheet
                // stays open.
                call.cancel();
                // Error
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The activity is read once into a final local, so the checks and Runnables below
                // all use the same instance even if the fragment detaches meanwhile.
                final FragmentActivity activity=getActivity();
                if(activity==null){
                    return;
                }
                try {
                    // response.body().string() reads the whole body and closes it, so it can only
                    // be read once.
                    JSONObject obj=new JSONObject(response.body().string());
                    String statusMessage=obj.getString("statusMessage");
                    String statusCode=obj.getString("statusCode");
                    // A record counts as found only when statusMessage is exactly "Success" and
                    // statusCode is the string "1". Any other pair goes to the create-account
                    // branch.
                    if(statusMessage.equals("Success")&& statusCode.equals("1")){
                        String id=obj.getString("custId");
                        String mobileno = obj.getString("phonenumber");
                        String firstname = obj.getString("custname");
                        long avlpoint = obj.getLong("avlpoint");
                        long avlamount = obj.getLong("avlamount");
                        String accountno = obj.getString("accountnumber");
                        long redeempoint = obj.getLong("redeempoint");
                        long redeemamount = obj.getLong("redeemamount");


                        // The displayed totals add back what was already redeemed. For example,
                        // avlpoint 120 and redeempoint 30 give 150 points, and amounts are added
                        // the same way.
                        long actualPoints=avlpoint+redeempoint;
                        long actualAmount=avlamount+redeemamount;
                        boolean oneTimeOpened=false;
                        try {
                            // Every fragment in the activity's manager is scanned. One success
                            // sheet already present ends the handler without opening another and
                            // without dismissing this sheet.
                            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                                if (fragment instanceof BraveTiaSuccessLoginDialogFragment) {
                                    oneTimeOpened=true;
                                }
                            }
                        }
                        catch (Exception e){

                        }
                        if(oneTimeOpened){
                            return;
                        }
                        // The seven-argument constructor leaves autoLogin and dismissFlag off, so
                        // the new sheet shows its claim button.
                        successLoginFragment =new BraveTiaSuccessLoginDialogFragment(id,mobileno,firstname,actualPoints,actualAmount,accountno,claimListener);
                        // A final local is needed for the Runnable to capture, and it fixes which
                        // instance is shown even if a later response reassigns the field.
                        final BraveTiaSuccessLoginDialogFragment successDialog=successLoginFragment;
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                // Once the activity has saved its state, show() would throw.
                                if(!activity.getSupportFragmentManager().isStateSaved()){
                                    successDialog.show(activity.getSupportFragmentManager(),"TAG");
                                }
                            }
                        });


                    }else{
                        try {
                            // As with the success sheet, an existing create-account sheet ends the
                            // handler without dismissing this one.
                            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                                if (fragment instanceof BraveTiaCreateAccountDialogFragment) {
                                    return;
                                }
                            }
                        }
                        catch (Exception e){

                        }

                        // The create-account sheet gets the phone this lookup was made with, not a
                        // value from the response.
                        createAccountFragment=new BraveTiaCreateAccountDialogFragment(phone,claimListener);
                        final BraveTiaCreateAccountDialogFragment createDialog=createAccountFragment;
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                if(!activity.getSupportFragmentManager().isStateSaved()){
                                    createDialog.show(activity.getSupportFragmentManager(),"TAG");
                                }
                            }
                        });
                    }

                }
                catch (JSONException e){
                    // Unparseable JSON or a missing key returns here, so this sheet stays open and
                    // nothing is shown.
                    return;
                }
                // Reached only after a follow-up sheet was queued, even one that isStateSaved then
                // kept from showing. Any exception from dismiss() is ignored.
                try{
                    dismiss();
                }
                catch (Exception e){

                }



            }
        });


    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A system re-creation loses phoneNumber and claimListener, so the sheet closes.
        if(savedInstanceState!=null){
            dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.bottomsheet_verification_bravetia, container, false);

        try {

            LinearLayout mainLayout = root.findViewById(R.id.linearMain);
            DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
            // The sheet is 70% of the full display height, truncated: for example, 2000 px gives
            // 1400 px.
            int screenHeight = (int) (displayMetrics.heightPixels * 0.7F);
            ViewGroup.LayoutParams params = mainLayout.getLayoutParams();
            params.height = screenHeight;
            mainLayout.requestLayout();

            localStore = new LocalStore(getActivity());
            cartPreferences=new CartPreferences(getActivity());
            session = new LoginPreferences(getActivity());
            // Both endpoints hang off the base URL saved in LoginPreferences and end with a slash.
            otpVerifyUrl=session.getBaseUrl()+"rest/V1/mobiconnect/customer/otpverification/";
            gsValidateUrl=session.getBaseUrl()+"rest/V1/mobiconnect/customer/gsvalidate/";
            digit1Input=root.findViewById(R.id.txtCode1);
            digit2Input=root.findViewById(R.id.txtCode2);
            digit3Input=root.findViewById(R.id.txtCode3);
            digit4Input=root.findViewById(R.id.txtCode4);
            verifyButton=root.findViewById(R.id.butVerify);
            phoneLabel=root.findViewById(R.id.txtPhone);
            phoneLabel.setText("Enter the code we've sent to\n +974 "+phoneNumber);
            resendText=root.findViewById(R.id.txtResend);


            // Each of the first three fields moves focus forward once it holds exactly one
            // character. The fourth has no watcher, and deleting a digit never moves focus back.
            digit1Input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The field's own text is read rather than s, which holds the same content
                    // here.
                    String stringEdit = digit1Input.getText().toString();
                    if (stringEdit.length() == 1) {
                        digit2Input.requestFocus();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            digit2Input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String stringEdit = digit2Input.getText().toString();
                    if (stringEdit.length() == 1) {
                        digit3Input.requestFocus();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            digit3Input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String stringEdit = digit3Input.getText().toString();
                    if (stringEdit.length() == 1) {
                        digit4Input.requestFocus();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });


            verifyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String otpDigit1=digit1Input.getText().toString();
                    String otpDigit2=digit2Input.getText().toString();
                    String otpDigit3=digit3Input.getText().toString();
                    String otpDigit4=digit4Input.getText().toString();

                    // Any empty field stops the request with a Toast, and verifyOtp is never
                    // called.
                    if(otpDigit1.length() == 0||otpDigit2.length() == 0||otpDigit3.length() == 0||otpDigit4.length() == 0){
                        Toast.makeText(FacebookSdk.getApplicationContext(),"Enter a valid OTP",Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The digits are joined in field order: for example, 4, 7, 0 and 1 become
                    // "4701".
                    String finalOtp=otpDigit1+otpDigit2+otpDigit3+otpDigit4;
                    verifyOtp(phoneNumber,finalOtp);



                }
            });

            // The resend text calls checkPhoneVerified, which can skip the OTP entirely when the
            // server reports the phone as already verified.
            resendText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkPhoneVerified(phoneNumber);
                }
            });


        }
        catch(Exception e){

        }


        return root;
    }

}
