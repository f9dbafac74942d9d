/*
 * Shows the store's category tree as a header banner, a grid and an optional footer banner, with a
 * search bar that opens the search screen. onCreateView starts the loader animation and calls
 * loadSubcategories. loadSubcategories POSTs the store id and, on response, writes the raw text
 * into CacheRegistry.categoryResponse and CacheRegistry.categoryJson before calling
 * showCategories. showCategories reads that shared cache string rather than a parameter, so the
 * cache must be written before it runs. Each banner or grid entry opens either the subcategory
 * screen or the product listing, depending on whether that category has children.
 */
package com.syvidor.app.mainfragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.syvidor.app.R;
import com.syvidor.app.mnSearch.SearchPageActivity;
import com.syvidor.app.mn_activity.Ced_Categories_New_SubCat;
import com.syvidor.app.mn_activity.Ced_New_Product_Listing;
import com.syvidor.app.mn_app_navigation.Ced_NavigationActivity;

import app.account.LoginPreferences;
import app.adapters.JsonItemAdapter;
import app.network.JsonResponseTask;
import app.network.ResponseCallback;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import storage.CacheRegistry;
import storage.LocalStore;

public class SearchCategoriesMainFragment extends Fragment {

    View view;
    
    ImageView searchIcon;
    ImageView clearIcon;
    LottieAnimationView loader;
    public LoginPreferences session;
    private LinearLayout headerBanner;
    private LinearLayout footerBanner;
    Activity activity;



    ArrayList<HashMap<String, String>> items;
    private RecyclerView gridBanners;
    private TextView searchText;



    private String repoTag = "REpo";

    public LocalStore localStore;


    private String searchUrl = "";

    private JSONArray categories = null;
    private JSONObject category_info = null;

    private boolean grid = true;
    private boolean column = true;

    public SearchCategoriesMainFragment() {
    }

    /**
     * Stores the activity given by the caller; onCreateView later replaces it with the activity
     * the fragment is attached to.
     */
    public SearchCategoriesMainFragment(Activity activity) {
        this.activity = activity;
    }

