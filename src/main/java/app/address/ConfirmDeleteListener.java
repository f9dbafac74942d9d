/*
 * Handles the Yes button: it hides the row, loads the customer's credentials into the adapter and
 * posts a JSON delete request whose answer goes to DeleteResponseCallback. The adapter fields are
 * set before the task starts because the response path later reads addressId and sessionManager
 * from the adapter.
 */
package app.address;

import android.content.DialogInterface;
import android.view.View;

import java.util.HashMap;

import app.account.LoginPreferences;
import app.network.JsonResponseTask;

class ConfirmDeleteListener implements DialogInterface.OnClickListener{
    final DeleteConfirmRunnable deleteRunnable;

    ConfirmDeleteListener(DeleteConfirmRunnable deleteRunnable) {
        this.deleteRunnable = deleteRunnable;
    }

    public void onClick(DialogInterface dialog, int id) {
        DeleteClickListener listener = deleteRunnable.clickListener;
        // The row is hidden before the request and shown again if the server refuses; the data list
        // changes only on success.
        listener.itemView.setVisibility(View.GONE);
        AddressAdapter adapter = listener.adapter;
        // The id comes from the row's id text view, so it belongs to the row that was clicked.
        adapter.addressId = listener.idView.getText().toString();
        adapter.sessionManager = new LoginPreferences(adapter.activity);
        HashMap<String, String> userDetails = adapter.sessionManager.getCredentials();
        // The stored "Password" credential is sent as the hashkey field.
        adapter.hashKey = userDetails.get("Password");
        adapter.customerId = adapter.sessionManager.getCustomerId();
        try {
            adapter.requestParams.put("hashkey", adapter.hashKey);
            adapter.requestParams.put("customer_id", adapter.customerId);
            adapter.requestParams.put("address_id", adapter.addressId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        JsonResponseTask task = new
                JsonResponseTask(new DeleteResponseCallback(this), adapter.activity, "POST", adapter.requestParams.toString());
        // Each confirm starts a new task; the callback goes back through this listener to find the
        // row and its text views.
        task.execute(adapter.deleteUrl);
    }
}
