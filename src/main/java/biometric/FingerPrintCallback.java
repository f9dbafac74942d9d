package biometric;

/**
 * What FingerPrintPrompt reports. The screens that use it name the same events in three ways
 * (onAuth..., onAuthentication.../onBiometricAuthentication..., show...), so every name is here
 * with an empty default: the prompt calls all names of an event, and each screen overrides the
 * ones it uses.
 */
public interface FingerPrintCallback {

    // The fingerprint was recognised.
    default void onAuthSucceeded() {
    }

    default void onAuthenticationSucceeded() {
    }

    default void onAuthenticationSuccessful() {
    }

    /** After a recognised fingerprint: the biometric login of this device can be registered. */
    default void registerBiometric() {
    }

    // A fingerprint was read but not recognised; the prompt stays open.
    default void onAuthFailed() {
    }

    default void onAuthenticationFailed() {
    }

    // The user closed the prompt (back, outside tap or the cancel button).
    default void onAuthCancelled() {
    }

    default void onAuthenticationCancelled() {
    }

    // The prompt ended with an error.
    default void onAuthError(int errorCode, CharSequence errString) {
    }

    default void onAuthenticationError(int errorCode, CharSequence errString) {
    }

    // A hint while reading, e.g. "finger moved too fast".
    default void onAuthHelp(int helpCode, CharSequence helpString) {
    }

    default void onAuthenticationHelp(int helpCode, CharSequence helpString) {
    }

    // Android older than 6.0.
    default void onSdkVersionNotSupported() {
    }

    default void showSdkNotSupported() {
    }

    // No usable fingerprint hardware.
    default void onHardwareUnsupported() {
    }

    default void showHardwareNotSupported() {
    }

    default void onBiometricAuthenticationNotSupported() {
    }

    // No fingerprint enrolled.
    default void onFingerprintNotAvailable() {
    }

    default void showFingerprintNotAvailable() {
    }

    default void onBiometricAuthenticationNotAvailable() {
    }

    // The app may not use the fingerprint sensor.
    default void onPermissionDenied() {
    }

    default void showPermissionDenied() {
    }

    default void onBiometricAuthenticationPermissionNotGranted() {
    }

    // Fingerprint login can't run for another reason; the text says why.
    default void onBiometricAuthenticationInternalError(String error) {
    }

    default void showError(String error) {
    }

    default void onInfo(String info) {
    }
}
