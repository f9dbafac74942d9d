package com.syvidor.app.mainHelper;

import android.content.Context;
import android.util.AttributeSet;

import com.syvidor.app.mn_homepage.ViewPagerIndicator;

/**
 * The dots under the offers banner; the same indicator as the home page's.
 */
public class PageIndicator extends ViewPagerIndicator {

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
