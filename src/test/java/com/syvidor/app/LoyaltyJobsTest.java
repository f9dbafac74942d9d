/*
 * Drives the loyalty features end to end under Robolectric against the server that
 * StoreServerRunner starts: paying part of an order with points, linking or creating a membership,
 * the membership and voucher QR codes, turning points into vouchers or partner points, and
 * lucky-draw receipt entry. Each test signs in through runSplash and logIn, opens real screens,
 * clicks their views and polls with waitFor until the asynchronous answers reach the UI.
 * Assertions then compare what is shown with what the server reports, often re-read straight from
 * the loyalty API through fc2 rather than through the app. Tests that recreate a screen check that
 * sheets needing constructor arguments close instead of coming back empty.
 */
package com.syvidor.app;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.syvidor.app.mainHelper.LoadingDialog;
import com.syvidor.app.mainfragments.Receipt.ReceiptActivity;
import com.syvidor.app.mn_app_navigation.Ced_NavigationActivity;
import com.syvidor.app.mn_bravetia.BraveTiaAddNumDialogFragment;
import com.syvidor.app.mn_bravetia.BraveTiaCreateAccountDialogFragment;
import com.syvidor.app.mn_bravetia.BraveTiaHistoryActivity;
import com.syvidor.app.mn_bravetia.BraveTiaSuccessLoginDialogFragment;
import com.syvidor.app.mn_bravetia.BraveTiaVerificationDialogFragment;
import com.syvidor.app.mn_bravetia.FCEarnedHistoryFragment;
import com.syvidor.app.mn_bravetia.FCRedeemHistoryFragment;
import com.syvidor.app.mn_bravetia.FcQrDialogFragment;
import com.syvidor.app.mn_bravetia.LinkBraveTiaActivity;
import com.syvidor.app.mn_bravetia.RedeemBottomDialogFragment;
import com.syvidor.app.mn_checkout_addon.ShippingAndPaymentMethodListActivity;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.account.LoginPreferences;
import app.bravetia.ui.CreateClaimConfirmDialog;
import app.bravetia.ui.FamilyLoginConfirmDialog;

import static com.syvidor.app.StoreServerRunner.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The loyalty jobs: pay at checkout with loyalty points, join or link a loyalty
 * account, show the membership QR code, see points and history and turn points into vouchers,
 * convert points to the partner's points, and enter a shop receipt in the lucky draw; each through
 * the app's screens against the stand-in server's loyalty, partner and lucky-draw APIs.
 */
@RunWith(RobolectricTestRunner.class)
public class LoyaltyJobsTest {

    // The seeded customer Sara is a linked club member (70001, account 1000070001) and registered for
    // the lucky draw; Omar's number belongs to a member (70002) not yet linked to his shop account.
    static final String OMAR = "omar@example.com", OMAR_PASSWORD = "secret456";

    /**
     * Starts the shared server once for the whole class, before any test, so every test talks to
     * the same seeded data.
     */
    @BeforeClass
    public static void server() throws Exception {
        StoreServerRunner.start();
    }

