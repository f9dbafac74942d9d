/*
 * Checks that the home tab of Ced_NavigationActivity shows what the server's home-page endpoint
 * returns, and that coming back to the screen reloads it without duplicating rows. The test first
 * reads the featured products and categories from the server itself, then compares the adapter
 * counts and the visible texts with them. Advancing the clock past the reload guard and pausing
 * then resuming the activity triggers a second load that must swap in a new adapter of the same
 * size.
 */
package com.syvidor.app;

import android.app.Application;

import androidx.recyclerview.widget.RecyclerView;

import com.syvidor.app.mn_app_navigation.Ced_NavigationActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;

import app.account.LoginPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Behind the licence check: Ced_NavigationActivity opens on the home tab, which shows the
 * categories and featured products that the server holds.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationHomeTest {

    @BeforeClass
    public static void server() throws Exception {
        // Starts the server once before the class's tests.
        StoreServerRunner.start();
    }

    @Test
    public void homeTabShowsTheServersCategoriesAndFeaturedProducts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StoreServerRunner.runSplash(app);
        LoginPreferences session = new LoginPreferences(app);
        // Fetches the home page from the same URL the app builds, using the session's base URL and
        // store ID set up by the splash; the answer is an array whose first element holds data.
        JSONObject home = new JSONArray(StoreServerRunner.get(app,
                session.getBaseUrl() + "rest/V1/mobiconnect/module/gethomepage/0/" + session.getStoreId()))
                .getJSONObject(0).getJSONObject("data");
        JSONArray products = home.getJSONArray("featured_products");
        JSONArray categories = home.getJSONArray("featured_categories");
        // Both lists must be non-empty for the comparisons below to prove anything.
        assertTrue(products.length() > 0 && categories.length() > 0);

        ActivityController<Ced_NavigationActivity> screen = Robolectric.buildActivity(Ced_NavigationActivity.class).setup();
        Ced_NavigationActivity activity = screen.get();
        RecyclerView featured = activity.findViewById(R.id.featuredRecycler);
        // The adapter is set only after the home request answers.
        StoreServerRunner.waitFor("the featured products", () -> featured.getAdapter() != null);
        assertEquals(products.length(), featured.getAdapter().getItemCount());

        List<String> shown = StoreServerRunner.texts(activity.getWindow().getDecorView());
        assertTrue(shown + "", shown.contains(products.getJSONObject(0).getString("product_name")));
        // Every featured category name must appear somewhere in the screen's texts.
        for (int i = 0; i < categories.length(); i++) {
            String name = categories.getJSONObject(i).getString("name");
            assertTrue(name + " in " + shown, shown.contains(name));
        }

        // Coming back to the home (past its 500 ms guard) reloads it, to the same rows, not twice as many.
        RecyclerView.Adapter<?> before = featured.getAdapter();
        RecyclerView row = activity.findViewById(R.id.recycler_view_categories);
        int rowCount = row.getAdapter().getItemCount();
        // Moves the clock one second on, past the 500 ms guard, so the resume below is allowed to
        // reload.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        screen.pause().resume();
        // A reload installs a new adapter, so a different adapter object shows it has happened.
        StoreServerRunner.waitFor("the reloaded home", () -> featured.getAdapter() != before);
        assertEquals(products.length(), featured.getAdapter().getItemCount());
        // The categories row must keep its earlier count, showing the reload replaced the rows
        // rather than adding to them.
        assertEquals(rowCount, row.getAdapter().getItemCount());
    }
}
