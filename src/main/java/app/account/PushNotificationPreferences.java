package app.account;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Opens the push notification shared preferences.
 */
public class PushNotificationPreferences {

    // Shared Preferences
    SharedPreferences preferences;
    // Editor for Shared preferences
    SharedPreferences.Editor editor;
    // Context
    Context context;
    int counter = 0;
    Boolean disabledFlag = Boolean.FALSE;

    public PushNotificationPreferences(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("Pushnoti_Pref", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

}
