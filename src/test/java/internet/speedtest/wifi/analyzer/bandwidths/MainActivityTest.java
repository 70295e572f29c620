/*
 * Robolectric tests of the speed-test main screen: the download sample on launch, the 30-step test
 * run, the rate dialog every fifth test, ads, the back-press exit, links and event logging.
 * Private state is read and private methods are called by name through TestSupport helpers, and
 * time is advanced by running the looper for set spans, so the delays in the screen bound what
 * each test can observe.
 */
package internet.speedtest.wifi.analyzer.bandwidths;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ClipDrawable;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.github.glomadrian.velocimeterlibrary.VelocimeterView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static internet.speedtest.wifi.analyzer.bandwidths.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherOpensSpeedTestScreenAndSamplesDownload() throws Exception {
        // More than 2147483 bytes, so bytes * 1000 would leave the int range.
        final byte[] sample = new byte[3_000_000];
        final AtomicInteger requests = new AtomicInteger();
        // A local HTTP server on port 80 answers any path under /skydrive/ with the large sample;
        // the test expects the screen to fetch it exactly once on launch.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/skydrive/", exchange -> {
            requests.incrementAndGet();
            exchange.sendResponseHeaders(200, sample.length);
            exchange.getResponseBody().write(sample);
            exchange.close();
        });
        server.start();
        try {
            MainActivity activity = launchMain();

            TextView logo = activity.findViewById(R.id.txtLogo1);
            assertEquals(Typeface.createFromAsset(activity.getAssets(), "fonts/PRO.ttf"), logo.getTypeface());
            assertTrue(activity.findViewById(R.id.meter) instanceof VelocimeterView);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.redNotice).getVisibility());
            assertTrue(activity.findViewById(R.id.btnTest).isEnabled());

            // realSpeed stays 0 until the sample finishes, so a non-zero value means one sample
            // has been measured.
            assertTrue(runUntil(() -> (int) field(activity, "realSpeed") != 0, 5000));
            assertEquals(1, requests.get());
            assertTrue((int) field(activity, "realSpeed") > 0);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void testButtonRunsMeterThroughThirtyStepsAndCountsTheTest() {
        // No server answers here, so no sample is taken and the test falls back to 1 MB/s.
        MainActivity activity = launchMain();
        runFor(300);
        View btnTest = activity.findViewById(R.id.btnTest);
        ClipDrawable clip = (ClipDrawable) activity.findViewById(R.id.bgProgress).getBackground();
        VelocimeterView meter = activity.findViewById(R.id.meter);

        btnTest.performClick();

        assertFalse(btnTest.isEnabled());
        assertNotNull(btnTest.getAnimation());
        assertTrue(events().contains("click test"));
        // Exactly two interstitial requests per network are logged by this point, launch included.
        assertEquals(2, Collections.frequency(events(), "fb_interstitial request"));
        assertEquals(2, Collections.frequency(events(), "mob_interstitial request"));
        @SuppressWarnings("unchecked")
        List<Integer> speeds = (List<Integer>) field(activity, "speeds");
        // The speeds are fixed at the tap: 29 random steps and a final average.
        assertEquals(30, speeds.size());
        int sum = 0;
        for (int i = 0; i < 29; i++) {
            // Each step lies between 524288 and 2097152 bytes per second, half and twice the 1
            // MB/s fallback.
            assertTrue(speeds.get(i) >= 524288 && speeds.get(i) <= 2097152);
            sum += speeds.get(i);
        }
        // The last step is the integer mean of the first 29, so the meter ends on the average.
        assertEquals(sum / 29, (int) speeds.get(29));
        // With this ratio the top step, 2097152, reads 2097152 / 20971 ≈ 100.0 on the meter.
        assertEquals(20971f, (float) field(activity, "meterRatio"), 0);

        runFor(4500);
        // ClipDrawable levels run from 0 to 10000, so the bar is partly filled mid-run.
        assertTrue(clip.getLevel() > 0 && clip.getLevel() < 10000);
        assertFalse(btnTest.isEnabled());

        // The button comes back within about 10.5 s of the tap; then the bar is reset and the
        // meter rests on the final speed divided by the ratio.
        assertTrue(runUntil(btnTest::isEnabled, 6000));
        assertEquals(0, clip.getLevel());
        assertEquals(speeds.get(29) / 20971f, (float) field(meter, "value"), 0);
        // The run is counted only after a further delay, not at the moment the button returns.
        assertEquals(0, prefs().getInt("testTimes", 0));

        assertTrue(runUntil(() -> prefs().getInt("testTimes", 0) == 1, 3000));
    }

    @Test
    public void screenRecreatedDuringTestGetsNoFollowUpAfterDestroy() {
        // The fifth test would open the rate dialog, which the destroyed screen cannot show.
        prefs().edit().putInt("testTimes", 4).commit();
        ActivityController<MainActivity> controller = startMain();
        controller.get().findViewById(R.id.btnTest).performClick();
        runFor(1000);
        controller.recreate();
        // 11 s covers the whole run and its delayed count; the count staying at 4 shows that the
        // destroyed instance recorded nothing.
        runFor(11000);
        assertEquals(4, prefs().getInt("testTimes", 0));
    }

    @Test
    public void testButtonOfflineShowsNoticeAndStartsNoTest() {
        MainActivity activity = launchMain();
        goOffline();

        activity.findViewById(R.id.btnTest).performClick();

        assertEquals(activity.getString(R.string.not_connected_notice), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.btnTest).isEnabled());
        assertFalse(events().contains("click test"));
        // No speeds being drawn shows the connection check comes before any test state is built.
        assertTrue(((List<?>) field(activity, "speeds")).isEmpty());
    }

    @Test
    public void rateDialogComesEveryFifthTestUntilRated() {
        MainActivity activity = launchMain();
        prefs().edit().putInt("testTimes", 4).commit();
        // From 4 the call records the fifth test, which is when the dialog opens.
        call(activity, "recordTestTimes");
        DialogFragment dialog = rateDialog(activity);
        assertNotNull(dialog);
        // btnNotRate closes the dialog but leaves isAlerted false, so the offer returns on a later
        // fifth test.
        dialog.getDialog().findViewById(R.id.btnNotRate).performClick();
        runFor(100);
        assertNull(rateDialog(activity));
        assertFalse(prefs().getBoolean("isAlerted", false));

        prefs().edit().putInt("testTimes", 8).commit();
        // From 8 the count reaches 9, not a multiple of five, so no dialog.
        call(activity, "recordTestTimes");
        assertNull(rateDialog(activity));

        call(activity, "recordTestTimes");
        rateDialog(activity).getDialog().findViewById(R.id.btnRate).performClick();
        assertTrue(prefs().getBoolean("isAlerted", false));
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=" + activity.getPackageName(), market.getDataString());
        runFor(100);

        prefs().edit().putInt("testTimes", 14).commit();
        // 15 is a multiple of five, but isAlerted is set, so rating once stops the dialog for
        // good.
        call(activity, "recordTestTimes");
        assertNull(rateDialog(activity));

        // With no store app for the link, Rate still stores isAlerted and closes the dialog.
        prefs().edit().putBoolean("isAlerted", false).putInt("testTimes", 19).commit();
        // From 19 the call reaches 20; checkActivities then makes the store start throw because
        // nothing resolves it.
        call(activity, "recordTestTimes");
        shadowOf(activity.getApplication()).checkActivities(true);
        rateDialog(activity).getDialog().findViewById(R.id.btnRate).performClick();
        assertTrue(prefs().getBoolean("isAlerted", false));
        assertNull(rateDialog(activity));
    }

    private static DialogFragment rateDialog(MainActivity activity) {
        // Fragment transactions commit asynchronously, so the looper runs before the lookup by
        // tag.
        runFor(100);
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("RateDialog");
    }

    @Test
    public void interstitialWithoutAdRecordsNoFillOrNoNetwork() {
        MainActivity activity = launchMain();
        // With no ad loaded, recording a test logs why no interstitial was shown: no_fill while
        // online, no_network once offline.
        call(activity, "recordTestTimes");
        assertTrue(events().contains("show_interstitial_ad no_fill"));

        goOffline();
        call(activity, "recordTestTimes");
        assertTrue(events().contains("show_interstitial_ad no_network"));
    }

    @Test
    public void nativeAdFillsMainScreenWhenLoadedAndReloadsAfterClick() {
        MainActivity activity = launchMain();
        // Loading starts on launch and fails in the test environment, leaving the layout hidden.
        runFor(100);
        LinearLayout nativeAdLayout = activity.findViewById(R.id.nativeAdLayout);
        assertTrue(events().containsAll(List.of("fb_index_native request", "fb_index_native errorCode:1001")));
        assertEquals(View.GONE, nativeAdLayout.getVisibility());

        NativeAd ad = (NativeAd) field(activity, "fbNativeAd");
        // The success callback is called by hand with the screen's own ad object to simulate a
        // load.
        activity.onAdLoaded(ad);
        assertEquals(View.VISIBLE, nativeAdLayout.getVisibility());
        RelativeLayout adChoicesLayout = nativeAdLayout.getChildAt(0).findViewById(R.id.adChoicesLayout);
        assertTrue(adChoicesLayout.getChildAt(0) instanceof AdChoicesView);
        assertTrue(events().contains("fb_index_native loaded"));

        // A click logs opened and, within 3 s, replaces the ad object with a new one while
        // clearing and hiding the layout.
        activity.onAdClicked(ad);
        assertTrue(events().contains("fb_index_native opened"));
        assertTrue(runUntil(() -> field(activity, "fbNativeAd") != ad, 3000));
        assertEquals(0, nativeAdLayout.getChildCount());
        assertEquals(View.GONE, nativeAdLayout.getVisibility());
    }

    @Test
    public void firstBackPressOnlyArmsTheExitForTwoSeconds() {
        MainActivity activity = launchMain();
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.press_2_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // Past the window a press arms the exit again instead of leaving.
        runFor(2300);
        // Reset so the check below sees only the toast from the second press.
        ShadowToast.reset();
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.press_2_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        runFor(2300);
    }

    @Test
    public void recButtonOpensRecommendedApp() {
        MainActivity activity = launchMain();
        activity.findViewById(R.id.btnRec).performClick();

        // The link goes to a fixed package on the store, not to this app.
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=hidden.camera.detector.devicess", market.getDataString());
        assertTrue(events().contains("click rec_applock"));

        // With no store app for the link, the tap leaves the screen as it is.
        shadowOf(activity.getApplication()).checkActivities(true);
        // checkActivities makes the start throw when nothing handles the intent; the screen must
        // stay open.
        activity.findViewById(R.id.btnRec).performClick();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void sendEventRecordsEachEvent() {
        MainActivity activity = launchMain();
        activity.sendEvent("click", "test");
        activity.sendEvent("click", "test");
        assertEquals(2, Collections.frequency(events(), "click test"));
    }
}
