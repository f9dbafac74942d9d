/*
 * Shows a customer's wallet transactions page by page in a RecyclerView. onCreate sets up the list
 * and a scroll listener, marks a load in progress and requests page 1. Reaching the bottom of the
 * NestedScrollView raises currentPage and requests the next page. loadHistory posts customer_id,
 * page and type as a multipart form to the wallet history endpoint. On success it turns each entry
 * of "data" into a map, appends it to historyItems and rebinds a new WalletHistoryAdapter over
 * that shared list. The loading flag keeps the scroll listener from starting a second request
 * while one is pending.
 */
package com.syvidor.app.mn_wallet;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.account.LoginPreferences;
import app.network.ClientFactory;

import com.syvidor.app.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import app.adapter.WalletHistoryAdapter;

public class Ced_Wallet_History extends AppCompatActivity {

    private RecyclerView recyclerView;
    private NestedScrollView scrollView;
    /**
     * Holds every row loaded so far, in page order. Each new adapter shows this same list, and
     * pages only append to it.
     */
    ArrayList<HashMap<String, String>> historyItems;
    WalletHistoryAdapter historyAdapter;
    LinearLayout emptyView;
    ProgressBar progressBar;
    FrameLayout backButton;

    private LoginPreferences customerSession;
    /**
     * True from the start of a request until its response or failure arrives; the scroll listener
     * checks it before paging.
     */
    boolean loading = false;

    /**
     * Last page requested, starting at 1; it is raised before each paging request and rolled back
     * when a request fails.
     */
    int currentPage = 1;

    private Double balance = 0.0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_ced__wallet_history);

        customerSession = new LoginPreferences(Ced_Wallet_History.this);
        historyItems = new ArrayList<>();
        historyItems.clear();
        scrollView = findViewById(R.id.parent_home);
        progressBar = findViewById(R.id.progress_loader);
        backButton = findViewById(R.id.butBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        emptyView = (LinearLayout) findViewById(R.id.linearEmptyItem);

        // The list sits inside a NestedScrollView, so paging is driven by the outer scroll
        // position rather than by RecyclerView scrolling.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);


        // The listener is attached only when the layout has parent_home; without it only page 1 is
        // ever loaded.
        if (scrollView != null)
            scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // Reached the bottom of the list: load the next page
                    if (!loading && scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())) {
                        // Only an exact match with the bottom offset triggers paging. For example,
                        // 2400 px of content in a 1600 px view fires at scrollY 800. loading is
                        // set first, so scroll events that come in before the reply do nothing.
                        loading = true;

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.VISIBLE);
                            }
                        });
                        // The page is raised before the request, and the failure handler lowers it
                        // again so the same page can be retried.
                        currentPage++;

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.VISIBLE);
                            }
                        });
                        // Passes the current row count as the scroll target, so after 10 rows the
                        // list scrolls to index 10, the first row of the new page.
                        loadHistory(currentPage, historyItems.size());
                    }
                }
            });

        // The first load asks for page 1 and scrolls to position 0.
        loading = true;
        progressBar.setVisibility(View.VISIBLE);
        historyItems.clear();
        loadHistory(currentPage, 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {

            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * page is the page number sent to the server, and scrollPosition is the row index the list
     * scrolls to once the reply has been bound.
     */
    public void loadHistory(final int page, final int scrollPosition) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.VISIBLE);
            }
        });
        String customer_id = customerSession.getCustomerId();
        String historyUrl = customerSession.getBaseUrl() + "rest/V1/custom/web-app-api/get-customer-wallet-history";
        OkHttpClient client = ClientFactory.getClient(this);
        // type is always "all", and the page number is sent as decimal text.
        final MultipartBody.Builder formBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("customer_id", customer_id).addFormDataPart("page", String.valueOf(page)).addFormDataPart("type", "all");

        // Authorization carries the stored access key as a bearer token, and Mobiconnectheader
        // takes its value from the header string resource.
        Request request = new Request.Builder().addHeader("Authorization", "Bearer " + customerSession.getAccessKey()).addHeader("Mobiconnectheader", getApplicationContext().getResources().getString(R.string.header)).url(historyUrl).post(formBuilder.build()).build();
        // enqueue returns at once, and OkHttp runs these callbacks on a background thread, so
        // every view change below goes through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a network failure the call is cancelled, the page counter is rolled back, and no rows change.
                call.cancel();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        loading = false;
                        // If page 3 fails, currentPage goes back to 2, so the next bottom scroll
                        // asks for page 3 again.
                        currentPage = page - 1;
                        Toast.makeText(Ced_Wallet_History.this, "Unable to load wallet history", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                    }
                });
                // Cleared on the callback thread as soon as any response arrives, before the body
                // is parsed.
                loading = false;
                // The body can be read only once, so it is kept as a string for parsing.
                final String res = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(res);
                    // getString gives "true" for either a JSON boolean true or the string "true",
                    // so both count as success.
                    if (jsonObject.getString("success").equals(true) || jsonObject.getString("success").equals("true")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // Each entry must have all six keys. A missing key throws a JSONException,
                        // caught at the end, which skips the rest of the page and the rebind,
                        // though rows already posted are still added.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject js = jsonArray.getJSONObject(i);
                            String historyID = js.getString("history_id");
                            String customerID = js.getString("customer_id");
                            String customerName = js.getString("customer_name");
                            String amount = js.getString("amount");
                            String action = js.getString("action");
                            String transactionAt = js.getString("transaction_at");

                            final HashMap<String, String> map = new HashMap<>();
                            map.put("history_id", historyID);
                            map.put("customer_id", customerID);
                            map.put("customer_name", customerName);
                            map.put("amount", amount);
                            map.put("action", action);
                            map.put("transaction_at", transactionAt);

                            // Rows are added on the UI thread in the order the Runnables were
                            // posted, so page order is kept.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    historyItems.add(map);
                                }
                            });
                        }
                    } else {
                        // The empty view appears only when nothing has been loaded yet, so a
                        // failed later page leaves the rows already shown.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBar.setVisibility(View.GONE);

                                if (historyItems.size() == 0)
                                    emptyView.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                    // A new adapter over the same list is built after every parsed reply, whether
                    // it succeeded or not.
                    historyAdapter = new WalletHistoryAdapter(Ced_Wallet_History.this, historyItems);

                    // Posted after the row-adding Runnables from this thread, so the adapter is
                    // set and notified once this page's rows are in the list.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            recyclerView.getLayoutManager().scrollToPosition(scrollPosition);
                            recyclerView.setAdapter(historyAdapter);

                            historyAdapter.notifyDataSetChanged();

                        }
                    });
                } catch (JSONException e) {
                }
            }
        });
    }
}
