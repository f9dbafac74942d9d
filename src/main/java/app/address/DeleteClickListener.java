/*
 * Click handler for one row's delete button. It holds the adapter, the row view, the row's
 * position and the text views whose contents later identify the address. A click posts the
 * confirmation dialog to the UI thread, or does nothing if the adapter's activity is null.
 */
package app.address;

import android.view.View;
import android.widget.TextView;

class DeleteClickListener implements View.OnClickListener{
    final AddressAdapter adapter;
    final View itemView;
    final TextView idView;
    /**
     * The position when the row was drawn; handleDeleteResponse removes this index from the
     * address list.
     */
    final int position;
    final TextView firstName;
    final TextView lastName;
    final TextView deliveryArea;
    final TextView country;
    final TextView phone;
    final TextView street;
    final TextView zone;
    final TextView building;

    DeleteClickListener(AddressAdapter adapter, View itemView, TextView idView, int position, TextView firstName, TextView lastName, TextView deliveryArea, TextView country, TextView phone, TextView street, TextView zone, TextView building) {
        this.adapter = adapter;
        this.itemView = itemView;
        this.idView = idView;
        this.position = position;
        this.firstName = firstName;
        this.lastName = lastName;
        this.deliveryArea = deliveryArea;
        this.country = country;
        this.phone = phone;
        this.street = street;
        this.zone = zone;
        this.building = building;
    }

    public void onClick(View v) {
        if (adapter.activity == null) {
            return;
        }
        adapter.activity.runOnUiThread(new DeleteConfirmRunnable(this));
    }
}
