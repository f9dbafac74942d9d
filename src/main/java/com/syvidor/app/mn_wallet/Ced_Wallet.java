/*
 * Shows the signed-in customer's wallet balance and the first page of wallet history, and links to
 * the full history, top-up and home screens. onCreate binds the views and click handlers, then
 * sends two separate OkHttp POSTs. loadWalletAmount expects a bare number as the body, and
 * loadHistory expects JSON with a success flag and a data array. Both requests use the base URL,
 * customer id and bearer access key from LoginPreferences, plus a header string resource. Their
 * callbacks run on OkHttp worker threads and touch views only through runOnUiThread, and
 * walletAmount is the state shared between the balance request and the top-up button.
 */
package com.syvidor.app.mn_wallet;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.account.LoginPreferences;
import app.adapter.WalletHistoryAdapter;
import app.api.WalletService;
import app.network.ClientFactory;

import com.syvidor.app.R;
import com.syvidor.app.mn_app_navigation.Ced_NavigationActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;

public class Ced_Wallet extends AppCompatActivity {
    LinearLayout emptyLayout;
    ProgressBar loadingProgress;
    LoginPreferences session;
    /**
     * Rows for the history list, one map per entry keyed by the six server field names;
     * loadHistory's callback fills it, then hands it to a new adapter.
     */
    ArrayList<HashMap<String, String>> historyItems;
    WalletHistoryAdapter historyAdapter;

    private Retrofit retrofit;
    private WalletService service;
    private ImageView topUpContainer;
    private ProgressBar progressBarLoading;
    private RecyclerView historyView;
    private TextView viewAll;
    private TextView walletAmountView;
    FrameLayout butBack;
    FrameLayout butHome;

