/*
 * Turns one category search response into list rows, led by an "All" row for the typed query. It
 * then asks the UI thread to show or hide the no-result text and refresh the list.
 * SearchPageActivity makes a new instance per request, so its query and rows belong to that
 * request alone.
 */
package com.syvidor.app.mnSearch;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Handles a category search response on an OkHttp background thread. It fills its own rows, which
 * UpdateCategoriesRunnable puts into activity.searchCat on the UI thread with all view changes.
 */
class CategorySearchCallback implements Callback {

    final SearchPageActivity activity;
    final String query;
    /**
     * Starts empty and is filled only in onResponse; the marker branch leaves it empty.
     */
    final ArrayList<HashMap<String, String>> rows = new ArrayList<>();

    CategorySearchCallback(final SearchPageActivity activity, final String query) {
        this.activity = activity;
        this.query = query;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // A failed or cancelled call posts nothing to the UI thread and leaves searchIdle false,
        // as the text listener set it before sending.
        call.cancel();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        String jsonResponse = response.body().string();

        // The marker is looked for in the raw body text before any JSON parsing, so it matches
        // anywhere in the body.
        if (jsonResponse.contains(SearchPageActivity.NO_CATEGORY_MARKER)) {
            activity.runOnUiThread(new ShowNoResultRunnable(CategorySearchCallback.this));
        } else {
            try {
                // remove no result message
                activity.runOnUiThread(new HideNoResultRunnable(CategorySearchCallback.this));

                // add all item
                HashMap<String, String> allRow = new HashMap<>();
                // Id "0" is also the category id the search icon and keyboard action send; for
                // query "shoe" this row reads "All 'shoe' Result".
                allRow.put("id", "0");
                allRow.put("name", "All");
                allRow.put("display_text", "All '" + query + "' Result");
                rows.add(allRow);

                // A body that is not an array holding a "data" object, or that lacks a key read
                // below, throws JSONException, which is swallowed; the "All" row is already added,
                // so the list then shows just that row.
                JSONArray jsonArray = new JSONArray(jsonResponse);
                JSONObject data = jsonArray.getJSONObject(0).getJSONObject("data");
                activity.list_call_finish = true;
                if (data.getString("success").equals("true") || data.getString("success").equals(true)) {
                    jsonArray = data.getJSONArray("categories");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObj = jsonArray.getJSONObject(i);
                        String id = jsonObj.getString("id");
                        String name = jsonObj.getString("name");
                        String display_text = jsonObj.getString("display_text");
                        int product_count = jsonObj.getInt("product_count");

                        // Only categories with a positive product count get a row; counts 4, 0 and
                        // 1 add two rows after "All".
                        if (product_count != 0 && product_count >= 1) {
                            HashMap<String, String> itemSearch = new HashMap<>();
                            itemSearch.put("id", id);
                            itemSearch.put("name", name);
                            itemSearch.put("display_text", display_text);
                            rows.add(itemSearch);
                        }
                    }
                }
            } catch (JSONException ignored) {
            }
        }

        // Runs after both branches. After the no-result branch, rows is empty, so the list gets
        // hidden.
        activity.runOnUiThread(new UpdateCategoriesRunnable(CategorySearchCallback.this));
        // Set once the update is posted, which can be before it has run on the UI thread.
        activity.searchIdle = true;
    }
}
