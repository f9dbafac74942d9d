package app.adapters;

import com.syvidor.app.mn_app_navigation.Ced_NavigationActivity;

import org.json.JSONException;
import org.json.JSONObject;

class ShowAddCartMessage implements Runnable {
    final JSONObject jsonObject;
    final AddCartCallback callback;

    ShowAddCartMessage(AddCartCallback addCartCallback, JSONObject jSONObject) {
        this.callback = addCartCallback;
        this.jsonObject = jSONObject;
    }

    @Override
    public void run() {
        String str = null;
        try {
            str = this.jsonObject.getString("message");
        } catch (JSONException e) {
        }
        Ced_NavigationActivity.showMessageDialog(this.callback.adapter.activity, str);
    }
}
