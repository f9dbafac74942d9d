package startup;

import android.app.Activity;

import java.util.Collections;
import java.util.List;

/**
 * The entries SplashActivity walks at start. The code registers none, so the list is empty.
 */
public class StartupHelper {

    public StartupHelper(Activity activity) {
    }

    public List<String> getEntries() {
        return Collections.emptyList();
    }
}
