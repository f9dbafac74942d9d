/*
 * Runs the customer sign-in screen. It turns an email and password, a Facebook or Google account,
 * or a biometric prompt into a POST to the store's REST API, then sends the customer on according
 * to the reply. Each path stores the raw reply in responseBodyHolder and calls
 * handleLoginResponse. That method reads data.customer[0], registers the device for push, and then
 * does one of three things by the phone flags: finishes through handleLoginSuccess, asks for a
 * number, or validates it through checkPhoneNumber. The intent extras read in onCreate decide
 * where success and Back lead. shouldRefresh records that the user already acted, which holds back
 * the automatic biometric prompt.
 */
package com.syvidor.app.mn_customer;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.syvidor.app.R;
import com.syvidor.app.mainDilalogFragments.ForgotPasswordDialogFragment;
import com.syvidor.app.mn_activity.Ced_NoModule;
import com.syvidor.app.mn_activity.Ced_UnAuthourizedRequestError;
import com.syvidor.app.mn_activity.SplashActivity;
import com.syvidor.app.mn_app_navigation.Ced_NavigationActivity;
import com.syvidor.app.mn_fingerprint.FingerPrintPrompt;
import app.account.CartPreferences;
import app.account.LoginPreferences;
import app.network.ClientFactory;
import app.network.JsonResponseTask;
import app.network.NetworkUtils;
import app.network.ResponseCallback;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.ECGenParameterSpec;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

import storage.LocalStore;
import biometric.FingerPrintCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;

/**
 * Serves as its own click listener for the Google button, the failure listener for the
 * auto-managed GoogleApiClient, and the FingerPrintCallback for the prompts it builds, so all
 * those callbacks write to the same fields of this activity.
 */
public class Ced_Login extends AppCompatActivity implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener , FingerPrintCallback {

    /**
     * Used only by postAuthorized to read the bearer access key; loginPrefs is a second
     * LoginPreferences over the same context and handles everything else.
     */
    public LoginPreferences tokenStore;
    /**
     * Endpoint checkPhoneNumber posts to; it ends in a slash and gets nothing appended.
     */
    String gsValidateUrl;
    ForgotPasswordDialogFragment forgotPasswordDialog;

    /**
     * Filled in from server replies and read by later callbacks. Because they are fields shared by
     * every async path, a later reply overwrites what an earlier one left. loginEmail and
     * loginPassword are also forwarded as extras to the phone screens.
     */
    private String loginStatus, customerId, customerHash, errorMessage, gender, facebookEmail, firstName, lastName, customerGroup, responseCartId, cartSummary, loginEmail, loginPassword;

    private CallbackManager callbackManager;
    private GoogleApiClient googleApiClient;
    private SignInButton googleSignInButton;
    /**
     * Matched in onActivityResult to pick out the Google sign-in result; any other request code
     * skips the Google handling.
     */
    private int googleSignInRequestCode = 100;
    FingerPrintPrompt fingerprintDialog;
    private LoginPreferences loginPrefs;
    ImageView fingerprintImage;
    private GoogleSignInClient googleSignInClient;

    private LoginButton facebookLoginButton;
    private GoogleSignInOptions googleSignInOptions;
    public String resultText = "";
    public String errorText = "";
    /**
     * True only when the Checkout extra is exactly "CheckoutModule". It chooses the cart-opening
     * route after success and is forwarded to the register and phone screens.
     */
    boolean fromCheckoutModule = false;
    private TextInputEditText emailEditText, pwdEditText;
    private LinearLayout socialLoginLinear, googleLogin;
    private TextView signUpText;
    String loginUrl;
    AccessTokenTracker accessTokenTracker;
    public CartPreferences cartConfig;
    private CartPreferences cartManager;
    private ImageView mage;
    private Button loginButton;

