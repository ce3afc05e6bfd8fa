package com.fenrelin.account;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.fenrelin.StartApp;
import com.fenrelin.splash.SplashActivity;

import org.junit.Before;
import org.robolectric.Robolectric;

/** Starts the backend stand-in; home() signs in and starts the app at the splash, as a signed-in user does. */
public abstract class AccountBase {

    @Before
    public void backend() {
        backend.BackendServer.start(8089);
    }

    static Activity home(String phone) throws Exception {
        StartApp.signIn(phone, "Rider");
        Robolectric.buildActivity(SplashActivity.class).setup();
        StartApp.settle(3000);
        return StartApp.next();
    }

    static Activity next(long ms) throws Exception {
        StartApp.settle(ms);
        return StartApp.next();
    }

    /** The message of the dialog the screen shows, or null. */
    static String dialog(Activity activity) {
        DialogFragment d = (DialogFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag("CompactDialog");
        return d == null ? null : d.getArguments().getString("message");
    }
}
