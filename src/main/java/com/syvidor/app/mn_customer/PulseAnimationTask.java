/*
 * Plays a YoYo pulse animation on the field held by the ScrollDelayTask of the given
 * ScrollAndPulseTask, about 100 ms after the scroll.
 */
package com.syvidor.app.mn_customer;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

class PulseAnimationTask implements Runnable {
   final ScrollAndPulseTask scrollAndPulseTask;

   PulseAnimationTask(ScrollAndPulseTask scrollAndPulseTask) {
      this.scrollAndPulseTask = scrollAndPulseTask;
   }

   @Override
   public void run() {
      YoYo.with(Techniques.Pulse).playOn(this.scrollAndPulseTask.delayTask.view);
   }
}
