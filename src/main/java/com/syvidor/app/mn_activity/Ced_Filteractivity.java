/*
 * Builds a filter picker screen from two JSON arrays passed in the launching intent: one maps
 * attribute codes to display labels, the other lists each attribute's values as "id#label"
 * strings. Each attribute becomes a titled group of checkboxes whose ticks are stored in the
 * shared CacheRegistry.selectedFilters map, keyed by attribute code, so choices survive leaving
 * and reopening the screen. Apply turns that map into a nested JSON object and reopens the
 * category product list with it. Clear empties the map and reopens the list with only the category
 * id.
 */
package com.syvidor.app.mn_activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.syvidor.app.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import storage.CacheRegistry;

public class Ced_Filteractivity extends AppCompatActivity {
    /**
     * Outer container; populateFilters appends one inflated group view per filter attribute.
     */
    private LinearLayout filtersLayout;
    private String categoryId;
    private String categoryName;
    /**
     * Both arrays stay null until onCreate parses them, and the apply button sends them back to
     * the product list unchanged as strings.
     */
    private JSONArray filterLabels = null;
    private JSONArray filters = null;
    private String lookupKey = "REpo";
    private char[] charBuffer = new char[10];


    /**
     * Returns true only when the shared map has a list under filterGroup that contains
     * "filterId#filterValue", the same encoding the checkbox listener writes. For example, group
     * "color", id "12" and value "Red" look for "12#Red" under "color". The caller passes the
     * label first and the id third.
     */
    public boolean isFilterSelected(String filterValue, String filterGroup, String filterId) {
        if (CacheRegistry.selectedFilters.size() > 0 && CacheRegistry.selectedFilters.containsKey(filterGroup) && CacheRegistry.selectedFilters.get(filterGroup).contains(filterId + "#" + filterValue)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Any exception in setup, such as a missing extra or malformed JSON, is caught and
        // ignored, so the screen stays as far as setup got.
        try {
            super.onCreate(savedInstanceState);
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            this.setContentView(R.layout.layout_filter_activity);
            Bundle bundle = this.getIntent().getExtras();
            // The extras are expected to be JSON array text; toString lets either a String or
            // another object type be parsed the same way.
            filterLabels = new JSONArray(bundle.get("filterlabel").toString());
            filters = new JSONArray(bundle.get("filters").toString());

            categoryId = this.getIntent().getStringExtra("cat");
            categoryName = this.getIntent().getStringExtra("catName");

            TextView clearFiltersButton = (TextView) this.findViewById(R.id.MageNative_clearfilter);
            TextView applyFiltersButton = (TextView) this.findViewById(R.id.MageNative_applyfilter);

            filtersLayout = (LinearLayout) findViewById(R.id.filters_layout);

            // Converts the selection map into one JSON object per attribute that maps value id to
            // label. For example, {"color": ["12#Red", "14#Blue"]} becomes {"color": {"12": "Red",
            // "14": "Blue"}}.
            applyFiltersButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JSONObject filterByAttr = new JSONObject();
                    for (Map.Entry<String, ArrayList<String>> entry : CacheRegistry.selectedFilters.entrySet()) {
                        String key = String.valueOf(entry.getKey());
                        ArrayList<String> listOfFilter = entry.getValue();

                        Iterator<String> itr = listOfFilter.iterator();
                        JSONObject singleAttr = new JSONObject();

                        while (itr.hasNext()) {
                            // Entries come from the checkbox listener as "id#label". A label that
                            // itself contains '#' keeps only the text before its second '#'.
                            String ids[] = itr.next().split("#");
                            try {
                                singleAttr.put(ids[0], ids[1]
                                );

                            } catch (JSONException e) {
                                Intent splashIntent = new Intent(getApplicationContext(), SplashActivity.class); // on failure, restart from the splash screen
                                splashIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                splashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(splashIntent);
                                overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                            }
                        }
                        try {
                            filterByAttr.put(key, singleAttr);
                        } catch (JSONException e) {
                            Intent splashIntent = new Intent(getApplicationContext(), SplashActivity.class); // on failure, restart from the splash screen
                            splashIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            splashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(splashIntent);
                            overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                        }
                    }
                    Intent intent_order = new Intent(getApplicationContext(), Ced_Categories_New_SubCat_Products.class); // open the category product list
                    // The product list's remembered static values are forwarded as the "order" and
                    // "dir" extras only when the name is non-empty.
                    if (!Ced_Categories_New_SubCat_Products.lastCategoryName.isEmpty()) {
                        intent_order.putExtra("order", Ced_Categories_New_SubCat_Products.lastCategoryName);
                        intent_order.putExtra("dir", Ced_Categories_New_SubCat_Products.lastCategoryId);
                    }
                    intent_order.putExtra("filterlabel", filterLabels.toString());
                    intent_order.putExtra("filters", filters.toString());

                    intent_order.putExtra("multifilter", filterByAttr.toString());

                    intent_order.putExtra("ID", categoryId); // category id
                    intent_order.putExtra("catName", categoryName);

                    intent_order.putExtra("MULTIURL", "FILTER");
                    // CLEAR_TOP brings back an existing product list instance if one is in the
                    // back stack and finishes the activities above it, including this screen.
                    intent_order.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent_order);
                    overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                }
            });

            // Clearing resets the shared selection and the product list's static title texts
            // before navigating. The product list then gets only the category id and no filter
            // extras.
            clearFiltersButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CacheRegistry.selectedFilters.clear();
                    Ced_Categories_New_SubCat_Products.subtitleText = "";
                    Ced_Categories_New_SubCat_Products.titleText = "";
                    Intent intent_order = new Intent(getApplicationContext(), Ced_Categories_New_SubCat_Products.class); // open the category product list
                    intent_order.putExtra("ID", categoryId);
                    intent_order.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent_order);
                    overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                }
            });

            populateFilters();
        } catch (Exception e) {


        }
    }


    /**
     * filterLabels entries supply "att_code" and "att_label". Each filters entry is an object such
     * as {"color": ["12#Red", "14#Blue"]}, whose first key is the attribute code and whose value
     * is the array of encoded values.
     */
    private void populateFilters() throws JSONException {
        HashMap<String, String> filterLabelMap = new HashMap<>();
        for (int i = 0; i < filterLabels.length(); i++) {
            filterLabelMap.put(filterLabels.getJSONObject(i).getString("att_code"), filterLabels.getJSONObject(i).getString("att_label"));
        }

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        for (int i = 0; i < filters.length(); i++) {
            JSONObject currentFilter = filters.getJSONObject(i);

            View filterHolder = inflater.inflate(R.layout.layout_filter_data, null);

            TextView filterTitle = (TextView) filterHolder.findViewById(R.id.filterLabel);
            LinearLayout filterValuesLayout = (LinearLayout) filterHolder.findViewById(R.id.filterValues);
            // Drops any children the group layout declares itself, so the group holds only the
            // checkboxes added below.
            filterValuesLayout.removeAllViews();

            // Only the first key of each filter object is read. The variable is final because the
            // checkbox listeners capture it as their map key.
            final String currentFilterName = currentFilter.names().get(0).toString();
            filterTitle.setText(filterLabelMap.get(currentFilterName));

            JSONArray values = currentFilter.getJSONArray(currentFilter.names().get(0).toString());

            for (int j = 0; j < values.length(); j++) {
                // each value is encoded as "id#label"
                final String parts[] = values.getString(j).split("#");
                CheckBox filterCheckBox = (CheckBox) LayoutInflater.from(Ced_Filteractivity.this).inflate(R.layout.layout_checkbox_view, null);
                filterCheckBox.setText(parts[1]);


                // The checked state is set before the listener is attached. As a result, restoring
                // a stored selection does not run the listener and does not re-add or remove map
                // entries.
                if (isFilterSelected(parts[1], currentFilterName, parts[0])) {
                    filterCheckBox.setChecked(true);
                } else {
                    filterCheckBox.setChecked(false);
                }

                // Ticking a box adds "id#label" to its attribute's list, creating the list when
                // needed. Unticking removes the entry and drops the attribute once its list is
                // empty.
                filterCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        if (isChecked) {
                            ArrayList<String> tmpList;
                            // With an empty map the attribute cannot be present, so this branch
                            // builds a fresh list just as the last else branch does.
                            if (CacheRegistry.selectedFilters.size() <= 0) {
                                tmpList = new ArrayList<String>();
                                tmpList.add(parts[0] + "#" + parts[1]);
                            } else if (CacheRegistry.selectedFilters.containsKey(currentFilterName)) {
                                tmpList = CacheRegistry.selectedFilters.get(currentFilterName);
                                if (tmpList.contains(parts[0] + "#" + parts[1])) {
                                    // Returning here keeps a value from appearing twice in the
                                    // list and so twice in the apply output.
                                    return;
                                } else {
                                    tmpList.add(parts[0] + "#" + parts[1]);
                                }
                            } else {
                                tmpList = new ArrayList<String>();
                                tmpList.add(parts[0] + "#" + parts[1]);
                            }
                            CacheRegistry.selectedFilters.put(currentFilterName, tmpList);

                        } else if (CacheRegistry.selectedFilters.containsKey(currentFilterName)) {

                            ArrayList<String> tmpList1 = CacheRegistry.selectedFilters.get(currentFilterName);
                            tmpList1.remove(parts[0] + "#" + parts[1]);

                            CacheRegistry.selectedFilters.put(currentFilterName, tmpList1);

                            // Removing empty attribute lists stops apply from sending an empty
                            // object for that attribute.
                            if (CacheRegistry.selectedFilters.get(currentFilterName).size() <= 0) {
                                CacheRegistry.selectedFilters.remove(currentFilterName);
                            }
                        }
                    }
                });
                filterValuesLayout.addView(filterCheckBox);
            }
            // The group view is added only after all its checkboxes have been inflated and wired
            // up.
            filtersLayout.addView(filterHolder);
        }
    }


}
