/*
 * Shows a category screen and a product search box. onCreate finds the views, installs the search
 * listeners and then posts the store id to the subcategories endpoint. The reply is stored in
 * CacheRegistry.categoryJson and parsed by loadCategories: the first child category fills the
 * header banner and the rest fill a grid. Typing at least three characters sends one autocomplete
 * request at a time, gated by canSearch and searchPending, and fills a suggestion dropdown. A
 * search action or a tapped suggestion opens Ced_Searchview. Ced_Categories_New_SubCat re-reads
 * the same cached JSON, keyed by the banner's category name.
 */
package com.syvidor.app.mn_activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.syvidor.app.R;

import app.account.LoginPreferences;
import app.adapters.JsonItemAdapter;
import app.network.JsonResponseTask;
import app.network.ResponseCallback;
import storage.CacheRegistry;
import storage.LocalStore;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Ced_Categories_New extends AppCompatActivity {

    Context context;
    private String tagName = "REpo";
    public LocalStore localStore;
    public LoginPreferences loginPreferences;
    private RecyclerView bannerList;
    View rootView;
    private LinearLayout headerBanner;
    private AutoCompleteTextView searchView;
    private String searchUrl = "";
    private JSONObject searchParams;
    private ArrayList<String> suggestions;
    private JSONArray suggestionArray = null;
    private JSONObject searchResult = null;
    /**
     * Set false when a search reply reports "enabled" other than "true". In this class only a
     * later reply sets it back, and onTextChanged sends no request while it is false, so
     * autocomplete stays off for the rest of this screen's life.
     */
    private boolean canSearch = true;
    /**
     * Cleared when a request is sent. Set again when its reply arrives or when the field is
     * emptied, so typing never has more than one autocomplete request in flight.
     */
    private boolean searchPending = true;
    private String productName;
    private String searchResponse;


    /**
     * Expects category_info to map a root name to an object whose "child" map is keyed by category
     * name, each entry holding banner_icon and maybe its own "child". Only the first name in
     * category_info is used as the root. Any missing key throws JSONException to the caller.
     */
    private void loadCategories() throws JSONException {
        JSONObject catgoryBasedOnLanguage = new JSONObject(CacheRegistry.categoryJson);
        if (catgoryBasedOnLanguage.getString("status").equals("success")) {
            JSONObject categoryInfo = catgoryBasedOnLanguage.getJSONObject("category_info");
            boolean firstCat = true;

            JSONArray categoryParents = categoryInfo.names();
            JSONObject innerCats = categoryInfo.getJSONObject(categoryParents.getString(0));
            JSONObject childs = innerCats.getJSONObject("child");
            JSONArray nav_categories = new JSONArray();
            JSONArray catArray = childs.names();
            // The first category becomes the header banner, the others fill the grid.
            for (int i = 0; i < catArray.length(); i++) {

                JSONObject categories = childs.getJSONObject(catArray.getString(i));
                if (firstCat) {
                    View topView = View.inflate(context, R.layout.single_layout_banner, null);
                    headerBanner.addView(topView);
                    final TextView nameView = topView.findViewById(R.id.categoryname);
                    final ImageView imageView = topView.findViewById(R.id.categoryimage);
                    // The banner URL rides on the tag and the category name on the text; the click
                    // handler sends them as cat_img and cat_id. The sub-category screen uses
                    // cat_id as a key into the cached child map.
                    nameView.setTag(categories.getString("banner_icon"));
                    nameView.setText(catArray.getString(i));
                    Glide.with(context).load(categories.getString("banner_icon")).placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(imageView);
                    firstCat = false;
                    // The banner only becomes clickable when the category has a non-empty "child"
                    // map, so a category with no sub-categories leaves it inert.
                    if (categories.has("child")) {
                        if (categories.getJSONObject("child").length() > 0) {
                            topView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(context, Ced_Categories_New_SubCat.class);
                                    intent.putExtra("cat_id", nameView.getText().toString());
                                    intent.putExtra("cat_img", nameView.getTag().toString());
                                    startActivity(intent);
                                }
                            });
                        }
                    }
                } else {
                    // The map key is copied into the entry as category_name so the grid adapter
                    // gets the name along with the other fields. This changes the parsed object,
                    // not the cached string.
                    categories.put("category_name", catArray.getString(i));
                    nav_categories.put(categories);
                }
            }
            // With only one child category everything goes to the banner, nav_categories stays
            // empty and no adapter is set on the grid.
            if (nav_categories.length() > 0) {
                JsonItemAdapter gridAdapter = new JsonItemAdapter(nav_categories, "0");
                bannerList.setAdapter(gridAdapter);
            }
        }
    }


    /**
     * If reading the base URL or store id throws, it logs and returns before any request is made.
     * A failure to start the task is swallowed.
     */
    private void fetchSubcategories() {
        String url;
        JSONObject params;
        try {
            url = loginPreferences.getBaseUrl() + "rest/V1/mobiconnect/catalog/subcategories";
            params = new JSONObject();
            params.put("store_id", loginPreferences.getStoreId());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        try {
            new JsonResponseTask(new ResponseCallback() {
                @Override
                public void onResponse(Object response) {
                    // This must come before loadCategories, because loadCategories parses the
                    // cache rather than the response object. The cached copy is also what the
                    // sub-category screen reads later.
                    CacheRegistry.categoryJson = response.toString();
                    try {
                        loadCategories();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // On a parse error the banner may already have been added while the grid
                        // is left unset.
                        Toast.makeText(context, "Unable to load categories", Toast.LENGTH_LONG).show();
                    }
                }
            }, Ced_Categories_New.this, "POST", params.toString()).execute(url);
        } catch (Exception e) {
        }
    }

    private void setupSearch() {
        searchParams = new JSONObject();
        suggestions = new ArrayList<>();
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed. Returning false for other actions
                // lets the default handling run. With CLEAR_TOP, an existing Ced_Searchview in the
                // back stack is brought forward and the activities above it are dropped.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Intent i = new Intent(context, Ced_Searchview.class);
                    i.putExtra("keyword", searchView.getText().toString()).putExtra("category_id", "0");
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    return true;
                }
                return false;
            }
        });
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Emptying the field forgets the old suggestions and re-allows a request, so a new
                // word starts a fresh lookup.
                if (s.length() == 0) {
                    suggestions.clear();
                    searchPending = true;
                }
                // Example: typing "s", "sh", "shi" sends one request at "shi". "shir", typed
                // before the reply, is skipped because searchPending is false. After the reply the
                // suggestions are no longer empty, so the check below blocks further requests
                // until the field is cleared.
                if (s.length() >= 3 && canSearch && searchPending) {
                    // Cleared before the request is built so keystrokes during the network round
                    // trip don't send duplicates.
                    searchPending = false;
                    if (suggestions.size() == 0) {
                        try {
                            searchParams.put("keyword", s.toString());
                            // searchParams is reused across requests, so "keyword" is overwritten
                            // each time. store_id is added only when preferences return a value.
                            if (loginPreferences.getStoreId() != null)
                                searchParams.put("store_id", loginPreferences.getStoreId());
                        } catch (Exception e) {
                        }
                        new JsonResponseTask(new ResponseCallback() {
                            @Override
                            public void onResponse(Object response) {
                                searchResponse = response.toString();
                                // Re-enabled before parsing, so a reply that yields no suggestions
                                // (status "empty") allows a new request on the next keystroke.
                                searchPending = true;
                                Intent intent;
                                // When the module check fails, the task is cleared and
                                // Ced_NoModule is shown instead of suggestions.
                                if (localStore.isModuleEnabled()) {
                                    try {
                                        searchResult = new JSONObject(searchResponse);
                                        if (searchResult.getJSONObject("data").getString("enabled").equals("true")) {
                                            canSearch = true;
                                            if (searchResult.getJSONObject("data").getString("status").equals("success")) {
                                                suggestionArray = searchResult.getJSONObject("data").getJSONArray("suggestion");
                                                for (int i = 0; i < suggestionArray.length(); i++) {
                                                    JSONObject object = suggestionArray.getJSONObject(i);
                                                    productName = object.getString("product_name");
                                                    // New names are added only when not already in the
                                                    // list, so repeated product names in the reply
                                                    // appear once in the dropdown.
                                                    if (suggestions.size() > 0) {
                                                        if (!suggestions.contains(productName)) {
                                                            suggestions.add(productName);
                                                        }
                                                    } else {
                                                        suggestions.add(productName);
                                                    }
                                                }
                                                // s is the text passed to onTextChanged when the
                                                // request was sent.
                                                showSuggestions(s);
                                            } else if (searchResult.getJSONObject("data").getString("status").equals("empty")) {
                                                Toast.makeText(context, getResources().getString(R.string.NoProductFound), Toast.LENGTH_LONG).show();
                                            }
                                        } else {
                                            canSearch = false;
                                            Toast.makeText(context, getResources().getString(R.string.NoProductFound), Toast.LENGTH_LONG).show();
                                        }
                                    } catch (JSONException jsonException) {
                                        // A reply that is not the expected JSON restarts the app
                                        // at SplashActivity in a fresh task.
                                        intent = new Intent(context, SplashActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                    }
                                } else {
                                    intent = new Intent(context, Ced_NoModule.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                }
                            }
                        }, Ced_Categories_New.this, "POST", searchParams.toString(), "Noloader").execute(searchUrl);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Builds a new adapter from the whole accumulated list each time. The threshold of 1 lets the
     * dropdown open for the current text. setText fires onTextChanged again, but no request
     * follows because suggestions is non-empty. setSelection then puts the cursor at the end of
     * the text.
     */
    public void showSuggestions(CharSequence s) {
        if (suggestions.size() > 0) {
            String[] productArray = suggestions.<String>toArray(new String[suggestions.size()]);
            final ArrayAdapter adapter = new ArrayAdapter<String>(context, R.layout.textview, productArray);
            searchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(context, Ced_Searchview.class);
                    intent.putExtra("keyword", adapter.getItem(position).toString()).putExtra("category_id", "0");
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });
            searchView.setThreshold(1);
            searchView.setAdapter(adapter);
            searchView.setText(s);
            searchView.showDropDown();
            searchView.setSelection(searchView.getText().length());
        }

    }


    /**
     * Locks portrait before inflating the layout. context must be set before setupSearch and
     * fetchSubcategories, whose callbacks use it. Any exception during setup is swallowed, which
     * leaves the screen partly wired.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.new_category_layout);
        try {
            context = this;
            rootView = getWindow().getDecorView();
            localStore = new LocalStore(this.getApplicationContext());
            loginPreferences = new LoginPreferences(this.getApplicationContext());
            searchUrl = loginPreferences.getBaseUrl() + "rest/V1/mobiconnectadvcart/search/autocomplete";
            searchView = rootView.findViewById(R.id.textSearch);
            headerBanner = rootView.findViewById(R.id.headerBanner);
            bannerList = rootView.findViewById(R.id.gridbanners);

            setupSearch();
            fetchSubcategories();
        } catch (Exception e) {

        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
