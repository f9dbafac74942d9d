/*
 * Error screen shown for a rejected request. Its only way forward is a restart at SplashActivity
 * in a cleared task, either from the "conti" control or from any connectivity change while the
 * screen is in front. It registers itself as the connectivity listener in onResume. In onPause it
 * unregisters only if it is still the registered listener, so it never removes a listener that
 * another screen has set.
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

public class Ced_UnAuthourizedRequestError extends Activity implements ConnectivityReceiver.ConnectivityListener {
    @Override
    public void onConnectivityChanged(boolean isConnected) {
        // Runs both when the connection is gained and when it is lost; isConnected is not checked.
        Intent redirect = new Intent(getApplicationContext(), SplashActivity.class);
        redirect.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        redirect.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(redirect);
        overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.magenative_activity_un_authourized_request_error);
        TextView conti = (TextView) findViewById(R.id.conti);
        conti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same restart as for a connectivity change: a new task with the old one cleared,
                // so no earlier screen can be returned to.
                Intent redirect = new Intent(getApplicationContext(), SplashActivity.class);
                redirect.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                redirect.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(redirect);
                overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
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
