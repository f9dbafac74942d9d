/*
 * Backs the "More" tab: it inflates a menu of sections that open account, store, FAQ, contact and
 * PDF document screens, shares an invite text, and drives a loyalty-points sign-up flow. The
 * loyalty flow starts at the loyalty section's click handler and runs through verifyPhone and
 * fetchCustomerDetails. Each network result decides which dialog fragment to show next: the phone
 * verification, add-number, create-account or success dialog. Each dialog is handed this fragment
 * as its ClaimListener, and onClaimResult, onResume, setUserVisibleHint and onCreateView all
 * redraw the loyalty row from LoginPreferences. Every view lookup happens in onCreateView, so
 * rootView must be inflated before any of the other callbacks can touch the UI.
 */
package com.syvidor.app.mainfragments;

import listeners.ClaimListener;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.account.CartPreferences;
import app.account.LoginPreferences;
import app.network.ClientFactory;
import app.network.JsonResponseTask;
import app.network.ResponseCallback;

import com.syvidor.app.R;
import com.syvidor.app.mainHelper.LoadingDialog;
import com.syvidor.app.mnMore.FAQActivity;
import com.syvidor.app.mnMore.PdfActivity;
import com.syvidor.app.mn_activity.Ced_StoreView;
import com.syvidor.app.mn_activity.ContactUsActivity;
import com.syvidor.app.mn_app_navigation.Ced_NavigationActivity;
import com.syvidor.app.mn_customer.Ced_AccountDashboard;
import com.syvidor.app.mn_customer.Ced_Login;
import com.syvidor.app.mn_bravetia.BraveTiaAddNumDialogFragment;
import com.syvidor.app.mn_bravetia.BraveTiaCreateAccountDialogFragment;
import com.syvidor.app.mn_bravetia.BraveTiaHistoryActivity;
import com.syvidor.app.mn_bravetia.BraveTiaSuccessLoginDialogFragment;
import com.syvidor.app.mn_bravetia.BraveTiaVerificationDialogFragment;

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

/**
 * Implements ClaimListener so the loyalty dialogs it creates can call back into it and get the
 * loyalty row redrawn.
 */
public class MoreMainFragment extends Fragment implements ClaimListener {

    /**
     * Row views bound in onCreateView; they stay null if inflation or binding throws, and the
     * surrounding catch blocks absorb the NullPointerException that follows.
     */
    private RelativeLayout myAccountSection,
            languageSection,
            inviteSection,
            locationSection,
            logoutSection,braveTiaSection;
    private TextView signInText;
    /**
     * Rebuilt from the current activity in onCreateView, onResume, setUserVisibleHint and
     * onClaimResult, so each redraw reads fresh login and loyalty flags.
     */
    public LoginPreferences loginSession;
    private TextView locationText;
    private TextView userLoginText;
    public CartPreferences customerSession;
    /**
     * Static, so one flag covers every instance; onResume reads it, clears it and rewrites the
     * greeting.
     */
    public static boolean needsRefresh;
    private AlertDialog alertDialog = null;
    /**
     * Inflated once per onCreateView; every later lookup of the loyalty row goes through this
     * view.
     */
    View rootView;
    Activity activity;
    TextView braveTiaText;
    LoadingDialog loadingDialog;
    /**
     * Phone-validation endpoint, built in onCreateView from the stored base URL; verifyPhone posts
     * to it.
     */
    String gsValidateUrl;


    /**
     * Public no-argument constructor, needed so the framework can recreate the fragment itself.
     */
    public MoreMainFragment(){}

    private RelativeLayout faqSection;
    private RelativeLayout aboutUsSection;
    private RelativeLayout contactUsSection;
    private RelativeLayout termsSection;
    private RelativeLayout privacySection;

    /**
     * The stored activity is replaced by getActivity() in onCreateView, so the argument only
     * matters until the view is created.
     */
    public MoreMainFragment(Activity activity)
    {
        this.activity = activity;

    }

