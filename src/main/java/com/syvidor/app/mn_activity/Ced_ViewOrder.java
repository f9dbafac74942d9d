/*
 * Order confirmation screen that shows the "order_id" extra and leads either home or to the order
 * history. Both the back key and the continue button start Ced_NavigationActivity in a new,
 * cleared task and finish every activity in this affinity, so the earlier screens cannot be
 * returned to. The track-order link is hidden when the "ewallet" extra is true. Creating the
 * screen also sets Ced_NavigationActivity's static cartItemsCount to "0".
 */
package com.syvidor.app.mn_activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.syvidor.app.R;
import com.syvidor.app.mn_app_navigation.Ced_NavigationActivity;
import com.syvidor.app.mn_orders.OrderHistoryActivity;

public class Ced_ViewOrder extends AppCompatActivity {
    TextView trackOrderView;
    boolean fromEwallet;


    @Override
    public void onBackPressed() {
        Intent intent = new Intent(getApplicationContext(), Ced_NavigationActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finishAffinity();
        overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        AnalyticsApplication analyticsApplication = (AnalyticsApplication) getApplication();
        setContentView(R.layout.magenative_activity_view_order);


        // Defaults to false when the extra is absent, which leaves the track-order link visible.
        fromEwallet = getIntent().getBooleanExtra("ewallet", false);

        trackOrderView = (TextView) findViewById(R.id.trackOrder);

        TextView orderid = (TextView) findViewById(R.id.MageNative_order_id);
        TextView finalOrderId = (TextView) findViewById(R.id.MageNative_finalorderid);
        String id = getIntent().getStringExtra("order_id");

        // A missing "order_id" extra makes the string concatenation show "null".
        finalOrderId.setText("Your order No. is " + id);
        orderid.setTypeface(null, Typeface.BOLD_ITALIC);
        Button conti = (Button) findViewById(R.id.MageNative_Continuewithdefault);
        conti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getApplicationContext(), Ced_NavigationActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finishAffinity();
                overridePendingTransition(R.anim.magenative_slide_in,R.anim.magenative_slide_out);

            }
        });
        if (fromEwallet)
            trackOrderView.setVisibility(View.GONE);
        trackOrderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent= new Intent(getApplicationContext(), OrderHistoryActivity.class);
                    // The value sent under "order_id" is read from the "id" extra, which is a
                    // different extra from the "order_id" shown above.
                    intent.putExtra("order_id",getIntent().getStringExtra("id"));
                intent.putExtra("fromconfirmationpage",true);


                    startActivity(intent);
                }
            }

        );
        // Runs each time this screen is created, so any screen that later reads the static count
        // sees "0".
        Ced_NavigationActivity.cartItemsCount="0";
    }


    @Override
    protected void onResume() {
        super.onResume();
    }
}
