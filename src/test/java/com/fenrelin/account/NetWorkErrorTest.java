/*
 * Drives the offline booking path. With the shadow connectivity service reporting no network, the
 * drawer's booking entry must open the network-error screen. That screen asks for fine location,
 * sends a cab request by SMS carrying the GPS fix, and finishes once the network is reported up
 * again. The order matters: network off before the menu tap, permission granted before the fix,
 * fix before the SMS tap.
 */
package com.fenrelin.account;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.design.widget.NavigationView;

import com.fenrelin.R;
import com.fenrelin.StartApp;
import com.fenrelin.networkerror.NetWorkErrorActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class NetWorkErrorTest extends AccountBase {

    /**
     * Replaces the active network with a Wi-Fi entry whose detailed and plain states are both
     * CONNECTED when on is true and both DISCONNECTED otherwise; it is always marked available, so
     * only the state tells the two apart.
     */
    static void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    @Test
    public void offlineScreenBooksBySmsWithLocationAndClosesWhenOnline() throws Exception {
        StartApp.signIn("55580001", "Rider");
        Activity home = home();
        network(false);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.mnu_booking, 0);
        Activity offline = StartApp.next();
        assertTrue(offline instanceof NetWorkErrorActivity);

        String[] fine = {Manifest.permission.ACCESS_FINE_LOCATION};
        // Request code 101 is asserted here and reused for the callback; the grant goes into the
        // shadow application first, so a permission check made from the callback sees it.
        assertEquals(101, shadowOf(offline).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(fine);
        offline.onRequestPermissionsResult(101, fine, new int[]{PackageManager.PERMISSION_GRANTED});
        StartApp.settle(200);
        fix(29.375, 47.98);
        offline.findViewById(R.id.ll_offlineBook).performClick();
        Intent sms = shadowOf(offline).getNextStartedActivity();
        assertEquals("sms:+96522000100", sms.getDataString());
        assertEquals("I need a cab. My location: 29.375,47.98", sms.getStringExtra("sms_body"));

        StartApp.settle(3500);
        assertFalse(offline.isFinishing());
        network(true);
        StartApp.settle(3500);
        assertTrue(offline.isFinishing());
    }
}
