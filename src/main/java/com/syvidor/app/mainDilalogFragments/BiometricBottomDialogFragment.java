/*
 * Shows a bottom sheet that offers to set up biometric login, or to skip it. The set-up button
 * builds a fingerprint prompt and passes this fragment to it as its callback. The skip link
 * records the choice and closes the sheet. When registerBiometric is called, it creates a Keystore
 * signing key and then posts the store, customer and device ids to the register endpoint; a "true"
 * status saves the device id and closes the sheet. onCreateView must run before any callback,
 * because it creates customerSession and builds registerUrl.
 */
package com.syvidor.app.mainDilalogFragments;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syvidor.app.R;
import com.syvidor.app.mn_app_navigation.Ced_NavigationActivity;
import com.syvidor.app.mn_fingerprint.FingerPrintPrompt;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.ECGenParameterSpec;
import java.util.UUID;

import app.account.LoginPreferences;
import app.network.JsonResponseTask;
import app.network.ResponseCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import biometric.FingerPrintCallback;

public class BiometricBottomDialogFragment extends BottomSheetDialogFragment implements FingerPrintCallback {

    Button setUpButton;
    TextView skipText;


    FingerPrintPrompt fingerprintPrompt;
    LoginPreferences customerSession;

    String loginUrl;
    String registerUrl;
    String cleanKey;
    /**
     * Static and random, so it is made once per process and shared by every instance of this
     * sheet; a new process gets a new alias. It names the Keystore key and is also the first part
     * of clientId.
     */
    private static final String keyAlias = UUID.randomUUID().toString();