    /**
     * Builds the banner layout from the cached category response. Only the first top-level entry
     * of category_info is used: its child object supplies the categories in key order, and each
     * key is the label shown. A status other than success leaves the views untouched. A missing
     * status, category_info or child key throws JSONException to the caller.
     */
    private void showCategories() throws JSONException {
        // The flag is set before the attach check, so it is true even when the method returns
        // early.
        Ced_NavigationActivity.categoriesTabShown = true;

        if (getActivity() == null) {
            return;
        }
        // Hiding the loader is posted through runOnUiThread, so it reaches the UI thread whichever
        // thread this method runs on.
        if(this.getActivity() != null) {
            this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loader.setVisibility(View.GONE);

                }
            });
        }

        JSONObject responseObj = new JSONObject(CacheRegistry.categoryResponse);

        if (responseObj.getString("status").equals("success")) {
            JSONObject category_info = responseObj.getJSONObject("category_info");
            JSONArray categories = category_info.names();

            JSONObject innerChild = category_info.getJSONObject(categories.getString(0)).getJSONObject("child");
            JSONObject subcategory = category_info.getJSONObject(category_info.names().getString(0));
            subcategory.getString("id");
            // The child keys are the category names; they drive both the loop and the text shown
            // on each banner.
            JSONArray tempArray = innerChild.names();

            JSONArray newArray = new JSONArray();
            // Any exception inside the layout loop is swallowed, so views built before the failing
            // child stay on screen and the remaining children are skipped.
            try {
                // With one child or none, nothing is drawn, not even the header. For example, 4
                // children give a header for index 0, grid entries for 1 and 2, and a footer for
                // 3. 5 children give a header and four grid entries, with no footer.
                if (tempArray.length() > 1) {
                    for (int b = 0; b < tempArray.length(); b++) {

                        final JSONObject category = innerChild.getJSONObject(tempArray.getString(b));
                        View view;

                        // The first child always becomes the header banner; removeAllViews keeps a
                        // repeated call from stacking banners.
                        if (b == 0) {
                            headerBanner.removeAllViews();

                            view = View.inflate(getActivity(), R.layout.single_layout_banner,null);
                            headerBanner.addView(view);

                            final TextView textView = view.findViewById(R.id.categoryname);
                            ImageView image = view.findViewById(R.id.categoryimage);
                            // The banner icon URL is kept as the TextView tag so that the click
                            // handler can pass it on as cat_img.
                            textView.setTag(category.getString("banner_icon"));
                            textView.setText(tempArray.getString(b));
                            // The placeholder drawable is shown while the image loads and also if
                            // the load fails.
                            Glide.with(getActivity()).load(category.getString("banner_icon")).placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(image);

                            // A category whose child object is non-empty opens the subcategory
                            // screen, passing the displayed name as cat_id and the icon URL as
                            // cat_img. A category with no child key, or an empty one, opens the
                            // product listing with its id.
                            View.OnClickListener onClickListener = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent;
                                    try {
                                        if (category.has("child")) {
                                            if (category.getJSONObject("child").length() > 0) {
                                                intent = new Intent(getActivity(), Ced_Categories_New_SubCat.class);
                                                intent.putExtra("cat_id",textView.getText().toString());
                                                intent.putExtra("cat_img",textView.getTag().toString());
                                                startActivity(intent);
                                            } else {
                                                intent = new Intent(getActivity(), Ced_New_Product_Listing.class);
                                                intent.putExtra("ID", category.getString("id"));
                                                getActivity().startActivity(intent);
                                            }
                                        } else {
                                            intent = new Intent(getActivity(), Ced_New_Product_Listing.class);
                                            intent.putExtra("ID", category.getString("id"));
                                            getActivity().startActivity(intent);
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            };
                            view.setOnClickListener(onClickListener);

                        } else {
                            // With an even number of children the last one becomes the footer banner
                            if (tempArray.length() % 2 != 0) {
                                // The child's key is stored on the object as category_name before
                                // the object is added to the grid array.
                                category.put("category_name", tempArray.getString(b));
                                newArray.put(category);
                                // A new adapter is set on every grid iteration with the growing
                                // array, so the last one set holds all grid children; each is
                                // given the id of the child just added.
                                JsonItemAdapter adapter = new JsonItemAdapter(newArray,category.getString("id"));
                                gridBanners.setAdapter(adapter);

                            } else {
                                if (b != tempArray.length() - 1) {
                                    category.put("category_name", tempArray.getString(b));
                                    newArray.put(category);
                                    JsonItemAdapter adapter = new JsonItemAdapter(newArray,category.getString("id"));
                                    gridBanners.setAdapter(adapter);

                                } else {
                                    // Unlike the header, the footer is inflated before
                                    // removeAllViews, but the result is the same: one banner
                                    // replaces whatever was there.
                                    view = View.inflate(getActivity(), R.layout.single_layout_banner, null);
                                    footerBanner.removeAllViews();
                                    footerBanner.addView(view);

                                    final TextView textView = view.findViewById(R.id.categoryname);
                                    ImageView image = view.findViewById(R.id.categoryimage);
                                    textView.setTag(category.getString("banner_icon"));
                                    textView.setText(tempArray.getString(b));
                                    Glide.with(getActivity()).load(category.getString("banner_icon")).placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(image);


                                    // Routes clicks exactly as the header banner does: a non-empty
                                    // child object leads to the subcategory screen, anything else
                                    // to the product listing.
                                    View.OnClickListener onClickListener = new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            Intent intent;
                                            try {
                                                if (category.has("child")) {
                                                    if (category.getJSONObject("child").length() > 0) {
                                                        intent = new Intent(getActivity(), Ced_Categories_New_SubCat.class);
                                                        intent.putExtra("cat_id",textView.getText().toString());
                                                        intent.putExtra("cat_img",textView.getTag().toString());
                                                        startActivity(intent);
                                                    } else {
                                                        intent = new Intent(getActivity(), Ced_New_Product_Listing.class);
                                                        intent.putExtra("ID", category.getString("id"));
                                                        getActivity().startActivity(intent);
                                                    }
                                                } else {
                                                    intent = new Intent(getActivity(), Ced_New_Product_Listing.class);
                                                    intent.putExtra("ID", category.getString("id"));
                                                    getActivity().startActivity(intent);
                                                }

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    };
                                    view.setOnClickListener(onClickListener);
                                }
                            }
                        }
                    }

                }
            } catch (Exception e) {
            }


        }
    }

    /**
     * Posts the store id to the subcategories endpoint built from the session base URL. If the URL
     * or the params cannot be built, the method returns without a request and the loader stays
     * visible. Exceptions thrown while creating or starting the task are swallowed.
     */
    private void loadSubcategories() {
         String url = "";
        JSONObject params;
        try
        {
            url = session.getBaseUrl() + "rest/V1/mobiconnect/catalog/subcategories";
            params = new JSONObject();
            params.put("store_id", session.getStoreId());
        }catch (Exception e)
        {
            e.printStackTrace();
            return;
        }
       
        try
        {
        new JsonResponseTask(new ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                // Both cache fields receive the same raw response text; showCategories reads
                // categoryResponse from here rather than from a parameter.
                CacheRegistry.categoryResponse = CacheRegistry.categoryJson = response.toString();
                try {

                    // A response that arrives after the fragment is detached is still cached but
                    // not drawn.
                    if (getActivity() != null) {
                        showCategories();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The toast covers malformed JSON or missing keys found by showCategories; the
                    // cached text is kept even then.
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "Unable to load categories", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, getActivity(), "POST", params.toString(), "NoLoader").execute(url);
        }catch (Exception e)
        {

        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Keeps this fragment instance across configuration changes, so its fields persist with
        // it.
        setRetainInstance(true);
        view = inflater.inflate(R.layout.new_category_layout, container, false);
        // Replaces any activity passed to the constructor with the one this fragment is attached
        // to.
        activity = getActivity();
        try
        {
            localStore = new LocalStore(getActivity());
            session = new LoginPreferences(getActivity());
            searchUrl=session.getBaseUrl() + "rest/V1/mobiconnectadvcart/search/autocomplete";
            headerBanner = view.findViewById(R.id.headerBanner);
            footerBanner = view.findViewById(R.id.footerBanner);
            gridBanners = view.findViewById(R.id.gridbanners);
            loader = view.findViewById(R.id.animation_view_loader);
            items = new ArrayList<>();
            // The loader starts before the request, and showCategories hides it once a response is
            // handled. An exception here skips the request silently, but the search bar below is
            // still wired.
            try {
                loader.setVisibility(View.VISIBLE);
                loader.setAnimation("loader.json");
                loader.loop(true);
                loader.playAnimation();

                loadSubcategories();
            } catch (Exception e) {
            }
            
            searchText = view.findViewById(R.id.textSearch);
            clearIcon = view.findViewById(R.id.imgClear);
         
            searchIcon = view.findViewById(R.id.imgSearch);

            // Tapping either the search icon or the search text opens SearchPageActivity.
            searchIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), SearchPageActivity.class);
                    startActivity(intent);
                }
            });
            searchText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), SearchPageActivity.class);
                    startActivity(intent);
                }
            });
            // The clear icon only empties the local text field.
            clearIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchText.setText("");
                }
            });

        }catch (Exception e)
        {
            
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
