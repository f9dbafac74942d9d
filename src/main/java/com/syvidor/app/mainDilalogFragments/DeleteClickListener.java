/*
 * Handles a tap on a row's delete control by asking for confirmation in an alert dialog. It keeps
 * the fragment, the row's loader, id view, region id and row view, so DeleteConfirmListener and
 * DeleteResponseHandler reach them through this object.
 */
package com.syvidor.app.mainDilalogFragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

class DeleteClickListener implements View.OnClickListener {    final AddressBottomDialogFragment fragment;    final ProgressBar progressLoader;    final TextView addressIdView;    final String regionId;    final View rowView;    DeleteClickListener(AddressBottomDialogFragment fragment, ProgressBar progressLoader, TextView addressIdView, String regionId,View rowView) {
    this.fragment = fragment;        this.progressLoader = progressLoader;
        this.addressIdView = addressIdView;
        this.regionId = regionId;        this.rowView = rowView;}

    @Override    public void onClick(View v) {
        // A single listener serves both Yes and No and tells them apart by the button argument.
        DialogInterface.OnClickListener dialogClickListener = new DeleteConfirmListener(this);

        AlertDialog.Builder builder = new AlertDialog.Builder(DeleteClickListener.this.fragment.getActivity());
        builder.setMessage("Are you sure want to delete this address?").setPositiveButton("Yes", dialogClickListener)
                .setNegativeButton("No", dialogClickListener).show();
    }
}
