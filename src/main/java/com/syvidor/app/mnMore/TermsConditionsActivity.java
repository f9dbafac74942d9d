/*
 * Shows a static terms-and-conditions screen locked to portrait. onCreate inflates the layout,
 * wires a back control, then looks up one TextView for each section heading and body and styles
 * them. Styling runs in three passes: headings get the bold typeface, bodies get the regular one
 * plus extra line spacing, and six bodies are made to respond to taps on links in their text. All
 * views are found once and kept in fields. Nothing here sets or refreshes text, so the section
 * wording comes from the layout.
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

public class TermsConditionsActivity extends AppCompatActivity {
    /**
     * Every view field below stays null until onCreate assigns it after setContentView. The fields
     * come in heading and body pairs, except termsContent, which has only a body.
     */
    FrameLayout backButton;
    TextView termsContent;
    TextView registrationTitle;
    TextView registrationContent;
    TextView passwordTitle;
    TextView passwordContent;
    TextView amendmentsTitle;
    TextView amendmentsContent;
    TextView productsOrServicesTitle;
    TextView productsOrServicesContent;
    TextView accuracyTitle;
    TextView accuracyContent;
    TextView thirdPartyTitle;
    TextView thirdPartyContent;
    TextView userCommentsTitle;
    TextView userCommentsContent;
    TextView prohibitedUsersTitle;
    TextView prohibitedUsersContent;
    TextView deliveryTimeslotTitle;
    TextView deliveryTimeslotContent;
    TextView refundTitle;
    TextView refundContent;
    TextView returnTitle;
    TextView returnContent;
    TextView cookieTitle;
    TextView cookieContent;
    TextView trackingTitle;
    TextView trackingContent;
    TextView privacyTitle;
    TextView privacyContent;
    TextView contactUsTitle;
    TextView contactUsContent;
    TextView fcTitle;
    TextView fcContent;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Requested before the layout is inflated, so the screen is only laid out in portrait.
        // Other configuration changes still recreate the activity, which simply reruns onCreate.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_terms_conditions);

        // Lookups must follow setContentView. Before it, or if the id is missing from this layout,
        // findViewById returns null and the listener call below throws a NullPointerException.
        backButton = findViewById(R.id.butBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view){
                // Sends the on-screen back control through the same handling as the system back
                // key, which by default finishes this activity and returns to the previous screen.
                onBackPressed();
            }
        });

        // Both typefaces are built from files under the app's assets and are shared by all the
        // views below, so the paths must match the asset file names exactly.
        Typeface SFPDRegular = Typeface.createFromAsset(getApplicationContext().getAssets(),
                "fonts/SFProDisplay-Regular.ttf");
        Typeface SFPDBold = Typeface.createFromAsset(getApplicationContext().getAssets(),
                "fonts/SFProDisplay-Bold.ttf");
        Typeface.createFromAsset(getApplicationContext().getAssets(),
                "fonts/SFProDisplay-Medium.ttf");

        // Each id must exist in activity_terms_conditions. A missing one leaves its field null,
        // and the first styling call on it throws.
        termsContent = findViewById(R.id.txtTandCCont);
        registrationTitle = findViewById(R.id.txtRegistrationTit);
        registrationContent = findViewById(R.id.txtRegCont);
        passwordTitle = findViewById(R.id.txtPassTit);
        passwordContent = findViewById(R.id.txtPassCont);
        amendmentsTitle = findViewById(R.id.txtAMENDMENTSTit);
        amendmentsContent = findViewById(R.id.txtAMENDMENTSCont);
        productsOrServicesTitle = findViewById(R.id.txtPRODUCTSORSERVICESTit);
        productsOrServicesContent = findViewById(R.id.txtPRODUCTSORSERVICESCont);
        accuracyTitle = findViewById(R.id.txtAccuracyTit);
        accuracyContent = findViewById(R.id.txtAccuracyCont);
        thirdPartyTitle = findViewById(R.id.txtThirdpartyTit);
        thirdPartyContent = findViewById(R.id.txtThirdpartyCont);
        userCommentsTitle = findViewById(R.id.txtUserCommTit);
        userCommentsContent = findViewById(R.id.txtUserCommCont);
        prohibitedUsersTitle = findViewById(R.id.txtProhibitedUsersTit);
        prohibitedUsersContent = findViewById(R.id.txtProhibitedUsersCont);
        deliveryTimeslotTitle = findViewById(R.id.txtDelTimeslotTit);
        deliveryTimeslotContent = findViewById(R.id.txtDelTimeslotCont);
        refundTitle = findViewById(R.id.txtRefundTit);
        refundContent = findViewById(R.id.txtRefundCont);
        returnTitle = findViewById(R.id.txtReturnTit);
        returnContent = findViewById(R.id.txtReturnCont);
        cookieTitle = findViewById(R.id.txtCookieTit);
        cookieContent = findViewById(R.id.txtCookieCont);
        trackingTitle = findViewById(R.id.txtTrackingTit);
        trackingContent = findViewById(R.id.txtTrackingCont);
        privacyTitle = findViewById(R.id.txtPrivacyTit);
        privacyContent = findViewById(R.id.txtPrivacyCont);
        contactUsTitle = findViewById(R.id.txtContactusTit);
        contactUsContent = findViewById(R.id.txtContactUsCont);
        fcTitle = findViewById(R.id.txtfcTit);
        fcContent = findViewById(R.id.txtfcCont);

        // LinkMovementMethod makes link spans in the body text respond to taps. Without it, links
        // are drawn but ignore touches. Only these six bodies get it, so a link added to any other
        // body needs the same pair of calls. Each link is drawn in the theme color set on the
        // following line.
        termsContent.setMovementMethod(LinkMovementMethod.getInstance());
        termsContent.setLinkTextColor(getResources().getColor(R.color.AppTheme));
        passwordContent.setMovementMethod(LinkMovementMethod.getInstance());
        passwordContent.setLinkTextColor(getResources().getColor(R.color.AppTheme));
        registrationContent.setMovementMethod(LinkMovementMethod.getInstance());
        registrationContent.setLinkTextColor(getResources().getColor(R.color.AppTheme));
        contactUsContent.setMovementMethod(LinkMovementMethod.getInstance());
        contactUsContent.setLinkTextColor(getResources().getColor(R.color.AppTheme));
        deliveryTimeslotContent.setMovementMethod(LinkMovementMethod.getInstance());
        deliveryTimeslotContent.setLinkTextColor(getResources().getColor(R.color.AppTheme));
        cookieContent.setMovementMethod(LinkMovementMethod.getInstance());
        cookieContent.setLinkTextColor(getResources().getColor(R.color.AppTheme));

        // Every heading gets the bold face. termsContent has no heading field, so this list has
        // one entry fewer than the body list below.
        registrationTitle.setTypeface(SFPDBold);
        passwordTitle.setTypeface(SFPDBold);
        amendmentsTitle.setTypeface(SFPDBold);
        productsOrServicesTitle.setTypeface(SFPDBold);
        accuracyTitle.setTypeface(SFPDBold);
        thirdPartyTitle.setTypeface(SFPDBold);
        userCommentsTitle.setTypeface(SFPDBold);
        prohibitedUsersTitle.setTypeface(SFPDBold);
        deliveryTimeslotTitle.setTypeface(SFPDBold);
        refundTitle.setTypeface(SFPDBold);
        returnTitle.setTypeface(SFPDBold);
        cookieTitle.setTypeface(SFPDBold);
        trackingTitle.setTypeface(SFPDBold);
        privacyTitle.setTypeface(SFPDBold);
        contactUsTitle.setTypeface(SFPDBold);
        fcTitle.setTypeface(SFPDBold);

        // Bodies use the regular face. Setting the typeface here replaces any font the layout gave
        // these views.
        termsContent.setTypeface(SFPDRegular);
        registrationContent.setTypeface(SFPDRegular);
        passwordContent.setTypeface(SFPDRegular);
        amendmentsContent.setTypeface(SFPDRegular);
        productsOrServicesContent.setTypeface(SFPDRegular);
        accuracyContent.setTypeface(SFPDRegular);
        thirdPartyContent.setTypeface(SFPDRegular);
        userCommentsContent.setTypeface(SFPDRegular);
        prohibitedUsersContent.setTypeface(SFPDRegular);
        deliveryTimeslotContent.setTypeface(SFPDRegular);
        refundContent.setTypeface(SFPDRegular);
        returnContent.setTypeface(SFPDRegular);
        cookieContent.setTypeface(SFPDRegular);
        trackingContent.setTypeface(SFPDRegular);
        privacyContent.setTypeface(SFPDRegular);
        contactUsContent.setTypeface(SFPDRegular);
        fcContent.setTypeface(SFPDRegular);

        // setLineSpacing(add, mult) makes each line's height mult times the font's normal line
        // height plus add pixels. For a 20 px line that is 20 × 1.2 + 1.2 = 25.2 px, applied
        // identically to every body.
        termsContent.setLineSpacing(1.2f, 1.2f);
        registrationContent.setLineSpacing(1.2f, 1.2f);
        passwordContent.setLineSpacing(1.2f, 1.2f);
        amendmentsContent.setLineSpacing(1.2f, 1.2f);
        productsOrServicesContent.setLineSpacing(1.2f, 1.2f);
        accuracyContent.setLineSpacing(1.2f, 1.2f);
        thirdPartyContent.setLineSpacing(1.2f, 1.2f);
        userCommentsContent.setLineSpacing(1.2f, 1.2f);
        prohibitedUsersContent.setLineSpacing(1.2f, 1.2f);
        deliveryTimeslotContent.setLineSpacing(1.2f, 1.2f);
        refundContent.setLineSpacing(1.2f, 1.2f);
        returnContent.setLineSpacing(1.2f, 1.2f);
        cookieContent.setLineSpacing(1.2f, 1.2f);
        trackingContent.setLineSpacing(1.2f, 1.2f);
        privacyContent.setLineSpacing(1.2f, 1.2f);
        contactUsContent.setLineSpacing(1.2f, 1.2f);
        fcContent.setLineSpacing(1.2f, 1.2f);
    }
}
