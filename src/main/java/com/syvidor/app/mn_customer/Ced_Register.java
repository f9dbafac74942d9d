/*
 * Runs a customer sign-up screen. It collects name, phone, email, password, birth date,
 * nationality, national ID and gender, checks them in a fixed order, and POSTs them as JSON to a
 * register endpoint built from the stored base URL. A successful reply first uploads the device
 * token, then starts a phone validation request whose reply picks the next screen, carrying email,
 * password, phone and customer id forward. A validation failure scrolls to the failing field
 * through ScrollDelayTask, ScrollAndPulseTask and PulseAnimationTask, which pulse the field after
 * a short delay. The two launch flags read in onCreate are passed on to that next screen.
 */
package com.syvidor.app.mn_customer;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;

import com.syvidor.app.R;
import com.syvidor.app.Countrypicker.Country;
import com.syvidor.app.Countrypicker.CountryPicker;
import com.syvidor.app.mn_activity.Ced_NoModule;
import com.syvidor.app.mn_activity.Ced_UnAuthourizedRequestError;
import com.syvidor.app.mn_app_navigation.Ced_NavigationActivity;
import app.account.CartPreferences;
import app.account.LoginPreferences;
import app.network.ClientFactory;
import app.network.JsonResponseTask;
import app.network.NetworkUtils;
import app.network.ResponseCallback;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import storage.LocalStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import listeners.CountryPickedListener;

/**
 * Implements CountryPickedListener so that the picker opened by openCountryPicker reports the
 * chosen country back through onCountryPicked.
 */
public class Ced_Register extends AppCompatActivity implements CountryPickedListener {

    /**
     * This is static, so the one-second throttle in scrollToViewAndFocus is shared by every
     * instance of this screen within the process. It holds the SystemClock.elapsedRealtime() value
     * of the last call that was let through.
     */
    public static long lastClickTime;

    CheckBox newsletterCheckBox;
    TextView accountLink;
    Button registerButton;

    public CartPreferences customerApi;
    CartPreferences cartPreferences;
    LocalStore localStore;
    LoginPreferences appSettings;
    public LoginPreferences userSession;

    String responseBody;
    String gsValidateUrl;
    String registerUrl = "";
    String loginUrl = "";

    /* ===== State ===== */
    private CountryPicker countryPicker;
    /**
     * Starts at the current date and holds the last date chosen in the picker, including one later
     * rejected as under 18. It seeds the year, month and day the picker opens at.
     */
    final Calendar calendar = Calendar.getInstance();
    public String deviceToken = "";
    public String sessionToken = "";

    /* ===== User Input ===== */
    String pendingValue = "";

    String firstName;
    String lastName;

    String email;
    String password;

    String confirmPassword;
    String phoneNumber;
    String dateOfBirth;
    String nationality;
    String nationalId = "";

    /* ===== Response ===== */
    String customerId;
    /**
     * Filled by handleRegisterResponse from the reply's customer entries. After its loop, status
     * and message hold the last entry's values, and only that status decides success.
     */
    String status;
    String message;

    JSONObject responseJson = null;
    JSONArray customerArray = null;

    /* ===== UI ===== */
    EditText middleNameField;
    EditText taxvatField;
    EditText dobTextField;

    TextInputEditText firstNameField;
    TextInputEditText lastNameField;
    TextInputEditText emailField;
    TextInputEditText passwordField;
    TextInputEditText confirmPasswordField;
    TextInputEditText phoneField;
    TextInputEditText dobPickerField;
    TextInputEditText nationalityField;
    TextInputEditText nationalIdField;

    TextView maleLabel;
    TextView femaleLabel;

    ImageView maleIcon;
    ImageView femaleIcon;

    NestedScrollView scrollView;

