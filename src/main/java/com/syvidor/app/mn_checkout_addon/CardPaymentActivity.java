/*
 * Runs the credit-card payment step inside a WebView. onCreate shows a prompt that cannot be
 * dismissed, asking whether to save the card. Either button stores the answer in saveCard, sets up
 * the WebView, reads the order_id, id and totalAmountToPay extras and calls loadPaymentUrl, so no
 * page loads until the user answers. PaymentWebViewClient then watches navigation: when a page
 * under the credit response path starts, it copies that URL's query values into a result Intent,
 * sets result code 5020 and finishes. Back asks for confirmation and, on Yes, restarts the
 * navigation screen in a cleared task.
 */
package com.syvidor.app.mn_checkout_addon;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.account.CartPreferences;
import app.account.LoginPreferences;

import com.syvidor.app.R;
import com.syvidor.app.mn_app_navigation.Ced_NavigationActivity;

public class CardPaymentActivity extends AppCompatActivity {

    /**
     * Assigned only inside the two prompt button handlers, so it stays null until the user answers
     * the save-card prompt.
     */
    private WebView webView;
    String baseUrl;
    /**
     * 1 after Save, 0 after No. Sent as save_card in the redirect URL.
     */
    int saveCard = 0;

    private String amount = "";
    private String orderId = "";
    private String recordId = "";
    public LoginPreferences loginPreferences;
    private CartPreferences cartPreferences;
    private ProgressBar progressBar;
    private boolean completed = false;

    private void loadPaymentUrl() {
        // Example: recordId "42", amount "10.00" and saveCard 1 give baseUrl followed by
        // app/payment/creditredirect?order_id=42&amount=10.00&save_card=1. The order_id parameter
        // carries recordId (the "id" extra), not orderId. A missing extra appears as the text
        // null.
        String url = baseUrl + "app/payment/creditredirect?order_id=" + recordId + "&amount=" + amount+"&save_card="+saveCard;
        webView.loadUrl(url);
    }

    /**
     * super.onBackPressed is never called, so Back never simply closes this screen. No only
     * dismisses the dialog, and the payment page stays.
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
                // CLEAR_TASK together with NEW_TASK finishes every activity already in the target
                // task before the navigation screen starts. setResult is not called on this path.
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
        setContentView(R.layout.activity_card_payment);

        try {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setTitleTextColor(getResources().getColor(R.color.white));//for setting color of menu title.
            setSupportActionBar(toolbar);
            cartPreferences = new CartPreferences(this);
            loginPreferences = new LoginPreferences(this);
            baseUrl = getResources().getString(R.string.base_url);
            progressBar = (ProgressBar) findViewById(R.id.progressBarLoading);
            progressBar.setVisibility(View.VISIBLE);


            final androidx.appcompat.app.AlertDialog.Builder builderVerifyCardSaving = new androidx.appcompat.app.AlertDialog.Builder(this);
            LayoutInflater inflater = LayoutInflater.from(this);
            View dialogView = inflater.inflate(R.layout.dialog_creditcard_save_confirmation, null);
            builderVerifyCardSaving.setView(dialogView);
            final androidx.appcompat.app.AlertDialog alertDialog = builderVerifyCardSaving.create();

            alertDialog.setTitle("Save my card");

            // Neither a tap outside nor Back can close the prompt, so the page load below starts
            // only from one of its two buttons.
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.setCancelable(false);


            // The button listeners are attached after show(). This works because a tap can only be
            // delivered once onCreate has returned.
            alertDialog.show();

            TextView txt_content = (TextView) dialogView.findViewById(R.id.txt_content);
            TextView but_no = (TextView) dialogView.findViewById(R.id.but_no);
            TextView but_save = (TextView) dialogView.findViewById(R.id.but_save);



            // Both buttons run the same setup and differ only in the saveCard value. Keep them in
            // step when changing the WebView settings.
            but_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    saveCard = 1;
                    alertDialog.dismiss();
                    // JavaScript and automatic pop-up windows are enabled for the payment page. An
                    // initial scale of 1 with wide viewport and overview mode lets the page zoom
                    // out to fit the screen width. Pinch zoom works without on-screen controls.
                    webView = (WebView) findViewById(R.id.webView);
                    webView.setWebViewClient(new PaymentWebViewClient());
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
                    // The extras are read only after the prompt. orderId is not used in the URL,
                    // but it is echoed back in the result.
                    orderId = getIntent().getStringExtra("order_id");
                    recordId = getIntent().getStringExtra("id");
                    amount = getIntent().getStringExtra("totalAmountToPay");
                    loadPaymentUrl();
                }
            });
            but_no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    saveCard = 0;
                    alertDialog.dismiss();
                    webView = (WebView) findViewById(R.id.webView);
                    webView.setWebViewClient(new PaymentWebViewClient());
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
                    orderId = getIntent().getStringExtra("order_id");
                    recordId = getIntent().getStringExtra("id");
                    amount = getIntent().getStringExtra("totalAmountToPay");
                    loadPaymentUrl();
                }
            });

        } catch (Exception e) {
        }


    }


    /**
     * onPageStarted and onPageFinished arrive on the UI thread; shouldInterceptRequest runs on a
     * WebView worker thread.
     */
    private class PaymentWebViewClient extends WebViewClient {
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

            // A prefix match on baseUrl plus the credit response path, so a query string or extra
            // path segment still matches. Null URLs are ignored.
            if (url != null && url.startsWith(baseUrl + "app/payment/creditresponse")) {
                Uri uri = Uri.parse(url);
                String orderNumber = uri.getQueryParameter("order_id");

                Intent intent = new Intent();
                // order_id and id return the values this activity was started with. order_number,
                // success and message come from the response URL's query and are null when absent.
                intent.putExtra("order_id", orderId);
                intent.putExtra("id", recordId);
                intent.putExtra("order_number", Uri.parse(url).getQueryParameter("order_id"));
                intent.putExtra("success", Uri.parse(url).getQueryParameter("success"));
                intent.putExtra("message", Uri.parse(url).getQueryParameter("message"));

                // The caller receives result code 5020 with these extras. finish() closes the
                // screen as soon as the response page begins loading.
                setResult(5020, intent);
                finish();
            }

        }

        @Override
        public WebResourceResponse shouldInterceptRequest(final WebView view, final WebResourceRequest request) {

            // Matches requests to the external embedded-pay page or to the test5 page under
            // baseUrl. For those, the progress bar is shown again. The check affects only the
            // spinner.
            if ((request.getUrl() != null) && (request.getUrl().toString().startsWith("https://testsecureacceptance.cybersource.com/embedded/pay")
                    || request.getUrl().toString().startsWith(baseUrl + "test/page/test5"))
            ) {
                // Posted to the UI thread because views may only be touched there, and this
                // callback runs on a worker thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                            progressBar.setVisibility(View.VISIBLE);
                    }
                });
            }


            // The default returns null, so the WebView loads every request normally.
            return super.shouldInterceptRequest(view, request);
        }
    }



}
