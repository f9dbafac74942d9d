/*
 * Drives the app's cart, wishlist, wallet top-up and reorder screens under Robolectric and checks
 * each result on screen and on the server through StoreServerRunner. The server is started once
 * for the class, and the splash screen is run again before each test. Most tests call logIn first,
 * which signs in and empties the cart and wishlist so they can expect exact counts. Results show
 * up some time after a click, so checks are polled with waitFor instead of asserted at once. The
 * row and serverWishlist helpers find a cart row by product name and read the wishlist's product
 * ids back from the server.
 */
package com.syvidor.app;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvidor.app.mainfragments.CartMainFragment;
import com.syvidor.app.mainfragments.WishListMainFragment;
import com.syvidor.app.mn_cart_listing.Ced_CartListing;
import com.syvidor.app.mn_checkout_addon.ShippingAndPaymentMethodListActivity;
import com.syvidor.app.mn_customer.Ced_Login;
import com.syvidor.app.mn_orders.OrderHistoryActivity;
import com.syvidor.app.mn_product_page.Ced_NewProductView;
import com.syvidor.app.mn_orders.OrderPastfragment;
import com.syvidor.app.mn_wallet.Ced_Wallet;
import com.syvidor.app.mn_wallet.Ced_Wallet_Add_MoneyActivity;
import com.syvidor.app.mn_app_navigation.Ced_NavigationActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.account.LoginPreferences;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.syvidor.app.StoreServerRunner.serverCart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The cart and wishlist jobs, wallet top-up and reorder: each through the app's screens, as the seeded
 * customer, against the stand-in server, checking what the screen shows and what the server holds.
 * The screen is a phone's, tall enough for the cart's rows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class CartJobsTest {

    /**
     * The application of the running test, fetched anew before each test; the helpers pass it to
     * every StoreServerRunner call and use it for shared preferences.
     */
    Application app;

    @BeforeClass
    public static void server() throws Exception {
        // Runs once for the whole class, so every test talks to the same server and what one test
        // leaves there is still there for the next; logIn's clears exist for that reason.
        StoreServerRunner.start();
    }

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The splash runs before each test, so every screen built in a test opens after it has
        // finished.
        StoreServerRunner.runSplash(app);
    }

    /** Logs the seeded customer in and empties the customer's cart and wishlist on the server. */
    void logIn() throws Exception {
        StoreServerRunner.logIn(app);
        // The clears come after the login; with an empty cart and wishlist, a test can wait for
        // exactly one or two of a product.
        StoreServerRunner.asCustomer(app, "checkout/clearcart", "");
        StoreServerRunner.asCustomer(app, "wishlist/clear", "");
    }

    /** The first featured tile on the home tab of a freshly opened navigation screen. */
    View firstFeaturedTile() throws Exception {
        // Each call builds a new navigation screen, so a second call returns a tile drawn from
        // what the server holds at that moment, not the old tile's state.
        Ced_NavigationActivity nav = Robolectric.buildActivity(Ced_NavigationActivity.class).setup().get();
        RecyclerView featured = nav.findViewById(R.id.featuredRecycler);
        // The adapter alone is not enough: a child must have been laid out before getChildAt(0)
        // can return a tile.
        StoreServerRunner.waitFor("the featured products", () -> featured.getAdapter() != null && featured.getChildCount() > 0);
        return featured.getChildAt(0);
    }

    @Test
    public void addToCartAndChangeTheQuantityOnAHomeTile() throws Exception {
        logIn();
        View tile = firstFeaturedTile();
        // The product id shown on the tile is the key into serverCart, a map from product id to
        // quantity.
        String product = ((TextView) tile.findViewById(R.id.MageNative_productId1)).getText().toString();
        tile.findViewById(R.id.butAddtocart).performClick();
        // Comparing with Integer.valueOf(1).equals keeps the check false, not throwing, while the
        // product is still missing and get returns null.
        StoreServerRunner.waitFor("one in the cart", () -> Integer.valueOf(1).equals(serverCart(app).get(product)));
        tile.findViewById(R.id.increaseQty).performClick();
        StoreServerRunner.waitFor("two in the cart", () -> Integer.valueOf(2).equals(serverCart(app).get(product)));

        // Opened again, the tile shows the two from the server, and "-" takes one off.
        View again = firstFeaturedTile();
        // No wait is needed here, since firstFeaturedTile has already waited for the tile; the 2
        // must come from the server, as this is a new screen.
        assertEquals("2", ((TextView) again.findViewById(R.id.currentQty)).getText().toString());
        again.findViewById(R.id.decreaseQty).performClick();
        StoreServerRunner.waitFor("one in the cart again", () -> Integer.valueOf(1).equals(serverCart(app).get(product)));
    }

    /** When the shop can't be reached, a home tile's "+" and Add end their progress and give the buttons back. */
    @Test
    public void aFailedCartCallOnAHomeTileEndsItsProgressAndEnablesItsButtons() throws Exception {
        logIn();
        // The first tile's parent is the featured RecyclerView, whose first two children the
        // helper uses.
        failedCartCallsEndTheirProgress((RecyclerView) firstFeaturedTile().getParent());
    }

    /** The same for the related products' rows on a product page. */
    @Test
    public void aFailedCartCallOnARelatedProductEndsItsProgressAndEnablesItsButtons() throws Exception {
        logIn();
        Ced_NewProductView page = Robolectric.buildActivity(Ced_NewProductView.class,
                new Intent(app, Ced_NewProductView.class).putExtra("product_id", "103")).setup().get();
        RecyclerView related = page.findViewById(R.id.MageNative_relatedrecycler_view);
        // More than one child is needed, as the helper works on the first and second rows.
        StoreServerRunner.waitFor("the related products", () -> related.getAdapter() != null && related.getChildCount() > 1);
        failedCartCallsEndTheirProgress(related);
    }

    /**
     * Adds the first row's product; then, with the shop's address leading nowhere, the first row's "+"
     * and the second row's Add fail, and each row ends its progress and enables its buttons again.
     */
    void failedCartCallsEndTheirProgress(RecyclerView rows) throws Exception {
        // The two rows are held for the whole method; each later check reads views inside them
        // again.
        View first = rows.getChildAt(0), second = rows.getChildAt(1);
        String product = ((TextView) first.findViewById(R.id.MageNative_productId1)).getText().toString();
        first.findViewById(R.id.butAddtocart).performClick();
        // The first row must have the product in the cart before the failure, so that its "+"
        // stepper is showing.
        StoreServerRunner.waitFor("one in the cart", () -> Integer.valueOf(1).equals(serverCart(app).get(product)));

        // commit writes the new address before the next click, so the following calls go there and
        // fail.
        app.getSharedPreferences("Login_Pref", Context.MODE_PRIVATE).edit()
                .putString(LoginPreferences.BASE_URL, "http://localhost:1/shop/").commit();
        first.findViewById(R.id.increaseQty).performClick();
        // The row is back only when its loader is hidden and both stepper buttons take clicks
        // again.
        StoreServerRunner.waitFor("the first row's stepper back", () -> !first.findViewById(R.id.progress_loader).isShown()
                && first.findViewById(R.id.increaseQty).isEnabled() && first.findViewById(R.id.decreaseQty).isEnabled());
        // The failed "+" leaves the shown count at the 1 from before.
        assertEquals("1", ((TextView) first.findViewById(R.id.currentQty)).getText().toString());

        second.findViewById(R.id.butAddtocart).performClick();
        // For a failed Add, the animation is hidden, the button reads ADD again and the stepper
        // buttons are enabled.
        StoreServerRunner.waitFor("the second row's Add back", () -> !second.findViewById(R.id.lottieAdd).isShown()
                && ((TextView) second.findViewById(R.id.butAddtocart)).getText().toString().equals("ADD")
                && second.findViewById(R.id.increaseQty).isEnabled() && second.findViewById(R.id.decreaseQty).isEnabled());
    }

    @Test
    public void addToCartAndChangeTheQuantityOnTheProductPage() throws Exception {
        logIn();
        // As a tile opens the product page.
        Ced_NewProductView page = Robolectric.buildActivity(Ced_NewProductView.class,
                new Intent(app, Ced_NewProductView.class).putExtra("product_id", "202")).setup().get();
        // The Add button is taken once and reused for the final check that it shows again.
        View add = page.findViewById(R.id.butAddtocart);
        // The button is shown from the start; the page wires it once the product has come.
        StoreServerRunner.waitFor("the product page", add::hasOnClickListeners);
        add.performClick();
        TextView quantity = page.findViewById(R.id.currentQty);
        // Both the server count and the stepper are awaited, since the stepper replaces the Add
        // button only after the server answers.
        StoreServerRunner.waitFor("one in the cart", () -> Integer.valueOf(1).equals(serverCart(app).get("202")) && quantity.isShown());
        page.findViewById(R.id.increaseQty).performClick();
        // The server count and the shown text are awaited together, so the screen must have caught
        // up with the server.
        StoreServerRunner.waitFor("two in the cart", () -> Integer.valueOf(2).equals(serverCart(app).get("202")) && quantity.getText().toString().equals("2"));
        page.findViewById(R.id.decreaseQty).performClick();
        StoreServerRunner.waitFor("one again", () -> Integer.valueOf(1).equals(serverCart(app).get("202")) && quantity.getText().toString().equals("1"));
        // Taking the last one off brings back the Add button in place of the stepper.
        page.findViewById(R.id.decreaseQty).performClick();
        // A null from get means the product's line is gone from the cart, not just set to zero.
        StoreServerRunner.waitFor("none in the cart", () -> serverCart(app).get("202") == null && add.isShown());
        // Checked straight after the wait, since the stepper section hides in the same step that
        // shows Add.
        assertFalse(page.findViewById(R.id.qtysection).isShown());
    }

    @Test
    public void theHeartOnATileAddsAndRemovesTheProductInTheWishlist() throws Exception {
        logIn();
        View tile = firstFeaturedTile();
        String product = ((TextView) tile.findViewById(R.id.MageNative_productId1)).getText().toString();
        // The heart is clicked through this reference once; later checks look the view up again in
        // the tile.
        ImageView heart = tile.findViewById(R.id.MageNative_wishlist1);
        heart.performClick();
        StoreServerRunner.waitFor("the product in the wishlist", () -> serverWishlist().contains(product));
        // Robolectric's shadow records which resource the drawable came from, so the check
        // compares resources, not pixels.
        StoreServerRunner.waitFor("a filled heart", () -> R.drawable.ic_like_filled == shadowOf(
                ((ImageView) tile.findViewById(R.id.MageNative_wishlist1)).getDrawable()).getCreatedFromResId());

        tile.findViewById(R.id.MageNative_wishlist1).performClick();
        // The second click on a filled heart must take the product back out on the server.
        StoreServerRunner.waitFor("the product out of the wishlist", () -> !serverWishlist().contains(product));
    }

    @Test
    public void theWishlistTabListsTheWishlistsProducts() throws Exception {
        logIn();
        // The wishlist is filled on the server directly, so only the tab's listing is under test.
        StoreServerRunner.asCustomer(app, "wishlist/add", "&prodID=201");
        StoreServerRunner.asCustomer(app, "wishlist/add", "&prodID=301");
        Ced_NavigationActivity nav = Robolectric.buildActivity(Ced_NavigationActivity.class).setup().get();
        nav.findViewById(R.id.tab_favourite).performClick();
        View tab = StoreServerRunner.fragment(nav, WishListMainFragment.class).getView();
        RecyclerView list = tab.findViewById(R.id.product_list);
        // Exactly two rows, matching the two products added above on an emptied wishlist.
        StoreServerRunner.waitFor("the wishlist", () -> list.getAdapter() != null && list.getChildCount() == 2);
        List<String> shown = StoreServerRunner.texts(list);
        // Adding the list to the message prints every shown text if a name is missing.
        assertTrue(shown + "", shown.contains("Fresh Milk 1 L") && shown.contains("White Bread Loaf"));
    }

    @Test
    public void theCartListsItsRowsAndEditsQuantitiesRowsAndCoupon() throws Exception {
        logIn();
        // One of 101 and two of 201; the totals below follow from these, as one more 101 lifts
        // 22.95 to 32.90, so 101 costs 9.95 and the two of 201 come to 13.00.
        StoreServerRunner.asCustomer(app, "checkout/add", "&product_id=101&qty=1");
        StoreServerRunner.asCustomer(app, "checkout/add", "&product_id=201&qty=2");
        Ced_CartListing cart = Robolectric.buildActivity(Ced_CartListing.class).setup().get();
        ListView rows = cart.findViewById(R.id.MageNative_cartlist);
        StoreServerRunner.waitFor("the cart's rows", () -> rows.getChildCount() == 2);
        TextView total = cart.findViewById(R.id.grandamount);
        // The total is shown once the rows are, so it is asserted without a wait.
        assertEquals("QAR 22.95", total.getText().toString());

        row(rows, "Red Apples 1 kg").findViewById(R.id.increaseQty).performClick();
        StoreServerRunner.waitFor("two apples", () -> Integer.valueOf(2).equals(serverCart(app).get("101")));
        // 22.95 plus one more apple at 9.95 gives 32.90.
        StoreServerRunner.waitFor("the new total", () -> total.getText().toString().equals("QAR 32.90"));

        row(rows, "Fresh Milk 1 L").findViewById(R.id.MageNative_delete).performClick();
        // Both the server and the list must have dropped the milk, leaving the apples' single row.
        StoreServerRunner.waitFor("the milk deleted", () -> !serverCart(app).containsKey("201") && rows.getChildCount() == 1);

        // The voucher section is opened first; the code field and Apply are used inside it.
        cart.findViewById(R.id.linearVoucherDisplay).performClick();
        ((EditText) cart.findViewById(R.id.edtVoucherCode)).setText("WELCOME10");
        cart.findViewById(R.id.txtVoucherApply).performClick();
        TextView applied = cart.findViewById(R.id.txtVoucherApplied);
        StoreServerRunner.waitFor("the coupon applied", () -> applied.isShown());
        assertEquals("Coupon WELCOME10 applied", applied.getText().toString());
        // viewcart answers with an array whose first element holds the cart under data, including
        // the applied coupon.
        JSONObject data = new JSONArray(StoreServerRunner.asCustomer(app, "checkout/viewcart", "")).getJSONObject(0).getJSONObject("data");
        assertEquals("WELCOME10", data.getString("coupon"));

        cart.findViewById(R.id.butClearCart).performClick();
        // Clearing asks for confirmation; the latest alert's positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The empty-cart view must show as well as the server cart being empty.
        StoreServerRunner.waitFor("the empty cart", () -> serverCart(app).isEmpty() && cart.findViewById(R.id.linearEmptyItem).isShown());
    }

    @Test
    public void aGuestsCartTabAsksForLoginAtCheckoutAndTheCartStays() throws Exception {
        // The seeded customer's cart starts empty (the server takes customer_id alone).
        StoreServerRunner.get(app, new LoginPreferences(app).getBaseUrl() + "rest/V1/mobiconnect/checkout/clearcart?customer_id=1");
        View tile = firstFeaturedTile();
        tile.findViewById(R.id.MageNative_wishlist1).performClick();
        // As a guest the heart gives only the login-first toast, read at once since no server call
        // is awaited.
        assertEquals(app.getString(R.string.loginfirsttoaddwish), ShadowToast.getTextOfLatestToast());
        tile.findViewById(R.id.butAddtocart).performClick();
        TextView quantity = tile.findViewById(R.id.currentQty);
        // Three of them, past the store's minimum order, so that Checkout goes on to the login.
        for (String shown : new String[]{"2", "3"}) {
            // Before each click the "+" must be enabled again and the stepper shown, since a click
            // while the previous one is pending would not count.
            StoreServerRunner.waitFor("the quantity", () -> tile.findViewById(R.id.increaseQty).isEnabled() && quantity.isShown());
            tile.findViewById(R.id.increaseQty).performClick();
            StoreServerRunner.waitFor(shown + " on the tile", () -> quantity.getText().toString().equals(shown));
        }
        // The id is read after the loop, once the tile has settled.
        String product = ((TextView) tile.findViewById(R.id.MageNative_productId1)).getText().toString();

        Ced_NavigationActivity nav = Robolectric.buildActivity(Ced_NavigationActivity.class).setup().get();
        nav.findViewById(R.id.tab_cart).performClick();
        View tab = StoreServerRunner.fragment(nav, CartMainFragment.class).getView();
        ListView rows = tab.findViewById(R.id.MageNative_cartlist);
        // The cart tab must list the guest's one product row before Checkout is tried.
        StoreServerRunner.waitFor("the guest's cart", () -> rows.getChildCount() == 1);
        tab.findViewById(R.id.MageNative_checkout).performClick();
        // started returns the intent that opened the login screen; its extra marks that it came
        // from checkout.
        Intent login = StoreServerRunner.started(app, Ced_Login.class);
        assertEquals("CheckoutModule", login.getStringExtra("Checkout"));

        // The login screen is built from that intent, so it keeps the checkout extra.
        Ced_Login screen = Robolectric.buildActivity(Ced_Login.class, login).setup().get();
        StoreServerRunner.type(screen, R.id.MageNative_user_name, StoreServerRunner.EMAIL);
        StoreServerRunner.type(screen, R.id.MageNative_usr_password, StoreServerRunner.PASSWORD);
        screen.findViewById(R.id.MageNative_Login).performClick();
        // Login is done once the navigation screen has been started.
        StoreServerRunner.started(app, Ced_NavigationActivity.class);
        // After the login the customer's server cart holds the three added as a guest.
        assertEquals(Integer.valueOf(3), serverCart(app).get(product));
    }

    @Test
    public void topUpTheWalletPutsTheAmountInTheCart() throws Exception {
        logIn();
        Ced_Wallet wallet = Robolectric.buildActivity(Ced_Wallet.class).setup().get();
        TextView balance = wallet.findViewById(R.id.wallet_amount);
        // Waiting for the currency prefix means the balance has come from the server.
        StoreServerRunner.waitFor("the balance", () -> balance.getText().toString().startsWith("QAR "));
        wallet.findViewById(R.id.topUpContainer).performClick();
        Intent topUp = StoreServerRunner.started(app, Ced_Wallet_Add_MoneyActivity.class);
        // Built from the started intent so the top-up screen gets whatever extras the wallet
        // passed.
        Ced_Wallet_Add_MoneyActivity addMoney = Robolectric.buildActivity(Ced_Wallet_Add_MoneyActivity.class, topUp).setup().get();
        ((TextView) addMoney.findViewById(R.id.txtAmount)).setText("25");
        addMoney.findViewById(R.id.txtContinue).performClick();
        StoreServerRunner.toast("E-wallet top-up was added to your cart.");
        // The top-up sits in the cart under the product id given by the ewalletid string resource.
        assertTrue(serverCart(app).containsKey(app.getString(R.string.ewalletid)));

        // Moves the main looper's clock on one second, running anything posted with a delay up to
        // then, before the started check below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = StoreServerRunner.started(app, Ced_CartListing.class);
        Ced_CartListing cart = Robolectric.buildActivity(Ced_CartListing.class, next).setup().get();
        ListView rows = cart.findViewById(R.id.MageNative_cartlist);
        StoreServerRunner.waitFor("the top-up row", () -> rows.getChildCount() == 1);
        // A total of 25.00, the amount typed, with one row shows the top-up is the cart's only
        // line.
        assertEquals("QAR 25.00", ((TextView) cart.findViewById(R.id.grandamount)).getText().toString());
    }

    @Test
    public void reorderAPastOrderFillsTheCart() throws Exception {
        logIn();
        OrderHistoryActivity orders = Robolectric.buildActivity(OrderHistoryActivity.class).setup().get();
        // The first child of the tab layout is the strip holding the tab views; index 1 is the
        // past orders tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) orders.findViewById(R.id.MageNative_tabs)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        View past = StoreServerRunner.fragment(orders, OrderPastfragment.class).getView();
        ExpandableListView list = past.findViewById(R.id.MageNative_orderlist);
        // The seeded past order 000000101: two Fresh Milk and one White Bread.
        View[] row = new View[1];
        StoreServerRunner.waitFor("the past order", () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView number = list.getChildAt(i).findViewById(R.id.txtReceiptNo);
                // Children without a receipt number give null and are skipped; if several match,
                // the last one is kept.
                if (number != null && number.getText().toString().equals("000000101")) {
                    row[0] = list.getChildAt(i);
                }
            }
            return row[0] != null;
        });
        row[0].findViewById(R.id.relativeReorder).performClick();
        // Reorder opens the cart screen; by then the server cart must hold the order's lines.
        StoreServerRunner.started(app, Ced_CartListing.class);
        Map<String, Integer> cart = serverCart(app);
        assertEquals(Integer.valueOf(2), cart.get("201"));
        // Two of 201 and one of 301, the quantities of the seeded past order.
        assertEquals(Integer.valueOf(1), cart.get("301"));
    }

    @Test
    public void cartRulesMinimumOrderCouponCodeStockAndTheLastOneOff() throws Exception {
        logIn();
        // One small bottle is below the store's minimum order.
        StoreServerRunner.asCustomer(app, "checkout/add", "&product_id=403&qty=1");
        Ced_CartListing cart = Robolectric.buildActivity(Ced_CartListing.class).setup().get();
        ListView rows = cart.findViewById(R.id.MageNative_cartlist);
        StoreServerRunner.waitFor("the cart's row", () -> rows.getChildCount() == 1);
        cart.findViewById(R.id.MageNative_checkout).performClick();
        // Polls until the newest dialog is an androidx AlertDialog, the type the minimum order
        // dialog uses.
        StoreServerRunner.waitFor("the minimum order dialog", () -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        assertEquals("A minimum of QAR 20.0 is required for placing an order",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // Drains every queued started intent; none may be the shipping and payment screen, as
        // checkout must stop at the dialog.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertNotEquals(new ComponentName(app, ShippingAndPaymentMethodListActivity.class), i.getComponent());
        }

        cart.findViewById(R.id.linearVoucherDisplay).performClick();
        cart.findViewById(R.id.txtVoucherApply).performClick();
        // An empty code is refused on the spot with a toast, so no wait comes before the check.
        assertEquals("Please enter coupon code", ShadowToast.getTextOfLatestToast());
        ((EditText) cart.findViewById(R.id.edtVoucherCode)).setText("NOSUCHCODE");
        cart.findViewById(R.id.txtVoucherApply).performClick();
        StoreServerRunner.waitFor("the coupon error", () -> cart.findViewById(R.id.txtVoucherError).isShown());
        // An unknown code shows the invalid coupon string in the error view under the field.
        assertEquals(app.getString(R.string.invalidcouponcode), ((TextView) cart.findViewById(R.id.txtVoucherError)).getText().toString());

        // "-" on a row of one deletes the row.
        row(rows, "Mineral Water 500 ml").findViewById(R.id.decreaseQty).performClick();
        // Deleting the only row leaves the server cart empty.
        StoreServerRunner.waitFor("the row deleted", () -> serverCart(app).isEmpty());

        // "+" past the stock is refused with the server's message.
        long stock = new JSONArray(StoreServerRunner.asCustomer(app, "catalog/view", "&prodID=303"))
                .getJSONObject(0).getJSONObject("data").getLong("product_quantity");
        // The cart is filled to exactly the stock, so one more "+" goes past it.
        StoreServerRunner.asCustomer(app, "checkout/add", "&product_id=303&qty=" + stock);
        // A new cart screen is built so it shows the cart as it now stands on the server.
        Ced_CartListing again = Robolectric.buildActivity(Ced_CartListing.class).setup().get();
        ListView cake = again.findViewById(R.id.MageNative_cartlist);
        StoreServerRunner.waitFor("the cake's row", () -> cake.getChildCount() == 1);
        row(cake, "Chocolate Cake").findViewById(R.id.increaseQty).performClick();
        // The refusal's toast names the stock, e.g. a stock of 5 gives "Only 5 left in stock.".
        StoreServerRunner.toast("Only " + stock + " left in stock.");
        // The refused "+" leaves the server quantity at the stock.
        assertEquals(Integer.valueOf((int) stock), serverCart(app).get("303"));
    }

    /** The shown cart row of the named product. */
    static View row(ListView rows, String name) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView text = rows.getChildAt(i).findViewById(R.id.MageNative_productName1);
            if (name.equals(text.getText().toString())) {
                return rows.getChildAt(i);
            }
        }
        // An AssertionError fails the test with the missing product's name.
        throw new AssertionError("no row of " + name);
    }

    /** The product ids in the server's wishlist of the signed-in customer. */
    List<String> serverWishlist() {
        try {
            // getwishlist answers with an array whose first element holds the products under data;
            // each product's product_id is collected in order.
            JSONArray products = new JSONArray(StoreServerRunner.asCustomer(app, "wishlist/getwishlist", ""))
                    .getJSONObject(0).getJSONObject("data").getJSONArray("products");
            List<String> ids = new ArrayList<>();
            for (int i = 0; i < products.length(); i++) {
                ids.add(products.getJSONObject(i).getString("product_id"));
            }
            return ids;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
