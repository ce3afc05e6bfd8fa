/*
 * Robolectric test of the About screen, reached from home's navigation menu after signing in. It
 * checks the heading, that the terms and privacy links each open the web-view screen with the
 * right header and HTML, and that the store, Facebook and Instagram links start intents for those
 * addresses. The helpers click a view on the About activity, which stays alive, and then read what
 * it started.
 */
package com.fenrelin.account;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenrelin.R;
import com.fenrelin.StartApp;
import com.fenrelin.about.AboutActivity;
import com.fenrelin.webview.webviewActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AboutTest extends AccountBase {

    /**
     * Waits two seconds so the page's request can finish, then asserts the next activity is the
     * web-view screen.
     */
    static Activity page(Activity about, int link) throws Exception {
        about.findViewById(link).performClick();
        Activity page = next(2000);
        assertTrue(page instanceof webviewActivity);
        return page;
    }

    static String html(Activity page) {
        // The page arrives as HTML passed to loadDataWithBaseURL rather than as a URL, so the
        // content is read from that call.
        return shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
    }

    static Intent opened(Activity about, int link) {
        about.findViewById(link).performClick();
        // getNextStartedActivity removes the intent from the queue, so each call sees only the
        // intent its own click started, or null.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void aboutTextLinksAndBothCmsPages() throws Exception {
        StartApp.signIn("55550001", "Rider");
        Activity home = home();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.mnu_abt, 0);
        Activity about = next(500);
        assertTrue(about instanceof AboutActivity);
        assertTrue(((TextView) about.findViewById(R.id.headingTxt)).getText().toString().startsWith("Fenrelin connects passengers"));

        Activity terms = page(about, R.id.tv_termsCondition);
        assertEquals(terms.getString(R.string.termcond), ((TextView) terms.findViewById(R.id.headerTxt)).getText().toString());
        assertTrue(html(terms).contains("By using the app you agree"));
        // The privacy link is clicked on the same About activity; opening the terms page did not
        // replace it.
        Activity privacy = page(about, R.id.tv_privacyPolicy);
        assertEquals(privacy.getString(R.string.policy), ((TextView) privacy.findViewById(R.id.headerTxt)).getText().toString());
        assertTrue(html(privacy).contains("We keep your phone number"));

        // The store link uses the market scheme with the app's package id.
        assertEquals("market://details?id=com.fenrelin", opened(about, R.id.tv_rateAppStore).getDataString());
        assertEquals("https://www.facebook.com/fenrelin", opened(about, R.id.tv_likefacebook).getDataString());
        assertEquals("https://www.instagram.com/fenrelin", opened(about, R.id.tv_followInsta).getDataString());
    }
}
