/*
 * Shows a fixed under-maintenance layout locked to portrait orientation; the screen handles no
 * input and starts no other activity.
 */
package com.syvidor.app.mn_activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.syvidor.app.R;

public class UnderMaintenanceActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_under_maintenance);
    }
}
