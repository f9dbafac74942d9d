/*
 * Fetches the current Firebase Cloud Messaging token during an IntentService call and registers it
 * with the store backend. onHandleIntent asks FirebaseMessaging for the token, and its completion
 * listener passes a successful result to registerToken. registerToken saves the token in
 * LoginPreferences, subscribes to the "news" topic, builds the device fields and hands them to
 * postDevice. postDevice wraps them under "parameters" and sends an asynchronous JSON POST whose
 * reply is only logged. Any exception along the way ends registration without a trace.
 */
package com.syvidor.app.mn_notification;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.syvidor.app.R;
import com.syvidor.app.mn_app_navigation.Ced_NavigationActivity;
import com.google.firebase.messaging.FirebaseMessaging;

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

public class FcmTokenRegistrationService extends IntentService {

    /**
     * Assigned in registerToken and read by postDevice for the access key, so postDevice depends
     * on registerToken having run first.
     */
    public LoginPreferences session;

    public FcmTokenRegistrationService() {
        super("FcmTokenRegistrationService");
    }

    private void registerToken(String token) {
        try{
            JSONObject postparameters=new JSONObject();

            session = new LoginPreferences(FcmTokenRegistrationService.this);

            session.setFirebaseToken(token);
            String storedCustomerId= session.getCustomerId();
            // A customer with no stored id is sent as "0".
            String customerId = "0";
            if (storedCustomerId!=null){
                customerId =storedCustomerId;
            }
            FirebaseMessaging.getInstance().subscribeToTopic("news");
            // The endpoint is the stored base URL plus a fixed REST path, so the base URL must end
            // with "/" for the two to join correctly.
            String url=session.getBaseUrl()+"rest/V1/mobinotifications/setdevice";
            postparameters.put("token",token);
            postparameters.put("type", "2");
            postparameters.put("customer_id", customerId);
            // device_id is read from a static field of Ced_NavigationActivity at the moment of the
            // call.
            postparameters.put("device_id", Ced_NavigationActivity.deviceId);

            postDevice(postparameters,url);
            Log.i("Responsefirebase", "d: "+url+"  "+ postparameters.toString());
        }catch (Exception e){

        }
    }


    public void postDevice(JSONObject post, String serverEndPoint) {

        JSONObject postparameter = new JSONObject();
        try {
            // The body takes the shape {"parameters": {token, type, customer_id, device_id}}.
            postparameter.put("parameters", post);
            OkHttpClient client = ClientFactory.createClient();

            RequestBody body = RequestBody.create(
                    MediaType.get("application/json; charset=utf-8"), String.valueOf(postparameter));
            Request request = new Request.Builder()
                    .addHeader("Authorization", "Bearer " + session.getAccessKey())
                    .addHeader("Mobiconnectheader", getApplicationContext().getResources().getString(R.string.header))
                    .url(serverEndPoint)
                    .post(body)
                    .build();
            // enqueue returns at once, so registerToken logs the request before any reply arrives.
            // The callbacks run later on OkHttp's worker threads.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    call.cancel();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final String myResponse = response.body().string();
                    Log.i("Responsefirebase", "myresponse " + myResponse);

                }
            });
        } catch (JSONException e) {

        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registers the "my_channel_01" channel with default importance each time the service is
        // created. Recreating an existing channel id does not add a second channel.
        NotificationChannel chan = new NotificationChannel("my_channel_01", "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(chan);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
                this, "my_channel_01")
                .setContentTitle("Service is running")
                .setContentText("FCM Token Registration Service")
                .setSmallIcon(R.drawable.ic_notification);

        notificationBuilder.build();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    // A failed token fetch is dropped without a retry. This listener runs after
                    // onHandleIntent has returned.
                    if (!task.isSuccessful())
                        return;
                    String token = task.getResult();
                    registerToken(token);
                }
            });
        } catch (Exception e) {
        }

    }

}
