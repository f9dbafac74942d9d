package com.syvidor.app.mn_app_navigation;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import storage.CacheRegistry;

import com.syvidor.app.R;
import com.syvidor.app.mn_activity.Ced_StoreView;
import com.syvidor.app.mn_activity.Ced_Weblink;
import com.syvidor.app.mn_customer.Ced_AccountDashboard;
import com.syvidor.app.mn_customer.Ced_Login;

/**
 * Settings-style "More" screen. Most rows open a store view, a share sheet, a web page or the
 * login/account screen.
 */
public class MoreDwrawerOptions extends AppCompatActivity {
    private RelativeLayout accountSection;
    private RelativeLayout languageSection;
    private RelativeLayout inviteSection;
    private RelativeLayout locationSection;
    private RelativeLayout logoutSection;
    private RelativeLayout faqSection;
    private RelativeLayout aboutSection;
    private RelativeLayout contactSection;
    private RelativeLayout termsSection;
    private RelativeLayout privacySection;
    /**
     * signInText is read, not clicked. openLoginOrDashboard compares its text to decide where the
     * login row leads, while the click listener is on loginText.
     */
    private TextView signInText;
    private TextView locationText;
    private TextView loginText;
    private ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.tab_more_layout);
        backButton = (ImageView) this.findViewById(R.id.backButton);
        loginText = (TextView) this.findViewById(R.id.userLogin);
        accountSection = (RelativeLayout) this.findViewById(R.id.myaccount_section);
        languageSection = (RelativeLayout) this.findViewById(R.id.language_section);
        inviteSection = (RelativeLayout) this.findViewById(R.id.invitesection);
        locationSection = (RelativeLayout) this.findViewById(R.id.myLocationSection);
        locationText = (TextView) this.findViewById(R.id.myLocationText);
        logoutSection = (RelativeLayout) this.findViewById(R.id.logoutsection);
        signInText = (TextView) this.findViewById(R.id.MageNative_signin);
        faqSection = (RelativeLayout) this.findViewById(R.id.faqSection);
        aboutSection = (RelativeLayout) this.findViewById(R.id.aboutUsSection);
        contactSection = (RelativeLayout) this.findViewById(R.id.contactUsSection);
        termsSection = (RelativeLayout) this.findViewById(R.id.termsAndConditionSection);
        privacySection = (RelativeLayout) this.findViewById(R.id.privacyPolicySection);
        TextView appversion = (TextView) this.findViewById(R.id.appversion);
        TextView copyright = (TextView) this.findViewById(R.id.copyright);
        try {
            // Looks up this app's own package. Flags 0 asks for only the basic fields, such as
            // versionName and versionCode.
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            int verCode = pInfo.versionCode;
            // Example: versionName "2.3" and versionCode 15 give "App Version 2.3(15)", with no
            // space before the bracket.
            appversion.setText("App Version " + version + "(" + verCode + ")");
            copyright.setText(getResources().getString(R.string.copyright) + " " + getResources().getString(R.string.app_name));
        } catch (Exception e) {

        }
        // The destination is chosen on each tap, not here, so a label change after onCreate takes
        // effect on the next tap.
        loginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openLoginOrDashboard();
            }
        });
        inviteSection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareApp();
            }
        });
        languageSection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openStoreView();
            }
        });
        accountSection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMyAccount();
            }
        });
        locationSection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only records that the location section was tapped
                CacheRegistry.locationSectionClicked = true;
            }
        });
        // The five web rows differ only in the address they pass to openWebLink.
        faqSection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openWebLink("https://grocer.example/faqs");
            }
        });
        aboutSection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openWebLink("https://webstore.grocer.example/about/");
            }
        });
        contactSection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openWebLink("https://webstore.grocer.example/contact/");
            }
        });
        termsSection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openWebLink("https://webstore.grocer.example/terms-and-conditions/");
            }
        });
        privacySection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openWebLink("https://grocer.example/privacy-policy-cookie");
            }
        });
        // The toolbar back image and the action-bar home item both just finish this activity.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    /**
     * Builds the share text from the greeting, two spaces, the app name, a newline, then the store
     * line followed directly by the store URL with no separator. Html.fromHtml and toString turn
     * any HTML markup or entities in those string resources into plain characters.
     */
    private void shareApp() {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String body = getResources().getString(R.string.heycheckout) + "  " + getResources().getString(R.string.app_name) + " \n" + getResources().getString(R.string.googleplayservcices) + getResources().getString(R.string.appstoreurl);
        Spanned bodyText = Html.fromHtml(body);
        sharingIntent.putExtra(Intent.EXTRA_TEXT,
                bodyText.toString());
        // createChooser always shows the system picker, titled with invitefriends, instead of
        // reusing a remembered default share app.
        startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.invitefriends)));
    }

    /**
     * overridePendingTransition must come right after startActivity for the slide animation to
     * apply to this transition.
     */
    private void openStoreView() {
        Intent intent = new Intent(this, Ced_StoreView.class);
        startActivity(intent);
        this.overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
    }

    private void openMyAccount() {
    }

    /**
     * The target activity receives the address under the key "link", so that key has to match what
     * Ced_Weblink reads. No custom transition is set here.
     */
    private void openWebLink(String url) {
        Intent intent = new Intent(MoreDwrawerOptions.this, Ced_Weblink.class);
        intent.putExtra("link", url);
        startActivity(intent);
    }

    /**
     * An exact match between signInText's text and the log_into_your_account resource opens
     * Ced_Login, with the extra Checkout set to the string "false". Any other text, including an
     * empty label, opens Ced_AccountDashboard.
     */
    private void openLoginOrDashboard() {
        Intent intent;
        if (signInText.getText().toString().equals(this.getResources().getString(R.string.log_into_your_account))) {
            intent = new Intent(MoreDwrawerOptions.this, Ced_Login.class);
            intent.putExtra("Checkout", "false");

        } else {
            intent = new Intent(MoreDwrawerOptions.this, Ced_AccountDashboard.class);
        }
        // SINGLE_TOP reuses the target if it is already at the top of the back stack, instead of
        // stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Only the action-bar up arrow is handled here. Every other item falls through to the default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);

    }

}
