/*
 * Static screen: on creation it locks the orientation to portrait and inflates
 * activity_failed_screen; this class holds no other logic or state.
 */
package com.syvidor.app.mn_checkout_addon;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.syvidor.app.R;

public class FailedScreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_failed_screen);
    }
}
