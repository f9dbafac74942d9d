/*
 * Runs the debit-card payment step in an AdvancedWebView, without the save-card prompt used in the
 * credit flow. onCreate sets up the toolbar and WebView, reads the order_id, id and
 * totalAmountToPay extras, and loads the debit redirect URL right away. DebitPaymentWebViewClient
 * ends the screen when a page under the debit response path starts. It returns result code 5020
 * with the order identifiers and the response's success, order and message values. Back asks for
 * confirmation before restarting the navigation screen in a cleared task.
 */
package com.syvidor.app.mn_checkout_addon;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.account.CartPreferences;
import app.account.LoginPreferences;

import com.syvidor.app.R;
import com.syvidor.app.mainHelper.AdvancedWebView;
import com.syvidor.app.mn_app_navigation.Ced_NavigationActivity;

public class DebitCardPaymentActivity extends AppCompatActivity {

    /**
     * Looked up and configured once in onCreate, before the first page load.
     */
    private AdvancedWebView webView;
    String baseUrl;

    private String amount = "";
    private String orderId = "";
    private String recordId = "";

    public LoginPreferences loginPreferences;
    private CartPreferences cartPreferences;
    private ProgressBar progressBar;

    private void loadPaymentUrl() {
        // Example: recordId "42" and amount "10.00" give baseUrl followed by
        // app/payment/debitredirect?order_id=42&amount=10.00. No save_card parameter is sent. A
        // missing extra appears as the text null.
        String url = baseUrl + "app/payment/debitredirect?order_id=" + recordId + "&amount=" + amount;
        webView.loadUrl(url);
    }

    /**
     * Back never closes the screen by itself. Only Yes leaves, by starting the navigation screen
     * in a task cleared through NEW_TASK and CLEAR_TASK; no result is set.
     */
    @Override
    public void onBackPressed() {
        //Back button asks for confirmation, then returns to the navigation screen
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage("Wait, Are you sure?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                Intent backIntent = new Intent(getApplicationContext(), Ced_NavigationActivity.class);
                // Set before startActivity so the static flag is already in place when the
                // navigation screen starts.
                Ced_NavigationActivity.openCartOnResume = true;
                backIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(backIntent);
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_debit_payment);

        try {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setTitleTextColor(getResources().getColor(R.color.white));//for setting color of menu title.
            setSupportActionBar(toolbar);
            cartPreferences = new CartPreferences(this);
            loginPreferences = new LoginPreferences(this);
            baseUrl = getResources().getString(R.string.base_url);
            progressBar = (ProgressBar) findViewById(R.id.progressBarLoading);
            progressBar.setVisibility(View.VISIBLE);

            // The lookup uses the id webview and expects an AdvancedWebView in
            // activity_debit_payment.
            webView = (AdvancedWebView) findViewById(R.id.webview);
            // The same settings as the credit flow: JavaScript and pop-ups enabled, the page
            // zoomed out to fit the width, and pinch zoom without on-screen controls.
            webView.setWebViewClient(new DebitPaymentWebViewClient());
            webView.getSettings().setLoadsImagesAutomatically(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            webView.setInitialScale(1);
            webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.setScrollbarFadingEnabled(false);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
            // The extras are read and the page is loaded straight away, so the spinner shown above
            // stays visible until the first page finishes.
            orderId = getIntent().getStringExtra("order_id");
            recordId = getIntent().getStringExtra("id");
            amount = getIntent().getStringExtra("totalAmountToPay");
            loadPaymentUrl();
        } catch (Exception e) {
        }


    }


    private class DebitPaymentWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                }
            });


        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // A prefix match on baseUrl plus the debit response path, so a query string after it
            // still matches. Null URLs are ignored.
            if (url != null && url.startsWith(baseUrl + "app/payment/debitresponse")) {
                Uri uri = Uri.parse(url);
                String orderNumber = uri.getQueryParameter("order_id");

                Intent intent = new Intent();
                // order_id and id echo the launch extras. The other three values come from the
                // response URL and are null when missing.
                intent.putExtra("order_id", orderId);
                intent.putExtra("id", recordId);
                intent.putExtra("order_number", Uri.parse(url).getQueryParameter("order_id"));
                intent.putExtra("success", Uri.parse(url).getQueryParameter("success"));
                intent.putExtra("message", Uri.parse(url).getQueryParameter("message"));

                // The same result code as the credit flow, so a caller can handle both payment
                // screens in one branch.
                setResult(5020, intent);
                finish();
            }

        }

        @Override
        public WebResourceResponse shouldInterceptRequest(final WebView view, final WebResourceRequest request) {

            // Shows the spinner again for requests to the external embedded-pay page or the test5
            // page. runOnUiThread is needed because this callback runs off the UI thread. The
            // request itself always proceeds through super, which returns null.
            if ((request.getUrl() != null) && (request.getUrl().toString().startsWith("https://testsecureacceptance.cybersource.com/embedded/pay")
                    || request.getUrl().toString().startsWith(baseUrl + "test/page/test5"))
            ) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                });
            }


            return super.shouldInterceptRequest(view, request);
        }
    }



}
