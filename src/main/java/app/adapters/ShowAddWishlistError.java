package app.adapters;

import com.syvidor.app.mn_app_navigation.Ced_NavigationActivity;

import org.json.JSONException;
import org.json.JSONObject;

class ShowAddWishlistError implements Runnable {
    final JSONObject jsonObject;
    final AddWishlistCallback callback;

    ShowAddWishlistError(AddWishlistCallback addWishlistCallback, JSONObject jSONObject) {
        this.callback = addWishlistCallback;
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
