/*
 * Shows a member's FC point balance and lets them redeem FC points as vouchers or spend them on
 * NJM points for a partner, with two history tabs below. onCreate wires the views, the steppers
 * and the redeem buttons, and calls fetchCustomerDetails and fetchPartners when a stored FC user
 * id exists. The OkHttp callbacks of those two calls fill shared fields (balance, steps, minimums,
 * maximums, rates) that the stepper and redeem listeners read later. FC redemption goes through a
 * confirmation dialog to generateVoucher, whose reply is handled by VoucherCallback and its
 * Runnable tasks. NJM redemption first calls requestAccessToken and, on an approved token, opens a
 * member-id or conversion dialog. onVoucherClick and onClosed then refresh the data and the pager.
 */
package com.syvidor.app.mn_bravetia;

import callbacks.AppSettings;
import callbacks.AppState;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.account.LoginPreferences;
import app.network.ClientFactory;
import app.network.NetworkUtils;

import com.astuetz.PagerSlidingTabStrip;
import com.syvidor.app.R;
import com.syvidor.app.mainHelper.ExpandAnimation;
import com.syvidor.app.mainHelper.LoadingDialog;
import com.syvidor.app.mn_activity.Ced_NoInternetconnection;
import com.syvidor.app.mn_app_navigation.Ced_NavigationActivity;
import com.syvidor.app.mn_bravetia.garveto.GarvetoIDDialogFragment;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import garveto.ConvertDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;

/**
 * Keeps the whole screen's state in instance fields. Network callbacks write these fields on
 * OkHttp threads and click listeners read them on the main thread, so a listener that runs before
 * any reply arrives sees the default values of 0.
 */
public class BraveTiaHistoryActivity extends AppCompatActivity implements AppState, AppSettings {

    /**
     * Static, so one Handler is shared by every instance. It carries the delayed pager refresh
     * from onVoucherClick, and onResume and onStop clear its queue.
     */
    public static Handler uiHandler;
    /**
     * Checked by the delayed refresh in onVoucherClick; onCreate sets it back to false.
     */
    public static boolean paused;
    /**
     * Session store. It supplies login state, FC details, point rates and client config, and it
     * receives tokens, logins and point totals from the replies.
     */
    public LoginPreferences sessionManager;
    TextView fcIdTitleText;
    FrameLayout butBackLayout;
    FrameLayout butHomeLayout;

    String customerId;
    private ViewPager pager;
    private int currentColor;
    String[] tabs_titles;
    int NoOftabs = 2;
    private PagerSlidingTabStrip tabStrip;
    BraveTiaHistoryActivity.TabPagerAdapter pgAdapter;
    LinearLayout emptyItemLayout;

    LinearLayout fcHeaderLayout,
        fcDetailLayout,
        njmHeaderLayout,
        njmDetailLayout;

    TextView fcPointsText, fcAmountText;
    TextView njmPointsText, njmAmountText;
    ImageView fcArrowIcon, njmArrowIcon;
    /**
     * One loading dialog shared by every request. Each request starter dismisses it if showing and
     * shows it again, and the callbacks close it.
     */
    LoadingDialog progressDialog;

    LinearLayout redeemFcButton,
        fcTouchArea,
        redeemNjmButton;

    FcQrDialogFragment qrDialog;
    AppCompatButton increaseFcButton, decreaseFcButton;
    AppCompatButton increaseNjmButton, decreaseNjmButton;
    LinearLayout njmMemberIdLayout;
    TextView garvetoIdText;
    /**
     * Replaced by a new instance each time requestAccessToken's reply decides the member id is
     * missing or short.
     */
    GarvetoIDDialogFragment garvetoIdDialog;

    /* ================= BUSINESS LOGIC VARIABLES ================= */

    long availableFcPoints;

    /**
     * FC stepper steps, taken from redeem_lot and redeem_rate in the partners reply. Each tap
     * moves the points by fcPointStep and the amount by fcAmountStep together.
     */
    long fcPointStep, fcAmountStep;
    /**
     * Current FC selection. fetchPartners resets both to the minimums, and generateVoucher sends
     * them as total_points and total_amount.
     */
    long selectedFcPoints, selectedFcAmount;
    /**
     * Floor for the FC decrement button, from min_point_to_redeem and min_redeem_amt in the
     * partners reply.
     */
    long minRedeemPoints, minRedeemAmount;

    /**
     * Range for the NJM stepper, from partner_min_point and partner_max_point. Each is 0 when its
     * field is JSON null.
     */
    long njmMinPoints, njmMaxPoints;
    long selectedNjmPoints;
    double selectedNjmAmount;
    long njmPointStep;

    /**
     * Parsed from partner_rate; stays 0 when that text is not a float.
     */
    double njmRate ;
    /**
     * Overwritten from the fc_point and njm_point config each time an FC-point cost is computed.
     */
    int njmPointsRate,fcPointsRate;
    double njmMinAmount;

