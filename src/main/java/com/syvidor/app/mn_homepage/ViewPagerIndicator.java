/*
 * setViewPager does all the work. It unhooks the listener from any earlier pager, rebuilds a row
 * of faint dots, lays the selected dot over the row's start and offsets it to the current page,
 * then listens for page changes. The row and the selected dot use the same start gravity, so
 * translationX alone places the full dot over the dot of page n. The selected dot starts invisible
 * and is revealed from a posted runnable.
 */
package com.syvidor.app.mn_homepage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * The dots under a pager: one faint dot per page and a full dot that appears over the first page's
 * dot and slides to the dot of each page the pager settles on.
 */
public class ViewPagerIndicator extends FrameLayout {
    private static final int FAINT = 0x80FFFFFF;
    private static final long SLIDE_DURATION = 200;

    private ViewPager viewPager;
    private CircleRevealImageView selectedDot;
    /**
     * The distance between the starts of neighbouring dots: one diameter plus a right margin of
     * one diameter. With 12 px dots it is 24, so page 2's dot starts at 48 px.
     */
    private int dotStep;
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            if (selectedDot != null) {
                // The target is position * dotStep, the same formula that places the dot when the
                // pager is first set.
                selectedDot.createTranslateAnimator(position * dotStep, 0, SLIDE_DURATION).start();
            }
        }
    };

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager pager) {
        // Without this, the previous pager would keep moving the dot of the new row.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        viewPager = pager;
        removeAllViews();
        selectedDot = null;
        PagerAdapter adapter = pager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        // With no adapter or no pages the view stays empty, and no listener is added to the new
        // pager.
        if (count == 0) {
            return;
        }

        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < count; i++) {
            CircleRevealImageView dot = new CircleRevealImageView(getContext());
            dot.setFillColor(FAINT);
            // Dots are one diameter apart.
            int diameter = dot.getDrawable().getIntrinsicWidth();
            // Overwritten for each dot, so the width of the last dot made sets the step for all of
            // them.
            dotStep = 2 * diameter;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // The last dot gets no margin, so the row ends at its edge.
            if (i < count - 1) {
                params.rightMargin = diameter;
            }
            row.addView(dot, params);
        }
        addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.START));

        selectedDot = new CircleRevealImageView(getContext());
        selectedDot.setVisibility(INVISIBLE);
        // Set while the dot is still invisible, so it is revealed already in place.
        selectedDot.setTranslationX(pager.getCurrentItem() * dotStep);
        addView(selectedDot, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.START));
        final CircleRevealImageView shown = selectedDot;
        // Posted so that it runs after the dot has been added.
        shown.post(new Runnable() {
            @Override
            public void run() {
                if (shown.isAttachedToWindow()) {
                    shown.createShowAnimator().start();
                } else {
                    shown.setVisibility(VISIBLE);
                }
            }
        });
        // Added last, after the dots that its callback moves exist.
        pager.addOnPageChangeListener(pageListener);
    }
}
