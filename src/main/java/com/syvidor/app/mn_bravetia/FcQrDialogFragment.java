/*
 * Shows a bottom sheet with a QR code that is rebuilt every 20 seconds while the sheet lives.
 * onCreateView sizes the sheet and reads the login session. It calls generateQr only when the
 * session passes both login checks and holds a usable user id and account number; otherwise it
 * shows the retry text instead of the timer and name. generateQr draws the code from the current
 * date, time and account number, then starts a CountDownTimer whose finish calls generateQr again.
 * The refresh icon cancels that timer before doing the same, and onDestroy cancels the last timer.
 */
package com.syvidor.app.mn_bravetia;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syvidor.app.R;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import app.account.LoginPreferences;

public class FcQrDialogFragment extends BottomSheetDialogFragment {
    /**
     * Context for the Toast in onCreateView; only the two-argument constructor sets it.
     */
    Activity activity;
    ImageView qrImage, refreshImage;
    TextView timerText, descText, nameText, againText;
    /**
     * Timer of the QR code now on screen; each generateQr call replaces it, and refresh and
     * onDestroy cancel it.
     */
    CountDownTimer countDownTimer;
    LinearLayout timerLayout;
    LoginPreferences session;
    /**
     * accountNumber starts empty, so the refresh check treats the sheet as having no account until
     * onCreateView reads one from the session.
     */
    String userId, accountNumber = "";

    /**
     * The userId given here is overwritten in onCreateView from the session whenever the session
     * passes both login checks.
     */
    public FcQrDialogFragment(Activity activity, String userId) {
        this.activity = activity;
        this.userId = userId;
    }

