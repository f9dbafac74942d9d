// Stand-in for com.astuetz.PagerSlidingTabStrip (astuetz PagerSlidingTabStrip), whose published
// builds work with the old support library's ViewPager, not androidx's. Like it, the strip shows
// one tab per page title of the ViewPager it is given (all sharing the width when told to expand),
// switches the pager to a tab when it is clicked, and draws an indicator under the current page's
// tab.
package com.astuetz;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

/**
 * Shows one tab per page of a ViewPager, but unlike the library the constructor reads none of the
 * strip's XML attributes, so its look comes only from these setters and defaults.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint();
    private ViewPager pager;
    private int textColor = 0xFF666666;
    private int textSize;
    private int indicatorHeight;
    private boolean allCaps = true;
    private boolean shouldExpand;
    private Typeface typeface;
    private int typefaceStyle = Typeface.BOLD;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorPaint.setColor(0xFF666666);
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
    }

    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The indicator only jumps when a page is selected, whereas the library also
                // follows onPageScrolled to slide it and scrolls the strip to keep the current tab
                // in view.
                invalidate();
            }
        });
        tabsContainer.removeAllViews();
        // A pager without an adapter fails here with a NullPointerException, where the library
        // throws IllegalStateException.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            int position = i;
            tab.setOnClickListener(view -> pager.setCurrentItem(position));
            tabsContainer.addView(tab);
        }
        styleTabs();
    }

    public void setTextColor(int color) {
        textColor = color;
        styleTabs();
    }

    public void setTextColorResource(int resId) {
        setTextColor(getResources().getColor(resId));
    }

    /** In pixels. */
    public void setTextSize(int size) {
        textSize = size;
        styleTabs();
    }

    public void setAllCaps(boolean allCaps) {
        this.allCaps = allCaps;
        styleTabs();
    }

    public void setTypeface(Typeface typeface, int style) {
        this.typeface = typeface;
        typefaceStyle = style;
        styleTabs();
    }

    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        styleTabs();
    }

    public void setIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        invalidate();
    }

    public void setIndicatorColorResource(int resId) {
        setIndicatorColor(getResources().getColor(resId));
    }

    /** In pixels. */
    public void setIndicatorHeight(int height) {
        indicatorHeight = height;
        invalidate();
    }

    private void styleTabs() {
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setLayoutParams(shouldExpand
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            tab.setPadding(shouldExpand ? 0 : padding, 0, shouldExpand ? 0 : padding, 0);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tab.setTypeface(typeface, typefaceStyle);
            tab.setTextColor(textColor);
            tab.setAllCaps(allCaps);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pager == null || tabsContainer.getChildCount() == 0) {
            return;
        }
        View tab = tabsContainer.getChildAt(pager.getCurrentItem());
        // Only the indicator is drawn, whereas the library also draws a full-width underline and
        // dividers between tabs.
        canvas.drawRect(tab.getLeft(), getHeight() - indicatorHeight, tab.getRight(), getHeight(), indicatorPaint);
    }
}
