/*
 * Shows filter groups and their brand entries, parsed from a JSON string passed in the arguments
 * under "data", in an expandable list. The user taps one entry to select it. Apply reports that
 * entry's group name and brand id to the FilterListener, and Clear reports two empty strings; both
 * then close the sheet. The parsed data is kept in filterTypes, which holds the group order, and
 * in two maps keyed by group name that hold the names and the ids at matching positions. The
 * listener is only set through the two-argument constructor, which is why a re-created instance
 * closes itself.
 */
package com.syvidor.app.mainDilalogFragments;

import listeners.FilterListener;

import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.adapters.FilterExpandableAdapter;

import com.syvidor.app.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterBottomDialogFragment extends BottomSheetDialogFragment {

    Button applyButton;
    Button clearButton;
    ExpandableListView expandableList;
    /**
     * For each group, names and the list in brandIdsByType are parallel: position k in one matches
     * position k in the other.
     */
    HashMap<String, List<String>> brandNamesByType;
    HashMap<String, List<String>> brandIdsByType;
    HashMap<String, String> filterValues;

    /**
     * Groups are kept in response order, so a group position from the list indexes straight into
     * this.
     */
    ArrayList<String> filterTypes;

    FilterExpandableAdapter adapter;
    /**
     * Both selections stay empty until a child is tapped, so Apply with no selection sends the
     * same "" and "" that Clear sends.
     */
    String selectedType="";
    String selectedBrandId="";
    JSONObject responseJson;
    JSONArray typeArray;
    /**
     * Holds the row highlighted last, so its colour can be reset when another row is picked.
     */
    TextView selectedItemView;
    String successStatus="";
    String dataTag;

    FilterListener filterListener;
    public FilterBottomDialogFragment() {
    }
    public FilterBottomDialogFragment(FilterListener filterListener, String dataTag) {
        this.filterListener =filterListener;
        this.dataTag =dataTag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A system re-creation loses filterListener and dataTag, so the sheet closes.
        if(savedInstanceState!=null){
            dismiss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view =inflater.inflate(R.layout.bottomsheet_filter, container, false);

        try {

            LinearLayout linearEmpty=view.findViewById(R.id.linearEmpty);
            LinearLayout linearMain=view.findViewById(R.id.linearMain);
            RelativeLayout relativeLayout=(RelativeLayout)view.findViewById(R.id.relativeMain);
            expandableList=(ExpandableListView)view.findViewById(R.id.expandableListView);
            expandableList.setGroupIndicator(null);

            float heightRatio = 0.7F;
            int sheetHeight = (int)((Resources.getSystem().getDisplayMetrics().heightPixels) * heightRatio);
            linearMain.getLayoutParams().height=sheetHeight;
            linearMain.requestLayout();

            brandNamesByType = new HashMap<String, List<String>>();
            brandIdsByType = new HashMap<String, List<String>>();
            filterTypes = new ArrayList<String>();
            filterValues = new HashMap<>();

            // Expects the arguments to carry the filter response under "data"; without arguments
            // this throws, and the outer catch skips the rest of the setup.
            String data = getArguments().getString("data");

            try {
                responseJson = new JSONObject(data);
                successStatus = responseJson.getString("success");

            } catch (JSONException e) {}

            // Only the exact string "false" shows the empty view. Any other value, including ""
            // left by a parse failure, goes on to read the groups.
            if(successStatus.equals("false"))
                linearEmpty.setVisibility(View.VISIBLE);

            else {

                try {
                    typeArray=responseJson.getJSONArray("type");

                    // For example,
                    // {"type":[{"filter_type":"Brand","data":[{"brand_id":"7","brand_name":"Red"}]}]}
                    // gives filterTypes ["Brand"], names {Brand:[Red]} and ids {Brand:[7]}.
                    for (int i = 0; i < typeArray.length(); i++) {

                        JSONObject type_obj = typeArray.getJSONObject(i);

                        String filter_type = type_obj.getString("filter_type");

                        JSONArray data_array=type_obj.getJSONArray("data");

                        List<String> brand_names = new ArrayList<String>();
                        List<String> brand_ids = new ArrayList<String>();

                        for (int k=0;k<data_array.length();k++){
                            JSONObject data_obj = data_array.getJSONObject(k);

                            String brand_id = data_obj.getString("brand_id");
                            String brand_name = data_obj.getString("brand_name");

                            brand_names.add(brand_name);
                            brand_ids.add(brand_id);
                        }

                        // If a filter_type appears twice, the maps keep only its last lists, but
                        // filterTypes lists it twice, so both groups show the same entries.
                        brandNamesByType.put(filter_type, brand_names);
                        filterTypes.add(filter_type);
                        brandIdsByType.put(filter_type, brand_ids);
                        Log.i("childtext", "d: "+brandIdsByType);
                        Log.i("childtext", "d1: "+brandNamesByType);
                        Log.i("childtext", "t: "+filterTypes);
                    }   //end of main array loop


                    expandableList.setChildDivider(getActivity().getResources().getDrawable(android.R.color.white));

                    adapter = new FilterExpandableAdapter(getActivity(), filterTypes, brandNamesByType, brandIdsByType);

                    expandableList.setAdapter(adapter);

                    expandableList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

                        @Override
                        public void onGroupExpand(int groupPosition) {

                        }
                    });

                    expandableList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

                        @Override
                        public void onGroupCollapse(int groupPosition) {

                        }
                    });

                    expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

                        @Override
                        public boolean onChildClick(ExpandableListView parent, View v,
                                                    int groupPosition, int childPosition, long id) {

                            selectedType=filterTypes.get(groupPosition);
                            // Looks up the id by group name and child position, which relies on
                            // the name and id lists being built in step.
                            selectedBrandId=brandIdsByType.get(filterTypes.get(groupPosition)).get(childPosition);

                            TextView expandedMenu = (TextView) v.findViewById(R.id.expandedListItem);

                            // The previous row is reset to grey before the new one is coloured, so
                            // only one row stays highlighted.
                            if(selectedItemView!=null) {
                                selectedItemView.setTextColor(Color.parseColor("#4c4c4c"));
                                selectedItemView.invalidate();
                            }

                            selectedItemView=expandedMenu;

                            expandedMenu.setTextColor(ContextCompat.getColor(getActivity(), R.color.AppthemeGreen));

                            // Returning false leaves the click to the list's default handling.
                            return false;
                        }
                    });
                } catch (JSONException e) {}
            }

            applyButton=view.findViewById(R.id.butApply);
            clearButton=view.findViewById(R.id.butClearFilter);

            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedType="";
                    selectedBrandId="";

                    // Empty strings tell the listener that no filter is selected.
                    filterListener.onFilterSelected("", "");
                    try {
                        dismiss();
                    } catch (Exception ignored) {}
                }
            });

            applyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sends whatever was picked last; picking a second row replaces the first, so
                    // only one filter is ever reported.
                    filterListener.onFilterSelected(selectedType, selectedBrandId);
                    try {
                        dismiss();
                    } catch (Exception ignored) {}
                }
            });

            applyButton.setFocusable(true);

        }catch (Exception ignored){}
        return view;
    }
}
