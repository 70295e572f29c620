/*
 * Runs a memory boost flow across four panels: loading, a list of running apps with their memory,
 * a boosting spinner, and a result page. initView either jumps straight to the result page when a
 * boost ran within OPTIMIZE_INTERVAL_TIME, or scans running apps on a worker thread. That scan
 * fills runningAppsInfoList and sumMemNumValue, then messages eventHandler to build the list on
 * the main thread. The kill button starts process killing, animates the spinner and later messages
 * the handler to show the result. A native ad from one network is requested at start; on error or
 * a failed bind, an ad from a second network is loaded instead.
 */
package internet.speedtest.wifi.analyzer.bandwidths;

import static internet.speedtest.wifi.analyzer.bandwidths.Constant.*;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.nhaarman.listviewanimations.appearance.simple.SwingLeftInAnimationAdapter;

import java.util.ArrayList;
import java.util.List;

public class BoostActivity extends BaseActivity implements AdListener {
    private ImageView btnBack;
    private TextView txtBoostTitle;
    /**
     * The panels are shown one at a time; the code moves between them only by setting VISIBLE and
     * GONE, starting from loadingPage.
     */
    private RelativeLayout loadingPage;
    private TextView txtWaiting;
    private RelativeLayout listPage;
    private TextView sumMemNum;
    private TextView sumMemNumNote;
    private TextView sumMemNumUnit;
    private TextView txtRunningTitle;
    private ListView runningAppsList;
    private TextView btnKillApps;
    private RelativeLayout boostingPage;
    private DashSpinner cleanSpinner;
    private TextView boostingNote;
    private RelativeLayout resultPage;
    private TextView txtTip;
    private TextView txtTipNote;
    private TextView txtBoosterTitle;
    private TextView txtBoosterNote;
    private TextView txtBoosterAction;
    private RelativeLayout btnRecBooster;
    private LinearLayout nativeAdLayout;
    private RelativeLayout rateUsLayout;

    /**
     * Message codes read in eventHandler; they only need to differ from each other.
     */
    private static final int MSG_GOT_RUNNING_APPS = 0x0111;
    private static final int MSG_SHOW_RESULT = 0x0222;
    private static final int MSG_FINISH = 0x0333;

    /**
     * mobNativeAd stays null unless the fallback in initMobAd runs, which is why each lifecycle
     * method checks it.
     */
    private NativeAd fbNativeAd;
    private NativeExpressAdView mobNativeAd;
    private AdChoicesView adChoicesView;
    /**
     * Screen width in pixels and in dp; the pixel value sizes the cover image in onAdLoaded and
     * the dp value sizes the fallback ad, whose AdSize takes dp.
     */
    private int clientWidthPx;
    private int clientWidth;

