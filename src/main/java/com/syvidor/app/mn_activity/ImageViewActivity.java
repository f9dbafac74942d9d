/*
 * Displays a single image. The "data" extra is parsed as JSON and the URL in its "image" key is
 * loaded into the img view with Glide. A missing extra, bad JSON or a missing key is swallowed and
 * leaves the view empty.
 */
package com.syvidor.app.mn_activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.syvidor.app.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageViewActivity extends AppCompatActivity {
    ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_image_view);
        try {
            // A failure here or in reading the intent is caught by the outer catch.
            imageView = (ImageView) findViewById(R.id.img);

            Intent intent = getIntent();
            String jsonData = intent.getStringExtra("data");

            try {
                JSONObject jsonObject = new JSONObject(jsonData);
                String image = jsonObject.getString("image");
                // Uses the application context, so Glide ties this load to the application's
                // lifecycle rather than this activity's.
                Glide.with(getApplicationContext()).load(image).into(imageView);
            } catch (JSONException e) {

            }
        } catch (Exception e){}
    }
}