    /**
     * Generates a P-256 elliptic-curve key pair inside AndroidKeyStore that can only sign, with
     * SHA-256, SHA-384 or SHA-512 digests, and that needs user authentication before it can be
     * used. Passing true for invalidatedByBiometricEnrollment makes the key permanently invalid
     * once a new biometric is enrolled on the device.
     */
    private KeyPair createKeyPair(String keyAlias, boolean invalidatedByBiometricEnrollment)
            throws InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException {
        KeyPairGenerator keyPairGenerator = KeyPairGenerator
                .getInstance("EC", "AndroidKeyStore");
        KeyGenParameterSpec.Builder builder =new KeyGenParameterSpec.Builder(keyAlias, KeyProperties.PURPOSE_SIGN)
                .setAlgorithmParameterSpec(new ECGenParameterSpec("secp256r1"))
                .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA384,KeyProperties.DIGEST_SHA512)
                .setUserAuthenticationRequired(true);
        builder.setInvalidatedByBiometricEnrollment(invalidatedByBiometricEnrollment);
        keyPairGenerator.initialize(builder.build());
        return keyPairGenerator.generateKeyPair();
    }
    @Override
    public void onAuthSucceeded() {

    }

    @Override
    public void onAuthFailed() {

    }

    @Override
    public void onInfo(String info) {

    }

    @Override
    public void onAuthError(int errorCode, CharSequence errString) {

    }

    /**
     * fingerprintPrompt is only assigned in the set-up click handler, so this cancels the prompt
     * built by the most recent click.
     */
    @Override
    public void onAuthCancelled() {
        fingerprintPrompt.cancel();
    }

    @Override
    public void onAuthHelp(int helpCode, CharSequence helpString) {

    }

    /**
     * The activity check returns quietly when the fragment is detached. The toast is posted with
     * runOnUiThread, so it is shown on the main thread whichever thread calls this. Any exception
     * is dropped, and then no message is shown.
     */
    @Override
    public void onHardwareUnsupported() {
        try {
            if (getActivity()==null){
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), getString(R.string.biometric_error_hardware_not_supported), Toast.LENGTH_LONG).show();

                }
            });

        }catch (Exception e){
        }
    }



    @Override
    public void onPermissionDenied() {
        try {
            if (getActivity()==null){
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(),getString(R.string.biometric_error_permission_not_granted), Toast.LENGTH_LONG).show();

                }
            });

        }catch (Exception e){
        }
    }

    @Override
    public void onFingerprintNotAvailable() {
        try {
            if (getActivity()==null){
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(),  getString(R.string.biometric_error_fingerprint_not_available), Toast.LENGTH_LONG).show();
                }
            });

        }catch (Exception e){
        }
    }

    @Override
    public void registerBiometric() {
        try {
            // A failure to create the key is caught and ignored; the registration request below is
            // still sent.
            createKeyPair(keyAlias, true);
        } catch (Exception e) {
        }
        final String androidId = Ced_NavigationActivity.deviceId;
        String deviceId = keyAlias;
        String secretId = "2255";
        // The parts are joined with no separator, e.g. alias "a1" and device id "d9" give "a1d9"
        // followed by secretId.
        String clientId = deviceId + androidId + secretId;
        Log.i("androidId", "BiometricBottomDialogFragment: " + Ced_NavigationActivity.deviceId);
        // \s+ matches every run of whitespace, so "a1 d9" becomes "a1d9".
        cleanKey = clientId.replaceAll("\\s+","");

        JSONObject params = new JSONObject();
        // Without a store id the method returns before any request is made, and the user sees
        // nothing.
        if (customerSession.getStoreId()==null){
            return;
        }


          try {
            params.put("store_id", customerSession.getStoreId());
            params.put("customer_id", customerSession.getCustomerId());
            // The biometric_id sent is the navigation activity's device id, not the key alias or
            // the combined client id.
            params.put("biometric_id", Ced_NavigationActivity.deviceId);

            @SuppressLint("StaticFieldLeak") JsonResponseTask task = new JsonResponseTask(new ResponseCallback() {
                @Override
                public void onResponse(Object output) throws JSONException {

                    // Expects an array whose first element holds data.customer[0], with string
                    // fields message and status. A missing key or a wrong type throws
                    // JSONException out of onResponse.
                    final String responseText = output.toString();
                    Log.i("biometriccout", "o: "+responseText);
                    org.json.JSONArray jsonarr = new org.json.JSONArray(responseText);
                    org.json.JSONObject reply = jsonarr.getJSONObject(0);
                    Log.i("biometriccout", "o2: "+reply);
                   org.json.JSONObject data = reply.getJSONObject("data");
                    Log.i("biometriccout", "o3: "+data);
                    JSONArray customers = data.getJSONArray("customer");
                    Log.i("biometriccout", "o4: "+customers);
                    org.json.JSONObject customer = customers.getJSONObject(0);
                    Log.i("biometriccout", "o5: "+customer);
                   final String message= customer.getString("message");
                    Log.i("biometriccout", "o6: "+message);
                    String status= customer.getString("status");
                   Log.i("biometriccout", "o7: "+status);

                    // Only the exact string "true" counts as success. Any other status shows the
                    // server's message and leaves the sheet open.
                    if (status.equals("true")) {
                        Log.i("biometriccout", "oo: "+responseText);
                        // The device id is saved as the biometric id before the toast and dismiss,
                        // so it is stored even if the fragment has already left its activity.
                        customerSession.setBiometricId(Ced_NavigationActivity.deviceId);

                        if (getActivity()!=null){
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getActivity(),""+message, Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                        try {
                            // dismiss can throw when the fragment is no longer in a state to be
                            // removed, so the exception is caught.
                            dismiss();
                        }catch (Exception e){}

                    } else {
                        if (getActivity()==null){
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity(),""+message, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            }, getActivity(), "POST",  params.toString());
            // registerUrl is built in onCreateView, so this request needs the view to have been
            // created first.
            task.execute(registerUrl);
        }catch (JSONException e){}
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view =inflater.inflate(R.layout.bottomsheet_biometric, container, false);

        try {

            LinearLayout linearEmpty=view.findViewById(R.id.linearEmpty);
            LinearLayout linearMain=view.findViewById(R.id.linearMain);
            RelativeLayout relativeLayout=(RelativeLayout)view.findViewById(R.id.relativeMain);

            float heightRatio = 0.7F;
            // Uses the system display height, so the sheet is 70% of the full screen, e.g. 2000 px
            // × 0.7 = 1400 px.
            int sheetHeight = (int)((Resources.getSystem().getDisplayMetrics().heightPixels) * heightRatio);
            linearMain.getLayoutParams().height=sheetHeight;
            linearMain.requestLayout();

            setUpButton=view.findViewById(R.id.butSetUp);
            skipText=view.findViewById(R.id.txtSkip);

            // The session is created here, and registerBiometric and the skip handler both depend
            // on it.
            customerSession=new LoginPreferences(getActivity());

            loginUrl = customerSession.getBaseUrl() + "rest/V1/mobiconnect/customer/login";
            // The path has no leading slash, so the stored base URL must end with "/" for the
            // endpoint to be formed correctly.
            registerUrl = customerSession.getBaseUrl() + "rest/V1/mobiconnect/customer/biometric-register";
            setUpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // A new prompt is built on each click and replaces the previous reference.
                    fingerprintPrompt = new FingerPrintPrompt.Builder(getActivity())
                            .setTitle(getString(R.string.Login))
                            .setSubtitle(getString(R.string.biometric_subtitle))
                            .setDescription(getString(R.string.biometric_description))
                            .setNegativeButtonText(getString(R.string.biometric_negative_button_text))
                            .build();

                    // Passing this fragment routes every prompt result to the callback methods
                    // above.
                    fingerprintPrompt.authenticate(BiometricBottomDialogFragment.this);
                }
            });


            skipText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The skip is recorded before dismiss, so it persists even if dismiss throws.
                    customerSession.skipBiometric();
                    try {
                        dismiss();
                    }catch (Exception e){}
                }
            });

        }catch (Exception e){}
        // The view is returned even if setup threw partway through, in which case some listeners
        // may not be attached.
        return view;
    }
}
