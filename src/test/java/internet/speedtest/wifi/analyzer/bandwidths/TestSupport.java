/*
 * Helpers for Robolectric tests that reach the app's context and preferences, cut the network, and
 * start MainActivity from its launcher intent or BoostActivity from the intent its Boost button
 * fires. runUntil and runFor advance the paused main looper in step with wall time, so tasks
 * posted with delays keep pace with real threads and processes. events reads back messages logged
 * under the tag "event", and field and call reach private members by reflection.
 */
package internet.speedtest.wifi.analyzer.bandwidths;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Starts the app's screens as the app does and waits for its own threads and timers. */
final class TestSupport {
    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return context().getSharedPreferences(Constant.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes getActiveNetworkInfo return null, which is how the code
        // under test sees no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    static ActivityController<MainActivity> startMain() {
        Intent intent = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        // setup() runs create, start, postCreate, resume and makes the activity visible.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    static MainActivity launchMain() {
        return startMain().get();
    }

    /** Opens BoostActivity with the intent that MainActivity's Boost button starts. */
    static BoostActivity openBoost() {
        MainActivity main = launchMain();
        main.findViewById(R.id.btnBoost).performClick();
        // Robolectric records the started intent but launches nothing, so the next activity is
        // built from that intent by hand.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(BoostActivity.class, intent).setup().get();
    }

    /** Starts a real process of this machine under the given name, as Android names app processes. */
    static Process startProcess(String name) throws Exception {
        // exec -a replaces the shell with sleep under argv[0] = name, so process listings show
        // that name; it ends after 30 s unless destroyed.
        Process process = new ProcessBuilder("bash", "-c", "exec -a " + name + " sleep 30").start();
        // Gives the process time to appear before the caller looks for it.
        Thread.sleep(200);
        return process;
    }

    /** Runs the main looper while real time passes, keeping its clock with the real one. */
    static boolean runUntil(BooleanSupplier done, long maxMillis) {
        long end = System.currentTimeMillis() + maxMillis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // Moves the looper clock by the same 20 ms just slept, running every task now due;
            // maxMillis 1000 gives about 50 rounds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Checked again so a condition met in the last round still returns true.
        return done.getAsBoolean();
    }

    static void runFor(long millis) {
        runUntil(() -> false, millis);
    }

    static List<String> events() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("event")) {
            events.add(item.msg);
        }
        return events;
    }

    static Object field(Object target, String name) {
        try {
            // getDeclaredField searches only the runtime class, not superclasses; a missing name
            // becomes a RuntimeException.
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    static Object call(Object target, String name) {
        try {
            // Only methods with no parameters can be found this way.
            Method method = target.getClass().getDeclaredMethod(name);
            method.setAccessible(true);
            return method.invoke(target);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