    /**
     * Last balance parsed from the server, 0.0 until a response parses; written only inside
     * runOnUiThread and read by the top-up click on the same thread.
     */
    private Double walletAmount = 0d;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_ced__wallet);

        session = new LoginPreferences(Ced_Wallet.this);

        // loadingProgress and progressBarLoading below look up the same id, so both fields refer
        // to one view.
        loadingProgress = findViewById(R.id.progressBarLoading);
        emptyLayout = findViewById(R.id.linearEmptyItem);
        historyView = findViewById(R.id.recycler_view);
        historyItems = new ArrayList<>();
        historyItems.clear();
        LinearLayoutManager manager = new LinearLayoutManager(Ced_Wallet.this, LinearLayoutManager.VERTICAL, false);
        historyView.setLayoutManager(manager);

        butBack = findViewById(R.id.butBack);
        butBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        butHome = findViewById(R.id.butHome);
        butHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentHome = new Intent(getApplicationContext(), Ced_NavigationActivity.class);
                // NEW_TASK together with CLEAR_TASK discards the current task, so the navigation
                // screen becomes its only activity and Back cannot return to this screen.
                intentHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intentHome);
                overridePendingTransition(com.syvidor.app.R.anim.enter, R.anim.exit);
                return;
            }
        });

        retrofit = new Retrofit.Builder()
                .baseUrl(session.getBaseUrl())
                .client(ClientFactory.createClientForActivity(Ced_Wallet.this))
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
                .build();
        service = retrofit.create(WalletService.class);
        walletAmountView = findViewById(R.id.wallet_amount);
        topUpContainer = findViewById(R.id.topUpContainer);
        topUpContainer.setClickable(true);
        progressBarLoading = findViewById(R.id.progressBarLoading);
        viewAll = (TextView) findViewById(R.id.viewAllHistory);
        viewAll.setText("View All");
        viewAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent historyIntent = new Intent(getApplicationContext(), Ced_Wallet_History.class);
                startActivity(historyIntent);
            }
        });

        topUpContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent topUpIntent = new Intent(getApplicationContext(), Ced_Wallet_Add_MoneyActivity.class);

                // Passes the balance as a Double extra as it stands at tap time, so a tap before
                // loadWalletAmount's response has parsed sends 0.0.
                topUpIntent.putExtra("walletAmount", walletAmount);
                startActivity(topUpIntent);
            }
        });

        // Both requests are only enqueued here, so onCreate returns before either answers, and
        // their posted UI updates run after this method finishes.
        loadWalletAmount();

        try {
            historyItems.clear();
            loadHistory();
            // Showing the spinner after enqueueing still works, because the callback's hide step
            // is posted to the main thread and cannot run until onCreate returns.
            loadingProgress.setVisibility(View.VISIBLE);
        } catch (IOException e) {
        }
    }

    /**
     * Posts a multipart form for the customer's history, then fills historyItems and attaches a
     * new adapter on success. Success, a false flag, a network failure and malformed JSON each end
     * with the spinner hidden, and all but success show the empty layout and hide View All.
     */
    public void loadHistory() throws IOException {
        String customerId = session.getCustomerId();
        String url = session.getBaseUrl() + "rest/V1/custom/web-app-api/get-customer-wallet-history";

        OkHttpClient client = ClientFactory.createClientForActivity(Ced_Wallet.this);
        // The page and type values are fixed, so this screen only ever requests page 1.
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("customer_id", customerId).addFormDataPart("page", "1").addFormDataPart("type", "new").build();
        Request req = new Request.Builder()
                .addHeader("Authorization", "Bearer " + session.getAccessKey())
                .addHeader("Mobiconnectheader", getApplicationContext().getResources().getString(R.string.header))
                .url(url)
                .post(body)
                .build();

        client.newCall(req).enqueue(new Callback(){
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                call.cancel();
                showEmptyHistory();
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The spinner is hidden before the body is even read, so it disappears whatever
                // the outcome of parsing.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingProgress.setVisibility(View.GONE);
                    }
                });

                // Reads the whole body on the OkHttp worker thread; an OkHttp response body can be
                // consumed only once.
                String resStr = response.body().string();
                try {
                    JSONObject responseObject = new JSONObject(resStr);

                    // getString turns a JSON boolean true into "true", so both a boolean and a
                    // string "true" pass. A missing "success" key throws, which shows the empty
                    // layout.
                    if(responseObject.getString("success").equals("true") || responseObject.getString("success").equals(Boolean.TRUE)) {
                        JSONArray data = responseObject.getJSONArray("data");
                        // Each entry must carry all six keys, because getString throws on a
                        // missing key. That abandons the loop and shows the empty layout, not the
                        // entries gathered so far. An empty data array gives an empty list and
                        // does not show the empty layout.
                        for (int i=0;i<data.length();i++) {
                            JSONObject object = data.getJSONObject(i);

                            String historyId = object.getString("history_id");
                            String customer_id = object.getString("customer_id");
                            String customer_name = object.getString("customer_name");
                            String amount = object.getString("amount");
                            String action = object.getString("action");
                            String transaction_at = object.getString("transaction_at");

                            HashMap<String, String> history = new HashMap<>();

                            history.put("history_id",historyId);
                            history.put("customer_id",customer_id);
                            history.put("customer_name",customer_name);
                            history.put("amount",amount);
                            history.put("action",action);
                            history.put("transaction_at",transaction_at);

                            historyItems.add(history);
                        }
                        // The adapter is created only after the loop finishes, so the RecyclerView
                        // receives the completed list.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                historyAdapter = new WalletHistoryAdapter(Ced_Wallet.this, historyItems);
                                historyView.setAdapter(historyAdapter);
                                historyAdapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                emptyLayout.setVisibility(View.VISIBLE);
                                viewAll.setVisibility(View.GONE);
                            }
                        });
                    }
                } catch (JSONException error) {
                    showEmptyHistory();
                }
            }
        });
    }

    /**
     * Called from the network-failure and parse-failure paths, which run on OkHttp threads, so the
     * view changes are posted to the main thread.
     */
    private void showEmptyHistory() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingProgress.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                viewAll.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Posts the customer id as a JSON object and expects the response body to be the balance as a
     * bare number. The HTTP status is not checked, so any body that parses as a double becomes the
     * balance.
     */
    public void loadWalletAmount() {
        String url = session.getBaseUrl() + "rest/V1/custom/web-app-api/get-customer-wallet-amount";
        Log.i("outputString", "url: " + url);
        JSONObject jsonBodyObj = new JSONObject();
        try {
            jsonBodyObj.put("customer_id", session.getCustomerId());
        } catch (JSONException e) {
        }

        OkHttpClient client = ClientFactory.createClientForActivity(Ced_Wallet.this);
        // String.valueOf on the JSONObject gives its compact JSON text, for example
        // {"customer_id":"42"} for a customer id of 42.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), String.valueOf(jsonBodyObj));
        client.newCall(new Request.Builder()
                .addHeader("Authorization", "Bearer " + session.getAccessKey())
                .addHeader("Mobiconnectheader", getResources().getString(R.string.header))
                .url(url)
                .post(body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Log.i("outputString", "e: " + e);
                call.cancel();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            // On failure the label shows the last known balance, "QAR 0.0" if none
                            // has loaded yet, and a dialog reports the service as unavailable.
                            walletAmountView.setText("QAR " + String.valueOf(walletAmount));
                            Ced_NavigationActivity.showUnavailableDialog(Ced_Wallet.this);
                        } catch (Exception e) {

                        }

                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response) {
                // A response without a body is handled the same way as a network failure.
                if (response.body() == null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                walletAmountView.setText("QAR " + String.valueOf(walletAmount));
                                Ced_NavigationActivity.showUnavailableDialog(Ced_Wallet.this);
                            } catch (Exception e) {

                            }
                        }
                    });
                } else {
                    String bodyString;
                    try {
                        bodyString = response.body().string();
                    } catch (IOException e) {
                        // An unreadable body becomes an empty string, which fails parseDouble
                        // below and leaves both the label and walletAmount unchanged.
                        bodyString = "";
                    }
                    final String amountString = bodyString;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The response body is the plain wallet amount
                                double amount = Double.parseDouble(amountString);
                                // A body of 125.5 gives the label "QAR 125.5", while 100 shows as
                                // "QAR 100.0" because Double's string form always includes a
                                // fractional part. A quoted or JSON-wrapped amount throws here and
                                // is silently ignored.
                                walletAmount = amount;
                                walletAmountView.setText("QAR " + String.valueOf(walletAmount));
                                topUpContainer.setClickable(true);
                            } catch (Exception e) {

                            }
                        }
                    });
                }

            }
        });
    }
}
