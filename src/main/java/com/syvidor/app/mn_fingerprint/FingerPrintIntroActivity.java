/*
 * Offers fingerprint sign-in set-up with an option to skip it, and registers this device with the
 * server once the user passes a fingerprint check. Tapping the set-up button builds a
 * FingerPrintPrompt and starts it, and the prompt reports back through the FingerPrintCallback
 * methods below. When authentication succeeds, an EC signing key is generated in the Android Key
 * Store and, if a store id is saved, store, customer and device ids are POSTed to the
 * biometric-register endpoint. RegisterCallback reads the reply, saves the device id as the
 * biometric id when the status is "true", shows the server's message and closes the screen.
 * registerUrl is set in onCreate, before any prompt can succeed.
 */
package com.syvidor.app.mn_fingerprint;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.syvidor.app.R;
import com.syvidor.app.mn_app_navigation.Ced_NavigationActivity;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.ECGenParameterSpec;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.account.LoginPreferences;
import biometric.FingerPrintCallback;
import app.network.JsonResponseTask;
import app.network.ResponseCallback;

public class FingerPrintIntroActivity extends AppCompatActivity implements FingerPrintCallback {

    // Alias of the key pair in the Android Key Store.
    private static final String keyAlias = UUID.randomUUID().toString();
    /**
     * Generates a P-256 EC key pair with the AndroidKeyStore provider under the given alias, for
     * signing with SHA-256, SHA-384 or SHA-512. The private key can be used only after user
     * authentication. When the flag is true, the key is also tied to the biometrics enrolled when
     * it was made.
     */
    private KeyPair createKeyPair(
            String keyAlias,
            boolean includeInvalidatedByBiometricEnrollment
    ) throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException {

        final String ALGORITHM_EC = "EC";
        final String KEY_STORE_PROVIDER_ANDROID_KEY_STORE = "AndroidKeyStore";

        KeyPairGenerator keyPairGenerator =
                KeyPairGenerator.getInstance(ALGORITHM_EC, KEY_STORE_PROVIDER_ANDROID_KEY_STORE);
        KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(
                keyAlias,
                KeyProperties.PURPOSE_SIGN
        )
                .setAlgorithmParameterSpec(new ECGenParameterSpec("secp256r1"))
                .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA384,
                        KeyProperties.DIGEST_SHA512)
                // Require the user to authenticate to use the key
                .setUserAuthenticationRequired(true);

        builder.setInvalidatedByBiometricEnrollment(
                includeInvalidatedByBiometricEnrollment);

        // The spec has to be applied before generating, so that the alias, curve and
        // authentication rule are the ones used for the new key.
        keyPairGenerator.initialize(builder.build());


