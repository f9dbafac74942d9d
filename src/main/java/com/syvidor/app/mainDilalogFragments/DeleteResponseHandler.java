package com.syvidor.app.mainDilalogFragments;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import app.network.ResponseCallback;

import com.syvidor.app.mn_checkout_addon.ShippingAndPaymentMethodListActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class DeleteResponseHandler implements ResponseCallback {    final DeleteConfirmListener this$2;    DeleteResponseHandler(final DeleteConfirmListener this$2) {
    this.this$2 = this$2;
}




    @Override
    public void onResponse(Object result) throws JSONException {
        this$2.this$1.this$0.responseText = result.toString();
        JSONObject json = new JSONObject(this$2.this$1.this$0.responseText);
        JSONObject data = json.getJSONObject("data");
        JSONArray customer = data.getJSONArray("customer");
        JSONObject customerObject = customer.getJSONObject(0);
        String status = customerObject.getString("status");
        String resp = customerObject.getString("message");
        this$2.this$1.val$progressLoader.setVisibility(View.GONE);
        if (status.equals("success")) {
            ShippingAndPaymentMethodListActivity.reloadAddressesOnResume = true;
            // Deleting the address that is currently chosen also sets resetAddressOnDelete.
            if (this$2.this$1.this$0.selectedAddressId.equals(ShippingAndPaymentMethodListActivity.selectedAddressId)) {
                ShippingAndPaymentMethodListActivity.resetAddressOnDelete = true;
            }
            ((ViewGroup) this$2.this$1.val$view1.getParent()).removeView(this$2.this$1.val$view1);
            // Sends "deleted" in place of an address id.
            this$2.this$1.this$0.callback.onAddressSelected("deleted");
            new Handler().postDelayed(new DismissSheetRunnable(this), 100);

        } else {

            // A failure message is dropped when the fragment is no longer attached.
            if (this$2.this$1.this$0.getActivity() == null) {
                return;
            }
            this$2.this$1.this$0.getActivity().runOnUiThread(new ShowDeleteErrorRunnable(this, resp));
        }

    }
}
