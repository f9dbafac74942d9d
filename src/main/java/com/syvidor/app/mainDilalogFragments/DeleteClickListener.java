package com.syvidor.app.mainDilalogFragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Shows a Yes/No confirmation before deleting one row. Both buttons share one
 * DeleteConfirmListener, which tells them apart by button code. The listener holds the row's
 * spinner, id view, region id and row view for the request and its result.
 */
class DeleteClickListener implements View.OnClickListener {    final AddressBottomDialogFragment this$0;    final ProgressBar val$progressLoader;    final TextView val$addressIdView;    final String val$finalregion_id;    final View val$view1;    DeleteClickListener(AddressBottomDialogFragment this$0, ProgressBar val$progressLoader, TextView val$addressIdView, String val$finalregion_id,View val$view1) {
    this.this$0 = this$0;        this.val$progressLoader = val$progressLoader;
        this.val$addressIdView = val$addressIdView;
        this.val$finalregion_id = val$finalregion_id;        this.val$view1 = val$view1;}

    @Override    public void onClick(View v) {
        DialogInterface.OnClickListener dialogClickListener = new DeleteConfirmListener(this);

        AlertDialog.Builder builder = new AlertDialog.Builder(DeleteClickListener.this.this$0.getActivity());
        builder.setMessage("Are you sure want to delete this address?").setPositiveButton("Yes", dialogClickListener)
                .setNegativeButton("No", dialogClickListener).show();
    }
}
