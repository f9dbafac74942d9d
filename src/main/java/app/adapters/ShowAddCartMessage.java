/*
 * Runs on the UI thread when an add-to-cart reply is not successful and shows its "message" in a
 * dialog. If that field is missing, message stays null and null is passed on.
 */
package app.adapters;

import com.syvidor.app.mn_app_navigation.Ced_NavigationActivity;

import org.json.JSONException;
import org.json.JSONObject;

class ShowAddCartMessage implements Runnable {
    final JSONObject jsonObject;
    final AddCartCallback callback;

    ShowAddCartMessage(AddCartCallback callback, JSONObject jsonObject) {
        this.callback = callback;
        this.jsonObject = jsonObject;
    }

    @Override
    public void run() {
        String message = null;
        try {
            message = this.jsonObject.getString("message");
        } catch (JSONException e) {
        }
        Ced_NavigationActivity.showMessageDialog(this.callback.adapter.activity, message);
    }
}
