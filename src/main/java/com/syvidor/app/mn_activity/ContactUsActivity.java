/*
 * Contact screen that styles its labels and turns each row into an outgoing action. Two fonts are
 * loaded from assets, the medium weight for titles and the regular weight for descriptions. Each
 * row is then given a click listener: back navigation, two social pages opened in a viewer, the
 * Freshchat conversation list, this app's store listing, the phone dialer and an email composer.
 * All setup sits in one try, so a failure partway through leaves the rows after it without
 * listeners.
 */
package com.syvidor.app.mn_activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.syvidor.app.R;
import com.freshchat.consumer.sdk.Freshchat;

public class ContactUsActivity extends AppCompatActivity {
    FrameLayout backButton;

    TextView txtLiveChat, txtLiveChatDesc, txtCallus, txtCallusDesc,txtEmailus,txtEmailDesc,txtrateus,txtrateusDesc;

    LinearLayout chatLayout,callLayout,mailLayout,rateUsLayout,instagramLayout,facebookLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_contact_us);

        try{
            // createFromAsset throws if a font file is missing from assets, which jumps to the
            // outer catch before any row is wired.
            Typeface mediumTypeface = Typeface.createFromAsset(getAssets(), "fonts/SFProDisplay-Medium.ttf");
            Typeface regularTypeface = Typeface.createFromAsset(getAssets(), "fonts/SFProDisplay-Regular.ttf");
            txtLiveChat = findViewById(R.id.txtLiveChat);
            txtLiveChatDesc = findViewById(R.id.txtLiveChatDesc);
            txtLiveChat.setTypeface(mediumTypeface);
            txtLiveChatDesc.setTypeface(regularTypeface);

            txtCallus = findViewById(R.id.txtCallus);
            txtCallusDesc = findViewById(R.id.txtcallusDesc);
            txtCallus.setTypeface(mediumTypeface);
            txtCallusDesc.setTypeface(regularTypeface);

            txtEmailus = findViewById(R.id.txtEmailus);
            txtEmailDesc = findViewById(R.id.txtEmailDesc);
            txtEmailus.setTypeface(mediumTypeface);
            txtEmailDesc.setTypeface(regularTypeface);

            txtrateus = findViewById(R.id.txtrateus);
            txtrateusDesc = findViewById(R.id.txtrateusDesc);
            txtrateus.setTypeface(mediumTypeface);
            txtrateusDesc.setTypeface(regularTypeface);

            backButton = findViewById(R.id.butBack);

            backButton = findViewById(R.id.butBack);
            // Delegates to onBackPressed so that the on-screen back row behaves the same as the
            // system back key.
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            instagramLayout = findViewById(R.id.linearInstagram);
            instagramLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse("https://www.instagram.com/example.shop/");
                    // ACTION_VIEW with a web URI lets the system pick whichever installed app
                    // handles the link.
                    Intent insta = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(insta);
                }
            });

            facebookLayout = findViewById(R.id.linearFacebook);
            facebookLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse("https://www.facebook.com/ExampleShop/");
                    Intent facebookIntent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(facebookIntent);
                }
            });

            chatLayout = findViewById(R.id.linearChat);
            chatLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the Freshchat SDK's conversation list with this activity as the
                    // context.
                    Freshchat.showConversations(ContactUsActivity.this);
                }
            });

            rateUsLayout = findViewById(R.id.linearRateUs);
            rateUsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{

                        // The market scheme plus this app's own package name opens its store
                        // listing; the empty catch swallows the failure when no app can handle
                        // that scheme.
                        Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                        Intent rateus = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(rateus);
                    }catch(Exception e){}
                }
            });

            callLayout = findViewById(R.id.linearCall);
            callLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // ACTION_DIAL only pre-fills the dialer and leaves placing the call to the
                    // user, so no calling permission is needed; fromParts builds the tel URI from
                    // the number.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", "+(000) 000 00 000", null));
                    startActivity(intent);
                }
            });

            mailLayout = findViewById(R.id.linearMail);
            mailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The subject and body pass through Uri.encode so that spaces and reserved
                    // characters survive inside the mailto query.
                    String mailto = "mailto:hello@shop.example" +
                            "?cc=" + "" +
                            "&subject=" + Uri.encode("Shop Enquiry") +
                            "&body=" + Uri.encode("");

                    // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email
                    // addresses.
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                    emailIntent.setData(Uri.parse(mailto));

                    try {
                        startActivity(emailIntent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), "Error to open email app", Toast.LENGTH_SHORT).show();
                    }
                }
            });


        }catch(Exception e){}
    }
}
