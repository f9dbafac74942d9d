/*
 * Shows a notification screen with a toolbar holding back and cart buttons. A badge layout is
 * inflated into the cart button, and the shared cart count from
 * Ced_NavigationActivity.cartItemsCount is copied into it in both onCreate and onResume, with
 * "no_count" shown as 0. Errors during setup are swallowed.
 */
package com.syvidor.app.mn_activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.syvidor.app.R;
import com.syvidor.app.mn_app_navigation.Ced_NavigationActivity;
import com.syvidor.app.mn_cart_listing.Ced_CartListing;

public class NotificationActivity extends AppCompatActivity {
    FrameLayout backButton;
    FrameLayout cartButton;
    TextView badgeCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setContentView(R.layout.activity_notification);
        try {

            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            backButton = (FrameLayout) findViewById(R.id.butBack);
            cartButton = (FrameLayout) findViewById(R.id.butCart);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
            cartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent cartIntent = new Intent(getApplicationContext(), Ced_CartListing.class);
                    startActivity(cartIntent);
                }
            });
            LayoutInflater inflater = LayoutInflater.from(this);
            // Inflate the badge layout and add it to butCart
            View badgeLayout = inflater.inflate(R.layout.notification_badge, cartButton, true);
            badgeCount = badgeLayout.findViewById(R.id.notifcount);
            if (!Ced_NavigationActivity.cartItemsCount.equals("no_count")) {
                badgeCount.setText(Ced_NavigationActivity.cartItemsCount);
            } else {
                badgeCount.setText("0");
            }

        } catch (Exception e){

        }

    }

    @Override
    protected void onResume() {

        // Refreshes the badge after returning from the cart. Unlike onCreate, this is not wrapped
        // in a try, so it relies on badgeCount having been assigned there.
        if (!Ced_NavigationActivity.cartItemsCount.equals("no_count")) {
            badgeCount.setText(Ced_NavigationActivity.cartItemsCount);
        } else {
            badgeCount.setText("0");
        }        super.onResume();

    }
}