        return keyPairGenerator.generateKeyPair();
    }

    /**
     * Rebuilt on every set-up tap, so cancelling always acts on the prompt started most recently.
     */
    FingerPrintPrompt biometricPrompt;

    @Override
    public void showFingerprintNotAvailable() {
        Toast.makeText(getApplicationContext(), getString(R.string.biometric_error_fingerprint_not_available),    Toast.LENGTH_LONG).show();
    }

    /**
     * Prompt errors leave the screen as it is and show nothing.
     */
    @Override
    public void onAuthenticationError(int errorCode, CharSequence error) {

    }

    /**
     * Built on success from the alias, the device id and a fixed suffix, and kept only in this
     * field.
     */
    String deviceKey;
    /**
     * Key generation runs first, and any exception from it is caught and dropped, so registration
     * is still attempted when no key could be made.
     */
    @Override
    public void onAuthenticationSucceeded() {


        try {
            // Generate an EC key pair in the Android KeyStore under the key alias
            createKeyPair(keyAlias, true);


        } catch (
        final Exception e) {


        }


        // All whitespace is stripped from the joined text, e.g. alias "k1" and device id "dev 7"
        // give "k1dev72255".
        deviceKey=(keyAlias+Ced_NavigationActivity.deviceId+"2255").replaceAll("\\s+","");
        JSONObject jsonObject=new JSONObject();
        // With no stored store id, nothing is sent and the activity stays open.
        if (session.getStoreId()!=null){
            try {
                jsonObject.put("store_id",session.getStoreId());
                jsonObject.put("customer_id",session.getCustomerId());
                // The raw device id is sent here, and the same value is saved locally once the
                // server confirms.
                jsonObject.put("biometric_id",Ced_NavigationActivity.deviceId);


                // The reply is handled by RegisterCallback, which closes this activity.
                new JsonResponseTask(new RegisterCallback(), FingerPrintIntroActivity.this, "POST", jsonObject.toString()).execute(registerUrl);
            }catch (JSONException e){
            }
        }


    }

    @Override
    public void showHardwareNotSupported() {
        Toast.makeText(getApplicationContext(), getString(R.string.biometric_error_hardware_not_supported),    Toast.LENGTH_LONG).show();
    }

    @Override
    public void onAuthenticationFailed() {
    }

    @Override
    public void showSdkNotSupported() {
        Toast.makeText(getApplicationContext(), getString(R.string.biometric_error_sdk_not_supported),    Toast.LENGTH_LONG).show();
    }

    @Override
    public void showError(String error) {
        Toast.makeText(getApplicationContext(), error,    Toast.LENGTH_LONG).show();
    }

    /**
     * Shows the cancel message, then asks the current prompt to stop listening.
     */
    @Override
    public void onAuthenticationCancelled() {
        Toast.makeText(getApplicationContext(), getString(R.string.biometric_cancelled),    Toast.LENGTH_LONG).show();
        biometricPrompt.cancelAuthentication();
    }

    @Override
    public void showPermissionDenied() {
        Toast.makeText(getApplicationContext(), getString(R.string.biometric_error_permission_not_granted),    Toast.LENGTH_LONG).show();
    }

    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {

    }
    Button setUpButton;
    TextView skipText;
    LoginPreferences session;
    String loginUrl,registerUrl;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_finger_print_intro);


        setUpButton=(Button)findViewById(R.id.butSetUp);
        skipText=(TextView)findViewById(R.id.txtSkip);

        session = new LoginPreferences(this);
        // Both endpoints hang off the saved base URL, so that base URL must be set before this
        // screen opens.
        loginUrl=session.getBaseUrl() + "rest/V1/mobiconnect/customer/login";
        registerUrl=session.getBaseUrl() + "rest/V1/mobiconnect/customer/biometric-register";
        setUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                biometricPrompt = new FingerPrintPrompt.Builder(FingerPrintIntroActivity.this).setTitle(getString(R.string.Login)).
                        setSubtitle(getString(R.string.biometric_subtitle)).
                        setDescription(getString(R.string.biometric_description)).
                        setNegativeButtonText(getString(R.string.biometric_negative_button_text)).
                        build();
                biometricPrompt.authenticate(FingerPrintIntroActivity.this);

            }
        });
         // Skipping closes the screen without creating a key or registering anything.
         skipText.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 finish();
             }
         });

    }


    /**
     * Expects a reply shaped like [{"data":{"customer":[{"status":"true","message":"..."}]}}]. A
     * missing array, object or key throws JSONException out of onResponse before the toast or
     * finish is reached.
     */
    private class RegisterCallback implements ResponseCallback {
        @Override
        public void onResponse(Object response) throws JSONException {
            String responseText = response.toString();
            Log.i("biometriccout", "o: " + responseText);
            JSONArray array = new JSONArray(responseText);
            JSONObject reply = array.getJSONObject(0);
            Log.i("biometriccout", "o2: " + reply);
            JSONObject data=reply.getJSONObject("data");
            Log.i("biometriccout", "o3: " + data);
            JSONArray customers=data.getJSONArray("customer");
            Log.i("biometriccout", "o4: " + customers);
            JSONObject customer = customers.getJSONObject(0);
            Log.i("biometriccout", "o5: " + customer);
            String message = customer.getString("message");
            Log.i("biometriccout", "o6: " + message);
            String status=customer.getString("status");
            Log.i("biometriccout", "o7: " + status);
            // Only the exact string "true" counts as success. Any other value still shows the
            // message and closes the screen, but leaves the biometric id unset.
            if (status.equals("true")){
                Log.i("biometriccout", "oo: " + responseText);
                session.setBiometricId( Ced_NavigationActivity.deviceId);
            }
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            finish();
        }
    }

}
