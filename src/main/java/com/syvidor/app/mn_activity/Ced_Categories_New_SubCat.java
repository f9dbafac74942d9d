/*
 * Lists the sub-categories of one category, read from the category JSON that Ced_Categories_New
 * cached. onCreate wires the toolbar buttons and cart badge, then reads cat_id (a category name
 * used as a map key) and cat_img from the intent and loads the header image. loadSubcategories
 * then adds one row per sub-category, and each row opens Ced_Categories_New_SubCat_Products. An
 * app-bar offset listener swaps the button styling and the collapsed title between the collapsed
 * and expanded states. onResume refreshes the cart badge.
 */
package com.syvidor.app.mn_activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.syvidor.app.R;
import com.syvidor.app.mnSearch.SearchPageActivity;
import com.syvidor.app.mn_app_navigation.Ced_NavigationActivity;
import com.syvidor.app.mn_cart_listing.Ced_CartListing;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import storage.CacheRegistry;

public class Ced_Categories_New_SubCat extends AppCompatActivity {

    private LinearLayout subcategoriesLayout;
    private ImageView headerImage;
    FrameLayout backButton, searchButton;
    ImageView backImage, searchImage;
    TextView itemCount;
    /**
     * Holds the category name from the intent. It is used as the lookup key in the cached JSON, as
     * the toolbar titles and as the prefix of catName.
     */
    private String categoryId = null;
    private TextView categoryCountView;

    /**
     * Returns quietly when nothing has been cached. Otherwise it walks the first root of
     * category_info, then child[categoryId].child, whose keys are the sub-category names shown as
     * rows.
     */
    private void loadSubcategories() throws JSONException {
        if (CacheRegistry.categoryJson == null)
            return;

        JSONObject catgoryBasedOnLanguage = new JSONObject(CacheRegistry.categoryJson);
            JSONObject categoryInfo = catgoryBasedOnLanguage.getJSONObject("category_info");
            if (categoryInfo == null) return;
            JSONArray categoryParents = categoryInfo.names();
            JSONObject innerCats = categoryInfo.getJSONObject(categoryParents.getString(0));
            JSONObject childCats = innerCats.getJSONObject("child");
            if (childCats == null) return;
            JSONObject subCats = childCats.getJSONObject(categoryId).getJSONObject("child");
            if (subCats == null) return;
            JSONObject names = childCats.getJSONObject(categoryId).getJSONObject("child");
            if (names == null) return;
            JSONArray allCats = subCats.names();
            if (allCats == null) return;
            // Example: four sub-category keys show "4 " followed by the localized categories
            // string.
            categoryCountView.setText(allCats.length() + " " + getResources().getString(R.string.categories));
            for (int i = 0; i < allCats.length(); i++) {
                JSONObject individualSubCats = subCats.getJSONObject(allCats.getString(i));

                View nameView = View.inflate(this, R.layout.subcategories_text, null);
                final TextView nameView1 = nameView.findViewById(R.id.cat_title);
                final ImageView arrowImg = nameView.findViewById(R.id.nextarrow);

                // The id of the first child category is what the product screen loads; a
                // sub-category without children of its own (names() gives null) opens its own.
                JSONObject names2 = names.getJSONObject(allCats.getString(i)).getJSONObject("child");
                JSONArray childName = names2.names();
                String catId = childName == null ? individualSubCats.getString("id")
                        : names2.getJSONObject(childName.getString(0)).getString("id");

                nameView1.setText(allCats.getString(i));
                nameView1.setTag(catId);
                if (individualSubCats.has("banner_icon"))
                    arrowImg.setTag(individualSubCats.getString("banner_icon"));
                nameView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(Ced_Categories_New_SubCat.this, Ced_Categories_New_SubCat_Products.class);
                        // Parent and row names are joined with "##"; for example "Men" and
                        // "Shirts" give "Men##Shirts".
                        i.putExtra("catName", categoryId + "##" + nameView1.getText().toString());
                        i.putExtra("ID", nameView1.getTag().toString());
                        i.putExtra("first", true);
                        if (arrowImg.getTag() != null) {
                            i.putExtra("subCatImage", arrowImg.getTag().toString());
                        }
                        startActivity(i);
                        overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                    }
                });
                subcategoriesLayout.addView(nameView);
            }
    }

    /**
     * Any exception while wiring the views is swallowed by the outer try.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.new_sub_category_layout);

        try {
            subcategoriesLayout = findViewById(R.id.subcategories);
            headerImage = findViewById(R.id.categoryheaderimage);
            categoryCountView = findViewById(R.id.categoryCount);

            TextView titleView = findViewById(R.id.mToolbar);
            backButton = findViewById(R.id.butBack);
            searchButton = findViewById(R.id.butSearch);
            backImage = findViewById(R.id.imgButBack);
            searchImage = findViewById(R.id.imgButSearch);
            itemCount = findViewById(R.id.text_count);


            FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            searchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), SearchPageActivity.class);
                    startActivity(intent);
                }
            });

            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), Ced_CartListing.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                }
            });

            // "no_count" in the shared counter means no count is known, and the badge shows "0"
            // instead.
            if (!Ced_NavigationActivity.cartItemsCount.equals("no_count")) {
                itemCount.setText(Ced_NavigationActivity.cartItemsCount);
            } else {
                itemCount.setText("0");
            }
            try {
                categoryId = getIntent().getStringExtra("cat_id");
                String categoryImage = getIntent().getStringExtra("cat_img");
                Glide.with(this).load(categoryImage).placeholder(R.drawable.bannerplaceholder).error(R.drawable.bannerplaceholder).into(headerImage);

                // If parsing throws JSONException, the title line below is skipped and the toolbar
                // keeps its layout text.
                loadSubcategories();

                titleView.setText(categoryId);
            } catch (JSONException exception) {

            }
            final CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsingToolbarLayout);
            AppBarLayout appBarLayout = findViewById(R.id.appBarLayout);
            final TextView collapsingTitle = findViewById(R.id.txtCollapsingToolbar);
            // totalScrollRange is read on the first callback and reused after that.
            appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                boolean firstRun = true;
                int totalScrollRange = -1;

                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    if (totalScrollRange == -1) {
                        totalScrollRange = appBarLayout.getTotalScrollRange();
                    }
                    // Fully collapsed means the offset equals minus the range; for example, range
                    // 300 and offset -300 sum to 0. firstRun makes the expanded styling apply once
                    // after each collapse instead of on every scroll step.
                    if (totalScrollRange + verticalOffset == 0) {
                        collapsingTitle.setText(categoryId);
                        backButton.setBackground(getResources().getDrawable(R.drawable.round_bg_dark));
                        searchButton.setBackground(getResources().getDrawable(R.drawable.round_bg_dark));
                        backImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_back_new));
                        searchImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_search_white));
                        firstRun = true;
                    } else if (firstRun) {
                        backButton.setBackground(getResources().getDrawable(R.drawable.round_bg));
                        searchButton.setBackground(getResources().getDrawable(R.drawable.round_bg));
                        backImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_back_new_dark));
                        searchImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_search));
                        collapsingTitle.setText(" ");
                        firstRun = false;
                    }
                }
            });
        } catch (Exception e) {

        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.blank_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home/up button closes this screen; all other items go to the default handling.
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    protected void onResume() {
        // Refreshed on every return so a cart change made in another screen shows here.
        if (!Ced_NavigationActivity.cartItemsCount.equals("no_count")) {
            itemCount.setText(Ced_NavigationActivity.cartItemsCount);
        } else {
            itemCount.setText("0");
        }
        super.onResume();
    }
}
