/*
 * Shows the expiry layout as a portrait, full-screen window, setting the status-bar and fullscreen
 * window flags before the content is inflated.
 */
package com.syvidor.app.mn_activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.syvidor.app.R;

public class Ced_ExpireActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Window window = this.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The cast requires the app's Application class to be AnalyticsApplication, otherwise it
        // throws ClassCastException.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        setContentView(R.layout.magenative_expiry_layout);
    }
}
