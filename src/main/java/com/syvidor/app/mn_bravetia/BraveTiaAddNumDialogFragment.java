/*
 * Presents a bottom sheet where the user enters either an 8-digit phone number or a Family Club
 * number, and routes the user to the matching follow-up dialog. In phone mode, checkPhoneVerified
 * posts the number to the store's gsvalidate endpoint. A phone that is already verified goes on to
 * fetchCustomerDetails; any other phone opens the verification dialog and closes this sheet. In
 * club-number mode, the button skips that check and calls fetchCustomerDetails directly. That call
 * opens either the success dialog or the create-account dialog. onCreateView must run first,
 * because it builds gsValidateUrl and the preference objects. parentListener is handed on to every
 * child dialog this sheet opens.
 */
package com.syvidor.app.mn_bravetia;

import listeners.ClaimListener;
import listeners.DismissListener;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.syvidor.app.R;
import com.syvidor.app.mn_app_navigation.Ced_NavigationActivity;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.io.IOException;
import java.util.List;

import app.network.ClientFactory;
import app.network.JsonResponseTask;
import app.network.ResponseCallback;

import app.account.CartPreferences;
import app.account.LoginPreferences;

import storage.LocalStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class BraveTiaAddNumDialogFragment extends BottomSheetDialogFragment implements DismissListener {

    /**
     * Null when the no-argument constructor is used; otherwise it is passed unchanged to the
     * verification, success and create-account dialogs.
     */
    ClaimListener parentListener;
    String statusText = "";

    LoginPreferences session;
    CartPreferences cartPreferences;
    LocalStore localStorage;
    Button linkAccountButton;
    EditText phoneInput;
    EditText braveTiaNumInput;
    /**
     * Holds the last text submitted from whichever input the click handler read; it is overwritten
     * on each tap.
     */
    String inputText;
    private String profileUrl;
    /**
     * Built in onCreateView from the session base URL, so it is unset until the view exists;
     * checkPhoneVerified posts to it.
     */
    String gsValidateUrl;
    BraveTiaVerificationDialogFragment verificationDialog;
    BraveTiaSuccessLoginDialogFragment successLoginDialog;
    BraveTiaCreateAccountDialogFragment createAccountDialog;

    JSONObject cachedCustomer = null;

    JSONArray cachedCustomerList = null;
 
    LinearLayout phoneLayout;

    /**
     * Boxed flag the click handler branches on: true reads the phone field, false reads the
     * club-number field.
     */
    Boolean isPhoneMode = true;

    /**
     * Used when the framework re-creates the fragment; parentListener stays null here, which is
     * why onCreate closes a restored sheet.
     */
    public BraveTiaAddNumDialogFragment(){
        // Do nothing
    }

    public BraveTiaAddNumDialogFragment(ClaimListener listener){
        parentListener = listener;
    }

    // Start checkPhoneVerified method
    private void checkPhoneVerified(final String phone){
        JSONObject postData = new JSONObject();
        try {
            postData.put("telephone", phone);
            // This local session shadows the field, and it is the one the response callback later
            // marks as verified.
            LoginPreferences session = new LoginPreferences(getActivity());

            // Get the customer id.
            postData.put("customer_id", session.getCustomerId());
            // Device id comes from a static field on the navigation activity, so it reflects
            // whatever that activity last stored.
            postData.put("device_id", Ced_NavigationActivity.deviceId);
            if (session.getStoreId() != null )
            {
                postData.put("store_id", session.getStoreId());
            }

        } catch (Exception ignored) {
        }

        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onResponse(Object result) {
                String resultString = result.toString();
                JSONObject response = null;
                String message;
                try {
                    response = new JSONObject(resultString);
                    JSONObject data = response.getJSONObject("data");
                    JSONArray customerList = data.getJSONArray("customer");
                    // Only the first entry of data.customer is read; an empty array throws
                    // JSONException and lands in the generic error toast.
                    response = customerList.getJSONObject(0);
                    message = response.getString("message");
                    String status = response.getString("status");
                    // Either "true" or "success" counts as an accepted status; anything else just
                    // toasts the server's message.
                    if (status.equals("true") || status.equals("success")) {
                        String isVerified = response.getString("is_phone_verified");
                        if (isVerified.equals("true")){
                            // Marks the phone as verified before the details lookup, so the flag
                            // is stored even if that lookup later fails.
                            session.setPhoneVerified(true);

                            fetchCustomerDetails(phone);
                        } else {
                            if (getActivity() == null) {
                                return;
                            }
                            // The toast is posted to the UI thread because this callback is not
                            // assumed to run there.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                                }
                            });

                            //Opening the verification dialog
                            boolean isAlreadyOpen = false;
                            try {
                                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                List<Fragment> fragments = fragmentManager.getFragments();
                                // Scans the activity's fragments so a repeated response or a
                                // double tap cannot stack two verification dialogs; any error
                                // during the scan is treated as "not open".
                                for (Fragment fragment : fragments) {
                                    if(fragment instanceof BraveTiaVerificationDialogFragment){
                                        isAlreadyOpen = true;
                                        break;
                                    }
                                }
                            } catch (Exception e){

                            }

                            if (!isAlreadyOpen) {
                                verificationDialog = new BraveTiaVerificationDialogFragment(phone, parentListener);
                                verificationDialog.show(getActivity().getSupportFragmentManager(), "TAG");
                                // The verification dialog takes over with the same phone and
                                // listener, so this sheet closes itself.
                                dismiss();
                            }

                        }


                    } else {

                        if (getActivity() == null) {
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                } catch (JSONException e) {
                    showError("Something went wrong. Please try again.");
                }

            }
        };
        // The JSON body is sent as a POST, and the parsed reply arrives in
        // responseCallback.onResponse.
        JsonResponseTask postApiCall = new JsonResponseTask(responseCallback,getActivity(), "POST", postData.toString());
        postApiCall.execute(gsValidateUrl);
    }
    // End checkPhoneVerified method

    @Override
    public void closeDialog() {
        // Any exception from dismiss is swallowed, so callers of closeDialog never see a failure.
        try {
            dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * Does nothing when the fragment is detached; otherwise it posts a long toast to the UI
     * thread, which OkHttp callbacks need because they run on a background thread.
     */
    private void showError(final String text) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Posts the given number as "phonenumber" to the CustomerDetails endpoint, whether it came
     * from the phone field or the club-number field. The reply decides which dialog opens next.
     * Returns at once when detached, because building the URL and header needs the activity's
     * resources.
     */
    public void fetchCustomerDetails(String phone) {

        Context context = getActivity();
        if (context == null) {
            return;
        }

        String baseUrl = getActivity().getResources().getString(R.string.fcbaseUrl);
        String endpoint = baseUrl + "api/WebStore/WebStoreRedemption/CustomerDetails";

        JSONObject postData = new JSONObject();
        try {
            postData.put("phonenumber", phone);
        } catch (JSONException ignored) {
        }

        // The client comes from the shared factory, keyed to this activity.
        OkHttpClient client = ClientFactory.createClientForActivity(getActivity());

        // Uses OkHttp 3's (MediaType, String) argument order; String.valueOf turns the JSONObject
        // into its JSON text.
        RequestBody body = RequestBody.create(MediaType.get("application/json; charset=utf-8"), String.valueOf(postData));
        Request request = new Request.Builder()
                .addHeader("x-access-token", getActivity().getResources().getString(R.string.xaccesstoken))
                .url(endpoint)
                .post(body)
                .build();
        client.newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // On a network failure the call is cancelled and the user only sees the
                        // generic message.
                        call.cancel();
                        showError("Something went wrong. Please try again.");
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (getActivity() == null) {
                            // The response is closed when the fragment is detached, so no body is
                            // left unread.
                            response.close();
                            return;
                        }
                        // string() reads the whole body and closes it; the body is expected to be
                        // present on this path.
                        final String result = response.body().string();
                        final JSONObject[] data = {null};
                        try {
                            data[0] = new JSONObject(result);

                            String successMessage = data[0].getString("statusMessage");
                            String successCode = data[0].getString("statusCode");

                            // Only the exact pair statusMessage "Success" with statusCode "1"
                            // counts as a found account; any other pair goes to account creation.
                            if (successMessage.equals("Success") == true && successCode.equals("1") == true) {
                                String customerId = data[0].getString("custId");
                                String phonenumber = data[0].getString("phonenumber");
                                String custname = data[0].getString("custname");
                                long availablepoint = data[0].getLong("avlpoint");
                                long availableamount = data[0].getLong("avlamount");
                                String accountnumber = data[0].getString("accountnumber");
                                long reedempoint = data[0].getLong("redeempoint");
                                long reedemamount = data[0].getLong("redeemamount");

                                // Totals add redeemed to available, e.g. avlpoint 120 plus
                                // redeempoint 30 gives 150 points, and avlamount 40 plus
                                // redeemamount 10 gives 50.
                                long totalpoints = availablepoint + reedempoint;
                                long totalamount = availableamount + reedemamount;


                                // Success, so open the dialog for the retrieved Family Club account.

                                boolean isAlreadyOpen = false;
                                try {
                                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                    List<Fragment> fragments = fragmentManager.getFragments();
                                    for (Fragment fragment : fragments) {
                                        // Same duplicate guard as in checkPhoneVerified, here for
                                        // the success dialog.
                                        if(fragment instanceof BraveTiaSuccessLoginDialogFragment){
                                            isAlreadyOpen = true;
                                            break;
                                        }
                                    }
                                } catch (Exception e){

                                }

                                if (!isAlreadyOpen) {
                                    // Passes this sheet itself alongside the parent listener; this
                                    // sheet implements DismissListener. Unlike the verification
                                    // path, this sheet is not dismissed here.
                                    successLoginDialog = new BraveTiaSuccessLoginDialogFragment(customerId, phonenumber, custname, totalpoints, totalamount, accountnumber, parentListener, BraveTiaAddNumDialogFragment.this);
                                    successLoginDialog.show(getActivity().getSupportFragmentManager(), "TAG");
                                }



                            } else {
                                // There was some kind of problem, or user does not have a family club account, so try create one instead.

                                boolean isAlreadyOpen = false;
                                try {
                                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                                    List<Fragment> fragments = fragmentManager.getFragments();
                                    for (Fragment fragment : fragments) {
                                        // Duplicate guard for the create-account dialog, so a
                                        // repeated reply cannot open a second one.
                                        if(fragment instanceof BraveTiaCreateAccountDialogFragment){
                                            isAlreadyOpen = true;
                                            break;
                                        }
                                    }
                                } catch (Exception e){

                                }

                                if (!isAlreadyOpen) {
                                    // The create-account dialog receives the submitted text, which
                                    // is a club number when phone mode is off.
                                    createAccountDialog = new BraveTiaCreateAccountDialogFragment(phone, parentListener);
                                    createAccountDialog.show(getActivity().getSupportFragmentManager(), "TAG");
                                }

                            }

                        } catch (JSONException e) {
                            // Missing keys such as custId or avlpoint, or a body that is not JSON,
                            // all end here with the generic toast.
                            showError("Something went wrong. Please try again.");
                        }

                    } // end onResponse
                });
    } // end fetchCustomerDetails

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A system re-creation loses parentListener, so the sheet closes.
        if(savedInstanceState!=null){
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottomsheet_add_telephone_bravetia, container, false);
        // Any exception while wiring the view is swallowed and the view is still returned,
        // possibly with no click listener attached.
        try {
            // Set the max height.
            LinearLayout linearMain = (LinearLayout) view.findViewById(R.id.linearMain);

            // Uses the whole screen's height from system metrics, e.g. 2000 pixels tall gives
            // 1400.
            int maxdim = (int) (Resources.getSystem().getDisplayMetrics().heightPixels * 0.7F);

            // Sets a fixed height rather than a cap, so the sheet is always 70% of the screen
            // tall.
            linearMain.getLayoutParams().height = maxdim;

            linearMain.requestLayout();



            // These stores are created here rather than in onCreate, so they exist only once the
            // view has been built.
            localStorage = new LocalStore(getActivity());
            cartPreferences = new CartPreferences(getActivity());
            session = new LoginPreferences(getActivity());
            linkAccountButton = view.findViewById(R.id.butLinkAccount);
            phoneInput = view.findViewById(R.id.txtPhone);
            phoneLayout = view.findViewById(R.id.linearPhone);
            braveTiaNumInput = view.findViewById(R.id.txtFamClubNum);

            // Both URLs share the session's base URL; the gsvalidate URL ends with a slash before
            // it is posted to.
            profileUrl = session.getBaseUrl() + "rest/V1/mobiconnect/customer/get-profile";
            gsValidateUrl = session.getBaseUrl()+"rest/V1/mobiconnect/customer/gsvalidate/";

            linkAccountButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Get digits typed by user


                    if (isPhoneMode) {
                        // Reads the raw text with no trimming, so spaces count toward the length.
                        inputText = phoneInput.getText().toString();

                        // Check that it is not empty and the length is 8.
                        if (inputText.length() == 0 || inputText.length() != 8) {
                            phoneInput.setError("Please enter a valid phone number");
                            return;
                        }

                        // Valid number
                        checkPhoneVerified(inputText);
                    } else {

                        inputText = braveTiaNumInput.getText().toString();
                        // Any non-empty club number is accepted, with no length or format check.
                        if (inputText.length() == 0){
                            braveTiaNumInput.setError("Please enter a valid Family Club Number");
                            return;
                        }

                        // Club numbers skip the phone-verification step entirely.
                        fetchCustomerDetails(inputText);
                    }


                }
            });
        }catch (Exception e){

        }
        return view;
    }
}
