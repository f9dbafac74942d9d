/*
 * Portrait, paged list of featured categories with back and search buttons. Each call to
 * loadCategories shows a loading dialog and POSTs a multipart form (store_id, page, limit 20)
 * through OkHttp. It logs the request headers with Authorization masked, and on the UI thread it
 * adds the parsed id, name and image maps to the shared items list. A bottom-of-scroll listener
 * requests later pages, and onResume sends the user to a no-internet screen when offline. The
 * empty view appears on failure, on a NO_CATEGORY marker or on an unreadable response, but only
 * while items is still empty.
 */
package com.syvidor.app.mn_activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import app.account.LoginPreferences;
import app.adapters.CategoryAllAdapter;
import app.network.ClientFactory;
import app.network.NetworkUtils;
import com.syvidor.app.R;
import com.syvidor.app.mainHelper.LoadingDialog;
import com.syvidor.app.mnSearch.SearchPageActivity;
import storage.LocalStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.MultipartBody;
import okhttp3.Headers;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class CategoryAllActivity extends AppCompatActivity {
    public LocalStore localStore;
    public LoginPreferences settings;
    ArrayList<HashMap<String, String>> items;
    private NestedScrollView scrollView;
    private String pageTag = "REpo";
    private boolean isLoading = true;
    private boolean categoriesLoaded = true;
    FrameLayout backButton,searchButton;
    LoadingDialog progressDialog;
    LinearLayout emptyView;
    RecyclerView recyclerDeals;

    /**
     * Page 1 is loaded in onCreate, and the scroll listener raises the counter before each later
     * request.
     */
    int currentPage = 1;
    OkHttpClient httpClient;
    CategoryAllAdapter categoryAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_category_all);
        try {
            backButton = (FrameLayout) findViewById(R.id.butBack);
            backButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    onBackPressed();
                }
            });
            searchButton = findViewById(R.id.butSearch);
            searchButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent searchintent = new Intent(getApplicationContext(), SearchPageActivity.class);
                    startActivity(searchintent);
                }
            });
            emptyView = findViewById(R.id.linearEmptyItem);
            scrollView = findViewById(R.id.parent_home);
            httpClient = ClientFactory.createClientForActivity(this);
            localStore = new LocalStore(this);
            settings = new LoginPreferences(this);

            recyclerDeals = findViewById(R.id.recycler_deals_all);

            /**
             * Scroll listener: loads the next page when the bottom is reached
             */
            if (scrollView != null) {
                scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                    @Override
                    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                        // The bottom is reached when scrollY equals content height minus viewport
                        // height; for example, 3000 minus 1800 fires at scrollY 1200.
                        if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())) {
                            // The page counter advances on every bottom hit, while a request goes
                            // out only when more than 10 items are already held.
                            currentPage++;
                            if(items.size()>10)
                                loadCategories(currentPage);
                        }
                    }
                });
            }

            // items is created after the listener is attached; the listener reads it only when a
            // scroll happens.
            items = new ArrayList<HashMap<String, String>>();
            progressDialog = new LoadingDialog(this);
            items.clear();
            loadCategories(currentPage);

        } catch (Exception e) {

        }

    }
    /**
     * on destroy
     */
    @Override
    public void onDestroy() {
        try {
            // Dismisses a dialog that is still showing so it does not outlive the activity's
            // window; errors from dismiss are ignored.
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
        } catch (Exception e){}
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        try {
            NetworkUtils networkUtils = new NetworkUtils(getApplicationContext());
            // When offline, the no-internet screen opens and this activity finishes, so going back
            // does not return here.
            if (networkUtils.isOnline(this))
            { }
            else{
                Intent noInternetIntent = new Intent(getApplicationContext(), Ced_NoInternetconnection.class);
                startActivity(noInternetIntent);
                overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                finish();
            }
        } catch (Exception e){}
        super.onResume();
    }


    public void loadCategories(int page) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is created and shown on the UI thread. The field now points to this
                // newest dialog, which is the one the response handlers dismiss.
                progressDialog=new LoadingDialog(CategoryAllActivity.this);
                progressDialog.show();
            }
        });
        String storeId = settings.getStoreId();
        String url = settings.getBaseUrl() + "rest/V1/custom/web-app-api/get-featured-categories";

        // Form fields are sent as strings, and the page size is fixed at 20.
        MultipartBody postData = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("store_id",storeId).addFormDataPart("page",String.valueOf(page)).addFormDataPart("limit","20").build();
        // The request carries a bearer access key and the app header text taken from a string
        // resource.
        Request httpRequest = new Request.Builder()
                .header("Authorization", "Bearer " + settings.getAccessKey())
                .header("Mobiconnectheader", getApplicationContext().getString(R.string.header))
                .url(url)
                .post(postData).build();

        // Header names are compared ignoring case when deciding which value to mask.
        Headers requestHeader = httpRequest.headers();
        int requestHeaderCount = requestHeader.size();
        for(int i = 0; i < requestHeaderCount; i++) {
            // keep the bearer token out of the log
            String headerValue = "Authorization".equalsIgnoreCase(requestHeader.name(i)) ? "***" : requestHeader.value(i);
            Log.i("autodata", "Header: " + requestHeader.name(i) + " = " + headerValue);
        }

        // OkHttp calls these callbacks on a background thread, so every view change is posted
        // through runOnUiThread.
        httpClient.newCall(httpRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();
                        if (items.size() == 0)
                            emptyView.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                try {
                    // Dismissing a dialog whose window is no longer attached throws
                    // IllegalArgumentException, which is caught here.
                    Dialog dialog = progressDialog;
                    if (dialog != null && dialog.isShowing())
                        progressDialog.dismiss();}
                catch (IllegalArgumentException e){}

                // An OkHttp response body can be read only once, so its text is kept in this
                // string.
                String searchResponse = response.body().string();
                // A plain substring test, made before any JSON parsing, detects the no-category
                // marker.
                if (searchResponse.contains("NO_CATEGORY")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (items.size() == 0)
                                emptyView.setVisibility(View.VISIBLE);

                        }
                    });

                } else {
                    JSONObject responseObject = null;
                    try {
                        JSONArray responseArr = new JSONArray(searchResponse);
                        // The expected shape is a top-level array whose first element holds a data
                        // object with success and categories. Any other shape throws
                        // JSONException, nothing is added, and the empty view appears if
                        // nothing has been loaded yet.
                        responseObject = responseArr.getJSONObject(0).getJSONObject("data");
                        isLoading = true;
                        // getString turns a JSON true into the text "true", so both a boolean and
                        // a string success pass; any other value adds nothing and does not show
                        // the empty view.
                        if (responseObject.getString("success").equals("true") || responseObject.getString("success").equals(true)) {
                            // The page is parsed into a separate list on the background thread, so
                            // items itself changes only on the UI thread.
                            final ArrayList<HashMap<String, String>> pageItems = new ArrayList<HashMap<String, String>>();
                            JSONArray result = responseObject.getJSONArray("categories");
                            for (int i = 0; i < result.length(); i++) {
                                JSONObject object = result.getJSONObject(i);
                                // id, name and image are all required; if one is missing,
                                // JSONException discards the whole page.
                                String id = object.getString("id");
                                String categoryName = object.getString("name");
                                String image = object.getString("image");
                                HashMap<String, String> temp = new HashMap<String, String>();
                                temp.put("id", id);
                                temp.put("name", categoryName);
                                temp.put("image", image);
                                pageItems.add(temp);

                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    items.addAll(pageItems);
                                    // A new adapter is built over the whole accumulated list after
                                    // each page, so pages add up rather than replace each other.
                                    categoryAdapter = new CategoryAllAdapter(CategoryAllActivity.this, items);
                                    recyclerDeals.setAdapter(categoryAdapter);
                                    categoryAdapter.notifyDataSetChanged();

                                }
                            });
                        }
                    } catch (JSONException e) {
                        // An unreadable response shows the empty view only if no earlier page has
                        // loaded.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (items.size() == 0)
                                    emptyView.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
            }
        });
    }
}
