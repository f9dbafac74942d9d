/*
 * Smoothly scrolls vertically to the view's bottom edge, then uses the same handler to post the
 * pulse 100 ms later.
 */
package com.syvidor.app.mn_checkout_addon;

import android.os.Handler;

class ScrollToViewRunnable implements Runnable {
    final ScrollDelayRunnable delay;
    final Handler handler;
    ScrollToViewRunnable(ScrollDelayRunnable scrollDelayRunnable, Handler mainHandler) {
        delay=scrollDelayRunnable;
        handler=mainHandler;
    }

    @Override
    public void run() {
        // getBottom is measured within the view's parent, so the scroll target is that offset.
        delay.activity.scrollView.smoothScrollTo(0,  delay.view.getBottom());
        handler.postDelayed(new PulseAnimationRunnable(this), 100);
    }
}
