/*
 * Smooth-scrolls the register screen's scroll view to a vertical offset equal to the field's
 * getBottom(), then posts PulseAnimationTask on the same handler 100 ms later. Any exception skips
 * both steps.
 */
package com.syvidor.app.mn_customer;

import android.os.Handler;

class ScrollAndPulseTask implements Runnable {
   final Handler handler;
   final ScrollDelayTask delayTask;

   ScrollAndPulseTask(ScrollDelayTask delayTask, Handler handler) {
      this.delayTask = delayTask;
      this.handler = handler;
   }

   @Override
   public void run() {
      try {
         this.delayTask.registerScreenRef.scrollView.smoothScrollTo(0, this.delayTask.view.getBottom());
         this.handler.postDelayed(new PulseAnimationTask(this), 100L);
      } catch (Exception ignored) {
      }

   }
}
