package com.syvidor.app.mn_activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.syvidor.app.R;

/**
 * Shown by the splash when the server answers update "true": the installed version is no longer
 * served. The only way on is the store page of the app (R.string.appstoreurl).
 */
public class Ced_Upgrade extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_upgrade);

        Button update = findViewById(R.id.butUpdate);
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The market: scheme needs a store app; without one the tap does nothing.
                try {
                    Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.appstoreurl)));
                    startActivity(store);
                } catch (Exception e) {
                }
            }
        });
    }
}
