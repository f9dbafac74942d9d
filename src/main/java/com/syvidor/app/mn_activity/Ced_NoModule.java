/*
 * Shows a screen whose continue button restarts the app through SplashActivity as a fresh task and
 * then finishes itself. A connectivity change does the same. The activity becomes the connectivity
 * listener in onResume, and onPause clears the listener only if it still points to this activity.
 */
package com.syvidor.app.mn_activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syvidor.app.R;
import com.syvidor.app.mn_api_requests.ConnectivityReceiver;

public class Ced_NoModule extends Activity implements ConnectivityReceiver.ConnectivityListener {

    @Override
    public void onConnectivityChanged(boolean isConnected) {

        // start your next Activity
        Intent intent = new Intent(getApplicationContext(), com.syvidor.app.mn_activity.SplashActivity.class);

        // NEW_TASK with CLEAR_TASK leaves SplashActivity as the only activity in the task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        startActivity(intent);

        overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);

        // Finishes after starting SplashActivity, so this screen is not left behind.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.magenative_activity_no_module);

        TextView continueButton = findViewById(R.id.conti);

        continueButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // start your next Activity
                Intent intent = new Intent(getApplicationContext(), com.syvidor.app.mn_activity.SplashActivity.class);

                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

                startActivity(intent);

                overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);

                // The same restart as onConnectivityChanged, run by the button whether or not a
                // connection exists.
                finish();

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered as Ced_NoInternetconnection registers itself, so a connectivity change reaches it.
        AnalyticsApplication.getInstance().setConnectivityListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Left: a later connectivity change must not restart the app from the screen now shown.
        if (ConnectivityReceiver.listener == this) {
            AnalyticsApplication.getInstance().setConnectivityListener(null);
        }
    }
}