    @Test
    public void checkoutPaysTheOrderWithLoyaltyPoints() throws Exception {
        // Splash first, then sign-in, so the session holds the base URL, store and customer that
        // the later screens and requests read.
        Application app = RuntimeEnvironment.getApplication();
        StoreServerRunner.runSplash(app);
        StoreServerRunner.logIn(app);
        // Empties the server-side cart so the totals asserted below come only from the two items
        // added next.
        StoreServerRunner.asCustomer(app, "checkout/clearcart", "");
        // Eggs and a bottle of water, QR 20, and QR 10 standard delivery.
        StoreServerRunner.asCustomer(app, "checkout/add", "&product_id=204&qty=1");
        StoreServerRunner.asCustomer(app, "checkout/add", "&product_id=403&qty=1");
        // Reads the member's balance straight from the loyalty API, so the expected figures do not
        // depend on what earlier tests spent.
        long points = fc2("customer/Details", new JSONObject().put("customer_id", 70001)).getJSONObject("data").getLong("available_point");
        // 100 points pay QR 1, capped at the QR 30 order total; for example 2550 points give
        // min(25, 30) = 25, so QR 25 paid with 2500 points.
        long pay = Math.min(points / 100, 30);

        Ced_NavigationActivity nav = Robolectric.buildActivity(Ced_NavigationActivity.class).setup().get();
        ((BottomNavigationView) nav.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.tab_cart);
        // The grand total is QR 20.00 here because delivery is only chosen on the checkout screen.
        StoreServerRunner.waitFor("the cart", () -> ((TextView) nav.findViewById(R.id.grandamount)).getText().toString().equals("QAR 20.00"));
        nav.findViewById(R.id.MageNative_checkout).performClick();
        // Built from the Intent that StoreServerRunner.started returns for the checkout class,
        // after the click above asked for it.
        ShippingAndPaymentMethodListActivity checkout = Robolectric.buildActivity(ShippingAndPaymentMethodListActivity.class,
                StoreServerRunner.started(app, ShippingAndPaymentMethodListActivity.class)).setup().get();
        ViewGroup shipping = checkout.findViewById(R.id.radiogroup_shipping);
        // Waits for the first delivery row and its child view to exist, since the methods load
        // asynchronously; the first choice is then clicked.
        StoreServerRunner.waitFor("the delivery methods", () -> shipping.getChildCount() > 0 && ((ViewGroup) shipping.getChildAt(0)).getChildCount() > 0);
        ((ViewGroup) shipping.getChildAt(0)).getChildAt(0).performClick();
        TextView available = checkout.findViewById(R.id.txtFCAvailAmount);
        // The points row only shows its amount once delivery is set, so this also checks that
        // choosing delivery made the points usable.
        StoreServerRunner.waitFor("what the points can pay", () -> available.getText().toString().equals("QR " + pay));

        checkout.findViewById(R.id.linearFC).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        // The prompt states both currency and points; with 2550 points it reads QR 25 and 2500 of
        // your 2550 points.
        assertEquals("Pay QR " + pay + " of this order with your loyalty points?\n" + (pay * 100) + " of your " + points + " points will be used.",
                ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        // button1 is the dialog's positive button, which applies the points.
        ask.findViewById(android.R.id.button1).performClick();

        StoreServerRunner.waitFor("the points applied", () -> checkout.findViewById(R.id.linearFCSummery).getVisibility() == View.VISIBLE);
        // The summary line is built from a double, so QR 25 shows as "QR -25.0".
        assertEquals("QR -" + (double) pay, ((TextView) checkout.findViewById(R.id.txtFCAmountTopaySummery)).getText().toString());
        // The remaining total is the QR 30 order less the points; with pay 25 this is "QR 5.0".
        assertEquals("QR " + (30.0 - pay), ((TextView) checkout.findViewById(R.id.txtTotalAmount)).getText().toString());
        // The server balance must have dropped by exactly pay * 100, showing the points were
        // actually deducted and not only displayed.
        assertEquals(points - pay * 100, fc2("customer/Details", new JSONObject().put("customer_id", 70001)).getJSONObject("data").getLong("available_point"));
    }

    @Test
    public void joinLinksTheClubAccountOfTheCustomersNumber() throws Exception {
        // Signs in as the second seeded customer, whose phone number has a membership not yet
        // linked to his shop account.
        Application app = RuntimeEnvironment.getApplication();
        StoreServerRunner.runSplash(app);
        StoreServerRunner.logIn(app, OMAR, OMAR_PASSWORD);
        Ced_NavigationActivity nav = moreTab();
        TextView row = nav.findViewById(R.id.txtBraveTia);
        // An unlinked account shows the join-or-link label; after linking, the same row is
        // expected to change its text.
        assertEquals("Join or Link Loyalty Points", row.getText().toString());

        nav.findViewById(R.id.relativeFCAccount).performClick();
        // The row finds the member for the customer's number and opens the welcome sheet showing
        // that member's name.
        DialogFragment found = StoreServerRunner.fragment(nav, BraveTiaSuccessLoginDialogFragment.class);
        assertTrue(StoreServerRunner.texts(found.getView()).contains("Name: Omar Khalid"));
        found.getView().findViewById(R.id.butClaimAccount).performClick();
        // Claiming asks for confirmation in a separate dialog, which arrives asynchronously, hence
        // the wait.
        StoreServerRunner.waitFor("the claim confirmation", () -> ShadowDialog.getLatestDialog() instanceof CreateClaimConfirmDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();

        // The same row view now shows the linked label, so the screen updates in place without
        // being rebuilt.
        assertEquals("Loyalty Points", row.getText().toString());
        // The link is stored in the session's FC details under FCUserId.
        assertEquals("70002", new LoginPreferences(app).getFcDetails().get("FCUserId"));
        // The shop now reports the link at sign-in.
        JSONObject login = post(app, "rest/V1/mobiconnect/customer/login", new JSONObject().put("email", OMAR).put("password", OMAR_PASSWORD));
        JSONObject fc = login.getJSONObject("data").getJSONArray("customer").getJSONObject(0).getJSONObject("fc_login");
        assertEquals("true", fc.getString("success"));
        assertEquals("70002", fc.getString("bravetia_id"));
    }

    @Test
    public void theClubsPhoneEntryCodeJoinAndWelcomeSheetsRecreatedWithTheirScreenCloseThemselves() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StoreServerRunner.runSplash(app);
        StoreServerRunner.logIn(app);
        // The link screen is built directly with a plain Intent; it serves here only as host and
        // listener for the four sheets.
        ActivityController<LinkBraveTiaActivity> screen = Robolectric.buildActivity(LinkBraveTiaActivity.class, new Intent(app, LinkBraveTiaActivity.class)).setup();
        // The sheets as the link screen opens them: the phone entry when the customer has no number, the code for a number
        // not yet verified, the join for a number with no member, the welcome for a found member.
        new BraveTiaAddNumDialogFragment(screen.get()).show(screen.get().getSupportFragmentManager(), "TAG");
        // The sheets take the number, and the welcome sheet also the member, through constructors,
        // which the system cannot repeat when it restores them.
        new BraveTiaVerificationDialogFragment("55123456", screen.get()).show(screen.get().getSupportFragmentManager(), "TAG");
        new BraveTiaCreateAccountDialogFragment("55123456", screen.get()).show(screen.get().getSupportFragmentManager(), "TAG");
        new BraveTiaSuccessLoginDialogFragment("70001", "55123456", "Sara Ahmed", 500, 5, "1000070001", screen.get()).show(screen.get().getSupportFragmentManager(), "WELCOME");
        // Each lookup confirms that sheet is really attached before the recreation below.
        StoreServerRunner.fragment(screen.get(), BraveTiaAddNumDialogFragment.class);
        StoreServerRunner.fragment(screen.get(), BraveTiaVerificationDialogFragment.class);
        StoreServerRunner.fragment(screen.get(), BraveTiaCreateAccountDialogFragment.class);
        StoreServerRunner.fragment(screen.get(), BraveTiaSuccessLoginDialogFragment.class);
        // Re-created by the system, as on a rotation, the sheets have lost the screen as their listener, the number and the
        // member, so they close rather than go on without them.
        screen.recreate();
        // Passes only if every one of the four sheet types is gone from the rebuilt fragment
        // manager.
        assertTrue(screen.get().getSupportFragmentManager().getFragments().stream()
                .noneMatch(f -> f instanceof BraveTiaAddNumDialogFragment || f instanceof BraveTiaVerificationDialogFragment
                        || f instanceof BraveTiaCreateAccountDialogFragment || f instanceof BraveTiaSuccessLoginDialogFragment));
    }

    @Test
    public void homeLoyaltyButtonShowsTheMembershipQrCode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StoreServerRunner.runSplash(app);
        StoreServerRunner.logIn(app);
        ActivityController<Ced_NavigationActivity> nav = Robolectric.buildActivity(Ced_NavigationActivity.class).setup();
        // The home screen's loyalty button opens the QR sheet without leaving the navigation
        // screen.
        nav.get().findViewById(R.id.butFC).performClick();

        FcQrDialogFragment sheet = StoreServerRunner.fragment(nav.get(), FcQrDialogFragment.class);
        assertTrue(StoreServerRunner.texts(sheet.getView()).contains("Sara Ahmed"));
        // "Q", the date and time (yyMMddHHmmss), then the member's account number.
        String code = qrText((ImageView) sheet.getView().findViewById(R.id.imgFcQrCode));
        // The time digits change on each run, so only their count of 12 is checked, followed by
        // the fixed account number.
        assertTrue(code, code.matches("Q\\d{12}1000070001"));
        // Re-created by the system with the sheet open, as on a rotation, the screen brings the sheet back, and it still
        // shows the member's code, read again from the session.
        nav.recreate();
        // Unlike the link sheets, this sheet survives recreation and rebuilds its content from the
        // stored session.
        FcQrDialogFragment again = StoreServerRunner.fragment(nav.get(), FcQrDialogFragment.class);
        assertTrue(StoreServerRunner.texts(again.getView()).contains("Sara Ahmed"));
        String recreated = qrText((ImageView) again.getView().findViewById(R.id.imgFcQrCode));
        assertTrue(recreated, recreated.matches("Q\\d{12}1000070001"));
    }

