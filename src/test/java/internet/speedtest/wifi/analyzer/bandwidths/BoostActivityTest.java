/*
 * Robolectric tests of the boost screen, which shows one of its loading, list, boosting and result
 * pages at a time. Each test starts with a machine process named com.example.notes and an
 * installed package of that name labelled Notes, so the list has a real app to show; the shadow's
 * killed list is cleared because it is static and outlives a test. The last optimize time in
 * preferences decides whether the screen scans or goes straight to the result page.
 */
package internet.speedtest.wifi.analyzer.bandwidths;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.text.format.Formatter;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.ads.NativeAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static internet.speedtest.wifi.analyzer.bandwidths.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BoostActivityTest {
    /**
     * Preference key holding the time in milliseconds of the last boost; the tests write it to
     * steer which page opens.
     */
    private static final String OPTIMIZE_KEY = "network_boost_last_optimize_time";
    private Process notes;

    @Before
    public void startNotesApp() throws Exception {
        notes = startProcess("com.example.notes");
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.notes";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.nonLocalizedLabel = "Notes";
        shadowOf(context().getPackageManager()).installPackage(info);
        ShadowMachineActivityManager.killed.clear();
    }

    @After
    public void stopNotesApp() {
        // Stops the process so it does not outlive the test.
        notes.destroy();
    }

    private static boolean shows(BoostActivity activity, int page) {
        // Pages are told apart only by the visibility of the view with the given id.
        return activity.findViewById(page).getVisibility() == View.VISIBLE;
    }

    private static BoostActivity openListPage() {
        BoostActivity activity = openBoost();
        // The scan may take up to 10 s; once the list shows, the loading page must be hidden.
        assertTrue(runUntil(() -> shows(activity, R.id.listPage), 10000));
        assertFalse(shows(activity, R.id.loadingPage));
        return activity;
    }

    @Test
    public void boostButtonListsRunningAppsWithIconLabelAndMemory() throws Exception {
        // A second process of the same app and a process of an app that is not installed add no row.
        Process remote = startProcess("com.example.notes:remote");
        Process missing = startProcess("org.example.missing");
        MainActivity main = launchMain();
        main.findViewById(R.id.btnBoost).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.redNotice).getVisibility());
        // The click is checked only through the intent it queues and the event it logs.
        assertEquals(BoostActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(events().contains("click boost"));

        BoostActivity activity = openListPage();
        ListView list = activity.findViewById(R.id.runningAppsList);
        ListAdapter adapter = list.getAdapter();
        assertEquals(1, adapter.getCount());
        AppInfo app = (AppInfo) adapter.getItem(0);
        assertEquals("Notes", app.getName());
        assertNotNull(app.getIcon());
        // A non-zero size needs real memory figures for the started process, which Robolectric
        // does not give by itself.
        assertTrue(app.getVsize() > 0);
        View row = adapter.getView(0, null, list);
        assertEquals("Notes", ((TextView) row.findViewById(R.id.appName)).getText().toString());
        assertEquals(Formatter.formatFileSize(activity, app.getVsize()), ((TextView) row.findViewById(R.id.appSize)).getText().toString());

        // Whole megabytes by integer division: 5767168 bytes gives 5632 KB, then 5 MB.
        long mb = app.getVsize() / 1024 / 1024;
        assertEquals(String.valueOf(mb), ((TextView) activity.findViewById(R.id.sumMemNum)).getText().toString());
        assertEquals(activity.getString(R.string.btn_kill_format, mb), ((TextView) activity.findViewById(R.id.btnKillApps)).getText().toString());
        remote.destroy();
        missing.destroy();
    }

    @Test
    public void killButtonFreesAppsThenShowsResult() {
        BoostActivity activity = openListPage();
        DashSpinner spinner = activity.findViewById(R.id.cleanSpinner);

        // Taken before the click so the stored optimize time can be checked as not earlier than
        // it.
        long before = System.currentTimeMillis();
        activity.findViewById(R.id.btnKillApps).performClick();
        assertTrue(shows(activity, R.id.boostingPage));
        assertFalse(shows(activity, R.id.listPage));
        assertTrue(events().contains("click do_boost"));
        assertTrue(prefs().getLong(OPTIMIZE_KEY, 0) >= before);

        // After 1 s the spinner must be partway, neither empty nor full.
        runFor(1000);
        float progress = (float) field(spinner, "progress");
        assertTrue(progress > 0 && progress < 1);
        // The kill of com.example.notes shows up in the shadow's list within 3 s.
        assertTrue(runUntil(() -> ShadowMachineActivityManager.killed.contains("com.example.notes"), 3000));

        // Reaching the result page must also have set the spinner's success flag, so showSuccess
        // has run.
        assertTrue(runUntil(() -> shows(activity, R.id.resultPage), 8000));
        assertTrue((boolean) field(spinner, "success"));
        assertFalse(shows(activity, R.id.boostingPage));
    }

    @Test
    public void boostWithinThreeMinutesShowsResultWithoutScan() {
        // 170 s ago is inside the three-minute window, so the screen goes straight to the result
        // with the just-optimized tip.
        prefs().edit().putLong(OPTIMIZE_KEY, System.currentTimeMillis() - 170_000).commit();
        BoostActivity activity = openBoost();
        assertTrue(shows(activity, R.id.resultPage));
        assertFalse(shows(activity, R.id.loadingPage));
        assertEquals(activity.getString(R.string.just_optimized), ((TextView) activity.findViewById(R.id.txtTip)).getText().toString());

        // 190 s ago is past the window, so a new screen scans again and reaches the list page.
        prefs().edit().putLong(OPTIMIZE_KEY, System.currentTimeMillis() - 190_000).commit();
        activity = openListPage();
        assertFalse(shows(activity, R.id.resultPage));
    }

    @Test
    public void resultPageLinksAndNativeAdWithFallback() {
        // A boost time of now skips the scan, so the result page and its native ad request come at
        // once.
        prefs().edit().putLong(OPTIMIZE_KEY, System.currentTimeMillis()).commit();
        BoostActivity activity = openBoost();
        runFor(100);
        // In the test environment both native ad requests fail, and each failure is logged with
        // its error code.
        assertTrue(events().containsAll(List.of("fb_result_native request", "fb_result_native errorCode:1001",
                "mob_result_native errorCode:3")));

        activity.findViewById(R.id.rateUsLayout).performClick();
        Intent rate = shadowOf(activity).getNextStartedActivity();
        // The rate link points at this app's own store page, built from its package name.
        assertEquals("market://details?id=" + activity.getPackageName(), rate.getDataString());
        activity.findViewById(R.id.btnRecBooster).performClick();
        Intent rec = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.freezoneapps.all.photos.videos2018", rec.getDataString());
        assertTrue(events().containsAll(List.of("click rate", "click rec_bootser")));
        // With no store app for the links, the taps leave the page as it is.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.findViewById(R.id.rateUsLayout).performClick();
        activity.findViewById(R.id.btnRecBooster).performClick();
        assertTrue(shows(activity, R.id.resultPage));

        // A load is simulated by calling onAdLoaded with the ad object the screen created itself,
        // read from its private field.
        activity.onAdLoaded((NativeAd) field(activity, "fbNativeAd"));
        LinearLayout nativeAdLayout = activity.findViewById(R.id.nativeAdLayout);
        assertEquals(View.VISIBLE, nativeAdLayout.getVisibility());
        View cover = nativeAdLayout.getChildAt(0).findViewById(R.id.native_ad_cover_image);
        assertEquals((int) field(activity, "clientWidthPx") - 36, cover.getLayoutParams().width);
        assertTrue(events().contains("fb_result_native loaded"));
    }

    @Test
    public void backButtonFinishes() {
        prefs().edit().putLong(OPTIMIZE_KEY, System.currentTimeMillis()).commit();
        BoostActivity activity = openBoost();
        // With a fresh optimize time the result page shows at once, so the back button is
        // reachable without a scan.
        activity.findViewById(R.id.btnBack).performClick();
        assertTrue(activity.isFinishing());
    }
}
