package com.syvidor.app;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.firebase.messaging.RemoteMessage;
import com.syvidor.app.mn_activity.Ced_New_Product_Listing;
import com.syvidor.app.mn_activity.Ced_NoInternetconnection;
import com.syvidor.app.mn_activity.Ced_NoModule;
import com.syvidor.app.mn_activity.Ced_UnAuthourizedRequestError;
import com.syvidor.app.mn_activity.SplashActivity;
import com.syvidor.app.mn_activity.VPNActivity;
import com.syvidor.app.mn_api_requests.ConnectivityReceiver;
import com.syvidor.app.mn_app_navigation.Ced_NavigationActivity;
import com.syvidor.app.mn_customer.Ced_Login;
import com.syvidor.app.mn_notification.FcmTokenRegistrationService;
import com.syvidor.app.mn_notification.MyFirebaseMessagingService;
import com.syvidor.app.mn_product_page.Ced_NewProductView;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;

import app.account.CartPreferences;
import app.account.LoginPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app shell: the start (in-app update, cart badge), recovery from the error screens,
 * push notifications, each through the app's own screens against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {

    @BeforeClass
    public static void server() throws Exception {
        StoreServerRunner.start();
    }

    /** Hands a data message to the app's messaging service and returns the notification it posts. */
    static Notification push(Application app, String... keysAndValues) {
        Bundle data = new Bundle();
        data.putString("from", "/topics/news");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        return posted.isEmpty() ? null : posted.get(0);
    }

    static Intent target(Notification notification) {
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void startAnswersTheUpdateAndShowsTheCartCount() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StoreServerRunner.runSplash(app);
        // A guest's cart on the server holds a product, and the app keeps the cart's id.
        JSONObject cart = StoreServerRunner.post(app, "rest/V1/mobiconnect/checkout/add", new JSONObject().put("product_id", "102").put("qty", "2")
                .put("store_id", new LoginPreferences(app).getStoreId())).getJSONObject("cart_id");
        new CartPreferences(app).setCartId(cart.getString("cart_id"));
        String count = cart.getString("items_count");
        assertFalse(count.equals("0"));

        // The app store has an update: the splash opens the immediate update flow, which the user turns down.
        AppUpdateManager.setUpdateAvailability(2);
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)
                    .addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashActivity.class)).setup().get();
            ShadowActivity.IntentForResult[] update = new ShadowActivity.IntentForResult[1];
            StoreServerRunner.waitFor("the update flow", () -> {
                while ((update[0] = shadowOf(splash).getNextStartedActivityForResult()) != null && update[0].requestCode != 124) {
                }
                return update[0] != null;
            });
            assertEquals("market://details?id=" + app.getPackageName(), update[0].intent.getDataString());
            shadowOf(splash).receiveResult(update[0].intent, Activity.RESULT_CANCELED, null);
        } finally {
            AppUpdateManager.setUpdateAvailability(1);
        }
        // On to the navigation screen, whose cart badge shows the server's count.
        Ced_NavigationActivity nav = Robolectric.buildActivity(Ced_NavigationActivity.class,
                StoreServerRunner.started(app, Ced_NavigationActivity.class)).setup().get();
        TextView badge = nav.findViewById(R.id.notifcount);
        StoreServerRunner.waitFor("the cart count " + count, () -> badge.getText().toString().equals(count));
    }

    @Test
    public void aCustomerGoneFromTheServerIsSignedOutAtTheStart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StoreServerRunner.runSplash(app);
        LoginPreferences session = new LoginPreferences(app);
        // A session kept for an account the store no longer has.
        session.saveLogin("0123456789abcdef", "gone@example.com");
        session.setCustomerId("999");
        Robolectric.buildActivity(Ced_NavigationActivity.class).setup();
        Intent restart = StoreServerRunner.started(app, Ced_NavigationActivity.class);
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(session.isLoggedIn());
        assertEquals("0", Ced_NavigationActivity.cartItemsCount);
    }

    @Test
    public void errorScreensLeadBackToTheSplash() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Unauthorized, where the start ends: Continue restarts the splash.
        Intent unauthorized = StoreServerRunner.runSplash(app);
        ActivityController<Ced_UnAuthourizedRequestError> left = Robolectric.buildActivity(Ced_UnAuthourizedRequestError.class, unauthorized).setup();
        Activity screen = left.get();
        screen.findViewById(R.id.conti).performClick();
        StoreServerRunner.started(app, SplashActivity.class);
        // Left, it listens no more: a later change of the connection starts nothing from wherever the user is.
        left.pause();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        // A change of the connection while it is shown restarts the splash too.
        Robolectric.buildActivity(Ced_UnAuthourizedRequestError.class, unauthorized).setup();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        StoreServerRunner.started(app, SplashActivity.class);
        // Module off, opened as the splash opens it: Continue, or a change of the connection, restarts the splash.
        Intent moduleOff = new Intent(app, Ced_NoModule.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        screen = Robolectric.buildActivity(Ced_NoModule.class, moduleOff).setup().get();
        screen.findViewById(R.id.conti).performClick();
        StoreServerRunner.started(app, SplashActivity.class);
        ConnectivityReceiver.listener = null;
        Robolectric.buildActivity(Ced_NoModule.class, moduleOff).setup();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        StoreServerRunner.started(app, SplashActivity.class);

        // A VPN: the navigation screen's first request gives way to the VPN screen, which stays while
        // the VPN is on and restarts the splash when the user comes back with it off.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities plain = cm.getNetworkCapabilities(cm.getActiveNetwork()), vpn = ShadowNetworkCapabilities.newInstance();
        shadowOf(vpn).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), vpn);
        Ced_NavigationActivity nav = Robolectric.buildActivity(Ced_NavigationActivity.class).setup().get();
        ActivityController<VPNActivity> vpnScreen = Robolectric.buildActivity(VPNActivity.class,
                StoreServerRunner.started(app, VPNActivity.class)).setup();
        assertTrue(nav.isFinishing());
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        vpnScreen.get().findViewById(R.id.conti).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), plain);
        vpnScreen.pause().resume();
        StoreServerRunner.started(app, SplashActivity.class);

        // No connection at the start: the no-connection screen; Continue does nothing until the
        // connection is back, then restarts the splash.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // The splash ignores a loss within 500 ms of the clock's zero, which a device is long past.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        Intent offline = StoreServerRunner.runSplash(app);
        assertEquals(Ced_NoInternetconnection.class.getName(), offline.getComponent().getClassName());
        screen = Robolectric.buildActivity(Ced_NoInternetconnection.class, offline).setup().get();
        screen.findViewById(R.id.conti).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(cm).setActiveNetworkInfo(online);
        screen.findViewById(R.id.conti).performClick();
        StoreServerRunner.started(app, SplashActivity.class);
    }

    @Test
    public void pushNotificationOpensItsTarget() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StoreServerRunner.runSplash(app);
        Notification notification = push(app, "title", "Fresh apples", "message", "Red apples are in",
                "offers", "0", "link_type", "1", "link_id", "101");
        assertEquals("Fresh apples", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Red apples are in", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Android 12 and later refuse a PendingIntent that is neither mutable nor immutable.
        assertTrue(shadowOf(notification.contentIntent).isImmutable());

        Ced_NewProductView product = Robolectric.buildActivity(Ced_NewProductView.class, target(notification)).setup().get();
        StoreServerRunner.waitFor("the product page", () ->
                StoreServerRunner.texts(product.getWindow().getDecorView()).contains("Red Apples 1 kg"));
    }

    @Test
    public void pushNotificationRules() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StoreServerRunner.runSplash(app);
        String store = new LoginPreferences(app).getStoreId(), other = store.equals("2") ? "1" : "2";
        // An offer names a target per store: the entry for this app's store is the one opened.
        Notification offer = push(app, "title", "Bakery", "message", "Fresh bread", "offers", "1", "offer_value",
                "[{\"store_id\":\"" + other + "\",\"link_type\":\"1\",\"link_id\":\"101\"},"
                        + "{\"store_id\":\"" + store + "\",\"link_type\":\"2\",\"link_id\":\"30\"}]");
        assertEquals(Ced_New_Product_Listing.class.getName(), target(offer).getComponent().getClassName());
        assertEquals("30", target(offer).getStringExtra("ID"));
        // A message without an offers value opens its own link.
        assertEquals("101", target(push(app, "title", "Fresh apples", "message", "Red apples are in",
                "link_type", "1", "link_id", "101")).getStringExtra("product_id"));
        // An order's news opens the login screen while signed out.
        assertEquals(Ced_Login.class.getName(), target(push(app, "title", "Order", "message", "On its way",
                "offers", "0", "link_type", "4", "link_id", "2")).getComponent().getClassName());
        // With an image from the store, the picture is downloaded and shown.
        Notification picture = push(app, "title", "Deals", "message", "Weekend deals", "offers", "0",
                "image", new LoginPreferences(app).getLuckyDrawImageUrl());
        assertTrue(picture.extras.containsKey(Notification.EXTRA_PICTURE));
        assertEquals(Ced_NavigationActivity.class.getName(), target(picture).getComponent().getClassName());
        // A new token is handed to the registration service.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("token-1");
        assertEquals(FcmTokenRegistrationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
