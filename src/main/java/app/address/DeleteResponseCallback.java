package app.address;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.syvidor.app.R;
import com.syvidor.app.mn_activity.Ced_NoModule;

import app.network.ResponseCallback;

class DeleteResponseCallback implements ResponseCallback {
    final ConfirmDeleteListener confirmListener;

    DeleteResponseCallback(ConfirmDeleteListener confirmListener) {
        this.confirmListener = confirmListener;
    }


    @Override
    public void onResponse(Object response) {
        DeleteClickListener listener = confirmListener.deleteRunnable.clickListener;
        AddressAdapter a = listener.adapter;

        // Stored first, because handleDeleteResponse parses this field rather than a parameter.
        a.responseBody = response.toString();

        // Checked when the answer arrives. With the last-request flag off the user gets a toast, and
        // CLEAR_TASK with NEW_TASK drops the whole back stack for Ced_NoModule.
        if (a.localStore.isAvailable()) {
            a.handleDeleteResponse(listener.position, listener.firstName.getText().toString(), listener.lastName.getText().toString(), listener.deliveryArea.getText().toString(),
                    listener.country.getText().toString(), listener.phone.getText().toString(), listener.street.getText().toString(), listener.zone.getText().toString(), listener.building.getText().toString(),
                    a.addressId);
            // A refused delete leaves the address on the server, so its row shows again.
            if (!"success".equals(a.status)) listener.itemView.setVisibility(View.VISIBLE);
        } else {
            Toast.makeText(a.activity, a.activity.getResources()
                            .getString(R.string.url_not_found), Toast.LENGTH_LONG)
                    .show();

            Intent act = new Intent(a.activity,
                    Ced_NoModule.class);
            act.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            act.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            a.activity.startActivity(act);
        }
    }
}
