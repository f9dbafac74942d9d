/*
 * Robolectric tests that drive the checkout screens as a customer would, against the store server
 * that StoreServerRunner starts once for the class. Before each test the customer is logged in and
 * the server cart is emptied, so each test's cart holds only what that test adds through the
 * server. A typical path adds a product on the server and taps Checkout in the cart listing. It
 * then builds each activity from the intent the previous screen started, waits for views that fill
 * in asynchronously, and finally checks the result on the server through the order view, order
 * tracking or wallet endpoints. The shared helpers find views by text, confirm the delivery slot
 * dialog, wait for a request-for-result and read an order back.
 */
package com.syvidor.app;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.syvidor.app.mainDilalogFragments.AddressBottomDialogFragment;
import com.syvidor.app.mn_activity.Ced_ViewOrder;
import com.syvidor.app.mn_cart_listing.Ced_CartListing;
import com.syvidor.app.mn_checkout_addon.CardPaymentActivity;
import com.syvidor.app.mn_checkout_addon.EwalletShippingAndPaymentMethodListActivity;
import com.syvidor.app.mn_checkout_addon.ProceesOrder;
import com.syvidor.app.mn_checkout_addon.ShippingAndPaymentMethodListActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.account.LoginPreferences;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The checkout jobs: from the cart's Checkout button through the shipping and
 * payment screen, placing the order and paying for it, as the seeded customer against the
 * stand-in server. The screen is a phone's, tall enough for the cart's rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class CheckoutJobsTest {

    /**
     * The test application, set again before each test and passed to every StoreServerRunner call
     * that needs a context.
     */
    Application app;

    @BeforeClass
    public static void server() throws Exception {
        // Runs once before any test in the class, so all tests share one server.
        StoreServerRunner.start();
    }

    @Before
    public void logIn() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The splash step runs before logging in, and the cart is cleared only after the login.
        StoreServerRunner.runSplash(app);
        StoreServerRunner.logIn(app);
        // Clearing the cart here keeps an earlier test's items from changing a later test's totals
        // and method lists.
        StoreServerRunner.asCustomer(app, "checkout/clearcart", "");
    }

    /** Opens the cart as its buttons do, taps Checkout and returns the intent of the checkout screen it starts. */
    Intent checkoutFromTheCart(Class<? extends Activity> checkout) throws Exception {
        // Robolectric only records the activities a screen starts, so each next screen is built by
        // hand from the intent that started() hands back.
        Ced_CartListing cart = Robolectric.buildActivity(Ced_CartListing.class).setup().get();
        ListView rows = cart.findViewById(R.id.MageNative_cartlist);
        // Checkout is tapped only after the list has rows, because the cart fills in after setup
        // returns.
        StoreServerRunner.waitFor("the cart's rows", () -> rows.getChildCount() > 0);
        cart.findViewById(R.id.MageNative_checkout).performClick();
        return StoreServerRunner.started(app, checkout);
    }

    /** The text views under a view whose text, trimmed, is the given one. */
    static List<View> withText(View root, String text) {
        // Walks the tree depth first and keeps matches in that order, so get(0) is the first match
        // in layout order; with no match the list is empty.
        List<View> out = new ArrayList<>();
        // Any TextView subclass can match, including buttons and switches, and the text is trimmed
        // before it is compared.
        if (root instanceof TextView && ((TextView) root).getText().toString().trim().equals(text)) {
            out.add(root);
        }
        // A non-TextView root adds nothing itself; it only passes the search on to its children.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(withText(((ViewGroup) root).getChildAt(i), text));
            }
        }
        return out;
    }

    @Test
    public void checkoutWithAddressSlotShippingAndCashOnDeliveryPlacesTheOrder() throws Exception {
        StoreServerRunner.asCustomer(app, "checkout/add", "&product_id=201&qty=4");
        Intent next = checkoutFromTheCart(ShippingAndPaymentMethodListActivity.class);
        ShippingAndPaymentMethodListActivity checkout = Robolectric.buildActivity(ShippingAndPaymentMethodListActivity.class, next).setup().get();

        TextView address = checkout.findViewById(R.id.txtName);
        ViewGroup shipping = checkout.findViewById(R.id.radiogroup_shipping);
        ViewGroup payments = checkout.findViewById(R.id.radiogroup);
        TextView slot = checkout.findViewById(R.id.textTimeSlot);
        // The address, slot, shipping methods and payment methods load separately, so the test
        // waits for all four before it taps anything: one shipping group with two options, and a
        // Cash On Delivery label.
        StoreServerRunner.waitFor("address, slot, shipping and payment methods", () -> address.getText().toString().equals("Building No. 12 (Doha)")
                && slot.getText().toString().equals(" (09:00 - 12:00)") && shipping.getChildCount() == 1
                && ((ViewGroup) shipping.getChildAt(0)).getChildCount() == 2 && !withText(payments, "Cash On Delivery").isEmpty());

        // Index 0 of the single shipping group is taken to be standard delivery, and the next line
        // checks that by its label.
        SwitchCompat standard = (SwitchCompat) ((ViewGroup) shipping.getChildAt(0)).getChildAt(0);
        assertEquals("QR-10.0 Delivery", standard.getText().toString().trim());
        standard.performClick();
        // Choosing standard delivery sets the total to QR 36.0, the same 36.00 that the server
        // later reports as the grand total.
        assertEquals("QR 36.0", ((TextView) checkout.findViewById(R.id.txtTotalAmount)).getText().toString());
        ((View) withText(payments, "Cash On Delivery").get(0).getParent()).performClick();
        checkout.findViewById(R.id.continueshipping).performClick();
        // Continue puts up a slot confirmation dialog, and the order step starts only once that
        // dialog is saved.
        confirmSlot();

        Intent placing = StoreServerRunner.started(app, ProceesOrder.class);
        Robolectric.buildActivity(ProceesOrder.class, placing).setup();
        // ProceesOrder places the order and then starts the confirmation, whose "id" extra is the
        // order id used to read the order back.
        Intent done = StoreServerRunner.started(app, Ced_ViewOrder.class);
        Ced_ViewOrder confirmation = Robolectric.buildActivity(Ced_ViewOrder.class, done).setup().get();
        String shown = ((TextView) confirmation.findViewById(R.id.MageNative_finalorderid)).getText().toString();
        assertTrue(shown, shown.startsWith("Your order No. is "));

        JSONObject order = orderView(done.getStringExtra("id"));
        assertEquals(shown, "Your order No. is " + order.getString("increment_id"));
        assertEquals("Standard delivery", order.getString("shipping_method"));
        assertEquals("Cash On Delivery", order.getString("method_title"));
        assertEquals("36.00", order.getString("grandtotal"));
        // Placing the order must also empty the server-side cart.
        assertTrue(StoreServerRunner.serverCart(app).isEmpty());
    }

    @Test
    public void theAddressSheetRecreatedWithTheCheckoutClosesItself() throws Exception {
        StoreServerRunner.asCustomer(app, "checkout/add", "&product_id=201&qty=4");
        ActivityController<ShippingAndPaymentMethodListActivity> checkout = Robolectric.buildActivity(ShippingAndPaymentMethodListActivity.class,
                checkoutFromTheCart(ShippingAndPaymentMethodListActivity.class)).setup();
        TextView address = checkout.get().findViewById(R.id.txtName);
        StoreServerRunner.waitFor("the address", () -> address.getText().toString().equals("Building No. 12 (Doha)"));
        checkout.get().findViewById(R.id.changeAddress).performClick();
        // The sheet is made to show before the recreate, so the assertion below checks that it was
        // removed rather than that it never opened.
        StoreServerRunner.fragment(checkout.get(), AddressBottomDialogFragment.class);
        // Re-created by the system, as on a rotation, the sheet has lost the addresses and its listener, so it closes rather than open empty.
        checkout.recreate();
        assertTrue(checkout.get().getSupportFragmentManager().getFragments().stream().noneMatch(AddressBottomDialogFragment.class::isInstance));
    }

    @Test
    public void payFromMyBalanceInAnotherDeliverySlot() throws Exception {
        LoginPreferences session = new LoginPreferences(app);
        // The wallet URL is built from the session's base URL and customer id, and its response
        // body is parsed as a bare number.
        String walletUrl = session.getBaseUrl() + "rest/V1/custom/web-app-api/get-customer-wallet-amount?customer_id=" + session.getCustomerId();
        // The balance is read before anything is added to the cart, so the check at the end
        // measures only this order.
        double balance = Double.parseDouble(StoreServerRunner.get(app, walletUrl));
        StoreServerRunner.asCustomer(app, "checkout/add", "&product_id=201&qty=4");
        ShippingAndPaymentMethodListActivity checkout = Robolectric.buildActivity(ShippingAndPaymentMethodListActivity.class, checkoutFromTheCart(ShippingAndPaymentMethodListActivity.class)).setup().get();
        ViewGroup shipping = checkout.findViewById(R.id.radiogroup_shipping);
        View wallet = checkout.findViewById(R.id.myWalletContainer);
        TextView slot = checkout.findViewById(R.id.textTimeSlot);
        StoreServerRunner.waitFor("shipping methods, slot and balance", () -> shipping.getChildCount() == 1
                && ((ViewGroup) shipping.getChildAt(0)).getChildCount() == 2 && wallet.isShown() && slot.getText().length() > 0);
        ((ViewGroup) shipping.getChildAt(0)).getChildAt(0).performClick();

        checkout.findViewById(R.id.changeSlot).performClick();
        // The latest dialog is the slot sheet that Change Slot just opened.
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView times = sheet.findViewById(R.id.recyclerViewTimeSlot);
        // The slot list fills in asynchronously; the test expects exactly three slots.
        StoreServerRunner.waitFor("the time slots", () -> times.getChildCount() == 3);
        // Index 1 is the 12:00 - 15:00 slot, which the slot field then shows with a leading space
        // and in parentheses.
        times.getChildAt(1).findViewById(R.id.container).performClick();
        sheet.findViewById(R.id.btnMySlot).performClick();
        assertEquals(" (12:00 - 15:00)", slot.getText().toString());

        wallet.performClick();
        // Paying from the balance brings the amount left to pay from QR 36.0 down to QR 0.0.
        assertEquals("QR 0.0", ((TextView) checkout.findViewById(R.id.txtTotalAmount)).getText().toString());
        checkout.findViewById(R.id.continueshipping).performClick();
        String confirm = confirmSlot();
        // The dialog shows the same slot in 12-hour form, 12:00 PM to 3:00 PM, followed by the
        // date.
        assertTrue(confirm, confirm.startsWith("Your delivery slot is\n12:00 PM to 3:00 PM\non "));
        Robolectric.buildActivity(ProceesOrder.class, StoreServerRunner.started(app, ProceesOrder.class)).setup();
        Intent done = StoreServerRunner.started(app, Ced_ViewOrder.class);

        // The balance must drop by exactly the 36 order total; the 0.001 tolerance absorbs
        // rounding in the parsed doubles.
        assertEquals(balance - 36, Double.parseDouble(StoreServerRunner.get(app, walletUrl)), 0.001);
        JSONObject track = new JSONArray(StoreServerRunner.asCustomer(app, "customer/trackorder", "&order_id=" + done.getStringExtra("id")))
                .getJSONObject(0).getJSONObject("data").getJSONObject("orderdata");
        // Tracking stores the chosen slot in 24-hour form without the parentheses.
        assertEquals("12:00 - 15:00", track.getString("delivery_time"));
    }

    @Test
    public void aTopUpChecksOutOnTheEwalletScreenWithACard() throws Exception {
        // The top-up product's id is read from a string resource, and the amount of 25 sent here
        // becomes both the QR 25.0 shown and the 25.0 passed on.
        StoreServerRunner.asCustomer(app, "checkout/add", "&product_id=" + app.getString(R.string.ewalletid) + "&qty=1&wallet=true&wallet_amount=25");
        Intent next = checkoutFromTheCart(EwalletShippingAndPaymentMethodListActivity.class);
        EwalletShippingAndPaymentMethodListActivity checkout = Robolectric.buildActivity(EwalletShippingAndPaymentMethodListActivity.class, next).setup().get();
        ViewGroup payments = checkout.findViewById(R.id.radiogroup);
        StoreServerRunner.waitFor("the payment methods", () -> !withText(payments, "Credit Card").isEmpty());
        assertEquals("QR 25.0", ((TextView) checkout.findViewById(R.id.grandamount)).getText().toString());
        // A top-up is not delivered, so there is no slot to change.
        assertFalse(checkout.findViewById(R.id.changeSlot).isShown());
        ((View) withText(payments, "Credit Card").get(0).getParent()).findViewById(R.id.radiopayment).performClick();
        checkout.findViewById(R.id.continueshipping).performClick();

        Intent placing = StoreServerRunner.started(app, ProceesOrder.class);
        // The order step is told that this is an e-wallet order, that Credit Card maps to the code
        // chcybersource, and what amount to pay; the test does not go past ProceesOrder.
        assertTrue(placing.getBooleanExtra("ewallet", false));
        assertEquals("chcybersource", placing.getStringExtra("paymentcode"));
        assertEquals(25.0, placing.getDoubleExtra("totalAmountToPay", 0), 0.001);
    }

    @Test
    public void payByCardOnThePaymentPageAndSeeTheConfirmation() throws Exception {
        // The cart as the checkout screen leaves it when Credit Card and standard delivery are chosen.
        StoreServerRunner.asCustomer(app, "checkout/add", "&product_id=201&qty=4");
        // These two calls set the address, payment and shipping on the server, so ProceesOrder can
        // be started directly, without the checkout screen.
        StoreServerRunner.asCustomer(app, "checkout/savebillingshipping", "&Role=USER&address_id=1");
        StoreServerRunner.asCustomer(app, "checkout/saveshippingpayament", "&Role=USER&payment_method=chcybersource&shipping_method=flatrate_flatrate");
        // The extras are the ones ProceesOrder reads: payment code, delivery date (tomorrow, in
        // ISO form), slot, interval id, comment and amount.
        Intent placing = new Intent(app, ProceesOrder.class).putExtra("paymentcode", "chcybersource")
                .putExtra("deliveryDate", LocalDate.now().plusDays(1).toString()).putExtra("deliveryTime", "09:00 - 12:00")
                .putExtra("deliveryTIntervalId", "1").putExtra("deliveryComment", "").putExtra("totalAmountToPay", 36.0);
        ProceesOrder process = Robolectric.buildActivity(ProceesOrder.class, placing).setup().get();
        // A card payment makes ProceesOrder start the card page for a result rather than go
        // straight to the confirmation.
        ShadowActivity.IntentForResult card = waitForResultRequest(process, CardPaymentActivity.class);

        CardPaymentActivity payment = Robolectric.buildActivity(CardPaymentActivity.class, card.intent).setup().get();
        // The card screen opens a dialog on start, and its "no" button dismisses it so the WebView
        // can be used.
        ShadowDialog.getLatestDialog().findViewById(R.id.but_no).performClick();
        WebView page = payment.findViewById(R.id.webView);
        // The page the WebView loads, and its "Pay now" link, as a browser follows them.
        String html = StoreServerRunner.get(app, shadowOf(page).getLastLoadedUrl());
        Matcher pay = Pattern.compile("href=\"([^\"]+)\">Pay now").matcher(html);
        assertTrue(html, pay.find());
        // The link is resolved against the page's URL, and HTML-escaped ampersands are turned back
        // into query separators first.
        HttpURLConnection paid = (HttpURLConnection) new URL(new URL(shadowOf(page).getLastLoadedUrl()), pay.group(1).replace("&amp;", "&")).openConnection();
        // Reading the stream sends the request; HttpURLConnection follows redirects by default, so
        // getURL() below is the address where the request ended up.
        paid.getInputStream().close();
        // Reporting that final URL as a page start is what makes the card screen finish with its
        // result.
        shadowOf(page).getWebViewClient().onPageStarted(page, paid.getURL().toString(), null);
        assertTrue(payment.isFinishing());

        // Robolectric does not hand results back by itself, so the card screen's result code and
        // intent are passed to ProceesOrder here.
        shadowOf(process).receiveResult(card.intent, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        Intent done = StoreServerRunner.started(app, Ced_ViewOrder.class);
        Ced_ViewOrder confirmation = Robolectric.buildActivity(Ced_ViewOrder.class, done).setup().get();
        JSONObject order = orderView(done.getStringExtra("id"));
        assertEquals("Your order No. is " + order.getString("increment_id"),
                ((TextView) confirmation.findViewById(R.id.MageNative_finalorderid)).getText().toString());
        // After the card payment the order's status label is Processing.
        assertEquals("Processing", order.getString("orderlabel"));
        assertEquals("Credit Card", order.getString("method_title"));
    }

    @Test
    public void aDownloadableOnlyCartIsPaidForItsTotalWithoutDelivery() throws Exception {
        // The links parameter is a JSON object that is URL-encoded before it goes into the query.
        StoreServerRunner.asCustomer(app, "checkout/add", "&product_id=605&links=" + URLEncoder.encode("{\"0\":\"52\"}", StandardCharsets.UTF_8));
        ShippingAndPaymentMethodListActivity checkout = Robolectric.buildActivity(ShippingAndPaymentMethodListActivity.class, checkoutFromTheCart(ShippingAndPaymentMethodListActivity.class)).setup().get();
        ViewGroup shipping = checkout.findViewById(R.id.radiogroup_shipping);
        ViewGroup payments = checkout.findViewById(R.id.radiogroup);
        StoreServerRunner.waitFor("shipping and payment methods", () -> shipping.getChildCount() == 1
                && ((ViewGroup) shipping.getChildAt(0)).getChildCount() == 2 && !withText(payments, "Credit Card").isEmpty());
        ((ViewGroup) shipping.getChildAt(0)).getChildAt(0).performClick();
        ((View) withText(payments, "Credit Card").get(0).getParent()).performClick();
        checkout.findViewById(R.id.continueshipping).performClick();
        confirmSlot();

        ProceesOrder process = Robolectric.buildActivity(ProceesOrder.class, StoreServerRunner.started(app, ProceesOrder.class)).setup().get();
        // The order already exists when the card page is requested, and its id travels in the card
        // intent.
        Intent card = waitForResultRequest(process, CardPaymentActivity.class).intent;
        JSONObject order = orderView(card.getStringExtra("id"));
        // The card page is asked for the order's own total: the cards, with no delivery.
        assertEquals("22.00", order.getString("grandtotal"));
        // On this path the amount arrives as a string extra, so it is parsed before it is
        // compared.
        assertEquals(22.0, Double.parseDouble(card.getStringExtra("totalAmountToPay")), 0.001);
    }

    @Test
    public void checkoutRulesPaymentAndTermsBeforeTheOrder() throws Exception {
        StoreServerRunner.asCustomer(app, "checkout/add", "&product_id=201&qty=4");
        ShippingAndPaymentMethodListActivity checkout = Robolectric.buildActivity(ShippingAndPaymentMethodListActivity.class, checkoutFromTheCart(ShippingAndPaymentMethodListActivity.class)).setup().get();
        ViewGroup shipping = checkout.findViewById(R.id.radiogroup_shipping);
        ViewGroup payments = checkout.findViewById(R.id.radiogroup);
        StoreServerRunner.waitFor("shipping and payment methods", () -> shipping.getChildCount() == 1
                && ((ViewGroup) shipping.getChildAt(0)).getChildCount() == 2 && !withText(payments, "Cash On Delivery").isEmpty());
        View placeOrder = checkout.findViewById(R.id.continueshipping);

        ((ViewGroup) shipping.getChildAt(0)).getChildAt(0).performClick();
        // With shipping chosen but no payment method, Place Order only shows a toast.
        placeOrder.performClick();
        StoreServerRunner.toast(app.getString(R.string.selectpaymentfirst));

        ((View) withText(payments, "Cash On Delivery").get(0).getParent()).performClick();
        ((CompoundButton) checkout.findViewById(R.id.fcAgreeTC)).setChecked(false);
        placeOrder.performClick();
        StoreServerRunner.toast(app.getString(R.string.termsconditions));
        // Idling the main looper runs anything that was posted, so a ProceesOrder start would be
        // queued before the check.
        shadowOf(Looper.getMainLooper()).idle();
        // Every started intent is drained, the earlier ones included, and none may target
        // ProceesOrder.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertNotEquals(new ComponentName(app, ProceesOrder.class), i.getComponent());
        }
    }

    /** The server's order view of the customer's order with this id. */
    JSONObject orderView(String id) throws Exception {
        // The response is a JSON array whose first element holds data.orderview, and that array's
        // first entry is the order.
        return new JSONArray(StoreServerRunner.asCustomer(app, "customer/orderview", "&order_id=" + id))
                .getJSONObject(0).getJSONObject("data").getJSONArray("orderview").getJSONObject(0);
    }

    /** Confirms the delivery slot dialog that Continue shows, and returns what it said. */
    static String confirmSlot() {
        // The dialog that Continue posts appears only after the main looper runs its queue.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String said = ((TextView) dialog.findViewById(R.id.txt_content)).getText().toString();
        // The save button confirms the slot, and the order step starts from this click.
        dialog.findViewById(R.id.but_save).performClick();
        return said;
    }

    /** Waits for the screen to start the given one for a result, passing over others started before, and returns that request. */
    static ShadowActivity.IntentForResult waitForResultRequest(Activity screen, Class<? extends Activity> started) throws InterruptedException {
        // A one-element array lets the lambda hand out the request it finds.
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        StoreServerRunner.waitFor(started.getSimpleName() + " started for a result", () -> {
            // Each pass drains requests until it finds a match; any non-matching requests are
            // dropped and cannot be seen again.
            for (ShadowActivity.IntentForResult next; (next = shadowOf(screen).getNextStartedActivityForResult()) != null; ) {
                // Requests are matched by component, so a request for any other activity is passed
                // over.
                if (new ComponentName(screen, started).equals(next.intent.getComponent())) {
                    request[0] = next;
                    return true;
                }
            }
            return false;
        });
        return request[0];
    }
}
