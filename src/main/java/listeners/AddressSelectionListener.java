package listeners;

/**
 * Receives the address id chosen in AddressBottomDialogFragment, or "deleted" after an address
 * was deleted there.
 */
public interface AddressSelectionListener {
    void onAddressSelected(String addressId);
}
