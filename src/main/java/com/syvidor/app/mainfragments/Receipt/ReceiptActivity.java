/*
 * Screen where a signed-in user submits a purchase receipt number, and, if not yet a registered
 * customer, also an 11-character ID and a nationality. onCreate reads the phone, name and gender
 * from the two preference stores. It then either restores the fields passed back from
 * CameraActivity or, when online, looks the phone up to learn customerId and whether the customer
 * is registered. Submit validates lengths and either posts the bill directly or registers first
 * and chains the bill post on success. Network callbacks run off the UI thread, so every view
 * change is posted with runOnUiThread, while customerId and registered are shared between those
 * threads.
 */
package com.syvidor.app.mainfragments.Receipt;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.app.ActivityCompat;

import app.account.CartPreferences;
import app.account.LoginPreferences;
import app.network.ClientFactory;

import com.bumptech.glide.Glide;
import com.syvidor.app.R;
import com.syvidor.app.Countrypicker.Country;
import com.syvidor.app.Countrypicker.CountryPicker;
import com.syvidor.app.mainHelper.LoadingDialog;
import com.syvidor.app.mainfragments.HomeMainFragmentNew;
import com.syvidor.app.mn_api_requests.ConnectivityReceiver;
import com.google.android.material.textfield.TextInputEditText;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import listeners.CountryPickedListener;

public class ReceiptActivity extends AppCompatActivity implements CountryPickedListener{

    /**
     * Camera icons beside the receipt and ID fields; the click handlers tag the CameraActivity
     * launch with "receipt" or "qid" respectively.
     */
    ImageView cameraButton;
    ImageView qidCameraButton;
    ImageView bannerImage;
    ScrollView scrollView;
    ProgressBar progressBar;
    /**
     * Shown only while the profile lookup runs on a fresh start, and replaced by a new instance
     * just before it is shown.
     */
    LoadingDialog progressDialog;
    private CountryPicker countryPicker;
    TextView termsText;
    AppCompatButton submitButton;
    FrameLayout backButton;
    TextInputEditText nationalityInput,qidInput,receiptInput;
    LinearLayout qidLayout;
    /**
     * Supplies the user's name and gender; the name is split into first and last name for
     * registration.
     */
    public CartPreferences userProfileStore;
    /**
     * Supplies the phone number used as the profile lookup key and the banner image URL.
     */
    public LoginPreferences appConfigStore;
    /**
     * Both flags are read from the same "from_camera" extra; fromCamera restores the fields and
     * skips the profile lookup, while autoFillPending drives the delayed refill of the scanned
     * field.
     */
    boolean fromCamera = false;
    boolean autoFillPending = false;

