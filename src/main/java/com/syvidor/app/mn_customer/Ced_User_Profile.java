/*
 * Lets a logged-in customer view and edit their profile: onCreate builds the form, wires the date,
 * country and gender pickers, and posts the customer id to the get-profile endpoint, whose reply
 * fills the fields; without a login it sends the user to Ced_Login instead. Phone verification
 * state lives in the text of verifyText, which is "Verify" or "Verified". The phone text watcher,
 * the verification endpoint reply and the verification dialog's onVerifiedStateChanged callback
 * all set it, and the save handler reads it. Saving validates the fields, builds updateRequest and
 * posts it to the update endpoint, and on success caches name, gender and phone and leaves through
 * onBackPressed. The SMS receiver is registered in onResume and unregistered in onPause.
 */
package com.syvidor.app.mn_customer;

import listeners.ProfileListener;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.syvidor.app.R;
import com.syvidor.app.Countrypicker.Country;
import com.syvidor.app.Countrypicker.CountryPicker;
import com.syvidor.app.mainfragments.MoreMainFragment;
import com.syvidor.app.mn_activity.Ced_NoInternetconnection;
import com.syvidor.app.mn_activity.SplashActivity;
import com.syvidor.app.mn_app_navigation.Ced_NavigationActivity;
import com.syvidor.app.mn_bravetia.PhoneNumberVerificationDialogFragment;
import com.google.android.material.textfield.TextInputEditText;

import app.account.LoginPreferences;
import app.account.CartPreferences;
import app.network.JsonResponseTask;
import app.network.NetworkUtils;
import app.network.ResponseCallback;
import sms.SmsReceiver;
import storage.LocalStore;
import listeners.CountryPickedListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements onCountryPicked for the country dialog and onVerifiedStateChanged for the phone
 * verification dialog, which is given this activity as its listener.
 */
public class Ced_User_Profile extends AppCompatActivity  implements CountryPickedListener , ProfileListener
{
    /**
     * Form inputs are looked up in onCreate only on the logged-in path, so on the login redirect
     * path they stay null.
     */
    private TextInputEditText firstNameField, lastNameField,oldPasswordField, phoneField, emailField,
            newPasswordField, confirmPasswordField, dobField, nationalityField, nationalIdField ;
    Button saveButton;
    String firstNameValue;
    /**
     * Reset to empty before every save, so the update body always carries a national_id key, blank
     * if the field is blank.
     */
    String nationalIdValue = "";
    String lastNameValue;
    private ImageView mrImage;
    private ImageView msImage;
    TextView maleLabel;
    TextView femaleLabel;
    String emailValue;
    String oldPasswordValue;
    String newPasswordValue;
    String confirmPasswordValue;
    String phoneValue;
    String dobValue;
    String nationalityValue;
    private CountryPicker picker;
    private String customerId;
    boolean passwordChanged = false;
    ArrayList<HashMap<String, String>> itemList;
    boolean profileSaved = false;
    private String customerEmail;
    private String customerPassword;
    private String updateUrl = "";
    private String profileUrl;
    /**
     * Raw body of the most recent get-profile reply, stored before it is parsed.
     */
    String profileResponse;
    private LoginPreferences session;
    private JSONObject profileData;
    private JSONArray customerList;
    /**
     * profileRequest holds only customer_id and is reused by the onResume reloads. updateRequest
     * is created once, so keys put by one save stay in it for the next, and each put overwrites
     * the old value.
     */
    private JSONObject profileRequest;
    private JSONObject updateRequest;
    private LocalStore localStore;
    private CartPreferences profileStore;
    String verifyUrl;
    private String requiredFieldsUrl = "";
    /**
     * The text of this label is the verification state: the save and verify handlers compare it
     * with "Verify", so the literal strings must stay in step across all setters.
     */
    TextView verifyText;
    String placeholderText = "";
    PhoneNumberVerificationDialogFragment PhoneVerificationDialog;
    /**
     * The filter uses the SMS retrieved action. The receiver is handed to the verification dialog
     * and registered only while the activity is resumed.
     */
    private IntentFilter intentFilter;
    private SmsReceiver smsReceiver;

    /**
     * At most one of these is true after any tap or load. Both false means no gender is chosen,
     * and saving is blocked.
     */
    private boolean isMale, isFemale;
    /**
     * Holds the last date picked, so the date dialog reopens on it. Until the first pick it is the
     * moment the activity was created.
     */
    final Calendar myCalendar = Calendar.getInstance();


