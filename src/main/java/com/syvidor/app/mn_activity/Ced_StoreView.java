/*
 * Lets the user pick a store from the server's list and switches the app to it. onCreate fetches
 * the list, and its callback saves the raw JSON and calls showStoreDialog. That method parses the
 * JSON into two parallel lists of names and ids and shows a single-choice dialog with the current
 * store checked. Picking an entry saves its id and calls the set-store endpoint; on success it
 * stores and applies the returned language and restarts the app from SplashActivity. No layout is
 * set, so the dialog is the screen's only interface.
 */
package com.syvidor.app.mn_activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;

import app.account.LoginPreferences;
import app.network.JsonResponseTask;
import app.network.NetworkUtils;
import app.network.ResponseCallback;

import com.syvidor.app.R;
import com.syvidor.app.mainHelper.LocaleHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Ced_StoreView extends Activity{
    LoginPreferences appConfig ;
    String storeListUrl = "";
    String setStoreUrl = "";
    /**
     * Loop temporaries in showStoreDialog; after parsing they hold the last entry, not the user's
     * choice.
     */
    String selectedStoreId, selectedStoreName;
    /**
     * Kept parallel: index i of storeNames names the store whose id is at index i of storeIds.
     */
    ArrayList<String> storeNames, storeIds;
    /**
     * -1 leaves every dialog entry unchecked.
     */
    int selectedIndex = -1;
    String storeJson;
    JSONObject storeResponse;
    JSONArray storeData;
    LocaleHelper localeHelper;

    private void showStoreDialog() {
        try {
            storeResponse = new JSONObject(storeJson);
            storeData = storeResponse.getJSONArray("store_data");
            // Example: [{store_id:"1",name:"Main"},{store_id:"2",name:"Second"}] gives names
            // ["Main","Second"] and ids ["1","2"].
            for (int i = 0; i < storeData.length(); i++) {
                JSONObject eachElement = storeData.getJSONObject(i);
                selectedStoreId = eachElement.getString("store_id");
                selectedStoreName = eachElement.getString("name");
                storeNames.add(selectedStoreName);
                storeIds.add(selectedStoreId);
            }

            final CharSequence[] charSequenceItems = storeNames.toArray(new CharSequence[storeNames.size()]);
            final CharSequence[] charSequenceStoreIds = storeIds.toArray(new CharSequence[storeIds.size()]);

            if(appConfig.getStoreId() != null) {
                // indexOf returns -1 when the saved id is not in the list, so the dialog then
                // opens with nothing checked.
                selectedIndex = storeIds.indexOf(appConfig.getStoreId());
            }
            final Dialog dialog = new Dialog(this);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(Html.fromHtml("<font color='#000000'>" +getResources().getString(R.string.selectwebstore) +"</font>"));
            builder.setSingleChoiceItems(charSequenceItems, selectedIndex, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                    // The id is saved before the server call, so it stays saved even if the call
                    // fails or returns a success value other than "true".
                    appConfig.setStoreId((String) charSequenceStoreIds[which]);

                    JsonResponseTask jsonResponseTask = new JsonResponseTask(new ResponseCallback() {
                        @Override
                        public void onResponse(Object output) throws JSONException {
                            String response = output.toString();
                            JSONObject resObj = new JSONObject(response);
                            if (resObj.getString("success").equals("true")) {
                                // Keeps the language part of the locale, e.g. "fr_FR" gives "fr";
                                // a code without "_" is used whole.
                                String[] localeCodeParts = resObj.getString("locale_code").split("_");
                                String localeCode = localeCodeParts[0];
                                appConfig.setStoreLocale(localeCode);
                                localeHelper.setLocale(localeCode, getApplicationContext());
                                // Restarting in a cleared task rebuilds every screen with the new
                                // store and locale.
                                Intent redirect = new Intent(getApplicationContext(), SplashActivity.class);
                                redirect.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                redirect.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(redirect);
                                overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                            }
                        }
                    },Ced_StoreView.this);
                    // The chosen id is appended to the path, e.g. ".../setstore/2".
                    jsonResponseTask.execute(new String[]{setStoreUrl + (String) charSequenceStoreIds[which]});
                }
            });
            AlertDialog alert = builder.create();
            alert.show();

        } catch (JSONException e) {
            // A list response without store_data, or with entries missing store_id or name,
            // restarts the app at SplashActivity.
            Intent redirect = new Intent(getApplicationContext(), SplashActivity.class);
            redirect.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            redirect.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(redirect);
            overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        appConfig = new LoginPreferences(getApplicationContext());
        storeListUrl = appConfig.getBaseUrl() + "rest/V1/mobiconnectstore/getlist";
        setStoreUrl = appConfig.getBaseUrl() + "rest/V1/mobiconnectstore/setstore/";
        storeNames = new ArrayList<>();
        storeIds = new ArrayList<>();
        localeHelper = new LocaleHelper();

        // The list arrives asynchronously, and the dialog can only be built once storeJson is set
        // in this callback.
        JsonResponseTask jsonResponseTask = new JsonResponseTask(new ResponseCallback() {
            @Override
            public void onResponse(Object output) {
                storeJson = output.toString();
                showStoreDialog();
            }
        },Ced_StoreView.this);
        jsonResponseTask.execute(new String[]{storeListUrl});

    }
    @Override
    protected void onResume() {
        new NetworkUtils(getApplicationContext());
        // When offline, the no-connection screen is pushed on top; otherwise the options menu is
        // rebuilt.
        if (!NetworkUtils.isOnline(this)) {
            Intent redirect = new Intent(getApplicationContext(), Ced_NoInternetconnection.class);
            startActivity(redirect);
            overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);

        } else {
            invalidateOptionsMenu();
        }
        super.onResume();
    }
}
