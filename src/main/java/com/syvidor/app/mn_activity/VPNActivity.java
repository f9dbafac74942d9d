/*
 * Holds the user on a blocking screen while a VPN is active and shows a time-stamped QR code for
 * the logged-in account. onCreate wires the views and decides whether the QR appears. showQrCode
 * draws the code and starts a 20-second countdown whose finish calls it again, and the refresh
 * button and onRestart cancel the running timer before calling it. A VpnBroadcastReceiver
 * registered in onResume and unregistered in onPause, onStop and onDestroy reports VPN state. When
 * the VPN is gone, the activity either finishes or, when opened from the splash screen, restarts
 * SplashActivity as the root of a new task.
 */
package com.syvidor.app.mn_activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.syvidor.app.R;
import com.syvidor.app.mainHelper.NetworkHelper;
import com.syvidor.app.mainHelper.VpnBroadcastReceiver;

import app.account.LoginPreferences;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class VPNActivity extends Activity implements VpnBroadcastReceiver.VpnStateListener {
    LottieAnimationView qrAnimation;
    LinearLayout qrContainer;
    TextView descText;
    TextView nameText;
    TextView timerText;
    TextView btnContinue ;
    Activity activity;
    ImageView qrImage;
    ImageView refreshButton;
    String accountNumber;
    String userId;
    /**
     * True for two seconds after a first back press while the VPN is active; a second press inside
     * that window exits.
     */
    boolean backPressed = false;
    /**
     * Static, so the value read in the latest onCreate is shared by every instance and outlives
     * this one.
     */
    public static Boolean fromSplash = false;
    private VpnBroadcastReceiver vpnReceiver;
    public LoginPreferences session;
    /**
     * The countdown currently running, if any. Each successful showQrCode replaces it, so cancel
     * it before calling showQrCode again or the old one keeps ticking and regenerating too.
     */
    CountDownTimer countDownTimer;
    LinearLayout timerContainer;

    @Override
    public void onVpnStatusChanged(boolean isActive) {
        // Only the inactive state acts; a report of an active VPN changes nothing.
        if (!isActive) {
            Intent in;
            // From splash, CLEAR_TASK with NEW_TASK makes SplashActivity the only activity of a
            // fresh task; otherwise finishing simply returns to the screen below.
            if (fromSplash) {
                in = new Intent(getApplicationContext(), SplashActivity.class);
            } else {
                try {
                    finish();
                    return;
                } catch (Exception ignr) {
                    in = new Intent(getApplicationContext(), SplashActivity.class);
                }
            }
            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(in);
            overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
        }
    }

    public void showQrCode() {
        try {

            // Locale.US keeps the digits independent of the device locale, while the time zone is
            // still the device default; at 14:05:09 local time, time becomes "140509".
            DateFormat offlineTimeFormat  = new SimpleDateFormat("HHmmss", Locale.US);
            DateFormat offlineDateFormat = new SimpleDateFormat("yyMMdd", Locale.US);
            DateFormat offlineYearFormat = new SimpleDateFormat("yy", Locale.US);
            // One Date feeds every format, so the date and time in the payload come from the same
            // instant.
            Date commonDate = new Date();
            String time = offlineTimeFormat.format(commonDate);
            String date = offlineDateFormat.format(commonDate);
            String year = offlineYearFormat.format(commonDate);
            // QR payload: "Q" + yyMMdd + HHmmss + account number
            String qrPayload = "Q" + date + time + accountNumber;
            QRCodeWriter writer = new QRCodeWriter();
            // The dimension is read in pixels and the code is encoded as a square of that size.
            int dimen = (int)getResources().getDimension(R.dimen.showQrhight);
            try {
                // If encoding fails, the WriterException is swallowed: the previous bitmap stays
                // and no new timer starts, so the refresh cycle stops.
                BitMatrix bitMatrix = writer.encode(qrPayload, BarcodeFormat.QR_CODE,dimen,dimen);
                int width = bitMatrix.getWidth();
                int height = bitMatrix.getHeight();
                // RGB_565 has no alpha channel and uses two bytes per pixel, enough for a pure
                // black and white image.
                Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                // Each set module in the matrix becomes a black pixel, and every other pixel is
                // white.
                for (int x = 0; x < width; x++) {
                    for (int y = 0; y < height; y++) {
                        bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                    }
                }
                qrImage.setImageBitmap(bmp);
                // Regenerate the QR code every 20 seconds
                countDownTimer = new CountDownTimer(20000, 1000) {
                    // Fires about once a second across the 20000 ms.
                    public void onTick(long millisUntilFinished) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Treating the remaining milliseconds as a Date in UTC turns the
                                // duration into clock digits without a zone offset shifting them;
                                // 19000 ms shows "00:19".
                                SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
                                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                                timerText.setText(sdf.format(new Date(millisUntilFinished)));
                            }
                        });
                    }
                    // Redraws the code with a fresh timestamp and starts a new timer, so the cycle
                    // repeats until something cancels it.
                    public void onFinish() {
                        showQrCode();
                    }
                };
                countDownTimer.start();
            } catch (WriterException ignore) {  }
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        // The double-press exit applies only while the VPN is active; otherwise back behaves
        // normally.
        if (NetworkHelper.isVpnActive(getApplicationContext())) {
            if (backPressed) {
                // A second press within the window removes the task and brings up the home screen.
                finishAndRemoveTask();
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startActivity(startMain);
            } else {
                try {
                    Toast.makeText(getApplicationContext(),"Press again to exit",Toast.LENGTH_SHORT).show();
                } catch (Exception ignr) {
                }
                backPressed = true;
                // The flag clears 2000 ms later on the main thread, so the second press must come
                // within two seconds.
                Handler mHandler = new Handler(Looper.getMainLooper());
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        backPressed = false;
                    }
                }, 2000);
                runOnUiThread(new Runnable() {
                    public void run() {
                        // The continue button is shaken as feedback along with the toast.
                        YoYo.with(Techniques.Shake).playOn(btnContinue);
                    }
                });
            }
        } else {
            super.onBackPressed();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Everything below sits in one try, so an exception here leaves the screen partly wired
        // with nothing reported.
        try {
            setContentView(R.layout.activity_vpnactivity);
            try {
                // The "fromsplash" extra defaults to false when it is absent.
                fromSplash = getIntent().getBooleanExtra("fromsplash", false);
            } catch (Exception ignore) {
                fromSplash = false;
            }
            vpnReceiver = new VpnBroadcastReceiver(this);
            session = new LoginPreferences(this);
            btnContinue = findViewById(com.syvidor.app.R.id.conti);
            nameText = findViewById(com.syvidor.app.R.id.txtName);
            qrContainer = findViewById(com.syvidor.app.R.id.linearQR);
            qrImage = findViewById(com.syvidor.app.R.id.imgFcQrCode);
            qrAnimation = findViewById(com.syvidor.app.R.id.lottieQr);
            timerText = findViewById(com.syvidor.app.R.id.txtTimer);
            descText = findViewById(com.syvidor.app.R.id.txtDesc);
            refreshButton = findViewById(R.id.imgRefresh);
            timerContainer = findViewById(R.id.linearTimer);
            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                // Cancelling first stops the old countdown from also finishing and
                                // calling showQrCode, which would start a second timer.
                                if (countDownTimer != null)
                                    countDownTimer.cancel();
                            }catch (Exception igr){}
                            showQrCode();
                        }
                    });
                }
            });
            // The QR is shown only when both session checks pass and neither the user id nor the
            // account number is null, "null", "0" or empty. In every other case the container is
            // hidden.
            if (session.isLoggedIn() && session.isFcLoggedIn()) {
                // User Logged In
                qrContainer.setVisibility(View.VISIBLE);
                userId = session.getFcDetails().get("FCUserId");
                if (userId == null || userId.equals("null") || userId.equals("0") || userId.equals("")) {
                    qrContainer.setVisibility(View.GONE);
                } else {
                    String name = session.getFcDetails().get("FCName");
                    userId = session.getFcDetails().get("FCUserId");
                    accountNumber = session.getFcDetails().get("FCAccountNumber");
                    if (accountNumber == null || accountNumber.equals("null") || accountNumber.equals("0") || accountNumber.equals("")) {
                        try {
                            Toast.makeText(this, "Account number not available", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                        }
                        qrContainer.setVisibility(View.GONE);
                    } else {
                        nameText.setText(name);
                        // onCreate already runs on the UI thread, so runOnUiThread executes
                        // showQrCode immediately.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showQrCode();
                            }
                        });
                    }
                }
            } else {
                qrContainer.setVisibility(View.GONE);
                // User is not logged in
            }
            btnContinue.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // While the VPN is still active the button only shakes; otherwise it leaves
                    // the same way onVpnStatusChanged does.
                    if (NetworkHelper.isVpnActive(getApplicationContext())) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                YoYo.with(Techniques.Shake).playOn(btnContinue);
                            }
                        });
                    } else {
                        Intent in;
                        if (fromSplash) {
                            in = new Intent(getApplicationContext(), SplashActivity.class);
                        } else {
                            try {
                                finish();
                                return;
                            } catch (Exception ignr) {
                                in = new Intent(getApplicationContext(), SplashActivity.class);
                            }
                        }
                        in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(in);
                        overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                    }
                }
            });
        } catch (Exception ignr) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // unregisterReceiver throws if the receiver is not registered, for example after
            // onPause has already run. The exception is caught and logged, and the timer is
            // cancelled before it, so the throw can't skip it.
            if (countDownTimer != null)
                countDownTimer.cancel();
            unregisterReceiver(vpnReceiver);
        } catch (Exception ignr) {
            Log.e("VPNActivity", "Receiver not registered");
        }
    }

    @Override
    protected void onPause() {
        // Unregistering here stops VPN reports whenever the screen leaves the foreground. A throw
        // when the receiver is not registered is caught and logged.
        super.onPause();
        try {
            unregisterReceiver(vpnReceiver);
        } catch (Exception ignr) {
            Log.e("VPNActivity", "Receiver not registered");
        }
    }

    @Override
    protected void onResume() {
        // This check runs before registering, so a user returning after turning the VPN off is
        // sent to SplashActivity without waiting for a broadcast.
        if (!NetworkHelper.isVpnActive(getApplicationContext())) {
            Intent in = new Intent(getApplicationContext(), SplashActivity.class);
            in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(in);
            overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
        }
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            // Registering on every resume pairs with the unregister in onPause.
            registerReceiver(vpnReceiver, filter);

        } catch (Exception ignr) {

        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Stops the countdown so the code is not redrawn while hidden. The unregister after it
            // normally throws because onPause has already run, and that is caught and logged.
            if (countDownTimer != null)
                countDownTimer.cancel();

            unregisterReceiver(vpnReceiver);
        } catch (Exception ignr) {
            Log.e("VPNActivity", "Receiver not registered");
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A non-null timer means a QR code was shown. Since onStop cancelled it, the code is
        // redrawn with a fresh timestamp and a full 20 seconds.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            showQrCode();
        }
    }


}
