/*
 * Helpers for media lists and paths. extractMediaList turns a cursor of id (column 0) and path
 * (column 1) into MediaObjects, keeping only files whose duration getDurationMark can read. The
 * other helpers match prefixes, take the last part of a path and close streams.
 */
package audio.converter.video.cutter.mp3.cutter.util;

import android.database.Cursor;
import android.media.MediaMetadataRetriever;

import audio.converter.video.cutter.mp3.cutter.model.MediaObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Utils {

	public static List<MediaObject> extractMediaList(Cursor cursor,
			MediaType type) {
		List<MediaObject> listData = new ArrayList<MediaObject>();
		if (cursor != null && cursor.moveToFirst()) {
			do {
				String path = cursor.getString(1);
				// lastModified is 0 when the file is missing.
				long time = new File(path).lastModified();
				MediaObject media = new MediaObject(cursor.getInt(0), path,
						type, time);
				// Each row gets a fresh retriever that is released at once, because
				// getDurationMark only opens the source and leaves releasing it to the caller.
				MediaMetadataRetriever retriever = new MediaMetadataRetriever();
				String duration = getDurationMark(path, retriever);
				try {
					retriever.release();
				} catch (Exception e) {
				}
				// Rows whose source can't be opened are dropped; a readable file with no duration
				// tag still passes as 00:00.
				if (!duration.equals("?:??")) {
					listData.add(media);
				}
			} while (cursor.moveToNext());
			// The cursor is closed in both branches, so callers must not use it afterwards.
			cursor.close();
		} else if (cursor != null) {
			cursor.close();
		}
		return listData;
	}

	public static String getDurationMark(String path,
			MediaMetadataRetriever retriever) {
		String res = "?:??";
		try {
			retriever.setDataSource(path);
		} catch (Exception e) {
			return res;
		}
		String time = null;
		try {
			time = retriever
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		} catch (Exception e) {

		}
		if (time == null) {
			time = "0";
		} else {
			if (time.isEmpty()) {
				time = "0";
			}
		}
		// Whole seconds, truncated. For example, 3725400 ms gives 3725 s, that is 1 h, 2 min and 5
		// s, shown as 1:02:05. Minutes are zero-padded even without hours, so 65000 ms gives
		// 01:05.
		long duration = Integer.parseInt(time) / 1000;
		long hours = duration / 3600;
		long minutes = (duration - hours * 3600) / 60;
		long seconds = duration - (hours * 3600 + minutes * 60);

		StringBuilder mFormatBuilder = new StringBuilder();
		mFormatBuilder.setLength(0);
		if (hours > 0) {
			mFormatBuilder.append(hours).append(":");
		}

		if (minutes < 10) {
			mFormatBuilder.append("0").append(minutes);
		} else {
			mFormatBuilder.append(minutes);
		}
		mFormatBuilder.append(":");

		if (seconds < 10) {
			mFormatBuilder.append("0").append(seconds);
		} else {
			mFormatBuilder.append(seconds);
		}
		res = mFormatBuilder.toString();
		return res;
	}


	/** True when the text starts with one of the prefixes. */
	public static boolean matchesAny(String[] prefixes, String text) {
		for (String prefix : prefixes) {
			if (text.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}

	/** Index of the first path in the list whose last part is the given name, or -1. */
	public static int indexOfMatch(List<String> paths, String name) {
		for (int i = 0; i < paths.size(); i++) {
			if (getName(paths.get(i)).equals(name)) {
				return i;
			}
		}
		return -1;
	}

	/** The last part of a path ("/storage/1234-5678" gives "1234-5678"). */
	public static String getName(String path) {
		// A path with no slash is returned whole, because lastIndexOf gives -1.
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/** Closes it when it is there, ignoring any error. */
	public static void closeQuietly(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (java.io.IOException ignored) {
			}
		}
	}
}
