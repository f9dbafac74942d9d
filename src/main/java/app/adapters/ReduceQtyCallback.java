/*
 * Applies the reply to the reduce-quantity request sent by DecreaseQtyClick. It stops the row's
 * loader first. On success it lowers the row's stored count by one and, at zero, switches the row
 * from the stepper back to the ADD button. It ends by unlocking both quantity buttons.
 */
package app.adapters;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.syvidor.app.R;
import com.syvidor.app.mn_activity.Ced_NoModule;
import com.syvidor.app.mn_app_navigation.Ced_NavigationActivity;
import app.network.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

class ReduceQtyCallback implements ResponseCallback {
    final DecreaseQtyClick click;

    ReduceQtyCallback(DecreaseQtyClick decreaseQtyClick) {
        this.click = decreaseQtyClick;
    }

    @Override
    public void onResponse(Object response) throws JSONException {
        // Cleared before parsing, so the loader stops whatever the reply says.
        this.click.adapter.products.get(this.click.position).put("itemprogress", "false");
        this.click.adapter.notifyDataSetChanged();
        this.click.holder.progressLoader.setVisibility(View.GONE);
        if (this.click.adapter.localStore.isModuleEnabled()) {
            // Unlike the add replies, this one is a flat object, e.g.
            // {"success":"true","items_count":"2"}.
            JSONObject jsonObject = new JSONObject(response.toString());
            if (jsonObject.getString("success").equals("true")) {
                Ced_NavigationActivity.pendingHomeRefresh = true;
                Ced_NavigationActivity.cartItemsCount = jsonObject.getString("items_count");
                Ced_NavigationActivity.updateCartBadge(true);
                // The count is reloaded from the map, not the text view, then lowered; for
                // example, "1" becomes "0", which takes the branch below.
                this.click.adapter.quantity = Integer.parseInt(this.click.adapter.products.get(this.click.position).get("quantity"));
                this.click.adapter.quantity--;
                this.click.adapter.products.get(this.click.position).put("quantity", String.valueOf(this.click.adapter.quantity));
                if (this.click.adapter.quantity <= 0) {
                    // displayqtysection "false" makes the next bind hide the stepper and show the
                    // ADD button again; the direct visibility changes only cover the time until
                    // that rebind.
                    this.click.adapter.products.get(this.click.position).put("displayqtysection", "false");
                    this.click.holder.qtySection.setVisibility(View.GONE);
                    this.click.adapter.notifyDataSetChanged();
                    this.click.holder.decreaseQtyButton.setVisibility(View.GONE);
                } else {
                    this.click.holder.decreaseQtyButton.setVisibility(View.VISIBLE);
                }
                this.click.adapter.notifyDataSetChanged();
                this.click.adapter.notifyDataSetChanged();
            } else if (jsonObject.getString("success").equals("false")) {
                Toast.makeText(this.click.adapter.activity, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this.click.adapter.activity, this.click.adapter.activity.getResources().getString(R.string.url_not_found), Toast.LENGTH_LONG).show();
            Intent intent = new Intent(this.click.adapter.activity, Ced_NoModule.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.click.adapter.activity.startActivity(intent);
        }
        this.click.holder.increaseQtyButton.setEnabled(true);
        this.click.holder.decreaseQtyButton.setEnabled(true);
    }
}