    /**
     * Checked on each camera tap and again in the logs; a refusal leads to a permission request
     * instead of the camera.
     */
    private boolean hasCameraPermission() {
        return androidx.core.content.ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Path suffixes appended to the base_url_ld string resource; the profile path is followed
     * directly by the phone number.
     */
    public String profileUrlPath = "customer/myProfile/";
    public String registerUrlPath = "customer/register";
    public String receiptUrlPath = "receipt/getPosBill";

    /**
     * Defaults to "." when the stored name has no usable last word, so registration never sends an
     * empty lastname in that case.
     */
    String lastName = ".";
    String firstName = "";
    String phone = "";
    String qid = "";
    String receipt = "";
    String nationality = "";
    /**
     * Filled from the profile lookup (CUST_ID), from a successful registration, or from the camera
     * round-trip extras, and sent as customer_id with every bill.
     */
    String customerId = "";
    /**
     * Chooses between the bill-only path and the register-then-bill path on submit, and mirrors
     * the visibility of the ID row.
     */
    boolean registered = false;
    String gender = "";
    /**
     * Country code from the picker or the extras; registration sends this code as nationality
     * rather than the displayed country name.
     */
    String countryCode = "";
    String bannerUrl;
    /**
     * The "from" extra of a camera return; "qid" refills the ID field, and any other value refills
     * the receipt field.
     */
    String fromSource = "";
    /**
     * Recorded before the permission check so that the asynchronous permission result knows which
     * camera flow to continue.
     */
    String pendingCameraSource = "";
    /**
     * Hides the soft keyboard using the decor view's window token, and does nothing when the
     * activity or its window is null.
     */
    private void hideKeyboard(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        View view = activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    /**
     * Request code 100 must match the check in onRequestPermissionsResult, which continues to the
     * camera on a grant.
     */
    private void requestCameraPermission() {
        try{
            Log.i("checkCameraPermission","  from_clicked "+pendingCameraSource);
            ActivityCompat.requestPermissions(
                    this,new String[]{Manifest.permission.CAMERA},100);
        } catch(Exception ex){
            Log.i("checkCameraPermission","  p2 "+hasCameraPermission());
        }

    }
    /**
     * Builds a fresh searchable picker on each tap with this activity as listener, so the choice
     * arrives in onCountryPicked; any exception leaves the field unchanged.
     */
    private void openCountryPicker(){
        try {
            CountryPicker.CountryPickerBuilder  builder = new CountryPicker.CountryPickerBuilder()
                    .context(this)
                    .listener(this);
            builder.setSearchEnabled(true);
            builder.setDialogStyle(1);
            countryPicker = builder.build();
            countryPicker.show(this);
        } catch (Exception ex){

        }
    }
    /**
     * Keeps the code for the register request and shows the name in the field, whose text is what
     * submit checks for emptiness.
     */
    @Override
    public void onCountryPicked(Country country) {
        countryCode = country.getCountryCode();
        String countryName = country.getName();
        nationalityInput.setText(countryName);
    }
    /**
     * Hides the keyboard when a touch release or move lands outside the focused EditText, and
     * skips WebView inputs. The screen coordinate is shifted into the view's parent frame and
     * compared with its bounds. For a view at screen x 100 with left 20, a touch at raw x 90 gives
     * 90 + 20 - 100 = 10, which is less than 20, so it counts as outside.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        View v = getCurrentFocus();
        if (v != null &&
                (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_MOVE) &&
                v instanceof EditText &&
                !v.getClass().getName().startsWith("android.webkit.")) {
            int[] scrcoords = new int[2];
            v.getLocationOnScreen(scrcoords);
            float x = event.getRawX() + v.getLeft() - scrcoords[0];
            float y = event.getRawY() + v.getTop() - scrcoords[1];
            if (x < v.getLeft() || x > v.getRight() || y < v.getTop() || y > v.getBottom())
                hideKeyboard(this);
        }
        // The event always continues to normal dispatch, so the tap still reaches its target.
        return super.dispatchTouchEvent(event);
    }
    /**
     * True for two seconds after a first back press while data is entered; a second press in that
     * window exits.
     */
    boolean exitPending = false;
    /**
     * Leaves at once when nothing is typed: a registered user is checked on the receipt only,
     * anyone else on the ID, receipt and nationality. Otherwise the first press only shows a toast
     * and arms exitPending. The last-read field values are also stored into the shared fields. Any
     * exception falls back to a plain back press.
     */
    @Override
    public void onBackPressed() {
        try {
            boolean dataEntered = false;

            if(registered){
                receipt = receiptInput.getText().toString();
                if(receipt.length() > 0){
                    dataEntered = true;
                }
            } else {
                qid = qidInput.getText().toString();
                receipt = receiptInput.getText().toString();
                nationality = nationalityInput.getText().toString();

                if(qid.length() > 0 || receipt.length() > 0 || nationality.length() > 0){
                    dataEntered = true;
                }
            }
            if(exitPending || !dataEntered){
                super.onBackPressed();
                return;
            }
            exitPending = true;
            Toast.makeText(ReceiptActivity.this,"Press again to exit",Toast.LENGTH_SHORT).show();
            // Posted to the main looper so the reset runs on the same thread that reads
            // exitPending.
            new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            exitPending = false;
                        }
                    }, 2000);
        }catch (Exception e){
            super.onBackPressed();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The portrait lock and layout inflation are in their own try; a failure here still lets
        // the rest of onCreate run.
        try{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.activity_receipt);
        } catch(Exception ex){}

