/*
 * Shows the logged-in customer's wishlist in a RecyclerView, or an empty-state layout when there
 * is nothing to show. onCreateView builds the request parameters from the session and optional
 * intent extras, shows the loader and calls fetchWishList, which POSTs them with OkHttp. The
 * response passes through handleProducts and showItems, which parse the products into ProductItem
 * objects and hand them to a ProductAdapter. OkHttp callbacks arrive off the main thread, so every
 * view change is posted with runOnUiThread. The adapter reports totals back through
 * onAmountChanged, and a total of zero also shows the empty layout.
 */
package com.syvidor.app.mainfragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.syvidor.app.R;
import com.syvidor.app.mn_activity.Ced_UnAuthourizedRequestError;
import com.syvidor.app.mn_activity.ProductAdapter;
import com.syvidor.app.mn_activity.SplashActivity;
import com.syvidor.app.mn_app_navigation.Ced_NavigationActivity;

import db.JsonParser;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import model.ProductItem;

import app.account.LoginPreferences;
import app.network.ClientFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import storage.LocalStore;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class WishListMainFragment extends Fragment implements ProductAdapter.AmountListener{
   View view;
   
   LinearLayout allProductsSection;
   LottieAnimationView loader;
   public LoginPreferences session;
    public LocalStore localStore;
    String productsUrl;
    String clearUrl;
    LinearLayout emptyItemLayout;
    Activity activity;
    private String repoTag = "REpo";
    private RelativeLayout sortSection;

    private RecyclerView productList;
    private LinearLayout subcategoryContent;
    private JSONObject sortParams;

    private LinearLayout sortingSection;
    private ArrayList<HashMap<String, String>> items;
    private TextView productCount;
    private TextView noProducts;
    private List<ProductItem> wishListItems;
    private JsonParser gson = new JsonParser();
    /**
     * Gson's TypeToken captures the generic List<ProductItem> type, which a plain class literal
     * cannot express, for the fromJson call in showItems.
     */
    private Type wishListType =
            new com.google.gson.reflect.TypeToken<List<ProductItem>>() {
            }.getType();

    private String sortKey = "";
    private String categoryId = null;
    private String sortOrder = "";
    private String sortDirection = "";
    private String filterValue = "";
    private String filterLabel = "";
    private String sortLabel = "";
    private String query = "";

    public WishListMainFragment() {
    }

    /**
     * Stores the caller's activity; onCreateView overwrites it with the attached activity, and the
     * unauthorized-redirect path in fetchWishList uses that value.
     */
    public WishListMainFragment(Activity activity) {
        this.activity = activity;
    }

    /**
     * Parses the products JSON into wishListItems and installs a new ProductAdapter on the UI
     * thread. The adapter receives the parsed list, the raw array and this fragment as its amount
     * listener. If the fragment is detached, getActivity() returns null and the resulting
     * exception is swallowed, so nothing is shown.
     */
    private void showItems(final JSONArray products) {

        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    wishListItems = gson.fromJson(products.toString(), wishListType);
                    ListAdapter adapter = new ProductAdapter("wishlist_fragment", wishListItems, products, WishListMainFragment.this, getActivity());
                    productList.setAdapter(adapter);
                    adapter.submitList(wishListItems);

                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Called from fetchWishList with the response's data object. Returns early if the fragment is
     * detached; otherwise it hides the loader and renders the products array.
     */
    private void handleProducts(JSONObject object) throws JSONException {


        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loader.setVisibility(View.GONE);
            }
        });

        // A missing "products" key throws to fetchWishList, where the empty state is shown.
        final JSONArray productArray = object.getJSONArray("products");
        // items is reset to an empty list, dropping any sort list taken from the intent in
        // onCreateView.
        items = new ArrayList<>();
        try {
            showItems(productArray);
        } catch (Exception e) {
           
        }

    }

    /**
     * Only an amount of exactly zero shows the empty layout; a nonzero amount does not hide it
     * again.
     */
    @Override
    public void onAmountChanged(double amount) {
        if (amount == 0) {
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    emptyItemLayout.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Shared by the failure paths of fetchWishList; does nothing once the fragment is detached.
     */
    private void showEmptyState() {
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loader.setVisibility(View.GONE);
                emptyItemLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        setRetainInstance(true);
        view = inflater.inflate(R.layout.wishlist_fragment, container, false);
        activity = getActivity();
        try
        {
            session = new LoginPreferences(getActivity());
            localStore = new LocalStore(getActivity());
            emptyItemLayout = view.findViewById(R.id.linearEmptyItem);
            loader = view.findViewById(R.id.animation_view_loader);
            productsUrl = session.getBaseUrl()+"rest/V1/mobiconnect/wishlist/getwishlist/";
              clearUrl =  session.getBaseUrl()+"rest/V1/mobiconnect/wishlist/clear";
              sortParams = new JSONObject();
              
            sortSection = view.findViewById(R.id.MageNative_sortsection);
            allProductsSection = view.findViewById(R.id.allProducts);
            productList = view.findViewById(R.id.product_list);

            subcategoryContent = view.findViewById(R.id.subcategory_content);
            noProducts = view.findViewById(R.id.noproducts);
            sortingSection = view.findViewById(R.id.MageNative_sortingsection);
            productCount = view.findViewById(R.id.productCount);
            TextView cont_shopping = view.findViewById(R.id.conti);
            // Continue shopping sets Ced_NavigationActivity.openSearchOnResume before going back.
            cont_shopping.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (getActivity() == null) {
                        return;
                    }
                   
                    Ced_NavigationActivity.openSearchOnResume = true;
                    getActivity().onBackPressed();
                }
            });


            // Guests never reach the request; they see the empty layout directly.
            if (session.isLoggedIn()) {
                try {
                    JSONObject params = new JSONObject();
                    // A catid extra from the launching intent is sent as category_id. An order
                    // extra copies order and dir into sortParams and takes keyvalsort2 as items.
                    if (getActivity().getIntent().getExtras() != null) {
                        Bundle b = getActivity().getIntent().getExtras();
                        if (b.containsKey("catid")) {
                            categoryId = getActivity().getIntent().getStringExtra("catid");
                            params.put("category_id", categoryId);
                        }
                        if (b.containsKey("order")) {
                            items = (ArrayList) b.get("keyvalsort2");
                            sortParams.put("order", b.getString("order"));
                            sortParams.put("dir",  b.getString("dir"));
                        }
                    }
                    params.put("customer_id", session.getCustomerId());
                    params.put("hashkey", session.getPassword());
                    // store_id is left out when the session has none.
                    if (session.getStoreId() != null) {
                        params.put("store_id", session.getStoreId());
                    }
                  
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loader.setVisibility(View.VISIBLE);
                                loader.setAnimation("loader.json");
                                loader.loop(true);
                                loader.playAnimation();
                            }
                        });
                    }
                    fetchWishList(params);
                } catch (Exception e) {
                    Intent intent = new Intent(activity, SplashActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }

            } else {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            emptyItemLayout.setVisibility(View.VISIBLE);
                        }
                    });
                }}
        }catch (Exception e)
        {
           
        }
        

        return view;
    }

    /**
     * Wraps params under a parameters key and POSTs them as JSON, with a bearer access key and the
     * header string resource, then handles the reply asynchronously. It must run while the
     * fragment is attached, since it reads getActivity() to build the client and the header.
     */
    public void fetchWishList(JSONObject params) {

        JSONObject parentObj = new JSONObject();
        try {
            parentObj.put("parameters", params);
        } catch (JSONException e) {
        }
        OkHttpClient okHttpClient = ClientFactory.createClientForActivity(getActivity());
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, String.valueOf(parentObj));
        Request request = new Request.Builder()
                .addHeader("Authorization", "Bearer " + session.getAccessKey())
                .addHeader("Mobiconnectheader", getActivity().getString(R.string.header))
                .url(productsUrl)
                .post(body)
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On network failure the loader is hidden and the empty state is shown.
                call.cancel();
                showEmptyState();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String jsonData = response.body().string();
                    JSONArray array = new JSONArray(jsonData);
                    // The reply must be a JSON array whose first object carries either header or
                    // data. A body that is not such an array throws JSONException, which shows the
                    // empty state.
                    JSONObject jsonObject = array.getJSONObject(0);
                    // A header value of false sends the user to Ced_UnAuthourizedRequestError with
                    // the task cleared, using the activity captured in onCreateView.
                    if (jsonObject.has("header") && jsonObject.getString("header").equals("false")) {
                        Intent intent = new Intent(activity, Ced_UnAuthourizedRequestError.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.startActivity(intent);
                    } else if (jsonObject.getJSONObject("data").getString("status").equals("false")) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    loader.setVisibility(View.GONE);
                                    emptyItemLayout.setVisibility(View.VISIBLE);
                                }
                            });

                        }

                    } else {

                        // The data object is passed on only while the fragment is attached, and
                        // handleProducts checks this again.
                        if (getActivity() != null) {
                            handleProducts(jsonObject.getJSONObject("data"));
                        }
                    }
                } catch (JSONException e) {
                    showEmptyState();
                }
            }
        });
    }
}
