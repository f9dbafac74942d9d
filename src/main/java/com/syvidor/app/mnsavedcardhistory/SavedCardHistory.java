/*
 * Shows the signed-in customer's saved payment cards and lets the customer delete them. On create
 * it builds the list and delete endpoint URLs from the stored base URL, then posts the customer id
 * to the list endpoint. The reply either reveals the empty view or inflates one row per card into
 * the list layout. Each row's delete area gets a listener that, through a confirmation dialog,
 * posts to the delete endpoint and removes the row on success. With no customer id, no request is
 * made and the empty view is shown.
 */
package com.syvidor.app.mnsavedcardhistory;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.account.CartPreferences;
import app.account.LoginPreferences;
import app.network.JsonResponseTask;
import app.network.ResponseCallback;
import storage.LocalStore;

import com.syvidor.app.R;
import com.syvidor.app.mn_activity.SplashActivity;
import com.syvidor.app.mn_app_navigation.Ced_NavigationActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SavedCardHistory extends AppCompatActivity {
    public CartPreferences cartPreferences;
    /**
     * Also read by ConfirmDeleteListener for the customer id of each delete.
     */
    public LoginPreferences sessionManager;
    public LocalStore localStore;
    LinearLayout cardListLayout, emptyLayout;
    ArrayList<HashMap<String, String>> cardList;
    FrameLayout backLayout;
    /**
     * requestJson carries the customer id for the list request; deleteRequest is shared by every
     * delete and refilled on each confirmation.
     */
    JSONObject requestJson, deleteRequest;
    JSONArray cardArray = null;
    JSONObject responseJson = null;
    String lastResponse = "";
    /**
     * Both are built in onCreate; deleteUrl is read by ConfirmDeleteListener when a delete is
     * confirmed.
     */
    String cardsUrl, deleteUrl;


    /**
     * Checks "success" before reading "data", so a failure response without a "data" array
     * shows the empty view.
     */
    private void populateCards(String response) throws JSONException {
        Log.i("userdetaaail12", "d1");
        responseJson = new JSONObject(response);
        Log.i("userdetaaail12", "d2");
        String success = responseJson.getString("success");
        Log.i("userdetaaail12", "d3: " + success);
        if (success.equals(Boolean.FALSE) || success.equals("false")) {
            emptyLayout.setVisibility(View.VISIBLE);
            return;
        }
        Log.i("userdetaaail12", "d4");
        // Each element needs all five string keys, or getString throws; rows added before the bad
        // element stay and the rest are skipped.
        JSONArray cards = responseJson.getJSONArray("data");
        for (int i = 0; i < cards.length(); i++) {
            JSONObject c = cards.getJSONObject(i);
            String public_hash = c.getString("public_hash");
            String card_number = c.getString("card_number");
            String last_digit = c.getString("last_digit");
            String card_type = c.getString("card_type");
            String expiry_date = c.getString("expiry_date");
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("public_hash", public_hash);
            map.put("card_number", card_number);
            map.put("last_digit", last_digit);
            map.put("card_type", card_type);
            map.put("expiry_date", expiry_date);
            // Inflated without a parent; this row view is handed to the delete listener, so a
            // successful delete removes exactly this row.
            final View holder = View.inflate(this, R.layout.item_savedcard_history, null);
            final TextView cardNumberView = (TextView) holder.findViewById(R.id.card_number);
            TextView expiryDate = (TextView) holder.findViewById(R.id.expiry_date);
            final ImageView deleteIcon = (ImageView) holder.findViewById(R.id.imgDelete);
            ImageView cardImage = (ImageView) holder.findViewById(R.id.imgCard);
            RelativeLayout deleteItem = (RelativeLayout) holder.findViewById(R.id.relativeDelete);
            // Card brand icon; unknown types fall back to Visa
            Drawable drawable;
            // Codes match exactly and are case-sensitive: "mc" gives the Mastercard icon, but "MC"
            // falls through to Visa.
            if (c.getString("card_type").equals("vi")) {
                drawable = getResources().getDrawable(R.drawable.ic_visa);
            } else if (c.getString("card_type").equals("mc")) {
                drawable = getResources().getDrawable(R.drawable.ic_mastercard);

            } else if (c.getString("card_type").equals("ae")) {
                drawable = getResources().getDrawable(R.drawable.ic_amex);
            } else if (c.getString("card_type").equals("di")) {
                drawable = getResources().getDrawable(R.drawable.ic_discover);

            } else if (c.getString("card_type").equals("dn")) {
                drawable = getResources().getDrawable(R.drawable.ic_diners);
            } else if (c.getString("card_type").equals("jcb")) {
                drawable = getResources().getDrawable(R.drawable.ic_jcb);

            } else if (c.getString("card_type").equals("mi")) {
                drawable = getResources().getDrawable(R.drawable.ic_maestro);
            } else {
                drawable = this.getResources().getDrawable(R.drawable.ic_visa);
            }
            cardImage.setImageDrawable(drawable);
            cardNumberView.setText(card_number);
            expiryDate.setText(expiry_date);
            // The click target is the delete area rather than the icon, and the listener keeps
            // this card's hash, so each row deletes only its own card.
            deleteItem.setOnClickListener(new CardDeleteListener(this, public_hash, holder));
            cardListLayout.addView(holder);
        }
    }

    /**
     * Posts requestJson to the list URL through JsonResponseTask; the callback stores the raw body
     * in lastResponse, then chooses between the empty view and populateCards.
     */
    public void fetchCards() {
        try {
            new JsonResponseTask(new ResponseCallback() {
                public void onResponse(Object response) throws JSONException {
                    lastResponse = response.toString();
                    Log.i("userdetaaail12", "d11");
                    // A null body or a missing or null "data" value is treated as having no cards.
                    if (lastResponse.trim().equals("null") || new JSONObject(lastResponse).isNull("data")) {
                        // Posted with runOnUiThread so the visibility change runs on the UI
                        // thread, whichever thread the callback arrives on.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Log.i("userdetaaail12", "d12");
                                emptyLayout.setVisibility(View.VISIBLE);
                            }
                        });
                    } else {
                        Log.i("userdetaaail12", "d13");
                        // Reached only when "data" is present; a body without "success" still
                        // throws JSONException inside populateCards.
                        populateCards(response.toString());
                    }

                }
            }, this, "POST", requestJson.toString()).execute(new String[]{cardsUrl});

        } catch (Exception e) {
            // Any exception while building or starting the request sends the user to
            // SplashActivity, started as a fresh task that clears the existing back stack.
            Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_savedcard_history);
        backLayout = (FrameLayout) findViewById(R.id.butBack);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("sdcdsc", "d:");
                onBackPressed();
            }
        });
        requestJson = new JSONObject();
        cartPreferences = new CartPreferences(this);
        sessionManager = new LoginPreferences(this);
        localStore = new LocalStore(this);
        cardListLayout = (LinearLayout) findViewById(R.id.defaultaddress);
        deleteRequest = new JSONObject();
        // No separator is added, so a base URL ending in "/" yields base + "rest/V1/..."; the
        // stored base URL's own trailing slash is what divides the two.
        cardsUrl = sessionManager.getBaseUrl() + "rest/V1/mobiconnect/customer/stored-cards";
        deleteUrl = sessionManager.getBaseUrl() + "rest/V1/mobiconnect/customer/delete-stored-cards";
        emptyLayout = (LinearLayout) findViewById(R.id.linearEmptyItemSaved);
        // Every field the request and its callbacks read is assigned above this point, so
        // fetchCards only runs after setup; a null customer id skips the request.
        if (sessionManager.getCustomerId() != null) {
            try {
                requestJson.put("customer_id", sessionManager.getCustomerId());
                cardList = new ArrayList<HashMap<String, String>>();
                cardList.clear();
                fetchCards();
            } catch (JSONException e) {
            }
        } else {
            // Without a customer id, the cart count on Ced_NavigationActivity is reset to "0" and
            // the empty view is shown.
            Ced_NavigationActivity.cartItemsCount = "0";
            runOnUiThread(new Runnable() {
                public void run() {
                    emptyLayout.setVisibility(View.VISIBLE);
                }
            });
        }
    }


}
