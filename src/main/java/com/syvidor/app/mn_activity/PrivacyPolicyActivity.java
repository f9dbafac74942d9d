/*
 * Shows a content page fetched from the server in a WebView. onCreate reads the "page" intent
 * extra to choose a page identifier and toolbar title, and builds the endpoint from the stored
 * base URL. fetchPage then posts the identifier as a multipart form with a bearer header and an
 * app header. OkHttp callbacks run off the main thread, so both the error path and the render path
 * go through runOnUiThread before touching views. The progress loader stays visible from onCreate
 * until one of those paths hides it.
 */
package com.syvidor.app.mn_activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.syvidor.app.R;

import java.io.IOException;

import app.account.LoginPreferences;
import app.network.ClientFactory;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;

public class PrivacyPolicyActivity extends AppCompatActivity {

    TextView toolbarTitle;
    WebView webView;
    ProgressBar progressLoader;
    public String pageUrl = "";
    public String baseUrl = "";

    /**
     * Zero selects the FAQ page; 1 to 4 select about, contact, terms and privacy.
     */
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

            // Defaults to 0 when the extra is absent, so a launch without "page" shows the FAQ.
            pageType = getIntent().getIntExtra("page", 0);

            if (pageType != 0) {

                if (pageType == 1) {
                    toolbarTitle.setText("About Us");
                    pageName = "about";
                } else if (pageType == 2) {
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

                    // Any other nonzero value, such as 7, loads the about page but leaves the
                    // toolbar title as the layout set it.
                    pageName = "about";
                }
            }
            else {

                toolbarTitle.setText("FAQ");
                pageName = "faqs";
            }

            // fetchPage only enqueues the call, so network failures reach onFailure rather than
            // this catch.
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

    /**
     * Called from OkHttp callback threads, so the view changes are posted to the UI thread.
     */
    private void showLoadError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressLoader.setVisibility(View.GONE);
                Toast.makeText(PrivacyPolicyActivity.this, "Unable to load page", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * pageName, pageUrl and session must already be set by onCreate, since the request is built
     * from them.
     */
    void fetchPage() throws IOException {

        final OkHttpClient okHttpClient = ClientFactory.createClientForActivity(this);
        MultipartBody formBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("identifier", pageName)
                .build();

        // The access key is read from the session each time a request is built.
        Request request = new Request.Builder().addHeader("Authorization", "Bearer "+session.getAccessKey())
                .addHeader("Mobiconnectheader", getApplicationContext().getString(R.string.header))
                .url(pageUrl)
                .post(formBody)
                .build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                call.cancel();
                showLoadError();
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // Non-2xx responses are closed here to release the connection, since their body is
                // never read.
                if (!response.isSuccessful()) {
                    response.close();
                    showLoadError();
                    return;
                }

                // The body is read on the callback thread because string() blocks and consumes the
                // stream. The result is captured as a final local for the UI Runnable.
                final String body = response.body().string();
                PrivacyPolicyActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        progressLoader.setVisibility(View.GONE);
                        // The returned HTML fragment is wrapped in html and body tags as-is.
                        String webData = "<html>\n" +
                                "<body>\n" +
                                body+"</body>\n</html>";

                        // With a null base URL, the page has no base for resolving relative links.
                        // The text is declared as UTF-8 HTML.
                        webView.loadDataWithBaseURL(null, webData, "text/html", "UTF-8", null);


                    }
                });

            }
        });
    }
}
