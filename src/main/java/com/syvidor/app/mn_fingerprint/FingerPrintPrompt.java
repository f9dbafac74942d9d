/*
 * Created through Builder, whose four texts become the PromptInfo of each dialog. authenticate
 * checks in order the Android version, the permission, then BiometricManager, and the first
 * failure returns before any dialog is built. When all checks pass, it resets ended, builds a new
 * BiometricPrompt on the main executor and shows it. cancelAuthentication and cancel set ended, so
 * the callbacks of a cancelled or finished dialog stay silent. A failed attempt leaves the dialog
 * open and can be reported many times; success or an error is reported at most once per
 * authenticate call.
 */
package com.syvidor.app.mn_fingerprint;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.syvidor.app.R;

import biometric.FingerPrintCallback;

/**
 * The fingerprint dialog of the login and set-up screens, shown by androidx's BiometricPrompt.
 * authenticate first checks that the device can take a fingerprint (Android version, hardware,
 * an enrolled finger, the permission) and reports what is missing; otherwise it shows the dialog
 * and reports the outcome. Each event goes to every name FingerPrintCallback has for it.
 */
public class FingerPrintPrompt {
    /**
     * Used for the permission check, BiometricManager, the error string and as the dialog's host.
     */
    private final FragmentActivity activity;
    private final String title;
    private final String subtitle;
    private final String description;
    private final String negativeButtonText;
    /**
     * Null until the first dialog is shown, which is why cancelAuthentication checks it.
     */
    private BiometricPrompt prompt;
    // Set once the dialog has ended or been cancelled, so that nothing is reported twice.
    private boolean ended;

    private FingerPrintPrompt(Builder builder) {
        this.activity = builder.activity;
        this.title = builder.title;
        this.subtitle = builder.subtitle;
        this.description = builder.description;
        this.negativeButtonText = builder.negativeButtonText;
    }

    public void authenticate(final FingerPrintCallback callback) {
        // Below API 23 the code returns here, before any biometric API is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            callback.onSdkVersionNotSupported();
            callback.showSdkNotSupported();
            return;
        }
        // USE_BIOMETRIC is checked on API 28 and up, USE_FINGERPRINT below it.
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                ? Manifest.permission.USE_BIOMETRIC : Manifest.permission.USE_FINGERPRINT;
        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            callback.onPermissionDenied();
            callback.showPermissionDenied();
            callback.onBiometricAuthenticationPermissionNotGranted();
            return;
        }
        // BIOMETRIC_WEAK accepts any Class 2 or stronger biometric, so a device with face unlock
        // and no fingerprint can also pass.
        switch (BiometricManager.from(activity).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK)) {
            case BiometricManager.BIOMETRIC_SUCCESS:
                break;
            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
            // Hardware that exists but is busy or unavailable is reported the same way as missing
            // hardware.
            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
            case BiometricManager.BIOMETRIC_ERROR_UNSUPPORTED:
                callback.onHardwareUnsupported();
                callback.showHardwareNotSupported();
                callback.onBiometricAuthenticationNotSupported();
                return;
            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                callback.onFingerprintNotAvailable();
                callback.showFingerprintNotAvailable();
                callback.onBiometricAuthenticationNotAvailable();
                return;
            // Any other result, for example a required security update or an unknown status, is
            // reported with the same resource message.
            default:
                String error = activity.getString(R.string.biometric_error_unavailable);
                callback.onBiometricAuthenticationInternalError(error);
                callback.showError(error);
                callback.onInfo(error);
                return;
        }

        // Reset for each call, so a prompt can report again after an earlier dialog ended or was
        // cancelled.
        ended = false;
        // With the main executor, every callback below runs on the UI thread.
        prompt = new BiometricPrompt(activity, ContextCompat.getMainExecutor(activity), new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                if (ended) {
                    return;
                }
                // Set before the callbacks run, so an error arriving later for the same dialog is
                // ignored.
                ended = true;
                callback.onAuthSucceeded();
                callback.onAuthenticationSucceeded();
                callback.onAuthenticationSuccessful();
                callback.registerBiometric();
            }

            @Override
            public void onAuthenticationFailed() {
                // A rejected finger does not end the dialog, and ended is left unset so that later
                // attempts still report.
                if (ended) {
                    return;
                }
                callback.onAuthFailed();
                callback.onAuthenticationFailed();
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                if (ended) {
                    return;
                }
                ended = true;
                // The system Cancel and the negative button both count as a cancel. Every other
                // code, such as lockout or timeout, goes to the error callbacks.
                if (errorCode == BiometricPrompt.ERROR_USER_CANCELED || errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON) {
                    callback.onAuthCancelled();
                    callback.onAuthenticationCancelled();
                } else {
                    callback.onAuthError(errorCode, errString);
                    callback.onAuthenticationError(errorCode, errString);
                }
            }
        });
        // PromptInfo.build throws when the title or the negative button text is empty, so the
        // Builder must set both.
        prompt.authenticate(new BiometricPrompt.PromptInfo.Builder()
                .setTitle(title)
                .setSubtitle(subtitle)
                .setDescription(description)
                .setNegativeButtonText(negativeButtonText)
                .build());
    }

    /**
     * Closes the dialog if it is still showing; nothing more is reported.
     */
    public void cancelAuthentication() {
        // Set before cancelling, so any error callback the cancel triggers is ignored.
        ended = true;
        if (prompt != null) {
            prompt.cancelAuthentication();
        }
    }

    public void cancel() {
        cancelAuthentication();
    }

    /**
     * Fields left unset stay null.
     */
    public static class Builder {
        private final FragmentActivity activity;
        private String title;
        private String subtitle;
        private String description;
        private String negativeButtonText;

        public Builder(FragmentActivity activity) {
            this.activity = activity;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setSubtitle(String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setNegativeButtonText(String negativeButtonText) {
            this.negativeButtonText = negativeButtonText;
            return this;
        }

        public FingerPrintPrompt build() {
            return new FingerPrintPrompt(this);
        }
    }
}
