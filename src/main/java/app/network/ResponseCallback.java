/*
 * Receives a task's successful result; tasks catch and log any JSONException.
 */
package app.network;

import org.json.JSONException;

public interface ResponseCallback {

    public void onResponse(Object response) throws JSONException;

}
