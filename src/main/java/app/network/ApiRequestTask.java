/*
 * Runs one authenticated HTTP request off the UI thread and hands the raw response body to a
 * ResponseCallback. onPreExecute shows a loading dialog, and doInBackground sends a GET or POST
 * through a client from ClientFactory, using the first execute argument as the URL. onPostExecute
 * then dismisses the dialog and either calls the listener or, if NetworkUtils reports no
 * connection, opens Ced_NoInternetconnection. The succeeded and responseCode fields are written on
 * the worker thread and read later in onPostExecute. Each request also records its outcome through
 * LocalStore.setLastRequestSucceeded.
 */
package app.network;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.syvidor.app.R;
import com.syvidor.app.mainHelper.LoadingDialog;
import com.syvidor.app.mn_activity.Ced_NoInternetconnection;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

import app.account.LoginPreferences;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import storage.LocalStore;

public class ApiRequestTask extends AsyncTask<String, String, String> {
    public ResponseCallback listener;
    String method;
    Activity activity;
    HashMap<String, String> params;
    LoadingDialog progressDialog;
    LoginPreferences tokenStore;
    /**
     * Starts true and is only ever cleared, so any failure in the background step sends
     * onPostExecute to its failure branch.
     */
    boolean succeeded = true;
    int responseCode;
    /**
     * Neither constructor sets this, so it stays empty and onPreExecute shows the dialog whenever
     * activity is non-null.
     */
    String message = "";

    String url;
    LocalStore localStore;

    public ApiRequestTask(ResponseCallback delegate, Activity activity) {

        this.listener = delegate;
        this.activity = activity;
        this.method= "GET";
        this.localStore = new LocalStore(activity);
        tokenStore = new LoginPreferences(this.activity);

    }


    /**
     * type chooses the branch in doInBackground: exactly "GET" sends a GET, and any other value,
     * including "get", sends a POST whose body is built from params.
     */
    public ApiRequestTask(ResponseCallback delegate, Activity activity, String type, HashMap<String, String> params) {

        this.listener = delegate;
        this.activity = activity;
        this.method= type;
        this.params = params;
        this.localStore = new LocalStore(activity);

        tokenStore = new LoginPreferences(this.activity);

    }

    /**
     * Joins the entries as key=value pairs separated by '&', URL-encoding both sides as UTF-8, in
     * HashMap iteration order. Example: {"q":"a b"} gives "q=a+b", and an empty map gives an empty
     * string. A null map or a null value throws, and executePost catches that as a failed request.
     */
    private String encodeParams(HashMap<String, String> params) throws UnsupportedEncodingException {

        StringBuilder result = new StringBuilder();
        boolean first = true;

        for (Map.Entry<String, String> entry : params.entrySet()) {

            if (first) {
                first = false;
            } else {
                result.append("&");
            }

            result.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                    .append("=")
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));

        }
        return result.toString();
    }


    /**
     * Returns the body on success and an empty string otherwise, so callers tell the two apart by
     * the succeeded field, not the return value. The bearer token and the header resource are read
     * each time the method is called.
     */
    public String executeGet(String url) {
        String result = "";

        try {
            OkHttpClient client = ClientFactory.createClientForActivity(activity);

            Request request = new Request.Builder()
                    .addHeader("Authorization", "Bearer "+ tokenStore.getAccessKey())
                    .addHeader("Mobiconnectheader", this.activity.getResources().getString(R.string.header))
                    .url(url)
                    .get()
                    .build();

            try (Response response = client.newCall(request).execute()) {
                responseCode = response.code();
                // Only 200 counts as success. Any other status leaves result as "" and marks the
                // task failed.
                if (responseCode == 200) {
                    //get response body
                    result = response.body().string();

                    localStore.setLastRequestSucceeded(true);

                } else {
                    localStore.setLastRequestSucceeded(false);
                    succeeded = false;

                }
            }

        } catch (Exception e) {
            // Network errors, timeouts and client-creation failures all end here, leaving result
            // empty.
            e.printStackTrace();
            succeeded = false;
            localStore.setLastRequestSucceeded(false);
        }

        return result;

    }

    public String executePost(String url) {
        String result = "";

        try {

            // The request body is the key=value string from encodeParams, sent with the media type
            // given below.
            String encodedParams = encodeParams(params);

            OkHttpClient client = ClientFactory.createClientForActivity(activity);

            RequestBody body = RequestBody.create(
                    MediaType.get("application/json; charset=utf-8"), encodedParams);

            Request.Builder requestBuilder = new Request.Builder()
                    .addHeader("Authorization", "Bearer "+ tokenStore.getAccessKey())
                    .addHeader("Mobiconnectheader", this.activity.getResources().getString(R.string.header))
                    .url(url)
                    .post(body);

            Request request = requestBuilder.build();

            try (Response response = client.newCall(request).execute()) {
                responseCode = response.code();

                // Same rule as executeGet: only 200 stores the body, and any other status returns
                // an empty string.
                if (responseCode == 200) {

                    result = response.body().string();
                    localStore.setLastRequestSucceeded(true);

                } else {
                    localStore.setLastRequestSucceeded(false);
                    succeeded = false;

                }
            }


        } catch (Exception e) {
            e.printStackTrace();
            succeeded = false;
            localStore.setLastRequestSucceeded(false);

        }

        return result;

    }


    @Override
    protected String doInBackground(String... params) {
        // Only the first argument is used, as the URL for either method.
        url = params[0];
        String result = "";
        //We separate the request types
        if (method.equals("GET")) {
            result = executeGet(params[0]);

        } else {
            result = executePost(params[0]);

        }
        return result;

    }

    @Override
    protected void onPostExecute(String result) {

        super.onPostExecute(result);

        // The listener is called before the dialog is dismissed, and a JSONException from it is
        // caught, so the dismissal still happens.
        if (succeeded) {
            try {
                listener.onResponse(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
            } finally {
                // Cleared in finally, even if dismiss threw, so this task does not touch the
                // dialog again.
                progressDialog = null;
            }
        } else {
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
            } finally {
                progressDialog = null;
            }

            // On failure the listener is not called; the only visible effect is the no-connection
            // screen, shown when NetworkUtils reports no connection.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new NetworkUtils(activity);
                    if (!NetworkUtils.isConnected(activity)) {
                        if (activity != null) {
                            Intent intent = new Intent(activity, Ced_NoInternetconnection.class);
                            activity.startActivity(intent);
                        }
                    }
                }
            });
        }
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog is created only with a non-null activity, and onPostExecute checks for null
        // before dismissing it.
        if (message.isEmpty() && activity != null) {
            progressDialog = new LoadingDialog(activity);
            progressDialog.show();
        }
    }

}
