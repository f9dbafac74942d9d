/*
 * Runs one authenticated GET or POST off the UI thread and delivers the JSON reply to a
 * ResponseCallback. On a 200 response the body string is wrapped as {"successresponse": body}.
 * onPostExecute looks for that key and passes either the whole wrapper or the first element of the
 * body parsed as a JSON array. Non-200 replies are returned raw, so they lack the key and the
 * listener is not called. Exceptions clear succeeded, and the failure path only dismisses the
 * dialog and, when offline, opens Ced_NoInternetconnection.
 */
package app.network;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.syvidor.app.R;
import com.syvidor.app.mainHelper.LoadingDialog;
import com.syvidor.app.mn_activity.Ced_NoInternetconnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.account.LoginPreferences;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import storage.LocalStore;

public class JsonResponseTask extends AsyncTask<String, String, String> {
    public ResponseCallback listener;
    String method, body;
    Activity activity;
    Context context;
    LoadingDialog progressDialog;
    LoginPreferences tokenStore;
    /**
     * Cleared only by an exception during the request; a non-200 status leaves it true.
     */
    boolean succeeded = true;
    int responseCode;
    /**
     * A non-empty message suppresses the loading dialog in onPreExecute.
     */
    String message = "";
    /**
     * Set only by the constructor given the message "showmaintanance", and read in the failure
     * branch of onPostExecute.
     */
    Boolean maintenanceFlag = false;
    String url;
    LocalStore localStore;
    /**
     * false, the default in every constructor but the last, makes onPostExecute parse the body as
     * a JSONArray and pass element 0.
     */
    boolean wrapAsObject = false;

    public JsonResponseTask(ResponseCallback delegate, Activity activity) {

        this.listener = delegate;
        this.activity = activity;
        this.method = "GET";

        this.localStore = new LocalStore(activity);
        tokenStore = new LoginPreferences(this.activity);

        wrapAsObject = false;
    }

    public JsonResponseTask(ResponseCallback delegate, Activity activity,String message) {

        this.listener = delegate;
        this.activity = activity;
        this.method = "GET";


        this.localStore = new LocalStore(activity);
        tokenStore = new LoginPreferences(this.activity);
        this.message=message;
        wrapAsObject = false;
    }

    public JsonResponseTask(ResponseCallback delegate, Context context, String type, String params, String message) {

        this.message=message;
        this.listener = delegate;
        this.context = context;
        // activity stays null when context is not an Activity, and the failure branch of
        // onPostExecute returns early in that case.
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
        this.method = type;
        this.body = params;
        this.localStore = new LocalStore(context);
        tokenStore = new LoginPreferences(this.activity);
        wrapAsObject = false;
    }

    public JsonResponseTask(ResponseCallback delegate, Activity activity, String type, String params, String message) {

        this.message=message;
        this.listener = delegate;
        this.activity = activity;
        this.method = type;
        this.body = params;

        // message must be non-null here, since equals is called on it.
        if(message.equals("showmaintanance")){
            this.maintenanceFlag = true;
        }else {
            this.maintenanceFlag = false;
        }

        this.localStore = new LocalStore(activity);
        tokenStore = new LoginPreferences(this.activity);
        wrapAsObject = false;
    }

    @SuppressLint("LongLogTag")
    public JsonResponseTask(ResponseCallback delegate, Activity activity, String type, String params) {

        this.listener = delegate;
        this.activity = activity;
        this.method = type;
        this.body = params;

        this.localStore = new LocalStore(activity);
        tokenStore = new LoginPreferences(this.activity);
        wrapAsObject = false;
    }

    @SuppressLint("LongLogTag")
    public JsonResponseTask(ResponseCallback listener, Activity activity, String method, String params, boolean wrapAsObject) {

        this.listener = listener;
        this.activity = activity;
        this.method = method;
        this.body = params;
        this.localStore = new LocalStore(activity);

        tokenStore = new LoginPreferences(this.activity);

        // true means the callback receives the wrapper object.
        this.wrapAsObject = wrapAsObject;
    }

