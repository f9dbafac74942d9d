/*
 * Runs when the scroll view processes its queue, then schedules a ScrollAndPulseTask 500 ms later
 * on a main-looper Handler. It passes itself and that handler along so the later steps can reach
 * the screen and the field.
 */
package com.syvidor.app.mn_customer;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

class ScrollDelayTask implements Runnable {
   final Ced_Register registerScreenRef;
   final TextView view;

   ScrollDelayTask(Ced_Register activity, TextView viewToFocus) {
      this.registerScreenRef = activity;
      this.view = viewToFocus;
   }

   @Override
   public void run() {
      Handler handler = new Handler(Looper.getMainLooper());
      handler.postDelayed(new ScrollAndPulseTask(this, handler), 500L);
   }
}
