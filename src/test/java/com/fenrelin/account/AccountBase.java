package com.fenrelin.account;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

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

    /** The message of the dialog the screen shows (closing it), or null. */
    static String dialog(Activity activity) {
        FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        fm.executePendingTransactions();
        DialogFragment d = (DialogFragment) fm.findFragmentByTag("CompactDialog");
        if (d == null) return null;
        d.dismissAllowingStateLoss();
        fm.executePendingTransactions();
        return d.getArguments().getString("message");
    }
}