    /* ===== Flags ===== */
    boolean isMale = false;
    boolean isFemale = false;
    /**
     * Set only by the two gender icon handlers and never cleared, so once either icon has been
     * tapped the gender check in the register handler passes.
     */
    boolean genderSelected = false;
    /**
     * Set in onCreate when the launching intent carries the matching string extra, whatever its
     * value. handleRegisterResponse tests fromCheckout before fromFcLogin, so checkout wins if
     * both are set.
     */
    boolean fromCheckout = false;
    boolean fromFcLogin = false;

    String requiredFieldsUrl = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        localStore = new LocalStore(getApplicationContext());

        // appSettings and userSession are separate LoginPreferences instances. appSettings
        // supplies the base URL, store id and Firebase token, and userSession supplies the access
        // key used in postJsonRequest.
        appSettings = new LoginPreferences(this);
        cartPreferences = new CartPreferences(this);
        customerApi = new CartPreferences(this);
        userSession = new LoginPreferences(this);

        // Each endpoint is the stored base URL with a path appended directly, with no separator
        // added between them.
        registerUrl = appSettings.getBaseUrl()
                + "rest/V1/mobiconnect/customer/register";

        loginUrl = appSettings.getBaseUrl()
                + "rest/V1/mobiconnect/customer/login";

        requiredFieldsUrl = appSettings.getBaseUrl()
                + "rest/V1/mobiconnect/customer/getRequiredFields";

        gsValidateUrl = appSettings.getBaseUrl()
                + "rest/V1/mobiconnect/customer/gsvalidate/";

        setContentView(R.layout.magenative_new_registration_layout);

        try {

            // Only the presence of a string extra counts here; its value is never read.
            if (this.getIntent().getStringExtra("isfromcheckout") != null) {
                fromCheckout = true;
            }

            if (this.getIntent().getStringExtra("fromfclogin") != null) {
                fromFcLogin = true;
            }



            /* ================= UI INITIALIZATION ================= */

            scrollView = findViewById(R.id.scrollView);

            nationalIdField =
                    findViewById(R.id.MageNative_NationalID);

            firstNameField =
                    findViewById(R.id.MageNative_FirstName);

            lastNameField =
                    findViewById(R.id.MageNative_LastName);

            emailField =
                    findViewById(R.id.MageNative_Email);

            dobPickerField =
                    findViewById(R.id.txtDob);

            accountLink =
                    findViewById(R.id.MageNative_account);

            newsletterCheckBox =
                    findViewById(R.id.newsletter);

            maleIcon =
                    findViewById(R.id.MageNative_mr);

            femaleIcon =
                    findViewById(R.id.MageNative_mis);

            dobTextField =
                    findViewById(R.id.dob);

            middleNameField =
                    findViewById(R.id.MageNative_midllename);

            taxvatField =
                    findViewById(R.id.MageNative_taxvat);

            nationalityField =
                    findViewById(R.id.txtNationality);

            phoneField =
                    findViewById(R.id.txtPhone);

            maleLabel =
                    findViewById(R.id.txtMale);

            femaleLabel =
                    findViewById(R.id.txtFemale);

            /* ================= DATE PICKER ================= */

            final DatePickerDialog.OnDateSetListener dateListener =
                    (view, year, month, dayOfMonth) -> {

                        // The calendar is updated before the age check, so even a rejected date
                        // becomes the starting point the next time the dialog opens.
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, month);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                        String myFormat = "MM/dd/yy";

                        // Produces two-digit month/day/year text with slashes, and that text is
                        // what gets sent as dob.
                        SimpleDateFormat sdf =
                                new SimpleDateFormat(myFormat, Locale.US);

                        Calendar selectedDate = new GregorianCalendar(year, month, dayOfMonth);
                        Calendar minimumAgeDate = new GregorianCalendar();
                        // The cut-off is now minus 18 years, keeping the current time of day. A
                        // birth date after it means the user is under 18. A date one day past the
                        // cut-off is rejected, while the cut-off day itself passes, because
                        // midnight on that day comes before the current time of day.
                        minimumAgeDate.add(Calendar.YEAR, -18);

                        if (minimumAgeDate.before(selectedDate)) {

                            runOnUiThread(() -> {
                                dobPickerField.setText("");
                                dobPickerField.setError("Please enter a valid date of birth");
                                Toast.makeText(getApplicationContext(),
                                        "Please enter a valid date of birth",
                                        Toast.LENGTH_LONG).show();
                            });

                        } else {

                            dobPickerField.setError(null);

                            dobPickerField.setText(
                                    sdf.format(calendar.getTime()));
                        }
                    };

