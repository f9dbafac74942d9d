/*
 * Portrait screen that POSTs the store id to the subcategories endpoint and lays out the children
 * of the first top-level category. The raw response goes into the static
 * CacheRegistry.responseJson, and parseCategories reads it back from there rather than taking it
 * as a parameter. The first child becomes a header banner, the last child becomes a footer banner
 * when the child count is even, and the remaining children fill a grid through JsonItemAdapter. A
 * banner whose own child map is non-empty opens the sub-category screen. Any other banner opens
 * the product listing for its id.
 */
package com.syvidor.app.mn_activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.account.LoginPreferences;
import app.adapters.JsonItemAdapter;
import app.network.JsonResponseTask;
import app.network.ResponseCallback;
import com.bumptech.glide.Glide;
import com.syvidor.app.R;
import storage.CacheRegistry;
import storage.LocalStore;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrandsAllActivity  extends AppCompatActivity {
    public LocalStore localStore;
    public LoginPreferences settings;
    FrameLayout backButton;
    private LinearLayout headerBanner, footerBanner;
    private RecyclerView gridBanners;
    private String pageTag = "REpo";
    private String autocompleteUrl = "";
    private JSONArray categoryArray = null;
    private JSONObject responseObject = null;
    ArrayList<HashMap<String, String>> items;
    private boolean canLoadMore = true;
    private boolean canRefresh = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_brands_all);
        try {
            backButton = (FrameLayout) findViewById(R.id.butBack);
            backButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    onBackPressed();
                }
            });
            localStore = new LocalStore(this);
            settings = new LoginPreferences(this);
            autocompleteUrl = settings.getBaseUrl() + "rest/V1/mobiconnectadvcart/search/autocomplete";
            headerBanner = (LinearLayout) findViewById(R.id.headerBanner);
            footerBanner = (LinearLayout) findViewById(R.id.footerBanner);
            gridBanners = (RecyclerView) findViewById(R.id.gridbanners);
            items = new ArrayList<HashMap<String, String>>();
            // The request starts only after the banner containers and grid are found, because the
            // response callback adds views to them.
            fetchSubcategories();
        } catch (Exception e) {
        }

    }

    /**
     * Posts a JSON body holding only store_id; the result is handled asynchronously in the
     * callback below.
     */
    private void fetchSubcategories() {

        try {

            String mainUrl = settings.getBaseUrl() + "rest/V1/mobiconnect/catalog/subcategories";
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("store_id", settings.getStoreId());

            try {
                ResponseCallback subcatCallback = new ResponseCallback() {
                    @Override
                    public void onResponse(Object output) {
                        // The response is put into the shared static field first, because
                        // parseCategories parses it from there.
                        CacheRegistry.responseJson = output.toString();
                        try {
                            parseCategories();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Only JSON errors thrown by parseCategories reach this toast, such as
                            // a missing status key; errors during layout are caught inside
                            // parseCategories.
                            Toast.makeText(BrandsAllActivity.this, "Unable to load categories", Toast.LENGTH_SHORT).show();
                        }

                    }
                };
                // JsonResponseTask gets the callback, this activity, the HTTP method and the body,
                // and execute receives the URL.
                new JsonResponseTask(subcatCallback, this, "POST", jsonObject.toString()).execute(mainUrl);
            } catch (Exception e) {
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseCategories() throws JSONException {
        JSONObject responseObject = new JSONObject(CacheRegistry.responseJson);
        // Any status other than success leaves the screen empty without a message.
        if (responseObject.getString("status").equals("success")) {
            JSONObject responseObj = responseObject.getJSONObject("category_info");
            // Only the first key of category_info is used; its object holds the child map that
            // fills the screen.
            JSONArray res=responseObj.names();
            JSONObject tempdata = responseObj.getJSONObject(res.getString(0));
            JSONObject childObject = tempdata.getJSONObject("child");
            String mainDepartId = responseObj.getJSONObject(responseObj.names().getString(0)).getString("id");

            // The keys of the child map are category names, which are shown as banner text and
            // passed on as cat_id.
            JSONArray child = childObject.names();

            JSONArray filterProjectList = new JSONArray();
            try {
                // With zero or one child nothing is shown. An empty child map makes names() return
                // null, and the exception this causes is caught by the catch below, so nothing is
                // shown.
                if (child.length() > 1) {
                    for (int i = 0; i < child.length(); i++) {
                        JSONObject catInfo = childObject.getJSONObject(child.getString(i));

                        // Index 0 always becomes the header banner.
                        if (i == 0) {
                            View v = View.inflate(this, R.layout.single_layout_banner, null);
                            headerBanner.addView(v);
                            TextView category = (TextView) v.findViewById(R.id.categoryname);
                            ImageView bgimage = (ImageView) v.findViewById(R.id.categoryimage);
                            // The tag carries the banner URL so that the click handler can pass it
                            // on as cat_img.
                            category.setTag(catInfo.getString("banner_icon"));
                            category.setText(child.getString(i));
                            Glide.with(this)
                                    .load(catInfo.getString("banner_icon"))
                                    .placeholder(R.drawable.placeholder)
                                    .error(R.drawable.placeholder)
                                    .into(bgimage);
                            // Only children that have a non-empty child map get a tap handler
                            // leading to the sub-category screen. Others get a tap handler
                            // leading to their product listing.
                            if (catInfo.has("child") && catInfo.getJSONObject("child").length() > 0) {
                                v.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent subCategoryIntent = new Intent(BrandsAllActivity.this, Ced_Categories_New_SubCat.class);
                                        // cat_id receives the category name shown on the banner,
                                        // not its numeric id.
                                        subCategoryIntent.putExtra("cat_id", category.getText().toString());
                                        subCategoryIntent.putExtra("cat_img", category.getTag().toString());
                                        BrandsAllActivity.this.startActivity(subCategoryIntent);

                                    }
                                });
                            } else {
                                // a banner without sub-categories opens its product listing when tapped
                                String categoryId = catInfo.getString("id");
                                v.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent categoryProductIntent = new Intent(BrandsAllActivity.this, Ced_New_Product_Listing.class);
                                        categoryProductIntent.putExtra("ID", categoryId);
                                        BrandsAllActivity.this.startActivity(categoryProductIntent);
                                    }
                                });
                            }
                        } else {

                            // Only an even child count produces a footer. With 4 children: 0 is
                            // the header, 1 and 2 go to the grid, and 3 is the footer. With 5
                            // children: 0 is the header, and 1 to 4 go to the grid. Either way the
                            // grid receives an even number of items.
                            if (child.length() % 2 == 0) {
                                // Only the last child of an even-sized list goes to the footer;
                                // the others fall through to the grid branch.
                                if (i == child.length() - 1) {
                                    View vi = View.inflate(this, R.layout.single_layout_banner, null);
                                    footerBanner.addView(vi);
                                    TextView category = (TextView) vi.findViewById(R.id.categoryname);
                                    ImageView bgimage = (ImageView) vi.findViewById(R.id.categoryimage);
                                    // The URL is kept in the tag for the click handler, just as
                                    // for the header.
                                    category.setTag(catInfo.getString("banner_icon"));
                                    category.setText(child.getString(i));
                                    Glide.with(this)
                                            .load(catInfo.getString("banner_icon"))
                                            .placeholder(R.drawable.placeholder)
                                            .error(R.drawable.placeholder)
                                            .into(bgimage);
                                    // The same rule as the header decides whether this banner
                                    // opens sub-categories or the product listing.
                                    if (catInfo.has("child") && catInfo.getJSONObject("child").length() > 0) {
                                        vi.setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent subCategoryIntent = new Intent(BrandsAllActivity.this, Ced_Categories_New_SubCat.class);
                                                subCategoryIntent.putExtra("cat_id", category.getText().toString());
                                                subCategoryIntent.putExtra("cat_img", category.getTag().toString());
                                                BrandsAllActivity.this.startActivity(subCategoryIntent);

                                            }
                                        });
                                    } else {
                                        // a banner without sub-categories opens its product listing when tapped
                                        String categoryId = catInfo.getString("id");
                                        vi.setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                Intent categoryProductIntent = new Intent(BrandsAllActivity.this, Ced_New_Product_Listing.class);
                                                categoryProductIntent.putExtra("ID", categoryId);
                                                BrandsAllActivity.this.startActivity(categoryProductIntent);
                                            }
                                        });
                                    }
                                } else {
                                    // Writes the key name into the response object itself so that
                                    // the adapter can show it as category_name.
                                    catInfo.put("category_name", child.getString(i));
                                    filterProjectList.put(catInfo);
                                    // A new adapter is built on each grid step with the whole list
                                    // so far, so the adapter from the last grid child is the one
                                    // left on the view, carrying that child's id.
                                    JsonItemAdapter adapter = new JsonItemAdapter( filterProjectList, catInfo.getString("id"));
                                    gridBanners.setAdapter(adapter);
                                }
                            } else {

                                // An odd child count sends every child after the header to the
                                // grid, with the same adapter replacement as above.
                                catInfo.put("category_name", child.getString(i));
                                filterProjectList.put(catInfo);
                                JsonItemAdapter adapter = new JsonItemAdapter( filterProjectList, catInfo.getString("id"));
                                gridBanners.setAdapter(adapter);


                            }

                        }

                    }
                    if (filterProjectList.length() > 0) {

                    }
                }
            } catch (Exception e) {
            }
        }
    }
}
