/*
 * Checks where the splash screen sends the app and what it stores. It runs SplashActivity and
 * polls for the Activity it starts. Without a session it goes to login after saving config values
 * such as language, currency, support number and car models, and with a stored id it goes to home.
 * A failing config reply instead shows the server-error dialog.
 */
package com.fenrelin.splash;

import android.app.Activity;
import android.content.Intent;

import com.fenrelin.AppBase;
import com.fenrelin.AppController;
import com.fenrelin.R;
import com.fenrelin.StartApp;
import com.fenrelin.home.HomeActivity;
import com.fenrelin.login.LoginActivity;
import com.fenrelin.utils.sessionManager.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashTest extends AppBase {

    /**
     * Polls for the first started Activity up to 100 times, settling 100 ms between tries, and
     * throws if the splash opens nothing.
     */
    private Intent routed() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        for (int i = 0; i < 100; i++) {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) return next;
            StartApp.settle(100);
        }
        throw new AssertionError("the splash opened nothing");
    }

    @Test
    public void withoutSessionStoresConfigAndOpensLogin() throws Exception {
        Intent next = routed();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        SessionManager session = AppController.getInstance().getSessionManager();
        // These session values come from the config reply the splash stores before routing.
        assertEquals("en", session.getStringKey("lang"));
        assertEquals("KWD", session.getStringKey("Currency"));
        assertEquals("+96522000100", session.getStringKey("customer_support"));
        assertTrue(session.getStringKey("car_model").contains("Economy"));
    }

    @Test
    public void errorReplyShowsServerErrorToRetry() throws Exception {
        // Under answering(500, ...) the config request fails. The splash then shows a dialog with
        // the server-error text instead of routing.
        answering(500, "", 0, () -> {
            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            StartApp.settle(1500);
            assertNotNull(ShadowDialog.getLatestDialog());
            assertEquals(splash.getString(R.string.err_server), message(ShadowDialog.getLatestDialog()));
        });
    }

    @Test
    public void withStoredIdOpensHome() throws Exception {
        // A stored id alone is enough for the splash to route to home rather than login.
        AppController.getInstance().getSessionManager().setSessionValue("id", "101");
        assertEquals(HomeActivity.class.getName(), routed().getComponent().getClassName());
    }
}
