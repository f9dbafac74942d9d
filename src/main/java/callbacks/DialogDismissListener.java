package callbacks;

/**
 * Asked to dismiss the sheet that opened FamilyLoginConfirmDialog; gets the family customer id.
 */
public interface DialogDismissListener {
    void onDismissRequested(String customerId);
}
