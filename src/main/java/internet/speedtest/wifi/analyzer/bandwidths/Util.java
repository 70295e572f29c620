/*
 * Static helpers for density conversion and for checking network state.
 */
package internet.speedtest.wifi.analyzer.bandwidths;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Util {

    /**
     * Pixels to dp by the display density, rounded: 1080 px at density 3 gives 360.
     */
    public static int px2dip(Context context, int px) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(px / density);
    }

    public static boolean isNetWorkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when there is no active network, which counts as not
        // connected, the same as a network that exists but is not connected yet.
        return networkInfo != null && networkInfo.isConnected();
    }
}
