package audio.converter.video.cutter.mp3.cutter.utils;

import android.os.Build;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import audio.converter.video.cutter.mp3.cutter.MyApplication;

/** What the system bars allow: immersive full screen, and whether the device shows a navigation bar. */
public class SystemUi {
    /**
     * Immersive full screen needs KitKat (API 19) or later.
     */
    public static boolean immersiveSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    /**
     * Assumed true until checkNavBar runs.
     */
    public static boolean hasNavBar = true;

    public static void checkImmersiveMode() {
        immersiveSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /** A device with a hardware menu or back key has no navigation bar on screen. */
    public static void checkNavBar() {
        // Reads MyApplication.instance, so call this only after the application has been created.
        boolean menuKey = ViewConfiguration.get(MyApplication.instance).hasPermanentMenuKey();
        boolean backKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        hasNavBar = !menuKey && !backKey;
    }
}