        try{
            //===========hide keyboard until click!===========//
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            // Everything below shares one try, so an exception at any step skips the remaining
            // setup, including the click listeners.
            userProfileStore = new CartPreferences(this);

            appConfigStore = new LoginPreferences(this);
            bannerUrl = appConfigStore.getLuckyDrawImageUrl();
            Log.i("lucky_draw_image","lucky_draw_imageR: "+bannerUrl);

            // Created here as well so that progressDialog is never null before the lookup starts.
            progressDialog = new LoadingDialog(ReceiptActivity.this);
            backButton = (FrameLayout) findViewById(R.id.butBack);

            qidLayout = (LinearLayout) findViewById(R.id.linearQid);

            //========EditText===========//
            qidInput = (TextInputEditText) findViewById(R.id.edt_NationalID);
            receiptInput = (TextInputEditText) findViewById(R.id.txtReceipt);

            //========Button===========//
            submitButton = (AppCompatButton) findViewById(R.id.butConfirm);


            //========TextView===========//
            termsText = (TextView) findViewById(R.id.txtTermCond);
            progressBar = (ProgressBar) findViewById(R.id.progress_loader);
            cameraButton = (ImageView) findViewById(R.id.ivCamera);
            qidCameraButton = (ImageView) findViewById(R.id.ivCameraQid);

            scrollView = (ScrollView) findViewById(R.id.scrollView);
            nationalityInput = (TextInputEditText) findViewById(R.id.txtNationality);
            bannerImage = (ImageView) findViewById(R.id.imageBanner);

            //==========banner dynamic==========///
            try{
                // The banner is sized to 28 percent of the screen height at full width; for a 2000
                // px tall screen that gives 560 px. Glide shows the grey placeholder while loading
                // and on error.
                Log.i("screen_height","h2:"+(HomeMainFragmentNew.getScreenHeight() * 0.28));
                bannerImage.getLayoutParams().height = (int) (HomeMainFragmentNew.getScreenHeight() * 0.28);
                bannerImage.getLayoutParams().width = HomeMainFragmentNew.getScreenWidth();
                Glide.with(this)
                        .load(bannerUrl)
                        .placeholder(R.drawable.placeholdergrey)
                        .error(R.drawable.placeholdergrey)
                        .into(bannerImage);
            } catch (Exception ex){}


            // Trimmed because it is used verbatim in the profile URL path and in the register
            // payload.
            phone = appConfigStore.getPhone().trim();
            String fullName = userProfileStore.getName();
            gender = userProfileStore.getGender();
            lastName = ".";
            firstName = "";
            // split on word runs drops trailing empty strings, so "Madonna" gives a length of 0
            // and takes the else branch. "John Paul Smith" gives ["", " ", " "] with a length of
            // 3, so lastName becomes "Smith" and firstName becomes "John Paul". A trailing space,
            // as in "John ", yields length 2 and an empty last name.
            if(fullName.split("\\w+").length>1 && fullName.lastIndexOf(' ')>=0){

                lastName = fullName.substring(fullName.lastIndexOf(" ")+1);
                firstName = fullName.substring(0, fullName.lastIndexOf(' '));
            }
            else{
                firstName = fullName;
                lastName = ".";
            }
            Log.i("outputString","name: "+fullName);

            fromCamera = getIntent().getBooleanExtra("from_camera",false);
            autoFillPending = getIntent().getBooleanExtra("from_camera",false);

            // Returning from the camera, every value comes back through extras written by the
            // camera launch, including registered, so the server is not asked again.
            if(fromCamera){
                registered = getIntent().getBooleanExtra("register_status",false);
                if(registered){
                    qidLayout.setVisibility(View.GONE);
                } else{
                    qidLayout.setVisibility(View.VISIBLE);
                }
                customerId = getIntent().getStringExtra("customer_id");
                nationality = getIntent().getStringExtra("nationality");
                countryCode = getIntent().getStringExtra("country_code");
                fromSource = getIntent().getStringExtra("from");
                receipt = getIntent().getStringExtra("receipt");
                qid = getIntent().getStringExtra("qid");
                Log.i("outputString1", "  receipt12 " + receipt);
                receiptInput.setText(receipt);
                qidInput.setText(qid);
                nationalityInput.setText(nationality);
            }


            // After 100 ms the scanned field is set again on the main thread. For a scanned
            // receipt of an already registered customer, the click then runs the normal submit
            // validation and posts the bill without user action.
            if(autoFillPending){
                if(fromSource.equals("qid")){
                    qid = getIntent().getStringExtra("qid");
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            qidInput.setText(qid);
                        }
                    }, 100);
                } else{
                    receipt = getIntent().getStringExtra("receipt");
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            receiptInput.setText(receipt);
                            if(registered){
                                submitButton.performClick();
                            }
                        }
                    }, 100);
                }
            }
            // The lookup runs only when online and not returning from the camera. Offline, only a
            // toast appears, and registered keeps its false default unless it came from the
            // extras.
            if(ConnectivityReceiver.isConnected()){
                try{
                    if(!fromCamera){
                        runOnUiThread(new Runnable() {
                            public void run() {
                                progressDialog = new LoadingDialog(ReceiptActivity.this);
                                progressDialog.show();
                            }
                        });
                        fetchCustomerProfile(phone);
                    }
                } catch (Exception ex){}
            } else{
                runOnUiThread(new Runnable() {
                    public void run() {
                        Toast.makeText(getApplicationContext(), "No internet connection! ", Toast.LENGTH_LONG).show();
                    }
                });
            }


            Log.i("outputString ","phone  "+phone+"  firstName "+firstName+" lastName "+lastName);
            receiptInput.setFocusableInTouchMode(true);
            receiptInput.setFocusable(true);

            // Records "qid" as the pending source, then either launches the camera or asks for
            // permission. Before launching, it copies the current field values and status into
            // extras and finishes this activity, so its state survives only through those extras,
            // which onCreate reads back when from_camera is true.
            qidCameraButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pendingCameraSource = "qid";
                    Log.i("checkCameraPermission","  p "+hasCameraPermission());
                    if(hasCameraPermission()){
                        qid = qidInput.getText().toString();
                        receipt = receiptInput.getText().toString();
                        nationality = nationalityInput.getText().toString();
                        Log.i("outputString1", "  receipt " + receipt);
                        Intent intent = new Intent(getApplicationContext(),CameraActivity.class);
                        intent.putExtra("from","qid");
                        intent.putExtra("customer_id",customerId);
                        intent.putExtra("qid",qid);
                        intent.putExtra("receipt",receipt);
                        intent.putExtra("nationality",nationality);
                        intent.putExtra("country_code",countryCode);
                        intent.putExtra("register_status",registered);
                        startActivity(intent);
                        finish();
                    } else {
                        requestCameraPermission();
                    }
                }
            });

            // Same flow as the ID camera, tagged "receipt", so a scan returns into the receipt
            // field.
            cameraButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pendingCameraSource = "receipt";
                    Log.i("checkCameraPermission","  p "+hasCameraPermission());
                    if(hasCameraPermission()){
                        qid = qidInput.getText().toString();
                        receipt = receiptInput.getText().toString();
                        nationality = nationalityInput.getText().toString();
                        Intent intent = new Intent(getApplicationContext(),CameraActivity.class);
                        intent.putExtra("from","receipt");
                        intent.putExtra("customer_id",customerId);
                        intent.putExtra("qid",qid);
                        intent.putExtra("receipt",receipt);
                        intent.putExtra("nationality",nationality);
                        intent.putExtra("country_code",countryCode);
                        intent.putExtra("register_status",registered);
                        startActivity(intent);
                        finish();
                    } else {
                        requestCameraPermission();
                    }
                }
            });

            // On gaining focus, scrolls down to the submit button's bottom coordinate so the
            // button comes into view.
            receiptInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        receiptInput.setFocusable(true);
                        scrollView.smoothScrollTo(0,submitButton.getBottom());
                    }
                }
            });

            // The keyboard's Done key hides the keyboard and runs the same submit click; it
            // returns true to consume the action, and other actions fall through.
            receiptInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        try {
                            InputMethodManager inputMethodManager =
                                    (InputMethodManager) textView.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                            if(inputMethodManager != null)
                                inputMethodManager.hideSoftInputFromWindow(textView.getWindowToken(), 0);
                        } catch (Exception ex){}
                        submitButton.performClick();
                        return true;
                    }
                    return false;
                }
            });

            // Offline only shows a toast. A registered customer needs exactly 21 receipt
            // characters. Otherwise the checks run in order: nationality non-empty, ID exactly 11
            // characters, receipt exactly 21, and only the first failure is reported.
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(ConnectivityReceiver.isConnected()){
                        receipt = receiptInput.getText().toString();
                        if(registered){
                            if(receipt.length() != 21) {
                                receiptInput.setError("Please enter a valid receipt number");
                                receiptInput.requestFocus();
                            } else{
                                try {
                                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                                    // Locks the form during the request: the button text is
                                    // blanked behind the spinner and both clicks and receipt focus
                                    // are disabled until resetSubmitState or the callbacks restore
                                    // them.
                                    submitButton.setText("");
                                    progressBar.setVisibility(View.VISIBLE);
                                    submitButton.setClickable(false);
                                    receiptInput.setFocusable(false);
                                    // The JSONException can only come from building the request
                                    // body; network errors arrive later in the callbacks.
                                    submitReceiptBill(receipt,customerId);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                        } else {
                            qid = qidInput.getText().toString();
                            nationality = nationalityInput.getText().toString();
                            if(nationality.length()==0) {
                                nationalityInput.setError("Please choose nationality");
                                nationalityInput.requestFocus();
                            } else if(qid.length()!=11) {
                                qidInput.setError("Please enter a valid qatar ID");
                                qidInput.requestFocus();
                            } else if(receipt.length() != 21) {
                                receiptInput.setError("Please enter a valid receipt number");
                            } else {
                                submitButton.setText("");
                                progressBar.setVisibility(View.VISIBLE);
                                submitButton.setClickable(false);
                                receiptInput.setFocusable(false);

                                try {
                                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                                    Log.i("outputString ","phone  "+phone+"  firstName "+firstName+" lastName "+lastName+"  qid  "+qid);
                                    // Registration chains into the bill submission itself on
                                    // success, so the form stays locked across both requests.
                                    registerCustomer(firstName,lastName,phone,qid,receipt);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    else{
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(getApplicationContext(), "No internet connection! ", Toast.LENGTH_LONG).show();
                            }
                        });
                    }

                }
            });

            // Opens the terms URL from the string resource in whatever app handles ACTION_VIEW.
            termsText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(getResources().getString(R.string.tc_url)));
                    startActivity(i);
                }
            });

            // Routes through onBackPressed so the on-screen back button gets the same double-press
            // guard as the system back key.
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  onBackPressed();
                }
            });
            // Tapping the nationality field opens the picker, which writes both the displayed name
            // and the stored country code.
            nationalityInput.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCountryPicker();
                }
            });
        } catch(Exception ex ){

        }

    }

    /**
     * Only request code 100 is handled. A grant launches the camera exactly as a tap would, using
     * pendingCameraSource as "from". An empty result array, as when the request is interrupted, is
     * treated like a denial and shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[],
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Log.i("checkCameraPermission","  from_clicked "+pendingCameraSource+"   grantResults "+grantResults+"   permissions "+permissions);
        Log.i("checkCameraPermission","  p1"+"requestCode "+requestCode+"   grantResults "+grantResults+"   permissions "+permissions);

        if (requestCode == 100) {

            // Checking whether user granted the permission or not.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                try{
                    qid = qidInput.getText().toString();
                    receipt = receiptInput.getText().toString();
                    nationality = nationalityInput.getText().toString();
                    Intent intent = new Intent(getApplicationContext(),CameraActivity.class);
                    intent.putExtra("from",pendingCameraSource);
                    intent.putExtra("customer_id",customerId);
                    intent.putExtra("qid",qid);
                    intent.putExtra("receipt",receipt);
                    intent.putExtra("nationality",nationality);
                    intent.putExtra("country_code",countryCode);
                    intent.putExtra("register_status",registered);
                    startActivity(intent);
                    finish();
                } catch(Exception ex){}
            }

            else {
                try{
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getApplicationContext(), "Permission was denied", Toast.LENGTH_LONG).show();
                        }
                    });
                } catch(Exception ex){}

            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();


    }

    /**
     * GETs the profile for the phone asynchronously. A true status stores the first result's
     * CUST_ID, marks the user registered and hides the ID row, while a false status shows the row
     * and clears registered. A network failure or unparsable reply only clears the loading
     * indicators, leaving registered as it was.
     */
    public void fetchCustomerProfile(String phone){


        String url = getResources().getString(R.string.base_url_ld) + profileUrlPath + phone;
        Log.i("outputString","url: "+url);
        OkHttpClient client = ClientFactory.createClientForActivity(this);
        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, IOException e) {
                Log.i("outputString","e: "+e);
                // The callbacks run on an OkHttp worker thread, so each view update below is
                // posted back to the UI thread.
                call.cancel();
                runOnUiThread(new Runnable() {
                    public void run() {

                        submitButton.setText("SUBMIT");
                        progressBar.setVisibility(View.GONE);
                        submitButton.setClickable(true);
                        try{
                            if(progressDialog!= null && progressDialog.isShowing())
                                progressDialog.dismiss();
                        } catch (Exception ex){}
                    }
                });

            }
            @Override
            public void onResponse(Call call, final Response response) throws IOException {

                // The body can be read only once, so it is kept as a string for both logging and
                // parsing.
                String responseData = response.body().string();
                Log.i("outputString","data: "+responseData);

                try {
                    JSONObject json = new JSONObject(responseData);

                    // A missing or non-boolean status throws into the catch, which only clears the
                    // loading indicators.
                    boolean status = json.getBoolean("status");


                    if(status){
                        JSONArray result = json.getJSONArray("result");
                        // Assumes at least one result when status is true; otherwise the exception
                        // is logged and the loading indicators are cleared.
                        JSONObject resultObject = result.getJSONObject(0);
                        // Written on the worker thread, whereas registered is set inside the
                        // posted runnable.
                        customerId = resultObject.getString("CUST_ID");


                        runOnUiThread(new Runnable() {
                            public void run() {
                                qidLayout.setVisibility(View.GONE);
                                registered = true;
                            }
                        });
                    } else{
                        runOnUiThread(new Runnable() {
                            public void run() {
                                qidLayout.setVisibility(View.VISIBLE);
                                registered = false;
                            }
                        });
                    }
                    // Runs after either branch, so the loading indicators clear whether or not the
                    // customer exists.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try{
                                if(progressDialog!= null && progressDialog.isShowing())
                                    progressDialog.dismiss();
                            } catch (Exception ex){}
                            submitButton.setText("SUBMIT");
                            progressBar.setVisibility(View.GONE);
                            submitButton.setClickable(true);
                        }
                    });

                } catch (Exception e1) {
                    e1.printStackTrace();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            submitButton.setText("SUBMIT");
                            progressBar.setVisibility(View.GONE);
                            submitButton.setClickable(true);
                            try{
                                if(progressDialog!= null && progressDialog.isShowing())
                                    progressDialog.dismiss();
                            } catch (Exception ex){}
                        }
                    });
                }
            }
        });
    }
    /**
     * POSTs {customer_id, bill_number} as JSON. Any reply that has a status and a message shows
     * the message in an alert, and the submit button stays unclickable until OK is pressed,
     * because only ResetFieldsRunnable then calls resetSubmitState. A failure or parse error
     * unlocks the form right away instead.
     */
    public void submitReceiptBill(String receiptNo, String customerId) throws JSONException {


        String url = getResources().getString(R.string.base_url_ld) + receiptUrlPath;
        Log.i("outputString","url: "+url);
        OkHttpClient client = ClientFactory.createClientForActivity(this);
        MediaType MEDIA_TYPE = MediaType.get("application/json; charset=utf-8");
        JSONObject data = new JSONObject();
        data.put("customer_id",customerId);
        data.put("bill_number",receiptNo);
        Log.i("outputString","url: "+data);
        // Uses the OkHttp 3 argument order of media type first, then content.
        RequestBody body = RequestBody.create(MEDIA_TYPE, String.valueOf(data));
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, IOException e) {
                Log.i("outputString","e: "+e);
                call.cancel();
                runOnUiThread(new Runnable() {
                    public void run() {
                        submitButton.setText("SUBMIT");
                        progressBar.setVisibility(View.GONE);
                        resetSubmitState();
                    }
                });

            }
            @Override
            public void onResponse(Call call, final Response response) throws IOException {

                String responseData = response.body().string();
                Log.i("outputString","data: "+responseData);

                try {
                    JSONObject json = new JSONObject(responseData);
                    // Read only so that a reply without status throws into the catch; its value
                    // does not change which branch runs.
                    json.getBoolean("status");

                    final String message = json.getString("message");


                    runOnUiThread(new Runnable() {
                        public void run() {
                            submitButton.setText("SUBMIT");
                            progressBar.setVisibility(View.GONE);
                            // The only call to showAlert in this class, with exitOnDismiss false,
                            // so OK clears the receipt but stays on this screen.
                            showAlert(message,false);
                        }
                    });

                } catch (Exception e1) {
                    e1.printStackTrace();

                    runOnUiThread(new Runnable() {
                        public void run() {
                            submitButton.setText("SUBMIT");

                            progressBar.setVisibility(View.GONE);
                        }
                    });
                    // Called from the worker thread, which works because the method posts its own
                    // work to the UI thread.
                    resetSubmitState();
                }
            }
        });
    }
    /**
     * Re-enables the submit click and receipt focus, and can be called from any thread since it
     * posts to the UI thread. It does not restore the button text or the spinner; callers do that.
     */
    public void resetSubmitState(){
        runOnUiThread(new Runnable() {
            public void run() {

                submitButton.setClickable(true);
                receiptInput.setFocusable(true);
                receiptInput.setFocusableInTouchMode(true);
                receiptInput.setFocusable(true);
            }
        });

    }
    /**
     * POSTs the registration with empty email, passport and age, the stored gender, and
     * countryCode as nationality. The receipt argument is not sent here and is kept only for the
     * chained bill call. On a true status it stores the returned customerId, marks the user
     * registered and submits the bill; on a false status it toasts the server message and unlocks
     * the form.
     */
    public void registerCustomer(String first_name, String last_name, String phone, String qid, String receipt) throws JSONException {


        String url = getResources().getString(R.string.base_url_ld) + registerUrlPath;
        Log.i("outputString","url: "+url);
        OkHttpClient client = ClientFactory.createClientForActivity(this);
        MediaType MEDIA_TYPE = MediaType.get("application/json; charset=utf-8");
        JSONObject data = new JSONObject();
        data.put("firstname",first_name);
        data.put("lastname",last_name);
        data.put("mobile_no",phone);
        data.put("email","");
        data.put("gender",gender);
        data.put("nationality",countryCode);
        data.put("qatar_id",qid);
        data.put("passport","");
        data.put("age","");
        Log.i("outputString","data_post : "+data);
        RequestBody body = RequestBody.create(MEDIA_TYPE, String.valueOf(data));
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, IOException e) {
                Log.i("outputString","e: "+e);
                call.cancel();
                runOnUiThread(new Runnable() {
                    public void run() {
                        submitButton.setText("SUBMIT");
                        progressBar.setVisibility(View.GONE);

                       resetSubmitState();
                    }
                });

            }
            @Override
            public void onResponse(Call call, final Response response) throws IOException {

                String responseData = response.body().string();
                Log.i("outputString","data: "+responseData);

                try {
                    JSONObject json = new JSONObject(responseData);
                    final boolean status = json.getBoolean("status");
                    final String message = json.getString("message");
                    if(status){
                        customerId = json.getString("customerId");

                        runOnUiThread(new Runnable() {
                            public void run() {
                                registered = true;
                                qidLayout.setVisibility(View.GONE);
                            }
                        });
                        // Called directly on the worker thread; the bill call's own callbacks then
                        // restore the UI, and a JSONException from building its body lands in the
                        // catch below.
                        submitReceiptBill(receipt,customerId);

                    } else{
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(getApplicationContext(), ""+message, Toast.LENGTH_LONG).show();
                            }
                        });
                    }

                    // Runs after a refusal and makes submit clickable again.
                    if(!status){
                    runOnUiThread(new Runnable() {
                        public void run() {
                            submitButton.setText("SUBMIT");
                            progressBar.setVisibility(View.GONE);
                           resetSubmitState();
                        }
                    });
                    }

                } catch (Exception e1) {
                    e1.printStackTrace();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            submitButton.setText("SUBMIT");
                            progressBar.setVisibility(View.GONE);
                        }
                    });
                    resetSubmitState();
                }
            }
        });
    }

    /**
     * Builds a non-cancelable dialog whose only exit is OK, so the post-dialog reset in
     * ResetFieldsRunnable runs every time the alert closes. With exitOnDismiss true it would also
     * press back afterwards; any exception while building the dialog means no alert is shown.
     */
    public void showAlert(String message, boolean exitOnDismiss){
        try{
            AlertDialog.Builder builder = new AlertDialog.Builder(ReceiptActivity.this);
            builder.setMessage(message);
            builder.setCancelable(false)
                    .setPositiveButton("OK", new ExitDialogListener(this,exitOnDismiss));
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } catch(Exception ex){

        }
    }

}
