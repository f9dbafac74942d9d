/*
 * Shows a success layout, keeps the "amount" extra, and after 1200 ms calls onBackPressed, which
 * returns that amount to the caller as "fcamount" with result code 101, the pair the verification
 * screen's onActivityResult waits for.
 */
package com.syvidor.app.mn_bravetia;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.syvidor.app.R;

public class BraveTiaCheckoutOTPSuccess extends AppCompatActivity {

    String amount;

    @Override
    public void onBackPressed() {
        Intent resultIntent = new Intent();
        Log.i("fcc","amountsuccess: "+amount);
        resultIntent.putExtra("fcamount",amount);
        setResult(101, resultIntent);
        finish();
    }


    @Override
    protected void onCreate(Bundle _savedInstanceState) {
        super.onCreate(_savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.magenative_fc_success);
        try{

            amount = getIntent().getStringExtra("amount");

            // The no-argument Handler binds to the looper of the thread running onCreate, the main
            // thread, so onBackPressed runs there.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    onBackPressed();
                }
            }, 1200);

        }catch (Exception e){}

    }


}
