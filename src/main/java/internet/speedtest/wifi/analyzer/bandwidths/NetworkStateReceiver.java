/*
 * Posts a tap-to-test notification when connectivity changes to wifi or LTE, at most once per
 * NOTIFY_INTERVAL_TIME ms. onReceive first checks the active network, then the last notification
 * time kept under last_notify_time. That time lives in the shared preferences MainActivity also
 * uses, and generateNotification stores a new time only after the notification is posted.
 */
package internet.speedtest.wifi.analyzer.bandwidths;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

public class NetworkStateReceiver extends BroadcastReceiver {

    private static final String TAG = "NetworkStateReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "network state changed.");

        // The network check runs first, so preferences are read only for wifi or LTE changes.
        if (checkNetWork4G_Wifi(context) && !isJustNotified(context)) {
            generateNotification(context, "Network changed.", "Tap to test speed.");
        }
    }

    private void generateNotification(Context context, String title, String message) {
        // Everything sits in one try block. Any failure, such as a launcher icon that is not a
        // BitmapDrawable, is logged and skips saveLastNotifyTime, so the next change may notify
        // again.
        try {
            Bitmap bigIcon = ((BitmapDrawable) context.getResources().getDrawable(R.mipmap.ic_launcher)).getBitmap();

            Intent notificationIntent = new Intent(context, MainActivity.class);
            // Reuses a MainActivity already at the top instead of stacking a second one.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // Request code 0 with FLAG_UPDATE_CURRENT keeps one pending intent, updated in place
            // for each notification.
            PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            Notification notification = new Notification.Builder(context)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setContentIntent(intent)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(bigIcon).build();

            // The notification is removed when tapped and plays the default sound.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.defaults |= Notification.DEFAULT_SOUND;

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The id is fixed at 0, so each new notification replaces the previous one.
            notificationManager.cancel(0);
            notificationManager.notify(0, notification);

            saveLastNotifyTime(context);

        } catch (Throwable e) {
            Log.e("NotificationMaker", e.toString());
        }
    }

    private boolean checkNetWork4G_Wifi(Context context) {
        boolean is4G_Wifi;
        try {
            is4G_Wifi = false;
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // currently active network
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            // Only wifi or LTE returns true. A null or disconnected active network
            // returns false, as does any other network or any exception.
            if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI || networkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_LTE) {
                    is4G_Wifi = true;
                }
            } else {
                is4G_Wifi = false;
            }
        } catch (Exception e) {
            is4G_Wifi = false;
        }
        return is4G_Wifi;
    }

    protected void saveLastNotifyTime(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(Constant.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("last_notify_time", System.currentTimeMillis());
        // commit writes synchronously, so the time is stored before onReceive returns.
        editor.commit();
    }

    protected boolean isJustNotified(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(Constant.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        long lastTime = preferences.getLong("last_notify_time", 0);
        Log.e("---", String.format("last_notify_time : %d",lastTime));
        long currentTime = System.currentTimeMillis();
        // The default of 0 makes the first change notify. A clock set back before lastTime counts
        // as just notified.
        if (currentTime - lastTime < Constant.NOTIFY_INTERVAL_TIME) {
            return true;
        } else {
            return false;
        }
    }

}
