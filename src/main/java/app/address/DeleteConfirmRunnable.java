package app.address;

import androidx.appcompat.app.AlertDialog;

/**
 * Builds the confirmation dialog: "Yes" is paired with ConfirmDeleteListener and "No" with
 * CancelDeleteListener.
 */
class DeleteConfirmRunnable implements Runnable{
    final DeleteClickListener clickListener;

    DeleteConfirmRunnable(DeleteClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void run() {
        AlertDialog.Builder alertDialogBuilder = new
                AlertDialog.Builder(
                clickListener.adapter.activity);

        alertDialogBuilder.h("Are you sure want to delete this address?");
        // set positive button: Yes message
        alertDialogBuilder.n("Yes",new
                ConfirmDeleteListener(this));

        // set negative button: No message
        alertDialogBuilder.j("No",new CancelDeleteListener(this));

        // show the dialog
        alertDialogBuilder.s();

    }
}
