/*
 * Runs the speed-test screen. A background DownloadThread times a download to set realSpeed in
 * bytes per second. A test click turns that rate into SPEED_SIZE random readings, and a worker
 * thread replays them onto the dial through handler, one every INTERVAL_TIME ms. After the last
 * reading the button is re-enabled, and two seconds later recordTestTimes counts the test and
 * shows either the rate dialog or an interstitial ad. The activity is the listener for both
 * com.facebook.ads ads, so its callbacks tell them apart by equals, and onDestroy sets destroyed
 * and cancels the timers so late messages and pending tasks do nothing.
 */
package internet.speedtest.wifi.analyzer.bandwidths;

import static internet.speedtest.wifi.analyzer.bandwidths.Constant.*;

import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.drawable.ClipDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.github.glomadrian.velocimeterlibrary.VelocimeterView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity implements InterstitialAdListener {
    /**
     * Source that DownloadThread reads once to estimate realSpeed.
     */
    private final static String REQUEST_DATA_URL = "http://files.example/skydrive/f1c9645dbc14efddc7d8a322685f26eb.dat";
    /**
     * Static, so the two-second window for a second Back press is shared by every instance; a
     * TimerTask clears it again.
     */
    private static Boolean isReadyToExit = false;
    /**
     * Longest time in ms that DownloadThread keeps reading before it takes its measurement.
     */
    private static int REAL_TIME = 1000;
    /**
     * Readings per test: 29 random values plus their average, each shown for INTERVAL_TIME ms, so
     * a test lasts about 30 × 300 = 9000 ms.
     */
    private static int SPEED_SIZE = 30;
    private static int INTERVAL_TIME = 300;
    private static final int MSG_PROGRESS = 0x111;
    private int clientWidth, clientWidthPx;
    private TextView txtLogo1, txtLogo2, txtBoosterTitle, txtRecTitle;
    private ClipDrawable bgProgressClip;
    private ImageView bgProgress;
    private VelocimeterView meter;
    private RelativeLayout btnTest, btnBoost, btnRec;
    /**
     * The handler is created on the activity's thread, so messages posted from the thread in
     * showProgress are handled on the UI thread. Steps that arrive after onDestroy are dropped.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_PROGRESS && !destroyed) {
                int i = msg.arg1;
                // arg1 is the reading index 0..SPEED_SIZE-1 that showProgress put in the message.
                if (i < SPEED_SIZE) {
                    meter.setValue(speeds.get(i) / meterRatio);
                    // The bar fills in SPEED_SIZE equal steps of the 0..10000 clip level, e.g. i =
                    // 14 gives 15 / 30 × 10000 = 5000.
                    setTestProgress(Math.round((float) ((i + 1) * 1.0 / SPEED_SIZE * 10000)));
                    if (i == SPEED_SIZE - 1) {
                        // The last reading clears the bar and lets the button start a new test.
                        setTestProgress(0);
                        btnTest.setEnabled(true);
                        // Any earlier pending task is cancelled first, so only one recordTestTimes
                        // call is ever queued.
                        if (showInterTimer != null) {
                            showInterTimer.cancel();
                            showInterTimer = null;
                        }
                        showInterTimer = new Timer();
                        showInterTimer.schedule(new TimerTask() {
                            public void run() {
                                // Timer tasks run on a background thread, so the preference write
                                // and any dialog or ad are moved to the UI thread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        recordTestTimes();
                                    }
                                });
                            }
                        }, 2000);
                    }
                }
            }
        }
    };
    private LinearLayout nativeAdLayout;
    /**
     * Readings for the current test, filled by getSpeeds and read by handler by index; cleared at
     * each start.
     */
    private ArrayList<Integer> speeds = new ArrayList<Integer>();
    /**
     * Written by DownloadThread once its download finishes. It stays 0 until then, and getSpeeds
     * replaces 0 with 1048576.
     */
    private int realSpeed = 0;
    /**
     * Divisor from a reading in bytes per second to the 0..100 dial value; set for each test from
     * maxV.
     */
    private float meterRatio = 1;
    private com.google.android.gms.ads.InterstitialAd mobInterstitialAd;
    private InterstitialAd fbInterstitialAd;
    private NativeAd fbNativeAd;
    /**
     * requestNativeTimer reloads the native ad after a click, and showInterTimer delays
     * recordTestTimes after a test. Each is cancelled and replaced before reuse, so at most one
     * task of each kind is pending.
     */
    private Timer requestNativeTimer, showInterTimer;
    /**
     * Set in onDestroy; from then on handler ignores progress messages.
     */
    private boolean destroyed = false;
    private ImageView redNotice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();
        initAd();
        initNativeFbAd();
    }

    @Override
    public void onBackPressed() {
        // A first press only arms exit for two seconds; a second press within that window finishes
        // the activity and ends the process.
        if (isReadyToExit == false) {
            isReadyToExit = true;
            Toast.makeText(this, getText(R.string.press_2_exit), Toast.LENGTH_SHORT).show();
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    isReadyToExit = false;
                }
            }, 2000);
        } else {
            finish();
            System.exit(0);
        }
    }

    @Override
    protected void onResume() {
        // The test button spins once around its vertical axis each time the screen comes back.
        ObjectAnimator.ofFloat(btnTest, "rotationY", 0f, 360f).setDuration(2000).start();
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Pending timers are cancelled and later progress steps dropped, so nothing reaches the
        // activity after it is destroyed. The ads are released with it.
        destroyed = true;
        if (requestNativeTimer != null) {
            requestNativeTimer.cancel();
        }
        if (showInterTimer != null) {
            showInterTimer.cancel();
        }
        if (fbNativeAd != null) {
            fbNativeAd.destroy();
        }
        if (fbInterstitialAd != null) {
            fbInterstitialAd.destroy();
        }
        super.onDestroy();
    }

    private void initView() {
        // get screen size
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        clientWidthPx = size.x;
        clientWidth = Util.px2dip(this, size.x);

        // Logo
        txtLogo1 = findViewById(R.id.txtLogo1);
        txtLogo2 = findViewById(R.id.txtLogo2);

        // meter
        meter = findViewById(R.id.meter);

        // start download thread
        if (Util.isNetWorkConnected(this)) {
            // realSpeed is measured only when a network is up at creation; otherwise it stays 0
            // and every test uses the default rate.
            new DownloadThread().start();
        }

        // Boost and rec buttons
        btnBoost = findViewById(R.id.btnBoost);
        btnRec = findViewById(R.id.btnRec);
        txtBoosterTitle = findViewById(R.id.txtBoosterTitle);
        txtRecTitle = findViewById(R.id.txtRecTitle);
        FontClass.setTypeface(this, new TextView[]{txtLogo1, txtLogo2, txtBoosterTitle, txtRecTitle}, FontClass.Font.PRO);

        btnTest = findViewById(R.id.btnTest);
        bgProgress = findViewById(R.id.bgProgress);
        // The bar's background must be a ClipDrawable, or this cast throws; its level, 0..10000,
        // sets how much of it is drawn.
        bgProgressClip = (ClipDrawable) bgProgress.getBackground();

        // boost listener
        btnBoost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendEvent(EVENT_CATEGORY_CLICK, EVENT_ACTION_BOOSTE);
                Intent intent = new Intent(MainActivity.this, BoostActivity.class);
                startActivity(intent);
                // Hides the notice dot made visible in initView; it shows again on the next
                // onCreate.
                redNotice.setVisibility(View.GONE);
            }
        });

        // rec listener
        btnRec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendEvent(EVENT_CATEGORY_CLICK, EVENT_ACTION_REC_APPLOCK);
                try {
                    // Opens a store listing; without a store app the exception is only logged.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=hidden.camera.detector.devicess")));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        // test listener
        btnTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                btnTest.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.button_anim));

                if (Util.isNetWorkConnected(MainActivity.this)) {
                    sendEvent(EVENT_CATEGORY_CLICK, EVENT_ACTION_TEST);
                    // The interstitial is requested now, so it can load during the test and be
                    // ready when recordTestTimes runs.
                    requestInterstitialAd();
                    startTest();
                } else {   //无网
                    Toast.makeText(MainActivity.this, getText(R.string.not_connected_notice), Toast.LENGTH_SHORT).show();
                }
            }
        });

        nativeAdLayout = findViewById(R.id.nativeAdLayout);
        redNotice = findViewById(R.id.redNotice);
        redNotice.setVisibility(View.VISIBLE);
    }

    /**
     * The readings are generated and the worker thread started before the bar is reset. The reset
     * still reaches the screen first, because handler runs its messages on this thread only after
     * the click returns.
     */
    private void startTest() {
        // Stays disabled until handler processes the last reading, so tests cannot overlap.
        btnTest.setEnabled(false);
        // reset speeds
        speeds.clear();
        // get generated speeds
        getSpeeds(realSpeed);
        // reset progress
        setTestProgress(0);
    }

    private void setTestProgress(int progress) {
        // Clamped to the ClipDrawable level range 0..10000.
        if (progress < 0) {
            progress = 0;
        }
        if (progress > 10000) {
            progress = 10000;
        }
        bgProgressClip.setLevel(progress);
    }

    private void setRealSpeed(int readBytes, int readTime) {
        // Zero bytes or zero elapsed ms keep the previous realSpeed, which also avoids a division
        // by zero.
        if (readBytes > 0 && readTime > 0) {
            // Bytes per second, e.g. 250000 bytes in 1000 ms gives 250000. The product is taken in
            // long, as readBytes * 1000 leaves the int range past 2147483 bytes.
            realSpeed = (int) (readBytes * 1000L / readTime);
        }
    }

    private void getSpeeds(int realSpeed) {
        // With no measurement yet, 1024 × 1024 bytes per second is assumed, giving minV 524288 and
        // maxV 2097152.
        if (realSpeed == 0) {
            realSpeed = 1024 * 1024;
        }
        // A floor of 50 keeps maxV at 100 or more for the meterRatio below.
        if (realSpeed < 50) {
            realSpeed = 50;
        }

        // random speeds between half and double the measured speed
        int minV = Math.round(realSpeed * 0.5f);
        int maxV = Math.round(realSpeed * 2.0f);
        int iSpeed = 0;
        int sum = 0;

        for (int i = 0; i < SPEED_SIZE - 1; i++) {
            // Each value is uniform in [minV, maxV], e.g. realSpeed 1000 gives minV 500 and maxV
            // 2000, so values fall in 500..2000.
            iSpeed = (int) (minV + Math.random() * (maxV - minV + 1));
            sum += iSpeed;
            speeds.add(iSpeed);
        }
        // The final reading is the average of the first 29 values.
        speeds.add(sum / (SPEED_SIZE - 1));

        // maxV / 100 is integer division. The clamp to 50 keeps maxV at least 100, so meterRatio
        // is at least 1. For example, maxV 2000 gives 20, and a speed of 1000 then reads 50 on the
        // 0..100 dial.
        meterRatio = maxV / 100;
        // The dial runs 0..100, and handler scales each reading into it by meterRatio.
        meter.setMax(100);
        meter.setRatio(meterRatio);
        showProgress();
    }

    private void showProgress() {
        // Paces the readings: one message per index, then a sleep of INTERVAL_TIME ms. The first
        // reading therefore appears at once, and an interrupt only skips one wait.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                for (int i = 0; i < SPEED_SIZE; ++i) {
                    try {
                        // send message
                        Message msg = new Message();
                        msg.what = MSG_PROGRESS;
                        msg.arg1 = i;
                        handler.sendMessage(msg);
                        Thread.sleep(INTERVAL_TIME);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        thread.start();
    }

    private void initAd() {
        // Both interstitials are built once here and reused; requestInterstitialAd reloads each
        // one only when it holds no ad.
        fbInterstitialAd = new InterstitialAd(this, getResources().getString(R.string.fb_interstitial));
        // The activity's callbacks also serve the native ad, so each callback checks which ad it
        // was given.
        fbInterstitialAd.setAdListener(this);

        mobInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        mobInterstitialAd.setAdUnitId(getResources().getString(R.string.mob_interstitial));
        mobInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                sendEvent(EVENT_CATEGORY_MOB_INTERSTITIAL, EVENT_ACTION_ADCLOSED);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.e(EVENT_CATEGORY_MOB_INTERSTITIAL, EVENT_ACTION_ADLOADED);
                sendEvent(EVENT_CATEGORY_MOB_INTERSTITIAL, EVENT_ACTION_ADLOADED);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                sendEvent(EVENT_CATEGORY_MOB_INTERSTITIAL, EVENT_ACTION_ADOPENED);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                Log.e(EVENT_CATEGORY_MOB_INTERSTITIAL, String.format("errorCode:%d", errorCode));
                sendEvent(EVENT_CATEGORY_MOB_INTERSTITIAL, String.format("errorCode:%d", errorCode));
            }
        });
        // A first request at startup, so an ad may be ready when the first test finishes.
        requestInterstitialAd();
    }

    private void initNativeFbAd() {
        // Drops any old ad view and hides the slot until onAdLoaded fills it again.
        nativeAdLayout.removeAllViews();
        nativeAdLayout.setVisibility(View.GONE);
        // An earlier native ad is unregistered and destroyed before a new one replaces it, as
        // happens after each click.
        if (fbNativeAd != null) {
            fbNativeAd.unregisterView();
            fbNativeAd.destroy();
            fbNativeAd = null;
        }
        fbNativeAd = new NativeAd(this, getResources().getString(R.string.fb_index_native));
        fbNativeAd.setAdListener(this);
        fbNativeAd.loadAd();
        Log.e(EVENT_CATEGORY_FB_INDEX_NATIVE, EVENT_ACTION_REQUEST);
        sendEvent(EVENT_CATEGORY_FB_INDEX_NATIVE, EVENT_ACTION_REQUEST);
    }

    private void requestInterstitialAd() {
        // Without a connection nothing is requested. Each network is asked only if it holds no
        // loaded ad, so repeated test clicks leave a ready ad alone.
        if (Util.isNetWorkConnected(MainActivity.this)) {
            if (fbInterstitialAd != null && !fbInterstitialAd.isAdLoaded()) {
                try {
                    Log.e(EVENT_CATEGORY_FB_INTERSTITIAL, EVENT_ACTION_REQUEST);
                    sendEvent(EVENT_CATEGORY_FB_INTERSTITIAL, EVENT_ACTION_REQUEST);
                    fbInterstitialAd.loadAd();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (mobInterstitialAd != null && !mobInterstitialAd.isLoaded()) {
                try {
                    Log.e(EVENT_CATEGORY_MOB_INTERSTITIAL, EVENT_ACTION_REQUEST);
                    sendEvent(EVENT_CATEGORY_MOB_INTERSTITIAL, EVENT_ACTION_REQUEST);
                    AdRequest adRequest = new AdRequest.Builder().build();
                    mobInterstitialAd.loadAd(adRequest);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void showInterstitialAd() {
        try {
            // The com.facebook.ads interstitial is preferred, and the other is shown only when the
            // first has none loaded. With neither, the event records whether the cause was no fill
            // or no network.
            if (fbInterstitialAd != null && fbInterstitialAd.isAdLoaded()) {
                fbInterstitialAd.show();
                sendEvent(SHOW_INTERSTITIAL_AD, SHOW_FB);
            } else if (mobInterstitialAd != null && mobInterstitialAd.isLoaded()) {
                mobInterstitialAd.show();
                sendEvent(SHOW_INTERSTITIAL_AD, SHOW_MOB);
            } else {
                if (Util.isNetWorkConnected(this)) {
                    sendEvent(SHOW_INTERSTITIAL_AD, NO_FILL);
                } else {
                    sendEvent(SHOW_INTERSTITIAL_AD, NO_NETWORK);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
        sendEvent(EVENT_CATEGORY_FB_INTERSTITIAL, EVENT_ACTION_ADSHOW);
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        sendEvent(EVENT_CATEGORY_FB_INTERSTITIAL, EVENT_ACTION_ADCLOSED);
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        // One listener serves both the native ad and the interstitial, so the ad is matched by
        // equals; errors from any other ad are ignored.
        if (ad.equals(fbNativeAd)) {
            Log.e(EVENT_CATEGORY_FB_INDEX_NATIVE, String.format("errorCode:%d", adError.getErrorCode()));
            sendEvent(EVENT_CATEGORY_FB_INDEX_NATIVE, String.format("errorCode:%d", adError.getErrorCode()));
        } else if (ad.equals(fbInterstitialAd)) {
            Log.e(EVENT_CATEGORY_FB_INTERSTITIAL, String.format("errorCode:%d", adError.getErrorCode()));
            sendEvent(EVENT_CATEGORY_FB_INTERSTITIAL, String.format("errorCode:%d", adError.getErrorCode()));
        }
    }

    @Override
    public void onAdLoaded(Ad ad) {
        if (ad.equals(fbNativeAd)) {
            try {
                LayoutInflater inflater = LayoutInflater.from(this);
                // Inflated with attachToRoot false and added by hand to nativeAdLayout, which
                // initNativeFbAd emptied.
                RelativeLayout adView = (RelativeLayout) inflater.inflate(R.layout.fb_index_native_adview, nativeAdLayout, false);
                nativeAdLayout.addView(adView);

                TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
                // adChoicesLayout is looked up on the activity, not inside adView.
                RelativeLayout adChoicesLayout = findViewById(R.id.adChoicesLayout);
                ImageView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
                TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
                TextView nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

                // Setting the Text
                nativeAdTitle.setText(fbNativeAd.getAdTitle());
                nativeAdBody.setText(fbNativeAd.getAdBody());
                nativeAdCallToAction.setText(fbNativeAd.getAdCallToAction());

                NativeAd.Image adIcon = fbNativeAd.getAdIcon();
                NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

                AdChoicesView adChoicesView = new AdChoicesView(this, fbNativeAd, true);
                adChoicesLayout.addView(adChoicesView, 0);
                FontClass.setTypeface(this, new TextView[]{nativeAdTitle, nativeAdBody}, FontClass.Font.PRO);
                // Registered after the views are filled, so taps on adView go to the ad; the slot
                // becomes visible only after this.
                fbNativeAd.registerViewForInteraction(adView);
                nativeAdLayout.setVisibility(View.VISIBLE);
                Log.e(EVENT_CATEGORY_FB_INDEX_NATIVE, EVENT_ACTION_ADLOADED);
                sendEvent(EVENT_CATEGORY_FB_INDEX_NATIVE, EVENT_ACTION_ADLOADED);
            } catch (Exception e) {
                // Any failure while filling the view is only logged; if it happens before
                // setVisibility, the slot stays hidden.
                e.printStackTrace();
            }
        } else if (ad.equals(fbInterstitialAd)) {
            Log.e(EVENT_CATEGORY_FB_INTERSTITIAL, EVENT_ACTION_ADLOADED);
            sendEvent(EVENT_CATEGORY_FB_INTERSTITIAL, EVENT_ACTION_ADLOADED);
        }
    }

    @Override
    public void onAdClicked(Ad ad) {
        // Two seconds after a native ad click, initNativeFbAd replaces it with a freshly requested
        // ad on the UI thread; a later click cancels and restarts that wait.
        if (ad.equals(fbNativeAd)) {
            sendEvent(EVENT_CATEGORY_FB_INDEX_NATIVE, EVENT_ACTION_ADOPENED);
            if (requestNativeTimer != null) {
                requestNativeTimer.cancel();
                requestNativeTimer = null;
            }
            requestNativeTimer = new Timer();
            requestNativeTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initNativeFbAd();
                        }
                    });
                }
            }, 2000);
        } else if (ad.equals(fbInterstitialAd)) {
            sendEvent(EVENT_CATEGORY_FB_INTERSTITIAL, EVENT_ACTION_ADOPENED);
        }
    }

    private void recordTestTimes() {
        SharedPreferences preferences = getSharedPreferences(SHARED_PREFERENCES_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        // isAlerted is set by RateDialogFragment's rate button and stops the rate dialog for good.
        boolean isAlerted = preferences.getBoolean("isAlerted", false);
        if (isAlerted) {
            Log.e("isAlerted", "isAlerted");
        }
        // The count starts at 0 and is incremented before it is used, so the first test stores 1.
        int testTimes = preferences.getInt("testTimes", 0);
        testTimes++;
        Log.e("testTimes", "" + testTimes);
        editor.putInt("testTimes", testTimes);
        editor.apply();

        // Every RATE_INTERVAL_TIMES-th test shows the rate dialog instead of an ad until the user
        // rates; every other test tries an interstitial.
        if (!isAlerted && (testTimes % RATE_INTERVAL_TIMES == 0)) {
            showRate();
        } else {
            showInterstitialAd();
        }

    }

    private void showRate() {
        // Shown through the support fragment manager under the tag RateDialog.
        DialogFragment endDialog = new RateDialogFragment();
        endDialog.show(getSupportFragmentManager(), "RateDialog");
    }

    /**
     * Estimates realSpeed by reading the download one byte at a time. It stops after REAL_TIME ms,
     * once the declared length is read, or at end of stream. It writes only realSpeed and touches
     * no views, so it can run off the UI thread.
     */
    class DownloadThread extends Thread {
        @Override
        public void run() {
            int readBytes = 0;
            int readTime = 0;
            InputStream is = null;

            try {
                boolean isReady = false;
                URL url = new URL(REQUEST_DATA_URL);
                URLConnection con = url.openConnection();
                is = con.getInputStream();
                // This is -1 when the length is unknown. The loop then stops only at REAL_TIME or
                // at end of stream.
                int bytesCount = con.getContentLength();

                // startTime is taken after the stream is opened, so connection setup is not
                // counted in readTime.
                long startTime = System.currentTimeMillis();
                while (!isReady && is.read() != -1) {
                    readBytes++;
                    readTime = (int) (System.currentTimeMillis() - startTime);
                    if (readTime >= REAL_TIME || (bytesCount != -1 && readBytes >= bytesCount)) {
                        isReady = true;
                        setRealSpeed(readBytes, readTime);
                    }
                }
                // The stream ended before either limit, so the rate uses what was read; e.g.
                // 500000 bytes in 800 ms gives 625000.
                if (!isReady) {
                    setRealSpeed(readBytes, readTime);
                }
            } catch (Exception e) {
                // Any failure, such as no connection, leaves realSpeed unchanged.
                e.printStackTrace();
            } finally {
                // Closed on every path, so a failed read does not leave the connection open.
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
