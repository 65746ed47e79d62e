/*
 * Fills one gallery row. For video or audio, the background step takes a thumbnail from the image
 * loader's memory cache or builds one, and then the UI thread sets the duration, name and picture.
 * Built thumbnails are stored in that cache under the file Uri plus "_", so later rows for the
 * same path reuse them. Photos skip the background step and go to the image loader, sized to the
 * thumbnail dimension. Tasks count as equal when their file paths match.
 */
package audio.converter.video.cutter.mp3.cutter.util;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import audio.converter.video.cutter.mp3.cutter.R;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.io.File;

public class ProcessGalleryFile extends AsyncTask<Void, Void, Bitmap> {
	/**
	 * Static, so every instance shares one size; each constructor overwrites it from
	 * R.dimen.thumbnail_width, so the most recently built task sets it for all.
	 */
	private static int thumbnailWidth = 80;
	private static int thumbnailHeight = 80;
	String filePath;
	TextView durationText, nameText;
	ImageView imageView;
	MediaMetadataRetriever retriever = new MediaMetadataRetriever();
	MediaType mediaType;

	public ProcessGalleryFile(ImageView imageView, TextView durationText,
			TextView nameText, String path, MediaType mediaType) {
		thumbnailHeight = thumbnailWidth = (int) imageView
				.getContext().getResources()
				.getDimension(R.dimen.thumbnail_width);
		this.filePath = path;
		this.durationText = durationText;
		this.nameText = nameText;
		this.imageView= imageView;
		this.mediaType = mediaType;
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		Bitmap bitmap = null;

		if (mediaType != MediaType.PHOTO) {
			try {
				bitmap = ImageLoader
						.getInstance()
						.getMemoryCache()
						.get(Uri.fromFile(new File(filePath)).toString() + "_");
			} catch (Exception e) {

			}
			if (bitmap == null) {
				try {
					// Any exception or OutOfMemoryError leaves bitmap null, and the row then shows
					// no picture.
					bitmap = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MINI_KIND);
					if (bitmap != null) {
						ImageLoader
								.getInstance()
								.getMemoryCache()
								.put(Uri.fromFile(new File(filePath)).toString()
										+ "_", bitmap);
					}
				} catch (Exception e) {

				} catch (OutOfMemoryError e) {

				}
			}
		}
		return bitmap;
	}

	@Override
	public boolean equals(Object o) {
		boolean res = false;
		if (o != null && o instanceof ProcessGalleryFile) {
			ProcessGalleryFile other = (ProcessGalleryFile) o;
			if (this.filePath != null && other.filePath != null) {
				if (this.filePath.equals(other.filePath)) {
					res = true;
				}
			}
		}
		return res;
	}

	/**
	 * Hashes the path so that tasks equal by path also share a hash code.
	 */
	@Override
	public int hashCode() {
		if (this.filePath != null) {
			return this.filePath.hashCode();
		} else {
			return super.hashCode();
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		super.onPostExecute(bitmap);
		if (this.mediaType == MediaType.PHOTO) {
			// Overriding the size makes the loader decode to the thumbnail dimension rather than
			// the view's measured size.
			ImageViewAware imageAware = new ImageViewAware(imageView) {
				@Override
				public int getWidth() {
					return thumbnailWidth;
				}

				@Override
				public int getHeight() {
					return thumbnailHeight;
				}
			};
			String uri = Uri.fromFile(new File(filePath)).toString();
			ImageLoader.getInstance().displayImage(uri, imageAware,
					ImageOption.GALLERY_OPTIONS.getDisplayImageOptions());
		} else {
			// The duration is read here, on the UI thread, through this task's retriever; a file
			// that can't be opened shows ?:??.
			durationText.setText("" + Utils.getDurationMark(filePath, retriever));
			nameText.setText(new File(filePath).getName());
			imageView.setImageBitmap(bitmap);
		}
	}

}
