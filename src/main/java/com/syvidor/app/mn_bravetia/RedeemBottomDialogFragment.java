/*
 * Shows one voucher's amount, points, number and expiry in a bottom sheet, taken from a string map
 * passed in by the caller. A voucher whose used_status is "new" gets a locally drawn QR code of
 * its code; expired and used vouchers get fixed images. loadVoucherStatus then asks the redeem
 * server for the live status. While that status is ACTIVE, it polls again every five seconds as
 * long as the sheet tagged "redeem" is visible. Other statuses swap the QR image and hide sharing.
 * The share icon renders the whole scrollable content to an image and sends it through a share
 * intent. Stopping the sheet notifies appState and drops pending polls.
 */
package com.syvidor.app.mn_bravetia;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.syvidor.app.R;
import com.syvidor.app.mnMore.TermsConditionsActivity;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

import com.google.zxing.qrcode.QRCodeWriter;

import com.google.zxing.common.BitMatrix;

import app.account.LoginPreferences;

import app.bravetia.ui.VoucherHistoryAdapter;

import app.network.ClientFactory;

import callbacks.AppState;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class RedeemBottomDialogFragment extends BottomSheetDialogFragment {
    TextView voucherNoText, amountText, pointsText, termsText, dateText;
    ImageView qrImage, shareImage;
    /**
     * Read keys are voucher_amt, voucher_point, voucher_code, exp_dt and used_status. A missing
     * used_status throws, and the empty catch in onCreateView skips the rest of the setup.
     */
    HashMap<String, String> voucherData;
    String voucherCode;
    AppState appState;
    LinearLayout termsLayout;
    ScrollView scrollView;
    /**
     * Created in onCreateView on the main thread, so delayed polls run there. It is cleared in
     * both onStop and onDestroy.
     */
    Handler handler;
    /**
     * The activity given to the constructor, used as the context for the terms screen and for the
     * content resolver when sharing.
     */
    Activity activity;
    LoginPreferences loginPreferences;

    public RedeemBottomDialogFragment() {
    }

    public RedeemBottomDialogFragment(Activity activity, HashMap<String, String> voucherData, AppState appState) {
        this.activity = activity;
        this.voucherData = voucherData;
        this.appState = appState;
    }

    /**
     * Posts {"voucher_code": voucherCode} with an x-access-key header taken from resources to the
     * redeem base URL plus "voucher/GetStatus". The call is asynchronous, and each response
     * triggers at most one further call.
     */
    public void loadVoucherStatus() {
        // Resources are needed for the URL and key, so nothing is sent once the fragment has left
        // its activity.
        if (getActivity()==null){
            return;
        }
        String url = getActivity().getResources().getString(R.string.fc_redeem_baseUrl)+"voucher/GetStatus";
        JSONObject data = new JSONObject();
        try {
            data.put("voucher_code", voucherCode);
        } catch (JSONException e) {
        }
        final OkHttpClient client = ClientFactory.createClientForActivity(getActivity());
        MediaType JSON = MediaType.get("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, String.valueOf(data));
        Request request = new Request.Builder()
                .addHeader("x-access-key", getActivity().getResources().getString(R.string.xaccesskey))
                .url(url)
                .post(body)
                .build();
        // OkHttp runs these callbacks off the main thread, which is why every view change below
        // goes through runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure ends the polling chain, since only an ACTIVE reply schedules
                // the next request.
                call.cancel();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String jsonData = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(jsonData);
                    // The status is upper-cased with the root locale, so "active" or "Active" both
                    // match ACTIVE. "amount" must also be present: a missing key throws and the
                    // reply is ignored.
                    String status = jsonObject.getString("status").toUpperCase(Locale.ROOT);
                    String amount = jsonObject.getString("amount");
                    // ACTIVE keeps sharing available and schedules the next check, giving one
                    // request about every five seconds while the sheet stays visible.
                    if (status.equals("ACTIVE")) {
                        if (getActivity()==null){
                            return;
                        }
                        getActivity().runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        shareImage.setVisibility(View.VISIBLE);
                                        // poll the status again while this sheet is still shown
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                // If posted after onStop cleared the handler, this
                                                // runs even once the fragment has left its activity.
                                                if (getActivity()==null){
                                                    return;
                                                }
                                                // Polling continues only for a visible fragment
                                                // registered under the tag "redeem", so the sheet
                                                // must be shown with that tag for the live status to
                                                // keep updating.
                                                RedeemBottomDialogFragment redeemBottomDialogFragment = (RedeemBottomDialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag("redeem");
                                                if (redeemBottomDialogFragment != null && redeemBottomDialogFragment.isVisible()) {
                                                    loadVoucherStatus();
                                                }
                                            }
                                        }, 5000);
                                    }
                                }
                        );
                    } else if (status.equals("EXPIRED")) {
                        if (getActivity()==null){
                            return;
                        }
                        getActivity().runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        shareImage.setVisibility(View.INVISIBLE);
                                        qrImage.setImageResource(R.drawable.expired_qr);
                                    }
                                }
                        );
                    } else if (status.equals("USED")) {
                        if (getActivity()==null){
                            return;
                        }
                        getActivity().runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        shareImage.setVisibility(View.INVISIBLE);
                                        qrImage.setImageResource(R.drawable.used_qr);
                                    }
                                }
                        );
                    } else if (status.equals("NOTFOUND")) {
                        if (getActivity()==null){
                            return;
                        }
                        getActivity().runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        shareImage.setVisibility(View.INVISIBLE);
                                        qrImage.setImageResource(R.drawable.notfound);
                                        // NOTFOUND additionally recolours the four detail texts
                                        // with textView_color.
                                        voucherNoText.setTextColor(getActivity().getResources().getColor(R.color.textView_color));
                                        dateText.setTextColor(getActivity().getResources().getColor(R.color.textView_color));
                                        amountText.setTextColor(getActivity().getResources().getColor(R.color.textView_color));
                                        pointsText.setTextColor(getActivity().getResources().getColor(R.color.textView_color));
                                    }
                                }
                        );
                    }
                } catch (JSONException e) {

                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A system re-creation loses voucherData, activity and appState, so the sheet closes.
        if (savedInstanceState != null) {
            dismiss();
        }
    }

    /**
     * The whole setup sits in one try with an empty catch. A throw at any step, such as a date
     * that fails to parse, leaves the later steps undone, including the status request at the end.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.bottomsheet_redeem, container, false);
        try {
            LinearLayout linearLayout = (LinearLayout) v.findViewById(R.id.linearEmpty);
            voucherNoText = (TextView) v.findViewById(R.id.txtVoucherNo);
            amountText = (TextView) v.findViewById(R.id.txtAmount);
            pointsText = (TextView) v.findViewById(R.id.txtPoints);
            termsText = (TextView) v.findViewById(R.id.txtDisplayTC);
            dateText = (TextView) v.findViewById(R.id.txtDate);
            shareImage = (ImageView) v.findViewById(R.id.imgShare);
            // The no-argument Handler binds to the calling thread's looper, which here is the main
            // thread.
            handler = new Handler();
            qrImage = (ImageView) v.findViewById(R.id.imgFcQrCode);
            termsLayout = (LinearLayout) v.findViewById(R.id.txtDisplayTCLinear);
            amountText.setText("QR " + voucherData.get("voucher_amt"));
            pointsText.setText(voucherData.get("voucher_point") + " points");
            voucherCode = voucherData.get("voucher_code");
            voucherNoText.setText("Voucher No. " + voucherCode);
            scrollView = (ScrollView) v.findViewById(R.id.scrollView);
            // The formatted value is parsed with the "yyyy-MM-dd HH:mm:ss" pattern below, so
            // formatVoucherDate must return that shape or a ParseException aborts the setup.
            String expDate = VoucherHistoryAdapter.formatVoucherDate(voucherData.get("exp_dt"));
            String usedStatus = voucherData.get("used_status").toLowerCase();

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            java.util.Date newDate = simpleDateFormat.parse(expDate);
            String dayOfTheWeek = (String) DateFormat.format("EEEE", newDate);
            String day = (String) DateFormat.format("dd", newDate);

            String month = (String) DateFormat.format("MMM", newDate);
            String year = (String) DateFormat.format("yyyy", newDate);
            String shortdDayOfTheWeek = dayOfTheWeek.substring(0, 3);
            // Builds month abbreviation, two-digit day and four-digit year, for example "Mar 05"
            // followed by ", " and the year.
            String date = "" + month + " " + day + ", " + year;

            // Only "expired" changes the wording. "used" and every other status read "Expiring
            // On".
            if (usedStatus.equals("expired")) {
                dateText.setText("Expired On " + date);
            }else if (usedStatus.equals("used")) {
                dateText.setText("Expiring On " + date);
            }else{
                dateText.setText("Expiring On "+date);
            }

            // used_status is compared in lower case here, while the server status in
            // loadVoucherStatus is compared in upper case.
            if (usedStatus.equals("new")) {
                shareImage.setVisibility(View.VISIBLE);
                QRCodeWriter writer = new QRCodeWriter();
                // getDimension returns pixels, used as both QR width and height, so the code is
                // square.
                int value = (int) getActivity().getResources().getDimension(R.dimen.showQrhight);
                try {
                    // A WriterException is swallowed and the image view keeps whatever the layout
                    // gave it.
                    BitMatrix bitMatrix = writer.encode(voucherCode, BarcodeFormat.QR_CODE, value, value);
                    int width = bitMatrix.getWidth();
                    int height = bitMatrix.getHeight();
                    // RGB_565 suffices because only black and white are written. The loop sets
                    // each pixel once, so a 600-pixel side means 360,000 setPixel calls.
                    Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
                    for (int x = 0; x < width; x++) {
                        for (int y = 0; y < height; y++) {
                            bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                        }
                    }
                    qrImage.setImageBitmap(bmp);
                } catch (WriterException e) {
                }
            } else if (usedStatus.equals("expired"))
            {
                shareImage.setVisibility(View.INVISIBLE);
                qrImage.setImageResource(R.drawable.expired_qr);
            } else if (usedStatus.equals("used"))
            {
                // Any used_status other than new, expired or used keeps the layout's default image
                // and share visibility until the server status arrives.
                shareImage.setVisibility(View.INVISIBLE);
                qrImage.setImageResource(R.drawable.used_qr);
            }

            termsText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, TermsConditionsActivity.class);
                    startActivity(intent);
                }
            });

            shareImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The bitmap is sized to the scroll view's single child rather than the
                        // visible window, so content scrolled off screen is captured too.
                        Bitmap b = Bitmap.createBitmap(scrollView.getChildAt(0).getWidth(), scrollView.getChildAt(0).getHeight(), Bitmap.Config.ARGB_8888);
                        Canvas c = new Canvas(b);
                        scrollView.getChildAt(0).draw(c);
                        // Saves the capture to the shared image collection and shares the returned
                        // content URI. A failure anywhere in this block is caught and nothing is
                        // shared.
                        String path = MediaStore.Images.Media.insertImage(activity.getContentResolver(), b, "test", null);
                        Uri screenshotUri = Uri.parse(path);
                        final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
                        // Lets the receiving app read the content URI.
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        shareIntent.setType("image/png");
                        startActivity(shareIntent);
                    } catch (Exception e) {

                    }

                }
            });
            LinearLayout mainLayout = (LinearLayout) v.findViewById(R.id.linearMain);
            RelativeLayout relativeLayout = (RelativeLayout) v.findViewById(R.id.relativeMain);

            DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
            // As in the layout code above, the main layout is 70% of the screen height, so a
            // 1920-pixel screen gives 1344 pixels.
            int height = (int) (metrics.heightPixels * 0.7F);
            mainLayout.getLayoutParams().height = height;
            mainLayout.requestLayout();
            loginPreferences= new LoginPreferences(getActivity());
            // Runs last because its callbacks use voucherCode and the views set above.
            loadVoucherStatus();
        } catch (Exception e) {
        }
        return v;
    }

    @Override
    public void onDestroy() {
        try {
            // Repeats the clearing from onStop so no queued poll outlives the fragment, even if a
            // step in onStop threw first.
            handler.removeCallbacksAndMessages(null);
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    /**
     * Clears the static paused flag on BraveTiaHistoryActivity, reports the close to appState and
     * cancels queued polls. If appState is null, the throw skips the handler clearing here, and
     * onDestroy covers it.
     */
    @Override
    public void onStop() {
        try {
            BraveTiaHistoryActivity.paused = false;
            appState.onClosed(true);
            handler.removeCallbacksAndMessages(null);
        } catch (Exception e) {

        }
        super.onStop();
    }
}
