/*
 * Receives the OkHttp reply to the add-to-cart POST that FeaturedProductAdapter.addToCart sends
 * for one row. OkHttp runs these methods off the UI thread. Each change to the row's map or views
 * is therefore posted through runOnUiThread as a small Runnable. That Runnable reads the adapter,
 * position and holder kept here, and the Runnables run in the order they are posted.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.syvidor.app.R;
import com.syvidor.app.mn_activity.Ced_NoModule;
import com.syvidor.app.mn_app_navigation.Ced_NavigationActivity;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

class AddCartCallback implements Callback {
    final FeaturedProductAdapter adapter;
    final int position;
    final FeaturedProductAdapter.ItemViewHolder holder;

    AddCartCallback(FeaturedProductAdapter adapter, int position, FeaturedProductAdapter.ItemViewHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // A failed call clears the row's add animation and re-enables both quantity buttons; no
        // message is shown.
        call.cancel();
        this.adapter.activity.runOnUiThread(new ClearAddProgress(this));
        this.adapter.activity.runOnUiThread(new EnableAddButtons(this));
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        this.adapter.activity.runOnUiThread(new ClearAddProgress(this));
        try {
            String responseText = response.body().string();
            if (this.adapter.localStore.isModuleEnabled()) {
                // Expects an array whose first element holds an object under "cart_id", e.g.
                // [{"cart_id":{"success":"true","cart_id":"42","items_count":"3"}}]. The fields
                // below are read from that inner object.
                JSONObject jsonObject = new JSONArray(responseText).getJSONObject(0).getJSONObject("cart_id");
                if (jsonObject.getString("success").equals("true")) {
                    this.adapter.activity.runOnUiThread(new ShowQtySection(this));
                    Ced_NavigationActivity.pendingHomeRefresh = true;
                    String cartId = jsonObject.getString("cart_id");
                    // The literal text "null" is skipped, so only a real id replaces the stored
                    // cart id that later add and reduce requests send.
                    if (cartId != null && !cartId.equals("null") && !cartId.equals(null)) {
                        this.adapter.cartPreferences.setCartId(cartId);
                    }
                    Ced_NavigationActivity.cartItemsCount = jsonObject.getString("items_count");
                    this.adapter.activity.runOnUiThread(new IncrementAddQty(this));
                } else {
                    this.adapter.activity.runOnUiThread(new ShowAddCartMessage(this, jsonObject));
                }
            } else {
                // Module disabled: a toast is queued, and CLEAR_TASK with NEW_TASK drops the
                // current task's activities and starts Ced_NoModule as the new root.
                Context context = this.adapter.activity;
                this.adapter.activity.runOnUiThread(() -> Toast.makeText(context, context.getResources().getString(R.string.url_not_found), Toast.LENGTH_LONG).show());
                Intent intent = new Intent(this.adapter.activity, Ced_NoModule.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.adapter.activity.startActivity(intent);
            }
        } catch (JSONException e) {
            // Bad JSON is only logged; control still reaches the last line, so the buttons are
            // re-enabled.
            e.printStackTrace();
        }
        this.adapter.activity.runOnUiThread(new EnableAddButtons(this));
    }
}
