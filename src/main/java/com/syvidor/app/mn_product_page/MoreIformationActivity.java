/*
 * Shows a product's extra details: an optional SKU line and an HTML description, both taken from
 * the launching intent, plus a back control.
 */
package com.syvidor.app.mn_product_page;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.syvidor.app.R;

public class MoreIformationActivity extends AppCompatActivity {
    FrameLayout back;
    TextView sku;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_more_iformation);
        this.back = (FrameLayout) findViewById(R.id.butBack);
        this.back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The on-screen back control acts the same as the system back action and closes
                // this screen.
                MoreIformationActivity.this.onBackPressed();
            }
        });
        this.sku = (TextView) findViewById(R.id.txtSku);
        String skuvalue = getIntent().getStringExtra("sku");
        // The SKU line is made visible only when a "sku" extra is present, e.g. "AB12" shows "SKU:
        // AB12". Otherwise the layout's own visibility for the view is kept.
        if (skuvalue != null) {
            this.sku.setVisibility(View.VISIBLE);
            this.sku.setText("SKU: " + skuvalue);
        }
        WebView descriptiondata = (WebView) findViewById(R.id.MageNative_loaddescriptanddetail);
        // Renders the "htmldata" extra as UTF-8 HTML with no base URL.
        descriptiondata.loadDataWithBaseURL(null, getIntent().getStringExtra("htmldata"), "text/html", "utf-8", null);
    }
}
