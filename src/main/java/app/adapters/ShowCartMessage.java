package app.adapters;

import com.syvidor.app.mn_app_navigation.Ced_NavigationActivity;

import org.json.JSONException;
import org.json.JSONObject;

class ShowCartMessage implements Runnable {
    final JSONObject jsonObject;
    final ItemCartCallback callback;

    ShowCartMessage(ItemCartCallback itemCartCallback, JSONObject jSONObject) {
        this.callback = itemCartCallback;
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
