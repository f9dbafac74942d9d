/*
 * Shows a paged list of deal categories fetched from the store's REST endpoint, ten per page.
 * onCreate wires the back and search buttons, opens the static canLoadMore gate and requests page
 * 1. After that, every scroll of the NestedScrollView while the gate is open advances currentPage,
 * closes the gate and calls loadDeals. loadDeals posts the page asynchronously with OkHttp; the
 * callback parses categories off the UI thread and hands them to a Runnable that appends them to
 * dealCategories on the UI thread, rebinds the adapter and reopens the gate. onResume sends the
 * user to a no-connection screen when the network is down.
 */
package com.syvidor.app.mn_activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.account.LoginPreferences;
import app.adapters.DealsCategoryAdapter;
import app.network.ClientFactory;
import app.network.NetworkUtils;

import com.syvidor.app.R;
import com.syvidor.app.mainHelper.LoadingDialog;
import com.syvidor.app.mnSearch.SearchPageActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import storage.LocalStore;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;

public class DealsAllActivity extends AppCompatActivity {
    /**
     * Built for this activity by ClientFactory in onCreate; loadDeals needs it set before its
     * first call.
     */
    OkHttpClient httpClient;
    public LoginPreferences sessionHelper;

    public LocalStore localStore;
    RecyclerView dealsRecycler;
    /**
     * Grows by one page at a time in bindPage and is emptied only by the clear in onCreate; each
     * new adapter wraps this whole list.
     */
    ArrayList<HashMap<String,String>> dealCategories;
    // deal categories list, HashMap to add multiple deals categories

    LoadingDialog loadingDialog;
    private DealsCategoryAdapter dealsAdapter;

    FrameLayout backButton;
    FrameLayout searchButton;