    /**
     * Builds a plain-text invite and lets the user pick a sharing app through the system chooser.
     */
    private void shareApp(){
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // Joins four string resources with spaces and line breaks, then runs them through
        // Html.fromHtml and toString, so any markup in the resources is dropped and only its text
        // is sent.
        String shareBody = Html.fromHtml (getActivity().getResources().getString(R.string.heycheckout) + "  "
                + getResources().getString(R.string.app_name) + " \n"
                +getActivity().getResources().getString(R.string.googleplayservcices)+" \n\n"
                +getActivity().getResources().getString(R.string.appstoreurl)).toString();
        sendIntent.putExtra(Intent.EXTRA_TEXT,shareBody);
        sendIntent.setType("text/plain");
        // The chooser title comes from the invitefriends string, and the chooser is shown even
        // when the user has set a default sharing app.
        startActivity(Intent.createChooser(sendIntent, getActivity().getResources().getString(R.string.invitefriends)));
    }
    /**
     * Bound to the language row in onCreateView; it opens the store view screen with no extras.
     */
    private void openStore(){
        Intent intent = new Intent(getActivity(), Ced_StoreView.class);
        startActivity(intent);

    }
    /**
     * Unlike openAccountOrLogin, a logged-out user only sees a toast and stays on this tab.
     */
    private void openAccount(){
        if (loginSession.isLoggedIn()) {
            Intent intent = new Intent(getActivity(), Ced_AccountDashboard.class);
            startActivity(intent);
        }
        else{

            Toast.makeText(getActivity(),
                    getActivity().getResources().getString(R.string.loginfirst),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * First network step of the loyalty flow for a user whose phone is not yet marked verified. On
     * a verified result it hands off to fetchCustomerDetails by phone; on any other valid result
     * it shows the verification dialog.
     */
    private void verifyPhone(String phone) {
        if(getActivity() == null)
            return;
        // The loading dialog is a view and must be shown on the UI thread; the null check inside
        // the runnable covers the fragment detaching before the runnable runs.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (getActivity()!= null)
                        loadingDialog.show();
                } catch (Exception e) {

                }
            }
        });
        // The request body carries telephone, customer_id and device_id, and adds store_id only
        // when one is stored. A failing put is swallowed and the request is still sent with
        // whatever keys made it in.
        JSONObject params = new JSONObject();
        try {
            params.put("telephone", phone);
            LoginPreferences customerLoginInfo = new LoginPreferences(getActivity());
            params.put("customer_id",customerLoginInfo.getCustomerId());
            params.put("device_id", Ced_NavigationActivity.deviceId);
            if(customerLoginInfo.getStoreId() != null)
                params.put("store_id", customerLoginInfo.getStoreId());
        } catch (Exception e) {

        }
        // JsonResponseTask is built with the activity, the POST method and the JSON body, and
        // execute supplies the URL, so the callback below runs once per validation call.
        JsonResponseTask task = new JsonResponseTask(new ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                String result = response.toString();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Expected shape:
                    // {"data":{"customer":[{"status":...,"message":...,"is_phone_verified":...}]}};
                    // only the first array entry is read. A missing key throws JSONException,
                    // which skips every dialog but still dismisses the loading indicator below.
                    JSONObject dataObj = jsonObject.getJSONObject("data");
                    JSONArray customerArray = dataObj.getJSONArray("customer");
                    JSONObject customerObj = customerArray.getJSONObject(0);
                    String status = customerObj.getString("status");
                    customerObj.getString("message");
                    // The status field may come back as either "true" or "success"; both count as
                    // a successful check.
                    if (status.equals("true") || status.equals("success")) {
                        // Only the literal string "true" counts as verified; the phone flag is
                        // stored before the customer lookup so later taps go straight to
                        // fetchCustomerDetails.
                        if (customerObj.getString("is_phone_verified").equals("true")) {

                            loginSession.setPhoneVerified(Boolean.TRUE);


                            fetchCustomerDetails(phone, false);


                        } else {
                            if(getActivity() == null)
                            {
                                return;
                            }
                            if (getActivity() != null) {
                                try {
                                    // Scans the attached fragments and stops if a verification
                                    // dialog is already showing, so repeated taps or responses do
                                    // not stack copies.
                                    for (Fragment fragment : getActivity().getSupportFragmentManager().getFragments()) {
                                        if (fragment instanceof BraveTiaVerificationDialogFragment) {
                                            return;
                                        }
                                    }
                                }
                                catch (Exception e)
                                {

                                }

                                // Showing a DialogFragment after the activity has saved its state
                                // throws IllegalStateException, so the dialog is skipped in that
                                // window.
                                if (!getActivity().getSupportFragmentManager().isStateSaved()) {
                                    verificationDialog = new BraveTiaVerificationDialogFragment(phone, MoreMainFragment.this);
                                    verificationDialog.show(getActivity().getSupportFragmentManager(), "TAG");
                                }
                            }


                        }
                    } else {
                        // A failed status takes the same path as an unverified phone and opens the
                        // verification dialog.
                        if(getActivity() == null)
                        {
                            return;
                        }
                        if (getActivity() != null) {
                            try {
                                for (Fragment fragment : getActivity().getSupportFragmentManager().getFragments()) {
                                    if (fragment instanceof BraveTiaVerificationDialogFragment) {
                                        return;
                                    }
                                }
                            }
                            catch (Exception e)
                            {

                            }
                            if (!getActivity().getSupportFragmentManager().isStateSaved()) {
                                verificationDialog = new BraveTiaVerificationDialogFragment(phone, MoreMainFragment.this);
                                verificationDialog.show(getActivity().getSupportFragmentManager(), "TAG");
                            }
                        }

                    }
                } catch (JSONException e) {

                }
                // Reached after either branch and after a parse error; it is the only place that
                // closes the loading indicator opened at the start of verifyPhone.
                if(getActivity() == null)
                {
                    return;
                }

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (getActivity()!= null)
                                loadingDialog.dismiss();
                        } catch (Exception e) {

                        }
                    }
                });
            }
        },getActivity(),"POST", params.toString());
        task.execute(gsValidateUrl);


    }

    /**
     * Signed-in users get the dashboard with SINGLE_TOP, which reuses it if it is already on top.
     * Others go to login with a cleared task.
     */
    private void openAccountOrLogin() {

        Intent intent;

        if(loginSession.isLoggedIn())
        {
            intent = new Intent(getActivity(), Ced_AccountDashboard.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        else
        {
            intent = new Intent(getActivity(), Ced_Login.class);
            intent.putExtra("Checkout","false");
            // NEW_TASK together with CLEAR_TASK wipes the current back stack, so pressing back
            // from login does not return to this tab.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        startActivity(intent);

    }

    @Override
    public void onClaimResult(long availablePoint, long redeemPoint, String acountNumber, boolean openLink) {
        try {
            braveTiaText = rootView.findViewById(R.id.txtBraveTia);
            loginSession = new LoginPreferences(getActivity());
            braveTiaSection = rootView.findViewById(R.id.relativeFCAccount);
            // Row rules: logged out hides the row; logged in shows it, labelled by whether the
            // loyalty login flag is set.
            if (loginSession.isLoggedIn()) {
                braveTiaSection.setVisibility(View.VISIBLE);
                if (loginSession.isFcLoggedIn()) {
                    braveTiaText.setText("Loyalty Points");
                } else {
                    braveTiaText.setText("Join or Link Loyalty Points");
                }
            } else {
                braveTiaSection.setVisibility(View.GONE);
            }
        }
        catch (Exception e)
        {

        }
    }

    /**
     * Each of these fields holds the last dialog of its kind that this fragment created; they are
     * only assigned here, never read back.
     */
    BraveTiaVerificationDialogFragment verificationDialog;


    BraveTiaAddNumDialogFragment addNumDialog;
    BraveTiaCreateAccountDialogFragment createAccountDialog;
    BraveTiaSuccessLoginDialogFragment successLoginDialog;

    /**
     * Looks up a loyalty customer by phone number (isCustomerId false) or by numeric customer id
     * (true). When isCustomerId is true, inputValue must parse as an int or Integer.parseInt
     * throws before any request is sent.
     */
    public void fetchCustomerDetails(String inputValue, boolean isCustomerId)
    {
        if(getActivity() == null)
            return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (getActivity()!= null)
                        loadingDialog.show();
                } catch (Exception e) {

                }
            }
        });
        // The endpoint is the fcbaseUrl string resource followed by a fixed path, so it uses a
        // different host setting from gsValidateUrl.
        String url = getActivity().getResources().getString(R.string.fcbaseUrl) + "api/WebStore/WebStoreRedemption/CustomerDetails";
        int custId = 0;
        if (isCustomerId)
            custId = Integer.parseInt(inputValue);
        // The body holds exactly one key: {"custId":42} for an id lookup or {"phonenumber":"..."}
        // for a phone lookup.
        JSONObject postObj = new JSONObject();
        try {
            if (isCustomerId)
                postObj.put("custId", custId);
            else
                postObj.put("phonenumber", inputValue);

        } catch (JSONException e) {
        }
        OkHttpClient client = ClientFactory.createClientForActivity(getActivity());
        // This call uses the two-argument RequestBody.create with the media type first; the body
        // text comes from String.valueOf, which calls the JSONObject's toString.
        RequestBody requestBody = RequestBody.create(MediaType.get("application/json; charset=utf-8"), String.valueOf(postObj));
        // The access token is read from a string resource and sent as the x-access-token header on
        // each call.
        Request request = new Request.Builder()
                .addHeader("x-access-token", getActivity().getResources().getString(R.string.xaccesstoken))
                .url(url)
                .post(requestBody)
                .build();
        // enqueue runs the callbacks on an OkHttp background thread, which is why each dialog or
        // UI change below goes through runOnUiThread.
        client.newCall(request)
                .enqueue(new Callback() { // send the request
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // On a network failure no dialog opens; the only visible effect is that
                        // the loading indicator closes.
                        call.cancel();
                        if(getActivity() == null)
                        {
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (getActivity()!= null)
                                        loadingDialog.dismiss();
                                } catch (Exception ex) {

                                }
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // what we do if we get the customer details
                        String responseResult = response.body().string();
                        try {
                            JSONObject responseJson = new JSONObject(responseResult);
                            // Both fields are compared as strings, so the lookup counts as found
                            // only when statusMessage is "Success" and statusCode reads "1";
                            // anything else goes to the create-account branch.
                            if (responseJson.getString("statusMessage").equals("Success") && responseJson.getString("statusCode").equals("1")) {
                                long availablePoints, availableAmount, redeemPoint, redeemAmount;
                                String accountNumber = "";
                                String customerId = responseJson.getString("custId");
                                String phoneNumber = responseJson.getString("phonenumber");
                                String customerName = responseJson.getString("custname");
                                availablePoints = responseJson.getInt("avlpoint");
                                availableAmount = responseJson.getInt("avlamount");
                                accountNumber = responseJson.getString("accountnumber");
                                redeemPoint = responseJson.getInt("redeempoint");
                                redeemAmount = responseJson.getInt("redeemamount");

                                // Each total adds the available and redeemed values, e.g. avlpoint
                                // 120 and redeempoint 30 give 150 points, and the same is done for
                                // the amounts. getInt widens into long, so the inputs are limited
                                // to the int range.
                                long finalredeemPoint = availablePoints + redeemPoint;
                                long finalredeemAmount = availableAmount + redeemAmount;
                                // Only a lookup by phone opens the success dialog; a found
                                // customer looked up by id just closes the loading indicator.
                                if (!isCustomerId)
                                {
                                    if(getActivity() == null)
                                        return;
                                    // Copied into a final local because the anonymous Runnable can
                                    // only capture effectively final variables.
                                    final String finalAccountNumber = accountNumber;
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                    // Checks isStateSaved first, then skips the dialog if a
                                    // success dialog is already attached, the same double guard
                                    // used in verifyPhone.
                                    if (getActivity() != null && !getActivity().getSupportFragmentManager().isStateSaved()) {
                                        try {
                                            for (Fragment fragment : getActivity().getSupportFragmentManager().getFragments()) {
                                                if (fragment instanceof BraveTiaSuccessLoginDialogFragment) {
                                                    return;
                                                }
                                            }
                                        }
                                        catch (Exception ex)
                                        {

                                        }

                                        // Receives the combined point and amount totals, not the
                                        // raw available values, along with this fragment as its
                                        // listener.
                                        successLoginDialog = new BraveTiaSuccessLoginDialogFragment(customerId, phoneNumber, customerName, finalredeemPoint, finalredeemAmount, finalAccountNumber, MoreMainFragment.this);
                                        successLoginDialog.show(getActivity().getSupportFragmentManager(), "TAG");
                                    }
                                        }
                                    });
                                }
                            } else {
                                if(getActivity() == null)
                                    return;
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                // Any response that is not a success, including a parsed error
                                // status, offers account creation for the value that was looked
                                // up.
                                if (getActivity() != null && !getActivity().getSupportFragmentManager().isStateSaved()) {
                                    try {
                                        for (Fragment fragment : getActivity().getSupportFragmentManager().getFragments()) {
                                            if (fragment instanceof BraveTiaCreateAccountDialogFragment) {
                                                return;
                                            }
                                        }
                                    }
                                    catch (Exception ex)
                                    {

                                    }

                                    // Passes inputValue as given, so an id lookup that fails hands
                                    // the id string, not a phone number, to the create-account
                                    // dialog.
                                    createAccountDialog = new BraveTiaCreateAccountDialogFragment(inputValue, MoreMainFragment.this);
                                    createAccountDialog.show(getActivity().getSupportFragmentManager(), "TAG");
                                }
                                    }
                                });
                            }
                        } catch (JSONException e) {
                        }

                        // Runs after either branch and after a JSON error; an early return above
                        // when the activity is gone skips it.
                        if(getActivity() == null)
                        {
                            return;
                        }

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (getActivity()!= null)
                                        loadingDialog.dismiss();
                                } catch (Exception e) {

                                }
                            }
                        });
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Retains this fragment instance across configuration changes, so fields such as
        // loginSession survive a rotation while the views are re-inflated here.
        setRetainInstance(true);
        rootView = inflater.inflate(R.layout.tab_more_layout,container,false);
        activity = getActivity();

        // Everything from here to the return sits in one try block; an exception part-way leaves
        // the later rows unbound and without listeners, and the view is still returned.
        try {
            loadingDialog = new LoadingDialog(getActivity());
            customerSession = new CartPreferences(getActivity());
            loginSession = new LoginPreferences(getActivity());
            // Built once from the stored base URL; a base URL changed later is not seen until the
            // view is created again.
            gsValidateUrl = loginSession.getBaseUrl() + "rest/V1/mobiconnect/customer/gsvalidate/";
            braveTiaText = rootView.findViewById(R.id.txtBraveTia);
            userLoginText = rootView.findViewById(R.id.userLogin);
            myAccountSection = rootView.findViewById(R.id.myaccount_section);
            languageSection = rootView.findViewById(R.id.language_section);
            inviteSection = rootView.findViewById(R.id.invitesection);
            locationSection = rootView.findViewById(R.id.myLocationSection);
            locationText = rootView.findViewById(R.id.myLocationText);
            logoutSection = rootView.findViewById(R.id.logoutsection);
            signInText = rootView.findViewById(R.id.MageNative_signin);
            faqSection = rootView.findViewById(R.id.faqSection);
            aboutUsSection = rootView.findViewById(R.id.aboutUsSection);
            contactUsSection = rootView.findViewById(R.id.contactUsSection);
            termsSection = rootView.findViewById(R.id.termsAndConditionSection);
            privacySection = rootView.findViewById(R.id.privacyPolicySection);
            braveTiaSection = rootView.findViewById(R.id.relativeFCAccount);
            TextView appVersion = rootView.findViewById(R.id.appversion);
            TextView copyRight = rootView.findViewById(R.id.copyright);
            try {
                PackageInfo info = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                // Formats as "App Version <name>(<code>)", e.g. "App Version 2.1(21)".
                appVersion.setText("App Version " + info.versionName + "(" + info.versionCode + ")");
                copyRight.setText("\u00a9 Acme Grocers, All Rights reserved");
            } catch (Exception e) {

            }
            // A logged-in session whose cart name is "guest" still gets the sign-in prompt and
            // keeps the login link visible.
            if (loginSession.isLoggedIn() && !customerSession.getName().equals("guest")) {
                signInText.setText("Welcome, " + customerSession.getName());
                userLoginText.setVisibility(View.GONE);
            } else {
                signInText.setText(getActivity().getResources().getString(R.string.log_into_your_account));
            }

            // The same visibility and label logic is repeated in onClaimResult, onResume
            // and setUserVisibleHint. All four copies must stay in step.
            if (loginSession.isLoggedIn()) {
                braveTiaSection.setVisibility(View.VISIBLE);
                if (loginSession.isFcLoggedIn()) {
                    braveTiaText.setText("Loyalty Points");
                } else {
                    braveTiaText.setText("Join or Link Loyalty Points");
                }
            } else {
                braveTiaSection.setVisibility(View.GONE);
            }

            // Decides the loyalty entry point on every tap: a loyalty login opens history, a known
            // verified phone goes to the customer lookup, a known unverified phone goes to
            // validation, and no phone opens the add-number dialog.
            braveTiaSection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (loginSession.isFcLoggedIn()) {
                        Intent i = new Intent(getActivity(), BraveTiaHistoryActivity.class);
                        // SINGLE_TOP reuses the history activity if it is already on top instead
                        // of stacking a second copy.
                        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(i);
                    } else {
                        String phone = loginSession.getPhone();
                        // Treats null, empty and the literal text "null" as no phone; the
                        // equals("") and equals(null) checks repeat what the length test and null
                        // test already catch.
                        if (phone != null && phone.length() != 0 && !phone.equals("") && !phone.equals(null) && !phone.equals("null")) {
                            if (loginSession.isPhoneVerified()) {
                                fetchCustomerDetails(phone, false);
                            } else {
                                verifyPhone(phone);
                            }
                        } else {
                            if (getActivity() != null) {
                                // Unlike the other guards, this scan sets a flag instead of
                                // returning, so the dialog is shown only after the whole fragment
                                // list has been checked.
                                boolean alreadyOpen = false;

                                try {
                                    for (Fragment fragment : getActivity().getSupportFragmentManager().getFragments()) {
                                        if (fragment instanceof BraveTiaAddNumDialogFragment) {
                                            alreadyOpen = true;
                                        }
                                    }
                                }
                                catch (Exception e)
                                {

                                }

                                if (!alreadyOpen) {
                                    addNumDialog = new BraveTiaAddNumDialogFragment(MoreMainFragment.this);
                                    // No isStateSaved check here; the tap comes from a click
                                    // listener, which runs while the fragment is in the
                                    // foreground.
                                    addNumDialog.show(getActivity().getSupportFragmentManager(), "TAG");
                                }
                            }
                        }
                    }
                }
            });

            userLoginText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openAccountOrLogin();
                }
            });

            inviteSection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareApp();
                }
            });

            languageSection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openStore();
                }
            });

            myAccountSection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   openAccount();
                }
            });

            // The logout and location rows get empty handlers, so taps on them do nothing.
            logoutSection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            locationSection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            faqSection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(getActivity(), FAQActivity.class);
                    startActivity(intent);
                }
            });

            aboutUsSection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // PdfActivity gets the asset file name in pdf_name and the screen title in
                    // tool_name; the terms and privacy rows below use the same two extras.
                    Intent intent = new Intent(getActivity(), PdfActivity.class);
                    intent.putExtra("pdf_name", "AboutUs.pdf");
                    intent.putExtra("tool_name", "About Us");
                    startActivity(intent);


                }
            });
            contactUsSection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(getActivity(), ContactUsActivity.class);
                    startActivity(intent);
                }
            });
            termsSection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(getActivity(), PdfActivity.class);
                    intent.putExtra("pdf_name", "Terms&Conditions.pdf");
                    intent.putExtra("tool_name", "Terms and Conditions");
                    startActivity(intent);
                }
            });
            privacySection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(getActivity(), PdfActivity.class);
                    intent.putExtra("pdf_name", "PrivacyPolicy.pdf");
                    intent.putExtra("tool_name", "Privacy Policy");
                    startActivity(intent);
                }
            });
        }
        catch (Exception e)
        {

        }

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Home finishes the whole host activity, not just this fragment.
        if (id == android.R.id.home) {

            getActivity().finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onResume() {

        // needsRefresh is set outside this file; it is cleared only when an activity is attached,
        // so a pending refresh survives a resume with no activity.
        if (needsRefresh) {
            try {
                if(getActivity() != null)
                {
                    needsRefresh = false;
                    customerSession = new CartPreferences(getActivity());
                    signInText = rootView.findViewById(R.id.MageNative_signin);
                    // The greeting is rewritten from the cart name without the "guest" check made
                    // in onCreateView.
                    signInText.setText("Welcome, " + customerSession.getName());
                }
            }
            catch (Exception e)
            {

            }
        }
        // Redraws the loyalty row on every resume, so a loyalty login finished in another screen
        // shows up on return.
        try {
            braveTiaText = rootView.findViewById(R.id.txtBraveTia);
            loginSession = new LoginPreferences(getActivity());
            braveTiaSection = rootView.findViewById(R.id.relativeFCAccount);
            if (loginSession.isLoggedIn()) {
                braveTiaSection.setVisibility(View.VISIBLE);
                if (loginSession.isFcLoggedIn()) {
                    braveTiaText.setText("Loyalty Points");
                } else {
                    braveTiaText.setText("Join or Link Loyalty Points");
                }
            } else {
                braveTiaSection.setVisibility(View.GONE);
            }
        }
        catch (Exception e)
        {

        }
        // super.onResume runs last, after the view updates.
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser) {
            try {
                braveTiaText = rootView.findViewById(R.id.txtBraveTia);
                loginSession = new LoginPreferences(getActivity());
                braveTiaSection = rootView.findViewById(R.id.relativeFCAccount);
                if (loginSession.isLoggedIn()) {
                    braveTiaSection.setVisibility(View.VISIBLE);
                    if (loginSession.isFcLoggedIn()) {
                        braveTiaText.setText("Loyalty Points");
                    } else {
                        braveTiaText.setText("Join or Link Loyalty Points");
                    }
                } else {
                    braveTiaSection.setVisibility(View.GONE);
                }
            }
            catch (Exception e)
            {

            }
        }
    }
}
