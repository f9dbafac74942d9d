/*
 * Shows an offline screen and leaves it once the network is back: by finishing itself, or, when it
 * was opened from the splash flow, by restarting SplashActivity as a fresh task. onResume
 * registers the activity as the application's connectivity listener and checks the network at
 * once, and onConnectivityChanged and the continue button make the same choice between leaving and
 * restarting. For a user with both login flags set and a usable FC user id and account number,
 * onCreate draws a QR code that a 20-second CountDownTimer rebuilds when it ends. While offline,
 * back must be pressed twice within two seconds to exit to the home screen.
 */
package com.syvidor.app.mn_activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.syvidor.app.R;
import com.syvidor.app.mn_api_requests.ConnectivityReceiver;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.account.LoginPreferences;
import com.google.zxing.WriterException;
import app.network.NetworkUtils;

public class Ced_NoInternetconnection extends Activity implements
        ConnectivityReceiver.ConnectivityListener {

    /**
     * Static, so the value outlives one instance; onCreate sets it from the "fromsplash" extra.
     * True means leaving restarts SplashActivity, false means leaving just finishes this screen.
     */
    public static Boolean fromSplash = false;
    public LoginPreferences session;
    Activity activity;
    ImageView qrImage;
    ImageView refreshButton;
    String accountNumber;
    LottieAnimationView qrAnimation;
    TextView nameText, timerText, descText, againText;
    CountDownTimer countDownTimer;
    LinearLayout qrLayout, timerLayout;
    String userId;
    TextView continueButton;
    /**
     * Set by a first back press while offline and cleared 2000 ms later; a second press while it
     * is true exits.
     */
    boolean exitPending = false;

    @Override
    public void onConnectivityChanged(boolean isConnected) {
        Intent intent;

        if (fromSplash) {
            // start your next Activity
            intent = new Intent(getApplicationContext(), com.syvidor.app.mn_activity.SplashActivity.class);
        } else {
            // Finishing goes back to whatever activity opened this screen; SplashActivity is
            // started instead only if finish throws.
            try {
                finish();
                return;
            } catch (Exception ignored) {
                intent = new Intent(getApplicationContext(), com.syvidor.app.mn_activity.SplashActivity.class);
            }
        }
        // CLEAR_TASK together with NEW_TASK clears the existing task, so SplashActivity starts as
        // its only activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(intent);

        overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
    }

    public void generateQrCode() {

        try {
            DateFormat timeFormat = new SimpleDateFormat("HHmmss", Locale.US);
            DateFormat dateFormat = new SimpleDateFormat("yyMMdd", Locale.US);
            DateFormat yearFormat = new SimpleDateFormat("yy", Locale.US); // Just the year, with 2 digits
            Date date = new Date();
            String time = timeFormat.format(date);
            String datePart = dateFormat.format(date);
            yearFormat.format(date);
            // Payload is "Q", then the yyMMdd date, then the HHmmss time, then the account number;
            // at 14:05:09 with account 123 it ends in "140509123". It changes each second, so each
            // rebuild gives a new code.
            String data = "Q" + datePart + time + accountNumber;

            com.google.zxing.qrcode.QRCodeWriter qrCodeWriter = new com.google.zxing.qrcode.QRCodeWriter();
            // The same dimension is passed as width and height, so the requested code is square.
            int hight = (int) getResources().getDimension(R.dimen.showQrhight);
            try {
                com.google.zxing.common.BitMatrix bitMatrix = qrCodeWriter.encode(
                        data,
                        com.google.zxing.BarcodeFormat.QR_CODE,
                        hight, hight);

                int WIDTH = bitMatrix.getWidth();
                int HEIGHT = bitMatrix.getHeight();
                Bitmap bmp =
                        Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.RGB_565);
                // Each matrix cell becomes one black or white pixel; only these two colours are
                // used, so RGB_565 holds them.
                for (int x = 0; x < WIDTH; x++) {
                    for (int y = 0; y < HEIGHT; y++) {
                        bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                    }
                }
                qrImage.setImageBitmap(bmp);

                // regenerate the code every 20 seconds, showing the remaining time
                countDownTimer = new CountDownTimer(20 * 1000, 1000) {

                    public void onTick(final long millisUntilFinished) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // Minutes and seconds from the remaining time: with 15000 ms left,
                                // 15000/60000 = 0 and (15000/1000)%60 = 15, shown as "00:15".
                                timerText.setText(String.format(Locale.US, "%02d:%02d", millisUntilFinished / 60000, (millisUntilFinished / 1000) % 60));
                            }
                        });
                    }

                    public void onFinish() {
                        // The new call starts a new timer and stores it in countDownTimer, so the
                        // cycle keeps going until that field's timer is cancelled.
                        generateQrCode();
                    }
                }.start();

            } catch (WriterException ignored) {
            }

        } catch (Exception ignored) {

        }
    }

    @Override
    public void onBackPressed() {
        // With a connection, back closes the screen as usual and the double-press rule does not
        // apply.
        if (ConnectivityReceiver.isConnected()) {
            super.onBackPressed();
        } else {
            if (exitPending) {

                // Removes the task from recents, then the HOME intent brings up the launcher.
                finishAndRemoveTask();

                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startActivity(startMain);
            } else {

                try {
                    Toast.makeText(getApplicationContext(), "Press again to exit", Toast.LENGTH_SHORT).show();
                } catch (Exception ignored) {
                }
                exitPending = true;

                // Clears the flag after two seconds, so a second press only exits inside that
                // window.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    public void run() {
                        exitPending = false;
                    }
                }, 2000);

                runOnUiThread(new Runnable() {
                    public void run() {
                        // The shake on the continue button shows that the screen cannot be left
                        // while offline.
                        YoYo.with(Techniques.Shake).playOn(continueButton);
                    }
                });
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        try {
            setContentView(R.layout.magenative_nointernetconnection);
            try {
                // A missing extra yields false, so a plain launch finishes on reconnect instead of
                // restarting.
                fromSplash = getIntent().getBooleanExtra("fromsplash", false);
            } catch (Exception e) {
                fromSplash = false;
            }
            session = new LoginPreferences(this);

            continueButton = findViewById(R.id.conti);

            nameText = findViewById(R.id.txtName);
            qrLayout = findViewById(R.id.linearQR);
            qrImage = findViewById(R.id.imgFcQrCode);
            qrAnimation = findViewById(R.id.lottieQr);
            timerText = findViewById(R.id.txtTimer);
            descText = findViewById(R.id.txtDesc);
            againText = findViewById(R.id.txtAgain);
            refreshButton = findViewById(R.id.imgRefresh);
            timerLayout = findViewById(R.id.linearTimer);

            refreshButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                // Cancelling first keeps a single timer running; otherwise the old
                                // one would also rebuild the code and start yet another timer when
                                // it ends.
                                if (countDownTimer != null)
                                    countDownTimer.cancel();
                            } catch (Exception ignored) {
                            }
                            generateQrCode();
                        }
                    });
                }
            });

            // The QR block shows only with both login flags and a usable id and account number;
            // every other path hides it.
            if (session.isLoggedIn() && session.isFcLoggedIn()) {


                qrLayout.setVisibility(View.VISIBLE);

                userId = session.getFcDetails().get("FCUserId");
                // The text "null", "0" and an empty string count as a missing id, just like null.
                if (userId == null || userId.equals("null") || userId.equals("0") || userId.equals("")) {
                    qrLayout.setVisibility(View.GONE);
                } else {

                    String FCName = session.getFcDetails().get("FCName");

                    String userId = session.getFcDetails().get("FCUserId");
                    accountNumber = session.getFcDetails().get("FCAccountNumber");
                    if (accountNumber == null || accountNumber.equals("null") || accountNumber.equals("0") || accountNumber.equals("")) {
                        try {
                            Toast.makeText(this, "Account number not available", Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                        }
                        qrLayout.setVisibility(View.GONE);
                    } else {
                        nameText.setText(FCName);
                        runOnUiThread(new Runnable() {
                            public void run() {
                                generateQrCode();
                            }
                        });
                    }
                }
            } else {
                qrLayout.setVisibility(View.GONE);
            }

            continueButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Online, it does what onConnectivityChanged does; offline it only shakes the
                    // button.
                    if (ConnectivityReceiver.isConnected()) {

                        Intent intent;

                        if (fromSplash) {
                            // start your next Activity
                            intent = new Intent(getApplicationContext(), com.syvidor.app.mn_activity.SplashActivity.class);
                        } else {
                            try {
                                finish();
                                return;
                            } catch (Exception ignored) {
                                intent = new Intent(getApplicationContext(), com.syvidor.app.mn_activity.SplashActivity.class);
                            }
                        }
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        startActivity(intent);

                        overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                    } else {

                        runOnUiThread(new Runnable() {
                            public void run() {
                                YoYo.with(Techniques.Shake).playOn(continueButton);
                            }
                        });
                    }
                }
            });

        } catch (Exception ignored) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the rebuild cycle, which would otherwise keep calling generateQrCode after the
        // activity is gone.
        if (countDownTimer != null)
            countDownTimer.cancel();
    }

    @Override
    protected void onResume() {

        try {
            // Registering on every resume makes this activity the one notified of connectivity
            // changes whenever it returns to the foreground.
            AnalyticsApplication.getInstance().setConnectivityListener(this);
            new NetworkUtils(this);

            // If the network is already up on resume, the screen leaves at once with the same
            // split as onConnectivityChanged, without waiting for a change.
            if (NetworkUtils.isNetworkAvailable(this) && !fromSplash) {
                finish();
            } else if (NetworkUtils.isNetworkAvailable(this)) {
                // start your next Activity
                Intent intent = new Intent(getApplicationContext(), com.syvidor.app.mn_activity.SplashActivity.class);

                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(intent);

                overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
            }
        } catch (Exception e) {
        }
        // Runs last, after the checks above, even when finish or startActivity has already been
        // called.
        super.onResume();
    }
}
