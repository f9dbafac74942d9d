/*
 * Drives the app's order, store, sharing, FAQ, information and contact screens under Robolectric:
 * each test builds real activities, clicks their views, and checks the texts shown, the intents
 * started, toasts and dialogs. The static helpers chain together. myOrders runs the splash and the
 * login, then follows the dashboard's click into the order history. orderList waits for a tab's
 * rows and lays the list out, so row and details can find child views. moreTab returns the
 * navigation screen with its More tab open and the record of started screens emptied. Order
 * numbers, statuses and totals are those the store server returns.
 */
package com.syvidor.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.syvidor.app.mnMore.FAQActivity;
import com.syvidor.app.mnMore.PdfActivity;
import com.syvidor.app.mnMore.TermsConditionsActivity;
import com.syvidor.app.mn_activity.Ced_StoreView;
import com.syvidor.app.mn_activity.ContactUsActivity;
import com.syvidor.app.mn_activity.SplashActivity;
import com.syvidor.app.mn_app_navigation.Ced_NavigationActivity;
import com.syvidor.app.mn_customer.Ced_AccountDashboard;
import com.syvidor.app.mn_customer.Ced_Login;
import com.syvidor.app.mn_orders.Ced_Orderview;
import com.syvidor.app.mn_orders.OrderActiveFragment;
import com.syvidor.app.mn_orders.OrderHistoryActivity;
import com.syvidor.app.mn_orders.OrderPastfragment;
import com.syvidor.app.mn_orders.TrackActiveChildFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.List;

