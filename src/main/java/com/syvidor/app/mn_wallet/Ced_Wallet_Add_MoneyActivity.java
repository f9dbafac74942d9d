/*
 * Lets a signed-in customer top up a wallet by adding a wallet product with a typed amount to the
 * cart, through a POST to the checkout add endpoint. onCreate wires the back and cart buttons. It
 * shows the balance passed in the "walletAmount" extra and the cart count kept in
 * Ced_NavigationActivity, and reads customer and cart values from LoginPreferences and
 * CartPreferences. Tapping continue checks the amount, builds the JSON request and hands it to
 * submitAddMoney. Its callback reads the reply and, on success, stores the amount, sets the home
 * refresh flag and opens the cart listing a second later. onResume refreshes the cart badge each
 * time the screen returns.
 */
package com.syvidor.app.mn_wallet;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.account.CartPreferences;
import app.account.LoginPreferences;
import app.network.JsonResponseTask;
import app.network.ResponseCallback;

import com.syvidor.app.R;
import com.syvidor.app.mn_app_navigation.Ced_NavigationActivity;
import com.syvidor.app.mn_cart_listing.Ced_CartListing;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.json.JSONException;
import org.json.JSONObject;

public class Ced_Wallet_Add_MoneyActivity extends AppCompatActivity {
    TextView continueText, amountField;
    TextView cartCountText, balanceText;
    LoginPreferences customerSession;
    FrameLayout backButton, cartButton;
    public CartPreferences cartSession;
    String sessionKey, storeCode, customerId;
    /**
     * Stays 0.0 when the intent carries no "walletAmount" extra, so the balance then reads "Qr.
     * 0.0".
     */
    Double walletAmount = 0.0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_ced__wallet__add__money);

        // All view lookups and listener setup share one try whose catch does nothing, so an
        // exception at any step ends setup at that point with no message, and later listeners are
        // never attached.
        try {
            backButton = findViewById(R.id.butBack);
            cartButton = findViewById(R.id.butCart);
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    onBackPressed();
                }
            });
            cartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent cartListing = new Intent(getApplicationContext(), Ced_CartListing.class);
                    startActivity(cartListing);
                }
            });
            // Opens the same cart listing as cartButton, but also applies the slide-in and
            // slide-out animation.
            FloatingActionButton fabCart = findViewById(R.id.fab);
            fabCart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent cartListing = new Intent(getApplicationContext(), Ced_CartListing.class);
                    startActivity(cartListing);
                    overridePendingTransition(R.anim.magenative_slide_in, R.anim.magenative_slide_out);
                }
            });


            cartCountText = findViewById(R.id.text_count);

            // When Ced_NavigationActivity.cartItemsCount is the "no_count" marker the badge shows 0. Any other
            // value is shown as it stands.
            if (!Ced_NavigationActivity.cartItemsCount.equals("no_count"))
                cartCountText.setText(Ced_NavigationActivity.cartItemsCount);
            else
                cartCountText.setText("0");

            balanceText = findViewById(R.id.txtAvailBAl);
            Intent intent = getIntent();
            walletAmount = intent.getDoubleExtra("walletAmount", 0.0);
            // The Double is joined to the text as it stands, so 25.0 shows as "Qr. 25.0" and 12.5
            // as "Qr. 12.5".
            balanceText.setText("Qr. " + walletAmount);

            amountField = (TextView) findViewById(R.id.txtAmount);
            continueText = (TextView) findViewById(R.id.txtContinue);
            customerSession = new LoginPreferences(Ced_Wallet_Add_MoneyActivity.this);
            cartSession = new CartPreferences(getApplicationContext());
            customerId = customerSession.getCustomerId();

            sessionKey = cartSession.getName();

            storeCode = cartSession.getCartCurrencyCode();

            continueText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String amountTyped = amountField.getText().toString();
                        // Empty text or the literal text "null" gets a toast; any other text goes
                        // on to the numeric check below.
                        if (amountTyped.equals("") || amountTyped.equals("null") || amountTyped.equals(null)) {

                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(getApplicationContext(), "Please enter amount", Toast.LENGTH_LONG).show();
                                }
                            });
                        } else {
                            // typedAmt stays 0 when parsing fails, so "12.5", "abc" or a number
                            // beyond int range all reach the field error at the else branch
                            // instead of the toast.
                            int typedAmt = 0;
                            try {
                                typedAmt = Integer.parseInt(amountTyped);
                            } catch (Exception e) {
                            }
                            // Only whole numbers above zero go on; "0" and "-5" also get the field
                            // error.
                            if (typedAmt > 0) {

                                // The request names the wallet product from the ewalletid string
                                // resource, with quantity 1 and type simple, plus the customer's
                                // store id, customer id and stored password under "hashkey".
                                final JSONObject addRequest = new JSONObject();
                                try {
                                    addRequest.put("product_id", getResources().getString(R.string.ewalletid));
                                    addRequest.put("qty", "1");
                                    addRequest.put("type", "simple");
                                    addRequest.put("store_id", customerSession.getStoreId());
                                    addRequest.put("customer_id", customerSession.getCustomerId());
                                    addRequest.put("hashkey", customerSession.getPassword());
                                    addRequest.put("wallet", true);
                                    // The typed text is sent, not the parsed int, so "050" passes
                                    // the check as 50 but goes out as "050".
                                    addRequest.put("wallet_amount", amountTyped);
                                    // cart_id is added only when cart preferences hold one;
                                    // otherwise the key is left out of the request.
                                    if (cartSession.getCartId() != null)
                                        addRequest.put("cart_id", cartSession.getCartId());


                                    // Called inside the JSON try, so a JSONException from any put
                                    // above skips the request entirely.
                                    submitAddMoney(addRequest, amountTyped);

                                } catch (JSONException e) {
                                }
                            } else {
                                amountField.requestFocus();
                                amountField.setError("Please enter amount");
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            });

        } catch (Exception e) {

        }
    }

    /**
     * The home (up) button finishes the activity, and the item is still passed to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {

            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Repeats the badge logic from onCreate, so a count changed while another screen was on top is
     * shown on return.
     */
    @Override
    protected void onResume() {
        if (!Ced_NavigationActivity.cartItemsCount.equals("no_count"))
            cartCountText.setText(Ced_NavigationActivity.cartItemsCount);
        else
            cartCountText.setText("0");
        super.onResume();
    }

    /**
     * Posts addRequest as a JSON body to the base URL plus the checkout add path through
     * JsonResponseTask; amount is the typed text, kept only to be stored on success.
     */
    public void submitAddMoney(JSONObject addRequest, final String amount) {
        new JsonResponseTask(new ResponseCallback() {
            @Override
            public void onResponse(Object response) throws JSONException {
                String res = response.toString();
                // The branch depends on a plain substring test on the raw reply. A reply such as
                // {"cart_id":{"success":"true","message":"Added"}} takes the nested-object path; a
                // reply without that text is read as a top-level error.
                if (res.contains("cart_id")) {
                    JSONObject jsonObject = new JSONObject(response.toString());
                    JSONObject cartResult = jsonObject.getJSONObject("cart_id");
                    // getString turns a JSON boolean true into "true", so both a boolean and the
                    // string "true" count as success.
                    if (cartResult.getString("success").equals("true")) {
                        // On success the typed amount is kept in cart preferences and
                        // Ced_NavigationActivity.pendingHomeRefresh is set to true.
                        cartSession.setEwalletAmount(amount);
                        Ced_NavigationActivity.pendingHomeRefresh = true;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Toast.makeText(Ced_Wallet_Add_MoneyActivity.this, cartResult.getString("message"), Toast.LENGTH_SHORT).show();
                                } catch (JSONException e) {
                                }

                            }
                        });
                        // The cart listing opens 1000 ms later; finish is never called, so this
                        // screen stays in the back stack behind it.
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent cartListing = new Intent(getApplicationContext(), Ced_CartListing.class);
                                startActivity(cartListing);

                            }
                        }, 1000);

                        cartResult.getString("cart_id");
                    } else {
                        // A nested result whose success is not "true" shows only its message;
                        // nothing is stored and no screen opens.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Toast.makeText(Ced_Wallet_Add_MoneyActivity.this, cartResult.getString("message"), Toast.LENGTH_SHORT).show();
                                } catch (JSONException e) {
                                }

                            }
                        });

                    }
                } else {
                    // A reply that does not contain "cart_id" is parsed for a top-level "message"
                    // to show; if the reply is not JSON or has no message, nothing is shown.
                    try {
                        JSONObject error_json1 = new JSONObject(response.toString());
                        String mssg = error_json1.getString("message");
                        Toast.makeText(Ced_Wallet_Add_MoneyActivity.this, mssg, Toast.LENGTH_SHORT).show();

                    } catch (JSONException e) {

                    }
                }
            }
        }, Ced_Wallet_Add_MoneyActivity.this, "POST", addRequest.toString()).execute(customerSession.getBaseUrl() + "rest/V1/mobiconnect/checkout/add/");
    }

}
