package listeners;

/**
 * Asked to close the sheet that opened BraveTiaSuccessLoginDialogFragment.
 */
public interface DismissListener {
    void closeDialog();
}
