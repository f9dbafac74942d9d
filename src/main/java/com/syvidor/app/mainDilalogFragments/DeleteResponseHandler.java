/*
 * Handles the reply to a delete request. On success it sets static flags so the checkout screen
 * reloads its addresses, removes the row, reports "deleted" to the selection listener and closes
 * the sheet after 100 ms. Otherwise it shows the server's message in a toast.
 */
package com.syvidor.app.mainDilalogFragments;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import app.network.ResponseCallback;

import com.syvidor.app.mn_checkout_addon.ShippingAndPaymentMethodListActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class DeleteResponseHandler implements ResponseCallback {    final DeleteConfirmListener confirmListener;    DeleteResponseHandler(final DeleteConfirmListener confirmListener) {
    this.confirmListener = confirmListener;
}




    @Override
    public void onResponse(Object result) throws JSONException {
        // The reply must hold data.customer[0] with status and message; a missing key throws here,
        // before the loader is hidden.
        confirmListener.clickListener.fragment.responseText = result.toString();
        JSONObject json = new JSONObject(confirmListener.clickListener.fragment.responseText);
        JSONObject data = json.getJSONObject("data");
        JSONArray customer = data.getJSONArray("customer");
        JSONObject customerObject = customer.getJSONObject(0);
        String status = customerObject.getString("status");
        String resp = customerObject.getString("message");
        confirmListener.clickListener.progressLoader.setVisibility(View.GONE);
        if (status.equals("success")) {
            // Tells the checkout screen to reload addresses when it resumes.
            ShippingAndPaymentMethodListActivity.reloadAddressesOnResume = true;
            // Deleting the address that is currently chosen also sets resetAddressOnDelete.
            if (confirmListener.clickListener.fragment.selectedAddressId.equals(ShippingAndPaymentMethodListActivity.selectedAddressId)) {
                ShippingAndPaymentMethodListActivity.resetAddressOnDelete = true;
            }
            ((ViewGroup) confirmListener.clickListener.rowView.getParent()).removeView(confirmListener.clickListener.rowView);
            // The listener gets the word "deleted" instead of an address id.
            confirmListener.clickListener.fragment.callback.onAddressSelected("deleted");
            new Handler().postDelayed(new DismissSheetRunnable(this), 100);

        } else {

            // With no activity attached there is nowhere to show the toast, so the error is
            // dropped.
            if (confirmListener.clickListener.fragment.getActivity() == null) {
                return;
            }
            confirmListener.clickListener.fragment.getActivity().runOnUiThread(new ShowDeleteErrorRunnable(this, resp));
        }

    }
}
