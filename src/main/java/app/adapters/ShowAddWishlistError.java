/*
 * Runs on the UI thread when a wishlist add returns status "false" and shows the reply's "message"
 * in a dialog. A missing field leaves message null, and null is what showMessageDialog receives.
 */
package app.adapters;

import com.syvidor.app.mn_app_navigation.Ced_NavigationActivity;

import org.json.JSONException;
import org.json.JSONObject;

class ShowAddWishlistError implements Runnable {
    final JSONObject jsonObject;
    final AddWishlistCallback callback;

    ShowAddWishlistError(AddWishlistCallback callback, JSONObject jsonObject) {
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
        Ced_NavigationActivity.showMessageDialog(this.callback.click.adapter.activity, message);
    }
}