    // The system re-creates the sheet through this constructor; the sheet re-reads the member from the session.
    public FcQrDialogFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottomsheet_fc_qr, container, false);

        qrImage = (ImageView) view.findViewById(R.id.imgFcQrCode);
        timerText = (TextView) view.findViewById(R.id.txtTimer);
        descText = (TextView) view.findViewById(R.id.txtDesc);
        againText = (TextView) view.findViewById(R.id.txtAgain);
        refreshImage = (ImageView) view.findViewById(R.id.imgRefresh);
        timerLayout = (LinearLayout) view.findViewById(R.id.linearTimer);
        nameText = (TextView) view.findViewById(R.id.txtName);

        LinearLayout linearMain = (LinearLayout) view.findViewById(R.id.linearMain);
        // Fixes the main layout at 70% of the full display height, e.g. a 2000-pixel tall display
        // gives 1400 pixels; Resources.getSystem() reports the whole display, not this window.
        int height = (int) (Resources.getSystem().getDisplayMetrics().heightPixels * 0.7F);
        linearMain.getLayoutParams().height = height;
        linearMain.requestLayout();

        session = new LoginPreferences(getActivity());
        if (session.isLoggedIn()) {
            if (session.isFcLoggedIn()) {
                userId = session.getFcDetails().get("FCUserId");
                // null, the text "null", "0" and the empty string all count as no user id, and
                // each falls back to the retry text without drawing a code.
                if (userId == null || userId.equals("null") || userId.equals("0") || userId.equals("")) {
                    timerLayout.setVisibility(View.GONE);
                    nameText.setVisibility(View.GONE);
                    againText.setVisibility(View.VISIBLE);
                } else {
                    String name = session.getFcDetails().get("FCName");
                    String fcUserId = session.getFcDetails().get("FCUserId");
                    accountNumber = session.getFcDetails().get("FCAccountNumber");
                    try {
                        // The same four values count as no account number; the Toast sits in its
                        // own try, so a failure to show it still lets the layout switch to the
                        // retry text.
                        if (accountNumber == null || accountNumber.equals("null") || accountNumber.equals("0") || accountNumber.equals("")) {
                            try {
                                Toast.makeText(activity, "Account number not available", Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                            }
                            timerLayout.setVisibility(View.GONE);
                            nameText.setVisibility(View.GONE);
                            againText.setVisibility(View.VISIBLE);
                        } else {
                            nameText.setText(name);
                            // Already on the main thread here, so runOnUiThread runs generateQr at
                            // once rather than later.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    generateQr();
                                }
                            });
                        }
                    } catch (Exception e) {
                    }

                }
            } else {
                timerLayout.setVisibility(View.GONE);
                nameText.setVisibility(View.GONE);
                againText.setVisibility(View.VISIBLE);
            }
        } else {
            timerLayout.setVisibility(View.GONE);
            nameText.setVisibility(View.GONE);
            againText.setVisibility(View.VISIBLE);
        }

        refreshImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Re-reads the session on each tap and uses the account number loaded in
                        // onCreateView; without a usable one the tap does nothing.
                        if (!session.isLoggedIn() || !session.isFcLoggedIn() || accountNumber == null || accountNumber.equals("null") || accountNumber.equals("0") || accountNumber.equals(""))
                            return;
                        try {
                            // Cancelling first keeps a single timer alive; the old one would
                            // otherwise still reach onFinish and start a second regeneration cycle
                            // next to the new one.
                            if (countDownTimer != null)
                                countDownTimer.cancel();
                        } catch (Exception e) {
                        }
                        generateQr();
                    }
                });
            }
        });
        return view;
    }

    public void generateQr() {
        try {
            // The timer's onFinish can arrive after the sheet is detached, when getActivity() is
            // null; returning here ends the cycle.
            if (getActivity() == null)
                return;
            // Shows timer and name and hides the retry text, undoing any earlier fallback state.
            timerLayout.setVisibility(View.VISIBLE);
            nameText.setVisibility(View.VISIBLE);
            againText.setVisibility(View.GONE);
            // These formatters use the device's default time zone, while Locale.US keeps the
            // digits ASCII whatever the user's locale.
            DateFormat hours = new SimpleDateFormat("HHmmss", Locale.US);
            final DateFormat day = new SimpleDateFormat("yyMMdd", Locale.US);
            final DateFormat year = new SimpleDateFormat("yy", Locale.US);
            Date date1 = new Date();
            String hr = hours.format(date1);
            String da = day.format(date1);
            String yr = year.format(date1);
            // QR payload: "Q" + date + time + account number, regenerated when the timer ends
            String payload = "Q" + da + "" + hr + "" + accountNumber;
            QRCodeWriter writer = new QRCodeWriter();
            int dimension = (int) getActivity().getResources().getDimension(R.dimen.showQrhight);
            try {
                // Encodes into a square of the showQrhight dimen in pixels; each set module
                // becomes a black pixel and the rest white. If encoding fails, no new timer starts
                // and the code stays as it was until refresh is tapped.
                BitMatrix bitMatrix = writer.encode(payload, BarcodeFormat.QR_CODE, dimension, dimension);
                int width = bitMatrix.getWidth();
                int height = bitMatrix.getHeight();
                Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                for (int i = 0; i < width; i++) {
                    for (int j = 0; j < height; j++) {
                        bmp.setPixel(i, j, bitMatrix.get(i, j) ? Color.BLACK : Color.WHITE);
                    }
                }
                qrImage.setImageBitmap(bmp);

                // Lives 20 000 ms and ticks every 1 000 ms, so the label counts down one second at
                // a time before onFinish regenerates.
                countDownTimer = new CountDownTimer(1 * 20 * 1000, 1 * 1000) {
                    public void onTick(long millisUntilFinished) {

                        SimpleDateFormat timer = new SimpleDateFormat("mm:ss");
                        // The remaining milliseconds are formatted as a time since the epoch, so
                        // UTC is needed: 15 000 ms prints 00:15, while a +05:30 zone would print
                        // 30:15.
                        timer.setTimeZone(TimeZone.getTimeZone("UTC"));
                        timerText.setText(timer.format(new Date(millisUntilFinished)));
                    }

                    public void onFinish() {
                        if (getActivity() == null)
                            return;
                        // The next generateQr builds a fresh code with the new time and starts the
                        // next timer, so the cycle runs until cancelled or the sheet detaches.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                generateQr();
                            }
                        });
                    }
                }.start();
            } catch (WriterException e) {
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the cycle; a running timer would otherwise keep ticking and writing to timerText
        // after the sheet is destroyed.
        if (countDownTimer != null)
            countDownTimer.cancel();
    }
}
