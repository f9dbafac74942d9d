package listeners;

/**
 * Told by PhoneNumberVerificationDialogFragment whether the phone number is now verified.
 */
public interface ProfileListener {
    void onVerifiedStateChanged(Boolean verified);
}
