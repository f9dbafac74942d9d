/*
 * Places a checkout order and then sends the user to payment or to the order view. onCreate reads
 * delivery, card and amount extras from the launching Intent, builds a JSON body and posts it to
 * the saveorder endpoint through placeOrder. handleOrderResponse passes the returned ids to
 * startPayment, which picks a path by payment code: a card screen started for result, a
 * server-side stored-card charge, or the order view at once. Card screen results come back through
 * onActivityResult. A successful payment on any of these paths ends in openOrderView, which clears
 * the cart, finishes this screen and opens Ced_ViewOrder; entityId is shared state, set from the
 * save response or the card result and forwarded to each later screen.
 */
package com.syvidor.app.mn_checkout_addon;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.syvidor.app.mn_activity.Ced_ViewOrder;
import com.syvidor.app.mn_app_navigation.Ced_NavigationActivity;

import app.account.CartPreferences;
import app.account.LoginPreferences;
import app.network.ClientFactory;
import app.network.JsonResponseTask;
import app.network.ResponseCallback;

import retrofit2.Retrofit;

import retrofit2.converter.gson.GsonConverterFactory;

import api.OrderApi;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ProceesOrder extends AppCompatActivity {

    CartPreferences cartHelper;
    LoginPreferences sessionManager;
    public CartPreferences quoteHelper;
    String saveOrderUrl = "";
    HashMap<String, ArrayList<String>> listMap;
    HashMap<String, String> stringMap;
    HashMap<String, HashMap<String, String>> nestedMap;
    ArrayList<HashMap<String, String>> mapList;
    String customerEmail = "";
    String walletAmount = "";
    boolean walletPayment = false;
    String paymentCode = "";
    String additionalInfoUrl = "";
    /**
     * Set only by openOrderView. onBackPressed and sendAdditionalInfo read it to name the order in
     * their request and in the next screen.
     */
    String pendingOrderId = "";
    JSONObject orderJson;
    /**
     * Stays false until openOrderView runs. onBackPressed uses it to choose between reporting the
     * order to the server and asking the user to confirm leaving.
     */
    boolean orderPlaced = false;
    Boolean usingSavedCard = Boolean.FALSE;

    private Retrofit retrofit;
    private OrderApi orderApi;


    private String deliveryDate, deliveryTime, deliveryTimeIntervalId, deliveryComment;
    private double totalAmountToPay = 0.0, balanceAmountToPay = 0.0, fcAmountToPay = 0.0;
    private boolean cardSavePermission = false, ewalletPayment = false;
    /**
     * Set to true when the user confirms leaving. While it is true, placeOrder's callback drops
     * the saveorder response, so no payment screen opens after the user has left. onCreate and
     * onResume reset it.
     */
    private boolean userCancelled = false;
    TextView warningView;
    String entityId, cardNumber, cardType, publicHash;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(com.syvidor.app.R.layout.activity_placed_order_razor_pay);

        userCancelled = false;
        cartHelper = new CartPreferences(this);
        sessionManager = new LoginPreferences(this);
        quoteHelper = new CartPreferences(this);
        listMap = new HashMap<>();
        stringMap = new HashMap<>();
        nestedMap = new HashMap<>();
        mapList = new ArrayList<>();
        saveOrderUrl = sessionManager.getBaseUrl() + "rest/V1/mobiconnect/checkout/saveorder";
        additionalInfoUrl = sessionManager.getBaseUrl() + "rest/V1/mobiconnect/checkout/additionalinfo";
        // startPayment calls equals on this value, so the launching Intent must supply the extra.
        paymentCode = getIntent().getStringExtra("paymentcode");
        LottieAnimationView animationView = (LottieAnimationView) findViewById(com.syvidor.app.R.id.animation_view);
        animationView.setAnimation("loading.json");
        animationView.loop(true);
        retrofit = new Retrofit.Builder()
                .baseUrl(sessionManager.getBaseUrl())
                .client(ClientFactory.createClientForActivity(this))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        orderApi = retrofit.create(OrderApi.class);
        ewalletPayment = getIntent().getBooleanExtra("ewallet", false);

        walletPayment = getIntent().getBooleanExtra("walletPayment", false);

        walletAmount = getIntent().getStringExtra("walletAmount");

        customerEmail = sessionManager.getCredentials().get("Email");

        deliveryDate = getIntent().getStringExtra("deliveryDate");

        deliveryTime = getIntent().getStringExtra("deliveryTime");

        deliveryTimeIntervalId = getIntent().getStringExtra("deliveryTIntervalId");

        deliveryComment = getIntent().getStringExtra("deliveryComment");

        cardNumber = getIntent().getStringExtra("card_number");

        cardType = getIntent().getStringExtra("card_type");

        publicHash = getIntent().getStringExtra("public_hash");

        usingSavedCard = getIntent().getBooleanExtra("usingsavedcard", false);

        // getDoubleExtra falls back to 0.0 when an extra is missing. A zero amount then keeps the
        // optional amount keys out of the body, because only values above zero are added.
        totalAmountToPay = getIntent().getDoubleExtra("totalAmountToPay", 0.0);

        balanceAmountToPay = getIntent().getDoubleExtra("totalBalanceAmountToPay", 0.0);

        fcAmountToPay = getIntent().getDoubleExtra("totalFCAmountToPay", 0.0);

        cardSavePermission = getIntent().getBooleanExtra("cardSavePermission", false);

        warningView = findViewById(com.syvidor.app.R.id.warning);
        orderJson = new JSONObject();
        JSONObject extraData = new JSONObject();

        try {
            // With org.json, put with a null value removes the key, so delivery extras that were
            // not supplied are left out of the body rather than sent as null.
            extraData.put("order_created_from", "ANDROID");
            extraData.put("date", deliveryDate);
            extraData.put("time", deliveryTime);
            extraData.put("tinterval_id", deliveryTimeIntervalId);
            extraData.put("comment", deliveryComment);
            // The cart id is sent only when one is stored, and the customer id only for a
            // logged-in session, so a guest order posts without customer_id.
            if (cartHelper.getCartId() != null) {
                extraData.put("cart_id", cartHelper.getCartId());
            }
            if (sessionManager.isLoggedIn()) {
                extraData.put("customer_id", sessionManager.getCustomerId());
            }
            if (sessionManager.getStoreId() != null) {
                extraData.put("store_id", sessionManager.getStoreId());
            }
            // grand_total is always sent; it is 0.0 if the Intent carried no total. The two
            // optional amounts follow only when positive, e.g. 0.0 leaves the key out and 12.5
            // adds it.
            extraData.put("grand_total", totalAmountToPay);
            if (fcAmountToPay > 0) {
                extraData.put("bravetia_amount", fcAmountToPay);
            }

            if (balanceAmountToPay > 0) {
                extraData.put("my_balance_amount", balanceAmountToPay);
            }
        } catch (JSONException e) {

        }


        // The body is posted even if a put threw, because the catch is empty. A NaN or infinite
        // total makes put throw, so grand_total and the keys after it are missing from what is
        // sent.
        placeOrder(extraData.toString());
    }

    /**
     * success is compared as the string "true", so any other value, including "True", shows the
     * error dialog with the server's message. A missing key makes getString throw out of this
     * method and up through the placeOrder callback. entityId is stored before startPayment
     * because every payment path forwards it.
     */
    private void handleOrderResponse(String response) throws JSONException {
        JSONObject responseObject = new JSONObject(response);
        if (responseObject.getString("success").equals("true")) {
            entityId = responseObject.getString("id");
            startPayment(responseObject, responseObject.getString("order_id"));
        } else {
            showErrorDialog(this, responseObject.getString("message"));
        }
    }


    /**
     * Chooses a path by payment code. "chcybersource" opens CardPaymentActivity with card saving
     * forced off, and "qpay_payweb" opens DebitCardPaymentActivity with the user's own
     * cardSavePermission. "chcybersource_cc_vault" charges a stored card on the server, and any
     * other code opens the order view straight away. Both card screens use request code 5000,
     * which onActivityResult matches.
     */
    private void startPayment(JSONObject jsonObject, String orderId) {
        if (paymentCode.equals("chcybersource")) {
            Intent orderIntent = new Intent(this, CardPaymentActivity.class);
            orderIntent.putExtra("order_id", orderId);
            orderIntent.putExtra("id", entityId);
            // The amount goes out as text, e.g. 125.5 becomes "125.5".
            orderIntent.putExtra("totalAmountToPay", String.valueOf(totalAmountToPay));
            orderIntent.putExtra("cardSavePermission", false);
            startActivityForResult(orderIntent, 5000);
            overridePendingTransition(com.syvidor.app.R.anim.magenative_slide_in, com.syvidor.app.R.anim.magenative_slide_out);
        } else if (!paymentCode.equals("qpay_payweb")) {
            if (paymentCode.equals("chcybersource_cc_vault")) {
                // Stored cards are charged on the server before the order is shown
                String url = sessionManager.getBaseUrl() + "rest/V1/mobiconnect/checkout/storedcard-response";
                // The saved-card fields come from the launching Intent. If put throws here, the
                // catch is empty and the request still goes out with the keys added so far.
                JSONObject storedCardRequest = new JSONObject();
                try {
                    storedCardRequest.put("order_id", orderId);
                    storedCardRequest.put("amount", String.valueOf(totalAmountToPay));
                    storedCardRequest.put("public_hash", publicHash);
                    storedCardRequest.put("card_number", cardNumber);
                    storedCardRequest.put("card_type", cardType);
                } catch (JSONException ignored) {

                }
                try {
                    new JsonResponseTask(new ResponseCallback() {
                        @Override
                        public void onResponse(Object output) {
                            String json = output.toString();
                            try {
                                JSONObject object = new JSONObject(json);
                                // Boolean.valueOf is true only for "true", in any letter case. A
                                // missing "success" or "message" throws into the catch, which
                                // shows an error dialog.
                                Boolean success = Boolean.valueOf(object.getString("success"));
                                String message = object.getString("message");
                                if (success) {
                                    // orderId is the value captured from the enclosing
                                    // startPayment call, so it matches the order that was just
                                    // saved.
                                    openOrderView(orderId);
                                } else {
                                    // The dialog cannot be dismissed without Ok, and Ok finishes
                                    // this screen, returning to the one that started it.
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ProceesOrder.this);
                                    builder.setMessage(message)
                                            .setCancelable(false)
                                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    ProceesOrder.this.finish();
                                                }
                                            });
                                    AlertDialog alert = builder.create();
                                    alert.show();
                                }
                            } catch (JSONException e) {
                                showErrorDialog(ProceesOrder.this, "This feature is temporarily unavailable.\nTry again later");
                            }
                        }
                    }, this, "POST", storedCardRequest.toString(), "NoLoader").execute(url);

                } catch (Exception e) {
                }


            } else {
                try {
                    // This reads the same "order_id" key that handleOrderResponse passed in as
                    // orderId. If the key is missing, the catch is empty and the screen stays on
                    // the loading animation.
                    openOrderView(jsonObject.getString("order_id"));
                } catch (JSONException e) {

                }
            }
        } else {
            Intent orderIntent = new Intent(this, DebitCardPaymentActivity.class);
            orderIntent.putExtra("order_id", orderId);
            orderIntent.putExtra("id", entityId);
            orderIntent.putExtra("totalAmountToPay", String.valueOf(totalAmountToPay));
            orderIntent.putExtra("cardSavePermission", cardSavePermission);
            startActivityForResult(orderIntent, 5000);
            overridePendingTransition(com.syvidor.app.R.anim.magenative_slide_in, com.syvidor.app.R.anim.magenative_slide_out);
        }
    }

    /**
     * The order id and orderPlaced are recorded first, so the back handler can report this order.
     * Zeroing the static count shared with Ced_NavigationActivity and invalidating the menu lets
     * the cart badge redraw as empty. finish comes before startActivity, so this screen does not
     * stay on the back stack under the order view.
     */
    private void openOrderView(String orderId) {
        Log.e("ProcessOrder::", " try ");
        cartHelper.clearCart();
        pendingOrderId = orderId;
        orderPlaced = true;
        warningView.setVisibility(View.VISIBLE);
        Ced_NavigationActivity.cartItemsCount = "0";
        cartHelper.clearCart();
        refreshMenu();
        Log.e("ProcessOrder::", " intent :  ");
        Intent intent = new Intent(this, Ced_ViewOrder.class);
        intent.putExtra("ewallet", ewalletPayment);
        intent.putExtra("order_id", orderId);
        intent.putExtra("id", entityId);
        finish();
        startActivity(intent);
        overridePendingTransition(com.syvidor.app.R.anim.magenative_slide_in, com.syvidor.app.R.anim.magenative_slide_out);
    }

    /**
     * The dialog is posted with runOnUiThread, so network callbacks can call this method. The
     * message is joined to an empty string, so a null message shows as "null".
     */
    public void showErrorDialog(Activity activity, final String message) {

        final Activity mActivity = activity;
        runOnUiThread(new Runnable() {
            public void run() {
                androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(mActivity);
                androidx.appcompat.app.AlertDialog alertDid;
                alertDialogBuilder.setMessage("" + message)
                        .setTitle("Temporarily Unavailable")
                        .setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // OK clears the task and starts navigation fresh. openCartOnResume
                                // is set before the start, so the cart is open when the user
                                // returns.
                                Intent intent = new Intent(getApplicationContext(), Ced_NavigationActivity.class);
                                Ced_NavigationActivity.openCartOnResume = true;
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                overridePendingTransition(com.syvidor.app.R.anim.enter, com.syvidor.app.R.anim.exit);
                                dialog.cancel();
                            }
                        });

                alertDid = alertDialogBuilder.create();
                alertDid.show();
            }
        });

    }

    public void refreshMenu() {
        invalidateOptionsMenu();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 5000 with result code 5020 is handled. Any other pair, such as a
        // screen closed without that result, is ignored, and this screen stays as it is.
        super.onActivityResult(requestCode, resultCode, data);

        // Result of the card payment screens
        if (requestCode == 5000 && resultCode == 5020) {
            // The card screens return the ids afresh, and entityId is overwritten so the order
            // view gets the value from the payment screen.
            String orderId = data.getStringExtra("order_id");
            entityId = data.getStringExtra("id");
            String transaction_id = data.getStringExtra("order_number");
            String payment_status = data.getStringExtra("success");
            String authcode = data.getStringExtra("message");

            Log.e("URL_data::", "reference_number : " + transaction_id);
            Log.e("URL_data::", "reason_code_success : " + payment_status);
            Log.e("URL_data::", "decision : " + authcode);


            // The card screens must return a "success" extra, because equals is called on it. Only
            // the exact string "true" counts as paid, and the "message" extra is then shown as the
            // failure text.
            if (payment_status.equals("true")) {

                Log.e("URL_data::", "IF");
                openOrderView(orderId);
            } else {

                // This static flag is set before the failure dialog, so it is already set when
                // this screen finishes and the previous screen resumes.
                ShippingAndPaymentMethodListActivity.refreshSkipped = Boolean.TRUE;

                Log.e("URL_data::", "ELSE");
                AlertDialog.Builder builder = new AlertDialog.Builder(ProceesOrder.this);
                builder.setMessage(authcode)
                        .setCancelable(false)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                ProceesOrder.this.finish();
                            }
                        });

                AlertDialog alert = builder.create();
                alert.show();

            }
        }
    }


    /**
     * The handler works in two modes. After openOrderView has run, it posts the order id with
     * failure "true" to the additional-info endpoint instead of leaving. Before that, it asks the
     * user to confirm, and confirming abandons the checkout and returns to the cart.
     */
    @Override
    public void onBackPressed() {
        if (orderPlaced) {
            // Report the interrupted order to the server
            try {
                JSONObject infoObj = new JSONObject();
                infoObj.put("order_id", pendingOrderId);
                infoObj.put("failure", "true");
                sendAdditionalInfo(infoObj);

            } catch (Exception e) {

            }

        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(ProceesOrder.this);
            builder.setMessage("Wait, Are you sure?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            ProceesOrder.this.finish();
                            // This is set after finish so that a saveorder response arriving later
                            // is dropped by placeOrder's callback.
                            userCancelled = true;
                            Intent intent = new Intent(getApplicationContext(), Ced_NavigationActivity.class);
                            Ced_NavigationActivity.openCartOnResume = true;
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            overridePendingTransition(com.syvidor.app.R.anim.enter, com.syvidor.app.R.anim.exit);
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            AlertDialog alert = builder.create();
            alert.show();
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Returning to this screen re-enables handling of the saveorder response.
        userCancelled = false;
    }

    /**
     * The body must already be a JSON string. An exception thrown while creating or starting the
     * task shows the generic error dialog. The response is read only while the user has not
     * confirmed leaving.
     */
    public void placeOrder(String jsonObj) {
        try {
            new JsonResponseTask(new ResponseCallback() {
                @Override
                public void onResponse(Object output) throws JSONException {
                    if (!userCancelled)
                        handleOrderResponse(output.toString());
                }
            }, this, "POST", jsonObj, "Splash").execute(saveOrderUrl);
        } catch (Exception e) {
            showErrorDialog(this, "This feature is temporarily unavailable.\nTry again later");
        }
    }

    /**
     * When the server answers success "true", the cart is cleared and the order view opens for
     * pendingOrderId. Otherwise navigation restarts in a cleared task, without setting
     * openCartOnResume. A missing "success" key makes getString throw out of the callback, and no
     * screen is started.
     */
    public void sendAdditionalInfo(JSONObject infoObj) {
        try {
            new JsonResponseTask(new ResponseCallback() {
                @Override
                public void onResponse(Object output) throws JSONException {
                    String json = output.toString();
                    JSONObject jsonObject = new JSONObject(json);
                    String success = jsonObject.getString("success");
                    Intent intent;
                    if (success.equals("true")) {
                        Ced_NavigationActivity.cartItemsCount = "0";
                        cartHelper.clearCart();
                        refreshMenu();
                        intent = new Intent(ProceesOrder.this, Ced_ViewOrder.class);
                        intent.putExtra("ewallet", ewalletPayment);
                        intent.putExtra("order_id", pendingOrderId);
                        intent.putExtra("id", entityId);
                    } else {
                        intent = new Intent(getApplicationContext(), Ced_NavigationActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    }
                    ProceesOrder.this.startActivity(intent);
                    overridePendingTransition(com.syvidor.app.R.anim.magenative_slide_in, com.syvidor.app.R.anim.magenative_slide_out);
                }
            }, this, "POST", infoObj.toString()).execute(additionalInfoUrl);
        } catch (Exception e) {

        }
    }

}
