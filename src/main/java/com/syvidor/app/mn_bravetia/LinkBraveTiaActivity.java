/*
 * Links the user to an Fc account and, once linked, shows its point and amount totals with a QR
 * code of the account number. A tap on the login or register text either opens the login screen,
 * asks for a phone number, or posts the phone to the store's validate endpoint. A verified phone
 * leads to fetchCustomerDetails, which queries the customer-details service by phone or by stored
 * user id. That service's replies arrive on OkHttp's background thread, so its UI changes are
 * posted with runOnUiThread. onClaimResult, the ClaimListener callback, switches the screen to the
 * linked layout.
 */
package com.syvidor.app.mn_bravetia;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.syvidor.app.R;
import com.syvidor.app.mainHelper.ExpandAnimation;
import com.syvidor.app.mn_app_navigation.Ced_NavigationActivity;
import com.syvidor.app.mn_customer.Ced_Login;

import app.account.LoginPreferences;
import app.network.ClientFactory;
import app.network.JsonResponseTask;
import app.network.ResponseCallback;

import listeners.ClaimListener;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.IOException;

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

public class LinkBraveTiaActivity extends AppCompatActivity implements ClaimListener {
    TextView loginOrRegText, pointsText, amountText;
    ImageView downArrow, qrImage;
    LinearLayout touchLayout, qrLayout, afterLoginLayout;
    RelativeLayout loginLayout;
    FrameLayout homeButton, backButton;
    public LoginPreferences session;
    /**
     * Each dialog field keeps the most recently created instance; the duplicate checks in
     * fetchCustomerDetails search the fragment manager, not these fields.
     */
    BraveTiaSuccessLoginDialogFragment successLoginDialog;
    BraveTiaCreateAccountDialogFragment createAccountDialog;
    BraveTiaAddNumDialogFragment addNumDialog;
    BraveTiaVerificationDialogFragment verificationDialog;
    /**
     * userId is the stored Fc user id read in onCreate; validateUrl is built once from the
     * session's base URL.
     */
    String userId, validateUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_link_family_club);

        // All setup runs inside one try. Any exception, such as a NumberFormatException from a
        // non-numeric stored id, skips the rest of onCreate without closing the screen.
        try {
            session = new LoginPreferences(this);
            validateUrl = session.getBaseUrl() + "rest/V1/mobiconnect/customer/gsvalidate/";

            homeButton = (FrameLayout) findViewById(R.id.butHome);
            homeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent home = new Intent(getApplicationContext(), Ced_NavigationActivity.class);
                    // NEW_TASK with CLEAR_TASK drops this activity and the rest of the back stack,
                    // leaving the navigation screen as the only one.
                    home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(home);
                    overridePendingTransition(R.anim.magenative_slide_in,
                            R.anim.magenative_slide_out);
                }
            });

            backButton = (FrameLayout) findViewById(R.id.butBack);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });

            loginOrRegText = (TextView) findViewById(R.id.txtBraveTiaLoginOrReg);
            downArrow = (ImageView) findViewById(R.id.downtiangle);
            touchLayout = (LinearLayout) findViewById(R.id.linearTouch);
            qrLayout = (LinearLayout) findViewById(R.id.showQrLayout);
            loginLayout = (RelativeLayout) findViewById(R.id.relativeBraveTiaLogin);
            afterLoginLayout = (LinearLayout) findViewById(R.id.linearBraveTiaAfterLogin);
            pointsText = (TextView) findViewById(R.id.txtFcPoints);
            amountText = (TextView) findViewById(R.id.txtFcAmount);
            qrImage = (ImageView) findViewById(R.id.imgFcQrCode);

            // Linked state: the after-login layout is shown now and filled when the
            // customer-details reply arrives; a missing stored user id reverts to the login
            // layout.
            if (session.isFcLoggedIn()) {
                loginLayout.setVisibility(View.GONE);
                afterLoginLayout.setVisibility(View.VISIBLE);

                userId = session.getFcDetails().get("FCUserId");
                if (userId == null) {
                    loginLayout.setVisibility(View.VISIBLE);
                    afterLoginLayout.setVisibility(View.GONE);
                } else {
                    try {
                        // true sends the id as custId, and a success reply is saved to the session
                        // and shown on this screen.
                        fetchCustomerDetails(userId, true);
                    } catch (IOException e) {
                    }
                }
                // Sets the QR panel height from the showLayouthight dimen, then animates it with
                // ExpandAnimation. The last argument is 1 when the panel is visible, and 0 with an
                // explicit target height otherwise.
                qrLayout.getLayoutParams().height = (int) getResources().getDimension(R.dimen.showLayouthight);
                int h = qrLayout.getLayoutParams().height;
                if (qrLayout.getVisibility() == View.VISIBLE) {
                    ExpandAnimation expandAni = new ExpandAnimation(qrLayout, 500, 1);
                    expandAni.prepare();
                    qrLayout.startAnimation(expandAni);
                } else {
                    ExpandAnimation expandAni = new ExpandAnimation(qrLayout, 500, 0);
                    expandAni.setTargetHeight(h);
                    qrLayout.startAnimation(expandAni);
                }
            } else {
                loginLayout.setVisibility(View.VISIBLE);
                afterLoginLayout.setVisibility(View.GONE);
            }

            loginOrRegText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A logged-in user with a stored phone goes to validation, and one without a
                    // phone gets the add-number dialog. A logged-out user is sent to the login
                    // screen with the fromfclogin extra and the back stack cleared.
                    if (session.isLoggedIn()) {
                        Log.i("telenum", "t: " + session.getPhone());
                        String phone = session.getPhone();
                        if (phone != null && phone.length() != 0 && !phone.equals("")) {
                            validatePhone(phone);
                        } else {
                            addNumDialog = new BraveTiaAddNumDialogFragment(LinkBraveTiaActivity.this);
                            addNumDialog.show(getSupportFragmentManager(), "TAG");
                        }
                    } else {
                        Intent intent = new Intent(LinkBraveTiaActivity.this, Ced_Login.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("fromfclogin", "fclogin");
                        intent.putExtra("Checkout", "false");
                        startActivity(intent);
                    }
                }
            });

            // When the navigation activity's static flag is set, the tap is replayed once so the
            // link flow goes on without user input; clearing the flag stops it repeating on later
            // launches.
            if (Ced_NavigationActivity.fromFcLogin) {
                loginOrRegText.performClick();
                Ced_NavigationActivity.fromFcLogin = false;
            }


        } catch (Exception e) {
        }
    }

    private void validatePhone(String phone) {
        Log.i("telenum", "t11: " + phone);

        // The body carries the phone, customer id and device id, plus store_id only when the
        // session has one; a failure while building still sends whatever was put so far.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("telephone", phone);
            LoginPreferences session = new LoginPreferences(LinkBraveTiaActivity.this);
            jsonObject.put("customer_id", session.getCustomerId());
            jsonObject.put("device_id", Ced_NavigationActivity.deviceId);
            if (session.getStoreId() != null) {
                jsonObject.put("store_id", session.getStoreId());
            }
        } catch (Exception e) {
        }

        // POSTs the body to validateUrl; the reply is read as data.customer[0] with the string
        // fields status, message and is_phone_verified.
        new JsonResponseTask(new ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                String result = response.toString();
                try {
                    JSONObject object = new JSONObject(result);
                    JSONArray jsonArray = object.getJSONObject("data").getJSONArray("customer");
                    JSONObject customer = jsonArray.getJSONObject(0);
                    String message = customer.getString("message");
                    String status = customer.getString("status");
                    // status "true" or "success" counts as valid; any other value shows the
                    // server's message in a Toast.
                    if (status.equals("true") || status.equals("success")) {
                        String isVerified = customer.getString("is_phone_verified");
                        // A verified phone is recorded in the session and then looked up by
                        // number; an unverified one opens the verification dialog for that phone.
                        if (isVerified.equals("true")) {
                            session.setPhoneVerified(Boolean.TRUE);
                            try {
                                // false sends the value as phonenumber, so the reply opens the
                                // success or create-account dialog instead of filling this screen.
                                fetchCustomerDetails(phone, false);
                            } catch (IOException e) {
                            }
                        } else {
                            verificationDialog = new BraveTiaVerificationDialogFragment(phone, LinkBraveTiaActivity.this);
                            verificationDialog.show(getSupportFragmentManager(), "TAG");
                        }
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "" + message, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                } catch (JSONException e) {
                }
            }
        }, LinkBraveTiaActivity.this, "POST", jsonObject.toString()).execute(validateUrl);
    }

    public void fetchCustomerDetails(String idOrPhoneNumber, boolean usingCustId) throws IOException {

        // Goes to the fcbaseUrl resource, not the session base URL that validatePhone uses.
        String url = getResources().getString(R.string.fcbaseUrl) + "api/WebStore/WebStoreRedemption/CustomerDetails";
        int custId = 0;
        // Only the id path parses its input, so a non-numeric id throws NumberFormatException here
        // before any request; phone numbers are sent as given.
        if (usingCustId)
            custId = Integer.parseInt(idOrPhoneNumber);
        JSONObject jObj = new JSONObject();
        try {
            if (usingCustId) {
                jObj.put("custId", custId);
            } else
                jObj.put("phonenumber", idOrPhoneNumber);
        } catch (JSONException e) {
        }
        final String finalIdOrPhoneNumber = idOrPhoneNumber;
        final boolean finalUsingCustId = usingCustId;
        OkHttpClient client = ClientFactory.createClientForActivity(this);
        MediaType JSON = MediaType.get("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, String.valueOf(jObj));
        // The request carries the x-access-token header from resources, and its JSON body holds
        // the single custId or phonenumber field.
        Request request = new Request.Builder().addHeader("x-access-token", getResources().getString(R.string.xaccesstoken))
                .url(url).post(body).build();

        // enqueue returns at once, and the callbacks run on an OkHttp background thread, which is
        // why nothing below touches views directly.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure only cancels the call; the screen keeps whatever it showed
                // before.
                call.cancel();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is kept in result for parsing.
                String result = response.body().string();
                String message;
                try {
                    JSONObject details = new JSONObject(result);
                    message = details.getString("statusMessage");
                    String statusCode = details.getString("statusCode");
                    // Success needs both statusMessage "Success" and statusCode "1", and any other
                    // pair goes to the create-account branch. A missing field raises JSONException
                    // and shows nothing.
                    if (message.equals("Success") && statusCode.equals("1")) {
                        String custId = details.getString("custId");
                        String phone = details.getString("phonenumber");
                        String customerName = details.getString("custname");
                        // Read as int and widened to long; e.g. avlpoint 120 with redeempoint 30
                        // becomes 150 below, and the amounts add up the same way.
                        long earnedPoints = details.getInt("avlpoint");
                        long earnedAmt = details.getInt("avlamount");
                        String accountNumber = details.getString("accountnumber");
                        long redeemedPoints = details.getInt("redeempoint");
                        long redeemedAmount = details.getInt("redeemamount");
                        // shown totals include what has already been redeemed
                        earnedPoints = earnedPoints + redeemedPoints;
                        earnedAmt = earnedAmt + redeemedAmount;
                        if (usingCustId) {
                            // Stores the fetched details in the session, then shows the totals and
                            // a QR code of the bare account number.
                            session.saveFcLogin(custId, phone, customerName, earnedPoints, earnedAmt, accountNumber);
                            showPointsAndQr(earnedPoints, earnedAmt, accountNumber);
                        } else {
                            if (finalUsingCustId)
                                return;
                            try {
                                // Searches the fragment manager so a second reply cannot stack
                                // another success dialog over one already added.
                                for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                                    if (fragment instanceof BraveTiaSuccessLoginDialogFragment)
                                        return;
                                }
                            } catch (Exception e) {
                            }
                            // The dialog is built on the network thread but shown on the main
                            // thread; if state is already saved it is dropped unshown.
                            successLoginDialog = new BraveTiaSuccessLoginDialogFragment(custId, phone, customerName, earnedPoints, earnedAmt, accountNumber, LinkBraveTiaActivity.this);
                            final BraveTiaSuccessLoginDialogFragment successDialog = successLoginDialog;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Once the activity has saved its state, show() would throw.
                                    if (!getSupportFragmentManager().isStateSaved())
                                        successDialog.show(getSupportFragmentManager(), "TAG");
                                }
                            });
                        }
                    } else {
                        // Any non-success reply, on either path, offers account creation with the
                        // value looked up, unless a create-account dialog is already added.
                        try {
                            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                                if (fragment instanceof BraveTiaCreateAccountDialogFragment)
                                    return;
                            }
                        } catch (Exception e) {
                        }
                        createAccountDialog = new BraveTiaCreateAccountDialogFragment(finalIdOrPhoneNumber, LinkBraveTiaActivity.this);
                        final BraveTiaCreateAccountDialogFragment createDialog = createAccountDialog;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!getSupportFragmentManager().isStateSaved())
                                    createDialog.show(getSupportFragmentManager(), "TAG");
                            }
                        });
                    }
                } catch (JSONException e) {
                }
            }
        });
    }

    private void showPointsAndQr(long earnedPoints, long earnedAmt, String accountNumber) {
        // Posting lets callers on any thread use this, since fetchCustomerDetails calls it from
        // OkHttp's thread; on the main thread runOnUiThread runs the body at once.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pointsText.setText(String.valueOf(earnedPoints));
                amountText.setText(String.valueOf(earnedAmt));
                QRCodeWriter writer = new QRCodeWriter();
                int dimension = (int) getResources().getDimension(R.dimen.showQrhight);
                try {
                    // Unlike the timed payload in FcQrDialogFragment, this code holds the account
                    // number alone; an encoding failure leaves the previous image in place.
                    BitMatrix bitMatrix = writer.encode(accountNumber, BarcodeFormat.QR_CODE, dimension, dimension);
                    int width = bitMatrix.getWidth();
                    int height = bitMatrix.getHeight();
                    Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                    for (int i = 0; i < width; i++) {
                        for (int j = 0; j < height; j++) {
                            bmp.setPixel(i, j, bitMatrix.get(i, j) ? Color.BLACK : Color.WHITE);
                        }
                    }
                    qrImage.setImageBitmap(bmp);
                } catch (WriterException e) {
                }
            }
        });
    }

    @Override
    public void onClaimResult(long earnedPoints, long earnedAmt, String accountNumber, boolean fromLoginFragment) {
        // Switches to the linked layout before filling it, the same end state onCreate reaches for
        // a stored user id.
        loginLayout.setVisibility(View.GONE);
        afterLoginLayout.setVisibility(View.VISIBLE);
        showPointsAndQr(earnedPoints, earnedAmt, accountNumber);
    }
}
