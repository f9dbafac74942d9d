package com.syvidor.app.mn_homepage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The scrolling body of the checkout and featured-products screens, placed in their layouts; the
 * screens scroll it with the ScrollView methods.
 */
public class ScrollViewExt extends ScrollView {

    public ScrollViewExt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
