/*
 * Runs a bottom-sheet step in which the user enters a four-digit code, backed by JSON requests
 * posted over OkHttp whose replies are handled by separate callback classes. A resend tap calls
 * generateQrToken, and GenerateTokenCallback turns its reply into a toast. A verify tap calls
 * verifyQrToken, and VerifyTokenCallback passes its reply to VerifyResultRunnable, which on
 * success opens ConvertDialog with this sheet's amount and callback. Both request methods show a
 * LoadingDialog that the callbacks later dismiss, and both read settings and the bearer token from
 * the LoginPreferences created in onCreateView, so that method must run first. Callback outcomes
 * also send a fire-and-forget record through logPartnerTransaction.
 */
package com.syvidor.app.mn_bravetia.garveto;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.syvidor.app.R;
import com.syvidor.app.mainHelper.LoadingDialog;
import com.syvidor.app.mn_app_navigation.Ced_NavigationActivity;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import callbacks.AppState;
import callbacks.DialogDismissListener;

import app.account.CartPreferences;
import app.account.LoginPreferences;
import app.network.ClientFactory;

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

public class GarvetoVerificationDialogFragment extends BottomSheetDialogFragment implements DialogDismissListener {

    Button butCreateAccount, butVerify, butLinkAccount;
    TextView txtResend;
    EditText txtCode1, txtCode2, txtCode3, txtCode4;
    /**
     * Not used inside this sheet; it is passed on to ConvertDialog, together with callback, after
     * a successful verification.
     */
    long amount;
    String membershipId;
    /**
     * Set by each request method, and read from OkHttp's background thread by the callbacks, which
     * dismiss it only when it is non-null and showing; each new request replaces the reference.
     */
    LoadingDialog progressDialog;
    String pendingMessage = "";
    LocalStore localStore;


    CartPreferences cartPreferences;
    /**
     * Read by both request methods for configuration and the bearer token, and by
     * VerifyResultRunnable to save the membership after success; it stays null until onCreateView
     * runs.
     */
    LoginPreferences session;
    JSONObject payload = null;
    JSONArray items = null;
    Boolean canVerify = true;
    /**
     * Receives onClosed(true) when the sheet is cancelled, and is handed to ConvertDialog after a
     * successful verification.
     */
    AppState callback;


    /**
     * The no-argument constructor leaves amount at 0 and callback and membershipId null. A null
     * MembershipId is dropped from the request, because JSONObject.put with a null value removes
     * the key.
     */
    public GarvetoVerificationDialogFragment() {
    }

    public GarvetoVerificationDialogFragment(long amount, AppState callback, String membershipId) {
        this.amount = amount;
        this.callback = callback;
        this.membershipId = membershipId;
    }

    @Override
    public void onDismissRequested(String membershipId) {

    }

