/*
 * Shows a static about page locked to portrait. It inflates the layout, wires the back frame to
 * the normal back action and styles fourteen text views. The titles of the first four sections get
 * the bold font, the three titles after them get medium, and all seven content views get the
 * regular font with extra line spacing. No text is set or loaded here, so everything shown comes
 * from the layout.
 */
package com.syvidor.app.mnMore;

import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.syvidor.app.R;

public class AboutUsActivity extends AppCompatActivity {
    FrameLayout backButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is requested before the layout is inflated, so the screen is not laid out in
        // landscape.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_about_us);
        backButton=findViewById(R.id.butBack);
        // A click on the back frame runs the same handling as the system back key.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView txtWhoTit=findViewById(R.id.txtWhoTit);
        TextView txtWhoCont=findViewById(R.id.txtWhoCont);
        TextView txtVisionTit=findViewById(R.id.txtVisionTit);
        TextView txtVisionCont=findViewById(R.id.txtVisionCont);
        TextView txtMissionTit=findViewById(R.id.txtMissionTit);
        TextView txtMissionCont=findViewById(R.id.txtMissionCont);
        TextView txtValuesTit=findViewById(R.id.txtValuesTit);
        TextView txtValuesCont=findViewById(R.id.txtValuesCont);
        TextView txtFreshTit=findViewById(R.id.txtFreshTit);
        TextView txtFreshCont=findViewById(R.id.txtFreshCont);
        TextView txtValueTit=findViewById(R.id.txtValueTit);
        TextView txtValueCont=findViewById(R.id.txtValueCont);
        TextView txtServiceTit=findViewById(R.id.txtServiceTit);
        TextView txtServiceCont=findViewById(R.id.txtServiceCont);
        // Each font is read from the app's assets folder, and createFromAsset throws if a file is
        // missing, which makes onCreate fail.
        Typeface regular= Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/SFProDisplay-Regular.ttf");
        Typeface bold= Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/SFProDisplay-Bold.ttf");
        Typeface  medium=Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/SFProDisplay-Medium.ttf");

        txtWhoTit.setTypeface(bold);
        txtVisionTit.setTypeface(bold);
        txtMissionTit.setTypeface(bold);
        txtValuesTit.setTypeface(bold);
        txtWhoCont.setTypeface(regular);
        txtVisionCont.setTypeface(regular);
        txtMissionCont.setTypeface(regular);
        txtValuesCont.setTypeface(regular);

        txtFreshTit.setTypeface(medium);
        txtValueTit.setTypeface(medium);
        txtServiceTit.setTypeface(medium);
        txtFreshCont.setTypeface(regular);
        txtValueCont.setTypeface(regular);
        txtServiceCont.setTypeface(regular);

        // setLineSpacing adds 1.2 pixels and multiplies the line height by 1.2. A 20px line
        // therefore becomes 20 × 1.2 + 1.2 = 25.2px.
        txtWhoCont.setLineSpacing(1.2f, 1.2f);
        txtVisionCont.setLineSpacing(1.2f, 1.2f);
        txtMissionCont.setLineSpacing(1.2f, 1.2f);
        txtValuesCont.setLineSpacing(1.2f, 1.2f);
        txtFreshCont.setLineSpacing(1.2f, 1.2f);
        txtValueCont.setLineSpacing(1.2f, 1.2f);
        txtServiceCont.setLineSpacing(1.2f, 1.2f);



    }
}
