package com.syvidor.app.Countrypicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.syvidor.app.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import listeners.CountryPickedListener;

/**
 * A dialog listing every country Java's Locale knows, optionally with a search box that narrows the
 * list by name. The country tapped goes to the CountryPickedListener and the dialog closes. Made
 * with either builder; both change themselves in place, so their setters may be called as separate
 * statements.
 */
public class CountryPicker {
    /** setSortMode value that lists the countries by name; otherwise they come by code. */
    public static final int SORT_BY_NAME = 1;

    private CountryPickedListener listener;
    private boolean searchEnabled;
    private int sortMode;

    private CountryPicker(CountryPickedListener listener, boolean searchEnabled, int sortMode) {
        this.listener = listener;
        this.searchEnabled = searchEnabled;
        this.sortMode = sortMode;
    }

    public void setOnCountryPickerListener(CountryPickedListener listener) {
        this.listener = listener;
    }

    public void showDialog(Activity activity) {
        show(activity);
    }

    public void show(Activity activity) {
        List<Country> countries = new ArrayList<>();
        for (String code : Locale.getISOCountries()) {
            countries.add(new Country(code, new Locale("", code).getDisplayCountry()));
        }
        if (sortMode == SORT_BY_NAME) {
            Collections.sort(countries, new Comparator<Country>() {
                @Override
                public int compare(Country a, Country b) {
                    return a.getName().compareToIgnoreCase(b.getName());
                }
            });
        }

        final ArrayAdapter<Country> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, countries);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        if (searchEnabled) {
            EditText search = new EditText(activity);
            search.setHint(R.string.country_picker_search);
            search.setSingleLine(true);
            search.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    adapter.getFilter().filter(s);
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            content.addView(search, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        ListView list = new ListView(activity);
        list.setAdapter(adapter);
        content.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.country_picker_title)
                .setView(content)
                .create();
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Country country = adapter.getItem(position);
                dialog.dismiss();
                if (listener != null) {
                    listener.onCountryPicked(country);
                }
            }
        });
        dialog.show();
    }

    /** The builder that Ced_Register and ReceiptActivity use. */
    public static class CountryPickerBuilder {
        private CountryPickedListener listener;
        private boolean searchEnabled;
        private int sortMode;

        /** The dialog is shown on the activity given to show, so this one is not kept. */
        public CountryPickerBuilder context(Activity activity) {
            return this;
        }

        public CountryPickerBuilder withContext(Activity activity) {
            return context(activity);
        }

        public CountryPickerBuilder listener(CountryPickedListener listener) {
            this.listener = listener;
            return this;
        }

        public CountryPickerBuilder setListener(CountryPickedListener listener) {
            return listener(listener);
        }

        public CountryPickerBuilder setSearchEnabled(boolean searchEnabled) {
            this.searchEnabled = searchEnabled;
            return this;
        }

        public CountryPickerBuilder setSortMode(int sortMode) {
            this.sortMode = sortMode;
            return this;
        }

        /** The dialog has one look, so the style is not kept. */
        public CountryPickerBuilder setDialogStyle(int dialogStyle) {
            return this;
        }

        public CountryPicker build() {
            return new CountryPicker(listener, searchEnabled, sortMode);
        }
    }

    /** The builder that Ced_User_Profile uses. */
    public static class Builder {
        private CountryPickedListener listener;
        private boolean showSearch;

        /** The dialog is shown on the activity given to showDialog, so this one is not kept. */
        public Builder with(Activity activity) {
            return this;
        }

        public Builder listener(CountryPickedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setShowSearch(boolean showSearch) {
            this.showSearch = showSearch;
            return this;
        }

        /** The dialog has one look, so the style is not kept. */
        public Builder setDialogStyle(int dialogStyle) {
            return this;
        }

        public CountryPicker build() {
            return new CountryPicker(listener, showSearch, 0);
        }
    }
}
