/*
 * Shows a full-screen advertising image for five seconds, then replaces the task with
 * Ced_NavigationActivity. The image is a bitmap cached by SplashActivity, or, when none is cached,
 * the image URL extra loaded through Glide. Tapping Skip or the image cancels the pending timer;
 * Skip goes to the navigation screen, while the image opens a product page or a product listing
 * when the link_type and link_id extras call for one.
 */
package com.syvidor.app.mn_activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.account.LoginPreferences;

import com.syvidor.app.R;
import com.syvidor.app.mn_app_navigation.Ced_NavigationActivity;
import com.syvidor.app.mn_product_page.Ced_NewProductView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class DisplayAdActivity extends AppCompatActivity {
    ImageView backgroundImage;
    LoginPreferences sessionHelper;
    LinearLayout skipLayout;
    TextView skipText;
    Handler handler;
    /**
     * Milliseconds before the timed jump to the navigation screen.
     */
    private final int displayDelay = 5000;
    String linkType = null,linkId=null,imageUrl=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        try {
            setContentView(R.layout.activity_display_ad);
            // Lets the layout extend past the screen edges so the image can fill the whole
            // display.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            handler = new Handler();
            // Posted before the views are looked up, so if a later step throws and the catch below
            // swallows it, this timer still leaves the screen after five seconds.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent mainIntent = new Intent(DisplayAdActivity.this, Ced_NavigationActivity.class);
                    // NEW_TASK with CLEAR_TASK empties the current task first, so Back from the
                    // navigation screen cannot return to the ad.
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(mainIntent);
                    overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                    finish();
                }
            }, displayDelay);
            sessionHelper = new LoginPreferences(this);
            skipLayout = findViewById(R.id.linearSkip);
            skipText = findViewById(R.id.txtSkip);

            skipLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passing null removes every pending callback on this handler, which drops the
                    // five-second timer so it cannot start the navigation screen a second time.
                    handler.removeCallbacksAndMessages(null);
                    Intent mainIntent = new Intent(DisplayAdActivity.this, Ced_NavigationActivity.class);
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(mainIntent);
                    overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                    finishAffinity();
                }
            });
            try {
                linkType = getIntent().getStringExtra("link_type");
                linkId = getIntent().getStringExtra("link_id");
            }catch (Exception e){

            }
            

            imageUrl = getIntent().getStringExtra("image");
            backgroundImage = findViewById(R.id.iv_background);

            // onCreate already runs on the UI thread, so this runnable runs at once rather than
            // being queued.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The bitmap cached under imagefile takes priority; the image URL extra is
                    // used only when that cache returns null.
                    Bitmap img= SplashActivity.getCachedBitmap("imagefile");
                    if(img != null){
                        backgroundImage.setImageBitmap(img);
                    }else{
                        com.bumptech.glide.Glide.with(getApplicationContext()).load(imageUrl).diskCacheStrategy(DiskCacheStrategy.ALL).into(backgroundImage);
                    }
                }
            });

            backgroundImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The timer is cancelled first so a tap is not followed by the timed jump as
                    // well.
                    handler.removeCallbacksAndMessages(null);
                    if(linkType != null && linkId != null){
                        // link_type 1 opens a product page with link_id as product_id, 2 opens a
                        // product listing with link_id as ID, and any other value, or a missing
                        // extra, goes to the navigation screen.
                        if(linkType.equals("1")){
                            Intent mainIntent;
                            mainIntent = new Intent(DisplayAdActivity.this, Ced_NewProductView.class);
                            mainIntent.putExtra("fromnotification",true);
                            mainIntent.putExtra("product_id", linkId);
                            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(mainIntent);
                            overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                            finish();
                        }else if(linkType.equals("2")){
                            Intent mainIntent;
                            mainIntent= new Intent(DisplayAdActivity.this, Ced_New_Product_Listing.class);
                            mainIntent.putExtra("fromnotification",true);
                            mainIntent.putExtra("ID", linkId);
                            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(mainIntent);
                            overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                            finish();
                        }else {
                            Intent mainIntent = new Intent(DisplayAdActivity.this, Ced_NavigationActivity.class);
                            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(mainIntent);
                            overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                        }
                    }else {
                        Intent mainIntent = new Intent(DisplayAdActivity.this, Ced_NavigationActivity.class);
                        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(mainIntent);
                        overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                    }
                }
            });
        }catch (Exception e){

        }
    }
}
