/*
 * Drives the shop's screens under Robolectric against a local store server and checks what each
 * screen shows, starts or sends. The server is started once for the class, and the splash runs
 * before every test, so each screen opens as it would after the app's start. Screens load over the
 * network in the background, so the tests poll with waitFor instead of asserting at once. The
 * private helpers read what the app shows: the product page once loaded, suggestion texts, the
 * heart's drawable. inWishlist reads the server's own wishlist.
 */
package com.syvidor.app;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.syvidor.app.mn_activity.Ced_Categories_New;
import com.syvidor.app.mn_activity.Ced_Search;
import com.syvidor.app.mn_activity.Ced_Searchview;
import com.syvidor.app.mn_activity.Ced_Weblink;
import com.syvidor.app.mn_activity.PrivacyPolicyActivity;
import com.syvidor.app.mn_fragments.Exciting_offers;
import com.syvidor.app.mn_product_page.Ced_NewProductView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import storage.LocalStore;

import static com.syvidor.app.StoreServerRunner.PASSWORD;
import static com.syvidor.app.StoreServerRunner.started;
import static com.syvidor.app.StoreServerRunner.texts;
import static com.syvidor.app.StoreServerRunner.toast;
import static com.syvidor.app.StoreServerRunner.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shop calls that the stand-in server serves: the content pages, search suggestions, the
 * deal groups and Buy now's web checkout, and the product page's wishlist heart. The paths behind the
 * module flags begin with the test saving the flag, as SplashActivity.loadModuleList would after a
 * passed licence check.
 */
@RunWith(RobolectricTestRunner.class)
public class ServedShopCallsJobsTest {

    /**
     * The current test's application, set anew by splash before each test and used by every helper
     * that builds intents or calls the server.
     */
    private Application app;

    @BeforeClass
    public static void server() throws Exception {
        // Runs once before any test, so all tests of the class talk to the same server.
        StoreServerRunner.start();
    }

