/*
 * Shows sort choices as a bottom sheet of radio buttons. The options come from a JSON array in the
 * "data" argument, where each object gives a "value" and a "label". One button is made per option
 * and added to the layout's radio group, and the button whose value equals selectedKey is checked.
 * Checking a button sends that option's value to the listener's onSortSelected.
 */
package com.syvidor.app.mainDilalogFragments;

import listeners.FilterListener2;
import common.SortOption;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syvidor.app.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SortBottomDialogFragment extends BottomSheetDialogFragment {


    JSONArray optionsArray;
    List<SortOption> sortOptions;
    RadioGroup radioGroup;
    FilterListener2 selectionListener;
    /**
     * Holds the buttons built by the latest onCreateView; it is cleared first so that a rebuilt
     * view does not keep stale buttons.
     */
    ArrayList<RadioButton> radioButtons = new ArrayList<RadioButton>();
    /**
     * Value of the option to pre-check; "name" leaves every button unchecked.
     */
    String selectedKey;


    public SortBottomDialogFragment() {
    }

    public SortBottomDialogFragment(FilterListener2 selectionListener, String selectedKey) {

        this.selectionListener = selectionListener;
        this.selectedKey = selectedKey;
    }

    /**
     * Converts density-independent pixels using the screen density, rounding to the nearest pixel:
     * 40 dp at density 2.75 gives 110 px. It needs an attached activity.
     */
    public int dpToPx(int dp) {
        float density = getActivity().getResources().getDisplayMetrics().density;
        return Math.round((float) dp * density);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A system re-creation loses selectionListener and selectedKey, so the sheet closes.
        if(savedInstanceState!=null){
            dismiss();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The caller must set arguments: a null bundle makes the next line throw, and that call
        // sits outside any try.
        Bundle bundle = this.getArguments();
        String myData = bundle.getString("data");


        try {
            optionsArray = new JSONArray(myData);
        } catch (JSONException e) {
        }

        try {
            Log.i("searchnew", "s93" + optionsArray);
            sortOptions = new ArrayList<SortOption>();

            // Each element must be an object with string "value" and "label". The first bad
            // element throws and ends the loop, keeping the options read so far, so a third
            // element without "label" leaves two options.
            for (int i = 0; i < optionsArray.length(); i++) {
                Log.i("searchnew", "s931" + optionsArray);
                JSONObject option = null;

                option = optionsArray.getJSONObject(i);
                sortOptions.add(new SortOption(option.getString("value"), option.getString("label")));
                Log.i("searchnew", "s932" + optionsArray);
            }

            Log.i("searchnew", "s933" + optionsArray);

            Log.i("searchnew", "s94" + optionsArray);
        } catch (JSONException e) {
        }

        View view = inflater.inflate(R.layout.bottomsheet_sort, container, false);
        try {
            radioGroup = (RadioGroup) view.findViewById(R.id.radiogroup);
            radioGroup.clearCheck();
            RadioGroup rg = new RadioGroup(getActivity()); //create the RadioGroup
            rg.setOrientation(RadioGroup.VERTICAL);
            RadioButton rbn = null;
            radioButtons.clear();

            for (int i = 0; i < sortOptions.size(); i++) {
                rbn = new RadioButton(getActivity());
                rbn.setChecked(false);
                rg.jumpDrawablesToCurrentState();
                Log.i("sortdata", "d:  " + selectedKey +"  "+sortOptions.get(i).getValue());
                // "name" checks nothing, even an option whose value is "name"; otherwise only the
                // option matching selectedKey is checked.
                if ("name".equals(selectedKey)) {

                } else if (selectedKey != null && selectedKey.equals(sortOptions.get(i).getValue())) {

                    // The check is set before the listener below is attached, so preselecting a
                    // button does not call onSortSelected.
                    rbn.setChecked(true);

                } else {
                    rbn.setChecked(false);
                }
                final int position = i;

                rbn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {


                        // Only the newly checked button reports; the radio group unchecks the
                        // previous button, whose false callback is ignored.
                        if (b) {
                            try {
                                // Any exception from the listener call, including one from a null
                                // listener, is swallowed.
                                selectionListener.onSortSelected(sortOptions.get(position).getValue());
                            } catch (Exception ignored) {

                            }
                        }
                    }
                });
                rbn.setTextColor(getActivity().getResources().getColor(R.color.AppTheme));
                rbn.setButtonTintList(getActivity().getResources().getColorStateList(R.color.AppthemeGreen));

                // Each row is 40 dp tall, while the 10 bottom margin and the padding are raw
                // pixels, not dp.
                LinearLayout.LayoutParams rprms = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        dpToPx(40));
                rprms.setMargins(0, 0, 0, 10);

                rbn.setLayoutParams(rprms);
                rbn.setPadding(10, 0, 20, 0);
                rbn.setText(sortOptions.get(i).getLabel());
                radioButtons.add(rbn);
                radioGroup.addView(rbn);

            }

        } catch (Exception ignored) {

        }

        return view;
    }

}
