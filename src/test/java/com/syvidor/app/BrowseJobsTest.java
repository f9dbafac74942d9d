/*
 * Exercises the browsing jobs by building the app's activities, clicking their real views and
 * comparing what the lists show with the server's replies fetched directly. splash() runs before
 * every test and sets the app and the session; the server calls here take the base URL, store id
 * and customer id from that session. Most jobs repeat one pattern: a click records the intent the
 * app asked to start, open builds that screen, products or homePage fetches the expected data, and
 * assertShows or waitFor polls until the screen matches. The expected values come from the server
 * at test time rather than fixed lists, except for a few named ones such as the Milk, Cheese and
 * Eggs rows and category 21.
 */
package com.syvidor.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvidor.app.mainDilalogFragments.FilterBottomDialogFragment;
import com.syvidor.app.mainDilalogFragments.SortBottomDialogFragment;
import com.syvidor.app.mnMultilevel.DealsExpandableActivity;
import com.syvidor.app.mnSearch.SearchPageActivity;
import com.syvidor.app.mn_activity.CategoryAllActivity;
import com.syvidor.app.mn_activity.Ced_Bestseller_Product_Listing;
import com.syvidor.app.mn_activity.Ced_Categories_New_SubCat;
import com.syvidor.app.mn_activity.Ced_Categories_New_SubCat_Products;
import com.syvidor.app.mn_activity.Ced_HomeBrandProductListing;
import com.syvidor.app.mn_activity.Ced_New_Product_Listing;
import com.syvidor.app.mn_activity.Ced_OrderAgain_Product_Listing;
import com.syvidor.app.mn_activity.Ced_Searchview;
import com.syvidor.app.mn_activity.DealsAllActivity;
import com.syvidor.app.mn_activity.FeaturedProductAllActivity;
import com.syvidor.app.mn_app_navigation.Ced_NavigationActivity;
import com.syvidor.app.mn_product_page.Ced_NewProductView;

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
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.account.LoginPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The browsing jobs behind the licence check: from the home tab or a screen started with
 * the extras the app passes, through the real views, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest {

    /**
     * Set again by splash() before each test; helpers and tests use it to build activities and
     * call the server.
     */
    private Application app;
    /**
     * Made after the splash so it reads the store settings the splash saved; holds the base URL,
     * store id and, once logged in, the customer id.
     */
    private LoginPreferences session;

    /**
     * Runs once before any test in this class, so each job can reach the server from the start.
     */
    @BeforeClass
    public static void server() throws Exception {
        StoreServerRunner.start();
    }

    /**
     * Each test starts after a fresh splash, so store settings are in place before any screen or
     * request.
     */
    @Before
    public void splash() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StoreServerRunner.runSplash(app);
        // Created only after the splash, since getStoreId and getBaseUrl are read from what the
        // splash stored.
        session = new LoginPreferences(app);
    }

    /** A category tile on the home tab opens that category's product listing. */
    @Test
    public void homeCategoryTileOpensItsListing() throws Exception {
        // home() returns only once all four home lists have adapters, so the tile clicked below
        // exists.
        Ced_NavigationActivity home = home();
        RecyclerView tiles = home.findViewById(R.id.recycler_view_categories);
        // The first featured category has the big tile; the strip shows the others.
        String id = homePage().getJSONArray("featured_categories").getJSONObject(1).getString("id");
        tiles.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.thumbnail).performClick();

        Activity listing = open(Ced_New_Product_Listing.class);
        // A listing opened from a tile starts sorted by name, ascending.
        assertShows(listing, products("custom/web-app-api/get-category-products", "category_id=" + id + "&sort=name&sort_order=asc"));
    }

    /** The Categories tab leads from a top category through its sub-categories to products. */
    @Test
    public void categoriesTabLeadsThroughSubcategoriesToProducts() throws Exception {
        Ced_NavigationActivity nav = home();
        // The tab with this id opens the category browser that fills headerBanner.
        nav.findViewById(R.id.tab_search).performClick();
        ViewGroup header = nav.findViewById(R.id.headerBanner);
        StoreServerRunner.waitFor("the category banners", () -> header.getChildCount() > 0);
        // Reply shape read here: category_info maps top-level keys to objects whose child maps
        // names to sub-objects. The test relies on names() listing keys in the reply's order.
        JSONObject tree = new JSONArray(StoreServerRunner.get(app, session.getBaseUrl()
                + "rest/V1/mobiconnect/catalog/subcategories?store_id=" + session.getStoreId())).getJSONObject(0).getJSONObject("category_info");
        // The first top-level entry's children are the categories shown; their first name labels
        // the header banner.
        JSONObject tops = tree.getJSONObject(tree.names().getString(0)).getJSONObject("child");
        JSONObject subs = tops.getJSONObject(tops.names().getString(0)).getJSONObject("child");
        assertEquals(tops.names().getString(0), ((TextView) header.findViewById(R.id.categoryname)).getText().toString());
        header.getChildAt(0).performClick();

        Activity subcategories = open(Ced_Categories_New_SubCat.class);
        ViewGroup rows = subcategories.findViewById(R.id.subcategories);
        // The sub-category screen must list exactly the first category's children, by name and in
        // order.
        assertEquals(list(subs.names()), StoreServerRunner.texts(rows));
        rows.getChildAt(0).performClick();

        Activity products = open(Ced_Categories_New_SubCat_Products.class);
        JSONObject leaves = subs.getJSONObject(subs.names().getString(0)).getJSONObject("child");
        RecyclerView list = products.findViewById(R.id.product_list);
        // Waits for an adapter and at least one drawn row before reading the screen's texts.
        StoreServerRunner.waitFor("the sub-category's products", () -> list.getAdapter() != null && list.getChildCount() > 0);
        List<String> shown = StoreServerRunner.texts(products.getWindow().getDecorView());
        // The product screen shows the leaf category names somewhere on the screen, so containment
        // is used instead of equality.
        assertTrue(shown.toString(), shown.containsAll(list(leaves.names())));
        String first = leaves.getJSONObject(leaves.names().getString(0)).getString("id");
        // The first leaf's products must also be on screen, fetched without sort parameters.
        assertTrue(shown.toString(), shown.containsAll(names(products("custom/web-app-api/get-category-products", "category_id=" + first))));

        // A sub-category without children of its own (Dairy & Eggs' Milk) opens its own products.
        RecyclerView grid = nav.findViewById(R.id.gridbanners);
        // The first grid banner leads to a category whose sub-categories are fixed here as Milk,
        // Cheese and Eggs.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        rows = open(Ced_Categories_New_SubCat.class).findViewById(R.id.subcategories);
        assertEquals(Arrays.asList("Milk", "Cheese", "Eggs"), StoreServerRunner.texts(rows));
        rows.getChildAt(0).performClick();
        RecyclerView milk = open(Ced_Categories_New_SubCat_Products.class).findViewById(R.id.product_list);
        StoreServerRunner.waitFor("Milk's products", () -> milk.getAdapter() != null && milk.getChildCount() > 0);
        shown = StoreServerRunner.texts(milk);
        // Category 21 is the Milk sub-category opened above; its products must appear in its list.
        assertTrue(shown.toString(), shown.containsAll(names(products("custom/web-app-api/get-category-products", "category_id=21"))));
    }

    /** A listing re-sorts by the option chosen in the Sort sheet and narrows to a brand in the Filter sheet. */
    @Test
    public void listingSortsAndFilters() throws Exception {
        // The query string is kept whole to be reused for every expected request in this job.
        String query = "category_id=" + homePage().getJSONArray("featured_categories").getJSONObject(1).getString("id");
        Ced_New_Product_Listing listing = Robolectric.buildActivity(Ced_New_Product_Listing.class,
                new Intent(app, Ced_New_Product_Listing.class).putExtra("ID", query.substring(12))).setup().get();
        assertShows(listing, products("custom/web-app-api/get-category-products", query + "&sort=name&sort_order=asc"));

        listing.findViewById(R.id.MageNative_sortsection).performClick();
        // Choosing Price resets the order to ascending.
        pickSort(StoreServerRunner.fragment(listing, SortBottomDialogFragment.class), "Price");
        assertShows(listing, products("custom/web-app-api/get-category-products", query + "&sort=price&sort_order=asc"));
        // The arrow flips the current sort to descending and keeps the sort field.
        listing.findViewById(R.id.imgSortUpDown).performClick();
        assertShows(listing, products("custom/web-app-api/get-category-products", query + "&sort=price&sort_order=desc"));

        listing.findViewById(R.id.MageNative_filtersection).performClick();
        ExpandableListView brands = StoreServerRunner.fragment(listing, FilterBottomDialogFragment.class).getView().findViewById(R.id.expandableListView);
        // Group 0 is taken as the brand group, since the picked name is resolved against the home
        // page's brands.
        brands.expandGroup(0);
        shadowOf(Looper.getMainLooper()).idle();
        // With group 0 expanded, child 0 is the group header, so child 2 is the group's second
        // item.
        String brand = ((TextView) brands.getChildAt(2).findViewById(R.id.expandedListItem)).getText().toString();
        brands.performItemClick(brands.getChildAt(2), 2, 0);
        // The sheet is looked up again rather than kept, and Apply sends the chosen filter.
        StoreServerRunner.fragment(listing, FilterBottomDialogFragment.class).getView().findViewById(R.id.butApply).performClick();
        // The filter is added on top of the current price-descending sort, so the expected request
        // carries both.
        JSONArray filtered = products("custom/web-app-api/get-category-products", query + "&sort=price&sort_order=desc&filter_type=Brand&filter_id=" + brandId(brand));
        // An empty filtered list would leave assertShows waiting for a row that never comes, so a
        // non-empty result is required first.
        assertTrue(filtered.length() > 0);
        assertShows(listing, filtered);
    }

    @Test
    public void theSortAndFilterSheetsRecreatedWithTheirListingCloseThemselves() throws Exception {
        // The listing is opened directly with category id 2 through the "ID" extra.
        ActivityController<Ced_New_Product_Listing> listing = Robolectric.buildActivity(Ced_New_Product_Listing.class,
                new Intent(app, Ced_New_Product_Listing.class).putExtra("ID", "2")).setup();
        assertShows(listing.get(), products("custom/web-app-api/get-category-products", "category_id=2&sort=name&sort_order=asc"));
        listing.get().findViewById(R.id.MageNative_sortsection).performClick();
        listing.get().findViewById(R.id.MageNative_filtersection).performClick();
        StoreServerRunner.fragment(listing.get(), SortBottomDialogFragment.class);
        // Both sheets must be present before the re-creation, or the check afterwards would prove
        // nothing.
        StoreServerRunner.fragment(listing.get(), FilterBottomDialogFragment.class);
        // Re-created by the system, as on a rotation, the sheets have lost their listener, so they close rather than leave options that do nothing or crash.
        listing.recreate();
        assertTrue(listing.get().getSupportFragmentManager().getFragments().stream()
                .noneMatch(f -> f instanceof SortBottomDialogFragment || f instanceof FilterBottomDialogFragment));
    }

    /** The home tab's best-seller tile lists the best sellers, best first; the sort arrow turns the order round. */
    @Test
    public void bestSellerTileListsTheBestSellers() throws Exception {
        home().findViewById(R.id.frameBestSeller).performClick();
        Activity bestsellers = open(Ced_Bestseller_Product_Listing.class);
        // The default best-seller order is what page 1 returns with no sort parameter.
        assertShows(bestsellers, products("mobiconnect/bestsellers", "page=1"));
        bestsellers.findViewById(R.id.imgSortUpDown).performClick();
        JSONArray reversed = products("mobiconnect/bestsellers", "page=1&sort_order=desc");
        // The two orders must differ, otherwise the arrow's effect couldn't be seen.
        assertFalse(names(reversed).equals(names(products("mobiconnect/bestsellers", "page=1"))));
        assertShows(bestsellers, reversed);
    }

    /** Order again asks a guest to sign in, and shows a signed-in customer what he bought before. */
    @Test
    public void orderAgainShowsWhatTheCustomerBoughtBefore() throws Exception {
        home().findViewById(R.id.frameOrderAgain).performClick();
        Activity guest = open(Ced_OrderAgain_Product_Listing.class);
        // A guest gets the sign-in prompt instead of a list.
        assertTrue(guest.findViewById(R.id.conti).isShown());

        StoreServerRunner.logIn(app);
        // A new home screen is built after logging in, so it starts with the signed-in session.
        home().findViewById(R.id.frameOrderAgain).performClick();
        // The quickbuy endpoint, called with the signed-in customer's id, lists what that customer
        // bought before.
        assertShows(open(Ced_OrderAgain_Product_Listing.class),
                products("mobiconnect/quickbuy", "customer_id=" + session.getCustomerId()));
    }

    /** A brand on the home tab opens that brand's products, which its Sort sheet re-sorts. */
    @Test
    public void brandTileListsTheBrandsProducts() throws Exception {
        Ced_NavigationActivity home = home();
        RecyclerView brands = home.findViewById(R.id.brandRecycler);
        // Brand position 0 on screen corresponds to the first brand of the home page reply.
        String id = homePage().getJSONArray("brands").getJSONObject(0).getString("brand_id");
        brands.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.thumbnail).performClick();
        Ced_HomeBrandProductListing listing = open(Ced_HomeBrandProductListing.class);
        assertShows(listing, products("custom/web-app-api/get-brand-products", "brand_id=" + id + "&sort=name&sort_order=asc"));

        listing.findViewById(R.id.MageNative_sortsection).performClick();
        pickSort(StoreServerRunner.fragment(listing, SortBottomDialogFragment.class), "Price");
        // Picking Price keeps the brand and switches the sort to price ascending.
        assertShows(listing, products("custom/web-app-api/get-brand-products", "brand_id=" + id + "&sort=price&sort_order=asc"));
    }

    /** "View all" deals lists the deal categories; one opens its products on offer. */
    @Test
    public void dealsListTheirCategoriesAndProductsOnOffer() throws Exception {
        home().findViewById(R.id.butDealsViewAll).performClick();
        Activity deals = open(DealsAllActivity.class);
        RecyclerView list = deals.findViewById(R.id.recycler_deals_all);
        StoreServerRunner.waitFor("the deal categories", () -> list.getAdapter() != null && list.getChildCount() > 0);
        // The first special deal's categories are what the view-all screen lists.
        JSONArray categories = homePage().getJSONArray("special_deals").getJSONObject(0).getJSONArray("categories");
        List<String> shown = StoreServerRunner.texts(list);
        // Each category name only has to appear somewhere in the list's texts, in any order.
        for (int i = 0; i < categories.length(); i++) {
            assertTrue(shown.toString(), shown.contains(categories.getJSONObject(i).getString("name")));
        }
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.thumbnail).performClick();
        JSONArray onOffer = products("custom/web-app-api/get-category-products",
                "category_id=" + categories.getJSONObject(0).getString("id") + "&sort=name&sort_order=asc&special_deal=1");
        assertTrue(onOffer.length() > 0);
        assertShows(open(Ced_New_Product_Listing.class), onOffer);
    }

    /** For a customer, the home tab's first deal opens the deal groups; a group opens its products on offer. */
    @Test
    public void dealGroupOpensItsProductsOnOffer() throws Exception {
        // The deal groups are opened as a signed-in customer, and the cart changes below need a
        // customer too.
        StoreServerRunner.logIn(app);
        home().findViewById(R.id.imgDealsFirst).performClick();
        DealsExpandableActivity deals = open(DealsExpandableActivity.class);
        ExpandableListView groups = deals.findViewById(R.id.MageNative_deal);
        StoreServerRunner.waitFor("the deal groups", () -> groups.getChildCount() > 0);
        JSONObject category = homePage().getJSONArray("special_deals").getJSONObject(0).getJSONArray("categories").getJSONObject(0);
        assertTrue(StoreServerRunner.texts(groups).contains(category.getString("name")));

        JSONArray onOffer = products("custom/web-app-api/get-category-products",
                "category_id=" + category.getString("id") + "&limit=20&sort=name&sort_order=asc&special_deal=1");
        String first = onOffer.getJSONObject(0).getString("product_id");
        // The cart is emptied and the first product added twice, so the quantity before the "-" is
        // known to be 2.
        StoreServerRunner.asCustomer(app, "checkout/clearcart", "");
        StoreServerRunner.asCustomer(app, "checkout/add", "&product_id=" + first + "&qty=2");
        groups.performItemClick(groups.getChildAt(0), 0, 0);
        // Child 0 is the group header, so more than one child means at least one product row is
        // drawn under it.
        StoreServerRunner.waitFor("the group's products", () -> groups.isGroupExpanded(0) && groups.getChildCount() > 1);
        // Child 1 is the first product row and must show the first product on offer.
        assertEquals(names(onOffer).get(0), ((TextView) groups.getChildAt(1).findViewById(R.id.MageNative_productName1)).getText().toString());

        // "-" on a product already twice in the cart takes one away on the server.
        groups.getChildAt(1).findViewById(R.id.decreaseQty).performClick();
        // Integer.valueOf(1).equals also handles a product missing from the cart, where get
        // returns null, without throwing.
        StoreServerRunner.waitFor("one left in the cart", () -> Integer.valueOf(1).equals(StoreServerRunner.serverCart(app).get(first)));
    }

    /** "View all" featured products lists every featured product. */
    @Test
    public void featuredViewAllListsTheFeaturedProducts() throws Exception {
        home().findViewById(R.id.butFeatureViewAll).performClick();
        Activity all = open(FeaturedProductAllActivity.class);
        // The featured endpoint's reply is read at index 0 under featured_products.
        JSONArray featured = new JSONArray(StoreServerRunner.get(app, session.getBaseUrl() + "rest/V1/mobiconnect/home/featured?store_id="
                + session.getStoreId())).getJSONObject(0).getJSONArray("featured_products");
        assertShows(all, featured);
    }

    /** "View all" categories lists the featured categories; one opens its listing. */
    @Test
    public void categoriesViewAllListsTheFeaturedCategories() throws Exception {
        home().findViewById(R.id.butCategoryViewAll).performClick();
        Activity all = open(CategoryAllActivity.class);
        RecyclerView list = all.findViewById(R.id.recycler_deals_all);
        StoreServerRunner.waitFor("the categories", () -> list.getAdapter() != null && list.getChildCount() > 0);
        JSONArray categories = homePage().getJSONArray("featured_categories");
        List<String> shown = StoreServerRunner.texts(list);
        for (int i = 0; i < categories.length(); i++) {
            assertTrue(shown.toString(), shown.contains(categories.getJSONObject(i).getString("name")));
        }
        // Position 0 of the view-all list must open the first featured category's listing.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.thumbnail).performClick();
        assertShows(open(Ced_New_Product_Listing.class), products("custom/web-app-api/get-category-products",
                "category_id=" + categories.getJSONObject(0).getString("id") + "&sort=name&sort_order=asc"));
    }

    /** A featured product on the home tab opens its page with its name and price. */
    @Test
    public void productTileOpensTheProductPage() throws Exception {
        RecyclerView featured = home().findViewById(R.id.featuredRecycler);
        // The click target is the item's linearClick view, not the whole row.
        featured.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.linearClick).performClick();
        Ced_NewProductView page = open(Ced_NewProductView.class);
        // The product id is read from the intent the page was started with, so the expected data
        // matches whichever product was clicked.
        String id = page.getIntent().getStringExtra("product_id");
        JSONObject product = new JSONArray(StoreServerRunner.get(app, session.getBaseUrl() + "rest/V1/mobiconnect/catalog/view?prodID=" + id
                + "&store_id=" + session.getStoreId())).getJSONObject(0).getJSONObject("data");
        // The product name arrives as an array; its first element is expected on screen.
        String name = product.getJSONArray("product-name").getString(0);
        StoreServerRunner.waitFor("the product's name", () -> StoreServerRunner.texts(page.getWindow().getDecorView()).contains(name));
        List<String> shown = StoreServerRunner.texts(page.getWindow().getDecorView());
        // regular_price holds a JSON array as a string, so it is parsed again and its first
        // element is looked for in all the page's texts joined together.
        assertTrue(shown.toString(), String.join(" ", shown).contains(
                new JSONArray(product.getJSONArray("price").getJSONObject(0).getString("regular_price")).getString(0)));
    }

    /** Typing on the search page suggests categories; searching lists the matching products. */
    @Test
    public void searchSuggestsCategoriesAndListsMatches() throws Exception {
        home().findViewById(R.id.textSearch).performClick();
        SearchPageActivity search = open(SearchPageActivity.class);
        ((TextView) search.findViewById(R.id.textSearch)).setText("water");
        ListView suggestions = search.findViewById(R.id.listCategory);
        StoreServerRunner.waitFor("the suggestions", () -> suggestions.getVisibility() == View.VISIBLE && suggestions.getChildCount() > 0);
        List<String> shown = StoreServerRunner.texts(suggestions);
        JSONArray categories = new JSONArray(StoreServerRunner.get(app, session.getBaseUrl() + "rest/V1/custom/web-app-api/get-categories?keyword=water&store_id="
                + session.getStoreId())).getJSONObject(0).getJSONObject("data").getJSONArray("categories");
        // The first suggested category name must appear in the suggestion list's texts.
        assertTrue(shown.toString(), String.join(" ", shown).contains(categories.getJSONObject(0).getString("name")));

        search.findViewById(R.id.imgSearch).performClick();
        // Searching opens the results with category 0, which the test treats as all categories.
        assertShows(open(Ced_Searchview.class), products("custom/web-app-api/get-products", "keyword=water&category_id=0"));
    }

    /** The search's rules: under 3 letters nothing is suggested, no match says so, and its search shows the empty list. */
    @Test
    public void searchWithoutMatchesSaysSo() throws Exception {
        // Built with no intent, since the search page needs no extras.
        SearchPageActivity search = Robolectric.buildActivity(SearchPageActivity.class).setup().get();
        TextView box = search.findViewById(R.id.textSearch);
        View suggestions = search.findViewById(R.id.listCategory), noResult = search.findViewById(R.id.no_result);
        search.findViewById(R.id.imgSearch).performClick();
        // A search with the box empty must not start any screen.
        assertNull(shadowOf(app).getNextStartedActivity());
        box.setText("milk");
        StoreServerRunner.waitFor("the suggestions", () -> ((ListView) suggestions).getAdapter() != null
                && ((ListView) suggestions).getAdapter().getCount() > 0);
        // Two letters are under the 3-letter minimum, so the suggestions are hidden again.
        box.setText("mi");
        StoreServerRunner.waitFor("the suggestions to go", () -> suggestions.getVisibility() == View.GONE);

        box.setText("zzzq");
        // A keyword with no match shows the no-result note and no suggestions.
        StoreServerRunner.waitFor("the no-result note", () -> noResult.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, suggestions.getVisibility());
        search.findViewById(R.id.imgSearch).performClick();
        Ced_Searchview results = open(Ced_Searchview.class);
        // The keyword is still passed on even though nothing matched.
        assertEquals("zzzq", results.getIntent().getStringExtra("keyword"));
        StoreServerRunner.waitFor("the empty list", () -> results.findViewById(R.id.linearEmptyItem).getVisibility() == View.VISIBLE);
    }

    /** Listings come in pages of 10: reaching the end of the grid appends the next page. */
    @Test
    public void listingLoadsTheNextPageAtTheEnd() throws Exception {
        // Page 1 must be a full page of 10 and page 2 non-empty, or the paging can't be seen.
        JSONArray first = products("mobiconnect/bestsellers", "page=1"), second = products("mobiconnect/bestsellers", "page=2");
        assertTrue(first.length() == 10 && second.length() > 0);
        Activity bestsellers = Robolectric.buildActivity(Ced_Bestseller_Product_Listing.class).setup().get();
        assertShows(bestsellers, first);

        GridView grid = bestsellers.findViewById(R.id.gridview);
        // Selecting the last row of page 1 reaches the end of the grid, which asks for the next
        // page.
        grid.setSelection(first.length() - 1);
        // The adapter's count must be exactly both pages together, so a page loaded twice would
        // fail the wait.
        StoreServerRunner.waitFor("the second page", () -> grid.getAdapter().getCount() == first.length() + second.length());
        grid.setSelection(grid.getAdapter().getCount() - 1);
        String last = names(second).get(second.length() - 1);
        // After scrolling to the end, the last drawn child must show page 2's last product name.
        StoreServerRunner.waitFor(last + " at the end of the grid", () -> ((TextView) grid.getChildAt(grid.getChildCount() - 1)
                .findViewById(R.id.MageNative_productName1)).getText().toString().equals(last));
    }

    /** A new sort after paging starts again from page 1: the end of the grid then appends the new order's page 2. */
    @Test
    public void listingPagesANewSortFromItsFirstPage() throws Exception {
        // The order value is appended per request, for example "asc&page=1".
        String query = "category_id=2&sort=name&sort_order=";
        Ced_New_Product_Listing listing = Robolectric.buildActivity(Ced_New_Product_Listing.class,
                new Intent(app, Ced_New_Product_Listing.class).putExtra("ID", "2")).setup().get();
        assertShows(listing, products("custom/web-app-api/get-category-products", query + "asc&page=1"));
        GridView grid = listing.findViewById(R.id.gridview);
        grid.setSelection(grid.getCount() - 1);
        // Page 2 is in, and no further page still on its way (the grid may take in page 3 at the end).
        StoreServerRunner.waitFor("the second page", () -> grid.getCount() >= 20 && !ShadowDialog.getLatestDialog().isShowing());
        // The new sort must start again from page 1 of the descending order.
        listing.findViewById(R.id.imgSortUpDown).performClick();
        JSONArray first = products("custom/web-app-api/get-category-products", query + "desc&page=1");
        assertShows(listing, first);
        grid.setSelection(grid.getCount() - 1);
        List<String> expected = names(first);
        expected.addAll(names(products("custom/web-app-api/get-category-products", query + "desc&page=2")));
        // Waits until the grid has taken in at least one more page after the descending first
        // page.
        StoreServerRunner.waitFor("the next page", () -> grid.getCount() > first.length());
        List<Object> shown = new ArrayList<>();
        // Items are read from the adapter's data maps, not from views, so rows scrolled off screen
        // count too. Only the first pages that both sides hold are compared, which lets a page 3
        // appended at the end pass.
        for (int i = 0; i < Math.min(grid.getCount(), expected.size()); i++) {
            shown.add(((Map<?, ?>) grid.getItemAtPosition(i)).get("product_name"));
        }
        // A page 2 taken from the old ascending order would make this fail.
        assertEquals(expected, shown);
    }

    // ------------------------------------------------------------------ support

    /** The navigation screen on its home tab, once the home page has filled it. */
    private Ced_NavigationActivity home() throws Exception {
        // Built with no intent, as the launcher would open it.
        Ced_NavigationActivity activity = Robolectric.buildActivity(Ced_NavigationActivity.class).setup().get();
        // All four home lists must have adapters; waiting on each one in turn means the home page
        // reply has been applied to all of them.
        for (int id : new int[]{R.id.featuredRecycler, R.id.recycler_view_categories, R.id.brandRecycler, R.id.recycler_deals}) {
            RecyclerView list = activity.findViewById(id);
            StoreServerRunner.waitFor("the home page", () -> list.getAdapter() != null);
        }
        return activity;
    }

    private JSONObject homePage() throws Exception {
        // The path holds 0 and then the store id from the session; the reply is read at index 0
        // under data.
        return new JSONArray(StoreServerRunner.get(app, session.getBaseUrl() + "rest/V1/mobiconnect/module/gethomepage/0/"
                + session.getStoreId())).getJSONObject(0).getJSONObject("data");
    }

    /** The products the server lists for a GET of the endpoint with these parameters. */
    private JSONArray products(String endpoint, String query) throws Exception {
        // Parameters are joined with "&" after store_id, so the query argument must not begin with
        // "?" or "&".
        JSONObject reply = new JSONArray(StoreServerRunner.get(app, session.getBaseUrl() + "rest/V1/" + endpoint
                + "?store_id=" + session.getStoreId() + "&" + query)).getJSONObject(0);
        // A reply with no data object, as for a search with no match, gives an empty array instead
        // of throwing.
        return reply.has("data") ? reply.getJSONObject("data").getJSONArray("products") : new JSONArray();
    }

    /**
     * Product names in the reply's order; assertShows and the sort checks compare against this
     * order.
     */
    private static List<String> names(JSONArray products) throws Exception {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < products.length(); i++) {
            out.add(products.getJSONObject(i).getString("product_name"));
        }
        return out;
    }

    /** Checks the option of the Sort sheet with this label. */
    private static void pickSort(SortBottomDialogFragment sheet, String label) {
        // Every button whose label matches is checked; with no match nothing happens and the later
        // assertion shows it.
        RadioGroup options = sheet.getView().findViewById(R.id.radiogroup);
        for (int i = 0; i < options.getChildCount(); i++) {
            if (((RadioButton) options.getChildAt(i)).getText().toString().equals(label)) {
                ((RadioButton) options.getChildAt(i)).setChecked(true);
            }
        }
    }

    /** Starts the screen that the app asked for, as the system would. */
    private <T extends Activity> T open(Class<T> screen) throws Exception {
        // started returns the intent the app asked to start for this screen, and it is built from
        // that intent so its extras arrive.
        return Robolectric.buildActivity(screen, StoreServerRunner.started(app, screen)).setup().get();
    }

    /** The grid of the screen lists these products, in this order, and shows the first of them. */
    private static void assertShows(Activity screen, JSONArray products) throws Exception {
        // Waits until the grid has exactly as many items as expected and at least one child drawn.
        // The drawn children, from the first on, must then equal the expected names in order.
        GridView grid = screen.findViewById(R.id.gridview);
        List<String> expected = names(products);
        StoreServerRunner.waitFor("the products of " + screen.getClass().getSimpleName(), () -> {
            // Requires at least one drawn child, so an empty expected list never passes; callers
            // pass lists the server filled.
            if (grid.getAdapter() == null || grid.getAdapter().getCount() != expected.size() || grid.getChildCount() == 0) {
                return false;
            }
            List<String> shown = new ArrayList<>();
            for (int i = 0; i < grid.getChildCount(); i++) {
                shown.add(((TextView) grid.getChildAt(i).findViewById(R.id.MageNative_productName1)).getText().toString());
            }
            // Only the drawn rows are compared, for example 6 drawn out of 10 expected are checked
            // against expected names 0 to 5. This assumes the grid is scrolled to its top.
            return shown.equals(expected.subList(0, shown.size()));
        });
    }

    /**
     * Resolves a brand's display name to its id through the home page reply.
     */
    private String brandId(String name) throws Exception {
        JSONArray brands = homePage().getJSONArray("brands");
        for (int i = 0; i < brands.length(); i++) {
            if (brands.getJSONObject(i).getString("name").equals(name)) {
                return brands.getJSONObject(i).getString("brand_id");
            }
        }
        // Fails the job when the filter shows a brand the home page doesn't list.
        throw new AssertionError("no brand " + name);
    }

    /**
     * Turns a JSONArray of strings, such as the keys from names(), into a list that can be
     * compared with the screen's texts.
     */
    private static List<String> list(JSONArray values) throws Exception {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < values.length(); i++) {
            out.add(values.getString(i));
        }
        return out;
    }
}