    /**
     * Requests a new code for the given membership: the JSON is wrapped under
     * GenerateQRTokenRequest and posted to baseurl plus /lms/generateqrtoken with a bearer
     * Authorization header. The call is enqueued, so this returns at once and
     * GenerateTokenCallback handles the reply on an OkHttp thread. Nothing happens when the
     * fragment has no activity.
     */
    public void generateQrToken(String selectedMembershipId) throws IOException {
        if (this.getActivity() == null) return;

        // When this is called from a click handler it is already on the UI thread, so
        // runOnUiThread runs the block immediately and progressDialog is set before any callback
        // can read it.
        this.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                progressDialog = new LoadingDialog(getActivity());
                progressDialog.show();
            }
        });

        String url = session.getClientConfig().get("baseurl") + "/lms/generateqrtoken";
        String shopId = session.getClientConfig().get("shop_id");
        // Each request gets its own id, built from the account number and the clock by
        // generateTransactionId.
        String transactionId = generateTransactionId();
        String loginId = session.getClientConfig().get("login_id");
        String channel = session.getClientConfig().get("channel");
        String username = session.getClientConfig().get("user_agent");
        String token = "Bearer " + session.getGarvetoAccessToken();

        JSONObject data = new JSONObject();
        // With a non-null key, put throws only for non-finite numbers, which these string values
        // cannot be, so the empty catches leave the payload unchanged.
        try {
            data.put("ShopId", shopId);
            data.put("TransactionId", transactionId);
            data.put("MembershipId", selectedMembershipId);
            data.put("LoginId", loginId);
            data.put("Channel", channel);
        } catch (JSONException ignored) {
        }

        JSONObject generateRequest = new JSONObject();
        try {
            generateRequest.put("GenerateQRTokenRequest", data);
        } catch (JSONException ignored) {
        }

        OkHttpClient client = ClientFactory.createClientForActivity(getActivity());
        MediaType mediaType = MediaType.get("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(mediaType, String.valueOf(generateRequest));
        Request request = new Request.Builder()
                .addHeader("Authorization", token)
                .addHeader("User-Agent", username)
                .url(url)
                .post(body)
                .build();

        client.newCall(request).enqueue(new GenerateTokenCallback(GarvetoVerificationDialogFragment.this, selectedMembershipId));

    }

    /**
     * Sends the entered code as Token, along with the same shop, login and channel fields, wrapped
     * under VerifyQRTokenRequest and posted to /lms/verifyqrtoken. VerifyTokenCallback receives
     * the reply asynchronously. Like generateQrToken, it returns without doing anything when the
     * fragment has no activity.
     */
    public void verifyQrToken(String membershipId, String tokenCode) throws IOException {
        if (this.getActivity() == null) return;

        this.getActivity().runOnUiThread(new Runnable() {
            public void run() {
                progressDialog = new LoadingDialog(getActivity());
                progressDialog.show();
            }
        });

        String url = session.getClientConfig().get("baseurl") + "/lms/verifyqrtoken";
        String shopId = session.getClientConfig().get("shop_id");

        String transactionId = generateTransactionId();

        String loginId = session.getClientConfig().get("login_id");
        String channel = session.getClientConfig().get("channel");
        String username = session.getClientConfig().get("user_agent");
        String token = "Bearer " + session.getGarvetoAccessToken();

        JSONObject data = new JSONObject();
        try {
            data.put("Token", tokenCode);
            data.put("TransactionId", transactionId);
            data.put("MembershipId", membershipId);
            data.put("ShopId", shopId);
            data.put("LoginId", loginId);
            data.put("Channel", channel);
        } catch (JSONException ignored) {
        }

        JSONObject verifyRequest = new JSONObject();
        try {
            verifyRequest.put("VerifyQRTokenRequest", data);
        } catch (JSONException ignored) {
        }

        OkHttpClient client = ClientFactory.createClientForActivity(getActivity());
        MediaType mediaType = MediaType.get("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(mediaType, String.valueOf(verifyRequest));
        Request request = new Request.Builder()
                .addHeader("Authorization", token)
                .addHeader("User-Agent", username)
                .url(url)
                .post(body)
                .build();

        // The callback keeps this fragment and the membership id, so that a successful reply can
        // save that id and open ConvertDialog.
        client.newCall(request).enqueue(new VerifyTokenCallback(GarvetoVerificationDialogFragment.this, membershipId));

    }

    // Last five digits of the account number followed by the current date and time
    public String generateTransactionId() {
        // An account number of seven characters or fewer contributes nothing, and the id is then
        // just the 12 digits ddMMyyHHmmss. A ten-digit number ending 67890 yields 67890 followed
        // by those 12 digits, 17 characters in all.
        String fcCardNo = session.getFcAccountNumber();
        String shrtAcctNo;
        if (fcCardNo.length() > 7) {
            shrtAcctNo = fcCardNo.substring(fcCardNo.length() - 5);
        } else {
            shrtAcctNo = "";
        }

        // Locale.US keeps the digits from depending on the device locale, and both formatters read
        // the same Date, so the date part and the time part belong to one instant.
        SimpleDateFormat formatterDate = new SimpleDateFormat("ddMMyy", Locale.US);
        Date date1 = new Date();
        String sdate = formatterDate.format(date1);
        SimpleDateFormat formatterTime = new SimpleDateFormat("HHmmss", Locale.US);
        return shrtAcctNo + sdate + formatterTime.format(date1);
    }

    /**
     * Posts an audit record to the service named by the fc_redeem_baseUrl resource, authenticated
     * with the xaccesskey resource instead of the bearer token. The record holds the date, time
     * and local IP from GarvetoIDDialogFragment, the navigation activity's device id, the account
     * number, the partner code, method as api and msgId as reference_no. Nothing is shown to the
     * user, and the outcome is ignored.
     */
    public void logPartnerTransaction(String method, String msgId, String success, String serial) {
        if (getActivity() == null) return;

        String fcCardNo = session.getFcAccountNumber();
        String partnerCode = session.getClientConfig().get("partner_code");

        String url = getActivity().getResources().getString(R.string.fc_redeem_baseUrl) + "partner/InsertPartnerTxnsDetails";

        JSONObject data = new JSONObject();
        try {
            data.put("date", GarvetoIDDialogFragment.getCurrentDate());
            data.put("time", GarvetoIDDialogFragment.getCurrentTime());
            data.put("device_id", Ced_NavigationActivity.deviceId);
            data.put("ip_address", GarvetoIDDialogFragment.getLocalIpAddress());
            // This id is freshly generated, so it is not the one sent with the token request and
            // can differ from it once the clock second has changed.
            data.put("transaction_id", generateTransactionId());
            data.put("customer_id", fcCardNo);
            data.put("partner_code", partnerCode);

            data.put("reference_no", msgId);

            data.put("api", method);
            data.put("platform", "Android");
        } catch (JSONException ignored) {
        }

        OkHttpClient client = ClientFactory.createClientForActivity(getActivity());
        MediaType mediaType = MediaType.get("application/json; charset=utf-8");
        final RequestBody body = RequestBody.create(mediaType, String.valueOf(data));
        Request request = new Request.Builder()
                .addHeader("x-access-key", getActivity().getResources().getString(R.string.xaccesskey))
                .url(url).post(body).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reading the whole body also closes it, which lets OkHttp release the connection;
                // the text itself is discarded.
                response.body().string();
            }
        });

    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        try {
            // A back press or outside touch reports the close to the caller. A null callback, as
            // the no-argument constructor leaves it, makes this throw, and the exception is
            // swallowed.
            callback.onClosed(true);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A system re-creation loses membershipId, amount and callback, so the sheet closes.
        if (savedInstanceState != null) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottomsheet_verification_garveto, container, false);

        // Any exception during setup is swallowed, leaving the later views unbound and their
        // listeners unset, while the inflated view is still returned.
        try {
            LinearLayout linearMain = (LinearLayout) view.findViewById(R.id.linearMain);
            // Fixes the main layout at 70% of the full display height taken from system resources,
            // whatever the window size; a 2400 px screen gives 1680 px.
            int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
            int dialogHeight = (int) (screenHeight * 0.70f);
            ViewGroup.LayoutParams layoutParams = linearMain.getLayoutParams();
            layoutParams.height = dialogHeight;
            linearMain.requestLayout();

            // These must exist before any tap can start a request, since both request methods and
            // the callbacks read session.
            localStore = new LocalStore(getActivity());
            cartPreferences = new CartPreferences(getActivity());
            session = new LoginPreferences(getActivity());

            butCreateAccount = view.findViewById(R.id.butCreateAccount);
            butLinkAccount = view.findViewById(R.id.butLinkAccount);

            txtCode1 = view.findViewById(R.id.txtCode1);
            txtCode2 = view.findViewById(R.id.txtCode2);
            txtCode3 = view.findViewById(R.id.txtCode3);
            txtCode4 = view.findViewById(R.id.txtCode4);

            butVerify = view.findViewById(R.id.butVerify);
            txtResend = view.findViewById(R.id.txtResend);

            // Each of the first three boxes moves focus to the next one once it holds exactly one
            // character. The fourth box has no watcher, and clearing a box (length 0) leaves focus
            // where it is.
            txtCode1.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String text = txtCode1.getText().toString();
                    if (text.length() == 1) {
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
                    String text = txtCode2.getText().toString();
                    if (text.length() == 1) {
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
                    String text = txtCode3.getText().toString();
                    if (text.length() == 1) {
                        txtCode4.requestFocus();

                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            butVerify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String code1 = txtCode1.getText().toString();
                    String code2 = txtCode2.getText().toString();
                    String code3 = txtCode3.getText().toString();
                    String code4 = txtCode4.getText().toString();

                    // Only emptiness is checked, so a box holding more than one character is
                    // accepted and joined as it is; boxes holding 1, 2, 3 and 4 give the code
                    // 1234.
                    boolean valid = code1.length() != 0
                            && code2.length() != 0
                            && code3.length() != 0
                            && code4.length() != 0;

                    if (valid) {
                        String secretCode = code1 + code2 + code3 + code4;
                        try {
                            // membershipId is the value given to the constructor, or null after
                            // the no-argument constructor.
                            verifyQrToken(membershipId, secretCode);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(FacebookSdk.getApplicationContext(), "Invalid OTP", Toast.LENGTH_LONG).show();
                    }
                }
            });

            txtResend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Clearing the boxes first fires the watchers with empty text, which does
                        // not move focus; a new code is then requested for the same membership.
                        txtCode1.setText("");
                        txtCode2.setText("");
                        txtCode3.setText("");
                        txtCode4.setText("");
                        generateQrToken(membershipId);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception ignored) {
        }

        return view;
    }

}
