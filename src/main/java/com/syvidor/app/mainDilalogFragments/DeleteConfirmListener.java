/*
 * Acts on the delete confirmation: Yes sends a POST that deletes the row's address, and No closes
 * the dialog. Before sending, it writes the id being deleted and fresh credentials into the
 * fragment's shared fields, and DeleteResponseHandler handles the reply.
 */
package com.syvidor.app.mainDilalogFragments;

import android.content.DialogInterface;
import android.view.View;

import java.util.HashMap;

import app.account.LoginPreferences;
import app.network.JsonResponseTask;

class DeleteConfirmListener implements DialogInterface.OnClickListener {    final DeleteClickListener clickListener;    DeleteConfirmListener(DeleteClickListener clickListener) {
    this.clickListener = clickListener;}

    @Override    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                this.clickListener.progressLoader.setVisibility(View.VISIBLE);
                // DeleteResponseHandler later compares this id with the stored checkout address to
                // tell whether the chosen address was deleted.
                this.clickListener.fragment.selectedAddressId = this.clickListener.addressIdView.getText().toString();
                // Credentials are read again when the user confirms; the hashkey comes from the
                // "Password" entry.
                this.clickListener.fragment.loginSession = new LoginPreferences(this.clickListener.fragment.getActivity());
                HashMap<String, String> user = this.clickListener.fragment.loginSession.getCredentials();
                this.clickListener.fragment.hashKey = user.get("Password");
                this.clickListener.fragment.customerId = this.clickListener.fragment.loginSession.getCustomerId();
                try {
                    // These keys go into the same requestParams built in onCreateView, so cart_id
                    // and store_id are sent too if present, and earlier values for these keys are
                    // overwritten.
                    this.clickListener.fragment.requestParams.put("hashkey", this.clickListener.fragment.hashKey);
                    this.clickListener.fragment.requestParams.put("customer_id", this.clickListener.fragment.customerId);
                    this.clickListener.fragment.requestParams.put("address_id", this.clickListener.fragment.selectedAddressId);
                    this.clickListener.fragment.requestParams.put("region_id", this.clickListener.regionId);
                }catch (Exception e){
                    e.printStackTrace();
                }
                // The JSON body goes to deleteAddressUrl, and the reply reaches
                // DeleteResponseHandler.
                JsonResponseTask task = new JsonResponseTask(new DeleteResponseHandler(this), this.clickListener.fragment.getActivity(), "POST", this.clickListener.fragment.requestParams.toString(), "Splash");
                task.execute(this.clickListener.fragment.deleteAddressUrl);
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                try {
                    dialog.dismiss();
                } catch (Exception ignored) {
                }
                break;


        }
    }

}
