/*
 * Robolectric tests of the connectivity broadcast handling: a change notifies the user, at most
 * once in two hours and only while a network is connected. Each test starts on a connected Wi-Fi
 * network, and the last notification time in preferences decides whether a new one is due.
 */
package internet.speedtest.wifi.analyzer.bandwidths;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;

import static internet.speedtest.wifi.analyzer.bandwidths.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NetworkStateReceiverTest {
    private static final long HOUR = 3600 * 1000;

    @Before
    public void connectWifi() {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static NotificationManager manager() {
        return (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf(manager());
    }

    private static int broadcast() {
        // Cancelling first makes the returned count cover only this broadcast.
        manager().cancelAll();
        context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The broadcast is delivered on the main looper, so it must be idled before counting.
        shadowOf(Looper.getMainLooper()).idle();
        return notifications().size();
    }

    @Test
    public void networkChangeNotifiesAndOpensMainActivity() {
        long before = System.currentTimeMillis();
        assertEquals(1, broadcast());

        Notification notification = notifications().getNotification(0);
        assertEquals("Network changed.", notification.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(notification.getLargeIcon());
        // The notification's tap intent is read back from its PendingIntent to check that it opens
        // MainActivity.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        // Sending the notification also stores its time, which the throttling below relies on.
        assertTrue(prefs().getLong("last_notify_time", 0) >= before);
    }

    @Test
    public void notifiesAtMostOnceInTwoHoursAndOnlyWhenConnected() {
        prefs().edit().putLong("last_notify_time", System.currentTimeMillis() - HOUR).commit();
        // One hour since the last notice is inside the two-hour window.
        assertEquals(0, broadcast());

        prefs().edit().putLong("last_notify_time", System.currentTimeMillis() - 2 * HOUR - 1000).commit();
        // Two hours and one second is past it.
        assertEquals(1, broadcast());

        prefs().edit().putLong("last_notify_time", 0).commit();
        goOffline();
        // Even with no earlier notice, an offline change notifies nothing.
        assertEquals(0, broadcast());
    }
}