    LinearLayout braveTiaContainer;
    TextView expiryPointsText, expireOnText;
    TextView fcIdText;
    TextView availablePointsText;
    TextView loginOrRegText;
    ImageView qrCodeImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_family_club_history);
        try {
            // Created here on the main thread, so runnables posted to it run on the UI thread.
            uiHandler = new Handler();
            paused = false;
            sessionManager = new LoginPreferences(BraveTiaHistoryActivity.this);
            baseUrl = sessionManager.getBaseUrl() + "rest/V1/mobiconnect/customer/gsvalidate/";
            progressDialog = new LoadingDialog(BraveTiaHistoryActivity.this);

//----btn on toolbal--------------------------
            butHomeLayout = findViewById(R.id.butHome);
            butHomeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getApplicationContext(), Ced_NavigationActivity.class);
                    // NEW_TASK with CLEAR_TASK finishes every activity in the current task, so
                    // Home starts a fresh stack with the navigation screen at its root.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                }
            });

            butBackLayout = findViewById(R.id.butBack);
            butBackLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
            Typeface tf = Typeface.createFromAsset(this.getApplicationContext().getAssets(),
                "fonts/SFProDisplay-Regular.ttf");

            currentColor = getResources().getColor(R.color.white);

            // The two titles set the tab count through getCount. Their order matches getItem:
            // position 0 is earned history and position 1 is redeem history.
            tabs_titles = new String[]{"Discount Vouchers", "Transactions"};

            tabStrip = findViewById(R.id.MageNative_tabs);
            pager = findViewById(R.id.MageNative_pager);

            // The adapter must be on the pager before setViewPager is called on the strip below,
            // because the strip reads it to build the tabs.
            pager.setAdapter(pgAdapter = new TabPagerAdapter(getSupportFragmentManager()));

            // Converts 4 dp to pixels for the screen density; for example, a density of 2 gives 8
            // px.
            final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                .getDisplayMetrics());
            pager.setPageMargin(pageMargin);

            tabStrip.setTextColor(R.color.AppTheme);
            tabStrip.setAllCaps(false);

            tabStrip.setTypeface(tf, Typeface.NORMAL);
            tabStrip.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            tabStrip.setTextColorResource(R.color.AppTheme);
            tabStrip.setTextSize((int) getResources().getDimension(R.dimen.textsize));
            tabStrip.setIndicatorColor(R.color.AppthemeGreen);
            tabStrip.setIndicatorColorResource(R.color.AppthemeGreen);

            tabStrip.setBackgroundColor(getResources().getColor(R.color.white));
            tabStrip.setShouldExpand(true);
            tabStrip.setIndicatorHeight(7);
            tabStrip.setViewPager(pager);


            CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.collapsingToolbarLayout);
            final AppBarLayout appBarLayout = findViewById(R.id.appBarLayout);
            TextView toolbar_text = findViewById(R.id.txtCollapsingToolbar);
            // isShow becomes true only when the offset equals minus the total scroll range, for
            // example range 300 and offset -300, which is the fully collapsed bar. The range is
            // read once on the first callback and cached.
            appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                boolean isShow = true;
                int scrollRange = -1;

                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    if (scrollRange == -1) {
                        scrollRange = appBarLayout.getTotalScrollRange();
                    }
                    if (scrollRange + verticalOffset == 0) {
                        isShow = true;
                    } else if (isShow) {
                        isShow = false;
                    }
                }
            });

            emptyItemLayout = findViewById(R.id.linearEmptyItem);
            loginOrRegText=findViewById(R.id.txtBraveTiaLoginOrReg);
            fcPointsText = findViewById(R.id.txtSelectedFcPoints);
            fcAmountText = findViewById(R.id.txtSelectedFcAmount);

            njmPointsText = findViewById(R.id.txtSelectedNjmPoints);
            njmAmountText = findViewById(R.id.txtSelectedNjmAmount);


            fcArrowIcon = findViewById(R.id.downtiangle);
            njmArrowIcon = findViewById(R.id.downtiangleNjm);



            fcTouchArea = findViewById(R.id.linearTouch);
            fcDetailLayout = findViewById(R.id.linearFCDetail);
            fcHeaderLayout = findViewById(R.id.linearFC);

            njmDetailLayout = findViewById(R.id.linearNjmDetail);
            njmHeaderLayout = findViewById(R.id.linearNjm);

            redeemFcButton = findViewById(R.id.redeemButFC);
            decreaseNjmButton = findViewById(R.id.decreaseQtyNjm);
            increaseNjmButton = findViewById(R.id.increaseQtyNjm);
            decreaseFcButton = findViewById(R.id.decreaseQtyFC);
            increaseFcButton = findViewById(R.id.increaseQtyFC);

            braveTiaContainer = findViewById(R.id.linearBraveTiaAfterLogin);
            expiryPointsText = findViewById(R.id.txtExpPoints);
            expireOnText = findViewById(R.id.txtExpireOn);
            availablePointsText = findViewById(R.id.txtFcAvailPoints);
            fcIdText = findViewById(R.id.txtFC_ID);
            fcIdTitleText = findViewById(R.id.fc_id_title);

            redeemNjmButton = findViewById(R.id.redeemButNjm);
            qrCodeImage = findViewById(R.id.imgQrCode);
            garvetoIdText=findViewById(R.id.txtGarveto_ID);
            njmMemberIdLayout=findViewById(R.id.linearNjmMemID);
            // The empty-state panel starts hidden. fetchCustomerDetails shows it only when the
            // reply contains Service Unavailable.
            emptyItemLayout.setVisibility(View.GONE);

            qrCodeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id is re-read from the session on each tap rather than taken from the
                    // fcUserId field.
                    fcUserId = sessionManager.getFcDetails().get("FCUserId");

                    FragmentActivity activity = BraveTiaHistoryActivity.this;
                    if (activity == null)
                        return;

                    // Check if dialog already added
                    try {
                        // If an FcQrDialogFragment is already in the fragment manager, a second
                        // tap returns without stacking another dialog. An exception while scanning
                        // is ignored and the dialog is shown.
                        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                            if (fragment instanceof FcQrDialogFragment) {
                                return; // already shown
                            }
                        }
                    } catch (Exception e) {

                    }

                    qrDialog =
                        new FcQrDialogFragment(BraveTiaHistoryActivity.this, fcUserId);

                    qrDialog.show(getSupportFragmentManager(), "ActionBottomDialog");
                }

            });
            // Only a stored FC login with a user id starts the network loads. Otherwise the points
            // panel stays hidden and every stepper keeps its zero defaults.
            if (sessionManager.isFcLoggedIn()) {
                fcUserId = sessionManager.getFcDetails().get("FCUserId");

                fcAccountNumber = sessionManager.getFcDetails().get("FCAccountNumber");
                try {
                    // An empty account number, or the text null, hides the title label. Any
                    // exception here leaves both views as the layout set them.
                    if (fcAccountNumber.equals("null") ||  fcAccountNumber.equals(null)  || fcAccountNumber==null || fcAccountNumber.equals("")) {
                        fcIdText.setText("");
                        fcIdTitleText.setVisibility(View.GONE);
                    } else {
                        fcIdTitleText.setVisibility(View.VISIBLE);
                        fcIdText.setText(fcAccountNumber);
                    }
                } catch (Exception ignored) {
                }
                if (fcUserId == null){
                    braveTiaContainer.setVisibility(View.GONE);
                }else {
                    // The two requests run in parallel and their replies can arrive in either
                    // order. fetchCustomerDetails sets availableFcPoints, and fetchPartners sets
                    // the steps and minimums.
                    fetchCustomerDetails(fcUserId);
                    fetchPartners(fcUserId);
                }
            } else {
                braveTiaContainer.setVisibility(View.GONE);
            }


            /* ================= BUTTON LISTENERS ================= */
//            DECREMENT
            decreaseFcButton.setOnClickListener(v -> {
                // Decrements only while above the minimum. For example, with minimum 100, step 100
                // and selection 300, taps go to 200, then 100, and the next tap shows the toast.
                // Points and amount each move by their own step.
                if (selectedFcPoints > minRedeemPoints) {
                    selectedFcPoints -= fcPointStep;
                    fcPointsText.setText(selectedFcPoints +"");
                    selectedFcAmount   -= fcAmountStep;
                    fcAmountText.setText(selectedFcAmount + "");
                } else {
                    try {
                        Toast.makeText(getApplicationContext(), "Minimum points must be "+minRedeemPoints, Toast.LENGTH_LONG).show();
                    } catch (Exception ignored) { }
                }
            });

//            INCREMENT
            increaseFcButton.setOnClickListener(v -> {
                // The step is added first and undone in the else branch if it overshoots. For
                // example, with 250 available, step 100 and selection 200, the tap tries 300,
                // fails the check, returns to 200 and shows a toast.
                selectedFcPoints += fcPointStep;
                if (selectedFcPoints <= availableFcPoints) {
                    fcPointsText.setText(selectedFcPoints +"");
                    selectedFcAmount  += fcAmountStep;
                    fcAmountText.setText(selectedFcAmount + "");

                } else {
                    selectedFcPoints -= fcPointStep;
                    try {
                        Toast.makeText(getApplicationContext(), "Insufficient point", Toast.LENGTH_LONG).show();
                    } catch (Exception ignored) { }
                }
            });

