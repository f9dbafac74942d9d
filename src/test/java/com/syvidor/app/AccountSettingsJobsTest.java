/*
 * Drives the account-settings jobs through the app's real activities under Robolectric and checks
 * each against what the server holds afterwards. A click only records the intent the app asked to
 * start; the test then builds that screen itself from the intent that StoreServerRunner.started
 * hands back, so each step depends on the one before it. Jobs that change or remove an account
 * make a fresh customer with newCustomer, which keeps the seeded customer's login working for the
 * other jobs. The static helpers read the server's address list, find a list row, move the map
 * camera, wait for the refine sheet and fake the phone's location. manageAddressBook and
 * emptyAddressBookUndeliverablePlaceAndRequiredFields chain them with the screens.
 */
package com.syvidor.app;

import android.app.Application;
import android.content.Intent;
import android.Manifest;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.syvidor.app.mn_app_navigation.Ced_NavigationActivity;
import com.syvidor.app.mn_customer.Ced_AccountDashboard;
import com.syvidor.app.mn_customer.Ced_AddAddress;
import com.syvidor.app.mn_customer.Ced_Addressbook;
import com.syvidor.app.mn_customer.Ced_UpdateAddressbook;
import com.syvidor.app.mn_customer.MapsRefineActivity;
import com.syvidor.app.mainDilalogFragments.RefineLocFailBottomDialogFragment;
import com.syvidor.app.mainDilalogFragments.RefineLocSuccessBottomDialogFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.syvidor.app.mn_customer.ChangePasswordActivity;
import com.syvidor.app.mainDilalogFragments.DeleteAccountDialogFragment;
import com.syvidor.app.mn_wallet.Ced_Wallet;
import com.syvidor.app.mn_wallet.Ced_Wallet_History;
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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.account.LoginPreferences;

