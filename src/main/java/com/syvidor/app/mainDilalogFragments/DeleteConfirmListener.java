package com.syvidor.app.mainDilalogFragments;

import android.content.DialogInterface;
import android.view.View;

import java.util.HashMap;

import app.account.LoginPreferences;
import app.network.JsonResponseTask;

/**
 * Handles both buttons of the delete confirmation.
 */
class DeleteConfirmListener implements DialogInterface.OnClickListener {    final DeleteClickListener this$1;    DeleteConfirmListener(DeleteClickListener this$1) {
    this.this$1 = this$1;}

    @Override    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                this.this$1.val$progressLoader.setVisibility(View.VISIBLE);
                // The fragment's selectedAddressId is overwritten with the row being deleted.
                // DeleteResponseHandler compares it with the activity's selection to detect
                // deletion of the chosen address.
                this.this$1.this$0.selectedAddressId = this.this$1.val$addressIdView.getText().toString();
                this.this$1.this$0.loginSession = new LoginPreferences(this.this$1.this$0.getActivity());
                // Credentials are read again at confirm time. The hashkey comes from the
                // "Password" entry.
                HashMap<String, String> user = this.this$1.this$0.loginSession.getCredentials();
                this.this$1.this$0.hashKey = user.get("Password");
                this.this$1.this$0.customerId = this.this$1.this$0.loginSession.getCustomerId();
                try {
                    this.this$1.this$0.requestParams.put("hashkey", this.this$1.this$0.hashKey);
                    this.this$1.this$0.requestParams.put("customer_id", this.this$1.this$0.customerId);
                    this.this$1.this$0.requestParams.put("address_id", this.this$1.this$0.selectedAddressId);
                    this.this$1.this$0.requestParams.put("region_id", this.this$1.val$finalregion_id);
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Posts the shared requestParams to deleteAddressUrl. DeleteResponseHandler
                // receives the reply.
                JsonResponseTask task = new JsonResponseTask(new DeleteResponseHandler(this), this.this$1.this$0.getActivity(), "POST", this.this$1.this$0.requestParams.toString(), "Splash");
                task.execute(this.this$1.this$0.deleteAddressUrl);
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
