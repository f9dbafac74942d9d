/*
 * Confirms a family login for the customer id given to the constructor. Pressing yes shows the
 * progress bar and posts that id to the CustomerDetails endpoint through an OkHttp client from
 * ClientFactory. In the asynchronous response handler, a successful reply is saved to
 * LoginPreferences with summed totals. The handler then shows a
 * BraveTiaSuccessLoginDialogFragment, notifies the DialogDismissListener and closes this dialog,
 * in that order.
 */
package app.bravetia.ui;

import callbacks.DialogDismissListener;
import listeners.ClaimListener;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.account.LoginPreferences;
import app.network.ClientFactory;

import com.syvidor.app.R;
import com.syvidor.app.mn_bravetia.BraveTiaSuccessLoginDialogFragment;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class FamilyLoginConfirmDialog extends Dialog implements
        android.view.View.OnClickListener {

    public Activity activity;
    public Button yesButton;
    ProgressBar progressBar;
    LoginPreferences helper;
    /**
     * Told, with this dialog's customerId, once a successful login has shown the success fragment.
     */
    DialogDismissListener callback;
    BraveTiaSuccessLoginDialogFragment successFragment;
    /**
     * Not called by this dialog; handed to the success fragment when it is created.
     */
    ClaimListener claimCallback;
    FragmentManager fragmentManager;
    /**
     * The id sent in the request and, after success, saved with saveFcUserId; it is not replaced
     * by the custId the server returns.
     */
    String customerId;

    public FamilyLoginConfirmDialog(Activity a, DialogDismissListener callback, String customerId, ClaimListener claimCallback, FragmentManager fragmentManager) {
        super(a);
        this.activity = a;
        this.callback = callback;
        this.customerId = customerId;
        this.claimCallback = claimCallback;
        this.fragmentManager = fragmentManager;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.create_confirm_dialog_bravetia);
        try {
            getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            helper = new LoginPreferences(activity);
            progressBar = (ProgressBar) findViewById(R.id.progress_loader);
            yesButton = (Button) findViewById(R.id.btn_yes);
            yesButton.setOnClickListener(this);
        } catch (Exception e) {}
    }

    /**
     * custId must parse as an int. A NumberFormatException is caught neither here nor in onClick. The
     * request body has the form {"custId":<int>}.
     */
    public void requestCustomerDetails(String custId) throws IOException {
        Log.i("fclogindata", "dc: " + custId);
        // The endpoint path is appended directly, so the fcbaseUrl string resource must end with a
        // slash for the URL to be well formed.
        String url = activity.getResources().getString(R.string.fcbaseUrl) + "api/WebStore/WebStoreRedemption/CustomerDetails";
        Log.i("storeeeeermap12", "d: " + url);
        Log.i("storeeeeermap", "dc: " + custId);
        JSONObject params = new JSONObject();
        // A JSONException from put is ignored, but parseInt runs first, so a non-numeric id throws
        // out of this method before any request is made.
        try {
            params.put("custId", Integer.parseInt(custId));
        } catch (JSONException e) {
        }
        OkHttpClient httpClient = ClientFactory.createClientForActivity(activity);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), String.valueOf(params));
        // enqueue returns at once; the failure or response callback runs later on an OkHttp worker
        // thread, not the UI thread.
        httpClient.newCall(new Request.Builder().addHeader("x-access-token", activity.getResources().getString(R.string.xaccesstoken)).url(url).post(body).build())
                .enqueue(new Callback() {
                    // On failure the call is only cancelled: nothing is saved, no listener is told
                    // and the dialog stays open.
                    @Override public void onFailure(Call call, IOException exc) {
                        call.cancel();
                    }

                    @Override public void onResponse(Call call, Response response) throws IOException {
                        String responseBody = response.body().string();
                        Log.i("fclogindata", "d: " + responseBody);
                        try {
                            // If the body is not valid JSON or any key read below is missing, the
                            // JSONException catch returns with nothing saved.
                            JSONObject details = new JSONObject(responseBody);
                            // Only a reply whose statusMessage is exactly Success and whose
                            // statusCode reads as 1 is processed; any other reply is ignored with
                            // nothing saved.
                            if (details.getString("statusMessage").equals("Success") && details.getString("statusCode").equals("1")) {
                                String customerId = details.getString("custId");
                                Log.i("fclogindata", "d1: " + responseBody);
                                String phone = details.getString("phonenumber");
                                Log.i("fclogindata", "d1: " + responseBody);
                                String customerName = details.getString("custname");
                                Log.i("fclogindata", "d1: " + responseBody);
                                long availPoint = details.getLong("avlpoint");
                                Log.i("fclogindata", "d1: " + availPoint);
                                long availAmount = details.getLong("avlamount");
                                Log.i("fclogindata", "d1: " + availAmount);
                                String accountNum = details.getString("accountnumber");
                                Log.i("fclogindata", "d1: " + accountNum);
                                long redeemPoint = details.getLong("redeempoint");
                                Log.i("fclogindata", "d1: " + redeemPoint);
                                long redeemAmount = details.getLong("redeemamount");
                                Log.i("fclogindata", "d1: " + redeemAmount);
                                // The saved totals are available plus redeemed: avlpoint 120 and
                                // redeempoint 30 give grantPoints 150, and avlamount 40 with
                                // redeemamount 10 give grantAmount 50.
                                long grantPoints = availPoint + redeemPoint;
                                long grantAmount = availAmount + redeemAmount;
                                Log.i("fclogindata", "grantAmount: " + grantAmount + "   grantpoints: " + grantPoints);
                                // Stores the server's custId, not the field, together with the
                                // phone, name, summed totals and account number.
                                helper.saveFcLogin(customerId, phone, customerName, grantPoints, grantAmount, accountNum);
                                if (accountNum != null) {
                                    // The dialog's own customerId field is stored here, qualified
                                    // with the outer class because the local customerId above
                                    // shadows it.
                                    helper.saveFcUserId(FamilyLoginConfirmDialog.this.customerId);
                                    List<Fragment> fragmentList = null;
                                    try {
                                        fragmentList = fragmentManager.getFragments();
                                        // Prevents a second success fragment: if one is already in
                                        // the fragment manager, the handler returns before the
                                        // listener is told or this dialog is dismissed.
                                        boolean isExist = false;
                                        for (Fragment fragment : fragmentList) {
                                            if (fragment instanceof BraveTiaSuccessLoginDialogFragment) {
                                                isExist = true;
                                                break;
                                            }
                                        }
                                        if (isExist) {
                                            return;
                                        }
                                    } catch (Exception e) {}
                                    // Also reached when reading the fragment list throws, since
                                    // that exception is dropped.
                                    successFragment = new BraveTiaSuccessLoginDialogFragment(customerId, phone, customerName, grantPoints, grantAmount, accountNum, true, claimCallback);
                                    successFragment.show(fragmentManager, "TAG");
                                    // The listener is told after the fragment is shown and before
                                    // this dialog closes; errors from dismiss are ignored.
                                    callback.onDismissRequested(FamilyLoginConfirmDialog.this.customerId);
                                    try {
                                        dismiss();
                                    }catch (Exception e){}
                                }
                            }
                        } catch (JSONException e) {
                            return;
                        }
                    }
                });
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_yes:
                // Shown before the request starts; on success the whole dialog is dismissed rather
                // than the bar being hidden.
                progressBar.setVisibility(View.VISIBLE);
                String custId = customerId;
                Log.i("storeeeeermap", "dc1: " + custId);
                try {
                    // The call returns as soon as the request is queued, so the log line below
                    // runs before any reply arrives.
                    requestCustomerDetails(custId);
                    Log.i("fclogindata", "dc: " + custId);
                } catch (IOException e) {
                }
                break;
            default:
                break;
        }
    }
}
