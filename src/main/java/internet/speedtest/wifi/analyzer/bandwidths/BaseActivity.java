/*
 * Gives every screen one shared way to record an event.
 */
package internet.speedtest.wifi.analyzer.bandwidths;

import android.support.v7.app.AppCompatActivity;
import android.util.Log;

/**
 * Superclass of the app's screens. sendEvent records each event as a log line under the tag
 * "event".
 */
public class BaseActivity extends AppCompatActivity {

    protected void sendEvent(String category, String action) {
        // Category and action are joined by one space, so ("click", "test") logs "click test", the
        // form the tests look for.
        Log.i("event", category + " " + action);
    }
}
