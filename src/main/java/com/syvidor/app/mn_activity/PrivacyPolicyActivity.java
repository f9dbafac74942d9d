package com.syvidor.app.mn_activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.syvidor.app.R;

import java.io.IOException;

import app.account.LoginPreferences;
import app.network.ClientFactory;

import sd.b0_2;
import sd.d0_2;
import sd.e_2;
import sd.f_2;
import sd.y_2;
import sd.z_2;

/**
 * Shows one content page chosen by the "page" intent extra. The page is fetched from the
 * page-content endpoint and rendered in a WebView.
 */
public class PrivacyPolicyActivity extends AppCompatActivity {

    TextView toolbarTitle;
    WebView webView;
    ProgressBar progressLoader;
    public String pageUrl = "";
    public String baseUrl = "";

    Integer pageType = 0;
    String pageName;
    boolean enabled = true;
    FrameLayout backButton;
    LoginPreferences session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_privacy_policy);

        try {
            session = new LoginPreferences(this);
            toolbarTitle = findViewById(R.id.txtToolname);
            webView = findViewById(R.id.webView);

            baseUrl = session.getBaseUrl();
            // The path is appended directly, so baseUrl must end with a slash: "X/" gives
            // "X/rest/V1/...".
            pageUrl = baseUrl + "rest/V1/custom/web-app-api/get-page-content";

            progressLoader = findViewById(R.id.progress_loader);
            progressLoader.setVisibility(View.VISIBLE);

            backButton = findViewById(R.id.butBack);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });

            // A missing extra reads as 0, which selects the FAQ page.
            pageType = getIntent().getIntExtra("page", 0);

            if (pageType != 0) {

                if (pageType == 1) {
                    toolbarTitle.setText("About Us");
                    pageName = "about";
                } else if (pageType == 2) {
                    // The contact page shows an empty title.
                    toolbarTitle.setText("");
                    pageName = "contact";
                } else if (pageType == 3) {
                    toolbarTitle.setText("Terms and Conditions");
                    pageName = "terms-and-conditions";
                } else if (pageType == 4) {
                    toolbarTitle.setText("Privacy Policy");
                    pageName = "privacy-policy-cookie";
                }
                else {

                    // Any value outside 1 to 4 falls back to the about page and keeps the toolbar
                    // title set by the layout.
                    pageName = "about";
                }
            }
            else {

                toolbarTitle.setText("FAQ");
                pageName = "faqs";
            }

            try {
                fetchPage();
            } catch (IOException e) {
                // errors are ignored
            }

        }
        catch (Exception ignored) {
            // errors are ignored
        }
    }

    void fetchPage() throws IOException {

        final z_2 okHttpClient = ClientFactory.createClientForActivity(this);
        y_2 formBody = new y_2.a_2().e(y_2.k)
                .a("identifier", pageName)
                .d();

        b0_2 request = new b0_2.a_2().a("Authorization", "Bearer "+session.getAccessKey())
                .a("Mobiconnectheader", getApplicationContext().getString(R.string.header))
                .k(pageUrl)
                .h(formBody)
                .b();

        okHttpClient.a(request).T(new f_2() {
            @Override
            public void a(e_2 call, IOException e) {
                call.cancel();
            }

            @Override
            public void b(e_2 call, final d0_2 response) {

                // The body is read on the callback thread so the UI thread only receives the
                // finished string.
                final String body = response.a().i();
                // Views are only touched from the UI thread, so the update is posted there.
                PrivacyPolicyActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        progressLoader.setVisibility(View.GONE);
                        // The returned text goes inside body tags as markup, not as plain text.
                        String webData = "<html>\n" +
                                "<body>\n" +
                                body+"</body>\n</html>";

                        // With a null base URL, relative links in the content have no site to
                        // resolve against.
                        webView.loadDataWithBaseURL(null, webData, "text/html", "UTF-8", null);


                    }
                });

            }
        });
    }
}