    /**
     * Same path as loginUrl. The password button posts to this field, while the biometric paths
     * post to loginUrl.
     */
    private String loginEndpoint = "";
    private LocalStore localStore;
    /**
     * Holds data.customer from the latest parsed reply; handleLoginResponse, handleLoginSuccess
     * and both biometric paths reassign it.
     */
    private JSONArray customerArray = null;
    private JSONObject responseJson;
    /**
     * Raw body of the latest login-style reply. handleLoginSuccess parses it again instead of
     * getting a parsed object passed in, and the phone screens receive it as the "output" extra,
     * so it must still hold the login reply when they start.
     */
    private String responseBodyHolder;
    private String socialLoginUrl = "";
    /**
     * Static, so it is generated once when the class loads and every instance in the process
     * shares it; it serves as the AndroidKeyStore alias in onAuthenticationSuccessful.
     */
    private static final String deviceUuid = UUID.randomUUID().toString();
    /**
     * Keys for the reply shape all login calls share, data.customer[0] with status, message,
     * customer_id, hash and the like; they are instance fields, so the anonymous callbacks can use
     * them.
     */
    final String dataKey = "data";
    final String statusKey = "status";
    final String messageKey = "message";
    final String customerKey = "customer";
    final String customerIdKey = "customer_id";
    final String hashKey = "hash";
    final String cartSummaryKey = "cart_summary";
    final String customerGroupKey = "customer_group";
    private TextView forgotPasswordText;
    String biometricKey;
    Boolean fromNotification = false;
    /**
     * Set true by the sign-up, forgot-password, Google, fingerprint and Back actions, by a
     * signature lookup failure and by a successful login. checkBiometricLogin reads it when its
     * reply arrives and shows the automatic prompt only while it is still false.
     */
    Boolean shouldRefresh = false;
    /**
     * getStringExtra replaces these defaults in onCreate, and it returns null when the extra is
     * absent, so later code cannot rely on the "false" string.
     */
    String fcLoginExtra = "false";
    String checkoutExtra = "false";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The setup below runs in one try block, in dependency order: preferences and URLs first,
        // then the layout, then views and listeners that read those fields, for example the login
        // click uses loginPrefs and cartManager.
        super.onCreate(savedInstanceState);
        try {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            localStore = new LocalStore(this);
            cartManager = new CartPreferences(this);
            // The Facebook SDK is initialised before the layout is inflated, because the layout
            // contains the SDK's LoginButton view.
            FacebookSdk.sdkInitialize(Ced_Login.this);
            cartConfig = new CartPreferences(this);
            tokenStore = new LoginPreferences(this);
            callbackManager = CallbackManager.Factory.create();
            loginPrefs = new LoginPreferences(Ced_Login.this);

            // All four endpoints are the stored base URL plus a fixed path, so a base of B gives B
            // + "rest/V1/mobiconnect/customer/login"; the base must end with a slash for the join
            // to be valid.
            loginUrl = loginPrefs.getBaseUrl() + "rest/V1/mobiconnect/customer/login";
            loginEndpoint = loginPrefs.getBaseUrl() + "rest/V1/mobiconnect/customer/login";
            socialLoginUrl = loginPrefs.getBaseUrl() + "rest/V1/mobiconnect/sociallogin/create";
            gsValidateUrl = loginPrefs.getBaseUrl() + "rest/V1/mobiconnect/customer/gsvalidate/";

            setContentView(R.layout.magenative_new_login_layout);

            // Only true when the screen was opened from a notification; onBackPressed then goes to
            // the navigation screen instead of back.
            fromNotification = getIntent().getBooleanExtra("fromnotification", false);

            String checkoutkey = "Checkout";
            checkoutExtra = getIntent().getStringExtra(checkoutkey);

            fcLoginExtra = getIntent().getStringExtra("fromfclogin");
            // A missing Checkout extra makes equals throw NullPointerException, and the catch
            // turns that into false. Only the exact value "CheckoutModule" sets the flag; for
            // example "checkoutmodule" leaves it false.
            try {
                if (getIntent().getStringExtra(checkoutkey).equals("CheckoutModule")) {
                    fromCheckoutModule = true;
                } else {
                    fromCheckoutModule = false;
                }
            } catch (Exception e) {
                fromCheckoutModule = false;
            }

           // onCreate already runs on the main thread, so this Runnable runs at once;
           // checkBiometricLogin only enqueues an OkHttp call and returns without waiting for the
           // reply.
           runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        boolean isConnected = NetworkUtils.isConnected(Ced_Login.this);
                        if (isConnected) {
                            // A strict greater-than against Q, so the automatic biometric check
                            // runs only on API 30 and above, and only while a network is reported.
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                                checkBiometricLogin();
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            });
            try {
                // Keeps the keyboard closed when the screen opens. verifySignature may start
                // SplashActivity in a new cleared task, and its exceptions are swallowed here so
                // the rest of the setup still runs.
                Ced_Login.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                verifySignature();
            } catch (Exception e) {
            }