    /**
     * Written by getRunningApps on a worker thread and read on the main thread only after
     * MSG_GOT_RUNNING_APPS arrives, so the message marks when the list is complete.
     */
    private List<AppInfo> runningAppsInfoList = new ArrayList<>();
    /**
     * Total private dirty memory, in bytes, of the apps kept in the list.
     */
    private long sumMemNumValue = 0L;
    /**
     * Spinner progress, stepped from 0 to just over 1 by showCleanProgress.
     */
    private float cleanProgress = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_boost);

        initView();

        // Called after initView because the ad callbacks use nativeAdLayout and clientWidthPx,
        // which initView sets.
        initFbAd();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(mobNativeAd != null) {
            mobNativeAd.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if(mobNativeAd != null) {
            mobNativeAd.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if(mobNativeAd != null) {
            mobNativeAd.destroy();
        }
        if(fbNativeAd != null) {
            fbNativeAd.destroy();
        }

    }

    private void initView() {
        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);
        clientWidthPx = point.x;
        clientWidth = Util.px2dip(this, point.x);

        btnBack = findViewById(R.id.btnBack);
        txtBoostTitle = findViewById(R.id.txtBoostTitle);
        loadingPage = findViewById(R.id.loadingPage);
        txtWaiting = findViewById(R.id.txtWaiting);
        listPage = findViewById(R.id.listPage);
        sumMemNum = findViewById(R.id.sumMemNum);
        sumMemNumNote = findViewById(R.id.sumMemNumNote);
        sumMemNumUnit = findViewById(R.id.sumMemNumUnit);
        txtRunningTitle = findViewById(R.id.txtRunningTitle);
        runningAppsList = findViewById(R.id.runningAppsList);
        btnKillApps = findViewById(R.id.btnKillApps);
        boostingPage = findViewById(R.id.boostingPage);
        cleanSpinner = findViewById(R.id.cleanSpinner);
        boostingNote = findViewById(R.id.boostingNote);
        resultPage = findViewById(R.id.resultPage);
        txtTip = findViewById(R.id.txtTip);
        txtTipNote = findViewById(R.id.txtTipNote);

        nativeAdLayout = findViewById(R.id.nativeAdLayout);

        btnRecBooster = findViewById(R.id.btnRecBooster);
        txtBoosterTitle = findViewById(R.id.txtBoosterTitle);
        txtBoosterNote = findViewById(R.id.txtBoosterNote);
        txtBoosterAction = findViewById(R.id.txtBoosterAction);
        rateUsLayout = findViewById(R.id.rateUsLayout);

        FontClass.setTypeface(this, new TextView[]{txtBoostTitle, txtWaiting, sumMemNumNote, txtRunningTitle, boostingNote, txtTip, txtTipNote, txtBoosterTitle, txtBoosterNote, txtBoosterAction}, FontClass.Font.PRO);
        FontClass.setBoldTypeface(this, new TextView[]{sumMemNum, sumMemNumUnit, btnKillApps}, FontClass.Font.PRO);

        txtTipNote.setText(getResources().getString(R.string.boosted_note));

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rateUsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEvent(EVENT_CATEGORY_CLICK, EVENT_ACTION_RATE);

                try {
                    // Opens this app's own store page; with no app to handle the market scheme,
                    // ActivityNotFoundException is caught and only logged.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("market://details?id=%s", getPackageName()))));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        btnRecBooster.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEvent(EVENT_CATEGORY_CLICK, EVENT_ACTION_REC_BOOSTER);

                try {
                    // Opens a fixed store page; a missing handler is caught the same way as in the
                    // rating link.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.freezoneapps.all.photos.videos2018")));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

        btnKillApps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Killing runs on its own thread, so the spinner starts at once; the timed
                // progress animation does not wait for the kills to finish.
                killAllProcesses();

                sendEvent(EVENT_CATEGORY_CLICK, EVENT_ACTION_DO_BOOSTE);

                listPage.setVisibility(View.GONE);
                boostingPage.setVisibility(View.VISIBLE);

                showCleanProgress();

                // save last optimized time
                saveLastOptimizeTime(ITEM_NETWORK_BOOST);
            }
        });

        // A boost within OPTIMIZE_INTERVAL_TIME skips the scan and shows the result page with the
        // just-optimized text; otherwise the scan runs off the main thread because it queries
        // every running process.
        if (isJustOptimized(ITEM_NETWORK_BOOST)) {
            txtTip.setText(getResources().getString(R.string.just_optimized));

            loadingPage.setVisibility(View.GONE);
            resultPage.setVisibility(View.VISIBLE);

        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    getRunningApps();

                    // Views can't be touched from this thread, so the result is announced to
                    // eventHandler, which runs gotRunningApps on the main thread.
                    Message msg = new Message();
                    msg.what = MSG_GOT_RUNNING_APPS;
                    eventHandler.sendMessage(msg);
                }
            }).start();
        }

    }

    /**
     * Asks ActivityManager to kill background processes for each package ProcessManager reports,
     * on a worker thread so the click handler returns at once.
     */
    private void killAllProcesses() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

                List<ProcessManager.Process> processes = ProcessManager.getRunningProcesses();

                for (ProcessManager.Process p : processes) {
                    activityManager.killBackgroundProcesses(p.getPackageName());
                }
            }
        }).start();
    }

    /**
     * Builds runningAppsInfoList, skipping any package whose name contains this app's package name
     * and merging entries that share a label, so only the first process seen for a label is
     * measured and counted. Each kept app adds its private dirty memory to sumMemNumValue. A
     * package that PackageManager can't resolve throws NameNotFoundException, which is logged, and
     * that process is skipped.
     */
    private void getRunningApps() {
        List<ProcessManager.Process> runningApps = ProcessManager.getRunningApps();

        PackageManager pm = getPackageManager();

        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        for (ProcessManager.Process app : runningApps) {
            try {
                if (!app.getPackageName().contains(getPackageName()) ) {
                    boolean hasAdded = false;
                    ApplicationInfo applicationInfo = app.getApplicationInfo(this, PackageManager.GET_META_DATA);
                    for (AppInfo item : runningAppsInfoList) {
                        // Match is by display label, not package, so two packages with the same
                        // label end up as a single row.
                        if (item.getName().equals(applicationInfo.loadLabel(pm).toString())) {
                            hasAdded = true;
                            break;
                        }
                    }

                    if (!hasAdded) {
                        // Only one pid is queried, so the returned array has a single entry.
                        android.os.Debug.MemoryInfo[] memInfo = activityManager.getProcessMemoryInfo(new int[]{app.pid});
                        // getTotalPrivateDirty reports kilobytes; times 1024 gives bytes, e.g.
                        // 20480 KB becomes 20,971,520 bytes.
                        long memsize = memInfo[0].getTotalPrivateDirty() * 1024;
                        sumMemNumValue += memsize;

                        AppInfo displayInfo = new AppInfo();
                        displayInfo.setName(applicationInfo.loadLabel(pm).toString());
                        displayInfo.setIcon(applicationInfo.loadIcon(pm));
                        displayInfo.setVsize(memsize);

                        runningAppsInfoList.add(displayInfo);
                    }
                }

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the total in whole megabytes, truncated by integer division: 52,428,800 bytes gives 50
     * and 1,048,575 gives 0. The kill button and result tip get the same figure before the list
     * becomes visible.
     */
    private void gotRunningApps() {
        sumMemNum.setText(String.format("%d", sumMemNumValue / 1024L / 1024L));
        btnKillApps.setText(String.format(getResources().getString(R.string.btn_kill_format), sumMemNumValue / 1024L / 1024L));

        txtTip.setText(String.format(getResources().getString(R.string.free_up_format), sumMemNumValue / 1024L / 1024L));

        loadingPage.setVisibility(View.GONE);
        listPage.setVisibility(View.VISIBLE);

        AppMemAdapter memAdapter = new AppMemAdapter(this, R.layout.app_mem_item, runningAppsInfoList);
        // The swing-in adapter wraps the plain adapter to animate rows; setAbsListView gives it
        // its target list before it is attached.
        SwingLeftInAnimationAdapter animationAdapter = new SwingLeftInAnimationAdapter(memAdapter);
        animationAdapter.setAbsListView(runningAppsList);
        runningAppsList.setAdapter(animationAdapter);
    }

    /**
     * Stores the current time under item plus "_last_optimize_time", e.g.
     * network_boost_last_optimize_time; commit writes synchronously on the calling thread.
     */
    protected void saveLastOptimizeTime(String item) {
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(String.format("%s_last_optimize_time", item), System.currentTimeMillis());
        editor.commit();
    }

    /**
     * True when fewer than OPTIMIZE_INTERVAL_TIME ms (180,000, three minutes) have passed since
     * saveLastOptimizeTime ran for the same item. A missing key reads as 0, so on first use the
     * gap is the full epoch time and the result is false; a clock set before the stored time gives
     * a negative gap, which also counts as just optimized.
     */
    protected  boolean isJustOptimized(String item) {
        SharedPreferences sharedPreferences = getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);

        long lastTime = sharedPreferences.getLong(String.format("%s_last_optimize_time", item), 0);

        Log.e("---", String.format("%s_last_optimize_time: %d", item, lastTime));

        long currentTimeMillis = System.currentTimeMillis();

        return (currentTimeMillis - lastTime) < OPTIMIZE_INTERVAL_TIME;
    }

    /**
     * Adds 0.01 every 30 ms on eventHandler; after about a hundred steps, roughly three seconds,
     * progress passes 1, the spinner shows success and a two-second timer sends MSG_SHOW_RESULT.
     * resetValues and the zeroed field let a repeated boost start from empty.
     */
    private void showCleanProgress() {
        cleanSpinner.resetValues();
        cleanProgress = 0;

        eventHandler.post(new Runnable() {
            @Override
            public void run() {
                cleanProgress += 0.01;
                cleanSpinner.setProgress(cleanProgress);
                // Float steps of 0.01 don't sum exactly, so the stop falls near the hundredth
                // step; the last setProgress before success gets a value just over 1.
                if (cleanProgress <= 1) {
                    eventHandler.postDelayed(this, 30);
                } else {
                    cleanSpinner.showSuccess();

                    // The Timer fires on its own thread, so it posts a message instead of touching
                    // views. Its one task cancels it, so the thread ends.
                    final java.util.Timer resultTimer = new java.util.Timer();
                    resultTimer.schedule(
                            new java.util.TimerTask() {
                                @Override
                                public void run() {
                                    resultTimer.cancel();
                                    Message msg = new Message();
                                    msg.what = MSG_SHOW_RESULT;
                                    eventHandler.sendMessage(msg);
                                }
                            }, 2000);
                }
            }
        });
    }

    /**
     * This activity is the listener, so the outcome arrives in onAdLoaded(Ad) or onError; a
     * request event is sent for tracking.
     */
    private void initFbAd() {
        fbNativeAd = new NativeAd(this, getResources().getString(R.string.fb_result_native));
        fbNativeAd.setAdListener(this);

        fbNativeAd.loadAd();

        Log.e(EVENT_CATEGORY_FB_RESULT_NATIVE, EVENT_ACTION_REQUEST);
        sendEvent(EVENT_CATEGORY_FB_RESULT_NATIVE, EVENT_ACTION_REQUEST);
    }

    /**
     * Built only from onError or a failed bind. Width is the dp screen width less 18 on each side
     * and height is 80% of that, so a 360 dp screen gives 324 by 259.
     */
    private void initMobAd() {
        final int adWidth = clientWidth - 2 * 18;
        mobNativeAd = new NativeExpressAdView(this);
        mobNativeAd.setAdSize(new AdSize(adWidth, adWidth * 8 / 10));

        mobNativeAd.setAdUnitId(getResources().getString(R.string.mob_result_native));

        AdRequest request = new AdRequest.Builder().build();
        mobNativeAd.loadAd(request);

        // onAdLoaded is the only place this ad enters nativeAdLayout; a failed load only reports
        // the error code and leaves the layout as it was.
        mobNativeAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
                super.onAdClosed();

                sendEvent(EVENT_CATEGORY_MOB_RESULT_NATIVE, EVENT_ACTION_ADCLOSED);

            }

            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                super.onAdLoaded();

                // Clearing first drops any earlier ad view so only this one shows.
                nativeAdLayout.removeAllViews();
                nativeAdLayout.addView(mobNativeAd);
                nativeAdLayout.setVisibility(View.VISIBLE);
                mobNativeAd.setVisibility(View.VISIBLE);

                Log.e(EVENT_CATEGORY_MOB_RESULT_NATIVE, EVENT_ACTION_ADLOADED);

                sendEvent(EVENT_CATEGORY_MOB_RESULT_NATIVE, EVENT_ACTION_ADLOADED);
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
                super.onAdOpened();

                sendEvent(EVENT_CATEGORY_MOB_RESULT_NATIVE, EVENT_ACTION_ADOPENED);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);

                Log.e(EVENT_CATEGORY_MOB_RESULT_NATIVE, String.format("errorCode:%d", errorCode));
                sendEvent(EVENT_CATEGORY_MOB_RESULT_NATIVE, String.format("errorCode:%d", errorCode));
            }
        });
    }

    /**
     * The primary ad failed, so the fallback network is tried and the error code is reported.
     */
    @Override
    public void onError(Ad ad, AdError adError) {
        initMobAd();

        Log.e(EVENT_CATEGORY_FB_RESULT_NATIVE, String.format("errorCode:%d", adError.getErrorCode()));
        sendEvent(EVENT_CATEGORY_FB_RESULT_NATIVE, String.format("errorCode:%d", adError.getErrorCode()));
    }

    /**
     * Binds the loaded ad into a newly inflated view that replaces nativeAdLayout's children. Any
     * exception while binding, such as a missing view id, falls back to initMobAd, so a failed
     * bind still leads to a second ad request.
     */
    @Override
    public void onAdLoaded(Ad ad) {
        try {
            // Inflate the ad view.
            LayoutInflater inflater = LayoutInflater.from(this);
            LinearLayout adView = (LinearLayout) inflater.inflate(R.layout.fb_result_native_adview, nativeAdLayout, false);
            nativeAdLayout.removeAllViews();
            nativeAdLayout.addView(adView);

            TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);

            // Looked up from the whole activity rather than from adView.
            RelativeLayout adChoicesLayout = findViewById(R.id.adChoicesLayout);

            ImageView nativeAdCover = adView.findViewById(R.id.native_ad_cover_image);
            ViewGroup.LayoutParams para = nativeAdCover.getLayoutParams();
            // The cover spans the screen pixels less 18 on each side, with height 314/600 of the
            // width: 1080 px gives 1044 by 546.
            para.width = clientWidthPx - 18 * 2;
            para.height = para.width * 314 / 600;
            nativeAdCover.setLayoutParams(para);

            ImageView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);

            TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);

            TextView nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

            // Set the Text.
            nativeAdTitle.setText(fbNativeAd.getAdTitle());
            nativeAdBody.setText(fbNativeAd.getAdBody());
            nativeAdCallToAction.setText(fbNativeAd.getAdCallToAction());

            // Download and display the ad icon.
            NativeAd.Image adIcon = fbNativeAd.getAdIcon();
            NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

            NativeAd.Image adCoverImage = fbNativeAd.getAdCoverImage();
            NativeAd.downloadAndDisplayImage(adCoverImage, nativeAdCover);

            // Add the AdChoices icon
            if(adChoicesView == null) {
                // Created once and kept; a later load reuses it instead of adding another at index
                // 0.
                adChoicesView = new AdChoicesView(this, fbNativeAd, true);
                adChoicesLayout.addView(adChoicesView, 0);
            }

            FontClass.setTypeface(this, new TextView[]{nativeAdTitle, nativeAdCallToAction, nativeAdBody}, FontClass.Font.PRO);

            // Register the whole ad view to listen for clicks.
            fbNativeAd.registerViewForInteraction(adView);
            nativeAdLayout.setVisibility(View.VISIBLE);

            Log.e(EVENT_CATEGORY_FB_RESULT_NATIVE, EVENT_ACTION_ADLOADED);
            sendEvent(EVENT_CATEGORY_FB_RESULT_NATIVE, EVENT_ACTION_ADLOADED);
        } catch (Exception e) {
            initMobAd();
            e.printStackTrace();
        }
    }

    @Override
    public void onAdClicked(Ad ad) {
        // Clicks are reported with the opened action.
        sendEvent(EVENT_CATEGORY_FB_RESULT_NATIVE, EVENT_ACTION_ADOPENED);
    }

    /**
     * Runs the UI steps that worker threads and timers trigger: building the list after the scan
     * and showing the result page after boosting. It is created as a field when the activity is
     * built on the main thread, so it delivers messages there.
     */
    private Handler eventHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GOT_RUNNING_APPS:
                    gotRunningApps();
                    break;
                case MSG_SHOW_RESULT:
                    boostingPage.setVisibility(View.GONE);
                    resultPage.setVisibility(View.VISIBLE);
                    // The result page slides in from the bottom as it appears.
                    resultPage.startAnimation(AnimationUtils.loadAnimation(BoostActivity.this, R.anim.slide_in_from_bottom));
                    break;
                case MSG_FINISH:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };
}