//            NJM
            decreaseNjmButton.setOnClickListener(v -> {
                // Same floor rule as the FC stepper, checked against njmMinPoints from
                // fetchPartners.
                if (selectedNjmPoints > njmMinPoints) {
                    selectedNjmPoints -= njmPointStep;
                    njmPointsText.setText(selectedNjmPoints +"");
                        // selectedNjmAmount is kept in step with the points, but the label below
                        // shows calculateRedeemAmount instead.
                        selectedNjmAmount   = selectedNjmPoints * njmRate;

                    long amount = 0;
                    try {
                        // The label shows the FC points the selection costs. For example, fc_point
                        // 100, njm_point 10 and 200 selected give 2000.
                        amount   = calculateRedeemAmount(selectedNjmPoints);
                    }catch (Exception e){}

                    njmAmountText.setText(amount + "");

                } else {
                    try {
                        // The number in this toast is calculateRedeemAmount of the minimum, not
                        // njmMinPoints itself.
                        long minAmount=calculateRedeemAmount(njmMinPoints);

                        Toast.makeText(getApplicationContext(), "Minimum points must be "+minAmount, Toast.LENGTH_LONG).show();
                    } catch (Exception ignored) { }
                }
            });

            increaseNjmButton.setOnClickListener(v -> {
                // Incremented before validation and reverted in the else branch, so a rejected tap
                // leaves the selection as it was.
                selectedNjmPoints += njmPointStep;

                /* ---------- CALCULATE FC POINTS USED ---------- */

                String fcPoint=sessionManager.getPointsConfig().get("fc_point");
                String njmPoint=sessionManager.getPointsConfig().get("njm_point");


                      long   requiredFcPoints=0;
                try {
                    fcPointsRate = Integer.parseInt(fcPoint);
                    njmPointsRate = Integer.parseInt(njmPoint);

                      // Both rates are ints, so their quotient is taken before multiplying. For
                      // example, fc_point 100, njm_point 10 and 150 selected give 150 * 10 = 1500.
                      // A missing, non-numeric or zero njm_point throws into the catch and leaves
                      // 0, so only the maximum check then limits the stepper.
                      requiredFcPoints = selectedNjmPoints * (fcPointsRate / njmPointsRate);
                }catch (Exception e){}
                /* ---------- VALIDATE ---------- */
                if (requiredFcPoints <= availableFcPoints &&
                    selectedNjmPoints <= njmMaxPoints) {

                    njmPointsText.setText(selectedNjmPoints +"");

                    selectedNjmAmount   = selectedNjmPoints * njmRate;

                    long amount =0;
                    try {
                        amount  = calculateRedeemAmount(selectedNjmPoints);
                    }catch (Exception e){}

                    njmAmountText.setText(amount+"");

                } else {
                        // The toast names the limit that failed and checks the FC cost first. For
                        // example, a cost of 1500 against 1200 available reports insufficient
                        // points even when the maximum is also passed.
                        selectedNjmPoints -= njmPointStep;

                    try {
                        Toast.makeText(getApplicationContext(),
                            requiredFcPoints > availableFcPoints
                                ? "Insufficient point"
                                : "Redemption threshold exceeded",
                            Toast.LENGTH_LONG).show();
                    } catch (Exception ignored) {
                    }
                }
            });



            // The initial arrow state follows whether the layout has the FC detail panel open.
            if (fcDetailLayout.getVisibility() == View.VISIBLE) {
                fcArrowIcon.setVisibility(View.GONE);
                fcArrowIcon.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_arrow_up));
            } else {
                fcArrowIcon.setVisibility(View.VISIBLE);
                fcArrowIcon.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_arrow_down));
            }

            // The two header listeners work as a pair. Tapping one section flips it, and if the
            // other section is in the opposite state, that one flips too, so the two panels trade
            // places.
            fcHeaderLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The height is reset from the dimension before each toggle. h carries it into
                    // the animation that starts from a hidden panel, through setInitialHeight.
                    fcDetailLayout.getLayoutParams().height = (int) getResources().getDimension(R.dimen.showQRLayouthight);
                    int h = fcDetailLayout.getLayoutParams().height;
                    int hid = fcDetailLayout.getVisibility();

                    if (hid == View.VISIBLE) {
                        // Starting from a visible panel, the animation is built with 1. Its
                        // getInitialHeight value is reused as the start height for the NJM
                        // animation when that panel is GONE.
                        ExpandAnimation expandAni = new ExpandAnimation(fcDetailLayout, 500, 1);

                        int y1 = expandAni.getInitialHeight();


                        fcDetailLayout.startAnimation(expandAni);
                        fcArrowIcon.setVisibility(View.VISIBLE);
                        fcArrowIcon.setImageDrawable(ContextCompat.getDrawable(BraveTiaHistoryActivity.this, R.drawable.ic_arrow_down));

                        //open NJM
                        if (njmDetailLayout.getVisibility() == View.GONE) {
                            njmArrowIcon.setImageDrawable(ContextCompat.getDrawable(BraveTiaHistoryActivity.this, R.drawable.ic_arrow_up));
                            ExpandAnimation anikom = new ExpandAnimation(njmDetailLayout, 500, 0);

                            anikom.setInitialHeight(y1);
                            njmDetailLayout.startAnimation(anikom);
                        }
                    }
                    else {
                        // Starting from a hidden panel, the animation is built with 0 and begins
                        // at the dimension height h.
                        fcArrowIcon.setVisibility(View.GONE);
                        fcArrowIcon.setImageDrawable(ContextCompat.getDrawable(BraveTiaHistoryActivity.this, R.drawable.ic_arrow_up));
                        ExpandAnimation expandAni2 = new ExpandAnimation(fcDetailLayout, 500, 0);

                        expandAni2.setInitialHeight(h);
                        fcDetailLayout.startAnimation(expandAni2);
                        //close NJM
                        if (njmDetailLayout.getVisibility() == View.VISIBLE) {
                            ExpandAnimation ani321 = new ExpandAnimation(njmDetailLayout, 500, 1);

                            int y2 = ani321.getInitialHeight();

                            njmDetailLayout.startAnimation(ani321);
                            fcArrowIcon.setVisibility(View.VISIBLE);
                            njmArrowIcon.setImageDrawable(ContextCompat.getDrawable(BraveTiaHistoryActivity.this, R.drawable.ic_arrow_down));
                        }
                    }


                }
            });



            if (njmDetailLayout.getVisibility() == View.VISIBLE) {
                fcArrowIcon.setVisibility(View.GONE);
                njmArrowIcon.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_arrow_up));
            } else {
                fcArrowIcon.setVisibility(View.VISIBLE);
                njmArrowIcon.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_arrow_down));
            }

            // Mirror of the FC header listener, with the roles of the two panels exchanged.
            njmHeaderLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    njmDetailLayout.getLayoutParams().height = (int) getResources().getDimension(R.dimen.showQRLayouthight);
                    int h = njmDetailLayout.getLayoutParams().height;
                    int hid = njmDetailLayout.getVisibility();

                    if (hid == View.VISIBLE) {
                        ExpandAnimation expandAni = new ExpandAnimation(njmDetailLayout, 500, 1);

                        int y1 = expandAni.getInitialHeight();

                        njmDetailLayout.startAnimation(expandAni);
                        fcArrowIcon.setVisibility(View.VISIBLE);
                        njmArrowIcon.setImageDrawable(ContextCompat.getDrawable(BraveTiaHistoryActivity.this, R.drawable.ic_arrow_down));

                        //open FC
                        if (fcDetailLayout.getVisibility() == View.GONE) {
                            fcArrowIcon.setImageDrawable(ContextCompat.getDrawable(BraveTiaHistoryActivity.this, R.drawable.ic_arrow_up));
                            ExpandAnimation expandAni2 = new ExpandAnimation(fcDetailLayout, 500, 0);

                            expandAni2.setInitialHeight(y1);
                            fcDetailLayout.startAnimation(expandAni2);
                        }

                    } else {
                        fcArrowIcon.setVisibility(View.GONE);
                        njmArrowIcon.setImageDrawable(ContextCompat.getDrawable(BraveTiaHistoryActivity.this, R.drawable.ic_arrow_up));
                        ExpandAnimation expandAni2 = new ExpandAnimation(njmDetailLayout, 500, 0);

                        expandAni2.setInitialHeight(h);
                        njmDetailLayout.startAnimation(expandAni2);
                        //close FC
                        if (fcDetailLayout.getVisibility() == View.VISIBLE) {
                            ExpandAnimation ani321 = new ExpandAnimation(fcDetailLayout, 500, 1);

                            int y2 = ani321.getInitialHeight();

                            fcDetailLayout.startAnimation(ani321);
                            fcArrowIcon.setVisibility(View.VISIBLE);
                            fcArrowIcon.setImageDrawable(ContextCompat.getDrawable(BraveTiaHistoryActivity.this, R.drawable.ic_arrow_down));
                        }
                    }
                }
            });


