/*
 * Shows one seller's products in a grid that grows page by page as the user scrolls. onCreate
 * binds the adapter to the shared productItems list and requests page 1. Later pages are requested
 * by the scroll listener through pageNumber and canLoadMore. Each request is answered on OkHttp's
 * thread, where showPage parses the reply before moving to the UI thread to close the dialog,
 * append the tiles and re-arm paging. A failed or unreadable reply counts as an empty page, so it
 * also stops further paging.
 */
package com.syvidor.app.mn_seller_listing;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.syvidor.app.R;
import com.syvidor.app.mainHelper.LoadingDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.account.CartPreferences;
import app.account.LoginPreferences;
import app.adapters.ProductGridAdapter;
import app.network.ClientFactory;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The shop of the seller whose card was tapped on the product page ("ID" = vendor_id): the seller's
 * products in a two-column grid, ten a page, loaded like the brand listing's. The tiles are the
 * listings' ProductGridAdapter tiles.
 */
public class Ced_Seller_Shop extends AppCompatActivity {

    GridView productGrid;
    ProductGridAdapter adapter;
    LoadingDialog progressDialog;
    TextView emptyText;
    FrameLayout backButton;
    LoginPreferences session;
    String vendorId;
    ArrayList<HashMap<String, String>> productItems = new ArrayList<>();
    /**
     * Number of the last page requested; it starts at 1 to match the request made in onCreate.
     */
    int pageNumber = 1;
    /**
     * Stays false until the first page arrives, so scroll events during the first load request
     * nothing.
     */
    boolean canLoadMore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_seller_shop);

        session = new LoginPreferences(getApplicationContext());
        vendorId = getIntent().getStringExtra("ID");
        emptyText = findViewById(R.id.txtEmpty);
        productGrid = findViewById(R.id.gridview);
        adapter = new ProductGridAdapter(this, productItems, false, "seller");
        productGrid.setAdapter(adapter);
        backButton = findViewById(R.id.butBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // The next page is asked for when the last tile shows, once the previous page has come in.
        productGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // For example, with 10 tiles, first visible 6 and 4 visible, 6 + 4 = 10 and page 2
                // is requested; the non-zero check keeps an empty grid from firing.
                if (canLoadMore && totalItemCount != 0 && firstVisibleItem + visibleItemCount == totalItemCount) {
                    // Cleared before the request so that further scroll events during the load do
                    // not ask for the same page again.
                    canLoadMore = false;
                    pageNumber++;
                    loadProducts(pageNumber);
                }
            }
        });
        loadProducts(1);
    }

    /**
     * Posts the form of the brand listing with vendor_id in place of brand_id. The reply is a
     * JSON array whose first element holds data.products.
     */
    void loadProducts(final int page) {
        // A dialog is made for each page; the field keeps the latest one so showPage can dismiss
        // it.
        progressDialog = new LoadingDialog(this);
        progressDialog.show();
        String customerId = session.getCustomerId();
        // A signed-out user is sent as customer "0".
        if (customerId == null) {
            customerId = "0";
        }
        String cartId = new CartPreferences(getApplicationContext()).getCartId();
        // A missing cart id, or the literal "null", is sent as "0".
        if (cartId == null || cartId.equals("null")) {
            cartId = "0";
        }
        String url = session.getBaseUrl() + "rest/V1/custom/web-app-api/get-vendor-products";
        MultipartBody formBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("vendor_id", String.valueOf(vendorId))
                .addFormDataPart("customer_id", customerId)
                .addFormDataPart("store_id", String.valueOf(session.getStoreId()))
                .addFormDataPart("page", String.valueOf(page))
                .addFormDataPart("limit", "10")
                .addFormDataPart("cart_id", cartId)
                .build();
        Request request = new Request.Builder()
                .addHeader("Authorization", "Bearer " + session.getAccessKey())
                .addHeader("Mobiconnectheader", getResources().getString(R.string.header))
                .url(url)
                .post(formBody)
                .build();
        OkHttpClient client = ClientFactory.createClientForActivity(this);
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
                // A failure goes through showPage with no body so the dialog still closes and
                // paging ends.
                showPage(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is parsed whatever the HTTP status; an error body simply fails to
                // parse.
                showPage(response.body().string());
            }
        });
    }

    /**
     * Adds the page's products to the grid. An unreadable or empty first page shows the empty
     * text; an empty later page ends the paging.
     */
    void showPage(String body) {
        final ArrayList<HashMap<String, String>> page = new ArrayList<>();
        try {
            // A missing required key throws and stops the loop at that product; products read
            // before it stay in the page.
            JSONArray products = new JSONArray(body).getJSONObject(0).getJSONObject("data").getJSONArray("products");
            for (int i = 0; i < products.length(); i++) {
                JSONObject product = products.getJSONObject(i);
                HashMap<String, String> map = new HashMap<>();
                map.put("type", product.getString("type"));
                map.put("product_image", product.getString("product_image"));
                map.put("product_id", product.getString("product_id"));
                map.put("product_name", product.getString("product_name"));
                map.put("special_price", product.getString("special_price"));
                map.put("regular_price", product.getString("regular_price"));
                map.put("Inwishlist", product.getString("Inwishlist"));
                map.put("wishlist_item_id", product.getString("wishlist_item_id"));
                map.put("addprogress", "false");
                map.put("itemprogress", "false");
                map.put("product_quantity", product.getString("product_quantity"));
                map.put("uom_code", product.getString("uom_code"));
                // A selected_quantity above zero shows the stepper with that count. "3" gives
                // quantity "3" and displayqtysection "true", while "0" or a non-number gives "0"
                // and "false".
                String selected = product.optString("selected_quantity", "0");
                boolean inCart = false;
                try {
                    inCart = Integer.parseInt(selected) > 0;
                } catch (NumberFormatException e) {
                }
                map.put("quantity", inCart ? selected : "0");
                map.put("displayqtysection", String.valueOf(inCart));
                map.put("custom_option", product.optString("custom_option", "0"));
                map.put("offer", product.optString("offer", "0"));
                map.put("review", product.optString("review", "No_Review"));
                page.add(map);
            }
        } catch (Exception e) {
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Caught because the dialog's window can be gone if the activity closed while
                    // the request ran.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (IllegalArgumentException e) {
                }
                productItems.addAll(page);
                adapter.notifyDataSetChanged();
                // Decided on the whole list, so an empty later page leaves the earlier tiles
                // without the empty text.
                emptyText.setVisibility(productItems.isEmpty() ? View.VISIBLE : View.GONE);
                // Set only after the tiles are added, so the next scroll sees the grown
                // totalItemCount.
                canLoadMore = !page.isEmpty();
            }
        });
    }
}
