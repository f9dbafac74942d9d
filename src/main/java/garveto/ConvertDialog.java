/*
 * Shows a confirmation of a points conversion and, on Confirm, runs it as two chained HTTP calls:
 * a Family Club debit in convertPoints, then a Garveto credit in issuePoints, whose reply
 * IssueCallback handles. The outcome of the credit is then posted back to Family Club through
 * reportTransaction as "Y" or "N", and only the reply to a "Y" report opens the success dialog.
 * Network replies arrive on OkHttp's background thread, so view changes are posted with
 * activity.runOnUiThread. IssueCallback and the runnables it creates reach this dialog's
 * progressDialog, session, amount, convertedPoints and membershipId through its owner field. Each
 * result dialog and the close button end by calling callback.onClosed(true).
 */
package garveto;

import callbacks.AppState;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;

import com.syvidor.app.R;
import com.syvidor.app.mainHelper.LoadingDialog;
import com.syvidor.app.mn_app_navigation.Ced_NavigationActivity;
import com.syvidor.app.mn_bravetia.garveto.GarvetoIDDialogFragment;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.account.LoginPreferences;
import app.network.ClientFactory;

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
 * Confirmation dialog for converting Family Club points into Garveto points. Confirm runs
 * convertPoints, whose success calls issuePoints; IssueCallback and its runnables then report the
 * outcome back and show the result. session is only set in onCreate, so every request method needs
 * the dialog to have been created first.
 */
public class ConvertDialog extends Dialog {

    TextView idText, pointText, contentText;
    AppCompatButton changeButton;
    public Button confirmButton;
    public AppCompatActivity activity;
    GarvetoIDDialogFragment idDialog;
    /**
     * Receives onClosed(true) from the close button of this dialog and of each success or failure
     * dialog it opens; the Change button passes it on to GarvetoIDDialogFragment instead.
     */
    AppState callback;
    LoginPreferences session;
    ImageView closeButton;
    /**
     * Garveto points requested. convertedPoints holds the matching Family Club points and is
     * computed in onCreate.
     */
    long amount;
    String membershipId;
    /**
     * Conversion rate from the points config: fcPoint Family Club points equal njmPoint Garveto
     * points, as the rate text set in onCreate shows.
     */
    int fcPoint, njmPoint;
    long convertedPoints;
    double fcAmount, njmAmount;
    /**
     * A new LoadingDialog is made on each Confirm click, so this is null until the first one;
     * every path that hides it checks for null and isShowing before dismissing or posting the
     * dismiss.
     */
    LoadingDialog progressDialog;

    /**
     * Only stores the arguments; views, session and convertedPoints are set up later in onCreate,
     * so nothing here touches the network or the layout.
     */
    public ConvertDialog(AppCompatActivity activity, String membershipId, long amount, AppState callback) {
        super(activity);
        this.activity = activity;
        this.membershipId = membershipId;
        this.callback = callback;
        this.amount = amount;
    }

    /**
     * Formats today's date as day, abbreviated month and two-digit year; Locale.US keeps the month
     * abbreviation in English whatever the device language. Both Family Club requests send this
     * form.
     */
    public String todayDate() {
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yy", Locale.US);
        Date date = new Date();

        return formatter.format(date);
    }

    /**
     * Numeric form used only for the Garveto issue request's TxnDate.
     */
    public String todayDateNumeric() {
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        Date date = new Date();

        return formatter.format(date);
    }