            mage = findViewById(R.id.MageNative_mage);
            facebookLoginButton = findViewById(R.id.MageNative_facebook_login_button);
            socialLoginLinear = findViewById(R.id.MageNative_social_login_linear);
            // The custom row forwards its tap to the SDK LoginButton through performClick, so the
            // result arrives through the callback registered on that button below and through
            // onActivityResult.
            socialLoginLinear.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isConnected = NetworkUtils.isConnected(Ced_Login.this);
                    if (isConnected) {
                        facebookLoginButton.performClick();
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "Can’t connect . please check your network connection.", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            });

            googleLogin = findViewById(R.id.MageNative_social_login_google);
            signUpText = findViewById(R.id.MageNative_signupwithustext);
            // Same offline toast as the Facebook row; when online, signIn starts the Google
            // account picker through googleApiClient.
            googleLogin.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isConnected = NetworkUtils.isConnected(Ced_Login.this);
                    if (isConnected) {
                        signIn();
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "Can’t connect . please check your network connection.", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            });
            facebookLoginButton.setReadPermissions(Arrays.asList(
                    new String[]{"email"}));

            // Email is requested so that acct.getEmail() in handleGoogleSignIn has a value to send
            // as the account email.
            googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)

                    .requestEmail()
                    .build();
            googleSignInClient = GoogleSignIn.getClient(Ced_Login.this, googleSignInOptions);

            googleSignInButton = findViewById(R.id.MageNative_sign_in_button);
            googleSignInButton.setSize(SignInButton.SIZE_WIDE);
            googleSignInButton.setScopes(googleSignInOptions.getScopeArray());
            // enableAutoManage ties the client's connect and disconnect to this activity's
            // lifecycle and sends unresolved connection failures to onConnectionFailed.
            googleApiClient = new GoogleApiClient.Builder(this)
                    .enableAutoManage(this, this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, googleSignInOptions)
                    .build();
            googleSignInButton.setOnClickListener(this);

            facebookLoginButton.setPermissions(Arrays.asList("email", "public_profile", "user_friends"));
            // This second CallbackManager replaces the one made earlier. It is the one the
            // Facebook callback is registered with and the one onActivityResult forwards to, so
            // the two must stay the same instance.
            callbackManager = CallbackManager.Factory.create();
            // The tracker's change handler is empty; it is started here and stopped in onDestroy.
            accessTokenTracker = new AccessTokenTracker() {
                @Override
                protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {

                }
            };
            accessTokenTracker.startTracking();

            facebookLoginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onError(FacebookException error) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Error: " + error, Toast.LENGTH_LONG).show();
                        }
                    });
                }

                @Override
                public void onSuccess(LoginResult loginResult) {
                    // On success the running tracker is stopped and replaced by a new one that is
                    // not started; onDestroy stops whichever instance the field holds.
                    accessTokenTracker.stopTracking();
                    accessTokenTracker = new AccessTokenTracker() {
                        @Override
                        protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {

                        }
                    };
                    AccessToken accessToken = AccessToken.getCurrentAccessToken();
                    accessToken.getToken();
                    loginResult.getAccessToken().getToken();
                    // The profile is fetched only when the current token has a value and is not
                    // expired; otherwise a successful Facebook login ends here with no message.
                    if (AccessToken.getCurrentAccessToken().getToken() != null && !accessToken.isExpired()) {
                        fetchFacebookProfile();
                    }
                }

                @Override
                public void onCancel() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.loginattemptcancled), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            });
            facebookLoginButton.invalidate();
            emailEditText = findViewById(R.id.MageNative_user_name);
            pwdEditText = findViewById(R.id.MageNative_usr_password);
            // Opens registration. It marks isfromcheckout "true" only when opened from the
            // checkout module, and fromfclogin "true" only when that extra equals "fclogin".
            signUpText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String checkoutkey = "Checkout";
                    shouldRefresh = true;
                    Intent i = new Intent(getApplicationContext(), Ced_Register.class);
                    if (getIntent().getStringExtra(checkoutkey) != null && fromCheckoutModule) {
                        i.putExtra("isfromcheckout", "true");
                    }
                    if (getIntent().getStringExtra("fromfclogin") != null
                            && getIntent().getStringExtra("fromfclogin").equals("fclogin")) {
                        i.putExtra("fromfclogin","true");
                    }
                    startActivity(i);
                    overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                }
            });
            forgotPasswordText = findViewById(R.id.MageNative_forgotPassword);
            forgotPasswordText.setOnClickListener (new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Scans the fragments the support manager holds; if a
                    // ForgotPasswordDialogFragment is already among them, the tap returns without
                    // opening another.
                    try {
                        // Do not open a second dialog if one is already shown
                        List<Fragment> allFragments = getSupportFragmentManager().getFragments();
                        for (Fragment myFragment : allFragments) {
                            if (myFragment instanceof ForgotPasswordDialogFragment) {
                                return;
                            }
                        }
                    } catch (Exception e) {
                    }

                    shouldRefresh = true;
                    DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                    // The dialog gets 88% of the screen height, truncated to an int; for example
                    // 2000 px gives (int) 1760.0 = 1760.
                    int height = (int) (displayMetrics.heightPixels * 0.88);

                    forgotPasswordDialog = new ForgotPasswordDialogFragment(height);
                    forgotPasswordDialog.show(getSupportFragmentManager(), "ActionBottomDialog");
                }
            });
            loginButton = findViewById(R.id.MageNative_Login);
            loginButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isConnected = NetworkUtils.isConnected(Ced_Login.this);
                    if (isConnected) {
                        loginEmail = emailEditText.getText().toString().replaceAll("\\s+", "");
                        loginPassword = pwdEditText.getText().toString();
                        // A failed check marks the field and returns before any request is built
                        // or sent.
                        if (!isValidEmail(loginEmail)) {
                            emailEditText.setError(getResources().getString(R.string.invalidemail));
                            return;
                        }
                        // store_id and cart_id are added only when preferences return non-null
                        // values; the put calls sit in a try whose failure is swallowed, so a
                        // partial body can still be sent.
                        JSONObject params = new JSONObject();
                        try {
                            params.put("email", loginEmail);
                            params.put("password", loginPassword);
                            if (loginPrefs.getStoreId() != null) {
                                params.put("store_id", loginPrefs.getStoreId());
                            }
                            if (cartManager.getCartId() != null) {
                                params.put("cart_id", cartManager.getCartId());
                            }
                        } catch (Exception e) {

                        }
                        try {
                            new JsonResponseTask(new ResponseCallback() {
                                @Override
                                public void onResponse(Object data) {
                                    responseBodyHolder = data.toString();
                                    // The reply is parsed only when LocalStore reports the module
                                    // enabled. Otherwise the customer goes to Ced_NoModule in a
                                    // new cleared task, and Back cannot return to this screen.
                                    if (localStore.isModuleEnabled()) {
                                        handleLoginResponse();
                                    } else {
                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.url_not_found), Toast.LENGTH_LONG).show();
                                            }
                                        });
                                        Intent intent = new Intent(getApplicationContext(), Ced_NoModule.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                                    }
                                }
                            }, Ced_Login.this, "POST", params.toString()).execute(loginEndpoint);
                        } catch (Exception e) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.url_not_found),Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "Can’t connect . please check your network connection.", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            });
            fingerprintImage = (ImageView) findViewById(R.id.imgFingerPrint);
            // The manual path to the biometric prompt. shouldRefresh is set first, so a late
            // checkBiometricLogin reply does not open a second prompt, and success comes back
            // through onAuthenticationSuccessful.
            fingerprintImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    shouldRefresh = true;
                    fingerprintDialog = new FingerPrintPrompt.Builder(Ced_Login.this)
                            .setTitle(getString(R.string.Login))
                            .setSubtitle(getString(R.string.biometric_subtitle))
                            .setDescription(getString(R.string.biometric_description))
                            .setNegativeButtonText(getString(R.string.biometric_negative_button_text))
                            .build();
                    fingerprintDialog.authenticate(Ced_Login.this);
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Marks the user as having acted, then starts the Google sign-in activity; the result returns
     * to onActivityResult under code 100.
     */
    private void signIn() {
        shouldRefresh = true;
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        startActivityForResult(signInIntent, googleSignInRequestCode);
    }

    /**
     * Asks the Graph API for the signed-in user's id, names, email and gender, then posts a social
     * login of type "facebook" to socialLoginUrl. The reply goes through handleLoginResponse, as
     * password logins do.
     */
    private void fetchFacebookProfile() {
        GraphRequest request = null;
        request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        String fb_id = "";
                        try {
                            // Without an email in the profile no request is sent and only a toast
                            // appears. first_name and last_name are read with getString, so a
                            // missing one throws and the catch below ends the callback silently.
                            if (object.has("email")) {
                                facebookEmail = object.getString("email");
                                loginEmail = facebookEmail;
                                firstName = object.getString("first_name");
                                lastName = object.getString("last_name");
                                if (object.has("gender")) {
                                    gender = object.getString("gender");
                                } else {
                                    gender = "none";
                                }
                                JSONObject params = new JSONObject();
                                params.put("type", "facebook");
                                if (object.has("id")) {
                                    fb_id = object.getString("id");
                                    // The Facebook user id is sent as the token; if the profile
                                    // has no id, the body has no token key.
                                    params.put("token", fb_id);
                                }
                                params.put("firstname", firstName.contains(lastName) ? firstName : firstName);
                                params.put("lastname", lastName);
                                params.put("email", facebookEmail);
                                // Gender maps to a numeric code ignoring case: "male" gives "1",
                                // "female" gives "2", and anything else, including the "none"
                                // default, gives "3".
                                params.put("gender", gender.equalsIgnoreCase("male") ? "1" : gender.equalsIgnoreCase("female") ? "2" : "3");
                                if (loginPrefs.getStoreId() != null) {
                                    params.put("store_id", loginPrefs.getStoreId());
                                }
                                if (cartManager.getCartId() != null) {
                                    params.put("cart_id", cartManager.getCartId());
                                }
                                new JsonResponseTask(new ResponseCallback() {
                                    @Override
                                    public void onResponse(Object data) {
                                        responseBodyHolder = data.toString();
                                        handleLoginResponse();

                                    }
                                }, Ced_Login.this, "POST", params.toString()).execute(socialLoginUrl);
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.noemailfound), Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                        }
                    }
                });

        Bundle parameters = new Bundle();
        // Limits the Graph reply to the fields read in the callback; the parameters must be set
        // before executeAsync sends the request.
        parameters.putString("fields", "id,first_name,email,last_name,gender");
        request.setParameters(parameters);
        request.executeAsync();

    }

    /**
     * Parses responseBodyHolder as data.customer[0] and branches on its status. A non-success
     * status shows the server message for "exception" and returns silently for any other value. On
     * success it registers the device for push, then routes by telephone_status and
     * is_phone_verified. Any JSON error in the first block shows the "Invalid login or password"
     * toast and stops.
     */
    private void handleLoginResponse() {
        JSONObject jsonObject;
        try {
            responseJson = new JSONObject(responseBodyHolder);
            // A top-level "header" of "false" sends the customer to the unauthorised-request
            // screen in a new cleared task, before the customer data is looked at.
            if (responseJson.has("header") && responseJson.getString("header").equals("false")) {
                Intent intent = new Intent(getApplicationContext(), Ced_UnAuthourizedRequestError.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                return;
            }
            if (responseJson == null) {
                emailEditText.setError("Incorrect");
                pwdEditText.setError("Incorrect");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.confirmnotmatch), Toast.LENGTH_SHORT).show();
                    }
                });
                return;
            }
            customerArray = responseJson.getJSONObject(dataKey)
                    .getJSONArray(customerKey);
            jsonObject = customerArray.getJSONObject(0);
            loginStatus = jsonObject.getString(statusKey);
            // customer_id is read here and again after the status checks; both reads take the same
            // key from the same object.
            if (loginStatus.equals("success")) {
                shouldRefresh = true;
                customerId = jsonObject.getString(customerIdKey);
            }
            if (!loginStatus.equals("success")) {
                if (loginStatus.equals("exception")) {
                    errorMessage = jsonObject.getString(messageKey);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_LONG).show();
                        }
                    });
                    // After an "exception" status the Facebook session is logged out, so the next
                    // Facebook attempt starts from a fresh login instead of reusing the token.
                    FacebookSdk.sdkInitialize(getApplicationContext());
                    LoginManager.getInstance().logOut();
                }
                return;
            }
            customerId = jsonObject.getString(customerIdKey);
            customerGroup = jsonObject.getString(customerGroupKey);
        } catch (JSONException jsonException) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(getApplicationContext(), "Invalid login or password", Toast.LENGTH_LONG).show();
                }
            });
            return;
        }
        try {
            // Push registration runs in its own try, so a failure there does not stop the phone
            // routing below.
            registerDeviceToken(customerId);
        } catch (Exception e) {
        }
        try {
            // Both flags are read with getBoolean, so a reply missing either one skips all routing
            // and shows the invalid-login toast. With telephone_status true and is_phone_verified
            // true the login finishes; with telephone_status true and is_phone_verified false the
            // number is sent to checkPhoneNumber.
            boolean telephoneStatus = jsonObject.getBoolean("telephone_status");
            boolean phoneVerified = jsonObject.getBoolean("is_phone_verified");
            if (telephoneStatus) {
                String telephone = jsonObject.getString("telephone");
                if (phoneVerified) {
                    handleLoginSuccess();
                } else {
                    checkPhoneNumber(telephone, customerId);
                }
            } else {
                // No phone number on the account yet: ask for one before finishing the login
                Intent addPhone = new Intent(getApplicationContext(), AddPhoneNumberActivity.class);
                // The email, password and raw reply go along so the phone screen has what it needs
                // to finish the login, with an empty phoneno because the account has none.
                addPhone.putExtra("isfromPhoneverificationscreen", false);
                addPhone.putExtra("from_registration", false);
                addPhone.putExtra("isfromcheckout", fromCheckoutModule);
                addPhone.putExtra("from_login", true);
                addPhone.putExtra("fromfclogin", fcLoginExtra);
                addPhone.putExtra("skipshipping", Ced_NavigationActivity.isHavingDownloadableOnly);
                addPhone.putExtra("phoneno", "");
                addPhone.putExtra("email", loginEmail);
                addPhone.putExtra("password", loginPassword);
                addPhone.putExtra("output", responseBodyHolder);
                addPhone.putExtra("customer_id", customerId);
                startActivity(addPhone);
                overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
            }
            customerHash = jsonObject.getString(hashKey);
        } catch (JSONException jsonException) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(getApplicationContext(), "Invalid login or password", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    public void onClick(View view) {
        // Only googleSignInButton has this activity set as its click listener, so other views
        // never reach this method.
        if (view == googleSignInButton) {
            signIn();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the Facebook CallbackManager first, so the LoginButton's
        // callback fires; the Google branch then runs only for request code 100.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        if (requestCode == googleSignInRequestCode) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

            handleGoogleSignIn(result);
        }
    }

    @Override
    public void onBackPressed() {
        // When opened from a notification, or when this is the only activity in its task, Back
        // starts the navigation screen in a cleared task and finishes the affinity, so the app
        // does not close; otherwise Back behaves as usual.
        shouldRefresh = true;
        if (fromNotification) {
            Intent homeIntent = new Intent(Ced_Login.this, Ced_NavigationActivity.class);
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(homeIntent);
            Ced_Login.this.overridePendingTransition(R.anim.enter, R.anim.exit);
            finishAffinity();
        } else {
            if (isTaskRoot()) {
                Intent homeIntent = new Intent(Ced_Login.this, Ced_NavigationActivity.class);
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(homeIntent);
                Ced_Login.this.overridePendingTransition(R.anim.enter, R.anim.exit);
                finishAffinity();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * On success it posts a social login of type "google", with the Google account id as the
     * token, to socialLoginUrl and hands the reply to handleLoginResponse. On failure it shows a
     * toast and sends nothing.
     */
    private void handleGoogleSignIn(GoogleSignInResult completedTask) {
        if (completedTask.isSuccess()) {
            GoogleSignInAccount acct = completedTask.getSignInAccount();
            JSONObject params = new JSONObject();
            try {
                params.put("type", "google");
                params.put("token", acct.getId());
                firstName = acct.getGivenName();
                lastName = acct.getFamilyName();
                params.put("firstname", firstName);
                params.put("lastname", lastName);
                params.put("email", acct.getEmail());
                loginEmail = acct.getEmail();
                if (loginPrefs.getStoreId() != null) {
                    params.put("store_id", loginPrefs.getStoreId());
                }
                // Unlike the password and Facebook paths, this one also skips a cart id stored as
                // the literal string "null".
                if (cartManager.getCartId() != null && !cartManager.getCartId().equals("null")) {
                    params.put("cart_id", cartManager.getCartId());
                }
            } catch (Exception e) {
            }
            new JsonResponseTask(new ResponseCallback() {
                @Override
                public void onResponse(Object data) {
                    responseBodyHolder = data.toString();
                    handleLoginResponse();
                }
            }, Ced_Login.this, "POST", params.toString()).execute(socialLoginUrl);

        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.loginfailed) + "", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    private boolean isValidEmail(String mEmail) {
        final Pattern MAGE_NATIVE_EMAIL_PATTERN = Pattern.compile(
                "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*" +
                        "@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*" +
                        "(\\.[A-Za-z]{2,})$");
        boolean isEmailValid = true;
        if (!MAGE_NATIVE_EMAIL_PATTERN.matcher(mEmail).matches()) {
            isEmailValid = false;
        }
        return isEmailValid;
    }

    /**
     * Posts the telephone, customer id, device id and store id to gsValidateUrl. It toasts the
     * message from data.customer[0], then chooses the next screen by its status. A reply that
     * fails to parse ends the flow silently.
     */
    private void checkPhoneNumber(String telephone, String customerId) {
        JSONObject params = new JSONObject();
        try {
            params.put("telephone", telephone);
            LoginPreferences loginPreferences = new LoginPreferences(this);
            params.put("customer_id", customerId);
            params.put("device_id", Ced_NavigationActivity.deviceId);
            if (loginPreferences.getStoreId() != null) {
                params.put("store_id", loginPreferences.getStoreId());
            }
        } catch (Exception e) {
        }
        new JsonResponseTask(new ResponseCallback() {
            @Override
            public void onResponse(Object data) {
                String responseText = data.toString();
                try {
                    JSONObject tempResponse = new JSONObject(responseText);
                    JSONObject data1 = tempResponse.getJSONObject(dataKey);
                    JSONArray customerArray1 = data1.getJSONArray(customerKey);
                    JSONObject jsonObject = customerArray1.getJSONObject(0);
                    String message = jsonObject.getString(messageKey);
                    String status = jsonObject.getString(statusKey);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                Toast.makeText(getApplicationContext(), message + "", Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                            }
                        }
                    });
                    try {
                        // "success" or "true" opens VerifyPhoneNumberActivity. "false" opens
                        // AddPhoneNumberActivity only when the telephone has at most three
                        // characters. Any other status, or "false" with a longer number, ends
                        // after the toast. For example "false" with "12" opens the add screen, but
                        // "false" with "12345678" does nothing more.
                        if (!status.equals("success") && !status.equals("true")) {
                            if (!status.equals("false") || telephone.length() > 3) {
                                return;
                            }
                            Intent verifyPhone = new Intent(getApplicationContext(), AddPhoneNumberActivity.class);
                            String isfromPhoneverificationscreenkey = "isfromPhoneverificationscreen";
                            verifyPhone.putExtra(isfromPhoneverificationscreenkey, false);
                            String from_register_key = "from_registration";
                            verifyPhone.putExtra(from_register_key, false);
                            String isfromcheckoutkey = "isfromcheckout";
                            verifyPhone.putExtra(isfromcheckoutkey, fromCheckoutModule);
                            verifyPhone.putExtra("fromfclogin", fcLoginExtra);
                            String skipShippingKey = "skipshipping";
                            verifyPhone.putExtra(skipShippingKey, Ced_NavigationActivity.isHavingDownloadableOnly);
                            String from_login_key = "from_login";
                            verifyPhone.putExtra(from_login_key, true);
                            String phoneno = "phoneno";
                            verifyPhone.putExtra(phoneno, telephone);
                            String email = "email";
                            verifyPhone.putExtra(email, loginEmail);
                            verifyPhone.putExtra("output", responseBodyHolder);
                            String password = "password";
                            verifyPhone.putExtra(password, loginPassword);
                            String customerid = "customer_id";
                            verifyPhone.putExtra(customerid, customerId);
                            startActivity(verifyPhone);
                        } else {
                            Intent intent = new Intent(getApplicationContext(), VerifyPhoneNumberActivity.class);
                            String from_register_key = "from_registration";
                            intent.putExtra(from_register_key, false);
                            String isfromcheckoutkey = "isfromcheckout";
                            intent.putExtra(isfromcheckoutkey, fromCheckoutModule);
                            intent.putExtra("fromfclogin", fcLoginExtra);
                            String skipShippingKey = "skipshipping";
                            intent.putExtra(skipShippingKey, Ced_NavigationActivity.isHavingDownloadableOnly);
                            String phoneno = "phoneno";
                            intent.putExtra(phoneno, telephone);
                            intent.putExtra("output", responseBodyHolder);
                            String customerid = "customer_id";
                            intent.putExtra(customerid, customerId);
                            startActivity(intent);
                        }
                        // The transition follows whichever of the two screens was started.
                        Ced_Login.this.overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                    } catch (Exception e) {
                    }
                } catch (JSONException e) {
                }
            }
        }, this, "POST", params.toString()).execute(gsValidateUrl);
    }

    /**
     * Parses responseBodyHolder again and, on success, saves the customer id, group, hash, phone,
     * cart, name, gender and optional fc_login and biometric details to preferences, then opens
     * the navigation screen. Every key is read with getString or getJSONObject, so a reply missing
     * any of them, for example fc_login or cart_summary, lands in the catch before navigation.
     */
    private void handleLoginSuccess() {
        try {
            responseJson = new JSONObject(responseBodyHolder);
            customerArray = responseJson.getJSONObject(dataKey)
                    .getJSONArray(customerKey);
            JSONObject jsonObject = customerArray.getJSONObject(0);
            loginStatus = jsonObject.getString(statusKey);
            if (loginStatus.equals("success")) {
                shouldRefresh = true;
                customerId = jsonObject.getString(customerIdKey);
            }

            if (loginStatus.equals("success")) {
                customerId = jsonObject.getString(customerIdKey);
                customerGroup = jsonObject.getString(customerGroupKey);
                customerHash = jsonObject.getString(hashKey);
                // The phone is marked verified without further checks, because this method runs
                // only after handleLoginResponse found is_phone_verified true.
                loginPrefs.setCustomerId(customerId);
                String telephone = "telephone";
                loginPrefs.setPhone(jsonObject.getString(telephone));
                loginPrefs.setPhoneVerified(true);
                String fcLoginKey = "fc_login";
                JSONObject fc_login = jsonObject.getJSONObject(fcLoginKey);
                String successKey = "success";

                // The three fc_login values are saved only when its success field is the string
                // "true".
                if (fc_login.getString(successKey).equals("true")) {
                    String braveTiaIdKey = "bravetia_id";
                    String bravetia_id = fc_login.getString(braveTiaIdKey);
                    String braveTiaNameKey = "bravetia_name";
                    String bravetia_name = fc_login.getString(braveTiaNameKey);
                    String braveTiaAccountKey = "bravetia_acnt_no";
                    String bravetia_acnt_no = fc_login.getString(braveTiaAccountKey);
                    loginPrefs.saveFcLoginBasic(bravetia_id, bravetia_name, bravetia_acnt_no);
                }
                String biometric_login_key = "biometric_login";
                JSONObject biometric_login = jsonObject.getJSONObject(biometric_login_key);
                if (biometric_login.getString(successKey).equals("true")) {
                    String biometric_id = biometric_login.getString("biometric_id");
                    // The server's biometric id is saved only when it equals this device's id, so
                    // an id enrolled on another device is ignored.
                    if (Ced_NavigationActivity.deviceId.equals(biometric_id)) {
                        loginPrefs.setBiometricId(biometric_id);
                    }
                }

                String cartIdKey = "cart_id";
                responseCartId = jsonObject.getString(cartIdKey);
                // A cart id of the literal string "null" is not saved, so the locally stored cart
                // id stays as it was.
                if (responseCartId != null && !responseCartId.equals("null") && !responseCartId.equals(null)) {
                    cartManager.setCartId(responseCartId);

                }
                loginPrefs.setCustomerGroupId(customerGroup);
                String cartSummaryKey = "cart_summary";
                // The cart summary is written both to this activity and to the static field on
                // Ced_NavigationActivity, which the navigation screen can read once it starts.
                Ced_NavigationActivity.cartSummary = cartSummary = jsonObject.getString(cartSummaryKey);
                String gender = "gender";
                cartManager.setGender(jsonObject.getString(gender));
                String username = "name";
                cartManager.setName(jsonObject.getString(username));

                // The email from the reply replaces the one typed or taken from the social
                // account, and that reply email is what saveLogin stores below.
                loginEmail = jsonObject.getString("email");
            }
            else if (loginStatus.equals("exception")) {
                Log.i("logincheck", "test3: " + loginStatus);
                errorMessage = jsonObject.getString(messageKey);
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(), errorMessage , Toast.LENGTH_LONG).show();
                    }
                });
                // Same Facebook logout as in handleLoginResponse, so a rejected account does not
                // keep a Facebook session.
                FacebookSdk.sdkInitialize(getApplicationContext());
                LoginManager.getInstance().logOut();
            }

            if (loginStatus.equals("success")) {
                // Stores the hash and email as the saved login. Customer id and phone are set
                // again here, repeating what the block above already wrote.
                loginPrefs.saveLogin(customerHash, loginEmail);
                LoginPreferences loginPreferences = loginPrefs;
                loginPreferences.setCustomerId(customerId);
                String telephone = "telephone";
                loginPreferences.setPhone(jsonObject.getString(telephone));
                loginPrefs.setPhoneVerified(true);
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.succesfullLogin), Toast.LENGTH_LONG).show();
                    }
                });

                CartPreferences cartPreferences = new CartPreferences(getApplicationContext());
                // From checkout, openCartOnResume is set so the navigation screen opens the cart,
                // and the downloadable-only flag is forwarded. The checkout and "fclogin" routes
                // rely on CLEAR_TASK alone, while the other two routes also call finishAffinity.
                if (fromCheckoutModule) {
                    loginPrefs.getBaseUrl();
                    loginPrefs.getCustomerId();
                    Ced_NavigationActivity.openCartOnResume = true;
                    shouldRefresh = true;
                    Intent homeIntent = new Intent(getApplicationContext(), Ced_NavigationActivity.class);
                    String downloadableOnlyKey = "ishavingdownloadableonly";
                    homeIntent.putExtra(downloadableOnlyKey, Ced_NavigationActivity.isHavingDownloadableOnly);
                    homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(homeIntent);
                } else if(getIntent().getStringExtra("fromfclogin")!=null) {
                    shouldRefresh = true;
                    if (getIntent().getStringExtra("fromfclogin").equals("fclogin")){
                        Intent homeIntent = new Intent(getApplicationContext(), Ced_NavigationActivity.class);
                        homeIntent.putExtra("fromfclogin", "fclogin");
                        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(homeIntent);
                    }else{
                        shouldRefresh = true;
                        Intent homeIntent = new Intent(getApplicationContext(), Ced_NavigationActivity.class);
                        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(homeIntent);
                        finishAffinity();
                    }
                }
                else {
                    shouldRefresh = true;
                    Intent homeIntent = new Intent(getApplicationContext(), Ced_NavigationActivity.class);
                    homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(homeIntent);
                    finishAffinity();
                }
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }

        } catch (JSONException jsonException) {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(getApplicationContext(), "Invalid login or password",Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Subscribes to the "news" topic and sends the stored Firebase token, the type "2", the
     * customer id and the device id through postAuthorized. No reply is read, so the login goes on
     * without waiting for this request.
     */
    private void registerDeviceToken(String customerId) {
        JSONObject params = new JSONObject();
        String token = loginPrefs.getFirebaseToken();
        FirebaseMessaging.getInstance().subscribeToTopic("news");
        String url = loginPrefs.getBaseUrl() + "rest/V1/mobinotifications/setdevice";
        try {
            params.put("Token", token);
            params.put("type", "2");
            params.put("customer_id", customerId);
            params.put("device_id", Ced_NavigationActivity.deviceId);
            postAuthorized(params, url);
        } catch (Exception e) {

        }
    }

    @Override
    public void onAuthenticationSuccessful() {
        try {
            createKeyPair(deviceUuid, true);
        } catch (Exception e) {

        }
        biometricKey = deviceUuid + Ced_NavigationActivity.deviceId + "2255";

        biometricKey = biometricKey.replaceAll("\\s+", "");
        JSONObject params = new JSONObject();

        // Without a stored store id no request is sent, so a successful prompt then has no visible
        // effect.
        if (loginPrefs.getStoreId() != null) {
            try {
                params.put("store_id", loginPrefs.getStoreId());
                params.put("biometric_id", Ced_NavigationActivity.deviceId);
                params.put("cart_id", cartManager.getCartId());
                new JsonResponseTask(new ResponseCallback() {
                    @Override
                    public void onResponse(Object data) throws JSONException {

                        responseBodyHolder = data.toString();

                        if (localStore.isModuleEnabled()) {

                            responseJson = new JSONObject(responseBodyHolder);
                            customerArray = responseJson.getJSONObject(dataKey)
                                    .getJSONArray(customerKey);
                            JSONObject jsonObject = customerArray.getJSONObject(0);
                            loginStatus = jsonObject.getString(statusKey);

                            if (loginStatus.equals("success")) {
                                loginPrefs.setBiometricId(Ced_NavigationActivity.deviceId);
                                handleLoginResponse();
                            } else {
                                String message = jsonObject.getString(messageKey);
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        Toast.makeText(getApplicationContext(), message + "", Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.url_not_found), Toast.LENGTH_LONG).show();
                                }
                            });
                            Intent intent = new Intent(getApplicationContext(), Ced_NoModule.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                        }
                    }
                }, this, "POST", params.toString()).execute(loginUrl);
            } catch (JSONException jsonException) {
            }
        }
    }

    @Override
    public void onBiometricAuthenticationNotSupported() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AccessTokenTracker tracker = this.accessTokenTracker;
        if (tracker != null) {
            tracker.stopTracking();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Posts the store id and device id straight through OkHttp with the access-key header to
     * loginUrl, to learn whether this device has biometric login. The reply is parsed as a JSON
     * array whose first element holds data.customer. Failures cancel the call without a message,
     * and nothing is sent when no store id is stored.
     */
    public void checkBiometricLogin() {
        JSONObject params = new JSONObject();
        if (loginPrefs.getStoreId() != null) {
            try {
                params.put("store_id", loginPrefs.getStoreId());
                params.put("biometric_id", Ced_NavigationActivity.deviceId);
                JSONObject posting = new JSONObject();
                try {
                    posting.put("parameters", params);
                } catch (JSONException e) {
                }
                final OkHttpClient httpClient = ClientFactory.getClient();
                MediaType MEDIA_TYPE = MediaType.get("application/json; charset=utf-8");
                // The fields are nested under "parameters", e.g.
                // {"parameters":{"store_id":"1","biometric_id":"d1"}}.
                RequestBody body = RequestBody.create(MEDIA_TYPE, String.valueOf(posting));
                Request request = new Request
                        .Builder()
                        .addHeader("x-access-key", getResources().getString(R.string.xaccesskey))
                        .url(loginUrl)
                        .post(body)
                        .build();

                Call call = httpClient.newCall(request);
                call.enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException iOException) {
                        call.cancel();
                    }
                    @Override

                    public void onResponse(Call call, Response response) throws IOException {
                        // onResponse runs on an OkHttp worker thread and the body can be read
                        // once, so it is kept in responseBodyHolder and the view work is posted to
                        // the main thread below.
                        responseBodyHolder = response.body().string();
                        try {
                            JSONArray jsonArray = new JSONArray(responseBodyHolder);
                            responseJson = jsonArray.getJSONObject(0);
                            customerArray = responseJson.getJSONObject(dataKey)
                                    .getJSONArray(customerKey);
                            JSONObject jsonObject = customerArray.getJSONObject(0);
                            loginStatus = jsonObject.getString(statusKey);

                            // The icon and the prompt belong to the main thread, where onCreate has ended first.
                            runOnUiThread(() -> {
                            // shouldRefresh is read when this runs, so tapping sign-up, forgot
                            // password, Google or the icon before the reply arrives stops the
                            // automatic prompt. The icon is shown whatever the status is.
                            if (loginStatus.equals("success")) {
                                fingerprintImage.setVisibility(View.VISIBLE);
                                if (!shouldRefresh) {
                                    fingerprintDialog = new FingerPrintPrompt.Builder(Ced_Login.this)
                                            .setTitle(getString(R.string.Login))
                                            .setSubtitle(getString(R.string.biometric_subtitle))
                                            .setDescription(getString(R.string.biometric_description))
                                            .setNegativeButtonText(getString(R.string.biometric_negative_button_text))
                                            .build();
                                    fingerprintDialog.authenticate(Ced_Login.this);
                                }
                            } else {
                                fingerprintImage.setVisibility(View.VISIBLE);
                            }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (JSONException jsonException) {

            }
        }
    }

    @Override
    public void onAuthenticationFailed() {

    }

    @Override
    public void onAuthenticationCancelled() {
        // fingerprintDialog holds the prompt built by the icon tap or by checkBiometricLogin,
        // whichever ran last.
        fingerprintDialog.cancelAuthentication();
    }

    @Override
    public void onSdkVersionNotSupported() {

    }

    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {

    }
    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {

    }

    @Override
    public void onBiometricAuthenticationNotAvailable() {

    }

    @Override
    public void onBiometricAuthenticationPermissionNotGranted() {

    }

    @Override
    public void onBiometricAuthenticationInternalError(String error) {

    }

    /**
     * Generates an EC secp256r1 signing key pair in AndroidKeyStore under the given alias. It
     * allows SHA-256, SHA-384 and SHA-512 digests and requires user authentication before the
     * private key can be used.
     */
    private KeyPair createKeyPair(String keyName, boolean invalidatedByBiometricEnrollment) throws
            InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchProviderException {
        KeyPairGenerator kpg = KeyPairGenerator.getInstance(
                KeyProperties.KEY_ALGORITHM_EC, "AndroidKeyStore");
        KeyGenParameterSpec.Builder mBuilder = new KeyGenParameterSpec.Builder(keyName,
                KeyProperties.PURPOSE_SIGN)
                .setAlgorithmParameterSpec(new ECGenParameterSpec("secp256r1"))
                .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA384,
                        KeyProperties.DIGEST_SHA512)
                .setUserAuthenticationRequired(true);
        // With true, enrolling a new biometric makes the key permanently invalid.
        mBuilder.setInvalidatedByBiometricEnrollment(invalidatedByBiometricEnrollment);
        kpg.initialize(mBuilder.build());

        return kpg.generateKeyPair();
    }

    /**
     * Reads this package's signing certificates and feeds each into a SHA message digest. If the
     * package lookup or the digest algorithm fails, the customer goes to SplashActivity in a new
     * cleared task.
     */
    private void verifySignature() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException ex) {
            shouldRefresh = true;
            Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
        }
    }

    /**
     * Wraps params under "parameters" and posts them with a bearer token from tokenStore and a
     * header value from resources. The call is enqueued without waiting; the reply is closed
     * unread and a failure only cancels the call.
     */
    public void postAuthorized(JSONObject params, String url) {
        JSONObject posting = new JSONObject();
        try {
            posting.put("parameters", params);
        } catch (JSONException e) {
        }
        String MEDIA_TYPE_JSON = "application/json; charset=utf-8";
        final OkHttpClient httpClient = ClientFactory.getClient();
        MediaType MEDIA_TYPE = MediaType.get(MEDIA_TYPE_JSON);
        RequestBody body = RequestBody.create(MEDIA_TYPE, String.valueOf(posting));
        Request request = new Request
                .Builder()
                .addHeader("Authorization", "Bearer " + tokenStore.getAccessKey())
                .addHeader("Mobiconnectheader", getApplicationContext().getResources().getString(R.string.header))
                .url(url)
                .post(body)
                .build();

        Call call = httpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException iOException) {
                call.cancel();
            }
            @Override
            public void onResponse(Call call, Response response) {
                // Closing the response releases its connection even though the body is never read.
                response.close();
            }
        });
    }
}