    @Test
    public void pointsTurnIntoAVoucherShownWithItsQrCode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // historyScreen has already waited for the balance, the default selection and the partner
        // terms.
        BraveTiaHistoryActivity history = historyScreen(app);
        TextView available = history.findViewById(R.id.txtFcAvailPoints);
        long before = Long.parseLong(available.getText().toString());
        // The shown balance must equal the API's value before anything is redeemed.
        assertEquals(before, fc2("customer/Details", new JSONObject().put("customer_id", 70001)).getJSONObject("data").getLong("available_point"));

        // The least that can be redeemed is preselected: 500 points worth QR 5.
        history.findViewById(R.id.redeemButFC).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The message splits points and value across two lines with a newline.
        assertEquals("You are about to redeem 500\npoints worth QR 5", ((TextView) confirm.findViewById(R.id.txtMessage)).getText().toString());
        confirm.findViewById(R.id.butConfirm).performClick();

        // Waits for the balance label to fall by the 500 redeemed points; for example 2550 becomes
        // 2050.
        StoreServerRunner.waitFor("the new balance", () -> available.getText().toString().equals(String.valueOf(before - 500)));
        // The voucher number is only known from the toast, so its format is matched first.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().matches("Voucher FCV\\d+ worth QR 5 was created\\."));
        // Splitting "Voucher FCV123 worth QR 5 was created." on spaces puts the voucher number at
        // index 1.
        String voucher = ShadowToast.getTextOfLatestToast().split(" ")[1];
        // The vouchers tab, reloaded, lists the server's vouchers, this one first; tapping it opens it with its QR code and live status.
        int held = fc2("voucher/List", new JSONObject().put("customer_id", 70001).put("page", 1).put("limit", 20)).getJSONArray("data").length();
        // One-element array so the lambda, which can only capture effectively final locals, can
        // hand the found list back to the test.
        RecyclerView[] vouchers = new RecyclerView[1];
        // listOf returns null until the fragment's view exists, so the condition retries until the
        // list is attached, filled to the server's count and laid out.
        StoreServerRunner.waitFor("the voucher list", () -> (vouchers[0] = listOf(history, FCEarnedHistoryFragment.class)) != null
                && vouchers[0].getAdapter() != null && vouchers[0].getAdapter().getItemCount() == held && vouchers[0].getChildCount() > 0);
        // The first row is clicked, which assumes the list puts the newest voucher first, as the
        // comment above states.
        vouchers[0].getChildAt(0).findViewById(R.id.linearVoucher).performClick();
        DialogFragment sheet = StoreServerRunner.fragment(history, RedeemBottomDialogFragment.class);
        assertTrue(StoreServerRunner.texts(sheet.getView()).contains("Voucher No. " + voucher));
        // The share icon becomes visible only after the voucher's status has been fetched, so it
        // marks that load as done.
        StoreServerRunner.waitFor("the voucher's status", () -> sheet.getView().findViewById(R.id.imgShare).getVisibility() == View.VISIBLE);
        // The sheet's QR code encodes just the voucher number.
        assertEquals(voucher, qrText((ImageView) sheet.getView().findViewById(R.id.imgFcQrCode)));
        // The transactions tab shows the points it took first.
        sheet.dismiss();
        ((ViewPager) history.findViewById(R.id.MageNative_pager)).setCurrentItem(1);
        RecyclerView[] transactions = new RecyclerView[1];
        StoreServerRunner.waitFor("the transactions", () -> (transactions[0] = listOf(history, FCRedeemHistoryFragment.class)) != null
                && transactions[0].getChildCount() > 0);
        // The top transaction row must describe this redemption, so the newest entry comes first
        // there too.
        assertTrue(StoreServerRunner.texts(transactions[0].getChildAt(0)).contains("500 points successfully converted to QR 5.00"));
    }

    @Test
    public void aVoucherSheetRecreatedWithItsScreenClosesItself() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StoreServerRunner.runSplash(app);
        StoreServerRunner.logIn(app);
        // Opened directly with a plain Intent; the voucher list loads by itself for the signed-in
        // member.
        ActivityController<BraveTiaHistoryActivity> screen = Robolectric.buildActivity(BraveTiaHistoryActivity.class, new Intent(app, BraveTiaHistoryActivity.class)).setup();
        RecyclerView[] vouchers = new RecyclerView[1];
        StoreServerRunner.waitFor("the voucher list", () -> (vouchers[0] = listOf(screen.get(), FCEarnedHistoryFragment.class)) != null
                && vouchers[0].getChildCount() > 0);
        vouchers[0].getChildAt(0).findViewById(R.id.linearVoucher).performClick();
        // Confirms the voucher sheet is attached before the recreation.
        StoreServerRunner.fragment(screen.get(), RedeemBottomDialogFragment.class);
        // Re-created by the system, as on a rotation, the sheet has lost its voucher, so it closes rather than show an empty one.
        screen.recreate();
        // After recreation no RedeemBottomDialogFragment may remain in the rebuilt fragment
        // manager.
        assertTrue(screen.get().getSupportFragmentManager().getFragments().stream().noneMatch(RedeemBottomDialogFragment.class::isInstance));
    }

    @Test
    public void pointsConvertToPartnerPoints() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BraveTiaHistoryActivity history = historyScreen(app);
        // Balance before converting, read from the screen, to compare with the server afterwards.
        long before = Long.parseLong(((TextView) history.findViewById(R.id.txtFcAvailPoints)).getText().toString());
        // The partner's least amount, 10 Garveto points, at 10 loyalty points each.
        assertEquals("10", ((TextView) history.findViewById(R.id.txtSelectedNjmPoints)).getText().toString());
        assertEquals("100", ((TextView) history.findViewById(R.id.txtSelectedNjmAmount)).getText().toString());

        history.findViewById(R.id.redeemButNjm).performClick();
        // The conversion dialog is built after a request, so the wait is for a dialog that has the
        // partner ID field.
        StoreServerRunner.waitFor("the conversion dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.txtID) != null);
        Dialog convert = ShadowDialog.getLatestDialog();
        // The partner ID shown is the one historyScreen waited for on the history screen.
        assertEquals("GV880012345", ((TextView) convert.findViewById(R.id.txtID)).getText().toString());
        assertEquals("You are about to convert\n100 points to \n10 Garveto points", ((TextView) convert.findViewById(R.id.txtContent)).getText().toString());
        convert.findViewById(R.id.butConfirm).performClick();

        // Waits for a dialog other than the conversion dialog that has a message field, that is,
        // the success dialog.
        StoreServerRunner.waitFor("the success dialog", () -> ShadowDialog.getLatestDialog() != convert
                && ShadowDialog.getLatestDialog().findViewById(R.id.txtMessage) != null);
        assertEquals("You have successfully \nredeemed 100 points", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtMessage)).getText().toString());
        JSONObject details = fc2("customer/Details", new JSONObject().put("customer_id", 70001)).getJSONObject("data");
        // The server balance must fall by exactly the 100 points converted.
        assertEquals(before - 100, details.getLong("available_point"));
        // The first entry of the member's transaction list must be this conversion's description.
        JSONObject last = fc2("transaction/List", new JSONObject().put("customer_id", 70001).put("page", 1).put("limit", 20))
                .getJSONArray("data").getJSONObject(0);
        assertEquals("100 points converted to 10 Garveto points", last.getString("transfer_desc"));
    }

    @Test
    public void shopReceiptEntersTheLuckyDraw() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StoreServerRunner.runSplash(app);
        StoreServerRunner.logIn(app);
        Ced_NavigationActivity nav = Robolectric.buildActivity(Ced_NavigationActivity.class).setup().get();
        // The coupon frame on the home screen opens the receipt entry screen.
        nav.findViewById(R.id.frameCoupon).performClick();
        ReceiptActivity receipt = Robolectric.buildActivity(ReceiptActivity.class,
                StoreServerRunner.started(app, ReceiptActivity.class)).setup().get();
        // Sara is registered for the draw, so only the receipt number is asked for.
        StoreServerRunner.waitFor("the profile lookup", () -> receipt.findViewById(R.id.linearQid).getVisibility() == View.GONE);

        ((EditText) receipt.findViewById(R.id.txtReceipt)).setText("D07202403160001234568");
        receipt.findViewById(R.id.butConfirm).performClick();
        // The confirmation quotes the receipt and the amount the draw holds for it.
        assertEquals("Thank you! Receipt D07202403160001234568 of QR 88.25 is in the lucky draw.", alertMessage());
        // The draw now holds it: the same receipt can't enter twice.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        ((EditText) receipt.findViewById(R.id.txtReceipt)).setText("D07202403160001234568");
        receipt.findViewById(R.id.butConfirm).performClick();
        // Entering the same receipt a second time is refused.
        assertEquals("This receipt is already in the draw.", alertMessage());
    }

    @Test
    public void aNewcomerJoinsTheClubAndRegistersForTheDraw() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // No sign-in here; the new customer is created first and then signed in.
        StoreServerRunner.runSplash(app);
        // A shop customer whose verified number neither the club nor the draw knows.
        String phone = "55440011", email = "newcomer.loyalty@example.com";
        // Creates a shop customer with a phone number that no member and no draw registration has
        // yet.
        StoreServerRunner.newCustomer(app, new JSONObject().put("firstname", "Nadia").put("lastname", "Saleh")
                .put("email", email).put("password", "secret789").put("customer_telephone", phone).put("gender", "2"));
        StoreServerRunner.logIn(app, email, "secret789");

        // Join: no member has the number, so the app offers a new membership, made on Create and confirmed.
        Ced_NavigationActivity nav = moreTab();
        nav.findViewById(R.id.relativeFCAccount).performClick();
        // With no member for the number, the row opens the create sheet instead of the welcome
        // sheet.
        StoreServerRunner.fragment(nav, BraveTiaCreateAccountDialogFragment.class).getView().findViewById(R.id.butCreateAccount).performClick();
        // Creating a membership asks for confirmation in its own dialog, which arrives
        // asynchronously.
        StoreServerRunner.waitFor("the membership confirmation", () -> ShadowDialog.getLatestDialog() instanceof FamilyLoginConfirmDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        // Waits until the row shows the linked label, set once the new membership is created and
        // stored.
        StoreServerRunner.waitFor("the linked membership", () -> ((TextView) nav.findViewById(R.id.txtBraveTia)).getText().toString().equals("Loyalty Points"));
        // Looks up the new member by phone directly on the loyalty base URL, with the
        // x-access-token header.
        JSONObject member = new JSONObject(post(app.getString(R.string.fcbaseUrl) + "api/WebStore/WebStoreRedemption/CustomerDetails",
                "x-access-token", app.getString(R.string.xaccesstoken), new JSONObject().put("phonenumber", phone)));
        assertEquals("Nadia Saleh", member.getString("custname"));
        // The member ID saved in the session must be the one the loyalty service assigned.
        assertEquals(member.getString("custId"), new LoginPreferences(app).getFcDetails().get("FCUserId"));

        // The draw: not registered, so nationality and an 11-digit Qatar ID come first, each checked, and a 21-character receipt.
        ReceiptActivity receipt = Robolectric.buildActivity(ReceiptActivity.class, new Intent(app, ReceiptActivity.class)).setup().get();
        // The QID section is shown from the start; the lookup's loading dialog closes when the draw has answered.
        Dialog lookup = ShadowDialog.getLatestDialog();
        // The lookup is finished when that dialog is a LoadingDialog that is no longer showing.
        StoreServerRunner.waitFor("the profile lookup", () -> lookup instanceof LoadingDialog && !lookup.isShowing());
        assertEquals(View.VISIBLE, receipt.findViewById(R.id.linearQid).getVisibility());
        EditText nationality = receipt.findViewById(R.id.txtNationality), qid = receipt.findViewById(R.id.edt_NationalID), number = receipt.findViewById(R.id.txtReceipt);
        number.setText("D07202403170001234569");
        // The checks run one after another: with a valid receipt and no nationality, the
        // nationality error comes first.
        receipt.findViewById(R.id.butConfirm).performClick();
        assertEquals("Please choose nationality", String.valueOf(nationality.getError()));
        nationality.performClick();
        // Nationality is picked from a list dialog rather than typed.
        StoreServerRunner.pickFromList(ShadowDialog.getLatestDialog(), "Qatar");
        assertEquals("Qatar", nationality.getText().toString());
        // Ten digits fail the ID check, which needs 11.
        qid.setText("2906340000");
        receipt.findViewById(R.id.butConfirm).performClick();
        assertEquals("Please enter a valid qatar ID", String.valueOf(qid.getError()));
        // An 11-digit ID passes, and a 20-character receipt then fails the receipt check.
        qid.setText("29063400077");
        number.setText("D0720240317000123456");
        receipt.findViewById(R.id.butConfirm).performClick();
        assertEquals("Please enter a valid receipt number", String.valueOf(number.getError()));
        // The 21-character receipt passes, so the entry goes through.
        number.setText("D07202403170001234569");
        receipt.findViewById(R.id.butConfirm).performClick();
        assertEquals("Thank you! Receipt D07202403170001234569 of QR 132.00 is in the lucky draw.", alertMessage());
        // Once registered by this entry, the QID section is hidden again.
        assertEquals(View.GONE, receipt.findViewById(R.id.linearQid).getVisibility());
    }

    @Test
    public void voucherPointsStayBetweenTheMinimumAndTheBalance() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BraveTiaHistoryActivity history = historyScreen(app);
        long balance = Long.parseLong(((TextView) history.findViewById(R.id.txtFcAvailPoints)).getText().toString());
        // Decreasing below the 500 minimum is refused with a toast, leaving the selection at 500.
        history.findViewById(R.id.decreaseQtyFC).performClick();
        assertEquals("Minimum points must be 500", ShadowToast.getTextOfLatestToast());
        // Clicks increase until the screen refuses with "Insufficient point", stopping after 1000
        // clicks so the loop always ends.
        for (int i = 0; i < 1000 && !"Insufficient point".equals(ShadowToast.getTextOfLatestToast()); i++) history.findViewById(R.id.increaseQtyFC).performClick();
        // Whole lots of 100 points, QR 1 each, up to the balance.
        assertEquals(String.valueOf(balance / 100 * 100), ((TextView) history.findViewById(R.id.txtSelectedFcPoints)).getText().toString());
        assertEquals(String.valueOf(balance / 100), ((TextView) history.findViewById(R.id.txtSelectedFcAmount)).getText().toString());
        // The partner's least: 10 Garveto points, for 100 loyalty points.
        history.findViewById(R.id.decreaseQtyNjm).performClick();
        // The partner minimum is expressed in loyalty points, 100, matching 10 partner points.
        assertEquals("Minimum points must be 100", ShadowToast.getTextOfLatestToast());
    }

    /** The navigation screen on its More tab, as the bottom bar opens it. */
    static Ced_NavigationActivity moreTab() throws InterruptedException {
        // A fresh navigation screen; selecting the tab then loads the More content asynchronously.
        Ced_NavigationActivity nav = Robolectric.buildActivity(Ced_NavigationActivity.class).setup().get();
        ((BottomNavigationView) nav.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.tab_more);
        // Done only when the loyalty row both exists and is visible.
        StoreServerRunner.waitFor("the More tab", () -> nav.findViewById(R.id.relativeFCAccount) != null
                && nav.findViewById(R.id.relativeFCAccount).getVisibility() == View.VISIBLE);
        return nav;
    }

    /** Sara signed in, on the loyalty screen as the More tab's loyalty row opens it, with her balance and the partner's terms loaded. */
    static BraveTiaHistoryActivity historyScreen(Application app) throws Exception {
        // Always signs in as the default seeded member, whose membership is linked.
        StoreServerRunner.runSplash(app);
        StoreServerRunner.logIn(app);
        Ced_NavigationActivity nav = moreTab();
        // Guards that the member is linked, so the row opens the history screen and not a join
        // sheet.
        assertEquals("Loyalty Points", ((TextView) nav.findViewById(R.id.txtBraveTia)).getText().toString());
        nav.findViewById(R.id.relativeFCAccount).performClick();
        // Built with the Intent that StoreServerRunner.started returns for the class after the row
        // click.
        BraveTiaHistoryActivity history = Robolectric.buildActivity(BraveTiaHistoryActivity.class,
                StoreServerRunner.started(app, BraveTiaHistoryActivity.class)).setup().get();
        // Three separate loads have to finish: the numeric balance, the default 500-point
        // selection and the partner ID.
        StoreServerRunner.waitFor("the balance and the partner's terms", () ->
                ((TextView) history.findViewById(R.id.txtFcAvailPoints)).getText().toString().matches("\\d+")
                        && ((TextView) history.findViewById(R.id.txtSelectedFcPoints)).getText().toString().equals("500")
                        && ((TextView) history.findViewById(R.id.txtGarveto_ID)).getText().toString().equals("GV880012345"));
        return history;
    }

    /** The list of the screen's fragment of the given class, once its view is made. */
    static RecyclerView listOf(FragmentActivity screen, Class<? extends Fragment> type) {
        // Returns the first fragment of the given type whose view is made; null means not yet, so
        // callers poll it inside waitFor.
        for (Fragment f : screen.getSupportFragmentManager().getFragments())
            if (type.isInstance(f) && f.getView() != null) return f.getView().findViewById(R.id.recycler_view);
        return null;
    }

    /** The message of the alert the screen shows next. */
    static String alertMessage() throws InterruptedException {
        // Remembers the dialog that is latest when called, so the wait only accepts a dialog shown
        // after it.
        Dialog before = ShadowDialog.getLatestDialog();
        StoreServerRunner.waitFor("the alert", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().isShowing());
        // Reads the standard alert message view, android.R.id.message.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** The text of the QR code an image shows. */
    static String qrText(ImageView image) throws Exception {
        // The image's drawable has to be a BitmapDrawable; the pixels are read from its bitmap.
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Copies every ARGB pixel row by row, with the stride equal to the width.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // ZXing turns the pixels into luminance, binarizes them and decodes; it throws if no QR
        // code is found.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    /** What the loyalty API at R.string.fc_redeem_baseUrl answers to a POST made as the app makes it. */
    static JSONObject fc2(String path, JSONObject body) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Sends the x-access-key header with the key from resources, so the test queries the
        // loyalty server the same way the app does.
        return new JSONObject(post(app.getString(R.string.fc_redeem_baseUrl) + path, "x-access-key", app.getString(R.string.xaccesskey), body));
    }
}