    /**
     * Posts the outcome of a Garveto issue to the Family Club InsertPartnerTxnsDetails endpoint.
     * Callers pass "issueGarvetoPoints" as api, membershipId as referenceNo, the Garveto
     * transaction id (empty when none came back) as transactionId and the Family Club id as
     * partnerTxnId. Only a "Y" report changes the screen: a confirmed one opens the success dialog
     * and hides the progress dialog, a rejected or failed one opens the failure dialog; an "N"
     * report's reply is ignored.
     */
    public void reportTransaction(
            final String api,
            final String referenceNo,
            final String transactionStatus,
            final String transactionId,
            final String partnerTxnId

    ) {
        // customer_id here comes from getFcAccountNumber, while convertPoints sends the FCUserId
        // entry of getFcDetails.
        final String FCUserId = session.getFcAccountNumber();
        final String partnerCode = session.getClientConfig().get("partner_code");
        final String baseUrl = activity.getResources().getString(R.string.fc_redeem_baseUrl)
                + "partner/InsertPartnerTxnsDetails";
        JSONObject mainRqst = new JSONObject();


        // JSONException is swallowed; with Android's JSONObject a null value, such as a missing
        // partner_code, removes that key, so the request still goes out without it.
        try {
            mainRqst.put("date", todayDate());
            mainRqst.put("time", GarvetoIDDialogFragment.getCurrentTime());
            mainRqst.put("device_id", Ced_NavigationActivity.deviceId);
            mainRqst.put("ip_address", GarvetoIDDialogFragment.getLocalIpAddress());
            mainRqst.put("transaction_id", transactionId);
            mainRqst.put("customer_id", FCUserId);
            mainRqst.put("partner_code", partnerCode);
            mainRqst.put("reference_no", referenceNo);
            mainRqst.put("api", api);
            mainRqst.put("platform", "Android");
            mainRqst.put("transaction_status", transactionStatus);
            mainRqst.put("partner_transaction_id", partnerTxnId);

        } catch (JSONException e) {

        }

        OkHttpClient httpClient = ClientFactory.createClientForActivity(activity);

        RequestBody requestBody;
        MediaType mediaTyp = MediaType.get("application/json; charset=utf-8");
        requestBody = RequestBody.create(mediaTyp, String.valueOf(mainRqst));

        Request httpRequest = new Request.Builder()
                .addHeader("x-access-key", this.activity.getResources().getString(R.string.xaccesskey))
                .url(baseUrl)
                .post(requestBody)
                .build();

        // enqueue returns at once; both callbacks run on OkHttp's background thread, which is why
        // each view change below goes through runOnUiThread.
        httpClient.newCall(httpRequest)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call httpCall, IOException e) {

                        // A failed "Y" report hides the progress dialog and shows the failure
                        // dialog; an "N" report follows a failure already shown. No retry follows.
                        httpCall.cancel();
                        if (transactionStatus.equals("Y")) {
                            hideProgress();
                            showFailure("Communication Error!!");
                        }
                    }

