/*
 * A search screen where typing three or more characters sends a category lookup to the store's
 * REST endpoint. The search icon or keyboard search action instead opens Ced_Searchview with the
 * keyword and category id "0". All lookups share one OkHttp client, and each new one cancels calls
 * still pending. Results come back through CategorySearchCallback and its runnables, which write
 * into searchCat, category_list and no_result. searchIdle is false while a lookup is out and true
 * again when input drops below three characters or a response is handled.
 */
package com.syvidor.app.mnSearch;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.account.LoginPreferences;
import app.network.ClientFactory;
import app.network.NetworkUtils;
import storage.LocalStore;

import com.syvidor.app.R;
import com.syvidor.app.mn_activity.Ced_NoInternetconnection;
import com.syvidor.app.mn_activity.Ced_Searchview;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class SearchPageActivity extends AppCompatActivity {

    Context context;
    /**
     * The list the CategoryAdapter shows; it is cleared by the text listener and refilled only by
     * UpdateCategoriesRunnable on the UI thread.
     */
    ArrayList<HashMap<String, String>> searchCat;
    ListView category_list;
    TextView no_result;
    AutoCompleteTextView user_search_view;
    public LocalStore cacheHelper;
    OkHttpClient apiClient;
    Boolean falseFlag = false;
    ImageView imgClear, imgSearch, imgClose;
    private ArrayList<String> keywordsList;
    boolean list_call_finish = true;
    public LoginPreferences sessionManager;
    boolean searchIdle = true;
    /**
     * Text a response body holds when no category matches; CategorySearchCallback checks the raw
     * body for it before parsing.
     */
    static final String NO_CATEGORY_MARKER = "NO_CATEGORY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_search_page);

        // Client
        apiClient = ClientFactory.createClientForActivity(this);
        context = getApplicationContext();
        cacheHelper = new LocalStore(getApplicationContext());
        sessionManager = new LoginPreferences(getApplicationContext());

        // Initialize lists
        searchCat = new ArrayList<>();

        // Initialize view components
        user_search_view = findViewById(R.id.textSearch);
        category_list = findViewById(R.id.listCategory);
        no_result = findViewById(R.id.no_result);

        // Initialize click listeners
        imgClose = findViewById(R.id.imgClose);
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon leaves the screen the same way the system back button does.
                onBackPressed();
            }
        });

        imgClear = findViewById(R.id.imgClear);
        imgClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires the TextWatcher with length 0, which takes the
                // short-input path and hides the list.
                user_search_view.setText("");
            }
        });

        imgSearch = findViewById(R.id.imgSearch);
        imgSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only non-empty text opens the results screen; FLAG_ACTIVITY_CLEAR_TOP reuses an
                // existing Ced_Searchview in the task, removing activities above it, instead of
                // stacking another copy.
                if (!user_search_view.getText().toString().equals("") && user_search_view.getText().toString().length() != 0) {
                    Intent searchIntent = new Intent(context, Ced_Searchview.class);
                    searchIntent.putExtra("keyword", user_search_view.getText().toString());
                    searchIntent.putExtra("category_id", "0");
                    searchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(searchIntent);
                }
            }
        });

        // Initialize listeners for searchbar
        setupSearchListeners();
    }

    private void setupSearchListeners() {
        // Initialize keywords list
        keywordsList = new ArrayList<>();

        // Set search keywords listeners
        user_search_view.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes the search action; other editor actions return false and
                // get the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Intent i = new Intent(context, Ced_Searchview.class);
                    i.putExtra("keyword", user_search_view.getText().toString());
                    i.putExtra("category_id", "0");
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    return true;
                }
                return false;
            }
        });

        // Every edit hides the no-result text first, so a stale message never stays up while a new
        // query is typed.
        user_search_view.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        no_result.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        no_result.setVisibility(View.GONE);
                    }
                });

                // Below three characters no request is sent; the list is emptied and hidden and
                // searchIdle reset, e.g. deleting from "shoe" to "sh" hides the list.
                if (s.length() < 3) {
                    try {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                searchCat.clear();
                                searchIdle = true;
                                searchCat.clear();
                                category_list.setVisibility(View.GONE);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        no_result.setVisibility(View.GONE);
                                    }
                                });
                            }
                        });
                    } catch (final IndexOutOfBoundsException ignored) {
                    }
                }

                // From three characters on, each keystroke sends a lookup: typing "shoes" sends
                // "sho", "shoe" and "shoes", each cancelling the one before.
                if (s.length() >= 3) { // input text more than or equal 3
                    try {
                        searchIdle = false;
                        searchCat.clear();
                        searchCategories(s.toString());
                    } catch (final Exception e) {
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void onResume() {
        try {
            // The connectivity check runs every time the screen comes to the front; when offline
            // it opens the no-connection screen with a slide animation and finishes this activity,
            // and any exception from the check is swallowed.
            boolean checkNet = false;
            new NetworkUtils(getApplicationContext());
            if (NetworkUtils.isOnline(this)) {
                checkNet = true;
            }
            if (!checkNet) {
                startActivity(new Intent(getApplicationContext(), Ced_NoInternetconnection.class));
                overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                finish();
            }
        } catch (Exception e) {
        }
        // Runs after the check in either case.
        super.onResume();
    }

    /**
     * Posts a multipart form with keyword, store id, page 1 and limit 10 to the session's base URL
     * plus the get-categories path, with a bearer token from the session and a custom header read
     * from a string resource.
     */
    public void searchCategories(String query) {
        searchCat.clear();

        final String store_id = sessionManager.getStoreId();

        String mageurl = sessionManager.getBaseUrl() + "rest/V1/custom/web-app-api/get-categories";

        String auth = "Bearer " + sessionManager.getAccessKey();

        MultipartBody requestBody = new MultipartBody.Builder().
                setType(MultipartBody.FORM).
                addFormDataPart("keyword", query).
                addFormDataPart("store_id", store_id).
                addFormDataPart("page", "1").
                addFormDataPart("limit", "10").
                build();

        Request request =
                new Request.Builder().addHeader("Authorization", auth).
                        addHeader("Mobiconnectheader", getApplicationContext().getString(R.string.header)).
                        url(mageurl).
                        post(requestBody).
                        build();

        // Cancels every queued or running call on this client's dispatcher, so earlier lookups not
        // yet answered end in onFailure and post nothing.
        apiClient.dispatcher().cancelAll();
        // A fresh callback per request keeps each response's rows and query apart.
        apiClient.newCall(request).enqueue(new CategorySearchCallback(this, query));
    }
}
