package audio.converter.video.cutter.mp3.cutter;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Handler;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class MyApplication extends Application {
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

        ImageLoaderConfiguration config=new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(options)
                .threadPriority(Thread.NORM_PRIORITY - 1)
                .build();
        // Must run before any displayImage call, such as in the cursor adapters, since
        // ImageLoader.getInstance() is unusable until initialised.
        ImageLoader.getInstance().init(config);
    }
}
