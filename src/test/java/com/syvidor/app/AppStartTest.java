package com.syvidor.app;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.syvidor.app.mn_activity.Ced_UnAuthourizedRequestError;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.account.LoginPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * The start: SplashActivity launched as the launcher does asks the server for the module list,
 * keeps the store it names, and with no module licence in the build ends on the unauthorized
 * screen, which this test prints.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @BeforeClass
    public static void server() throws Exception {
        StoreServerRunner.start();
    }

    @Test
    public void startAsksForTheModuleListAndEndsOnTheUnauthorizedScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent next = StoreServerRunner.runSplash(app);
        assertEquals(Ced_UnAuthourizedRequestError.class.getName(), next.getComponent().getClassName());
        // The store settings came from the server's module list reply.
        assertNotNull(new LoginPreferences(app).getStoreId());

        Activity screen = Robolectric.buildActivity(Ced_UnAuthourizedRequestError.class, next).setup().get();
        System.out.println("The app starts on " + screen.getClass().getSimpleName() + ": "
                + StoreServerRunner.texts(screen.getWindow().getDecorView()));
    }
}
