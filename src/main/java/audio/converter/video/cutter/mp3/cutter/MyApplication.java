package audio.converter.video.cutter.mp3.cutter;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Handler;

import java.util.ArrayList;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class MyApplication extends Application {
    public static MyApplication instance;
    /** Action of the players' control broadcasts. */
    public static String broadcastAction = "audio.converter.video.cutter.mp3.cutter.PLAYER_ACTION";
    /** True while an ffmpeg job runs; cancelRequested asks it to stop. */
    public static boolean processRunning;
    public static boolean cancelRequested;
    /** Remote-config switches; ConfigListener sets them from the defaults in res/xml/config_def.xml. */
    public static boolean serviceEnabled;
    public static boolean proAudio;
    public static final State state = new State();

    /** Files the players step through; null until a player builds one. */
    public ArrayList<String> playlist;
    /** Window brightness the players keep; -1f leaves the system's. */
    public float screenBrightness = -1f;

    public static class State {
        public boolean converted;
        public boolean rateShown;
    }

    /**
     * Shared display defaults. RGB_565 and IN_SAMPLE_INT keep thumbnails small in memory, and
     * nothing is written to disk cache. The Handler is created when this class loads, so it binds
     * to that thread's looper.
     */
    public static DisplayImageOptions options = new DisplayImageOptions.Builder().resetViewBeforeLoading(true)
            .delayBeforeLoading(100)
            .cacheInMemory(true)
            .cacheOnDisk(false)
            .considerExifParams(false)
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .handler(new Handler())
            .build();

    @Override
    public void onCreate(){
        super.onCreate();
        instance = this;

        ImageLoaderConfiguration config=new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(options)
                .threadPriority(Thread.NORM_PRIORITY - 1)
                .build();
        // Must run before any displayImage call, such as in the cursor adapters, since
        // ImageLoader.getInstance() is unusable until initialised.
        ImageLoader.getInstance().init(config);
    }
}