    private String logTag = "REpo";
    private boolean enableLog = true;
    /**
     * Number of the last page requested; the scroll listener raises it before each request and
     * onFailure lowers it again.
     */
    int currentPage = 1;
    LinearLayoutManager layoutManager;
    private NestedScrollView scrollView;
    /**
     * Gate for paging. It is closed when a page request starts and reopened after a non-empty page
     * is bound or the request fails. Because it is static, its value is shared by every instance
     * of this activity, so onCreate opens it again.
     */
    static boolean canLoadMore = true;
    /**
     * Adapter position of the first visible row, captured on every scroll; bindPage uses it to
     * pull the list back near that row after rebinding.
     */
    int firstVisiblePosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_deals_all);
        try {
            backButton = findViewById(R.id.butBack);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();

                }
            });

            searchButton = findViewById(R.id.butSearch);
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getApplicationContext(), SearchPageActivity.class);
                    startActivity(intent);

                }
            });

            scrollView = findViewById(R.id.parent_home);

            // Fires on any scroll change, not only at the end of the content, so the gate is what
            // stops a new request on every scroll event.
            scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                    firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();

                    try {
                        if (false) throw new IOException();
                        if (canLoadMore) {
                            // The page is advanced and the gate closed before the request starts,
                            // so later scroll events in the same gesture do not ask for the same
                            // page.
                            currentPage += 1;
                            canLoadMore = false;

                            loadDeals(currentPage);
                        }
                    } catch (IOException e) {
                    }
                }
            });

            // initialise api helper
            httpClient = ClientFactory.createClientForActivity(this);
            localStore = new LocalStore(this);
            sessionHelper = new LoginPreferences(this);

            dealsRecycler = findViewById(R.id.recycler_deals_all);

            // linear layout manager to display categories
            layoutManager = (LinearLayoutManager) dealsRecycler.getLayoutManager();
            // initialising deal categories array
            dealCategories = new ArrayList<>();


            // creating the loading dialog
            loadingDialog = new LoadingDialog(this);

            // clear previously loaded items
            dealCategories.clear();
            canLoadMore = true;
            // fetch deals categories for page 1
            loadDeals(1);
        } catch (Exception e) {
        }

    }

    @Override
    protected void onResume() {
        try {

            NetworkUtils myNetwork = new NetworkUtils(getApplicationContext());
            boolean myStatus = NetworkUtils.isNetworkAvailable(this);
            // When no network is reported, the no-connection screen opens and finish() removes
            // this screen from the back stack.
            if (!myStatus) {
                Intent intent = new Intent(getApplicationContext(), Ced_NoInternetconnection.class);
                startActivity(intent);
                overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                finish();
            }
        } catch (Exception e) {
        }
        super.onResume();
    }

    private boolean dataLoaded = true;

    // fetching the deal categories
    public void loadDeals(final int pageNumber) {

        // load loading dialog
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A fresh dialog is made for each request and kept in the field, so the callbacks
                // dismiss the one shown by the latest call.
                loadingDialog = new LoadingDialog(DealsAllActivity.this);
                loadingDialog.show();
            }
        });
        // The store id, base URL and access key all come from LoginPreferences; the request is a
        // multipart form POST carrying store_id, page and a fixed limit of 10.
        String storeId = sessionHelper.getStoreId();


        String URL = sessionHelper.getBaseUrl() + "rest/V1/custom/web-app-api/get-special-deal-category";
        MultipartBody formBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("store_id", storeId)
                .addFormDataPart("page", String.valueOf(pageNumber))
                .addFormDataPart("limit", "10") // change limit parameter to control number of deal categories to display in each iteration
                .build();
        Request request = new Request.Builder()
                .addHeader("Authorization", "Bearer " +  sessionHelper.getAccessKey())
                .addHeader("Mobiconnectheader", getApplicationContext().getString(R.string.header))
                .url(URL)
                .post(formBody)
                .build();
        // enqueue returns at once and the callbacks run on an OkHttp worker thread, which is why
        // every view change below goes through runOnUiThread.
        this.httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a network failure nothing is appended; the dialog is closed and the paging
                // gate reopens so the same page is requested on the next scroll.
                call.cancel();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (null != loadingDialog && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        } catch (IllegalArgumentException ignored) {
                        }
                        // Rolls the page back so the next scroll asks for it again: if page 3
                        // fails, currentPage becomes 2 and the next scroll raises it to 3.
                        currentPage = pageNumber - 1;
                        canLoadMore = true;
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // close loading dialog
                try {
                    if (null != loadingDialog && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                } catch (IllegalArgumentException e) {
                }

                // The whole body is read as one string, and the NO_CATEGORY marker is matched as a
                // substring before any JSON parsing.
                String fetchedData = response.body().string();
                // On the NO_CATEGORY reply the gate is left closed, so scrolling requests no more
                // pages until onCreate runs again.
                if (fetchedData.contains("NO_CATEGORY")) {
                    // no more categories to show
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                } else {
                    final ArrayList<HashMap<String, String>> pageCategories = new ArrayList<>();
                    final Runnable bindPage = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // An empty page binds nothing and leaves the gate closed, which
                                // also ends paging.
                                if (pageCategories.size() > 0) {
                                    dealCategories.addAll(pageCategories);
                                    // A new adapter over the full accumulated list is set each
                                    // time and the recycled view pool is cleared, so every row is
                                    // laid out again from dealCategories.
                                    dealsAdapter = new DealsCategoryAdapter(DealsAllActivity.this, dealCategories);
                                    dealsRecycler.setAdapter(dealsAdapter);
                                    dealsRecycler.getRecycledViewPool().clear();
                                    dealsAdapter.notifyDataSetChanged();
                                    if (layoutManager != null) {
                                        int totalItemCount = layoutManager.getItemCount();

                                        // Only a remembered position of 9 or more that is still
                                        // inside the new item count triggers the jump, which lands
                                        // eight rows above it; for example a first visible row of
                                        // 12 with 20 items scrolls to row 4.
                                        if (firstVisiblePosition != RecyclerView.NO_POSITION && firstVisiblePosition < totalItemCount && firstVisiblePosition >= 9) {

                                            layoutManager.scrollToPosition(firstVisiblePosition - 8);
                                        }
                                    }

                                    // Reopens the paging gate after a non-empty page is
                                    // bound.
                                    canLoadMore = true;
                                }
                            } catch (java.util.ConcurrentModificationException e) {
                            }
                        }
                    };
                    try {
                        JSONArray responseArray = new JSONArray(fetchedData);
                        // The reply is an array whose first element carries a data object; its
                        // success value must read as the text true for any category to be bound,
                        // otherwise nothing is bound and the gate stays closed.
                        JSONObject dataObject = responseArray.getJSONObject(0).getJSONObject("data");
                        dataLoaded = true;
                        if (dataObject.getString("success").equals("true") || dataObject.getString("success").equals(true)) {
                            JSONArray categoryArray = dataObject.getJSONArray("categories");
                            for (int i = 0; i < categoryArray.length(); i++) {
                                JSONObject categoryObject = categoryArray.getJSONObject(i);
                                String categoryId = categoryObject.getString("id");

                                String categoryName = categoryObject.getString("name");
                                String displayText = categoryObject.getString("display_text");
                                String image = categoryObject.getString("image");
                                // Each category needs id, name, display_text, image and a numeric
                                // product_count. A missing or non-numeric field throws
                                // JSONException, which abandons the rest of the page. Categories
                                // parsed before it are still bound and paging goes on.
                                int productCount = categoryObject.getInt("product_count");
                                HashMap<String, String> category = new HashMap<>();
                                category.put("id", categoryId);
                                category.put("name", categoryName);
                                category.put("display_text",displayText);
                                category.put("image",image);
                                // Collected for this page on the callback thread; bindPage
                                // appends them to dealCategories on the UI thread.
                                pageCategories.add(category);
                            }

                            runOnUiThread(bindPage);
                        }
                    } catch (JSONException e) {
                        // On malformed JSON whatever was parsed is still bound and the gate
                        // reopens even if nothing was; currentPage is not rolled back, so if page
                        // 4 fails at its first category the next scroll asks for page 5.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                bindPage.run();
                                canLoadMore = true;
                            }
                        });
                    }
                }
            }
        });
    }
}
