/*
 * Tests the Cashtree bridge under Robolectric. The first test checks that the install-referrer
 * broadcast is saved to shared preferences. The second checks that tracking calls become
 * broadcasts to the Cashtree app only once Init has run with that app installed, and that each
 * broadcast carries a path naming the event. The path helper strips the per-call token and session
 * parameters, so the assertions compare only the stable part of each path.
 */
package com.garnevio.cashtree.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.lanveria.cashtree.CashTreeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CashtreeTest {

    @Test
    public void referrerCatcherStoresTheReferrer() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=friend");

        new CGCReferrerCatcher().onReceive(app, intent);

        assertEquals("utm_source=friend", app.getSharedPreferences(CGCConstants.SHARED_PREF_KEY, Context.MODE_PRIVATE)
                .getString(CGCConstants.REFERRER_ID, ""));
    }

    @Test
    public void trackCallsBroadcastToTheCashtreeAppOnceInitHasRun() {
        Application app = RuntimeEnvironment.getApplication();
        // no stored referrer: Init would send it to the Cashtree server, which is not here
        app.getSharedPreferences(CGCConstants.SHARED_PREF_KEY, Context.MODE_PRIVATE).edit().clear().commit();
        // not installed: Init fails and nothing is sent
        CashtreeGameCenter.Init(app, new Credential(CashTreeManager.PARTNER_KEY, CashTreeManager.PARTNER_SECRET));
        CashTreeManager.TrackEvent(Events.PurchaseFailed);
        // Init ran before the package was installed, so the tracked event produced no broadcast at
        // all.
        assertEquals(0, shadowOf(app).getBroadcastIntents().size());

        PackageInfo cashtree = new PackageInfo();
        cashtree.packageName = CGCConstants.PKG_ID;
        shadowOf(app.getPackageManager()).installPackage(cashtree);
        CashtreeGameCenter.Init(app, new Credential(CashTreeManager.PARTNER_KEY, CashTreeManager.PARTNER_SECRET));
        CashTreeManager.TrackCustonEvent("{\"event\":\"Signup\",\"type\":\"guest\"}");
        CashTreeManager.TrackCustonEvent("{\"event\":\"Win\",\"money\":\"100\",\"base\":\"5\"}");
        CashTreeManager.TrackGameResult(new GameResult("win"));

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Four broadcasts: the launch from the second Init, followed by the two custom events and
        // the game result in the order they were called.
        assertEquals(4, sent.size());
        for (Intent intent : sent) {
            assertEquals("com.garnevio.cashtree.GAME_CENTER", intent.getAction());
            assertEquals(CGCConstants.PKG_ID, intent.getPackage());
        }
        assertEquals("/track/launch", path(sent.get(0)));
        // The custom event's "event" value becomes e, and its other values become v1, v2 in the
        // order they appear in the JSON: money 100 becomes v1 and base 5 becomes v2.
        assertEquals("/track/custom?e=Signup&v1=guest", path(sent.get(1)));
        assertEquals("/track/custom?e=Win&v1=100&v2=5", path(sent.get(2)));
        assertEquals("/result/win", path(sent.get(3)));
    }

    /** The path without the credential's token and session. */
    private static String path(Intent intent) {
        // For example, "/track/launch?t=abc&s=xyz" loses both parameters and becomes
        // "/track/launch?", and the second replacement then drops the trailing "?". A parameter
        // whose key ends in t or s would be stripped too; the keys used here are e, v1 and v2.
        return intent.getStringExtra("path").replaceAll("[ts]=[^&]*&?", "").replaceAll("[?&]$", "");
    }
}
