/*
 * Shows the signed-in customer's wishlist. onCreate builds the wishlist endpoints from the stored
 * base URL. For a logged-in user it posts the customer credentials, plus any category passed in
 * the intent, to the list endpoint through JsonResponseTask. The callback first checks that the
 * module is enabled and that the response header was accepted. It then either reveals an
 * empty-state layout with a continue-shopping link, or turns the "products" array into a
 * ProductAdapter through showProducts. A guest gets a separate empty-wishlist layout instead. Once
 * the adapter is running, it reports totals back through onAmountChanged, which brings the empty
 * state back when the total reaches zero.
 */
package com.syvidor.app.mn_activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.account.LoginPreferences;
import app.network.JsonResponseTask;
import app.network.ResponseCallback;

import com.syvidor.app.R;
import com.syvidor.app.mn_app_navigation.Ced_NavigationActivity;

import db.JsonParser;
import model.ProductItem;
import storage.LocalStore;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Ced_WishListing extends AppCompatActivity implements ProductAdapter.AmountListener {
    String listUrl, clearUrl;
    private String searchText = "", tag = "REpo";
    private List<ProductItem> products;
    private JsonParser jsonParser = new JsonParser();
    /**
     * The Gson TypeToken keeps the generic element type List<ProductItem>, which a plain class
     * literal cannot carry because of erasure; it is handed to jsonParser.fromJson when the
     * product array is parsed.
     */
    private Type listType = new com.google.gson.reflect.TypeToken<List<ProductItem>>() {
    }.getType();

    private RelativeLayout sortSection;
    private RecyclerView productList;
    private LinearLayout subcategoryContent, sortingSection;
    private TextView noProductsText;

    private String pendingText = "", categoryId = null, pendingTitle = "", pendingDesc = "";
    public LoginPreferences session;
    public LocalStore moduleStatus;
    private JSONObject sortParams;
    private String sortOrder = "", sortDirection = "", filterValue = "";
    LinearLayout emptyLayout;
    private TextView productCountText;
    private ArrayList<HashMap<String, String>> sortValues;

    /**
     * All of the work runs inside runOnUiThread, so the surrounding try covers only the posting of
     * the Runnable; an exception thrown inside run() is not caught here.
     */
    private void showProducts(final JSONArray productArray) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Replaces the products field on every call. The adapter receives both this
                    // typed list and the raw JSONArray, and the typed list is then submitted to
                    // it.
                    products = jsonParser.fromJson(productArray.toString(), listType);
                    final ProductAdapter productAdapter = new ProductAdapter("wishlist_activity", products, productArray, Ced_WishListing.this, Ced_WishListing.this);
                    productList.setAdapter(productAdapter);
                    productAdapter.submitList(products);
                    // The label is built from the parsed size, so an array of 3 entries shows "3
                    // products".
                    productCountText.setText("" + products.size() + " products");
                }
            });
        } catch (Exception e) {

        }
    }

    private void showProductsFromJson(JSONObject jsonObject) throws JSONException {
        // getJSONArray throws JSONException when "products" is missing or is not an array, and
        // that exception propagates out of the response callback.
        JSONArray productArray = jsonObject.getJSONArray("products");
        showProducts(productArray);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.wishlist_activity);
        try {
            session = new LoginPreferences(getApplicationContext());
            moduleStatus = new LocalStore(getApplicationContext());
            String baseUrl = session.getBaseUrl();
            // Both endpoints are appended straight onto the base URL with no separator added, so
            // the stored base URL must already end with a slash.
            listUrl = baseUrl + "rest/V1/mobiconnect/wishlist/getwishlist/";
            clearUrl = baseUrl + "rest/V1/mobiconnect/wishlist/clear";

            // sortParams must exist before the extras are read, because the "order" branch below
            // writes into it.
            sortParams = new JSONObject();
            sortSection = findViewById(R.id.MageNative_sortsection);
            productList = findViewById(R.id.product_list);
            subcategoryContent = findViewById(R.id.subcategory_content);

            noProductsText = findViewById(R.id.noproducts);
            sortingSection = findViewById(R.id.MageNative_sortingsection);
            productCountText = findViewById(R.id.productCount);
            emptyLayout = findViewById(R.id.linearEmptyItem);

            // Only a logged-in session triggers the network request; otherwise the content view is
            // swapped for the guest layout.
            if (session.isLoggedIn()) {
                try {
                    JSONObject params = new JSONObject();
                    if (getIntent().getExtras() != null) {
                        Bundle extras = getIntent().getExtras();
                        if (extras.containsKey("catid")) {
                            // The "catid" extra is forwarded to the server as category_id.
                            categoryId = getIntent().getStringExtra("catid");
                            params.put("category_id", categoryId);
                        }
                        if (extras.containsKey("order")) {
                            // The "order" key alone decides this branch; the sort list is read
                            // from the separate "keyvalsort2" extra, while order and dir are
                            // copied into sortParams rather than into the request params.
                            sortValues = ((ArrayList<HashMap<String, String>>) extras.get("keyvalsort2"));
                            sortParams.put("order", extras.getString("order"));
                            sortParams.put("dir", extras.getString("dir"));
                        }
                    }
                    params.put("customer_id", session.getCustomerId());
                    // The customer id and the stored password, sent as hashkey, identify the
                    // customer to the wishlist endpoint.
                    params.put("hashkey", session.getPassword());
                    // store_id is added only when the session has one, so the key is left out of
                    // the body entirely rather than sent as null.
                    if (session.getStoreId() != null) {
                        params.put("store_id", session.getStoreId());
                    }
                    // The endpoint is passed to execute as a single-element array.
                    String[] url = {listUrl};

                    // Sends params as a JSON string in a POST body; all handling of the result
                    // happens in onResponse below.
                    new JsonResponseTask(new ResponseCallback() {
                        @Override
                        public void onResponse(Object result) throws JSONException {
                            // When the module is disabled, no parsing happens at all; the user
                            // sees a toast and is moved to Ced_NoModule with the task cleared.
                            if (moduleStatus.isModuleEnabled()) {
                                String response = result.toString();
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.has("header")) {
                                    // A header of "false" means the server rejected the
                                    // credentials. The unauthorized screen replaces the task, and
                                    // the early return skips reading "data".
                                    if (jsonObject.getString("header").equals("false")) {
                                        Intent unauthorizedIntent = new Intent(getApplicationContext(), Ced_UnAuthourizedRequestError.class);
                                        unauthorizedIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        unauthorizedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(unauthorizedIntent);
                                        overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                                        return;
                                    }
                                }
                                JSONObject data = jsonObject.getJSONObject("data");
                                String status = data.getString("status");
                                // A status of "false" is treated as an empty wishlist; any other
                                // status value goes on to read the products.
                                if (status.equals("false")) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            emptyLayout.setVisibility(View.VISIBLE);
                                        }
                                    });
                                    TextView conti = findViewById(R.id.conti);
                                    // The continue button sets the static openSearchOnResume flag
                                    // before restarting Ced_NavigationActivity in a cleared task
                                    // with exceptfromhome set, then finishes this screen.
                                    conti.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Ced_NavigationActivity.openSearchOnResume = true;
                                            Intent navigationIntent = new Intent(getApplicationContext(), Ced_NavigationActivity.class);
                                            navigationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            navigationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            navigationIntent.putExtra("exceptfromhome", "true");
                                            startActivity(navigationIntent);
                                            overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                                            finish();

                                        }
                                    });
                                } else {
                                    showProductsFromJson(data);
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.url_not_found), Toast.LENGTH_LONG).show();
                                Intent intent = new Intent(getApplicationContext(), Ced_NoModule.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                            }
                        }
                    }, this, "POST", params.toString()).execute(url);
                } catch (Exception e) {
                    // Any failure while building or starting the request, such as a JSONException
                    // from put, restarts the app at SplashActivity in a fresh task.
                    Intent i = new Intent(getApplicationContext(), SplashActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                    overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                }
            } else {
                // Guests get a separate layout whose only wired control is the back button, which
                // closes the screen.
                setContentView(R.layout.magenative_empty_wishlist);
                ImageView backButton = findViewById(R.id.backButton);
                backButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            }
        } catch (Exception e) {

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.category_page_menu, menu);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onAmountChanged(double newAmount) {
        // Only an exact total of zero reveals the empty layout; a nonzero amount never hides it
        // again.
        if (newAmount == 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // The options menu is invalidated before the activity is popped.
        invalidateOptionsMenu();
        super.onBackPressed();

    }
}
