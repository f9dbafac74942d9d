/*
 * OkHttp callback for a delivery-date request. A good reply is an array whose first object has a
 * boolean success and a data array of date strings. These dates replace deliveryDates, the first
 * one is shown, and a TimeSlotAdapter is built and attached on the UI thread. Time slots for the
 * first date are then fetched. A network failure sends the same request again, while an
 * unsuccessful or unreadable reply leaves the list empty and stops.
 */
package com.syvidor.app.mn_checkout_addon;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

class ShippingMethodsCallback implements Callback {
    final ShippingAndPaymentMethodListActivity activity;
    final String regionId, region;
    ShippingMethodsCallback(ShippingAndPaymentMethodListActivity shippingAndPaymentMethodListActivity, String idOfRegion, String regionName) {
        activity=shippingAndPaymentMethodListActivity;
        regionId=idOfRegion;
        region=regionName;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        String outputString = String.valueOf(e);
        Log.i("outputString", "e: " + outputString);
        // The request is repeated at once with the same region arguments, with no delay or retry
        // count.
        call.cancel();
        activity.fetchDeliveryDates(regionId,region);

    }

    @Override
    public void onResponse(Call call, Response response) {
        // The old list is cleared up front, so any early return leaves no stale dates behind.
        activity.deliveryDates.clear();
        if (response.body() != null) {
            try {
                // The body can be read only once, so it is kept in a string before parsing.
                String body = response.body().string();
                JSONArray json = null;
                json = new JSONArray(body);
                JSONObject jsonObject = json.getJSONObject(0);
                JSONArray dateStrings = null;
                if (jsonObject.getBoolean("success")) {
                    dateStrings = jsonObject.getJSONArray("data");
                    activity.deliveryDates = new ArrayList<>();
                    if (dateStrings != null) {
                        for (int i = 0; i < dateStrings.length(); i++) {
                            activity.deliveryDates.add(dateStrings.getString(i));
                        }

                    }
                    activity.showDeliveryDate(activity.deliveryDates.get(0));
                    // The cast holds because deliveryDates was just replaced with an ArrayList.
                    activity.dateAdapter = new TimeSlotAdapter(activity, (ArrayList<String>) activity.deliveryDates, activity.selectedDateIndex, new PaymentMethodResponseCallback(this));
                }else{
                    return;
                }

            } catch (JSONException | IOException e) {
                return;
            }
            try {
                activity.runOnUiThread(new SetAdapterRunnable(this));
            } catch (Exception e) {
            }
            // Time slots are fetched for the same first date that was just shown, so the display
            // and the slots match.
            String date = activity.deliveryDates.get(0);
            activity.fetchTimeSlots(date,regionId,region);
        }
    }
}
