/*
 * Builds and shows the yes/no confirmation dialog on the adapter's activity. Yes passes this
 * runnable to ConfirmDeleteListener, which reaches the row through clickListener; No passes it to
 * CancelDeleteListener.
 */
package app.address;

import androidx.appcompat.app.AlertDialog;

class DeleteConfirmRunnable implements Runnable{
    final DeleteClickListener clickListener;

    DeleteConfirmRunnable(DeleteClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void run() {
        AlertDialog.Builder alertDialogBuilder = new
                AlertDialog.Builder(
                clickListener.adapter.activity);

        alertDialogBuilder.setMessage("Are you sure want to delete this address?");
        // set positive button: Yes message
        alertDialogBuilder.setPositiveButton("Yes",new
                ConfirmDeleteListener(this));

        // set negative button: No message
        alertDialogBuilder.setNegativeButton("No",new CancelDeleteListener(this));

        // show the dialog
        alertDialogBuilder.show();

    }
}