    /**
     * Static, so other screens can set it to ask for a reload. onCreate clears it, and onResume
     * reloads the profile once when it is true, clearing it again.
     */
    public static boolean shouldReloadProfile;

    /**
     * Reads data.customer[0] from the reply. getString and getBoolean throw JSONException when a
     * key is missing, and that leaves this method with fields partly filled. A field is only
     * written when its value is not the text "null", which is what getString returns for a JSON
     * null, so server nulls leave the field as it was.
     */
    private void populateProfile(String response) throws JSONException {
        profileData = new JSONObject(response);
        final JSONArray data = profileData.getJSONObject("data").getJSONArray("customer");
        final String status = data.getJSONObject(0).getString("status");
        // Only the string "false" stops the fill. Any other status, including an absent-but-empty
        // one, proceeds.
        if(!status.equals("false") && !status.equals(false)){
            JSONObject item = data.getJSONObject(0);
            final String emailAddress = item.getString("email");
            final String gender = item.getString("gender");
            final String firstname = item.getString("firstname");
            final String lastname = item.getString("lastname");
            final String telephone = item.getString("telephone");
            final String dob = item.getString("dob");
            final String nationality = item.getString("nationality");
            final String nationalid = item.getString("national_id");
            // getBoolean also accepts the strings "true" and "false", so either form from the
            // server works.
            isPhoneVerified = item.getBoolean("is_phone_verified");

            if (!emailAddress.equals( null ) && !emailAddress.equals("null")) {
                emailField.setText(emailAddress);

            }

            if (!firstname.equals( null ) && !firstname.equals("null")) {
                firstNameField.setText(firstname);

            }

            if (!nationalid.equals( null ) && !nationalid.equals("null")) {
                nationalIdField.setText(nationalid);

            }

            if (!lastname.equals( null ) && !lastname.equals("null")) {
                lastNameField.setText(lastname);
            }

            // verifiedPhone has to be set before phoneField.setText, because setText fires the
            // phone watcher, which compares against verifiedPhone. If this callback runs on the UI
            // thread, runOnUiThread runs the runnable at once and the order holds; otherwise the
            // watcher may briefly show "Verify".
            if (!telephone.equals(null) && !telephone.equals("null")) {
                final Runnable verificationBehaviour = isPhoneVerified?
                        new Runnable() {
                            @Override
                            public void run() {
                                verifiedPhone = telephone;
                                verifyText.setText("Verified");
                                verifyText.setTextColor(getResources().getColor(R.color.AppthemeGreen));
                            }
                        } :
                        new Runnable() {
                            @Override
                            public void run() {
                                verifyText.setTextColor(getResources().getColor(R.color.red));
                                verifyText.setText("Verify");
                            }
                        };

                runOnUiThread( verificationBehaviour );

                phoneField.setText(telephone);
            }

            if (!nationality.equals( null ) && !nationality.equals("null")) {
                nationalityField.setText(nationality);
            }

            if (!dob.equals( null ) && !dob.equals("null")) {
                dobField.setText(dob);
            }

            if(gender != null && !gender.equals("null")){
                // "1" selects male and "2" female, and any other number leaves the current choice.
                // A non-numeric value makes parseInt throw NumberFormatException out of this
                // method.
                switch(Integer.parseInt(gender)){
                    case 1:
                        isMale = true;
                        isFemale = false;
                        mrImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_mr_active));
                        msImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_ms_inactive));
                        break;
                    case 2:
                        isFemale = true;
                        isMale = false;
                        msImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_ms_active));
                        mrImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_mr_inactive));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Posts the telephone, customer_id, device_id and optional store_id to verifyUrl. A
     * JSONException while building the body is swallowed, so the request still goes out with
     * whatever keys were put. The reply leads to one of three outcomes: status "error" shows the
     * server message; is_phone_verified "true" marks the session and label as verified; anything
     * else opens the verification dialog.
     */
    private void requestPhoneVerification( final String phone)
    {
        JSONObject item = new JSONObject();

        try
        {
            item.put("telephone", phone);
            LoginPreferences loginPrefs = new LoginPreferences(this);
            item.put("customer_id", loginPrefs.getCustomerId());
            item.put("device_id", Ced_NavigationActivity.deviceId);

            String storeID = loginPrefs.getStoreId();
            // store_id is only sent when the session has one.
            if (storeID != null) item.put("store_id", loginPrefs.getStoreId() );
        }
        catch (Exception ignored)
        {

        }

        JsonResponseTask task = new JsonResponseTask(new ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                final String responsestring = response.toString();
                try {
                    final JSONObject result = new JSONObject(responsestring);
                    final JSONObject data = result.getJSONObject("data");
                    final JSONArray customer = data.getJSONArray("customer");
                    JSONObject customerData = customer.getJSONObject(0);

                    // message is read before status, so a reply without a message ends in the
                    // swallowed JSONException and nothing is shown.
                    final String message = customerData.getString("message");
                    String status = customerData.getString("status");
                    if( status.equals("error"))
                    {
                        Toast.makeText(getApplicationContext(), ""+message, Toast.LENGTH_LONG).show();
                    }

                    else if( customerData.getString("is_phone_verified").equals("true"))
                    {
                        session.setPhoneVerified(true);
                        Toast.makeText(getApplicationContext(), "Already Verified", Toast.LENGTH_LONG).show();
                        verifyText.setTextColor(getResources().getColor(R.color.AppthemeGreen));
                        verifyText.setText("Verified");
                    }
                    else
                    {
                        // Scans the attached fragments so that repeated taps while a verification
                        // dialog is up do not stack a second one.
                        boolean phoneVerificationFragment = false;
                        try {
                            List<Fragment> fragments = getSupportFragmentManager().getFragments();
                            for (Fragment f : fragments) {
                                if (f instanceof PhoneNumberVerificationDialogFragment) {
                                    phoneVerificationFragment = true;
                                    break;
                                }
                            }
                        }catch (Exception e){}

                        if (phoneVerificationFragment == false) {
                            // The dialog gets the number, this activity as ProfileListener for
                            // onVerifiedStateChanged, and the SMS receiver registered in onResume.
                            PhoneVerificationDialog = new PhoneNumberVerificationDialogFragment(phone, Ced_User_Profile.this, smsReceiver);
                            PhoneVerificationDialog.show(getSupportFragmentManager(), "TAG");
                        }
                    }
                } catch (JSONException ignored) {
                }
            }
        }, this, "POST", item.toString());
        task.execute(verifyUrl);


    }



    /**
     * Builds a searchable country dialog. This activity gets the pick through onCountryPicked.
     */
    private void openCountryPicker()
    {
        // The listener is passed to the builder and again to the built picker, so the pick reaches
        // onCountryPicked either way.
        CountryPicker.Builder builder = new CountryPicker.Builder()
                .with(this)
                .listener(this);
        builder.setShowSearch(true);
        builder.setDialogStyle(1);
        picker = builder.build();
        picker.setOnCountryPickerListener(this);
        picker.showDialog(this);
    }

    @Override
    public void onCountryPicked(Country country)
    {
        // Only the country's display name is stored, and that name is what the save sends as
        // nationality.
        nationalityField.setText(country.getName());
    }

    /**
     * phoneValue still holds the number that the verify tap sent, so on success that number
     * becomes the reference for the phone watcher.
     */
    @Override
    public void onVerifiedStateChanged(Boolean verified) {
        if( verified ) {
            verifiedPhone = phoneValue;
            verifyText.setTextColor(getResources().getColor(R.color.AppthemeGreen));
            verifyText.setText("Verified");
        }else{
            verifyText.setTextColor(getResources().getColor(R.color.red));
            verifyText.setText("Verify");
        }
    }

    /**
     * Posts profileRequest to profileUrl and hands the reply to populateProfile. If creating or
     * starting the task throws, for example when profileRequest is still null, the app restarts at
     * SplashActivity with the task cleared.
     */
    public void loadProfile(){
        try {
            JsonResponseTask task = new JsonResponseTask(new ResponseCallback() {
                @Override
                public void onResponse(Object response) throws JSONException {
                    profileResponse = response.toString();
                    populateProfile(response.toString());

                }
            }, this, "POST", profileRequest.toString());
            task.execute(profileUrl);
        }catch(Exception e){
            Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
        }
    }
    /**
     * verifiedPhone is the number the watcher treats as verified; empty means none yet. The four
     * flags come from intent extras in onCreate and choose where onBackPressed goes.
     */
    Boolean isPhoneVerified = false;
    String verifiedPhone = "";
    boolean isFromCheckout = false;
    boolean isFromFcLogin = false;
    boolean skipShipping = false;
    boolean isFromPhoneVerification = false;
    /**
     * When the screen was opened from the phone verification screen, back does not pop this
     * activity. It starts Ced_NavigationActivity as a fresh task, and from checkout it sets
     * openCartOnResume so the cart opens. A successful save also ends here, so the same routing
     * applies after saving.
     */
    @Override
    public void onBackPressed() {

        if (isFromPhoneVerification) {
            Intent intent;
            if (isFromCheckout) {
                String baseUrl = session.getBaseUrl();
                String storedCustomerId = session.getCustomerId();
                Ced_NavigationActivity.openCartOnResume = true;
                intent = new Intent(getApplicationContext(), Ced_NavigationActivity.class);

                // The skipshipping extra is passed on under the key "ishavingdownloadableonly".
                intent.putExtra("ishavingdownloadableonly", skipShipping);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            } else {
                if (isFromFcLogin) {
                    intent = new Intent(getApplicationContext(), Ced_NavigationActivity.class);
                    intent.putExtra("fromfclogin", "fclogin");
                } else {
                    intent = new Intent(getApplicationContext(), Ced_NavigationActivity.class);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }
            startActivity(intent);
            overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
        }else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Cleared because onCreate loads the profile itself; a leftover request would otherwise
        // make the first onResume load it a second time.
        shouldReloadProfile = false;

        session = new LoginPreferences(this);
        profileStore = new CartPreferences(this);
        updateRequest = new JSONObject();

        // All endpoints are built by appending fixed paths to the stored base URL, so that URL
        // must end with a slash.
        updateUrl = session.getBaseUrl() + "rest/V1/mobiconnect/customer/update";

        requiredFieldsUrl = session.getBaseUrl() + "rest/V1/mobiconnect/customer/getRequiredFields/";
        profileUrl = session.getBaseUrl() + "rest/V1/mobiconnect/customer/get-profile";
        verifyUrl = session.getBaseUrl() + "rest/V1/mobiconnect/customer/gsvalidate/";

        try {
            // Creating the filter and receiver is wrapped so that a failure leaves them null;
            // registration in onResume is guarded as well.
            intentFilter = new IntentFilter("com.google.android.gms.auth.api.phone.SMS_RETRIEVED");
            smsReceiver = new SmsReceiver();
        }catch(Exception e){
        }
        // Each flag defaults to false when its extra is absent.
        try {
            isFromCheckout = getIntent().getBooleanExtra("isfromcheckout", false);
            isFromFcLogin = getIntent().getBooleanExtra("fromfclogin", false);
            skipShipping = getIntent().getBooleanExtra("skipshipping", false);
            isFromPhoneVerification = getIntent().getBooleanExtra("isfromPhoneverificationscreen", false);
        }catch(Exception e){

        }
        profileRequest = new JSONObject();
        localStore = new LocalStore(this.getApplicationContext());
        // Logged-in users get the form. Everyone else is redirected to login in the else branch
        // further down, which returns before the verify listener setup that needs verifyText.
        if(session.isLoggedIn()) {
            setContentView(R.layout.magenative_new_profile_page);
            try {
                firstNameField = (TextInputEditText) findViewById(R.id.edtFirstname);
                lastNameField = (TextInputEditText) findViewById(R.id.edt_lastname);
                phoneField = (TextInputEditText) findViewById(R.id.edtPhone);
                emailField = (TextInputEditText) findViewById(R.id.edtEmail);
                oldPasswordField = (TextInputEditText) findViewById(R.id.edtOldPass);
                newPasswordField = (TextInputEditText) findViewById(R.id.edtNewPass);
                confirmPasswordField = (TextInputEditText) findViewById(R.id.edtConfirmPass);
                dobField = (TextInputEditText) findViewById(R.id.edtDob);
                nationalityField = (TextInputEditText) findViewById(R.id.edtNationality);
                nationalIdField = (TextInputEditText) findViewById(R.id.edt_nationalid);
                mrImage = (ImageView) findViewById(R.id.MageNative_mr);
                msImage = (ImageView) findViewById(R.id.MageNative_mis);
                maleLabel = (TextView) findViewById(R.id.txtMale);
                femaleLabel = (TextView) findViewById(R.id.txtFemale);
                saveButton = (Button) findViewById(R.id.MageNative_save);
                verifyText = (TextView) findViewById(R.id.txtVerify);


                // The email comes from the stored credentials under the key "Email". Removing the
                // key listener makes the field non-editable from the keyboard, so the saved email
                // is the stored one or the one loaded from the profile.
                final HashMap<String, String> credentials = session.getCredentials();
                customerEmail = credentials.get("Email");
                customerPassword = credentials.get("Password");
                customerId = session.getCustomerId();

                emailField.setText(customerEmail);
                emailField.setKeyListener(null);

                nationalityField.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openCountryPicker();
                    }
                });


                // Every pick is written into myCalendar, even one that is rejected, so the dialog
                // reopens on the rejected date.
                final DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        myCalendar.set(Calendar.YEAR, year);
                        myCalendar.set(Calendar.MONTH, monthOfYear);
                        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy", Locale.US);


                        GregorianCalendar date = new GregorianCalendar(year, monthOfYear, dayOfMonth);
                        Calendar eighteenYearsAgo = new GregorianCalendar();
                        // eighteenYearsAgo keeps the current time of day, while the picked date is
                        // at midnight. So a birthday exactly 18 years ago today is not "before"
                        // and is accepted, while tomorrow's date 18 years ago is rejected.
                        eighteenYearsAgo.add(Calendar.YEAR, -18);

                        // Reject birth dates less than 18 years ago
                        if (eighteenYearsAgo.before(date)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dobField.setError("Please enter a valid date of birth");
                                    Toast.makeText(getApplicationContext(), "Please enter a valid date of birth", Toast.LENGTH_LONG).show();
                                }
                            });

                        } else {
                            dobField.setError(null);
                            // MM/dd/yy with Locale.US turns the fifth of March in a year ending in
                            // 90 into "03/05/90"; only the last two digits of the year are kept.
                            dobField.setText(sdf.format(myCalendar.getTime()));
                        }

                    }
                };

                dobField.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Opens on the date held in myCalendar, which is the current date before
                        // any pick.
                        new DatePickerDialog(Ced_User_Profile.this, date, myCalendar
                                .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                                myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                    }
                });

                // The first load runs only when the session has a customer id; without one the
                // form stays empty apart from the email.
                if (session.getCustomerId() != null) {
                    try {
                        profileRequest.put("customer_id", session.getCustomerId());
                        itemList = new ArrayList<HashMap<String, String>>();
                        itemList.clear();
                        loadProfile();
                    } catch (JSONException je) {

                    }

                }
                // Tapping either image selects that gender and swaps both drawables, keeping
                // isMale and isFemale exclusive.
                mrImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isMale = true;
                        isFemale = false;
                        mrImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_mr_active));
                        msImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_ms_inactive));
                    }
                });
                msImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        isFemale = true;
                        isMale = false;
                        msImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_ms_active));
                        mrImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_mr_inactive));
                    }
                });
                // Saving is refused while the label reads "Verify". After that, the checks run in
                // order and the first failing one sets an error and returns. Only when all pass is
                // the update request built and sent.
                saveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {

                            // The watcher sets "Verify" whenever the phone text differs from
                            // verifiedPhone, so editing a verified number blocks saving until it
                            // is verified again.
                            if( verifyText.getText().toString().equals("Verify") )
                            {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Shakes the verify label to point the user at the step
                                        // that is missing.
                                        YoYo.with(Techniques.Shake)
                                                .playOn(verifyText);
                                        Toast.makeText(getApplicationContext(), "Please verify your phone number", Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                            else
                                {
                                firstNameValue = null;
                                lastNameValue = null;
                                emailValue = null;
                                newPasswordValue = null;
                                oldPasswordValue = null;
                                newPasswordValue = null;
                                confirmPasswordValue = null;
                                phoneValue = null;
                                dobValue = null;
                                nationalityValue = null;
                                nationalIdValue = "";

                                firstNameValue = firstNameField.getText().toString();
                                lastNameValue = lastNameField.getText().toString();
                                // All whitespace is stripped from the email before validation and
                                // sending.
                                emailValue = emailField.getText().toString().replaceAll("\\s+","");
                                newPasswordValue = oldPasswordField.getText().toString();
                                oldPasswordValue = oldPasswordField.getText().toString();
                                newPasswordValue = newPasswordField.getText().toString();
                                confirmPasswordValue = confirmPasswordField.getText().toString();

                                phoneValue = phoneField.getText().toString();
                                dobValue = dobField.getText().toString();
                                nationalityValue = nationalityField.getText().toString();
                                nationalIdValue = nationalIdField.getText().toString();

                                if (firstNameValue.length() == 0) {
                                    firstNameField.setError("Please enter first name");
                                    return;
                                }
                                if (lastNameValue.length() == 0) {
                                    lastNameField.setError("Please enter last name");
                                    return;
                                }

                                // length() counts the characters in the field, so 1 to 9
                                // characters pass here; the stricter 8-or-9 check comes after the
                                // request fields are put.
                                if (phoneField.length() == 0 || phoneField.length() > 9) {
                                    phoneField.setError("Please enter a valid phone number");
                                    return;
                                }

                                if (!isValidEmail(emailValue)) {
                                    emailField.setError(getResources().getString(R.string.invalidemail));
                                    return;
                                }

                                if (dobValue.length() == 0) {
                                    dobField.setError("Please enter date of birth");
                                    return;
                                }
                                if (nationalityValue.length() == 0) {
                                    nationalityField.setError("Please select your nationality");
                                    return;
                                }

                                if(!isMale && !isFemale){
                                    Toast.makeText(getApplicationContext(), "Please select your gender", Toast.LENGTH_LONG).show();
                                    return;
                                }

                                try {
                                    // Earlier checks have already rejected an empty first name,
                                    // last name, date of birth and nationality, and isValidEmail
                                    // rejects an empty string, so each of these keys is set on
                                    // every save that gets here.
                                    if (!firstNameValue.equals(null) && !firstNameValue.equals("")) {
                                        updateRequest.put("firstname", firstNameValue);
                                    }
                                    if (!lastNameValue.equals(null) && !lastNameValue.equals("")) {
                                        updateRequest.put("lastname", lastNameValue);
                                    }
                                    if (!emailValue.equals(null) && !emailValue.equals("")) {
                                        updateRequest.put("email", emailValue);
                                    }
                                    if (!dobValue.equals(null) && !dobValue.equals("")) {
                                        updateRequest.put("dob", dobValue);
                                    }
                                    if (!nationalityValue.equals(null) && !nationalityValue.equals("")) {
                                        updateRequest.put("nationality", nationalityValue);
                                    }
                                    // After the gender check exactly one branch runs, sending "1"
                                    // for male or "2" for female.
                                    if(isMale){
                                        updateRequest.put("gender", "1");
                                    }
                                    if(isFemale){
                                        updateRequest.put("gender", "2");
                                    }
                                    if (session.getStoreId() != null) {
                                        updateRequest.put("store_id", session.getStoreId());
                                    }
                                    if (session.getCustomerId() != null) {
                                        updateRequest.put("customer_id", session.getCustomerId());
                                    }

                                    updateRequest.put("national_id", nationalIdValue);

                                    // Only 8 or 9 characters are accepted here. For example,
                                    // "12345678" is sent, while a 7-character number gets the
                                    // error and no request is made, although the keys above were
                                    // already put.
                                    if (phoneValue.length() > 7 && phoneValue.length() <= 9) {
                                        updateRequest.put("telephone", phoneValue);

                                        // The password fields are cleared and change_password is
                                        // "0", so the typed passwords are never sent with the
                                        // update.
                                        profileSaved = true;

                                        passwordChanged = false;
                                        oldPasswordField.setText("");
                                        newPasswordField.setText("");
                                        confirmPasswordField.setText("");

                                        updateRequest.put("change_password", "0");

                                        // The server message is shown whatever the status. Only
                                        // "success" caches gender and full name in profileStore,
                                        // flags the account dashboard and the more tab for
                                        // refresh, stores the phone as verified, and leaves
                                        // through onBackPressed.
                                        JsonResponseTask updateData = new JsonResponseTask(new ResponseCallback() {
                                            @Override
                                            public void onResponse(Object response) throws JSONException {
                                                final String responsestring = response.toString();
                                                final JSONObject result = new JSONObject(responsestring);
                                                final JSONObject data = result.getJSONObject("data");
                                                final JSONArray customer = data.getJSONArray("customer");
                                                JSONObject customerData = customer.getJSONObject(0);

                                                String status = customerData.getString("status");
                                                final String message = customerData.getString("message");
                                                try {
                                                    Toast.makeText(getApplicationContext(), "" + message, Toast.LENGTH_LONG).show();
                                                } catch (Exception e) {
                                                }
                                                if (status.equals("success")) {
                                                    if(isMale){
                                                        profileStore.setGender("male");
                                                    }
                                                    if(isFemale){
                                                        profileStore.setGender("female");
                                                    }
                                                    String userName = firstNameValue + " " + lastNameValue;
                                                    profileStore.setName(userName);
                                                    Ced_AccountDashboard.needsRefresh = true;
                                                    MoreMainFragment.needsRefresh = true;
                                                    profileSaved = true;
                                                    // phoneValue is the number read when save was
                                                    // tapped, which the label gate showed as verified.
                                                    session.setPhone(phoneValue);
                                                    session.setPhoneVerified(true);
                                                    onBackPressed();
                                                }
                                            }
                                        }, Ced_User_Profile.this, "POST", updateRequest.toString());
                                        updateData.execute(updateUrl);
                                    } else {
                                        phoneField.setError("Please enter a valid phone no");
                                        return;
                                    }

                                } catch (JSONException je) {
                                }
                            }
                        }catch(Exception e){}
                    }
                });
            } catch (Exception e) {
            }
        }else{
            // finish runs before startActivity so this screen is not left under the login screen.
            // The return skips the listener setup below, which would touch views that were never
            // looked up.
            Intent intent = new Intent(this.getApplicationContext(), Ced_Login.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.putExtra("Checkout", "false");
            finish();
            startActivity(intent);
            overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
            return;
        }

        // Acts only while the label reads "Verify". The number must be exactly 8 characters, and
        // it is kept in phoneValue so onVerifiedStateChanged can record it as verified.
        verifyText.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if( verifyText.getText().toString().equals("Verify") ) {
                    phoneValue = phoneField.getText().toString();

                    if (phoneValue.length() == 8) {
                        requestPhoneVerification(phoneValue);
                    }else{
                        phoneField.setError("Please enter a valid phone no");
                    }
                }

            }
        });

        // Compares the trimmed phone text with verifiedPhone after each edit. For example, with
        // verifiedPhone "12345678", typing a ninth digit shows "Verify", and deleting it shows
        // "Verified" again without a new request.
        TextWatcher phoneWatcher = new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s)
            {
                try {
                    if( s.toString().trim().equals(verifiedPhone.trim()) )
                    {
                        verifyText.setTextColor(getResources().getColor(R.color.AppthemeGreen));
                        verifyText.setText("Verified");
                    }
                    else
                    {
                        verifyText.setTextColor(getResources().getColor(R.color.red));
                        verifyText.setText("Verify");
                    }
                }
                catch ( Exception ignored ) { }
            }
        };

        phoneField.addTextChangedListener( phoneWatcher );

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button just finishes, so it skips the routing in onBackPressed.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Unregistering a receiver that was never registered throws IllegalArgumentException,
            // which the catch absorbs, for example when registration failed in onResume.
            unregisterReceiver(smsReceiver);
        } catch (Exception e) {
        }
    }
    @Override
    protected void onResume() {
        try {
            // Registered on each resume to pair with the unregister in onPause, so SMS broadcasts
            // reach the receiver only while the screen is in front.
            registerReceiver(smsReceiver, intentFilter);
        } catch (Exception e) {
        }
        NetworkUtils networkUtils = new NetworkUtils(getApplicationContext());
        Boolean isInternetPresent = NetworkUtils.isOnline(this);
        // When offline, the reload is skipped and shouldReloadProfile stays set, so the next
        // online resume still reloads.
        if (isInternetPresent) {
            // The flag is cleared here, so each reload request reloads the profile once.
            if(shouldReloadProfile) {
                shouldReloadProfile = false;
                // A new LoginPreferences is created so the reload uses the customer id stored now,
                // which another screen may have changed.
                session = new LoginPreferences(this);
                if (session.getCustomerId() != null) {
                    try {
                        profileRequest.put("customer_id", session.getCustomerId());
                        itemList = new ArrayList<HashMap<String, String>>();
                        itemList.clear();
                        loadProfile();
                    } catch (JSONException je) {

                    }
                }
            }
        } else {
            startActivity(new Intent(getApplicationContext(), Ced_NoInternetconnection.class));
            overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
        }
        super.onResume();
    }
    private boolean isValidEmail(String email) {
        Pattern pattern;
        Matcher matcher;
        final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
                + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        pattern = Pattern.compile(EMAIL_PATTERN);
        matcher = pattern.matcher(email);
        return matcher.matches();
    }
}
