package com.syvidor.app.mn_activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.syvidor.app.R;
import com.syvidor.app.mn_app_navigation.Ced_NavigationActivity;

/**
 * Opens the web page given in the "link" extra (a banner's website, a link-type 3 notification, the
 * web checkout of a logged-in Buy now). Opened from a notification ("fromnotification" true) or the
 * checkout ("fromcheckout" "true"), back leads to the navigation screen in a fresh task.
 */
public class Ced_Weblink extends AppCompatActivity {

    WebView webView;
    ProgressBar progressLoader;
    TextView toolbarTitle;
    FrameLayout backButton;
    boolean fromNotification = false;
    boolean fromCheckout = false;

    @Override
    public void onBackPressed() {
        if (fromNotification || fromCheckout) {
            Intent intent = new Intent(getApplicationContext(), Ced_NavigationActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
        } else if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_weblink);

        // The notification service puts "fromnotification" as the string "false", which reads as
        // false here; the splash puts the boolean.
        fromNotification = getIntent().getBooleanExtra("fromnotification", false);
        fromCheckout = "true".equals(getIntent().getStringExtra("fromcheckout"));

        toolbarTitle = findViewById(R.id.txtToolname);
        progressLoader = findViewById(R.id.progress_loader);
        backButton = findViewById(R.id.butBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Links open inside this screen; the page title becomes the toolbar title.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressLoader.setVisibility(View.GONE);
                if (view.getTitle() != null) {
                    toolbarTitle.setText(view.getTitle());
                }
            }
        });

        String link = getIntent().getStringExtra("link");
        if (link != null) {
            progressLoader.setVisibility(View.VISIBLE);
            webView.loadUrl(link);
        }
    }
}
