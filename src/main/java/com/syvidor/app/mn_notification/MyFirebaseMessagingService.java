/*
 * Turns incoming Firebase data messages into notifications that open a screen when tapped.
 * onMessageReceived reads the title, message, image and link fields from the data payload. It
 * takes the link either from a per-store offer list or from plain link_type and link_id keys, then
 * maps the link type to an activity intent. NotificationHelper then shows it as a plain or image
 * notification. A new token only starts FcmTokenRegistrationService, which performs the
 * registration.
 */
package com.syvidor.app.mn_notification;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.syvidor.app.mn_activity.Ced_New_Product_Listing;
import com.syvidor.app.mn_activity.Ced_Weblink;
import com.syvidor.app.mn_app_navigation.Ced_NavigationActivity;
import com.syvidor.app.mn_customer.Ced_Login;
import com.syvidor.app.mn_orders.OrderHistoryActivity;
import com.syvidor.app.mn_product_page.Ced_NewProductView;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.account.LoginPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Recreated for every notification, so no helper state carries from one message to the next.
     */
    private NotificationHelper notificationHelper;
    LoginPreferences session;

    private void showPlainNotification(Context context, String title, String body, Intent intent) {
        notificationHelper = new NotificationHelper(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        notificationHelper.show(title, body, intent);
    }

    private void showImageNotification(Context context, String title, String body, Intent intent, String imageUrl) {
        notificationHelper = new NotificationHelper(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationHelper.showWithImage(title, body, intent, imageUrl);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            session = new LoginPreferences(MyFirebaseMessagingService.this);


            Log.d("notification_test", "From: " + remoteMessage.getFrom());
            Intent intent;

            remoteMessage.getData().size();

            String offer_value, link_type,link_id;

            // The store id decides which offer entry applies when the message carries offers.
            String storeId = session.getStoreId();

            if (remoteMessage.getNotification() != null) {
                Log.d("notification_test", "Array" + remoteMessage.getNotification().getBody());
            }

            // All display fields come from the data map, and the notification block above is only
            // logged. Any of these values may be null.
            String title = remoteMessage.getData().get("title");
            String message = remoteMessage.getData().get("message");
            String imageUri = remoteMessage.getData().get("image");
            String offers = remoteMessage.getData().get("offers");

            // A message without an "offers" value reads link_type and link_id directly.
            if ("1".equals(offers)) {
                link_type = null;
                link_id = null;

                offer_value = remoteMessage.getData().get("offer_value");
                if (offer_value!=null) {
                    try {
                        JSONArray jsonArray = new JSONArray(offer_value);
                        if (jsonArray.length() > 0) {
                            // the last entry for the current store wins
                            for (int index = 0; index < jsonArray.length(); index++) {
                                try {
                                    JSONObject jsonObject = jsonArray.getJSONObject(index);
                                    // getString throws when a key is missing, which skips only
                                    // that entry. A matching entry that fails on link_id keeps the
                                    // link_type it has just read.
                                    String store_id = jsonObject.getString("store_id");


                                    if (store_id.equals(storeId)) {
                                        link_type = jsonObject.getString("link_type");
                                        link_id = jsonObject.getString("link_id");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }else {
                link_type = remoteMessage.getData().get("link_type");
                link_id = remoteMessage.getData().get("link_id");
            }

            // A link needs both values; otherwise the intent falls back to Ced_NavigationActivity.
            if (link_type != null && link_id != null) {

                switch (link_type) {
                    case "1":
                        intent = new Intent(getApplicationContext(), Ced_NewProductView.class);
                        intent.putExtra("product_id", link_id);
                        // Types 1 to 3 pass fromnotification as the string "false" and type 4
                        // passes it as boolean true, so each receiver must read the matching type.
                        intent.putExtra("fromnotification", "false");
                        break;
                    case "2":
                        intent = new Intent(getApplicationContext(), Ced_New_Product_Listing.class);
                        intent.putExtra("ID", link_id);
                        intent.putExtra("fromnotification", "false");
                        break;
                    case "4":
                        // Order links need a signed-in user. Anyone else is sent to Ced_Login with
                        // Checkout set to "false", and the order id is not passed on.
                        if (session.isLoggedIn()) {
                            intent = new Intent(getApplicationContext(), OrderHistoryActivity.class);
                            intent.putExtra("order_id", link_id);
                            intent.putExtra("fromnotification", true);
                        } else {
                            intent = new Intent(getApplicationContext(), Ced_Login.class);
                            intent.putExtra("fromnotification", true);
                            intent.putExtra("Checkout", "false");
                        }
                        break;
                    case "3":
                        intent = new Intent(getApplicationContext(), Ced_Weblink.class);
                        intent.putExtra("link", link_id);
                        intent.putExtra("fromnotification", "false");
                        break;
                    // Any unknown link type opens the main navigation screen.
                    default:
                        intent = new Intent(getApplicationContext(), Ced_NavigationActivity.class);
                        break;
                }

            } else {
                intent = new Intent(getApplicationContext(), Ced_NavigationActivity.class);
            }


            // A null or empty image value gives a text-only notification.
            if (TextUtils.isEmpty(imageUri)) {
                showPlainNotification(getApplicationContext(), title, message, intent);
            } else {
                showImageNotification(getApplicationContext(), title, message, intent, imageUri);
            }
        } catch (Exception e) {
            // Any failure while building the notification is logged, and that message produces no
            // notification.
            Log.e("notification_test", "Could not show notification", e);
        }
    }

    @Override
    public void onNewToken(String token) {

        try {
            Intent intent = new Intent(this, FcmTokenRegistrationService.class);
            // The token argument is not forwarded, because the service fetches the current token
            // itself.
            startService(intent);

        } catch (Exception e) {

        }
    }
}