//            ---------------------------------------REDEEM-------------------------
            redeemFcButton.setOnClickListener(view -> {
                // Refuses when there are no points or the selection exceeds the balance.
                // availableFcPoints stays 0 until fetchCustomerDetails succeeds, so taps before
                // that only show the toast. Exceptions while building the dialog are swallowed.
                try {
                    /* ---------------- VALIDATION ---------------- */
                    if (availableFcPoints <= 0 || selectedFcPoints > availableFcPoints) {
                        Toast.makeText(getApplicationContext(), "Insufficient Point", Toast.LENGTH_LONG).show();
                        return;
                    }

                    /* ---------------- CREATE DIALOG ---------------- */
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    LayoutInflater inflater = LayoutInflater.from(BraveTiaHistoryActivity.this);
                    // Inflated with a null parent because the AlertDialog supplies the container
                    // through setView.
                    View dialogView = inflater.inflate(R.layout.dialog_garveto_redeem, null);

                    /* ---------------- ATTACH LAYOUT ---------------- */
                    builder.setView(dialogView);
                    AlertDialog dialog = builder.create();

                    // Neither an outside tap nor Back closes it; only the close icon or the
                    // confirm button does.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCancelable(false);
                    dialog.show();

                    /* ---------------- FIND VIEWS (FROM dialogView) ---------------- */
                    ImageView closeIcon = dialogView.findViewById(R.id.imgClose);
                    TextView txtMessage = dialogView.findViewById(R.id.txtMessage);
                    AppCompatButton confirmButton = dialogView.findViewById(R.id.butConfirm);

                    /* ---------------- TEXT WITH NEW LINE ---------------- */
                    String messageText =
                            "You are about to redeem "
                                    + selectedFcPoints
                                    + "\npoints worth QR "
                                    + selectedFcAmount;

                    // Shows the current selection. For example, minimums of 100 and 10 with steps
                    // of 100 and 10, after two taps, read 300 points worth 30.
                    txtMessage.setText(messageText);



                    /* ---------------- ACTIONS ---------------- */
                    closeIcon.setOnClickListener(v -> dialog.dismiss());

                    confirmButton.setOnClickListener(v -> {
                        dialog.dismiss();

                        // availableFcPoints can change between opening and confirming if a details
                        // reply arrives, so the balance is checked again here.
                        if (selectedFcPoints <= availableFcPoints) {
                            // fcUserId must be numeric, because generateVoucher parses it with
                            // Integer.parseInt.
                            generateVoucher(fcUserId, selectedFcPoints, selectedFcAmount);
                        } else {
                            Toast.makeText(getApplicationContext(), "Insufficient Point", Toast.LENGTH_LONG).show();
                        }
                    });

                } catch (Exception ignored) {
                }
            });

            // NJM redemption checks the FC cost and then the maximum, shows the loading dialog and
            // asks requestAccessToken for a token. The member-id or conversion dialog opens from
            // that token reply.
            redeemNjmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String fcPoint=sessionManager.getPointsConfig().get("fc_point");
                    String njmPoint=sessionManager.getPointsConfig().get("njm_point");

                    /* ---------- CALCULATE FC POINTS USED ---------- */
                    long   requiredFcPoints=0;
                    try {
                        fcPointsRate = Integer.parseInt(fcPoint);
                        njmPointsRate = Integer.parseInt(njmPoint);

                        // Same cost formula as calculateRedeemAmount. If the rates cannot be
                        // parsed it stays 0, and the cost check passes.
                        requiredFcPoints = selectedNjmPoints * (fcPointsRate / njmPointsRate);
                    }catch (Exception e){}
                    if (requiredFcPoints > availableFcPoints) {
                        Toast.makeText(
                                getApplicationContext(),
                                "Insufficient Point",
                                Toast.LENGTH_LONG
                        ).show();
                        return;
                    }

                    /* ---------- CHECK MAX POINT ---------- */
                    if (selectedNjmPoints > njmMaxPoints) {
                        Toast.makeText(
                                getApplicationContext(),
                                "Redemption threshold exceeded",
                                Toast.LENGTH_LONG
                        ).show();
                        return;
                    }

                    /* ---------- VALID REDEMPTION ---------- */
                    try {


                        // Posted to the UI thread: a showing dialog is dismissed and shown again,
                        // and requestAccessToken's callbacks close it.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (BraveTiaHistoryActivity.this != null) {
                                    try {
                                        if (progressDialog != null) {
                                            if (progressDialog.isShowing()) {
                                                progressDialog.dismiss();
                                            }
                                        }
                                    } catch (IllegalArgumentException ignored) {}

                                    progressDialog.show();
                                }
                            }
                        });

                        // The UnsupportedEncodingException that requestAccessToken declares is an
                        // IOException, which the catch below handles.
                        requestAccessToken();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            Log.e("BraveTiaHistory", "Screen setup failed", e);
        }
    }

    /**
     * Requests a client-credentials OAuth token with HTTP Basic authentication. Once the token is
     * approved, it stores the token and opens the next NJM dialog on the UI thread.
     */
    public void requestAccessToken() throws UnsupportedEncodingException {

        // The Basic header is base64 of client_id:client_secret in UTF-8 with no line breaks. Its
        // parts, user_agent and baseurl come from getClientConfig entries; fetchPartners is the
        // place in this class that calls saveClientConfig.
        final String authValueMerchant = "Basic " + Base64.encodeToString((sessionManager.getClientConfig().get("client_id") + ":" + sessionManager.getClientConfig().get("client_secret")).getBytes("UTF-8"), Base64.NO_WRAP);
        String userAgent = sessionManager.getClientConfig().get("user_agent");
        String url = sessionManager.getClientConfig().get("baseurl") + "/oauth/accesstoken";
        final String grantType = "client_credentials";

        JSONObject parameters = new JSONObject();

        try {
            parameters.put("grant_type", grantType);
        } catch (JSONException e) {
        }

        OkHttpClient client = ClientFactory.createClientForActivity(BraveTiaHistoryActivity.this);

        // The grant type travels as a form field in the POST body.
        FormBody formBody = new FormBody.Builder().add("grant_type", grantType).build();
        Request request = new Request.Builder()
            .addHeader("Authorization", authValueMerchant)
            .addHeader("User-Agent", userAgent)
            .url(url)
            .post(formBody)
            .build();

        // Enqueued, so the callbacks run on an OkHttp background thread and each UI change is
        // posted with runOnUiThread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
                // The dialog is closed and the error toast shown only if the dialog was showing.
                // Otherwise the failure passes with no message.
                try {
                    if (progressDialog != null) {
                        if (progressDialog.isShowing()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                    Toast.makeText(getApplicationContext(), "Communication Error!!", Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                } catch (IllegalArgumentException ignored) {}
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // body().string() reads the whole body once. A non-JSON body goes to the
                // JSONException catch, and the block after it still closes the dialog.
                String responseData = response.body().string();
                try {
                    JSONObject json = new JSONObject(responseData);
                    // Only a status of approved stores the token and moves on. A missing status
                    // key throws JSONException.
                    if (json.getString("status").equals("approved")) {
                        String access_token = json.getString("access_token");
                        // The token is stored before either dialog opens. Both dialogs receive the
                        // activity and selectedNjmPoints.
                        sessionManager.setGarvetoAccessToken(access_token);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                    if (sessionManager.isGarvetoLogin()) {
                                        String memberID = sessionManager.getGarvetoMemberId();

                                        // A stored member id of 9 or more characters goes straight
                                        // to the conversion dialog. A shorter id, or
                                        // isGarvetoLogin being false, opens the member-id dialog
                                        // instead.
                                        if (memberID.length() > 8) {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(BraveTiaHistoryActivity.this);

                                            ConvertDialog convertDialog = new ConvertDialog(BraveTiaHistoryActivity.this, memberID, selectedNjmPoints,BraveTiaHistoryActivity.this);
                                            convertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                            convertDialog.setCancelable(false);
                                            convertDialog.show();

                                        } else {
                                            garvetoIdDialog = new GarvetoIDDialogFragment(selectedNjmPoints,BraveTiaHistoryActivity.this);
                                            garvetoIdDialog.show(getSupportFragmentManager(), "TAG");
                                        }
                                    } else {
                                        garvetoIdDialog = new GarvetoIDDialogFragment(selectedNjmPoints,BraveTiaHistoryActivity.this);
                                        garvetoIdDialog.show(getSupportFragmentManager(), "TAG");
                                    }
                            }
                        });



                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "Communication Error!!", Toast.LENGTH_LONG).show();

                            }
                        });

                    }

                    try {
                        if (progressDialog != null) {
                            if (progressDialog.isShowing()) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.dismiss();
                                    }
                                });
                            }
                        }
                    } catch (IllegalArgumentException ignored) {
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs whether or not parsing succeeded, so the dialog is closed even when the
                // body is not JSON.
                try {
                    if (progressDialog != null) {
                        if (progressDialog.isShowing()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                }
                            });
                        }
                    }
                } catch (IllegalArgumentException ignored) {
                }
            }
        });

    }

    /**
     * Interface callback. When done is true the loading dialog is closed; false leaves it showing.
     */
    @Override
    public void onClosed(boolean done) {
        if (done) {
            try {
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                            }
                        });
                    }
                }
            } catch (IllegalArgumentException ignored) {}
        }
    }

    /**
     * Interface callback. It closes the loading dialog whatever success is, reloads details and
     * partners, then rebuilds the tabs shortly after.
     */
    @Override
    public void onVoucherClick(boolean success) {
        try {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                        }
                    });
                }
            }
        } catch (IllegalArgumentException ignored) {}

        // fcUserId must be a numeric id here, because both fetch methods parse it with
        // Integer.parseInt.
        fetchCustomerDetails(fcUserId);

        fetchPartners(fcUserId);

        // The refresh waits 50 ms on the shared handler and is skipped while paused. onStop and
        // onResume clear the queue, which cancels it if the activity stops first. Because
        // getItemPosition returns POSITION_NONE, notifyDataSetChanged recreates both tab
        // fragments.
        uiHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                try {
                    if (!paused) {
                        pgAdapter.notifyDataSetChanged();
                    }
                } catch (Exception ignored) {
                }
            }
        }, 50);
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // Reads back the currentColor that onSaveInstanceState stored.
        currentColor = state.getInt("currentColor");

    }

    @Override
    protected void onResume() {

        try {
            final NetworkUtils networkUtils = new NetworkUtils(getApplicationContext());
            // Without a network, the no-connection screen is started and this activity is
            // finished.
            if (!NetworkUtils.isNetworkAvailable(this)) {
                Intent myIntent = new Intent(getApplicationContext(), Ced_NoInternetconnection.class);
                startActivity(myIntent);
                overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                finish();
            }
            // Drops any pending delayed refresh when the screen resumes.
            uiHandler.removeCallbacksAndMessages(null);
        } catch (Exception ignored) {}

        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("currentColor", currentColor);
    }

    @Override
    protected void onStop() {
        // Clears pending runnables so the delayed refresh from onVoucherClick cannot touch the
        // pager after the activity stops.
        uiHandler.removeCallbacksAndMessages(null);
        super.onStop();
    }

    String baseUrl;
    /**
     * Starts empty. The customer and partners replies replace it, possibly with the text null.
     */
    String fcAccountNumber = "";

    /**
     * Set from the stored FCUserId in onCreate and on each QR tap, and used as the customer id for
     * the requests.
     */
    String fcUserId;
    /**
     * Partner code of the first partner in the partners reply, passed on to saveClientConfig.
     */
    String partnerCode;

    /**
     * Posts the loading dialog, then POSTs the chosen points and amount as JSON to
     * voucher/GenerateVoucher. VoucherCallback handles the reply and closes the dialog.
     */
    public void generateVoucher(String customerId, long total_points, long total_amount) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (BraveTiaHistoryActivity.this != null) {
                    try {
                        if (progressDialog != null) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    } catch (IllegalArgumentException ignored) {}
                    progressDialog.show();
                }
            }
        });
        String fcRedeemdateUrl = getResources().getString(R.string.fc_redeem_baseUrl);
        String url = fcRedeemdateUrl + "voucher/GenerateVoucher";

        // A non-numeric id throws NumberFormatException here, before any request is sent.
        int num = Integer.parseInt(customerId);

        JSONObject parameters = new JSONObject();
        try {
            parameters.put("customer_id", num);
            parameters.put("total_points", total_points);
            parameters.put("total_amount", total_amount);
        } catch (JSONException e) {
        }

        OkHttpClient client = ClientFactory.createClientForActivity(this);
        // The JSON object is sent as the raw body with a UTF-8 JSON media type.
        RequestBody formBody = RequestBody.create(MediaType.get("application/json; charset=utf-8"), String.valueOf(parameters));

        Request request = new Request.Builder()
            .addHeader("x-access-key", getResources().getString(R.string.xaccesskey))
            .url(url)
            .post(formBody)
            .build();
        // The customer id goes to the callback so that a successful reply can reload details and
        // partners for the same id.
        client.newCall(request).enqueue(new VoucherCallback(BraveTiaHistoryActivity.this,customerId));
    }

    /**
     * Returns how many FC points a number of NJM points costs: the points times the int quotient
     * of the fc_point and njm_point settings. For example, 30 NJM points with 100 and 10 give 300.
     * A parse error or a zero njm_point returns 0. As a side effect it stores both rates in
     * fcPointsRate and njmPointsRate.
     */
    public long calculateRedeemAmount(long selectedNjmPoints){
        String fcPoint=sessionManager.getPointsConfig().get("fc_point");
        String njmPoint=sessionManager.getPointsConfig().get("njm_point");
     long requiredFcPoints=0;
        try {
            fcPointsRate = Integer.parseInt(fcPoint);
            njmPointsRate = Integer.parseInt(njmPoint);
            /* ---------- CALCULATE FC POINTS USED ---------- */


            requiredFcPoints = selectedNjmPoints * (fcPointsRate / njmPointsRate);
        }catch (Exception e){

        }
        return  requiredFcPoints;
    }
    /**
     * POSTs the customer id with a fixed partner code and an empty transaction type. From the
     * reply it loads the first partner's NJM settings and the FC redemption settings into fields
     * and the session.
     */
    public void fetchPartners(String customerId) {

        String fcRedeemdateUrl = getResources().getString(R.string.fc_redeem_baseUrl);
        String url = fcRedeemdateUrl + "partner/GetPartners";

        Log.i("fclogindatacp", "d: " + url);
        int num = Integer.parseInt(customerId);

        JSONObject parameters = new JSONObject();
        try {
            parameters.put("customer_id", num);
            parameters.put("partner_code", "GARVETO");
            parameters.put("txn_type", "");
        } catch (JSONException e) {
        }
        Log.i("fclogindatacp", "data_post: " + parameters);

        OkHttpClient client = ClientFactory.createClientForActivity(this);
        RequestBody formBody = RequestBody.create(MediaType.get("application/json; charset=utf-8"), String.valueOf(parameters));

        Request request = new Request.Builder()
            .addHeader("x-access-key", getResources().getString(R.string.xaccesskey))
            .url(url)
            .post(formBody)
            .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure only cancels the call, so the steppers keep whatever values
                // they had.
                call.cancel();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String partners_responseData = response.body().string();
                // The response carries partner client credentials, so only its size is logged
                Log.i("fclogindatacp", "getPartners res length: " + partners_responseData.length());

                try {
                    JSONObject partners_Json = new JSONObject(partners_responseData);

                    // Runs only when status is the text true. A missing key throws JSONException,
                    // which is swallowed: fields set before that key keep their new values and
                    // later assignments are skipped.
                    if (partners_Json.getString("status").equals("true")) {
                        JSONObject fc_redeemJson;

                        long partner_addictive_point = 0;
                        long avail_point = 0, partner_min_point = 0, partner_max_point = 0;
                        String partner_id, partner_code, loyalty_rate, client_id, client_secret, partnerAPI_url, login_id, channel, shop_id, partner_id_1, rule_id;

                        JSONArray partnersArray = partners_Json.getJSONArray("partners");

                        // Only the first partner is read. With an empty array the NJM fields keep
                        // their previous values, but the FC settings below still load.
                        if (partnersArray.length() > 0) {
                            JSONObject partnersJsonObject = partnersArray.getJSONObject(0);

                            partner_id = partnersJsonObject.getString("partner_id");
                            partner_code = partnersJsonObject.getString("partner_code");
                            partnerCode=partner_code;
                            String partner_name = partnersJsonObject.getString("partner_name");
                            // getString returns the text null for a JSON null, which maps to 0
                            // here; a missing key throws instead. The same pattern guards each
                            // numeric field below.
                            avail_point = (partnersJsonObject.getString("cust_point") == null || partnersJsonObject.getString("cust_point").equals("null") ? 0 : partnersJsonObject.getLong("cust_point"));
                            partner_addictive_point = (partnersJsonObject.getString("partner_point") == null || partnersJsonObject.getString("partner_point").equals("null") ? 0 : partnersJsonObject.getLong("partner_point"));
                            loyalty_rate = (partnersJsonObject.getString("loyalty_rate") == null || partnersJsonObject.getString("loyalty_rate").equals("null") ? "0" : partnersJsonObject.getString("loyalty_rate"));
                            String partner_rate = (partnersJsonObject.getString("partner_rate") == null || partnersJsonObject.getString("partner_rate").equals("null") ? "0" : partnersJsonObject.getString("partner_rate"));

                            // A null member id calls clearGarvetoLogin, and requestAccessToken's
                            // reply branch checks isGarvetoLogin. Otherwise the id is saved and
                            // shown.
                            if (partnersJsonObject.getString("partnr_member_id") == null || partnersJsonObject.getString("partnr_member_id").equals("null")){
                                sessionManager.clearGarvetoLogin();
                            } else {
                                // partnerMemberId is read by the posted runnable and by
                                // saveClientConfig. When the reply's id is null, the field keeps
                                // its earlier value, which is null at first.
                                partnerMemberId=partnersJsonObject.getString("partnr_member_id");
                                sessionManager.saveGarvetoLogin(partnerMemberId);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        garvetoIdText.setText(partnerMemberId);
                                    }
                                });
                            }

                            long addictive_point = (partnersJsonObject.getString("addictive_point") == null || partnersJsonObject.getString("addictive_point").equals("null") ? 0 : partnersJsonObject.getLong("addictive_point"));
                            long min_loyalty = (partnersJsonObject.getString("min_loyalty_point") == null || partnersJsonObject.getString("min_loyalty_point").equals("null") ? 0 : partnersJsonObject.getLong("min_loyalty_point"));
                            partner_min_point = (partnersJsonObject.getString("partner_min_point") == null || partnersJsonObject.getString("partner_min_point").equals("null") ? 0 : partnersJsonObject.getLong("partner_min_point"));
                            long max_loyalty = (partnersJsonObject.getString("max_loyalty_point") == null || partnersJsonObject.getString("max_loyalty_point").equals("null") ? 0 : partnersJsonObject.getLong("max_loyalty_point"));
                            partner_max_point = (partnersJsonObject.getString("partner_max_point") == null || partnersJsonObject.getString("partner_max_point").equals("null") ? 0 : partnersJsonObject.getLong("partner_max_point"));
                            long initial_loyalty = (partnersJsonObject.getString("initial_loyalty_point") == null || partnersJsonObject.getString("initial_loyalty_point").equals("null") ? 0 : partnersJsonObject.getLong("initial_loyalty_point"));
                            client_id = partnersJsonObject.getString("client_id");
                            client_secret = partnersJsonObject.getString("client_secret");
                            partnerAPI_url = partnersJsonObject.getString("baseurl");
                            login_id = partnersJsonObject.getString("login_id");
                            channel = partnersJsonObject.getString("channel");
                            shop_id = partnersJsonObject.getString("shop_id");
                            partner_id_1 = partnersJsonObject.getString("partner_id_1");
                            rule_id = partnersJsonObject.getString("rule_id");

                            // Saves the partner connection settings; requestAccessToken builds its
                            // request from getClientConfig entries.
                            sessionManager.saveClientConfig(partnerMemberId,client_id, client_secret, partnerAPI_url, login_id, channel, shop_id, partner_id_1, rule_id,partnerCode,"OoredooApigw");

                            sessionManager.savePoints(avail_point, partner_addictive_point,loyalty_rate,partner_rate);
                            // rate stays 0 when partner_rate is not a float.
                            float rate= 0;
                            try {
                                rate   = Float.parseFloat(partner_rate);
                                float profile   = Float.parseFloat(loyalty_rate);
                            }catch (Exception e){
                            }


                            // NJM stepper setup: the step is addictive_point and the selection
                            // restarts at the minimum. For example, minimum 100 and step 50 give
                            // 100, 150, 200 and so on up to partner_max_point.
                            njmPointStep = addictive_point;
                            njmRate = rate;
                            njmMinPoints = partner_min_point;
                            // The minimum times the partner rate; for example, 100 * 0.5 = 50.0.
                            njmMinAmount = partner_min_point * njmRate;
                            njmMaxPoints = partner_max_point;
                            selectedNjmPoints = partner_min_point;
                            selectedNjmAmount = njmMinAmount;
                        }


                        // The FC settings come from the bravetia object, which is read after the
                        // partners branch whatever the array length.
                        fc_redeemJson = partners_Json.getJSONObject("bravetia");
                        // customerId here is the activity field, not the method parameter of the
                        // same name.
                        BraveTiaHistoryActivity.this.customerId = fc_redeemJson.getString("customer_id");
                        // min_point_to_redeem and min_redeem_amt become the FC stepper floor and
                        // its starting selection below.
                        long min_point_to_redeem = (fc_redeemJson.getString("min_point_to_redeem") == null || fc_redeemJson.getString("min_point_to_redeem").equals("null") ? 0 : fc_redeemJson.getLong("min_point_to_redeem"));
                        long min_redeem_amt = (fc_redeemJson.getString("min_redeem_amt") == null || fc_redeemJson.getString("min_redeem_amt").equals("null") ? 0 : fc_redeemJson.getLong("min_redeem_amt"));
                        // redeem_lot and redeem_rate are read as ints and widened to long.
                        long redeem_lot = (fc_redeemJson.getString("redeem_lot") == null || fc_redeemJson.getString("redeem_lot").equals("null") ? 0 : fc_redeemJson.getInt("redeem_lot"));
                        long redeem_rate = (fc_redeemJson.getString("redeem_rate") == null || fc_redeemJson.getString("redeem_rate").equals("null") ? 0 : fc_redeemJson.getInt("redeem_rate"));
                        int redeem_id = (fc_redeemJson.getString("redeem_id") == null || fc_redeemJson.getString("redeem_id").equals("null") ? 0 : fc_redeemJson.getInt("redeem_id"));

                        fcAccountNumber = fc_redeemJson.getString("cust_acnt_no");

                        // One FC stepper tap moves the points by redeem_lot and the amount by
                        // redeem_rate, for example 100 points and 10 per tap.
                        fcPointStep = redeem_lot;
                        fcAmountStep = redeem_rate;

                        // The selection resets to the minimum on every reload, dropping any value
                        // the user had stepped to.
                        selectedFcPoints = min_point_to_redeem;
                        selectedFcAmount = min_redeem_amt;
                        // The NJM labels are set only when a partner was read, showing the minimum
                        // and its FC-point cost.
                        if (partnersArray.length() > 0) {

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        njmPointsText.setText(njmMinPoints + "");
                                    }
                                });

                            try {
                                // Computed on this thread and captured by the posted runnable.
                                long finalMinAmt = calculateRedeemAmount(njmMinPoints);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        njmAmountText.setText(finalMinAmt + "");
                                    }
                                });
                            }catch (Exception e){
                            }
                        }

                        minRedeemPoints = min_point_to_redeem;
                        minRedeemAmount = min_redeem_amt;

                        // The labels show the minimums, matching the selection reset above.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                fcPointsText.setText(minRedeemPoints + "");
                                fcAmountText.setText(minRedeemAmount + "");
                            }
                        });

                    }
                } catch (JSONException e) {

                }
            }
        });

    }

    /**
     * Shows the loading dialog and POSTs the customer id to customer/Details. From the reply it
     * sets availableFcPoints, the account number and the session login, then shows the balance and
     * expiring points through updateCustomerPoints.
     */
    public void fetchCustomerDetails(String customerId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (BraveTiaHistoryActivity.this != null) {
                    try {
                        if (progressDialog != null) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        }
                    } catch (IllegalArgumentException ignored) {}
                    progressDialog.show();
                }
            }
        });
        String fcRedeemdateUrl = getResources().getString(R.string.fc_redeem_baseUrl);
        String url = fcRedeemdateUrl + "customer/Details";

        // A non-numeric id throws NumberFormatException here, before any request is sent.
        int num = Integer.parseInt(customerId);

        JSONObject parameters = new JSONObject();
        try {
            parameters.put("customer_id", num);
        } catch (JSONException e) {
        }
        OkHttpClient client = ClientFactory.createClientForActivity(this);
        RequestBody formBody = RequestBody.create(MediaType.get("application/json; charset=utf-8"), String.valueOf(parameters));

        Request request = new Request.Builder()
            .addHeader("x-access-key", getResources().getString(R.string.xaccesskey))
            .url(url)
            .post(formBody)
            .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On failure, the dialog is closed and an error toast is shown on the UI thread.
                call.cancel();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        } catch (IllegalArgumentException ignored) {}
                        Toast.makeText(getApplicationContext(), "Communication Error!!", Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String details_responseData = response.body().string();
                // A body containing Service Unavailable is treated as an outage: the empty-state
                // panel is shown and no JSON is parsed.
                if(details_responseData.contains("Service Unavailable")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                emptyItemLayout.setVisibility(View.VISIBLE);
                                if (progressDialog != null) {
                                    if (progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                }
                            } catch (IllegalArgumentException ignored) {}
                        }
                    });
                }else {
                    try {
                        JSONObject myCustomerDetailsJson = new JSONObject(details_responseData);
                        // With any status other than the text true nothing is updated, but the
                        // dialog is still dismissed below.
                        if (myCustomerDetailsJson.getString("status").equals("true")) {
                            // getString and getLong throw for a missing key, which drops into the
                            // catch at the end.
                            JSONObject myCustomerDetailsJsonObject = myCustomerDetailsJson.getJSONObject("data");
                            String customer_id = myCustomerDetailsJsonObject.getString("customer_id");
                            BraveTiaHistoryActivity.this.customerId = customer_id;
                            String customerName = myCustomerDetailsJsonObject.getString("customer_name");
                            String acnt_no = myCustomerDetailsJsonObject.getString("acnt_no");
                            fcAccountNumber = acnt_no;

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {

                                        // Shows the account number unless it is empty or the text
                                        // null; a value of 0 is shown.
                                        if (!fcAccountNumber.equals("null") &&   !fcAccountNumber.equals(null)   && fcAccountNumber!=null && !fcAccountNumber.equals("")) {
                                            fcIdTitleText.setVisibility(View.VISIBLE);
                                            fcIdText.setText(fcAccountNumber);
                                        } else {
                                            fcIdTitleText.setVisibility(View.GONE);
                                            fcIdText.setText("");
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            });


                            try {
                                // Unlike the display check above, 0 is also kept out of what is
                                // stored.
                                if (fcAccountNumber != null && !fcAccountNumber.equals("null")&& !fcAccountNumber.equals("0") && !fcAccountNumber.equals("")) {
                                    sessionManager.setFcAccountNumber(fcAccountNumber);
                                }
                            }catch (Exception e){}

                            String mobile_no = myCustomerDetailsJsonObject.getString("mobile_no");

                            String avlPoint = myCustomerDetailsJsonObject.getString("available_point");
                            long avail_point = (avlPoint == null || myCustomerDetailsJsonObject.getString("available_point").equals("null") ? 0 : myCustomerDetailsJsonObject.getLong("available_point"));
                            long avail_point_amount = (myCustomerDetailsJsonObject.getString("avail_point_amt") == null || myCustomerDetailsJsonObject.getString("avail_point_amt").equals("null") ? 0 : myCustomerDetailsJsonObject.getLong("avail_point_amt"));
                            int total_count = (myCustomerDetailsJsonObject.getString("redeemed") == null || myCustomerDetailsJsonObject.getString("redeemed").equals("null") ? 0 : myCustomerDetailsJsonObject.getInt("redeemed"));
                            long redeem_amount = (myCustomerDetailsJsonObject.getString("redeemed_amt") == null || myCustomerDetailsJsonObject.getString("redeemed_amt").equals("null") ? 0 : myCustomerDetailsJsonObject.getLong("redeemed_amt"));

                            String latest_redeem_date = myCustomerDetailsJsonObject.getString("last_update_dt");

                            String expiring_date = myCustomerDetailsJsonObject.getString("expiring_date");

                            long exp_point= (myCustomerDetailsJsonObject.getString("expiring_points") == null || myCustomerDetailsJsonObject.getString("expiring_points").equals("null") ? 0 : myCustomerDetailsJsonObject.getLong("expiring_points"));
                            long min_point_redeem= (myCustomerDetailsJsonObject.getString("min_point_to_redeem") == null || myCustomerDetailsJsonObject.getString("min_point_to_redeem").equals("null") ? 0 : myCustomerDetailsJsonObject.getLong("min_point_to_redeem"));
                            long min_redeem_amt= (myCustomerDetailsJsonObject.getString("min_redeem_amt") == null || myCustomerDetailsJsonObject.getString("min_redeem_amt").equals("null") ? 0 : myCustomerDetailsJsonObject.getLong("min_redeem_amt"));
                            long redeem_total_point= (myCustomerDetailsJsonObject.getString("redeem_total_point") == null || myCustomerDetailsJsonObject.getString("redeem_total_point").equals("null") ? 0 : myCustomerDetailsJsonObject.getLong("redeem_total_point"));
                            long redeem_total_amt= (myCustomerDetailsJsonObject.getString("redeem_total_amt") == null || myCustomerDetailsJsonObject.getString("redeem_total_amt").equals("null") ? 0 : myCustomerDetailsJsonObject.getLong("redeem_total_amt"));

                            long  total= (myCustomerDetailsJsonObject.getString("total_point") == null || myCustomerDetailsJsonObject.getString("total_point").equals("null") ? 0 : myCustomerDetailsJsonObject.getLong("total_point"));

                            //------------redeem_lot-------------------redeem_rate-----------------//
                            long  redeem_lot= (myCustomerDetailsJsonObject.getString("redeem_lot") == null || myCustomerDetailsJsonObject.getString("redeem_lot").equals("null") ? 0 : myCustomerDetailsJsonObject.getInt("redeem_lot"));
                            long  redeem_rate= (myCustomerDetailsJsonObject.getString("redeem_rate") == null || myCustomerDetailsJsonObject.getString("redeem_rate").equals("null") ? 0 : myCustomerDetailsJsonObject.getInt("redeem_rate"));
                            long  redeem_id= (myCustomerDetailsJsonObject.getString("redeem_id") == null || myCustomerDetailsJsonObject.getString("redeem_id").equals("null") ? 0 : myCustomerDetailsJsonObject.getInt("redeem_id"));
                            //----------------------------------------//

                            availableFcPoints=avail_point;
                            // The session gets totals of available plus already redeemed. For
                            // example, 1200 available and 300 redeemed store 1500 points.
                            sessionManager.saveFcLogin(customer_id, mobile_no, customerName,avail_point+redeem_total_point,avail_point_amount+redeem_total_amt,acnt_no);

                            // updateCustomerPoints posts its own label changes to the UI thread.
                            updateCustomerPoints(
                                avail_point,
                                exp_point,
                                expiring_date);
                        }

                        try {
                            if (progressDialog != null) {
                                if (progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                            }
                        } catch (IllegalArgumentException ignored) {}
                    } catch (JSONException ignored) {
                        // A body that is not JSON, or that lacks a key, only closes the dialog;
                        // the labels keep their old values.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                } catch (IllegalArgumentException ignored) {}
                            }
                        });
                    }
                }
            }
        });
    }
    /**
     * Last partner member id seen; null until a partners reply carries one.
     */
    String partnerMemberId = null;

    /**
     * Posts the balance, the expiring points and a formatted expiry date to their labels on the UI
     * thread.
     */
    private void updateCustomerPoints(
        final long total_points,
       final long expiringPoints,
       final String expiring_date ) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                String formattedExpiry="";

                // A JSON null arrives as the text null and, like an empty string, shows --:--
                // instead of a date.
                if(!expiring_date.equals("null")) {
                    if (!expiring_date.equals("") && !expiring_date.equals(null)) {
                        try {
                            // On a ParseException, formattedExpiry stays empty and the label reads
                            // expiring on with no date.
                            formattedExpiry = formatExpiryDate(expiring_date);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        expireOnText.setText(" expiring on " + formattedExpiry);
                    } else {
                        expireOnText.setText(" expiring on " + "--:--");
                    }
                } else {
                    expireOnText.setText(" expiring on " + "--:--");
                }

                expiryPointsText.setText(expiringPoints + " Points");
                availablePointsText.setText(total_points+"");
            }
        });
    }
    /* ================= ADAPTERS ================= */

    public class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public int getCount() {
            // Two tabs, one per title.
            return tabs_titles.length;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE: pages are recreated on every data change
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs_titles[position];
        }

        /**
         * Each call builds a new fragment with empty arguments. getCount limits positions to 0 and
         * 1, so with these titles the null return is not reached.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            Bundle bundle;
            switch (position) {
                case 0:
                    BraveTiaHistoryActivity braveTiaHistoryActivityobj = BraveTiaHistoryActivity.this;
                    // The earned-history fragment receives the activity as both constructor
                    // arguments.
                    fragment = new FCEarnedHistoryFragment(braveTiaHistoryActivityobj, braveTiaHistoryActivityobj);
                    bundle = new Bundle();
                    fragment.setArguments(bundle);
                    return fragment;

                case 1:
                    fragment = new FCRedeemHistoryFragment();
                    bundle = new Bundle();
                    fragment.setArguments(bundle);
                    return fragment;
            }
            return null;
        }
    }
    /**
     * Parses a UTC timestamp with milliseconds and a literal Z. It formats the result as
     * day-month-year with a 24-hour time in the device's default time zone, since outputFormat has
     * no zone set. Input in any other shape throws ParseException.
     */
    public String formatExpiryDate(
            String inputDate
    ) throws ParseException {

        SimpleDateFormat inputFormat =
                new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        // The Z is matched only as a literal, so this line is what makes the parsed time UTC
        // rather than local.
        inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        SimpleDateFormat outputFormat =
                new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

        // parse reads from the start of the text and ignores anything left after the pattern ends.
        Date date = inputFormat.parse(inputDate);

        return outputFormat.format(date);
    }


}
