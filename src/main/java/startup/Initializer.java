package startup;

import android.app.Application;

/**
 * Called by AnalyticsApplication.onCreate before Freshchat is set up. The code names nothing for
 * it to start, so it starts nothing.
 */
public class Initializer {

    public static void init(Application application) {
    }
}
