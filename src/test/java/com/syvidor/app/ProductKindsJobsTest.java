/*
 * Checks the product page's configurable, custom-option, bundle, grouped and downloadable
 * products, its seller card, My downloads, shared links and refused adds. Each test drives
 * Robolectric-built screens, then reads back what the server stored. A @Before runs the splash
 * before every test and keeps the Application in a field. Most tests sign in a new customer, open
 * a product through page, act on its views, and confirm the result through line or serverCart.
 * select, child and box find spinner items, rows and check boxes by their text. waitFor polls
 * until a condition holds, because the screens fill in only after server replies.
 */
package com.syvidor.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.syvidor.app.mainfragments.CartMainFragment;
import com.syvidor.app.mn_activity.Ced_MyDownloadableProducts;
import com.syvidor.app.mn_activity.Ced_New_Product_Listing;
import com.syvidor.app.mn_app_navigation.Ced_NavigationActivity;
import com.syvidor.app.mn_cart_listing.Ced_CartListing;
import com.syvidor.app.mn_customer.Ced_AccountDashboard;
import com.syvidor.app.mn_customer.Ced_Login;
import com.syvidor.app.mn_product_page.Ced_NewProductView;
import com.syvidor.app.mn_product_page.ProductImagePagerAdapter;
import com.syvidor.app.mn_seller_listing.Ced_Seller_Shop;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.account.CartPreferences;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.syvidor.app.StoreServerRunner.serverCart;
import static com.syvidor.app.StoreServerRunner.texts;
import static com.syvidor.app.StoreServerRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The product page's other kinds of product (configurable, custom options, bundle, grouped,
 * downloadable), its seller card, "My downloads" and shared product links: each through the app's
 * screens against the stand-in server, with a customer of its own so the seeded one's cart stays.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductKindsJobsTest {

    /**
     * Set before every test. Every helper reads it instead of taking the application as an
     * argument.
     */
    private Application app;

    @BeforeClass
    public static void server() throws Exception {
        StoreServerRunner.start();
    }

    @Before
    public void splash() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Every test starts from a fresh splash run, so store settings and session are loaded
        // before any screen is built.
        StoreServerRunner.runSplash(app);
    }

    @Test
    public void configurableProductAddsTheChosenVariantAtItsPrice() throws Exception {
        // The sign-in comes first, so the cart line belongs to this test's own customer.
        signIn();
        Ced_NewProductView page = page("601");
        // The first row of the configurable section holds the attribute label at index 0 and its
        // spinner at index 1.
        ViewGroup row = (ViewGroup) ((ViewGroup) page.findViewById(R.id.configsection)).getChildAt(0);
        assertEquals("Weight", ((TextView) row.getChildAt(0)).getText().toString());
        select((Spinner) row.getChildAt(1), "500 g");
        ViewPager images = page.findViewById(R.id.MageNative_productimages);
        // Choosing the variant switches the image gallery, so the wait checks the URL of the page
        // currently shown.
        waitFor("the 500 g pack's image", () -> shownImage(images).endsWith("/media/p601-500g.png"));

        page.findViewById(R.id.butAddtocart).performClick();
        // The cart line carries the 500 g variant's price of 28.00. Its options_selected value is
        // an array here, read at index 0.
        JSONObject line = line("601");
        assertEquals("28.00", line.getString("price"));
        assertEquals("500 g", line.getJSONArray("options_selected").getJSONObject(0).getString("value"));
        // The page's cart button opens the cart, and the cart tab shows it too: both list the pack at its price.
        page.findViewById(R.id.fab).performClick();
        // The cart button asks for Ced_CartListing, which open builds from that request.
        Ced_CartListing cart = open(Ced_CartListing.class);
        ListView rows = cart.findViewById(R.id.MageNative_cartlist);
        waitFor("the cart's row", () -> rows.getChildCount() == 1);
        // The cart's grand total is shown with the currency prefix, "QAR 28.00".
        assertEquals("QAR 28.00", ((TextView) cart.findViewById(R.id.grandamount)).getText().toString());
        Ced_NavigationActivity nav = Robolectric.buildActivity(Ced_NavigationActivity.class).setup().get();
        nav.findViewById(R.id.tab_cart).performClick();
        // The cart tab shows its own list inside CartMainFragment, and it must also show a single
        // row with 28.00.
        ListView tab = StoreServerRunner.fragment(nav, CartMainFragment.class).getView().findViewById(R.id.MageNative_cartlist);
        waitFor("the cart tab's row", () -> tab.getChildCount() == 1 && texts(tab).contains("28.00"));
    }

    @Test
    public void customOptionTileOpensThePageWhoseChosenOptionTheCartKeeps() throws Exception {
        signIn();
        // The listing opens with extra ID "60" and shows its products in a grid.
        Ced_New_Product_Listing listing = Robolectric.buildActivity(Ced_New_Product_Listing.class,
                new Intent(app, Ced_New_Product_Listing.class).putExtra("ID", "60")).setup().get();
        GridView grid = listing.findViewById(R.id.gridview);
        View[] tile = new View[1];
        // The one-element array lets the lambda keep the tile it found. child returns null until
        // the tile's row exists, so the wait keeps polling.
        waitFor("the cake's tile", () -> (tile[0] = child(grid, "Celebration Cake")) != null);
        // For a product with a required option, the tile's add-to-cart button opens the product
        // page instead of adding, so a Ced_NewProductView request for 602 is expected.
        tile[0].findViewById(R.id.butAddtocart).performClick();
        Intent opened = StoreServerRunner.started(app, Ced_NewProductView.class);
        assertEquals("602", opened.getStringExtra("product_id"));

        Ced_NewProductView page = Robolectric.buildActivity(Ced_NewProductView.class, opened).setup().get();
        // The add button gets its click listener only once the product has loaded, so its presence
        // is the readiness signal.
        waitFor("the product page", page.findViewById(R.id.butAddtocart)::hasOnClickListeners);
        select(page.findViewById(R.id.MageNative_type), "8 inch");
        page.findViewById(R.id.butAddtocart).performClick();
        JSONObject line = line("602");
        assertEquals("65.00", line.getString("price"));
        // Here options_selected is an object, not an array as for the configurable product.
        assertEquals("8 inch", line.getJSONObject("options_selected").getString("value"));
    }

    @Test
    public void bundleAddsTheChosenItems() throws Exception {
        signIn();
        Ced_NewProductView page = page("603");
        // The first single-choice bundle row has its spinner at child index 2.
        ViewGroup bread = (ViewGroup) ((ViewGroup) page.findViewById(R.id.MageNative_bundlelistsingleselect)).getChildAt(0);
        select((Spinner) bread.getChildAt(2), "Brown Bread Loaf");
        box(page.findViewById(R.id.MageNative_bundlelistmultiselect), "Laban 1 L").performClick();
        // The box's price with the brown loaf and the laban.
        TextView total = page.findViewById(R.id.MageNative_actualprice);
        waitFor("the bundle's price", () -> total.getText().toString().equals("QAR 10.75"));

        page.findViewById(R.id.butAddtocart).performClick();
        JSONObject line = line("603");
        assertEquals("10.75", line.getString("price"));
        JSONObject items = line.getJSONObject("bundle_options");
        // bundle_options is keyed by the server's option ids. Each value lists the chosen item
        // titles.
        assertEquals("Brown Bread Loaf", items.getJSONObject("31").getJSONArray("value").getJSONObject(0).getString("title"));
        assertEquals("Laban 1 L", items.getJSONObject("32").getJSONArray("value").getJSONObject(0).getString("title"));
    }

    @Test
    public void groupedProductAddsEachProductWithItsQuantity() throws Exception {
        signIn();
        Ced_NewProductView page = page("604");
        ListView products = page.findViewById(R.id.MageNative_grouplist);
        // The grouped product lists three products. Only milk and eggs get a quantity.
        waitFor("the set's products", () -> products.getChildCount() == 3);
        ((TextView) child(products, "Fresh Milk 1 L").findViewById(R.id.groupProductQty)).setText("2");
        ((TextView) child(products, "Eggs, tray of 30").findViewById(R.id.groupProductQty)).setText("1");

        page.findViewById(R.id.butAddtocart).performClick();
        // serverCart maps product id to quantity, and the map must equal exactly {201: 2, 204: 1}.
        // So the third product, left without a quantity, must not be added.
        waitFor("the milk and eggs in the cart", () -> Map.of("201", 2, "204", 1).equals(serverCart(app)));
    }

    @Test
    public void downloadableProductAddsTheTickedLinksAndAGuestMustLogInToCheckOut() throws Exception {
        // No sign-in here, so the product goes into a guest cart.
        Ced_NewProductView page = page("605");
        ViewGroup links = page.findViewById(R.id.MageNative_productlinks);
        box(links, "Breakfast cards").performClick();
        box(links, "Dinner cards").performClick();
        page.findViewById(R.id.butAddtocart).performClick();
        JSONObject line = line("605");
        // The two ticked links give a line price of 24.00, and their titles are joined with ", ".
        assertEquals("24.00", line.getString("price"));
        assertEquals("Breakfast cards, Dinner cards", line.getJSONObject("options_selected").getString("value"));

        page.findViewById(R.id.fab).performClick();
        Ced_CartListing cart = open(Ced_CartListing.class);
        ListView rows = cart.findViewById(R.id.MageNative_cartlist);
        waitFor("the cart's row", () -> rows.getChildCount() == 1);
        // A guest checkout with a downloadable product shows a toast and asks for Ced_Login with
        // isHavingdownloadable set to true.
        cart.findViewById(R.id.MageNative_checkout).performClick();
        assertEquals(app.getString(R.string.downloadableproductsincart), ShadowToast.getTextOfLatestToast());
        assertTrue(StoreServerRunner.started(app, Ced_Login.class).getBooleanExtra("isHavingdownloadable", false));
    }

    @Test
    public void sellerCardOpensTheSellersProducts() throws Exception {
        Ced_NewProductView page = page("602");
        View card = page.findViewById(R.id.sellersection);
        assertTrue(texts(card).contains("Mariam's Kitchen"));
        card.performClick();
        Intent shop = StoreServerRunner.started(app, Ced_Seller_Shop.class);
        // The seller card opens the seller's shop with seller ID "7". The shop's grid must list
        // exactly two products.
        assertEquals("7", shop.getStringExtra("ID"));

        GridView grid = Robolectric.buildActivity(Ced_Seller_Shop.class, shop).setup().get().findViewById(R.id.gridview);
        waitFor("the seller's products", () -> grid.getChildCount() == 2
                && texts(grid).containsAll(List.of("Celebration Cake", "Recipe Cards")));
    }

    @Test
    public void myDownloadsListsTheLinksOfOrderedDownloadables() throws Exception {
        // A new customer of its own is signed in, so the downloads list starts empty.
        String email = AccountSettingsJobsTest.newCustomer(app, "my-files1");
        Ced_AccountDashboard account = AccountSettingsJobsTest.dashboard(app, email, "my-files1");
        account.findViewById(R.id.MageNative_MyDownloads).performClick();
        Ced_MyDownloadableProducts none = open(Ced_MyDownloadableProducts.class);
        // The empty-list view being shown marks the loaded, empty state.
        waitFor("the empty text", () -> none.findViewById(R.id.linearEmptyItem).isShown());

        // An order of the recipe cards' dinner set.
        StoreServerRunner.asCustomer(app, "checkout/add", "&product_id=605&links=" + URLEncoder.encode("{\"0\":\"52\"}", StandardCharsets.UTF_8));
        // Shipping, payment and order placement go straight to the server, with no screens, so the
        // customer now has one ordered download link.
        StoreServerRunner.asCustomer(app, "checkout/saveshippingpayament", "&payment_method=cashondelivery");
        StoreServerRunner.asCustomer(app, "checkout/saveorder", "");

        // Opening My downloads again loads the list afresh. It must show one row with the product
        // name and the ordered link's title.
        account.findViewById(R.id.MageNative_MyDownloads).performClick();
        ListView list = open(Ced_MyDownloadableProducts.class).findViewById(R.id.listDownloads);
        waitFor("the ordered link", () -> list.getChildCount() == 1);
        assertEquals(List.of("Recipe Cards", "Dinner cards"), texts(list));
    }

    @Test
    public void aSharedProductLinkOpensThatProduct() throws Exception {
        page("605").findViewById(R.id.MageNative_sharesection).performClick();
        Intent[] chooser = new Intent[1];
        // Other screens may have been asked for first, so started intents are taken until one is a
        // chooser.
        waitFor("the share sheet", () -> (chooser[0] = shadowOf(app).getNextStartedActivity()) != null
                && Intent.ACTION_CHOOSER.equals(chooser[0].getAction()));
        String text = chooser[0].<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        // The first run of non-space characters starting with "http" in the shared text is taken
        // as the link.
        Matcher link = Pattern.compile("http\\S+").matcher(text);
        assertTrue(text, link.find());

        // Resolving a browsable VIEW intent for the link uses the app's declared intent filters,
        // and must land on the product page.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link.group())).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo target = app.getPackageManager().resolveActivity(view, 0);
        assertEquals(Ced_NewProductView.class.getName(), target.activityInfo.name);
        // setClassName makes the intent explicit, so the page is built for exactly the resolved
        // activity with the link as its data.
        Activity opened = Robolectric.buildActivity(Ced_NewProductView.class, view.setClassName(app, target.activityInfo.name)).setup().get();
        waitFor("the shared product", () -> texts(opened.getWindow().getDecorView()).contains("Recipe Cards"));
    }

    @Test
    public void addToCartWithoutTheNeededChoiceIsRefused() throws Exception {
        signIn();
        // The cake's size is not chosen yet: the page refuses.
        page("602").findViewById(R.id.butAddtocart).performClick();
        // The page itself refuses: the cake's size is checked before any request is made.
        assertEquals("Please select an option", ShadowToast.getTextOfLatestToast());
        // No quantity given for any of the set's products: the server refuses.
        page("604").findViewById(R.id.butAddtocart).performClick();
        // The server's refusal message reaches the user as a toast.
        StoreServerRunner.toast("Please specify the quantity of product(s).");
        assertTrue(serverCart(app).isEmpty());
    }

    // ------------------------------------------------------------------ support

    /** Signs in a new customer of its own through the login screen. */
    private void signIn() throws Exception {
        // Each call registers a new customer, so no two tests share a cart.
        StoreServerRunner.logIn(app, AccountSettingsJobsTest.newCustomer(app, "kinds-pass1"), "kinds-pass1");
    }

    /** The product page as a tile opens it, once the product has come. */
    private Ced_NewProductView page(String id) throws Exception {
        Ced_NewProductView page = Robolectric.buildActivity(Ced_NewProductView.class,
                new Intent(app, Ced_NewProductView.class).putExtra("product_id", id)).setup().get();
        // Returns only after the add button has a click listener, the sign that the product has
        // loaded.
        waitFor("the product page", page.findViewById(R.id.butAddtocart)::hasOnClickListeners);
        return page;
    }

    /** Starts the screen that the app asked for, as the system would. */
    private <T extends Activity> T open(Class<T> screen) throws Exception {
        // started gives the intent the app requested for this screen, and Robolectric builds and
        // resumes the screen from it.
        return Robolectric.buildActivity(screen, StoreServerRunner.started(app, screen)).setup().get();
    }

    /** Chooses the item with this text in the spinner, as a tap in its list does, and lets the spinner tell its listener. */
    private static void select(Spinner spinner, String text) throws InterruptedException {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            // Items are compared through String.valueOf, so any adapter item whose string form
            // equals the text matches. The first match is chosen.
            if (String.valueOf(spinner.getAdapter().getItem(i)).equals(text)) {
                spinner.setSelection(i);
                // A spinner tells its listener only after a layout pass run on the main looper. So
                // this waits until no layout is pending, then runs the main looper's queued tasks.
                waitFor("the spinner's layout", () -> !spinner.isLayoutRequested());
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached only when no item matched, and names the missing text.
        throw new AssertionError(text + " is not in the spinner");
    }

    /** The shown child of the list or layout whose texts include this one, or null. */
    private static View child(ViewGroup parent, String text) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            // The first child whose texts include the given one wins. Null lets a waitFor keep
            // polling.
            if (texts(parent.getChildAt(i)).contains(text)) {
                return parent.getChildAt(i);
            }
        }
        return null;
    }

    /** The check box with this text under the view. */
    private static CheckBox box(View view, String text) {
        // Searches depth first in child order, checking the view itself before its children. It
        // returns the first matching check box, or null.
        if (view instanceof CheckBox && ((CheckBox) view).getText().toString().equals(text)) {
            return (CheckBox) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            CheckBox found = box(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String shownImage(ViewPager pager) {
        ProductImagePagerAdapter images = (ProductImagePagerAdapter) pager.getAdapter();
        // Returns an empty string until the gallery has an adapter, so an endsWith wait keeps
        // polling instead of failing. Otherwise it returns the url argument of the current page's
        // fragment.
        return images == null ? "" : images.getItem(pager.getCurrentItem()).getArguments().getString("url");
    }

    /** The server's cart line of the product, once it is there (the signed-in customer's cart, or the guest's). */
    private JSONObject line(String productId) throws Exception {
        JSONObject[] found = new JSONObject[1];
        waitFor("product " + productId + " in the cart", () -> {
            try {
                // Reads the cart through the server's viewcart request, using the cart id that
                // CartPreferences keeps, so a guest cart is found as well.
                JSONObject reply = new JSONArray(StoreServerRunner.asCustomer(app, "checkout/viewcart",
                        "&cart_id=" + new CartPreferences(app).getCartId())).getJSONObject(0);
                // A reply without "data" counts as an empty cart, and the wait goes on.
                JSONArray products = reply.has("data") ? reply.getJSONObject("data").getJSONArray("products") : new JSONArray();
                for (int i = 0; i < products.length(); i++) {
                    // The last line with the product id wins, if there are several.
                    if (products.getJSONObject(i).getString("product_id").equals(productId)) {
                        found[0] = products.getJSONObject(i);
                    }
                }
                return found[0] != null;
            } catch (Exception e) {
                // Any request or parse error ends the test as a failure instead of being polled
                // again.
                throw new AssertionError(e);
            }
        });
        return found[0];
    }
}