    @Before
    public void splash() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Each test begins from a finished splash run, as the app does before any of these screens
        // can open.
        StoreServerRunner.runSplash(app);
    }

    @Test
    public void aContentPageShowsInItsWebView() throws Exception {
        // The extra "page" picks the content page; as the assertions show, 3 is the Terms and
        // Conditions page.
        PrivacyPolicyActivity screen = Robolectric.buildActivity(PrivacyPolicyActivity.class,
                new Intent(app, PrivacyPolicyActivity.class).putExtra("page", 3)).setup().get();
        WebView web = screen.findViewById(R.id.webView);
        // The HTML arrives in the background; the first loadDataWithBaseURL call marks its
        // arrival, and reading data before that would fail.
        waitFor("the page", () -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertEquals("Terms and Conditions", ((TextView) screen.findViewById(R.id.txtToolname)).getText().toString());
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Orders are delivered within the chosen time slot."));
    }

    @Test
    public void typedTextGivesSuggestionsAndATapSearchesForOne() throws Exception {
        Ced_Search screen = Robolectric.buildActivity(Ced_Search.class).setup().get();
        AutoCompleteTextView box = screen.findViewById(R.id.MageNative_editText1);
        box.setText("bread");
        // The products only, not the category of that name, which the search can't find.
        waitFor("the suggestions", () -> box.getAdapter() != null);
        List<String> suggested = items(box);
        assertEquals(List.of("White Bread Loaf", "Brown Bread Loaf"), suggested);
        for (int i = 0; i < suggested.size(); i++) {
            // Calls the listener directly; position i picks the i-th suggestion, so i = 0 searches
            // for "White Bread Loaf".
            box.getOnItemClickListener().onItemClick(null, null, i, i);
            // Builds the results screen from the very intent the tap started, so it receives the
            // chosen suggestion.
            Ced_Searchview results = Robolectric.buildActivity(Ced_Searchview.class, started(app, Ced_Searchview.class)).setup().get();
            GridView grid = results.findViewById(R.id.gridview);
            waitFor("the search results", () -> grid.getAdapter() != null && grid.getChildCount() > 0);
            // Each full product name finds exactly one product.
            assertEquals(1, grid.getAdapter().getCount());
            assertTrue(texts(grid).contains(suggested.get(i)));
        }
    }

    @Test
    public void theCategoriesScreenSuggestsTooAndTellsWhenNothingMatches() throws Exception {
        Ced_Categories_New screen = Robolectric.buildActivity(Ced_Categories_New.class).setup().get();
        AutoCompleteTextView box = screen.findViewById(R.id.textSearch);
        box.setText("xyz");
        // "xyz" matches nothing, so the screen shows the not-found toast rather than a list.
        toast(app.getString(R.string.NoProductFound));
        box.setText("juice");
        waitFor("the suggestions", () -> box.getAdapter() != null);
        assertEquals(List.of("Orange Juice 1 L"), items(box));
    }

    @Test
    public void theDealGroupsShowWithTheirDeals() throws Exception {
        new LocalStore(app).setDealsEnabled(true);
        // Threads alive before the fragment exists; any later Timer- thread not in this set
        // belongs to the page's banner slideshow.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<AppCompatActivity> screen = Robolectric.buildActivity(AppCompatActivity.class).setup();
        AppCompatActivity host = screen.get();
        // A bare AppCompatActivity hosts the fragment; commitNow attaches it at once, so its views
        // can be looked up below.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new Exciting_offers()).commitNow();
        ViewGroup groups = host.findViewById(R.id.MageNative_catsection);
        // Two groups are still running, "Weekend specials" and "Drinks corner".
        waitFor("the deal groups", () -> groups.getChildCount() == 2);
        List<String> shown = texts(groups);
        // The ended group is left out, and so is the drink without a special price.
        assertTrue(shown.toString(), shown.containsAll(List.of("Weekend specials", "Red Apples 1 kg, 20% off", "White Bread Loaf, 25% off",
                "Fresh bakes, up to 25% off", "Drinks corner", "Orange Juice 1 L, 17% off", "Drinks from QAR 2")));
        assertFalse(shown.toString(), shown.contains("New year sale") || shown.toString().contains("Mineral Water 500 ml"));

        groups.getChildAt(0).findViewById(R.id.staticdeal).performClick();
        assertEquals("101", started(app, Ced_NewProductView.class).getStringExtra("product_id"));
        // Gone, the page's banner timer stops turning.
        List<Thread> slideshow = new ArrayList<>();
        // addAll returns true only once a new Timer- thread exists, so waitFor polls until the
        // slideshow runs and keeps the threads it found.
        waitFor("the banner slideshow", () -> slideshow.addAll(Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().startsWith("Timer-") && !before.contains(t)).collect(Collectors.toList())));
        // Destroying the host takes the fragment with it; the next wait passes only when every
        // collected timer thread has ended.
        screen.destroy();
        waitFor("the slideshow stopped", () -> slideshow.stream().noneMatch(Thread::isAlive));
    }

    @Test
    public void buyNowOpensTheWebCheckoutOfTheCart() throws Exception {
        StoreServerRunner.logIn(app, AccountSettingsJobsTest.newCustomer(app, PASSWORD), PASSWORD);
        new LocalStore(app).setCheckoutEnabled(true);
        // Product 202 is the Laban 1 L that the checkout page lists as one item at QAR 4.25.
        Ced_NewProductView page = productPage("202");
        page.findViewById(R.id.MageNative_buysection).performClick();

        Intent web = started(app, Ced_Weblink.class);
        Ced_Weblink checkout = Robolectric.buildActivity(Ced_Weblink.class, web).setup().get();
        String link = shadowOf((WebView) checkout.findViewById(R.id.webView)).getLastLoadedUrl();
        // The web view loads exactly the link handed over in the intent's "link" extra.
        assertEquals(web.getStringExtra("link"), link);
        // Fetches the same link directly, since Robolectric's WebView renders nothing, to read the
        // cart rows it serves.
        String html = StoreServerRunner.get(app, link);
        assertTrue(html, html.contains("<td>Laban 1 L</td><td>1</td><td>QAR 4.25</td>"));
    }

    @Test
    public void theProductPagesHeartAddsAndRemovesTheProductForASignedInCustomer() throws Exception {
        new LocalStore(app).setWishlistEnabled(true);
        // Signed out, the heart sends nothing and only asks the customer to sign in.
        productPage("203").findViewById(R.id.MageNative_wishlistsection).performClick();
        toast(app.getString(R.string.loginfirsttoaddwish));

        StoreServerRunner.logIn(app, AccountSettingsJobsTest.newCustomer(app, PASSWORD), PASSWORD);
        Ced_NewProductView page = productPage("203");
        ImageView heart = page.findViewById(R.id.wishIcon);
        page.findViewById(R.id.MageNative_wishlistsection).performClick();
        // Waits for both the server's wishlist and the icon, since either may change before the
        // other.
        waitFor("the product in the wishlist", () -> inWishlist("203") && filled(heart));

        // Opened again, the page shows the heart filled and takes the product out.
        Ced_NewProductView again = productPage("203");
        ImageView heartAgain = again.findViewById(R.id.wishIcon);
        assertTrue(filled(heartAgain));
        again.findViewById(R.id.MageNative_wishlistsection).performClick();
        waitFor("the product out of the wishlist", () -> !inWishlist("203") && !filled(heartAgain));
        // The first page's heart is still filled; the server refuses to take out what is gone.
        page.findViewById(R.id.MageNative_wishlistsection).performClick();
        toast("This item is not in your wishlist.");
    }

    /** The product page as a tile opens it, once the product has come. */
    private Ced_NewProductView productPage(String id) throws Exception {
        Ced_NewProductView page = Robolectric.buildActivity(Ced_NewProductView.class,
                new Intent(app, Ced_NewProductView.class).putExtra("product_id", id)).setup().get();
        // The method reference is the poll condition: the buy section has a click listener only
        // once the product has loaded, and taps before that would not reach the product.
        waitFor("the product page", page.findViewById(R.id.MageNative_buysection)::hasOnClickListeners);
        return page;
    }

    private static boolean filled(ImageView heart) {
        // Robolectric records the resource a drawable came from, so the heart is filled exactly
        // when that resource is ic_like_filled.
        return shadowOf(heart.getDrawable()).getCreatedFromResId() == R.drawable.ic_like_filled;
    }

    private static List<String> items(AutoCompleteTextView box) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < box.getAdapter().getCount(); i++) {
            // String.valueOf gives each suggestion's text; a null item would come out as "null".
            out.add(String.valueOf(box.getAdapter().getItem(i)));
        }
        return out;
    }

    /** Whether the server's wishlist of the signed-in customer holds the product. */
    private boolean inWishlist(String id) {
        try {
            // Searches the raw JSON for "product_id":"203" instead of parsing it, so an entry with
            // exactly that id counts.
            return StoreServerRunner.asCustomer(app, "wishlist/getwishlist", "").contains("\"product_id\":\"" + id + "\"");
        } catch (Exception e) {
            // Rethrows as an unchecked error so the helper can sit inside a waitFor condition
            // lambda.
            throw new AssertionError(e);
        }
    }
}
