// Stand-in for com.facebook.GraphRequest of the Facebook SDK (facebook-core; Facebook's Graph API
// can't be reached from this machine). A "me" request answers, on the main thread, the fields
// asked for in the "fields" parameter (all, when none are asked for) out of the profile that the
// token carries (see AccessToken); without a token the answer is null, as after a failed request.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public final class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        JSONObject answer = accessToken == null ? null : fieldsOf(accessToken.profile, parameters.getString("fields"));
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(answer, new GraphResponse()));
    }

    private static JSONObject fieldsOf(JSONObject profile, String fields) {
        if (fields == null) {
            return profile;
        }
        JSONObject answer = new JSONObject();
        try {
            for (String field : fields.split(",")) {
                answer.putOpt(field.trim(), profile.opt(field.trim()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return answer;
    }
}