    /**
     * Unlike ApiRequestTask, this does not record the outcome in LocalStore; onPostExecute does
     * that, and only for a wrapped success.
     */
    public String executeGet(String url) {
        String result = "";

        try {
            OkHttpClient client = ClientFactory.createClientForActivity(activity);
            Request request = new Request.Builder()
                    .addHeader("Authorization", "Bearer " + tokenStore.getAccessKey())
                    .addHeader("Mobiconnectheader", this.activity.getResources().getString(R.string.header))
                    .url(url)
                    .get()
                    .build();

            // header names and values are read but not used
            Headers headers = request.headers();
            int count = headers.size();
            for (int i = 0; i < count; i++) {
                headers.name(i);
                headers.value(i);
            }

            Response response = client.newCall(request).execute();

            //get status code
            responseCode = response.code();

            if (responseCode == 200) {
                //get response body
                result = response.body().string();
                // Example: the body [{"id":1}] becomes {"successresponse":"[{\"id\":1}]"}, with
                // the body kept as a string value.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("successresponse", result);
                result = jsonObject.toString();
            } else {
                // An error body that is not a JSON object makes the parse in onPostExecute throw;
                // that exception is caught and logged.
                result = response.body().string();
            }

            response.close();

        } catch (Exception e) {
            e.printStackTrace();
            succeeded = false;
        }

        return result;

    }

    public String executePost(String url) {
        String result = "";

        try {

            // body must be a JSON object string, and it is sent nested under "parameters".
            // Example: {"id":5} goes out as {"parameters":{"id":5}}. A null or malformed body
            // throws and marks the request failed.
            JSONObject parameters = new JSONObject(body);
            JSONObject requestParameters = new JSONObject();
            requestParameters.put("parameters", parameters);

            OkHttpClient client = ClientFactory.createClientForActivity(activity);


            RequestBody requestBody = RequestBody.create(
                    MediaType.get("application/json; charset=utf-8"), requestParameters.toString());

            Request request = new Request.Builder()
                    .addHeader("Authorization", "Bearer " + tokenStore.getAccessKey())
                    .addHeader("Mobiconnectheader", this.activity.getResources().getString(R.string.header))
                    .url(url)
                    .post(requestBody)
                    .build();

            // header names and values are read but not used
            Headers headers = request.headers();
            int count = headers.size();
            for (int i = 0; i < count; i++) {
                headers.name(i);
                headers.value(i);
            }

            Response response = client.newCall(request).execute();

            //get status code
            responseCode = response.code();
            if (responseCode == 200) {

                result = response.body().string();

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("successresponse", result);
                result = jsonObject.toString();

            } else {
                result = response.body().string();

            }

            response.close();

        } catch (Exception e) {
            e.printStackTrace();
            succeeded = false;

        }

        return result;

    }


    @Override
    protected String doInBackground(String... params) {
        url = params[0];
        String result = "";

        // Exactly "GET" selects GET; every other method string, including "get", posts.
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
        if (succeeded) {

            try {
                // A failed parse here, such as on an empty or non-JSON error body, skips the
                // listener but still dismisses the dialog below.
                JSONObject jsonObject = new JSONObject(result);

                if (jsonObject.has("successresponse")) {

                    // This class sets the stored flag only to true, so failures leave its previous
                    // value in place.
                    localStore.setLastRequestSucceeded(true);

                    try {

                        if (wrapAsObject) {
                            listener.onResponse(jsonObject);

                        } else {
                            // Throws when the body is not a JSON array or the array is empty; the
                            // inner catch logs it and the listener is not called. Example:
                            // [{"id":1},{"id":2}] delivers only {"id":1}.
                            JSONArray jsonArray = new JSONArray(jsonObject.getString("successresponse"));
                            listener.onResponse(jsonArray.get(0));

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {

            } finally {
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
            // Needed for tasks built from a non-Activity Context, where there is no activity to
            // start the screen from.
            if (activity == null) {
                return;
            }
            new NetworkUtils(activity);
            // When connected, nothing further happens in this branch, whatever maintenanceFlag
            // holds.
            if (NetworkUtils.isConnected(activity)) {
                if (!maintenanceFlag) {
                }
            } else if (activity != null) {
                Intent intent = new Intent(activity, Ced_NoInternetconnection.class);
                activity.startActivity(intent);
            }
        }
    }

    @Override
    protected void onPreExecute() {

        super.onPreExecute();

        // Constructors that take no message leave it empty, so they show the dialog.
        if (message.isEmpty()) {
            progressDialog = new LoadingDialog(activity);
            progressDialog.show();
        }
    }

}
