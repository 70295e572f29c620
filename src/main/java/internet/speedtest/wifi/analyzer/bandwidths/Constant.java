/*
 * Shared constants for the app: the preferences file name and boost item key used by
 * BoostActivity, category and action labels that sendEvent receives in pairs for tracking, further
 * string keys, and three interval values.
 */
package internet.speedtest.wifi.analyzer.bandwidths;

public class Constant {

    /**
     * Name of the private preferences file that holds last-boost timestamps.
     */
    public static final String SHARED_PREFERENCES_NAME = "internet.speedtest.wifi.analyzer.bandwidths";

    /**
     * Prefix of the stored key, giving network_boost_last_optimize_time.
     */
    public static final String ITEM_NETWORK_BOOST = "network_boost";

    /**
     * Click events pair this category with one of the EVENT_ACTION_ values below.
     */
    public static final String EVENT_CATEGORY_CLICK = "click";

    public static final String EVENT_ACTION_REC_APPLOCK = "rec_applock";
    public static final String EVENT_ACTION_REC_BATTERY = "rec_battery";
    public static final String EVENT_ACTION_REC_CIRCLE = "rec_circle";
    public static final String EVENT_ACTION_REC_BOOSTER = "rec_bootser";
    public static final String EVENT_ACTION_REC_2048 = "rec_2048";
    public static final String EVENT_ACTION_REC_CLEANER = "rec_cleaner";
    public static final String EVENT_ACTION_RATE = "rate";
    public static final String EVENT_ACTION_TEST = "test";
    public static final String EVENT_ACTION_BOOSTE = "boost";
    public static final String EVENT_ACTION_DO_BOOSTE = "do_boost";

    public static final String EVENT_CATEGORY_MOB_INTERSTITIAL = "mob_interstitial";
    public static final String EVENT_CATEGORY_FB_INTERSTITIAL = "fb_interstitial";

    public static final String EVENT_CATEGORY_MOB_INDEX_NATIVE = "mob_index_native";
    public static final String EVENT_CATEGORY_FB_INDEX_NATIVE = "fb_index_native";
    /**
     * Result-screen ad events use these categories, paired with the request, loaded, opened or
     * closed actions, or with an errorCode string.
     */
    public static final String EVENT_CATEGORY_MOB_RESULT_NATIVE = "mob_result_native";
    public static final String EVENT_CATEGORY_FB_RESULT_NATIVE = "fb_result_native";

    public static final String EVENT_ACTION_REQUEST = "request";
    public static final String EVENT_ACTION_ADLOADED = "loaded";
    public static final String EVENT_ACTION_ADOPENED = "opened";
    public static final String EVENT_ACTION_ADCLOSED = "closed";
    public static final String EVENT_ACTION_ADSHOW = "show";

    public static final String SHOW_MOB = "show_mob";
    public static final String SHOW_FB = "show_fb";
    public static final String SHOW_INDEX_NATIVE_AD = "show_index_native_ad";
    public static final String SHOW_RESULT_NATIVE_AD = "show_result_native_ad";
    public static final String SHOW_INTERSTITIAL_AD = "show_interstitial_ad";

    public static final String NO_FILL = "no_fill";

    public static final String NO_NETWORK = "no_network";

    public static final int RATE_INTERVAL_TIMES = 5;
    /**
     * 180,000 ms, three minutes: a boost inside this window sends BoostActivity straight to its
     * result page.
     */
    public static final int OPTIMIZE_INTERVAL_TIME = 3 * 60 * 1000;
    /**
     * 7,200,000 ms, two hours, well within int range.
     */
    public static final int NOTIFY_INTERVAL_TIME = 2 * 3600 * 1000;
}