            // Each tap builds a new dialog opened at the calendar's current value.
            dobPickerField.setOnClickListener(view ->

                    new DatePickerDialog(
                            Ced_Register.this,
                            dateListener,
                            calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH)
                    ).show()
            );

            // The field is filled only through the picker; the chosen name arrives in
            // onCountryPicked.
            nationalityField.setOnClickListener(v -> openCountryPicker());

            /* ================= GENDER ================= */

            maleIcon.setOnClickListener(view -> {

                // The two gender handlers keep isMale and isFemale mutually exclusive and swap the
                // active and inactive icons and label colours between them.
                genderSelected = true;

                maleIcon.setImageDrawable(
                        getResources().getDrawable(
                                R.drawable.ic_mr_active));

                isMale = true;
                isFemale = false;

                femaleIcon.setImageDrawable(
                        getResources().getDrawable(
                                R.drawable.ic_ms_inactive));

                maleLabel.setTextColor(
                        getResources().getColor(R.color.AppTheme));

                femaleLabel.setTextColor(Color.GRAY);
            });

            femaleIcon.setOnClickListener(view -> {

                genderSelected = true;

                femaleIcon.setImageDrawable(
                        getResources().getDrawable(
                                R.drawable.ic_ms_active));

                isMale = false;
                isFemale = true;

                maleIcon.setImageDrawable(
                        getResources().getDrawable(
                                R.drawable.ic_mr_inactive));

                maleLabel.setTextColor(Color.GRAY);

                femaleLabel.setTextColor(
                        getResources().getColor(R.color.AppTheme));
            });

            /* ================= PASSWORDS ================= */

            passwordField =
                    findViewById(R.id.MageNative_register_password);

            confirmPasswordField =
                    findViewById(R.id.MageNative_cnf_password);

            registerButton =
                    findViewById(R.id.MageNative_register);

            // Created once and shared by every tap of the register button. Each put replaces the
            // earlier value, so a repeated tap resends the current input, and a store_id added on
            // an earlier tap stays in place.
            JSONObject params = new JSONObject();

            /* ================= REGISTER ================= */

            registerButton.setOnClickListener(v -> {

                // Without a connection, only a toast is shown; no field is read and no request is
                // sent.
                boolean isNetworkAvailable =
                        NetworkUtils.isConnected(Ced_Register.this);

                if (!isNetworkAvailable) {

                    runOnUiThread(() ->
                            Toast.makeText(
                                    getApplicationContext(),
                                    "Can’t connect . please check your network connection.",
                                    Toast.LENGTH_LONG).show());

                } else {

                    try {

                        firstName = firstNameField.getText().toString();
                        lastName = lastNameField.getText().toString();

                        email = emailField
                                .getText()
                                .toString()
                                .replaceAll("\\s+", "");

                        password = passwordField.getText().toString();
                        confirmPassword = confirmPasswordField.getText().toString();
                        phoneNumber = phoneField.getText().toString();
                        dateOfBirth = dobPickerField.getText().toString();
                        nationality = nationalityField.getText().toString();
                        nationalId = nationalIdField.getText().toString();

                        // Checks run in this order and stop at the first failure: first name, last
                        // name, phone, email, password length, password match, birth date,
                        // nationality, then gender. The failing field is scrolled to, given an
                        // error, and focused after the chain.
                        View focusView;

                        if (firstName.length() == 0) {

                            scrollToViewAndFocus(firstNameField);

                            firstNameField.setError("Please enter first name");

                            focusView = firstNameField;

                        } else if (lastName.length() == 0) {

                            scrollToViewAndFocus(lastNameField);

                            lastNameField.setError("Please enter last name");

                            focusView = lastNameField;

                        } else if (phoneNumber.length() == 0 || phoneNumber.length() != 8) {

                            scrollToViewAndFocus(phoneField);

                            phoneField.setError("Please enter a valid phone number");

                            focusView = phoneField;

                        } else if (!isValidEmail(email)) {

                            scrollToViewAndFocus(emailField);

                            emailField.setError(
                                    getResources().getString(
                                            R.string.invalidemail));

                            focusView = emailField;

                        } else if (password.length() < 8) {

                            scrollToViewAndFocus(passwordField);

                            passwordField.setError(
                                    getResources().getString(
                                            R.string.minimum_8_character));

                            focusView = passwordField;

                        } else if (!confirmPassword.equals(password)) {

                            scrollToViewAndFocus(confirmPasswordField);

                            confirmPasswordField.setError(
                                    getResources().getString(
                                            R.string.confirmnotmatch));

                            focusView = confirmPasswordField;

                        } else if (dateOfBirth.length() == 0) {

                            scrollToViewAndFocus(dobPickerField);

                            dobPickerField.setError("Please enter date of birth");

                            focusView = dobPickerField;

                        } else if (nationality.length() == 0) {

                            scrollToViewAndFocus(nationalityField);

                            nationalityField.setError(
                                    "Please select your nationality");

                            focusView = nationalityField;

                        } else if (!genderSelected) {

                            Toast.makeText(
                                    getApplicationContext(),
                                    "Please select your gender",
                                    Toast.LENGTH_LONG).show();

                            return;

                        } else {

                            /* ================= VALIDATION PASSED ================= */

                            params.put("firstname", firstName);
                            params.put("lastname", lastName);
                            params.put("email", email);
                            params.put("password", password);
                            params.put("dob", dateOfBirth);
                            params.put("customer_telephone", phoneNumber);
                            params.put("nationality", nationality);
                            params.put("national_id", nationalId);
                            params.put("created_from", "Android");

                            // Male sends "1" and also records "Male" in cart preferences; female
                            // sends "2" and stores nothing.
                            if (isMale) {

                                params.put("gender", "1");

                                cartPreferences.setGender("Male");

                            } else if (isFemale) {

                                params.put("gender", "2");

                            } else {

                                params.put("gender", "3");
                            }

                            // store_id is sent only when one is stored.
                            if (appSettings.getStoreId() != null) {

                                params.put(
                                        "store_id",
                                        appSettings.getStoreId());
                            }

                            if (newsletterCheckBox.isChecked()) {

                                params.put("is_subscribed", "1");

                            } else {

                                params.put("is_subscribed", "0");
                            }

                            // The task POSTs params as the body to the URL passed to execute and
                            // hands the reply to onResponse. The reply text is kept in
                            // responseBody, where handleRegisterResponse reads it.
                            JsonResponseTask mytask =
                                    new JsonResponseTask(
                                            new ResponseCallback() {

                                                @Override
                                                public void onResponse(Object result) {

                                                    responseBody =
                                                            result.toString();

                                                    boolean availability =
                                                            localStore.isAvailable();

                                                    // When the store reports the feature unavailable, a
                                                    // toast is shown and the NoModule screen is opened.
                                                    // CLEAR_TASK together with NEW_TASK removes this
                                                    // screen and the rest of its task.
                                                    if (availability) {

                                                        handleRegisterResponse();

                                                    } else {

                                                        Toast.makeText(
                                                                getApplicationContext(),
                                                                getResources().getString(
                                                                        R.string.url_not_found),
                                                                Toast.LENGTH_LONG).show();

                                                        Intent intent =
                                                                new Intent(
                                                                        getApplicationContext(),
                                                                        Ced_NoModule.class);

                                                        intent.addFlags(
                                                                Intent.FLAG_ACTIVITY_CLEAR_TASK);

                                                        intent.addFlags(
                                                                Intent.FLAG_ACTIVITY_NEW_TASK);

                                                        startActivity(intent);

                                                        overridePendingTransition(
                                                                R.anim.magenative_slide_in,
                                                                R.anim.magenative_slide_out);
                                                    }
                                                }

                                            },

                                            Ced_Register.this,
                                            "POST",
                                            params.toString());

                            mytask.execute(registerUrl);

                            // Returns so that the focus step below is skipped after a valid
                            // submission.
                            return;
                        }

                        // Reached only when a field check failed, since the valid branch and the
                        // gender branch both return earlier.
                        focusView.requestFocus();

                    } catch (Exception e) {
                    }
                }
            });

            // Opens the login screen with Checkout set to "false". This screen is not finished, so
            // it stays on the back stack.
            accountLink.setOnClickListener(view -> {

                Intent intent =
                        new Intent(
                                getApplicationContext(),
                                Ced_Login.class);

                intent.putExtra("Checkout", "false");

                startActivity(intent);

                overridePendingTransition(
                        R.anim.magenative_slide_in,
                        R.anim.magenative_slide_out);
            });

        } catch (Exception e) {
        }
    }

    /* ================= HANDLE REGISTER RESPONSE ================= */

    private void handleRegisterResponse() {

        // A second availability check, this time on the module flag in LocalStore, leads to the
        // same NoModule screen before the reply is parsed.
        boolean moduleAvailable = localStore.isModuleAvailable();

        if (!moduleAvailable) {

            Toast.makeText(
                    getApplicationContext(),
                    getResources().getString(R.string.url_not_found),
                    Toast.LENGTH_LONG).show();

            Intent intent =
                    new Intent(
                            getApplicationContext(),
                            Ced_NoModule.class);

            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(intent);

            overridePendingTransition(
                    R.anim.magenative_slide_in,
                    R.anim.magenative_slide_out);

            return;
        }

        try {

            responseJson = new JSONObject(responseBody);

            // A header value equal to the string "false" clears the task and shows the
            // unauthorised-request screen instead of reading any data.
            if (responseJson.has("header")
                    && responseJson.getString("header").equals("false")) {

                Intent intent =
                        new Intent(
                                getApplicationContext(),
                                Ced_UnAuthourizedRequestError.class);

                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(intent);

                overridePendingTransition(
                        R.anim.magenative_slide_in,
                        R.anim.magenative_slide_out);

                return;
            }

            // The expected shape is data.customer as an array of objects, each with status and
            // message, plus customer_id when status is success. A missing key throws
            // JSONException, which ends in the generic toast.
            customerArray =
                    responseJson
                            .getJSONObject("data")
                            .getJSONArray("customer");

            // Every success entry gets a device-token upload with its own customer id. However,
            // customerId, status and message end up holding the last entry's values.
            for (int i = 0; i < customerArray.length(); i++) {

                JSONObject object =
                        customerArray.getJSONObject(i);

                status = object.getString("status");

                if (status.equals("success")) {

                    customerId =
                            object.getString("customer_id");

                    try {

                        registerDeviceToken(customerId);

                    } catch (Exception ignored) {
                    }
                }

                message =
                        object.getString("message");
            }

            // On success the server message is shown and the phone check starts. The launch flags
            // map to isFromCheckout and isFromFCLogin, and at most one of them is passed as true.
            if (status.equals("success")) {

                Toast.makeText(
                        getApplicationContext(),
                        message,
                        Toast.LENGTH_LONG).show();

                if (fromCheckout) {

                    appSettings.getBaseUrl();
                    // The stored customer id is read before the phone check on the checkout path
                    // only; its value is not kept.
                    appSettings.getCustomerId();

                    verifyPhoneAndNavigate(
                            phoneNumber,
                            true,
                            false,
                            Ced_NavigationActivity.isHavingDownloadableOnly,
                            customerId);

                } else if (fromFcLogin) {

                    verifyPhoneAndNavigate(
                            phoneNumber,
                            false,
                            true,
                            Ced_NavigationActivity.isHavingDownloadableOnly,
                            customerId);

                } else {

                    verifyPhoneAndNavigate(
                            phoneNumber,
                            false,
                            false,
                            Ced_NavigationActivity.isHavingDownloadableOnly,
                            customerId);
                }

            } else {

                Toast.makeText(
                        getApplicationContext(),
                        message,
                        Toast.LENGTH_LONG).show();
            }

        } catch (JSONException e) {

            Toast.makeText(
                    getApplicationContext(),
                    "Something went wrong",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Posts phone, customer id, device id and an optional store id to the validation endpoint. It
     * opens the add-phone screen when the first customer entry's status is "error" or "false", and
     * the verify-phone screen otherwise. isAppLaunchFlag is forwarded as the skipshipping extra.
     */
    private void verifyPhoneAndNavigate(
            String phoneNumber,
            boolean isFromCheckout,
            boolean isFromFCLogin,
            boolean isAppLaunchFlag,
            String customerId) {

        JSONObject params = new JSONObject();

        try {

            params.put("telephone", phoneNumber);

            LoginPreferences sharedHelper =
                    new LoginPreferences(Ced_Register.this);

            params.put("customer_id", customerId);

            params.put(
                    "device_id",
                    Ced_NavigationActivity.deviceId);

            if (sharedHelper.getStoreId() != null) {

                params.put(
                        "store_id",
                        sharedHelper.getStoreId());
            }

        } catch (Exception ignored) {
        }

        JsonResponseTask mTask =
                new JsonResponseTask(
                        new ResponseCallback() {

                            @Override
                            public void onResponse(Object result) {

                                String responseText = result.toString();

                                try {

                                    JSONObject response =
                                            new JSONObject(responseText);

                                    JSONObject customerObject =
                                            response
                                                    .getJSONObject("data")
                                                    .getJSONArray("customer")
                                                    .getJSONObject(0);

                                    String message =
                                            customerObject.getString("message");

                                    String status =
                                            customerObject.getString("status");

                                    runOnUiThread(() -> {

                                        try {

                                            Toast.makeText(
                                                    getApplicationContext(),
                                                    "" + message,
                                                    Toast.LENGTH_LONG).show();

                                        } catch (Exception ignored) {
                                        }
                                    });

                                    Intent intent;

                                    // Only the exact strings "error" and "false" route to the
                                    // add-phone screen; any other status, including unexpected
                                    // ones, goes to verification.
                                    if (status.equals("error")
                                            || status.equals("false")) {

                                        intent =
                                                new Intent(
                                                        getApplicationContext(),
                                                        AddPhoneNumberActivity.class);

                                        intent.putExtra(
                                                "isfromPhoneverificationscreen",
                                                false);
                                    } else {

                                        intent =
                                                new Intent(
                                                        getApplicationContext(),
                                                        VerifyPhoneNumberActivity.class);
                                    }

                                    // Both target screens receive the same extras. phoneno is read
                                    // from the field, which every call site also passes as
                                    // phoneNumber, and email and password are the values captured
                                    // at the last register tap.
                                    intent.putExtra("from_registration", true);
                                    intent.putExtra("isfromcheckout", isFromCheckout);
                                    intent.putExtra("fromfclogin", isFromFCLogin);
                                    intent.putExtra("skipshipping", isAppLaunchFlag);
                                    intent.putExtra("phoneno", Ced_Register.this.phoneNumber);
                                    intent.putExtra("email", email);
                                    intent.putExtra("password", password);
                                    intent.putExtra("customer_id", customerId);

                                    startActivity(intent);

                                    overridePendingTransition(
                                            R.anim.magenative_slide_in,
                                            R.anim.magenative_slide_out);

                                } catch (JSONException ignored) {
                                    // A reply lacking data.customer[0] or its message or status
                                    // lands here; a generic toast is shown and no screen is
                                    // opened.
                                    runOnUiThread(() -> Toast.makeText(
                                            getApplicationContext(),
                                            "Something went wrong",
                                            Toast.LENGTH_LONG).show());
                                }
                            }

                        },

                        Ced_Register.this,
                        "POST",
                        params.toString());

        mTask.execute(gsValidateUrl);
    }

    /**
     * Sends the stored Firebase token with type "2", the customer id and the device id to the
     * setdevice endpoint through postJsonRequest, which discards the reply. The news topic
     * subscription runs on every call, before the request is built.
     */
    private void registerDeviceToken(String customerId) {

        JSONObject params = new JSONObject();

        String fireToken =
                appSettings.getFirebaseToken();

        FirebaseMessaging.getInstance().subscribeToTopic("news");

        String url =
                appSettings.getBaseUrl()
                        + "rest/V1/mobinotifications/setdevice";

        try {

            params.put("Token", fireToken);

            params.put("type", "2");

            params.put("customer_id", customerId);

            params.put(
                    "device_id",
                    Ced_NavigationActivity.deviceId);

            postJsonRequest(params, url);

        } catch (Exception ignored) {
        }
    }
    /**
     * Only the country's name goes into the field, and that text is what gets sent as nationality.
     */
    @Override
    public void onCountryPicked(Country country) {
        nationalityField.setText(country.getName());
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    private boolean isValidEmail(String email) {
        String expression = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
                + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        Pattern pattern = Pattern.compile(expression);
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * Each call builds a new searchable, name-sorted picker with this activity as its listener and
     * replaces the earlier reference.
     */
    private void openCountryPicker() {

        CountryPicker.CountryPickerBuilder builder = new CountryPicker.CountryPickerBuilder()
                .withContext(this)
                .setListener(this);

        builder.setSearchEnabled(true);
        builder.setSortMode(CountryPicker.SORT_BY_NAME);

        countryPicker = builder.build();

        countryPicker.showDialog(Ced_Register.this);
    }



    /**
     * Refreshes the options menu before the default back handling runs.
     */
    @Override
    public void onBackPressed() {
        invalidateOptionsMenu();
        super.onBackPressed();
    }

    /**
     * Wraps params under a single "parameters" key, so {"Token":…} becomes {"parameters":{…}}. It
     * then POSTs this as UTF-8 JSON with a bearer access key from userSession and a header whose
     * value comes from a string resource. The call is queued asynchronously: a failure cancels it,
     * and a reply is closed unread, so the caller gets no result.
     */
    public void postJsonRequest(final JSONObject params, String url) {
        JSONObject wrappedParams = new JSONObject();
        try {
            wrappedParams.put("parameters", params);

        } catch (JSONException e) {
        }
        OkHttpClient client = ClientFactory.createClientForActivity(Ced_Register.this);
        MediaType JSON;
        JSON = MediaType.get("application/json; charset=utf-8");
        String myRequestBody = String.valueOf(wrappedParams);
        RequestBody body = RequestBody.create(JSON, myRequestBody);
        Request request = new Request.Builder()
                .addHeader("Authorization", "Bearer " + userSession.getAccessKey()).addHeader("Mobiconnectheader",
                        getApplicationContext().getResources().getString(R.string.header)).url(url).post(body).build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
            }

            @Override
            public void onResponse(Call call, Response response) {
                response.close();
            }
        });
    }
    /**
     * Inside the one-second window the scroll and pulse are skipped, but the caller still sets the
     * error and focus. For two failed taps 600 ms apart, only the first one scrolls. Otherwise a
     * ScrollDelayTask is queued on the scroll view, which schedules a scroll 500 ms later and a
     * pulse 100 ms after that.
     */
    private final void scrollToViewAndFocus(TextView textView) {
        try {
            // Ignore calls that come within one second of the previous one
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000L) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
        } catch (Exception ignored) {
        }

        this.scrollView.post(new ScrollDelayTask(this, textView));
    }
}
