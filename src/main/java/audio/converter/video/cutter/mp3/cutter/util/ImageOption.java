/*
 * Holds one shared set of Universal Image Loader display options, GALLERY_OPTIONS, for gallery
 * thumbnails: exact scaling, RGB_565 bitmaps and caching in memory.
 */
package audio.converter.video.cutter.mp3.cutter.util;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public enum ImageOption {

	/**
	 * RGB_565 stores two bytes per pixel with no alpha, half of what ARGB_8888 needs.
	 */
	GALLERY_OPTIONS(new DisplayImageOptions.Builder()
			.imageScaleType(ImageScaleType.EXACTLY)
			.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).build());

	private DisplayImageOptions displayOptions;

	private ImageOption(DisplayImageOptions displayOptions) {
		this.displayOptions = displayOptions;
	}

	/**
	 * @return the displayOptions
	 */
	public final DisplayImageOptions getDisplayImageOptions() {
		return displayOptions;
	}

}
