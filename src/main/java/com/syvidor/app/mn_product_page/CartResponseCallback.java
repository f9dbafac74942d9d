package com.syvidor.app.mn_product_page;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.syvidor.app.R;
import com.syvidor.app.mn_activity.Ced_NoModule;
import com.syvidor.app.mn_app_navigation.Ced_NavigationActivity;

import org.json.JSONException;
import org.json.JSONObject;

import app.network.ResponseCallback;

/**
 * Handles the checkout/add reply of addProductToCart. The result is nested under "cart_id" and
 * holds success, items_count, message and the cart id. On success one unit is added to the shown
 * quantity and the stepper replaces the Add to Cart button. showLoader tells which progress to
 * stop: the button's animation (true) or the progress bar the + button showed (false).
 */
class CartResponseCallback implements ResponseCallback {
    final Ced_NewProductView activity;
    final boolean showLoader;

    CartResponseCallback(Ced_NewProductView activity, boolean showLoader) {
        this.activity = activity;
        this.showLoader = showLoader;
    }

    @Override
    public void onResponse(Object output) throws JSONException {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (showLoader) {
                    activity.addAnimation.setVisibility(View.GONE);
                } else {
                    activity.loader.setVisibility(View.GONE);
                }
            }
        });
        if (activity.localStore.isOnline()) {
            activity.cartResponse = new JSONObject(output.toString());
            JSONObject object = activity.cartResponse.getJSONObject("cart_id");
            String success = object.getString("success");
            if (success.equals("true")) {
                Ced_NavigationActivity.pendingHomeRefresh = true;
                Ced_NavigationActivity.cartItemsCount = object.getString("items_count");
                activity.updateCartCount(object.getString("items_count"));
                Ced_NewProductView.updateCartBadge();
                // The literal "null" is not stored, so the saved cart id stays as it was.
                String cartId = object.getString("cart_id");
                if (cartId != null && !cartId.equals("null")) {
                    activity.cartStore.setCartId(cartId);
                }
                activity.cartQty++;
                activity.currentQtyView.setText(String.valueOf(activity.cartQty));
                activity.addToCartButton.setVisibility(View.GONE);
                activity.qtySection.setVisibility(View.VISIBLE);
                activity.decreaseQtyButton.setVisibility(View.VISIBLE);
                activity.saveResultState(true, String.valueOf(activity.cartQty), activity.wishUpdated, activity.wishStatus, activity.wishItemId);
            } else if (success.equals("false")) {
                Toast.makeText(activity, object.getString("message"), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(activity, activity.getResources().getString(R.string.url_not_found), Toast.LENGTH_LONG).show();
            Intent intent = new Intent(activity, Ced_NoModule.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
        // The label was cleared for the animation; the stepper was disabled until this reply.
        if (showLoader) {
            activity.addToCartButton.setText("ADD TO CART");
        }
        activity.increaseQtyButton.setEnabled(true);
        activity.decreaseQtyButton.setEnabled(true);
    }
}