import static com.syvidor.app.StoreServerRunner.loginStatus;
import static com.syvidor.app.StoreServerRunner.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account settings jobs: change password, log out, delete my account, the address book (list,
 * add with the map, edit, delete), saved cards and the wallet; each through the app's screens
 * against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingsJobsTest {

    /**
     * Runs once before any test in this class, so every job can reach the server from its first
     * call.
     */
    @BeforeClass
    public static void server() throws Exception {
        // Each test still runs the splash itself, so this start only has to bring the server up.
        StoreServerRunner.start();
    }

    /** Signs in through the login screen (after the splash) and opens the account dashboard as the More tab does. */
    static Ced_AccountDashboard dashboard(Application app, String email, String password) throws Exception {
        // Signing in comes first so the session is already saved when the dashboard is created and
        // set up; setup() runs the whole create-start-resume cycle.
        StoreServerRunner.logIn(app, email, password);
        return Robolectric.buildActivity(Ced_AccountDashboard.class, new Intent(app, Ced_AccountDashboard.class)).setup().get();
    }

    /** A customer of its own with a verified number, made on the server for a job that changes or removes the account; returns its email. */
    static String newCustomer(Application app, String password) throws Exception {
        String tag = String.valueOf(System.nanoTime() % 100_000_000L), email = "user" + tag + "@example.com";
        // %08d pads a short tag to the 8-digit phone the registration takes, so tag 4567 is sent
        // as "00004567".
        StoreServerRunner.newCustomer(app, new JSONObject().put("firstname", "Test").put("lastname", "User").put("email", email)
                .put("password", password).put("customer_telephone", String.format("%08d", Long.parseLong(tag))));
        // Only the email is returned; callers already hold the password they passed.
        return email;
    }

    /**
     * Uses its own customer, because the password is really changed on the server.
     */
    @Test
    public void changePassword() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StoreServerRunner.runSplash(app);
        String email = newCustomer(app, "first-pass1");
        Ced_AccountDashboard account = dashboard(app, email, "first-pass1");

        // The click only records the start request; the next line builds ChangePasswordActivity
        // from that recorded intent, so any extras the dashboard put in reach the screen.
        account.findViewById(R.id.relativeChangePassword).performClick();
        ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class,
                StoreServerRunner.started(app, ChangePasswordActivity.class)).setup().get();
        type(screen, R.id.MageNative_password, "first-pass1");
        type(screen, R.id.MageNative_new_password, "second-pass2");
        type(screen, R.id.MageNative_cnf_password, "second-pass2");
        screen.findViewById(R.id.butSave).performClick();

        // The save is answered by the server asynchronously; the screen finishing is the sign that
        // the change was accepted, and only then are the toast and the logins checked.
        StoreServerRunner.waitFor("the screen to close", screen::isFinishing);
        assertEquals("Password updated successfully", ShadowToast.getTextOfLatestToast());
        // The old password must now be refused ("exception") and the new one accepted, which
        // proves the server applied the change and didn't just show the toast.
        assertEquals("exception", loginStatus(app, email, "first-pass1"));
        assertEquals("success", loginStatus(app, email, "second-pass2"));
    }

    @Test
    public void logOut() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StoreServerRunner.runSplash(app);
        Ced_AccountDashboard account = dashboard(app, StoreServerRunner.EMAIL, StoreServerRunner.PASSWORD);
        // Uses the seeded customer; logging out leaves nothing on the server to undo.
        account.findViewById(R.id.MageNative_logout).performClick();

        Intent next = StoreServerRunner.started(app, Ced_NavigationActivity.class);
        // assertEquals on the whole flag set means any extra flag on the intent, or a missing one,
        // fails the job. This pair makes the navigation screen the root of a fresh task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        LoginPreferences session = new LoginPreferences(app);
        // Both the logged-in flag and the stored customer id must be cleared; a leftover id alone
        // fails the job.
        assertFalse(session.isLoggedIn());
        assertNull(session.getCustomerId());
    }

    @Test
    public void deleteMyAccount() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StoreServerRunner.runSplash(app);
        String email = newCustomer(app, "delete-me1");
        StoreServerRunner.logIn(app, email, "delete-me1");
        // The controller is kept, not just the activity, so the screen can be re-created further
        // down.
        ActivityController<Ced_AccountDashboard> screen = Robolectric.buildActivity(Ced_AccountDashboard.class, new Intent(app, Ced_AccountDashboard.class)).setup();

        screen.get().findViewById(R.id.MageNative_DeleteAccount).performClick();
        // Draining the main looper commits the dialog fragment's transaction; without it
        // findFragmentByTag("TAG") returns null.
        shadowOf(Looper.getMainLooper()).idle();
        // The height set on the sheet's main layout is recorded before the re-creation so it can
        // be compared afterwards.
        int height = screen.get().getSupportFragmentManager().findFragmentByTag("TAG").getView().findViewById(R.id.linearMain).getLayoutParams().height;
        // Turned, the phone re-creates the screen and the sheet, which keeps its height.
        Ced_AccountDashboard account = screen.recreate().get();
        // The re-created screen restores its fragments as it is set up; idling lets that
        // restoration and the sheet's layout finish before the sheet is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The same tag must find the sheet again after re-creation, which shows the fragment
        // manager restored it.
        DeleteAccountDialogFragment sheet = (DeleteAccountDialogFragment) account.getSupportFragmentManager().findFragmentByTag("TAG");
        assertEquals(height, sheet.getView().findViewById(R.id.linearMain).getLayoutParams().height);
        // The delete is clicked on the restored sheet, so the job also proves that sheet still
        // works after re-creation.
        sheet.getView().findViewById(R.id.delete).performClick();

        Intent next = StoreServerRunner.started(app, Ced_NavigationActivity.class);
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertEquals("Your account was deleted.", ShadowToast.getTextOfLatestToast());
        assertFalse(new LoginPreferences(app).isLoggedIn());
        // A refused login afterwards shows the account is gone on the server, not just signed out
        // locally.
        assertEquals("exception", loginStatus(app, email, "delete-me1"));
    }

    /** The signed-in customer's addresses that the server holds, by address id. */
    static Map<String, JSONObject> addresses(Application app) throws Exception {
        // Reply shape read here: a one-element array whose first object holds data.address. An
        // empty second argument sends the request with no extra parameters.
        JSONArray list = new JSONArray(StoreServerRunner.asCustomer(app, "customer/address", ""))
                .getJSONObject(0).getJSONObject("data").getJSONArray("address");
        // LinkedHashMap keeps the server's order, so the first value is the first address the
        // server lists. If the same address_id came twice, the later object would replace the
        // earlier one but keep its position.
        Map<String, JSONObject> out = new LinkedHashMap<>();
        // Keyed by address_id so tests can diff before and after by key and look up one address
        // directly.
        for (int i = 0; i < list.length(); i++) out.put(list.getJSONObject(i).getString("address_id"), list.getJSONObject(i));
        return out;
    }

    /** The address book's row that shows the address id, scrolled into view once the list is drawn. */
    static View row(Ced_Addressbook book, String addressId) throws InterruptedException {
        // ListView only creates children for the rows on screen, so each row has to be scrolled
        // into view before it can be read.
        ListView list = book.findViewById(R.id.MageNative_Addresslist);
        // Waits for the adapter and at least one drawn child; an empty book never gets there, and
        // waitFor decides how long that takes.
        StoreServerRunner.waitFor("the addresses", () -> list.getAdapter() != null && list.getChildCount() > 0);
        for (int p = 0; p < list.getAdapter().getCount(); p++) {
            // setSelection scrolls row p into view, and idling runs the layout that creates its
            // child view.
            list.setSelection(p);
            shadowOf(Looper.getMainLooper()).idle();
            // Child indexes count from the first visible row, so adapter position p is child p
            // minus firstVisiblePosition. With row 3 at the top, position 5 is child 2.
            View row = list.getChildAt(p - list.getFirstVisiblePosition());
            if (((TextView) row.findViewById(R.id.MageNative_client_id)).getText().toString().equals(addressId)) return row;
        }
        // Fails the job, naming the id, when no row shows that address.
        throw new AssertionError("no row shows address " + addressId);
    }

    /** The user pans the map: the stand-in's camera moves and, once it has rested, tells the app's idle listener. */
    static void pan(MapsRefineActivity screen, double lat, double lng) {
        // The idle lets the map fragment's pending work run first. getMapAsync then hands over the
        // map, and moveCamera jumps to the point at zoom 17 without animating.
        shadowOf(Looper.getMainLooper()).idle();
        ((MapFragment) screen.getFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(map -> map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 17)));
    }

    /** The sheet that shows the server's answer to the refine the app asks for once the camera has rested 2 s. */
    static View refined(MapsRefineActivity screen, Class<?> sheet) throws InterruptedException {
        // idleFor moves the main looper's clock 2 s ahead, so the refine request the app posts
        // after the camera rests becomes due right away instead of after real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Both the success sheet and the failure sheet are added under the tag "success". The wait
        // therefore checks the class so that the sheet the caller expects, and not just any sheet,
        // has arrived.
        StoreServerRunner.waitFor("the refined location", () -> sheet.isInstance(screen.getSupportFragmentManager().findFragmentByTag("success")));
        // Returns the sheet's view so callers can read its message or press its buttons.
        return screen.getSupportFragmentManager().findFragmentByTag("success").getView();
    }

    /** The phone knows where it is (central Doha), and the app may ask it. */
    static void locate(Application app) {
        // Both location permissions are granted so the app can read the position, whichever one it
        // checks.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // A GPS-provider fix carrying the current time, handed to the shadow LocationManager as
        // the phone's last known position.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(25.2854);
        here.setLongitude(51.5310);
        here.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(here);
    }

    @Test
    public void manageAddressBook() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StoreServerRunner.runSplash(app);
        // The location is set before any screen opens, so the map starts at the phone's position
        // and the reset on the refusal sheet has somewhere to go.
        locate(app);
        Ced_AccountDashboard account = dashboard(app, StoreServerRunner.EMAIL, StoreServerRunner.PASSWORD);
        // This snapshot is the baseline: the add is found by diffing ids against it, and the final
        // delete must restore exactly these ids.
        Map<String, JSONObject> before = addresses(app);
        // Takes the first listed address; the seeded customer must have at least one, or next()
        // throws.
        JSONObject seeded = before.values().iterator().next();

        // List: the server's addresses, one row each.
        account.findViewById(R.id.MageNative_MyAddressBook).performClick();
        Ced_Addressbook book = Robolectric.buildActivity(Ced_Addressbook.class, StoreServerRunner.started(app, Ced_Addressbook.class)).setup().get();
        List<String> shown = StoreServerRunner.texts(row(book, seeded.getString("address_id")));
        // The row is checked by containment, so labels or extra text around the name, street and
        // building don't matter.
        assertTrue(shown + "", shown.containsAll(List.of(seeded.getString("firstname"), seeded.getString("street_no"), seeded.getString("building_no"))));

        // Add: the map opens where the phone is; the user pans to Al Wakrah and confirms what the server refined.
        book.findViewById(R.id.MageNative_addAddress).performClick();
        // The add button starts the map screen; the confirmed refined place then starts the add
        // form.
        MapsRefineActivity map = Robolectric.buildActivity(MapsRefineActivity.class, StoreServerRunner.started(app, MapsRefineActivity.class)).setup().get();
        pan(map, 25.1700, 51.6000);
        refined(map, RefineLocSuccessBottomDialogFragment.class).findViewById(R.id.txtConfirmLoc).performClick();
        Ced_AddAddress form = Robolectric.buildActivity(Ced_AddAddress.class, StoreServerRunner.started(app, Ced_AddAddress.class)).setup().get();
        type(form, R.id.MageNative_User_firstname, "Sara");
        type(form, R.id.MageNative_User_LastName, "Office");
        type(form, R.id.MageNative_Phone, "55123456");
        type(form, R.id.MageNative_street_no, "340");
        type(form, R.id.MageNative_zone_no, "90");
        type(form, R.id.MageNative_client_building_no, "7");
        type(form, R.id.MageNative_client_flat_no, "12");
        // The save starts the address book again; the next line builds that restarted book.
        form.findViewById(R.id.MageNative_saveAddress).performClick();
        book = Robolectric.buildActivity(Ced_Addressbook.class, StoreServerRunner.started(app, Ced_Addressbook.class)).setup().get();
        // The saved toast is read only after the rebuilt book is set up.
        assertEquals(app.getString(R.string.saved), ShadowToast.getTextOfLatestToast());
        Map<String, JSONObject> after = addresses(app);
        // Removing the old ids leaves only what the save created; exactly one new address must
        // remain.
        after.keySet().removeAll(before.keySet());
        assertEquals(1, after.size());
        JSONObject added = after.values().iterator().next();
        String id = added.getString("address_id");
        // Region and region id come from the server's refine of the panned point, while the rest
        // comes from the form. The one list shows both parts in a single failure message.
        assertEquals(List.of("Al Wakrah", "3", "Office", "7", "12"), List.of(added.getString("region"), added.getString("region_id"),
                added.getString("lastname"), added.getString("building_no"), added.getString("flat_no")));
        // The stored latitude is the panned one to within 1e-6, so the pin's position reached the
        // server unchanged.
        assertEquals(25.1700, Double.parseDouble(added.getString("refine_latitude")), 1e-6);

        // Edit: the row's edit opens the form filled in; the user moves the pin to Doha and changes the building.
        row(book, id).findViewById(R.id.linearEdit).performClick();
        Ced_UpdateAddressbook edit = Robolectric.buildActivity(Ced_UpdateAddressbook.class, StoreServerRunner.started(app, Ced_UpdateAddressbook.class)).setup().get();
        assertEquals("340", ((EditText) edit.findViewById(R.id.MageNative_street_no)).getText().toString());
        // Tapping the map on the edit form asks for a result. The started intent is kept so the
        // map's answer can be delivered back against the same request.
        edit.findViewById(R.id.frameMap).performClick();
        Intent pick = StoreServerRunner.started(app, MapsRefineActivity.class);
        map = Robolectric.buildActivity(MapsRefineActivity.class, pick).setup().get();
        pan(map, 25.2860, 51.5320);
        refined(map, RefineLocSuccessBottomDialogFragment.class).findViewById(R.id.txtConfirmLoc).performClick();
        // Confirming the refined place finishes the map with a result instead of opening a new
        // form.
        assertTrue(map.isFinishing());
        // Robolectric does not route results between activities by itself; receiveResult hands the
        // map's result code and data to the edit screen's onActivityResult.
        shadowOf(edit).receiveResult(pick, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
        type(edit, R.id.MageNative_client_building_no, "9");
        edit.findViewById(R.id.MageNative_saveAddress).performClick();
        book = Robolectric.buildActivity(Ced_Addressbook.class, StoreServerRunner.started(app, Ced_Addressbook.class)).setup().get();
        // The same id must now hold the new region and building, while the street the user left
        // alone stays "340".
        JSONObject edited = addresses(app).get(id);
        assertEquals(List.of("Doha", "1", "9", "340"), List.of(edited.getString("region"), edited.getString("region_id"),
                edited.getString("building_no"), edited.getString("street_no")));

        // Delete, refused: the server takes no key of a session it doesn't know, and the row comes back.
        LoginPreferences session = new LoginPreferences(app);
        // The real session key is saved so it can be put back after the refused delete.
        String key = session.getPassword();
        // Swapping in a key the server doesn't know makes the next authenticated call fail while
        // the app still believes it is logged in.
        session.saveLogin("0123456789abcdef", StoreServerRunner.EMAIL);
        View refused = row(book, id);
        refused.findViewById(R.id.linearDelete).performClick();
        // Idling shows the confirmation dialog so ShadowDialog can return it.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the refusal the row must be visible again; the wait checks the same view object
        // that was clicked.
        StoreServerRunner.waitFor("the row again", () -> refused.getVisibility() == View.VISIBLE);
        // Restoring the real key lets the confirmed delete below, and any later job, authenticate
        // again.
        session.saveLogin(key, StoreServerRunner.EMAIL);

        // Delete, confirmed.
        row(book, id).findViewById(R.id.linearDelete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The returned intent is not used; the call only takes up the book's restart after the
        // confirmed delete, before the server's list is compared.
        StoreServerRunner.started(app, Ced_Addressbook.class);
        // The ids must equal the original snapshot, so the added address is gone and the seeded
        // ones are untouched.
        assertEquals(before.keySet(), addresses(app).keySet());
    }

    @Test
    public void addAddressMapSearchesBeforeLocationIsAllowed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StoreServerRunner.runSplash(app);
        // Location is on, but the app has not been allowed to read it yet.
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        dashboard(app, StoreServerRunner.EMAIL, StoreServerRunner.PASSWORD).findViewById(R.id.MageNative_MyAddressBook).performClick();
        Ced_Addressbook book = Robolectric.buildActivity(Ced_Addressbook.class, StoreServerRunner.started(app, Ced_Addressbook.class)).setup().get();
        book.findViewById(R.id.MageNative_addAddress).performClick();
        // The map is opened from the address book as in the add job, but with no position it can
        // read.
        MapsRefineActivity map = Robolectric.buildActivity(MapsRefineActivity.class, StoreServerRunner.started(app, MapsRefineActivity.class)).setup().get();
        type(map, R.id.edtSearchPlace, "Souq");
        // Idling lets the search on the typed text finish and the results list fill.
        shadowOf(Looper.getMainLooper()).idle();
        ListView found = map.findViewById(R.id.listSearchPlace);
        // The search must still return exactly two places for "Souq" even though the app can't
        // read the location.
        assertEquals(2, found.getAdapter().getCount());
    }

    @Test
    public void deleteASavedCard() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StoreServerRunner.runSplash(app);
        Ced_AccountDashboard account = dashboard(app, StoreServerRunner.EMAIL, StoreServerRunner.PASSWORD);
        // The expected cards are read from the server first; their order fixes which row index
        // shows which card.
        JSONArray cards = new JSONArray(StoreServerRunner.asCustomer(app, "customer/stored-cards", "")).getJSONObject(0).getJSONArray("data");

        account.findViewById(R.id.MageNative_MySavedCards).performClick();
        SavedCardHistory screen = Robolectric.buildActivity(SavedCardHistory.class, StoreServerRunner.started(app, SavedCardHistory.class)).setup().get();
        ViewGroup list = screen.findViewById(R.id.defaultaddress);
        // Waits until exactly one row per stored card is drawn, so index arithmetic on the rows is
        // valid.
        StoreServerRunner.waitFor("the saved cards", () -> list.getChildCount() == cards.length());
        // The last card goes; the first stays for the checkout jobs.
        JSONObject last = cards.getJSONObject(cards.length() - 1);
        View row = list.getChildAt(cards.length() - 1);
        // The row's texts must be exactly the card number and the expiry, in that order.
        assertEquals(List.of(last.getString("card_number"), last.getString("expiry_date")), StoreServerRunner.texts(row));

        row.findViewById(R.id.relativeDelete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // This confirmation is the framework AlertDialog, not the AppCompat one used by the
        // address book; a cast to the other class would throw.
        android.app.AlertDialog confirm = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The row count dropping by one is the sign that the server answered and the list was
        // redrawn.
        StoreServerRunner.waitFor("the row to go", () -> list.getChildCount() == cards.length() - 1);
        assertEquals("The card was deleted.", ShadowToast.getTextOfLatestToast());
        // The card's public_hash is checked against the raw reply text, so the card must be gone
        // from the server and not just from the screen.
        assertFalse(StoreServerRunner.asCustomer(app, "customer/stored-cards", "").contains(last.getString("public_hash")));
    }

    @Test
    public void viewWalletBalanceAndHistory() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StoreServerRunner.runSplash(app);
        Ced_AccountDashboard account = dashboard(app, StoreServerRunner.EMAIL, StoreServerRunner.PASSWORD);
        LoginPreferences session = new LoginPreferences(app);
        // The base ends with "get-customer-wallet-", so adding "amount" or "history" gives the two
        // endpoints. For example, .../get-customer-wallet-amount?customer_id=5.
        String base = session.getBaseUrl() + "rest/V1/custom/web-app-api/get-customer-wallet-", customer = "?customer_id=" + session.getCustomerId();
        // The amount endpoint's body is taken as a bare number.
        double balance = Double.parseDouble(StoreServerRunner.get(app, base + "amount" + customer));
        // Page 1 of all history types; the first entry is taken as the latest and must appear on
        // the wallet screen.
        JSONArray history = new JSONObject(StoreServerRunner.get(app, base + "history" + customer + "&type=all&page=1")).getJSONArray("data");
        JSONObject latest = history.getJSONObject(0);

        account.findViewById(R.id.MageNative_MyBalance).performClick();
        Ced_Wallet wallet = Robolectric.buildActivity(Ced_Wallet.class, StoreServerRunner.started(app, Ced_Wallet.class)).setup().get();
        TextView amount = wallet.findViewById(R.id.wallet_amount);
        RecyclerView recent = wallet.findViewById(R.id.recycler_view);
        // The expected text uses Java's double formatting, so a balance of 150 is expected as "QAR
        // 150.0"; the screen must format the amount the same way.
        StoreServerRunner.waitFor("the balance and the latest entries", () -> recent.getAdapter() != null
                && amount.getText().toString().equals("QAR " + balance));
        List<String> shown = StoreServerRunner.texts(recent);
        assertTrue(shown + "", shown.containsAll(List.of(latest.getString("action"), "QAR " + latest.getString("amount"),
                latest.getString("transaction_at"))));

        wallet.findViewById(R.id.viewAllHistory).performClick();
        // View all starts the history screen, built here from its recorded intent.
        Ced_Wallet_History all = Robolectric.buildActivity(Ced_Wallet_History.class, StoreServerRunner.started(app, Ced_Wallet_History.class)).setup().get();
        RecyclerView rows = all.findViewById(R.id.recycler_view);
        StoreServerRunner.waitFor("the whole history", () -> rows.getAdapter() != null);
        // The full history screen must show as many rows as page 1 of the server's history holds.
        assertEquals(history.length(), rows.getAdapter().getItemCount());
    }

    /**
     * Uses its own customer so the final login check can't be affected by another job's password
     * change.
     */
    @Test
    public void changePasswordRules() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StoreServerRunner.runSplash(app);
        String email = newCustomer(app, "first-pass1");
        dashboard(app, email, "first-pass1").findViewById(R.id.relativeChangePassword).performClick();
        ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class,
                StoreServerRunner.started(app, ChangePasswordActivity.class)).setup().get();
        // Each case holds old, new and confirm values, the field that should show the error, and
        // the error text. The field id is stored as a string so the row fits a String array.
        String[][] cases = {
                // old, new, confirm, the field that shows the error, the error
                {"short", "second-pass2", "second-pass2", "" + R.id.MageNative_password, "Please enter your old password"},
                {"first-pass1", "short", "short", "" + R.id.MageNative_new_password, "Please enter valid password"},
                {"first-pass1", "second-pass2", "second-Pass2", "" + R.id.MageNative_cnf_password, app.getString(R.string.confirmnotmatch)},
                {"first-pass1", "first-pass1", "first-pass1", "" + R.id.MageNative_new_password, "New password cannot be same as old password"}};
        for (String[] c : cases) {
            // Errors from the previous case are cleared first, so a leftover message can't satisfy
            // the next assertion.
            for (int id : new int[]{R.id.MageNative_password, R.id.MageNative_new_password, R.id.MageNative_cnf_password}) {
                ((EditText) screen.findViewById(id)).setError(null);
            }
            type(screen, R.id.MageNative_password, c[0]);
            type(screen, R.id.MageNative_new_password, c[1]);
            type(screen, R.id.MageNative_cnf_password, c[2]);
            screen.findViewById(R.id.butSave).performClick();
            // String.valueOf turns a missing error into "null", so a case the screen lets through
            // fails with a readable message instead of a NullPointerException.
            assertEquals(c[4], String.valueOf(((EditText) screen.findViewById(Integer.parseInt(c[3]))).getError()));
        }

        // A wrong old password passes the screen's rules; the server's refusal is shown and the screen stays.
        type(screen, R.id.MageNative_password, "wrong-pass0");
        type(screen, R.id.MageNative_new_password, "second-pass2");
        type(screen, R.id.MageNative_cnf_password, "second-pass2");
        screen.findViewById(R.id.butSave).performClick();
        // Waits for the server's refusal message as a toast.
        StoreServerRunner.toast("The old password is not correct.");
        assertFalse(screen.isFinishing());
        // The original password still logs in, so the refused request changed nothing.
        assertEquals("success", loginStatus(app, email, "first-pass1"));
    }

    @Test
    public void theRefusedAndServedPlaceSheetsRecreatedWithTheMapCloseThemselves() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StoreServerRunner.runSplash(app);
        StoreServerRunner.logIn(app);
        locate(app);
        // The map is opened straight from an intent; a logged-in session and the faked location
        // are all it needs here.
        ActivityController<MapsRefineActivity> map = Robolectric.buildActivity(MapsRefineActivity.class, new Intent(app, MapsRefineActivity.class)).setup();
        pan(map.get(), 25.9000, 51.2000);
        // The point panned to is one the server refuses, so the failure sheet is shown.
        refined(map.get(), RefineLocFailBottomDialogFragment.class);
        // Re-created by the system, as on a rotation, the sheet has lost the server's answer and its map, so it closes.
        map.recreate();
        assertTrue(map.get().getSupportFragmentManager().getFragments().stream().noneMatch(RefineLocFailBottomDialogFragment.class::isInstance));
        // The same for the sheet of a place the store serves, which has lost its answer and its map too.
        pan(map.get(), 25.1700, 51.6000);
        refined(map.get(), RefineLocSuccessBottomDialogFragment.class);
        map.recreate();
        assertTrue(map.get().getSupportFragmentManager().getFragments().stream().noneMatch(RefineLocSuccessBottomDialogFragment.class::isInstance));
    }

    @Test
    public void emptyAddressBookUndeliverablePlaceAndRequiredFields() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StoreServerRunner.runSplash(app);
        // The location is set first because the refusal sheet's reset below returns to it.
        locate(app);
        // A fresh customer guarantees an empty address book.
        dashboard(app, newCustomer(app, "address-pass1"), "address-pass1").findViewById(R.id.MageNative_MyAddressBook).performClick();

        // A customer with no address sees the add-address prompt instead of the list.
        Ced_Addressbook book = Robolectric.buildActivity(Ced_Addressbook.class, StoreServerRunner.started(app, Ced_Addressbook.class)).setup().get();
        // The empty state shows the add prompt; its visibility is the sign that the server's empty
        // reply has been handled.
        StoreServerRunner.waitFor("the empty book", () -> book.findViewById(R.id.add_address).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, book.findViewById(R.id.MageNative_Addresslist).getVisibility());
        assertEquals(app.getString(R.string.AddAddressOutput), ShadowToast.getTextOfLatestToast());

        // A place the store doesn't deliver to: the server's refusal, then back to the user's location, which it serves.
        book.findViewById(R.id.add_address).performClick();
        MapsRefineActivity map = Robolectric.buildActivity(MapsRefineActivity.class, StoreServerRunner.started(app, MapsRefineActivity.class)).setup().get();
        // The point panned to is one the server doesn't deliver to, so the failure sheet and its
        // message come back.
        pan(map, 25.9000, 51.2000);
        View refusal = refined(map, RefineLocFailBottomDialogFragment.class);
        assertEquals("Sorry, we don't deliver to this place yet.", ((TextView) refusal.findViewById(R.id.message)).getText().toString());
        // The reset moves the map back to the faked phone position. That position is served, so
        // the next sheet is the success one.
        refusal.findViewById(R.id.resetmyLoc).performClick();
        View accepted = refined(map, RefineLocSuccessBottomDialogFragment.class);
        accepted.findViewById(R.id.txtConfirmLoc).performClick();
        Intent form = StoreServerRunner.started(app, Ced_AddAddress.class);
        // The add form's intent carries the refined region name and id from the map.
        assertEquals(List.of("Doha", "1"), List.of(form.getStringExtra("address"), form.getStringExtra("region_id")));

        // The form's rules, checked in order, each flagging its field; nothing reaches the server.
        Ced_AddAddress screen = Robolectric.buildActivity(Ced_AddAddress.class, form).setup().get();
        // Columns 0 to 6 are the values for the fields array below, in the same order; column 7 is
        // the flagged field's id and column 8 its error. Each case fills in what the case before
        // it failed on, so each rule is reached in turn.
        String[][] cases = {
                // first name, last name, phone, street, zone, building, flat, the field flagged, its error
                {"", "", "", "", "", "", "", "" + R.id.MageNative_User_firstname, app.getString(R.string.empty)},
                {"Sara", "", "", "", "", "", "", "" + R.id.MageNative_User_LastName, app.getString(R.string.empty)},
                {"Sara", "Home", "5512345678", "", "", "", "", "" + R.id.MageNative_Phone, "Enter a valid phone number"},
                {"Sara", "Home", "55123456", "850", "25", "", "", "" + R.id.MageNative_client_building_no, app.getString(R.string.empty)},
                {"Sara", "Home", "55123456", "850", "25", "12", "123456789012345678901", "" + R.id.MageNative_client_flat_no,
                        "Please enter a valid flat no."}};
        // The order here must match the case columns, because values are typed by index.
        int[] fields = {R.id.MageNative_User_firstname, R.id.MageNative_User_LastName, R.id.MageNative_Phone, R.id.MageNative_street_no,
                R.id.MageNative_zone_no, R.id.MageNative_client_building_no, R.id.MageNative_client_flat_no};
        for (String[] c : cases) {
            for (int i = 0; i < fields.length; i++) {
                ((EditText) screen.findViewById(fields[i])).setError(null);
                type(screen, fields[i], c[i]);
            }
            screen.findViewById(R.id.MageNative_saveAddress).performClick();
            // The flagged field is found through the id stored in the case; String.valueOf makes a
            // missing error read "null".
            assertEquals(c[8], String.valueOf(((EditText) screen.findViewById(Integer.parseInt(c[7]))).getError()));
        }
        // Idling lets any request started by the saves run before the server is asked.
        shadowOf(Looper.getMainLooper()).idle();
        // The server still holds no address, so none of the refused saves got through.
        assertTrue(addresses(app).isEmpty());
    }
}