                    @Override
                    public void onResponse(Call httpCall,
                                  Response httpResponse) throws IOException {

                        // A body that is not JSON ends in the catch at the bottom, which treats it
                        // as a failed report.
                        String myResponse = httpResponse.body().string();
                        try {
                            JSONObject respStr = new JSONObject(myResponse);


                            // getString coerces values, so both the string "true" and a JSON
                            // boolean true count as confirmed; a missing txn_status throws and
                            // lands in the catch below.
                            if (respStr.getString("txn_status").equals("true")) {

                                if (transactionStatus.equals("Y")) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Closes the confirmation dialog before the success
                                            // dialog appears, so only the success dialog remains.
                                            dismiss();

                                            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                            final View dialogView = LayoutInflater.
                                                    from(activity).inflate(R.layout.dialog_garveto_convert_success, null);

                                            builder.setView(dialogView);
                                            final AlertDialog alertDialog = builder.create();
                                            // With cancelling and outside touches disabled, the
                                            // user can leave only through imgClose, which runs
                                            // callback.onClosed(true).
                                            alertDialog.setCanceledOnTouchOutside(false);
                                            alertDialog.setCancelable(false);
                                            alertDialog.show();


                                            TextView textView = (TextView) dialogView.findViewById(R.id.txtMessage);
                                            // convertedPoints is the Family Club amount that was
                                            // sent as fc_points, e.g. amount 50 at a 10:1 rate
                                            // shows "redeemed 500 points".
                                            textView.setText("You have successfully \nredeemed " +
                                                    convertedPoints + " points");
                                            ((ImageView) dialogView.findViewById(R.id.imgClose)).setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    callback.onClosed(true);
                                                    alertDialog.dismiss();
                                                }
                                            });
                                            // This already runs on the UI thread, so the nested
                                            // runOnUiThread dismisses at once; an
                                            // IllegalArgumentException, which dismiss raises when
                                            // the dialog's window is no longer attached, is
                                            // ignored.
                                            try {
                                                if (activity == null) return;
                                                if (progressDialog != null && progressDialog.isShowing()) {
                                                    activity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            progressDialog.dismiss();
                                                        }
                                                    });
                                                }
                                            } catch (IllegalArgumentException e) {
                                            }
                                        }
                                    });

                                }

                            } else {
                                // A "Y" report the backend did not confirm opens the failure
                                // layout with the backend's txn_message and then closes the
                                // confirmation dialog.
                                if (transactionStatus.equals("Y")) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            // Stays empty, leaving the message text blank, when
                                            // txn_message is absent, since getString then throws
                                            // and is only logged.
                                            String txnMessage = "";
                                            try {
                                                txnMessage = respStr.getString("txn_message");
                                            } catch (JSONException e) {
                                                e.printStackTrace();

                                            }

                                            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                            final View dialogView = LayoutInflater.
                                                    from(activity).inflate(R.layout.dialog_garveto_convert_failure, null);

                                            builder.setView(dialogView);
                                            final AlertDialog alertDialog = builder.create();


                                            alertDialog.setCanceledOnTouchOutside(false);
                                            alertDialog.setCancelable(false);
                                            alertDialog.show();
                                            final ImageView closeButton = (ImageView) dialogView.findViewById(R.id.imgClose);

                                            TextView textView = (TextView) dialogView.findViewById(R.id.txtMessage);

                                            textView.setText(txnMessage + "");


                                            closeButton.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    callback.onClosed(true);
                                                    alertDialog.dismiss();
                                                }
                                            });

                                            dismiss();


                                        }
                                    });

                                }
                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (transactionStatus.equals("Y")) {
                                hideProgress();
                                showFailure("Communication Error!!");
                            }
                        }


                    }
                });
    }




    /**
     * Second step: credits Garveto points. trnsId is the Family Club transaction id from
     * convertPoints and goes out as TransactionID. Returns without sending when there is no
     * activity.
     */
    public void issuePoints(final String trnsId) {

        if (this.activity == null) return;
        // Endpoint, ids and channel come from the client config. A missing "baseurl" yields a URL
        // starting with "null", and Request.Builder.url then throws IllegalArgumentException; the
        // caller in convertPoints catches it and shows the failure dialog.
        final String baseUrl = session.getClientConfig().get("baseurl") + "/nojoompartners/issuenojoompoints";
        final String shopId = session.getClientConfig().get("shop_id");
        final String loginId = session.getClientConfig().get("login_id");
        final String channel = session.getClientConfig().get("channel");
        final String userAgent = session.getClientConfig().get("user_agent");
        final String ruleId = session.getClientConfig().get("rule_id");
        final String partnerIdNjm = session.getClientConfig().get("partner_id_njm");

        // This call is authorised with the Garveto access token, not the x-access-key used for
        // Family Club calls.
        final String token = "Bearer " + session.getGarvetoAccessToken();


        JSONObject params = new JSONObject();


        try {
            params.put("Channel", channel);
            params.put("TxnDate", todayDateNumeric());
            params.put("PartnerID", partnerIdNjm);
            params.put("RuleID", ruleId);
            params.put("MembershipID", membershipId);
            params.put("LoginID", loginId);
            params.put("TransactionID", trnsId);
            params.put("ShopID", shopId);
            // Sent as a string, e.g. amount 50 becomes "50"; Family Club received the same value
            // as the number partner_points.
            params.put("TxnAmount", String.valueOf(this.amount));

        } catch (JSONException e) {
        }


        JSONObject mainRqst = new JSONObject();


        try {
            // The backend expects the fields wrapped in an IssueGarvetoPointsRequest object.
            mainRqst.put("IssueGarvetoPointsRequest", params);

        } catch (JSONException e) {

        }

        OkHttpClient httpClient = ClientFactory.createClientForActivity(activity);

        RequestBody requestBody;
        MediaType mediaTyp = MediaType.get("application/json; charset=utf-8");
        requestBody = RequestBody.create(mediaTyp, String.valueOf(mainRqst));

        Request httpRequest = new Request.Builder()
                .addHeader("Authorization", token)
                .addHeader("User-Agent", userAgent)
                .url(baseUrl)
                .post(requestBody)
                .build();
        // IssueCallback gets this dialog as owner and keeps the Family Club id, which each report
        // it sends uses as partner_transaction_id.
        httpClient.newCall(httpRequest)
                .enqueue(new IssueCallback(this, trnsId));

    }








    /**
     * First step: asks Family Club to turn convertedPoints of its points into amount Garveto
     * points. A "true" status with a transaction_id chains into issuePoints; any other status
     * hides the progress dialog and toasts the server's message; a network failure or unreadable
     * reply opens the failure dialog. Needs onCreate to have run, for session and convertedPoints.
     */
    public void convertPoints() throws IOException {

        final String baseUrl = activity.getResources().getString(R.string.fc_redeem_baseUrl)
                + "partner/ConvertFcToPartnerPoint";
        final String FCUserId = session.getFcDetails().get("FCUserId");
        final String partnerCode = session.getClientConfig().get("partner_code");
        JSONObject mainRqst = new JSONObject();

        // The parsed value is discarded; a null or non-numeric FCUserId throws
        // NumberFormatException here, before any request is built.
        Integer.parseInt(FCUserId);


        try {
            mainRqst.put("transaction_date", todayDate());
            // Worked values: with fcPoint 10, njmPoint 1 and amount 50, fc_points is 500 and
            // partner_points 50.
            mainRqst.put("fc_points", this.convertedPoints);
            mainRqst.put("partner_points", this.amount);
            mainRqst.put("partner_code", partnerCode);
            mainRqst.put("transaction_time", GarvetoIDDialogFragment.getCurrentTime());
            mainRqst.put("customer_id", FCUserId);
            // Sent empty; the transaction_id read from the reply is the one passed on to
            // issuePoints.
            mainRqst.put("transaction_id", "");
            mainRqst.put("partner_customer_id", this.membershipId);

        } catch (JSONException e) {

        }

        OkHttpClient httpClient = ClientFactory.createClientForActivity(activity);

        RequestBody requestBody;
        MediaType mediaTyp = MediaType.get("application/json; charset=utf-8");
        requestBody = RequestBody.create(mediaTyp, String.valueOf(mainRqst));

        Request httpRequest = new Request.Builder()
                .addHeader("x-access-key", this.activity.getResources().getString(R.string.xaccesskey))
                .url(baseUrl)
                .post(requestBody)
                .build();

        httpClient.newCall(httpRequest)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call httpCall, IOException e) {

                        httpCall.cancel();
                        hideProgress();
                        showFailure("Unable to connect. Please try again.");
                    }

                    @Override
                    public void onResponse(Call httpCall,
                                  Response httpResponse) throws IOException {

                        String myResponse = httpResponse.body().string();
                        try {
                            JSONObject respStr = new JSONObject(myResponse);
                            // A response lacking status or message throws here and ends in the
                            // failure dialog.
                            final String status = respStr.getString("status");
                            final String message = respStr.getString("message");

                            if (status.equals("true")) {
                                // transaction_id and the four reads after it must all be present;
                                // they are only checked, and a missing one throws before
                                // issuePoints is reached, ending in the failure dialog.
                                final String transaction_id = respStr.getString("transaction_id");
                                respStr.getString("transaction_date");
                                respStr.getString("transaction_time");
                                respStr.getString("ffc_points_debited");
                                respStr.getString("partner_points_credited");

                                // issuePoints only builds and enqueues a request, so running it on
                                // the UI thread does not block that thread.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Any exception from issuePoints hides the progress
                                            // dialog and shows the failure dialog.
                                            issuePoints(transaction_id);
                                        }catch (Exception e){
                                            hideProgress();
                                            showFailure("Unable to complete the conversion. Please contact support.");
                                        }

                                    }
                                });

                            } else {
                                // Family Club refused the conversion: the progress dialog is
                                // hidden and the server's message toasted, while the confirmation
                                // dialog stays open.
                                try {
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                progressDialog.dismiss();
                                            }
                                        });
                                    }
                                }catch (IllegalArgumentException e){

                                }

                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // The toast uses the Facebook SDK's application
                                            // context; any exception from it is ignored, and then
                                            // no toast appears.
                                            Toast.makeText(com.facebook.FacebookSdk.getApplicationContext(),
                                                    message + "", Toast.LENGTH_LONG).show();
                                        }catch (Exception e){

                                        }

                                    }
                                });
                            }


                        } catch (JSONException e) {
                            hideProgress();
                            showFailure("Unable to complete the conversion. Please try again.");
                        }


                    }
                });
    }

    /**
     * Posts to the UI thread so OkHttp callbacks can call it; the null check covers calls made
     * before any Confirm click has created progressDialog.
     */
    private void hideProgress() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Opens the failure layout with message on the UI thread and closes the confirmation dialog;
     * its close icon runs callback.onClosed(true). The try covers only posting the runnable, not
     * the dialog code that later runs on the UI thread.
     */
    public void showFailure(final String message) {
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    final View dialogView = LayoutInflater.
                            from(activity).inflate(R.layout.dialog_garveto_convert_failure, null);

                    builder.setView(dialogView);
                    final AlertDialog alertDialog = builder.create();

                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.setCancelable(false);
                    alertDialog.show();


                    TextView textView = (TextView) dialogView.findViewById(R.id.txtMessage);

                    textView.setText("" + message);

                    final ImageView closeButton = (ImageView) dialogView.findViewById(R.id.imgClose);

                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            callback.onClosed(true);
                            alertDialog.dismiss();
                        }
                    });

                    dismiss();


                }
            });
        }catch (Exception e){

        }
    }


    /**
     * Reads the conversion rate from the session's points config, computes convertedPoints for
     * amount and fills the texts, then wires the Change, Confirm and close buttons.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android refuses a window feature request once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.create_convert_dialog_nujoom);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        this.session = new LoginPreferences(activity);
        pointText = findViewById(R.id.txtPointConv);
        contentText = findViewById(R.id.txtContent);
        final String fcPoint_ = session.getPointsConfig().get("fc_point");
        final String njmPoint_ = session.getPointsConfig().get("njm_point");
        final String fcAmount_ = session.getPointsConfig().get("fc_amount");
        final String njmAmount_ = session.getPointsConfig().get("njm_amount");

        // A missing or non-numeric config value throws before convertedPoints is assigned; the
        // catch below swallows it, so convertedPoints stays 0 and the two texts keep their layout
        // values.
        try {
            this.fcPoint = Integer.parseInt(fcPoint_);
            this.njmPoint = Integer.parseInt(njmPoint_);

            this.fcAmount = Double.parseDouble(fcAmount_);
            this.njmAmount = Double.parseDouble(njmAmount_);

            // fcPoint / njmPoint is integer division done first: 10 and 1 give 10, so amount 50
            // gives 500; 5 and 2 give 2, so amount 50 gives 100; an njmPoint of 0 throws
            // ArithmeticException into the same catch.
            convertedPoints = this.amount * (this.fcPoint / this.njmPoint);

            pointText.setText(this.fcPoint + " Family Club Point = " + this.njmPoint + " Garveto Point");

            contentText.setText("You are about to convert\n" + convertedPoints + " points to \n" +
                    this.amount + " Garveto points");
        } catch (Exception e) {

        }


        idText = findViewById(R.id.txtID);
        idText.setText(membershipId);

        changeButton = findViewById(R.id.btnChange);
        // Closes this dialog and opens GarvetoIDDialogFragment with the same amount, membership id
        // and callback; onClosed is not called here.
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                idDialog = new GarvetoIDDialogFragment(amount, membershipId, callback);
                idDialog.show(activity.getSupportFragmentManager(), "TAG");
            }
        });

        confirmButton = findViewById(R.id.butConfirm);
        // The click already runs on the UI thread, so runOnUiThread shows the progress dialog at
        // once, before convertPoints enqueues the debit. Only IOException is caught here.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    progressDialog = new LoadingDialog(activity);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (activity != null) {
                                progressDialog.show();
                            }
                        }
                    });

                    convertPoints();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        closeButton = findViewById(R.id.imgClose);
        // Calls callback.onClosed(true) and closes without sending any request.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               callback.onClosed(true);
                dismiss();
            }
        });
    }
}
