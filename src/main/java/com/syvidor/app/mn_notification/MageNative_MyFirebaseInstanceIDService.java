/*
 * Reacts to a new Firebase token by subscribing to the "news" topic and posting the token, with
 * device and customer ids, to the backend's setdevice endpoint. sendTokenToServer collects the
 * base URL, access key and customer id from LoginPreferences and builds the fields.
 * postDeviceRequest wraps them under "parameters", sends them asynchronously and logs the reply.
 */
package com.syvidor.app.mn_notification;

import android.util.Log;

import com.syvidor.app.mn_app_navigation.Ced_NavigationActivity;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.io.IOException;

import app.network.ClientFactory;

import app.account.LoginPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class MageNative_MyFirebaseInstanceIDService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        // The token comes straight from the callback, so no fetch through FirebaseMessaging is
        // needed.
        sendTokenToServer(token);
    }

    private void sendTokenToServer(String token) {
        JSONObject postparameters = new JSONObject();
        FirebaseMessaging.getInstance().subscribeToTopic("news");
        String baseurl, accessKey, customerId, stringUrl;
        LoginPreferences session = new LoginPreferences(getApplicationContext());
        baseurl=session.getBaseUrl();
        stringUrl=baseurl+"rest/V1/mobinotifications/setdevice";
        accessKey=session.getAccessKey();
        String storedCustomerId= session.getCustomerId();
        // A customer with no stored id is sent as "0".
        if (storedCustomerId==null){
            customerId ="0";
        }else {
            customerId =storedCustomerId;
        }
        try {
            // Here the token key is "Token", and the request carries only the Authorization
            // header, with no Mobiconnectheader.
            postparameters.put("Token", token);
            postparameters.put("type", "2");
            postparameters.put("device_id", Ced_NavigationActivity.deviceId);
            postparameters.put("customer_id", customerId);
            Log.i("Responsefirebase", "d: "+stringUrl+"  "+ postparameters.toString());
            postDeviceRequest(
                    postparameters,
                    stringUrl, accessKey);

        } catch (Exception e) {
        }
    }

    public void postDeviceRequest(JSONObject post, String stringUrl, String accessKey) {

        // If wrapping fails, the request still goes out with an empty object as its body.
        JSONObject postparameter = new JSONObject();
        try {
            postparameter.put("parameters", post);

        } catch (JSONException e) {

        }

        OkHttpClient client = ClientFactory.createClient();

        RequestBody body = RequestBody.create(
                MediaType.get("application/json; charset=utf-8"), String.valueOf(postparameter));
        Request request = new Request.Builder()
                .addHeader("Authorization", "Bearer " + accessKey)
                .url(stringUrl)
                .post(body)
                .build();
        // The call is queued and this method returns at once. Failures are cancelled silently and
        // responses are only logged.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String myResponse = response.body().string();
                Log.i("postmanclientrequrl", "setdeviceres: " + myResponse);

            }
        });
    }
}
