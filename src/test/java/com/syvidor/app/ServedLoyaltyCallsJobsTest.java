package com.syvidor.app;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.syvidor.app.mn_activity.Ced_ViewOrder;
import com.syvidor.app.mn_app_navigation.Ced_NavigationActivity;
import com.syvidor.app.mn_bravetia.BraveTiaCheckoutCodeVerificationActivity;
import com.syvidor.app.mn_bravetia.BraveTiaCheckoutOTPSuccess;
import com.syvidor.app.mn_bravetia.BraveTiaHistoryActivity;
import com.syvidor.app.mn_bravetia.garveto.GarvetoIDDialogFragment;
import com.syvidor.app.mn_bravetia.garveto.GarvetoVerificationDialogFragment;
import com.syvidor.app.mn_checkout_addon.CardPaymentActivity;
import com.syvidor.app.mn_checkout_addon.ProceesOrder;
import com.syvidor.app.mn_customer.Ced_AccountDashboard;
import com.syvidor.app.mn_orders.OrderActiveFragment;
import com.syvidor.app.mn_orders.OrderHistoryActivity;
import com.syvidor.app.mnsavedcardhistory.SavedCardHistory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.account.LoginPreferences;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The calls that the card payment, the points partner and the till make: a card paid
 * with "Save my card" joins the saved cards and pays the next order, the partner's code proves a
 * member id before points are converted and the id stays linked, and the loyalty club's code
 * confirms a till redemption; each through the app's screens against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ServedLoyaltyCallsJobsTest {

    // Mariam (store.json) is a club member (70003) whose partner membership the club doesn't know yet;
    // the partner knows her as GV880067890.
    static final String MARIAM = "mariam@example.com", MARIAM_PASSWORD = "secret789", MARIAM_MEMBER = "70003";

    @BeforeClass
    public static void server() throws Exception {
        StoreServerRunner.start();
    }

    @Test
    public void aCardPaidWithSaveMyCardJoinsTheSavedCards() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StoreServerRunner.runSplash(app);
        StoreServerRunner.logIn(app, AccountSettingsJobsTest.newCustomer(app, "secret321"), "secret321");
        // An order waiting for its card payment, as ProceesOrder places it before opening the payment screen.
        StoreServerRunner.asCustomer(app, "checkout/add", "&product_id=201&qty=4");
        StoreServerRunner.asCustomer(app, "checkout/saveshippingpayament", "&payment_method=chcybersource&shipping_method=flatrate_flatrate");
        JSONObject order = new JSONArray(StoreServerRunner.asCustomer(app, "checkout/saveorder", "")).getJSONObject(0);
        CardPaymentActivity payment = Robolectric.buildActivity(CardPaymentActivity.class, new Intent(app, CardPaymentActivity.class)
                .putExtra("order_id", order.getString("order_id")).putExtra("id", order.getString("id")).putExtra("totalAmountToPay", "36.0")).setup().get();

        ShadowDialog.getLatestDialog().findViewById(R.id.but_save).performClick();
        WebView page = payment.findViewById(R.id.webView);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.endsWith("&save_card=1"));
        // The page's "Pay now" link, as a browser follows it to the response the screen watches for.
        Matcher pay = Pattern.compile("href=\"([^\"]+)\">Pay now").matcher(StoreServerRunner.get(app, url));
        assertTrue(pay.find());
        HttpURLConnection paid = (HttpURLConnection) new URL(new URL(url), pay.group(1)).openConnection();
        paid.getInputStream().close();
        shadowOf(page).getWebViewClient().onPageStarted(page, paid.getURL().toString(), null);
        assertTrue(payment.isFinishing());

        Activity account = Robolectric.buildActivity(Ced_AccountDashboard.class).setup().get();
        account.findViewById(R.id.MageNative_MySavedCards).performClick();
        SavedCardHistory cards = Robolectric.buildActivity(SavedCardHistory.class, StoreServerRunner.started(app, SavedCardHistory.class)).setup().get();
        ViewGroup list = cards.findViewById(R.id.defaultaddress);
        StoreServerRunner.waitFor("the saved card", () -> list.getChildCount() == 1);
        assertEquals(List.of("XXXX-XXXX-XXXX-1111", "09/2031"), StoreServerRunner.texts(list.getChildAt(0)));

        // The next order paid with the saved card, as the checkout hands it on, is paid: Processing in My orders.
        String hash = new JSONArray(StoreServerRunner.asCustomer(app, "customer/stored-cards", "")).getJSONObject(0)
                .getJSONArray("data").getJSONObject(0).getString("public_hash");
        StoreServerRunner.asCustomer(app, "checkout/add", "&product_id=201&qty=4");
        StoreServerRunner.asCustomer(app, "checkout/saveshippingpayament", "&payment_method=chcybersource_cc_vault&shipping_method=flatrate_flatrate");
        Robolectric.buildActivity(ProceesOrder.class, new Intent(app, ProceesOrder.class).putExtra("paymentcode", "chcybersource_cc_vault")
                .putExtra("public_hash", hash).putExtra("totalAmountToPay", 36.0)).setup();
        String next = StoreServerRunner.started(app, Ced_ViewOrder.class).getStringExtra("order_id");
        account.findViewById(R.id.MageNative_MyOrders).performClick();
        OrderHistoryActivity orders = Robolectric.buildActivity(OrderHistoryActivity.class, StoreServerRunner.started(app, OrderHistoryActivity.class)).setup().get();
        assertTrue(StoreServerRunner.texts(OrdersAndInfoJobsTest.row(OrdersAndInfoJobsTest.orderList(orders, OrderActiveFragment.class), next)).contains("Processing"));
    }

    @Test
    public void thePartnersCodeProvesTheMemberIdBeforeTheConversion() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StoreServerRunner.runSplash(app);
        StoreServerRunner.logIn(app, MARIAM, MARIAM_PASSWORD);
        Ced_NavigationActivity nav = LoyaltyJobsTest.moreTab();
        nav.findViewById(R.id.relativeFCAccount).performClick();
        BraveTiaHistoryActivity history = Robolectric.buildActivity(BraveTiaHistoryActivity.class,
                StoreServerRunner.started(app, BraveTiaHistoryActivity.class)).setup().get();
        StoreServerRunner.waitFor("the balance and the partner's terms", () ->
                ((TextView) history.findViewById(R.id.txtFcAvailPoints)).getText().toString().matches("\\d+")
                        && ((TextView) history.findViewById(R.id.txtSelectedNjmPoints)).getText().toString().equals("10"));

        // No member id is linked, so converting asks for it; the partner knows only its members.
        history.findViewById(R.id.redeemButNjm).performClick();
        View entry = StoreServerRunner.fragment(history, GarvetoIDDialogFragment.class).getView();
        EditText id = entry.findViewById(R.id.txtMembershipId);
        id.setText("GV880000000");
        entry.findViewById(R.id.butContinue).performClick();
        StoreServerRunner.toast("Membership ID not found.");
        id.setText("GV880067890");
        entry.findViewById(R.id.butContinue).performClick();

        // The code the partner sent to the member's phone: a wrong one is refused, the right one links the id.
        View code = StoreServerRunner.fragment(history, GarvetoVerificationDialogFragment.class).getView();
        typeCode(code, "9999", R.id.txtCode1, R.id.txtCode2, R.id.txtCode3, R.id.txtCode4);
        code.findViewById(R.id.butVerify).performClick();
        StoreServerRunner.toast("The code is not valid.");
        typeCode(code, StoreServerRunner.OTP, R.id.txtCode1, R.id.txtCode2, R.id.txtCode3, R.id.txtCode4);
        code.findViewById(R.id.butVerify).performClick();
        StoreServerRunner.waitFor("the conversion", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.txtID) != null);
        Dialog convert = ShadowDialog.getLatestDialog();
        assertEquals("GV880067890", ((TextView) convert.findViewById(R.id.txtID)).getText().toString());
        assertEquals("You are about to convert\n100 points to \n10 Garveto points", ((TextView) convert.findViewById(R.id.txtContent)).getText().toString());
        assertEquals("GV880067890", new LoginPreferences(app).getGarvetoMemberId());

        // Converted, the id stays linked: the next visit's conversion asks for it no more.
        convert.findViewById(R.id.butConfirm).performClick();
        StoreServerRunner.waitFor("the success dialog", () -> ShadowDialog.getLatestDialog() != convert
                && ShadowDialog.getLatestDialog().findViewById(R.id.txtMessage) != null);
        Dialog done = ShadowDialog.getLatestDialog();
        BraveTiaHistoryActivity again = Robolectric.buildActivity(BraveTiaHistoryActivity.class, new Intent(app, BraveTiaHistoryActivity.class)).setup().get();
        StoreServerRunner.waitFor("the partner's terms", () -> ((TextView) again.findViewById(R.id.txtSelectedNjmPoints)).getText().toString().equals("10"));
        again.findViewById(R.id.redeemButNjm).performClick();
        StoreServerRunner.waitFor("the next conversion", () -> ShadowDialog.getLatestDialog() != done
                && ShadowDialog.getLatestDialog().findViewById(R.id.txtID) != null);
        assertEquals("GV880067890", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtID)).getText().toString());
    }

    @Test
    public void thePartnersMemberIdAndCodeSheetsRecreatedWithTheirScreenCloseThemselves() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StoreServerRunner.runSplash(app);
        StoreServerRunner.logIn(app, MARIAM, MARIAM_PASSWORD);
        ActivityController<BraveTiaHistoryActivity> screen = Robolectric.buildActivity(BraveTiaHistoryActivity.class, new Intent(app, BraveTiaHistoryActivity.class)).setup();
        // The sheets as they open: the member id entry as the history screen opens it for the points to convert, and the
        // code once the partner has sent it.
        new GarvetoIDDialogFragment(100, screen.get()).show(screen.get().getSupportFragmentManager(), "TAG");
        new GarvetoVerificationDialogFragment(100, screen.get(), "GV880067890").show(screen.get().getSupportFragmentManager(), "TAG");
        StoreServerRunner.fragment(screen.get(), GarvetoIDDialogFragment.class);
        StoreServerRunner.fragment(screen.get(), GarvetoVerificationDialogFragment.class);
        // Re-created by the system, as on a rotation, the sheets have lost the points, the member id and the screen as their
        // callback, so they close rather than go on without them.
        screen.recreate();
        assertTrue(screen.get().getSupportFragmentManager().getFragments().stream()
                .noneMatch(f -> f instanceof GarvetoIDDialogFragment || f instanceof GarvetoVerificationDialogFragment));
    }

    @Test
    public void theClubsCodeConfirmsATillRedemption() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long before = balance();
        // The screen is handed the till's new redemption of 500 points, QR 5, with its items.
        String created = StoreServerRunner.post(app.getString(R.string.fcbaseUrl) + "api/POS/PosRedemption/CreatePosRedemption", "key", "YOUR_API_KEY",
                new JSONObject().put("appTag", "FFCP").put("custId", Integer.parseInt(MARIAM_MEMBER)).put("totalPoint", 500).put("totalQty", 1)
                        .put("totalAmount", 5).put("invoiceNo", "null"));
        BraveTiaCheckoutCodeVerificationActivity screen = Robolectric.buildActivity(BraveTiaCheckoutCodeVerificationActivity.class,
                new Intent(app, BraveTiaCheckoutCodeVerificationActivity.class).putExtra("response", created).putExtra("redeemItems", "[]")).setup().get();
        View root = screen.findViewById(android.R.id.content);
        int[] boxes = {R.id.txtCode1, R.id.txtCode2, R.id.txtCode3, R.id.txtCode4, R.id.txtCode5, R.id.txtCode6};

        // Resend: a new redemption, whose code goes to the member's phone.
        screen.findViewById(R.id.txtResend).performClick();
        StoreServerRunner.toast("We sent a code to 55246810.");
        typeCode(root, "999999", boxes);
        screen.findViewById(R.id.butVerify).performClick();
        StoreServerRunner.toast("Enter a valid OTP");
        typeCode(root, "135790", boxes);   // config.till_otp of store.json
        screen.findViewById(R.id.butVerify).performClick();

        assertEquals("5", StoreServerRunner.started(app, BraveTiaCheckoutOTPSuccess.class).getStringExtra("amount"));
        assertEquals(before - 500, balance());
    }

    /** Types a code, a digit a box. */
    static void typeCode(View root, String code, int... boxes) {
        for (int i = 0; i < boxes.length; i++) {
            ((EditText) root.findViewById(boxes[i])).setText(code.substring(i, i + 1));
        }
    }

    /** Mariam's points, as the loyalty club holds them. */
    static long balance() throws Exception {
        return LoyaltyJobsTest.fc2("customer/Details", new JSONObject().put("customer_id", MARIAM_MEMBER)).getJSONObject("data").getLong("available_point");
    }
}
