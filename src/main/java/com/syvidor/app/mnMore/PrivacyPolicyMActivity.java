/*
 * Shows a static privacy policy page locked to portrait, with a back frame wired to the normal
 * back action. onCreate binds an intro text view plus ten sections, each made of a title view and
 * a content view. Every title gets the bold font, and every content view, the intro included, gets
 * the regular font and extra line spacing. Only the contact content gets a link movement method,
 * so links inside that text can be tapped.
 */
package com.syvidor.app.mnMore;

import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.syvidor.app.R;

public class PrivacyPolicyMActivity extends AppCompatActivity {
    FrameLayout backButton;
    TextView privacyContent;
    TextView coverTitle;
    TextView coverContent;
    TextView infoTitle;
    TextView infoContent;
    TextView whyInfoTitle;
    TextView whyInfoContent;
    TextView socialTitle;
    TextView socialContent;
    TextView rightsTitle;
    TextView rightsContent;
    TextView dataTitle;
    TextView dataContent;
    TextView optTitle;
    TextView optContent;
    TextView notiTitle;
    TextView notiContent;
    TextView minorTitle;
    TextView minorContent;
    TextView contactTitle;
    TextView contactContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait is requested before the layout is inflated, so the page is not laid out in
        // landscape.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_privacy_policy_m);
        backButton=findViewById(R.id.butBack);
        // A click on the back frame runs the same handling as the system back key.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Each font is read from the app's assets folder, and createFromAsset throws if a file is
        // missing, which makes onCreate fail.
        Typeface regular= Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/SFProDisplay-Regular.ttf");
        Typeface bold= Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/SFProDisplay-Bold.ttf");
        Typeface  medium=Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/SFProDisplay-Medium.ttf");

        // The intro text has no matching title view, so it receives only the regular font and the
        // line spacing.
        privacyContent=findViewById(R.id.txtPrCont);
        //cover
        coverTitle=findViewById(R.id.txtCoverTit);
        coverContent=findViewById(R.id.txtCoverCont);
        //info
        infoTitle=findViewById(R.id.txtInfoTit);
        infoContent=findViewById(R.id.txtInfoCont);
        //whyInfo
        whyInfoTitle=findViewById(R.id.txtwhyinfoTit);
        whyInfoContent=findViewById(R.id.txtwhyinfoCont);
        //social
        socialTitle=findViewById(R.id.txtsocialTit);
        socialContent=findViewById(R.id.txtsocialCont);
        //rights
        rightsTitle=findViewById(R.id.txtrightsTit);
        rightsContent=findViewById(R.id.txtrightsCont);
        //data
        dataTitle=findViewById(R.id.txtdataTit);
        dataContent=findViewById(R.id.txtdataCont);
        //opt
        optTitle=findViewById(R.id.txtOptTit);
        optContent=findViewById(R.id.txtOptCont);
        //noti
        notiTitle=findViewById(R.id.txtNotiTit);
        notiContent=findViewById(R.id.txtNotiCont);
        //minor
        minorTitle=findViewById(R.id.txtMinorTit);
        minorContent=findViewById(R.id.txtMinorCont);
        //contact
        contactTitle=findViewById(R.id.txtContacyTit);
        contactContent=findViewById(R.id.txtContactCont);

        coverTitle.setTypeface(bold);
        infoTitle.setTypeface(bold);
        whyInfoTitle.setTypeface(bold);
        socialTitle.setTypeface(bold);
        rightsTitle.setTypeface(bold);
        dataTitle.setTypeface(bold);
        optTitle.setTypeface(bold);
        notiTitle.setTypeface(bold);
        minorTitle.setTypeface(bold);
        // Ten title views are set to bold here, one for each section bound above.
        contactTitle.setTypeface(bold);

        privacyContent.setTypeface(regular);
        coverContent.setTypeface(regular);
        infoContent.setTypeface(regular);
        whyInfoContent.setTypeface(regular);
        socialContent.setTypeface(regular);
        rightsContent.setTypeface(regular);
        dataContent.setTypeface(regular);
        optContent.setTypeface(regular);
        notiContent.setTypeface(regular);
        minorContent.setTypeface(regular);
        contactContent.setTypeface(regular);

        // Without LinkMovementMethod, any link spans in this text would still be drawn but would
        // not respond to taps.
        contactContent.setMovementMethod(LinkMovementMethod.getInstance());
        // Links use the AppTheme color resource instead of the platform's default link color.
        contactContent.setLinkTextColor(getResources().getColor(R.color.AppTheme));

        // setLineSpacing adds 1.2 pixels and multiplies the line height by 1.2. A 20px line
        // therefore becomes 25.2px, the same spacing as the about page.
        privacyContent.setLineSpacing(1.2f, 1.2f);
        coverContent.setLineSpacing(1.2f, 1.2f);
        infoContent.setLineSpacing(1.2f, 1.2f);
        whyInfoContent.setLineSpacing(1.2f, 1.2f);
        socialContent.setLineSpacing(1.2f, 1.2f);
        rightsContent.setLineSpacing(1.2f, 1.2f);
        dataContent.setLineSpacing(1.2f, 1.2f);
        optContent.setLineSpacing(1.2f, 1.2f);
        notiContent.setLineSpacing(1.2f, 1.2f);
        minorContent.setLineSpacing(1.2f, 1.2f);
        contactContent.setLineSpacing(1.2f, 1.2f);


    }
}