import app.account.LoginPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs on orders, settings, information and support: my orders, track or cancel an
 * order, switch store, invite friends, FAQ, About us / Terms / Privacy, contact
 * us; each through the app's own screens against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class OrdersAndInfoJobsTest {

    /**
     * Runs once before any test of the class, so every test here talks to the same started server.
     */
    @BeforeClass
    public static void server() throws Exception {
        StoreServerRunner.start();
    }

    /** Opens My orders from the account dashboard, as the signed-in customer does. */
    static OrderHistoryActivity myOrders(Application app) throws Exception {
        // The session is set up first, because the dashboard and the order history read the
        // signed-in customer.
        StoreServerRunner.runSplash(app);
        StoreServerRunner.logIn(app);
        Activity dashboard = Robolectric.buildActivity(Ced_AccountDashboard.class).setup().get();
        // The click only asks for OrderHistoryActivity, and Robolectric does not launch it. So the
        // intent the app requested is fetched and the activity is built from it, keeping any
        // extras the dashboard put on it.
        dashboard.findViewById(R.id.MageNative_MyOrders).performClick();
        return Robolectric.buildActivity(OrderHistoryActivity.class,
                StoreServerRunner.started(app, OrderHistoryActivity.class)).setup().get();
    }

    /** An order tab's list once its rows have come from the server, laid out. */
    static ExpandableListView orderList(FragmentActivity screen, Class<? extends Fragment> tab) throws Exception {
        // The list is looked up inside the tab fragment's own view, which
        // StoreServerRunner.fragment finds on the screen for the given fragment class.
        ExpandableListView list = StoreServerRunner.fragment(screen, tab).getView().findViewById(R.id.MageNative_orderlist);
        // A non-null adapter is taken as the sign that the tab's server reply is in. The label
        // names this wait in any failure message.
        StoreServerRunner.waitFor(tab.getSimpleName() + "'s orders", () -> list.getExpandableListAdapter() != null);
        return layOut(list);
    }

    /**
     * List views create their child rows only during layout, so this forces a measure and layout
     * pass at an exact 1080 by 4000 pixels. Rows that would fall below 4000 pixels are not
     * created. The same view is returned so the call can be chained.
     */
    static <V extends View> V layOut(V view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
        return view;
    }

    /** The row of the list that shows the given text. */
    static View row(ExpandableListView list, String text) {
        // Only laid-out rows are children, so this searches what fits in the forced layout, and
        // the first row whose texts include the given one is returned.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (StoreServerRunner.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        // The failure lists every text of the list, to show what was there instead.
        throw new AssertionError(text + " not among " + StoreServerRunner.texts(list));
    }

    /** The navigation screen after the start, with its More tab. */
    static Ced_NavigationActivity moreTab(Application app) throws Exception {
        StoreServerRunner.runSplash(app);
        Ced_NavigationActivity nav = Robolectric.buildActivity(Ced_NavigationActivity.class).setup().get();
        // Tapping the tab may ask for other screens, and the wait below holds until the FAQ row is
        // in the view tree.
        nav.findViewById(R.id.tab_more).performClick();
        StoreServerRunner.waitFor("the More tab", () -> nav.findViewById(R.id.faqSection) != null);
        // Drains every started-activity record, so a test's later getNextStartedActivity returns
        // only what its own click started.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        return nav;
    }

    static List<String> shown(Activity screen) {
        // Collects the texts of the whole window through the decor view, not of one list, so
        // toolbar and header texts are included.
        return StoreServerRunner.texts(screen.getWindow().getDecorView());
    }

    /** The texts of an order's details, opened from its row once its items have come. */
    static List<String> details(Application app, ExpandableListView list, String order) throws InterruptedException {
        // The click on the row's order area asks for Ced_Orderview. That screen is then built from
        // the requested intent, so it opens the order the row passed.
        row(list, order).findViewById(R.id.linearOrder).performClick();
        Ced_Orderview detail = Robolectric.buildActivity(Ced_Orderview.class,
                StoreServerRunner.started(app, Ced_Orderview.class)).setup().get();
        RecyclerView items = detail.findViewById(R.id.MageNative_orderplaced);
        // The items come in a later reply, so the wait comes before the forced layout that creates
        // their rows; reading earlier would miss the item names.
        StoreServerRunner.waitFor("the ordered items", () -> items.getAdapter() != null);
        layOut(items);
        return shown(detail);
    }

    @Test
    public void viewMyOrdersAndOrderDetails() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        OrderHistoryActivity orders = myOrders(app);
        List<String> active = StoreServerRunner.texts(orderList(orders, OrderActiveFragment.class));
        // The active tab shows order 000000102 with status Processing and the amount 31.95. The
        // list's texts are the failure message.
        assertTrue(active.toString(), active.contains("000000102") && active.contains("Processing") && active.contains("31.95"));
        ExpandableListView past = orderList(orders, OrderPastfragment.class);
        // An active order must not appear among the past ones as well.
        assertFalse(StoreServerRunner.texts(past).contains("000000102"));

        // Order 000000101 is opened from the past tab. Its details must include the status, the
        // payment method, both item names and the two amounts.
        List<String> shown = details(app, past, "000000101");
        for (String text : new String[]{"000000101", "Complete", "Cash On Delivery", "Fresh Milk 1 L", "White Bread Loaf", "16.00", "26.00"}) {
            assertTrue(text + " in " + shown, shown.contains(text));
        }

        // An ordered configurable product lists the option it was bought with.
        List<String> withOption = details(app, past, "000000104");
        assertTrue(withOption.toString(), withOption.contains("Mixed Nuts") && withOption.contains("500 g"));
    }

    @Test
    public void trackAndCancelAnActiveOrder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        OrderHistoryActivity orders = myOrders(app);
        // The track button inside the row of order 000000103 opens TrackActiveChildFragment on the
        // same order history screen, so the fragment is looked up on orders.
        row(orderList(orders, OrderActiveFragment.class), "000000103").findViewById(R.id.frameTrackOrder).performClick();
        // The tracking page's own views: the order rows show receipt numbers too.
        View track = StoreServerRunner.fragment(orders, TrackActiveChildFragment.class).getView();
        // The ETA text being filled in marks the tracking reply as arrived; the views are read
        // only after that.
        StoreServerRunner.waitFor("the order's tracking", () ->
                ((TextView) track.findViewById(R.id.txtEta)).getText().toString().equals("ETA: 12:00 - 15:00"));
        assertEquals("000000103", ((TextView) track.findViewById(R.id.txtReceiptNo)).getText().toString());
        assertEquals("Order placed", ((TextView) track.findViewById(R.id.txtFirstStepTitle)).getText().toString());

        // Cancel asks for confirmation in an alert dialog, and its positive button confirms.
        track.findViewById(R.id.butCancel).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the cancel the app asks for the order history again. Building it fresh makes both
        // tabs load again from the server.
        OrderHistoryActivity after = Robolectric.buildActivity(OrderHistoryActivity.class,
                StoreServerRunner.started(app, OrderHistoryActivity.class)).setup().get();
        assertEquals("Order cancelled", ShadowToast.getTextOfLatestToast());
        // The cancelled order moves to the past tab with status Canceled and leaves the active
        // tab.
        assertTrue(StoreServerRunner.texts(row(orderList(after, OrderPastfragment.class), "000000103")).contains("Canceled"));
        assertFalse(StoreServerRunner.texts(orderList(after, OrderActiveFragment.class)).contains("000000103"));
    }

    @Test
    public void anOrderBeingPreparedCantBeCancelledAndOrdersNeedASignIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        OrderHistoryActivity orders = myOrders(app);
        // Order 000000102 is the one shown as Processing in the active tab.
        row(orderList(orders, OrderActiveFragment.class), "000000102").findViewById(R.id.frameTrackOrder).performClick();
        View track = StoreServerRunner.fragment(orders, TrackActiveChildFragment.class).getView();
        StoreServerRunner.waitFor("the order's tracking", () ->
                ((TextView) track.findViewById(R.id.txtSecondStepTitle)).getText().toString().equals("Order confirmed"));
        // The cancel button is hidden as INVISIBLE, keeping its space, for an order past the first
        // step.
        assertEquals(View.INVISIBLE, track.findViewById(R.id.butCancel).getVisibility());

        // Signed out, My orders gives way to the login screen.
        new LoginPreferences(app).logout();
        // Built with no intent while signed out. The started call then looks for Ced_Login among
        // the screens the app asked for.
        Robolectric.buildActivity(OrderHistoryActivity.class).setup();
        StoreServerRunner.started(app, Ced_Login.class);
    }

    @Test
    public void switchStoreAndLanguage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Ced_NavigationActivity nav = moreTab(app);
        // The language row asks for Ced_StoreView, which is built from that request.
        nav.findViewById(R.id.language_section).performClick();
        Robolectric.buildActivity(Ced_StoreView.class, StoreServerRunner.started(app, Ced_StoreView.class)).setup();
        // The store choices appear as an alert dialog once the store list has loaded.
        StoreServerRunner.waitFor("the store list", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog stores = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("English", stores.getItems()[0].toString());
        try {
            // Choosing the second store restarts the app from SplashActivity with
            // FLAG_ACTIVITY_CLEAR_TASK, so the old screens are dropped. The choice is saved as
            // locale "ar".
            stores.clickOnItem(1);
            Intent restart = StoreServerRunner.started(app, SplashActivity.class);
            assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
            assertEquals("ar", new LoginPreferences(app).getStoreLocale());
            // The restarted start now runs in the chosen store.
            StoreServerRunner.runSplash(app);
            LoginPreferences session = new LoginPreferences(app);
            // After the restarted splash, the session holds store id 2 and a base URL ending in
            // the store's "/ar/" path.
            assertEquals("2", session.getStoreId());
            assertTrue(session.getBaseUrl(), session.getBaseUrl().endsWith("/ar/"));
        } finally {
            // Runs even when an assertion fails. It sets the server's store back to 1 through the
            // setstore request on the default base URL, so later tests start in the default store.
            StoreServerRunner.get(app, app.getString(R.string.base_url) + "default/rest/V1/mobiconnectstore/setstore/1");
        }
    }

    @Test
    public void inviteFriendsSharesTheAppsStoreLink() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        moreTab(app).findViewById(R.id.invitesection).performClick();
        // Because moreTab drained the earlier records, the next started activity is the one the
        // invite click asked for: a chooser.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a plain-text send intent whose text includes the app's store link
        // string.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(app.getString(R.string.appstoreurl)));
    }

    @Test
    public void readTheFaq() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        moreTab(app).findViewById(R.id.faqSection).performClick();
        FAQActivity faq = Robolectric.buildActivity(FAQActivity.class, StoreServerRunner.started(app, FAQActivity.class)).setup().get();
        ExpandableListView list = layOut(faq.findViewById(R.id.MageNative_faq));
        // The FAQ has 16 question groups; the first group's first text is the first question.
        assertEquals(16, list.getExpandableListAdapter().getGroupCount());
        assertEquals("I am having problems registering my account", StoreServerRunner.texts(list.getChildAt(0)).get(0));
        // Clicking the first group's view at position 0 expands it. Laying out again then creates
        // the answer row, whose texts include the faq_reachus string.
        list.performItemClick(list.getChildAt(0), 0, 0);
        layOut(list);
        assertTrue(list.isGroupExpanded(0));
        assertTrue(StoreServerRunner.texts(list).contains(app.getString(R.string.faq_reachus)));
    }

    @Test
    public void readAboutUsTermsAndPrivacy() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Ced_NavigationActivity nav = moreTab(app);
        // rows and titles are parallel arrays: rows[i] must open PdfActivity with toolbar title
        // titles[i].
        int[] rows = {R.id.aboutUsSection, R.id.termsAndConditionSection, R.id.privacyPolicySection};
        String[] titles = {"About Us", "Terms and Conditions", "Privacy Policy"};
        for (int i = 0; i < rows.length; i++) {
            nav.findViewById(rows[i]).performClick();
            Intent intent = StoreServerRunner.started(app, PdfActivity.class);
            // The asset the screen asks for is a PDF in the app (the viewer can't draw it here).
            try (InputStream pdf = app.getAssets().open(intent.getStringExtra("pdf_name"))) {
                // A PDF file starts with the bytes "%PDF", so reading the first four bytes checks
                // that the named asset is a PDF.
                assertEquals("%PDF", new String(pdf.readNBytes(4)));
            }
            // The screen is built from the requested intent, so its title comes from what the
            // row's click asked for.
            PdfActivity screen = Robolectric.buildActivity(PdfActivity.class, intent).setup().get();
            assertEquals(titles[i], ((TextView) screen.findViewById(R.id.txtToolbarName)).getText().toString());
        }
        // The static terms page that checkout and the loyalty club link to.
        List<String> terms = shown(Robolectric.buildActivity(TermsConditionsActivity.class).setup().get());
        assertTrue(terms.toString(), terms.contains("Terms and Conditions") && terms.contains("Registration"));
    }

    @Test
    public void contactUs() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        moreTab(app).findViewById(R.id.contactUsSection).performClick();
        ContactUsActivity contact = Robolectric.buildActivity(ContactUsActivity.class,
                StoreServerRunner.started(app, ContactUsActivity.class)).setup().get();
        // rows and opens are parallel arrays. Each row must start an intent with opens[i][0] as
        // action and a data string starting with opens[i][1]. The rate row must open the store
        // listing of this app's package.
        int[] rows = {R.id.linearCall, R.id.linearMail, R.id.linearInstagram, R.id.linearFacebook, R.id.linearRateUs};
        String[][] opens = {{Intent.ACTION_DIAL, "tel:"}, {Intent.ACTION_SENDTO, "mailto:"},
                {Intent.ACTION_VIEW, "https://www.instagram.com/"}, {Intent.ACTION_VIEW, "https://www.facebook.com/"},
                {Intent.ACTION_VIEW, "market://details?id=" + app.getPackageName()}};
        for (int i = 0; i < rows.length; i++) {
            contact.findViewById(rows[i]).performClick();
            // Each click is checked right away, so the next started activity is that click's
            // intent.
            Intent opened = shadowOf(app).getNextStartedActivity();
            assertEquals(opens[i][0], opened.getAction());
            assertTrue(opened.getDataString(), opened.getDataString().startsWith(opens[i][1]));
        }
        // No mail app on the device: the user is told.
        shadowOf(app).checkActivities(true);
        contact.findViewById(R.id.linearMail).performClick();
        assertEquals("Error to open email app", ShadowToast.getTextOfLatestToast());
    }
}
