/*
 * Plays a YoYo pulse on ScrollDelayRunnable's text view; ScrollToViewRunnable posts it 100 ms
 * after scrolling there.
 */
package com.syvidor.app.mn_checkout_addon;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

class PulseAnimationRunnable implements Runnable {
    final ScrollToViewRunnable scrollToView;
    PulseAnimationRunnable(ScrollToViewRunnable scrollToViewRunnable) {
        scrollToView=scrollToViewRunnable;
    }

    @Override
    public void run() {
        YoYo.with(Techniques.Pulse).playOn(scrollToView.delay.view);
    }
}
