/*
 * Receives the refine request's outcome on OkHttp's callback thread and posts all UI work to the
 * activity's main thread. A response first posts ResetLoadingRunnable, then stores the body in
 * activity.responseBody. It then posts the success or fail dialog runnable, depending on whether
 * the JSON field success is the text true. Because the reset is posted first, old dialogs are
 * dismissed before a new one appears.
 */
package com.syvidor.app.mn_customer;

import android.widget.Toast;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

class RefineLocationCallback implements Callback {
    final MapsRefineActivity activity;
    /**
     * The coordinates exactly as sent, passed on to whichever dialog is shown.
     */
    final String latitude, longitude;

    RefineLocationCallback(MapsRefineActivity activity, String latitude, String longitude) {
        this.activity = activity;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public void onFailure(final Call call, final IOException e) {
        // A call cancelled by requestRefinedLocation was replaced by a newer request, which now
        // owns the loader, so only a real failure resets it and tells the user.
        if (call.isCanceled()) {
            return;
        }
        call.cancel();
        activity.runOnUiThread(new ResetLoadingRunnable(this));
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity.getApplicationContext(),
                        "Can’t connect . please check your network connection.", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onResponse(final Call call, final Response response) throws IOException {
        activity.runOnUiThread(new ResetLoadingRunnable(this));
        activity.responseBody = response.body().string();

        try {
            JSONObject jsonObject = new JSONObject(activity.responseBody);

            // A body that is not JSON, or has no success field, throws JSONException. The loader
            // has already been reset, and no dialog is shown.
            String success = jsonObject.getString("success");

            if (success.equals(Boolean.TRUE) || success.equals("true")) {
                activity.runOnUiThread(new ShowSuccessDialogRunnable(this));
            } else {
                activity.runOnUiThread(new ShowFailDialogRunnable(this));
            }
        } catch (JSONException exception) {
        }
    }
}
