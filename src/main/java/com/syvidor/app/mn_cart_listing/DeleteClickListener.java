/*
 * Click handler for a row's delete icon. While busy is clear, it sets busy, builds the delete
 * request body from fresh preference objects and posts it to the adapter's deleteUrl. The row's
 * item id decides the reply handler: an id in soldOutItemIds goes to DeleteWithIdCallback, which
 * also updates the sold-out bookkeeping, and any other id goes to DeleteCallback. Both handlers
 * read adapter, itemId and position back from this listener, so these fields are the state each
 * reply works on.
 */
package com.syvidor.app.mn_cart_listing;

import android.view.View;

import app.account.CartPreferences;
import app.account.LoginPreferences;
import app.network.JsonResponseTask;

import org.json.JSONObject;

class DeleteClickListener implements View.OnClickListener {
    final CartListAdapter adapter;
    /**
     * One-element holders shared with bindView; they are filled before this listener is created
     * and read at click time.
     */
    final String[] itemId;
    final String[] productId;
    /**
     * The row index at bind time; both callbacks remove the row at this index.
     */
    final int position;

    DeleteClickListener(CartListAdapter adapter, String[] itemId, String[] productId, int position) {
        this.adapter = adapter;
        this.itemId = itemId;
        this.productId = productId;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        if (!(adapter.busy)) {
            // Membership in soldOutItemIds selects the reply handler; the item id must be numeric
            // here.
            if (adapter.soldOutItemIds.contains(Integer.valueOf(itemId[0]))) {
                // busy is set before the body is built and is cleared only by the reply handler or
                // a rebind.
                adapter.busy = true;
                JSONObject paramsCartDeleteWithId = new JSONObject();
                try {
                    LoginPreferences loginPreferences = new LoginPreferences(adapter.activity);
                    CartPreferences cartPreferences = new CartPreferences(adapter.activity);
                    // Logged-in bodies add hashkey and customer_id and leave out cart_id when none
                    // is stored, while guest bodies always put cart_id. A failure while building
                    // is swallowed, and the request still goes out with whatever was put.
                    if (loginPreferences.isLoggedIn()) {
                        paramsCartDeleteWithId.put("hashkey", loginPreferences.getPassword());
                        paramsCartDeleteWithId.put("customer_id", loginPreferences.getCustomerId());
                        if (cartPreferences.getCartId() != null) {
                            paramsCartDeleteWithId.put("cart_id", cartPreferences.getCartId());
                        }
                        paramsCartDeleteWithId.put("item_id", itemId[0]);
                        paramsCartDeleteWithId.put("product_id", productId[0]);
                        if (loginPreferences.getStoreId() != null) {
                            paramsCartDeleteWithId.put("store_id", loginPreferences.getStoreId());
                        }
                    } else {
                        paramsCartDeleteWithId.put("cart_id", cartPreferences.getCartId());
                        paramsCartDeleteWithId.put("item_id", itemId[0]);
                        paramsCartDeleteWithId.put("product_id", productId[0]);
                        if (loginPreferences.getStoreId() != null) {
                            paramsCartDeleteWithId.put("store_id", loginPreferences.getStoreId());
                        }
                    }
                } catch (Exception ignored) {

                }

                try {
                    new JsonResponseTask(new DeleteWithIdCallback(this), adapter.activity, "POST", paramsCartDeleteWithId.toString()).execute(adapter.deleteUrl);
                } catch (Exception ignored) {
                }
            } else {
                // Same body as the branch above; only the callback differs, so in-stock deletions
                // leave soldOutItemIds and the out-of-stock flag alone.
                adapter.busy = true;
                JSONObject paramsCartDelete = new JSONObject();
                try {
                    LoginPreferences loginPreferences = new LoginPreferences(adapter.activity);
                    CartPreferences cartPreferences = new CartPreferences(adapter.activity);
                    if (loginPreferences.isLoggedIn()) {
                        paramsCartDelete.put("hashkey", loginPreferences.getPassword());
                        paramsCartDelete.put("customer_id", loginPreferences.getCustomerId());
                        if (cartPreferences.getCartId() != null) {
                            paramsCartDelete.put("cart_id", cartPreferences.getCartId());
                        }
                        paramsCartDelete.put("item_id", itemId[0]);
                        paramsCartDelete.put("product_id", productId[0]);
                        if (loginPreferences.getStoreId() != null) {
                            paramsCartDelete.put("store_id", loginPreferences.getStoreId());
                        }
                    } else {
                        paramsCartDelete.put("cart_id", cartPreferences.getCartId());
                        paramsCartDelete.put("item_id", itemId[0]);
                        paramsCartDelete.put("product_id", productId[0]);
                        if (loginPreferences.getStoreId() != null) {
                            paramsCartDelete.put("store_id", loginPreferences.getStoreId());
                        }
                    }
                } catch (Exception ignored) {

                }
                try {
                    new JsonResponseTask(new DeleteCallback(this), adapter.activity, "POST", paramsCartDelete.toString()).execute(adapter.deleteUrl);
                } catch (Exception ignored) {
                }
            }
        }
    }
}
