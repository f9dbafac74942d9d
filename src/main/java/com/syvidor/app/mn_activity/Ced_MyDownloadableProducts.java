/*
 * onCreate wires the views, then posts the customer id, the hash key and, when one is stored, the
 * store id to the downloadable-products endpoint. The task's callback hands the response text to
 * showDownloads. That method fills the downloads list and either shows the empty layout or binds a
 * two-line SimpleAdapter over that same list. The click listener indexes downloads by row
 * position, so the list must stay in the order the adapter shows.
 */
package com.syvidor.app.mn_activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.appcompat.app.AppCompatActivity;

import com.syvidor.app.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.account.LoginPreferences;
import app.network.FileDownloadTask;
import app.network.JsonResponseTask;
import app.network.ResponseCallback;

/**
 * The account's "My downloads": the downloadable products the customer has bought, one row per
 * link. A tap downloads the link's file, the way the product page downloads a sample.
 */
public class Ced_MyDownloadableProducts extends AppCompatActivity {

    ListView downloadList;
    LinearLayout emptyItemLayout;
    FrameLayout backButton;
    LoginPreferences session;
    /**
     * Only showDownloads fills this list, and it also backs the adapter, so a row's position is
     * its index here.
     */
    ArrayList<HashMap<String, String>> downloads = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_my_downloadable_products);

        session = new LoginPreferences(Ced_MyDownloadableProducts.this);
        downloadList = findViewById(R.id.listDownloads);
        emptyItemLayout = findViewById(R.id.linearEmptyItem);
        backButton = findViewById(R.id.butBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        downloadList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HashMap<String, String> item = downloads.get(position);
                // The row's title and URL come from the same map the row displays.
                new FileDownloadTask(getApplicationContext(), item.get("link_title")).execute(new String[]{item.get("link_url")});
            }
        });

        // Sent like the order list's request: the customer, the stored hash key and the store.
        JSONObject requestParams = new JSONObject();
        try {
            requestParams.put("customer_id", session.getCustomerId());
            // The hash key is the stored credentials' "Password" entry.
            requestParams.put("hashkey", session.getCredentials().get("Password"));
            if (session.getStoreId() != null) {
                requestParams.put("store_id", session.getStoreId());
            }
        } catch (Exception e) {
        }
        new JsonResponseTask(new ResponseCallback() {
            @Override
            public void onResponse(Object result) {
                // The raw response text is parsed in showDownloads.
                showDownloads(result.toString());
            }
        }, this, "POST", requestParams.toString()).execute(session.getBaseUrl() + "rest/V1/mobiconnect/customer/downloadableproducts/");
    }

    /**
     * Reads data.downloads[].{product_name, link_title, link_url}; header "false" opens the
     * unauthorized screen, and no rows show the empty layout.
     */
    private void showDownloads(String response) {
        try {
            JSONObject json = new JSONObject(response);
            // The header is checked before data is read, so an unauthorized answer is never parsed
            // as downloads.
            if (json.has("header") && json.getString("header").equals("false")) {
                Intent intent = new Intent(getApplicationContext(), Ced_UnAuthourizedRequestError.class);
                // CLEAR_TASK together with NEW_TASK empties the back stack, so back cannot return
                // to this screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                return;
            }
            // When "downloads" is missing or not an array, optJSONArray gives null and the loop
            // ends at once.
            JSONArray items = json.getJSONObject("data").optJSONArray("downloads");
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject object = items.getJSONObject(i);
                HashMap<String, String> item = new HashMap<>();
                // getString throws on a missing key, which ends the parsing. Rows already added
                // stay, so if the third entry lacks link_url, the first two still show.
                item.put("product_name", object.getString("product_name"));
                item.put("link_title", object.getString("link_title"));
                item.put("link_url", object.getString("link_url"));
                downloads.add(item);
            }
        } catch (Exception e) {
        }
        // The list is also empty when the response does not parse or data is missing.
        if (downloads.isEmpty()) {
            emptyItemLayout.setVisibility(View.VISIBLE);
            return;
        }
        // product_name fills the first line and link_title the second.
        downloadList.setAdapter(new SimpleAdapter(this, downloads, android.R.layout.simple_list_item_2,
                new String[]{"product_name", "link_title"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }
}
