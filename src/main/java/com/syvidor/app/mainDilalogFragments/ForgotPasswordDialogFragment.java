/*
 * Shows a bottom sheet that asks for an email address, checks it locally with a regex, and POSTs
 * it as JSON to the forgotpassword endpoint, adding the store id when one is saved. The request
 * callback stores the raw reply in responseBody and then calls handleResponse, which reads that
 * field. A "header" of false sends the user to the unauthorized screen. A success status clears
 * the local login state and the Facebook login, then opens the code verification screen with the
 * email. Any other reply shows the server message, or a generic error, on the email field.
 */
package com.syvidor.app.mainDilalogFragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.syvidor.app.R;
import com.syvidor.app.mn_activity.Ced_UnAuthourizedRequestError;
import com.syvidor.app.mn_activity.SplashActivity;
import com.syvidor.app.mn_customer.ForgotPasswordCodeVerificationActivity;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.account.CartPreferences;
import app.account.DefaultAddressStore;
import app.account.LoginPreferences;
import app.network.JsonResponseTask;
import app.network.ResponseCallback;
import storage.LocalStore;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordDialogFragment extends BottomSheetDialogFragment {

    /**
     * requestUrl is built in onCreateView before any click can use it. responseBody is written by
     * the request callback just before handleResponse parses it.
     */
    String requestUrl = "", responseBody;
    JSONObject responseJson = null;
    EditText emailField;
    String email;
    Button sendButton;
    LinearLayout mainLayout;
    JSONArray customerArray = null;
    /**
     * This is overwritten in onCreateView by the "sheet_height" argument, so the argument is the
     * value that counts.
     */
    int sheetHeight;
    LocalStore localDatabase;

    CartPreferences cacheManager;
    LoginPreferences apiSettings, userSession;

    public ForgotPasswordDialogFragment() {

    }

    /**
     * The height is applied to linearMain in onCreateView. It is kept in the arguments too, which
     * Android hands back when it recreates the fragment through the no-arg constructor.
     */
    public ForgotPasswordDialogFragment(int sheetHeight) {
        this.sheetHeight = sheetHeight;
        Bundle arguments = new Bundle();
        arguments.putInt("sheet_height", sheetHeight);
        setArguments(arguments);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottomsheet_forgot_password, container, false);
        try {

            localDatabase = new LocalStore(getActivity());
            cacheManager = new CartPreferences(getActivity());
            userSession = new LoginPreferences(getActivity());

            sendButton = view.findViewById(R.id.butSend);
            emailField = view.findViewById(R.id.txtEmail);
            mainLayout = view.findViewById(R.id.linearMain);
            // This needs the arguments set by the one-argument constructor. Without them
            // getArguments() is null, and the rest of this try block, including the click
            // listener, is skipped.
            sheetHeight = getArguments().getInt("sheet_height");
            // Layout params treat this as pixels, or as a special negative constant. requestLayout
            // makes the new height take effect on a view that may already be measured.
            mainLayout.getLayoutParams().height = sheetHeight;
            mainLayout.requestLayout();

            apiSettings = new LoginPreferences(getActivity());
            // The path is appended directly, so the stored base URL must end with a slash.
            requestUrl = apiSettings.getBaseUrl()
                    + "rest/V1/mobiconnect/customer/forgotpassword/";

            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getActivity() is null once the fragment is detached. Returning here avoids
                    // building preferences or requests without a context.
                    if (getActivity() == null) return;
                    email = emailField.getText().toString();
                    // An invalid address only marks the field. No request is sent and the sheet
                    // stays open.
                    if (!isValidEmail(email)) {
                        emailField.setError(getActivity().getResources().getString(R.string.invalidemail));
                    } else {
                        JSONObject param = new JSONObject();
                        // A failed put is swallowed, so the request may go out with fewer keys
                        // than intended.
                        try {

                            param.put("email", email);

                            LoginPreferences sess = new LoginPreferences(getActivity());
                            // store_id is only sent when one has been saved, so the server must
                            // accept a body with just the email.
                            if (sess.getStoreId() != null) {
                                param.put("store_id", sess.getStoreId());
                            }

                        } catch (Exception e) {

                        }
                        if (getActivity() == null) return;
                        // The callback fires once with the reply. responseBody must be assigned
                        // before handleResponse, because handleResponse takes no body argument.
                        new JsonResponseTask(new ResponseCallback() {
                            @Override
                            public void onResponse(Object output) {
                                responseBody = output.toString();
                                handleResponse(email);
                            }
                        }, getActivity(), "POST", param.toString()).execute(requestUrl);

                    }

                }
            });

        } catch (Exception err) {
        }
        return view;
    }


    private boolean isValidEmail(String email) {
        // The local part may contain "+" only before its first dot. The domain must end in a dot
        // plus two or more letters, so an address whose last label is one letter, or that has no
        // dot after "@", fails.
        String regx = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
                + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        Pattern pattern = Pattern.compile(regx);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    private void handleResponse(String email) {
        try {

            responseJson = new JSONObject(responseBody);

            if (responseJson.has("header")) {
                // Android's org.json getString turns a boolean false into the text "false", so
                // both forms of the value match here.
                if (responseJson.getString("header").equals("false")) {

                    Intent unauthorizedIntent = new Intent(getActivity(), Ced_UnAuthourizedRequestError.class);
                    // Together with NEW_TASK, this clears the existing back stack, so Back cannot
                    // return to this screen.
                    unauthorizedIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    unauthorizedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(unauthorizedIntent);
                    // Returning here skips the data parsing; an unauthorized reply carries no
                    // customer entry to read.
                    return;
                }
            }

            // The code expects data.customer[0] to carry both message and status. If a key is
            // missing, a JSONException is raised and a generic error is shown on the email field.
            JSONObject userData = responseJson.getJSONObject("data");
            JSONArray customer = userData.getJSONArray("customer");
            JSONObject customer_object = customer.getJSONObject(0);
            // message is read before the status check, so a reply without it fails as a
            // JSONException even when the status is success.
            String message = customer_object.getString("message");

            // Only the exact text "success" counts. Any other status, including a different case,
            // goes to the error branch.
            if (customer_object.getString("status").equals("success")) {

                //clear session
                userSession.clearCustomerId();
                userSession.setCustomerGroupId("0");
                userSession.logout();
                cacheManager.clearNameAndGender();

                new DefaultAddressStore(getActivity()).deleteAddress();
                SplashActivity.noCount = "0";
                // The SDK is initialised before LoginManager.getInstance(), which needs an
                // initialised SDK.
                FacebookSdk.sdkInitialize(getActivity());
                LoginManager.getInstance().logOut();

                //dismiss the bottom sheet
                try {
                    // dismiss() can throw if the fragment state is already saved. Catching it lets
                    // navigation to the next screen still happen.
                    dismiss();
                } catch (Exception e) {
                }

                // After dismiss the fragment may no longer be attached, so the activity is checked
                // again before it is used.
                if (getActivity() == null) return;
                Intent intent = new Intent(getActivity(), ForgotPasswordCodeVerificationActivity.class);
                // The verification screen receives the address the request was sent for, not the
                // field's current text.
                intent.putExtra("email", email);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);


            } else {
                //set error to be displayed
                if (getActivity() == null) return;
                // The error is posted to the UI thread, because this method makes no assumption
                // about which thread the callback runs on.
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        emailField.setError("" + message);
                    }
                });
            }

        } catch (JSONException err) {
            if (getActivity() == null) return;
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    // This also covers a reply that is not JSON at all, or an empty customer
                    // array.
                    emailField.setError("Unable to process the request. Please try again.");
                }
            });
        }
    }
}
