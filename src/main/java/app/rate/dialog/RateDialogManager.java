package app.rate.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

/**
 * Settings and launch bookkeeping of the rating dialog. monitor() counts launches and keeps the
 * install date in the preferences file the showing screens read; one instance per process.
 */
public class RateDialogManager {
    public static final String PREF_FILE_NAME = "android_rate_pref_file";
    public static final String PREF_KEY_INSTALL_DATE = "android_rate_install_date";
    public static final String PREF_KEY_LAUNCH_TIMES = "android_rate_launch_times";
    public static final String PREF_KEY_IS_AGREE_SHOW_DIALOG = "android_rate_is_agree_show_dialog";
    public static final String PREF_KEY_REMIND_INTERVAL = "android_rate_remind_interval";

    /**
     * Set by the first with() call; every later call gets the same object.
     */
    public static RateDialogManager instance;

    public final Context context;
    /** Days since install, launches, and days since "later" before the dialog may show. */
    public int installDays = 10;
    public int launchTimes = 10;
    public int remindInterval = 1;
    /** Milliseconds that must pass between two showings in one process. */
    public long showInterval;
    public long lastShownTime;
    public boolean debug;
    public boolean cancelable;
    public OnRateClickListener listener;
    public View titleView;

    private RateDialogManager(Context context) {
        // The application context is kept, so this process-wide object never holds an activity.
        this.context = context.getApplicationContext();
    }

    public static RateDialogManager with(Context context) {
        if (instance == null) {
            // Later calls ignore their context and return this instance.
            instance = new RateDialogManager(context);
        }
        return instance;
    }

    /** Stores the install date on the first launch and counts this launch. */
    public void monitor() {
        SharedPreferences prefs = getPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        // 0 means no install date stored yet, so only the first launch writes it.
        if (prefs.getLong(PREF_KEY_INSTALL_DATE, 0) == 0) {
            editor.putLong(PREF_KEY_INSTALL_DATE, System.currentTimeMillis());
        }
        // The count lives in the preferences, so it keeps rising across restarts.
        editor.putInt(PREF_KEY_LAUNCH_TIMES, prefs.getInt(PREF_KEY_LAUNCH_TIMES, 0) + 1);
        editor.apply();
    }

    /** True when at least threshold days have passed since targetDate (ms). */
    public boolean isOverDate(long targetDate, int threshold) {
        // 24L makes the product a long, so large thresholds cannot overflow an int. Example:
        // threshold 10 gives 864,000,000 ms.
        return System.currentTimeMillis() - targetDate >= threshold * 24L * 60 * 60 * 1000;
    }

    static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    }

    /** After "rate" or "no thanks" the dialog is not offered again. */
    static void setAgreeShowDialog(Context context, boolean agree) {
        getPreferences(context).edit().putBoolean(PREF_KEY_IS_AGREE_SHOW_DIALOG, agree).apply();
    }
}
