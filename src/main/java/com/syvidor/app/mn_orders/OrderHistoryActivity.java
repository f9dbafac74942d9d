/*
 * Hosts a two-tab pager of order screens, titled "ACTIVE" and "PAST ORDERS", built by the inner
 * OrderHistoryPagerAdapter from fields that onCreate reads from the intent. The extras
 * fromconfirmationpage, fromnotification, gohome and order_id decide both what the first tab shows
 * and what back does. When the screen is opened from a notification or confirmation page, the
 * first tab tracks the given order instead of listing orders. Back then relaunches this activity
 * in list mode with gohome set, so a second back goes to the navigation screen in a fresh task.
 */
package com.syvidor.app.mn_orders;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.syvidor.app.R;
import com.syvidor.app.mn_app_navigation.Ced_NavigationActivity;

public class OrderHistoryActivity extends AppCompatActivity {

    /**
     * Posts runnables for drawableCallback on the thread that created the activity.
     */
    private final Handler handler = new Handler();
    String[] tabTitles;
    FrameLayout backButton;
    FrameLayout homeButton;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private int currentColor;
    private OrderHistoryPagerAdapter pagerAdapter;

    Boolean fromNotification = false;
    Boolean fromConfirmationPage = false;
    String orderId = "";

    /**
     * Sets the size of tabTitles and, through it, the adapter's page count.
     */
    int pageCount = 2;

    /**
     * Set only by the relaunch in onBackPressed; it makes the next back go home instead of
     * popping.
     */
    Boolean goHome = false;

    /**
     * Makes the framework action bar's background follow the drawable, and runs the drawable's
     * scheduled frames through handler at the given uptime.
     */
    private Drawable.Callback drawableCallback = new Drawable.Callback() {

        @Override
        public void invalidateDrawable(Drawable drawable) {
            getActionBar().setBackgroundDrawable(drawable);
        }

        @Override
        public void scheduleDrawable(Drawable drawable, Runnable runnable, long time) {
            handler.postAtTime(runnable, time);
        }

        @Override
        public void unscheduleDrawable(Drawable drawable, Runnable runnable) {
            handler.removeCallbacks(runnable);
        }
    };

    /**
     * Trace: with neither flag set and gohome false, back pops normally; with gohome true, the
     * navigation screen opens in a new task and finishAffinity closes this one; with either flag
     * set, this screen restarts in list mode.
     */
    @Override
    public void onBackPressed() {
        if (!fromNotification && !fromConfirmationPage) {
            if (goHome) {
                Intent intent = new Intent(getApplicationContext(), Ced_NavigationActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.enter,R.anim.exit);
                finishAffinity();
            }
            else{
                super.onBackPressed();
            }

        } else {
            // SINGLE_TOP plus finishing before starting gives a fresh instance whose extras clear
            // both flags and set gohome, so tab 0 becomes the order list.
            Intent intent = new Intent(this,OrderHistoryActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("fromnotification",false);
            intent.putExtra("fromconfirmationpage",false);
            intent.putExtra("gohome",true);
            finish();
            startActivity(intent);
            overridePendingTransition(R.anim.enter,R.anim.exit);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_order_history);

        fromConfirmationPage = getIntent().getBooleanExtra("fromconfirmationpage", false);
        fromNotification = getIntent().getBooleanExtra("fromnotification", false);
        goHome = getIntent().getBooleanExtra("gohome",false);
        // Null when no "order_id" extra is sent; it is passed on to both tab fragments as is.
        orderId = getIntent().getStringExtra("order_id");

        backButton = (FrameLayout) findViewById(R.id.butBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar back button goes through the same flag-dependent logic as the system
                // back key.
                onBackPressed();
            }
        });

        homeButton = (FrameLayout) findViewById(R.id.butHome);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the navigation screen as the only activity in a new task; this activity is
                // not finished explicitly, but CLEAR_TASK removes it with the old task.
                Intent intent = new Intent(getApplicationContext(), Ced_NavigationActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                overridePendingTransition(R.anim.magenative_slide_in,R.anim.magenative_slide_out);
            }
        });

        // Only saved and restored across recreation below; nothing else here reads it.
        currentColor = getResources().getColor(R.color.white);
        tabTitles = new String[pageCount];
        tabTitles[0] = "ACTIVE";
        tabTitles[1] = "PAST ORDERS";

        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.MageNative_tabs);
        viewPager = (ViewPager) findViewById(R.id.MageNative_pager);
        pagerAdapter = new OrderHistoryPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        // 4 dp converted to pixels and truncated: on a density-2.0 screen that is 8.0, so pages
        // sit 8 px apart.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                .getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);
        tabStrip.setTextColor(R.color.AppTheme);
        tabStrip.setTextColorResource(R.color.AppTheme);
        // getDimension returns pixels as a float, and the cast drops the fraction.
        tabStrip.setTextSize((int) getResources().getDimension(R.dimen.textsize));

        tabStrip.setIndicatorColor(R.color.AppthemeGreen);
        tabStrip.setIndicatorColorResource(R.color.AppthemeGreen);
        tabStrip.setBackgroundColor(getResources().getColor(R.color.white));
        tabStrip.setShouldExpand(true);
        tabStrip.setIndicatorHeight(7);
        // Called after the pager has its adapter, which the tab strip reads to build one tab per
        // page title.
        tabStrip.setViewPager(viewPager);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The action-bar up item simply finishes, skipping the flag logic of onBackPressed.
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
        return true;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        currentColor = savedInstanceState.getInt("currentColor");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("currentColor", currentColor);
    }

    /**
     * As an inner class, it reads tabTitles, the two flags and orderId from the enclosing activity
     * each time a page is built.
     */
    public class OrderHistoryPagerAdapter extends FragmentPagerAdapter {
        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        public OrderHistoryPagerAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when no fragment exists yet for the position,
            // so the flags are read at that moment.
            Bundle bundle = null;
            switch (position) {
                case 0:
                    // Opened from a confirmation page or a notification: track the given order
                    // directly.
                    if (fromConfirmationPage || fromNotification) {
                        Fragment trackOrderFragment = new TrackActiveChildFragment();
                        bundle = new Bundle();
                        bundle.putString("order_id",orderId);
                        bundle.putBoolean("fromconfirmationpage",fromConfirmationPage);
                        trackOrderFragment.setArguments(bundle);
                        return trackOrderFragment;
                    } else {
                        Fragment object = new OrderActiveFragment();
                        bundle = new Bundle();
                        bundle.putString("htmldata", "ACTIVE");
                        bundle.putString("order_id",orderId);
                        object.setArguments(bundle);
                        return object;
                    }
                case 1:
                    Fragment object = new OrderPastfragment();
                    bundle = new Bundle();
                    bundle.putString("htmldata", "PAST ORDERS");
                    bundle.putString("order_id",orderId);
                    object.setArguments(bundle);
                    return object;
                default:
                    // Not reached while getCount returns 2.
                    return null;
            }
        }
    }

}
