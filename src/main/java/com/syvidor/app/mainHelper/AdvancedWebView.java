package com.syvidor.app.mainHelper;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The web view of the card payment page, placed in its layout; the page sets it up through the
 * WebView methods.
 */
public class AdvancedWebView extends WebView {

    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
