package app.adapters;

import com.syvidor.app.mn_app_navigation.Ced_NavigationActivity;

import org.json.JSONException;
import org.json.JSONObject;

class ShowRemoveWishlistError implements Runnable {
    final JSONObject jsonObject;
    final RemoveWishlistCallback callback;

    ShowRemoveWishlistError(RemoveWishlistCallback removeWishlistCallback, JSONObject jSONObject) {
        this.callback = removeWishlistCallback;
        this.jsonObject = jSONObject;
    }

    @Override
    public void run() {
        String str = null;
        try {
            str = this.jsonObject.getString("message");
        } catch (JSONException e) {
        }
        Ced_NavigationActivity.showMessageDialog(this.callback.click.adapter.activity, str);
    }
}
