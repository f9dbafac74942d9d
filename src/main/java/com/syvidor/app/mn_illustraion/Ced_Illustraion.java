/*
 * Shows a three-page swipeable introduction with dot indicators, then opens SplashActivity and
 * closes itself. Skip and Get Started both perform that launch with a slide transition, and Next
 * moves the pager forward one page. The page-change listener repaints the three dots for the
 * selected page. On the last page it swaps the Next/Skip row for the Get Started button.
 */
package com.syvidor.app.mn_illustraion;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.syvidor.app.R;
import com.syvidor.app.mn_activity.SplashActivity;

public class Ced_Illustraion extends FragmentActivity {

    TextView skipView,nextView,firstDot,secondDot,thirdDot,getStartedView;

    LinearLayout nextSkipLayout;

    IllustrationPagerAdapter adapter;

    ViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // ✅ LOCK ORIENTATION
        setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        );

        setContentView(R.layout.illustration_page_layout);

        //seettting the find by is of the textview to skip and next for the illustraion page

        skipView = (TextView) findViewById(R.id.MageNative_skip);

        nextView = (TextView) findViewById(R.id.MageNative_next);

        firstDot = (TextView) findViewById(R.id.first);
        secondDot = (TextView) findViewById(R.id.second);
        thirdDot = (TextView) findViewById(R.id.third);
        getStartedView = (TextView) findViewById(R.id.MageNative_getstarted);
        nextSkipLayout = (LinearLayout) findViewById(R.id.MageNative_nextandskipsection);

        //setting the on click listener
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starting SplashActivity and then finishing removes this screen from the back
                // stack, so Back does not return to the introduction.
                Intent i = new Intent(getApplicationContext(), SplashActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                finish();
            }
        });
        nextView.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {
                // The viewPager field is read at click time. It is assigned further down in
                // onCreate, which has finished before any click can arrive.
                int page_no = viewPager.getCurrentItem();
                // Only indices 0 to 2 request a move forward by one page.
                if (page_no>=0 && page_no <3) {
                    viewPager.setCurrentItem(page_no + 1);
                }

            }

        });

        getStartedView.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), SplashActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                finish();

            }

        });



        // The adapter receives this activity as its second argument, alongside the fragment
        // manager.
        adapter = new IllustrationPagerAdapter(getSupportFragmentManager(), Ced_Illustraion.this);

        viewPager = (ViewPager) findViewById(R.id.MageNative_viewpager);

        viewPager.setAdapter(adapter);

        // Only onPageSelected reacts to page changes; the scroll callbacks are left empty.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // Cases 0 and 1 break to the shared tail below, which greys the third dot, hides
                // Get Started and restores the Next/Skip row. Case 2 returns early so that tail
                // cannot undo its changes. For example, swiping back from page 2 to page 1
                // highlights the second dot, greys the third and hides Get Started again.
                switch (position) {

                    case 0:
                        // On page 0 the third dot is greyed by the shared tail, not here.
                        firstDot.setBackgroundColor(getResources().getColor(R.color.AppTheme));
                        secondDot.setBackgroundColor(getResources().getColor(R.color.demonotselected));

                        break;

                    case 1:
                        firstDot.setBackgroundColor(getResources().getColor(R.color.demonotselected));
                        secondDot.setBackgroundColor(getResources().getColor(R.color.AppTheme));

                        break;

                    case 2:
                        firstDot.setBackgroundColor(getResources().getColor(R.color.demonotselected));
                        secondDot.setBackgroundColor(getResources().getColor(R.color.demonotselected));
                        thirdDot.setBackgroundColor(getResources().getColor(R.color.AppTheme));
                        getStartedView.setVisibility(View.VISIBLE);
                        nextSkipLayout.setVisibility(View.INVISIBLE);
                        return;

                    // Any other index leaves all indicators as they were.
                    default:
                        return;

                }
                thirdDot.setBackgroundColor(getResources().getColor(R.color.demonotselected));
                getStartedView.setVisibility(View.INVISIBLE);
                nextSkipLayout.setVisibility(View.VISIBLE);

            }

        });

    }

}
