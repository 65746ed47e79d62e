package audio.converter.video.cutter.mp3.cutter.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.Environment;

import audio.converter.video.cutter.mp3.cutter.R;
import audio.converter.video.cutter.mp3.cutter.objects.MediaWrapperLLP;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class FileUtils {

	/**
	 * Returns the bare file names in the directory, newest first by last-modified time; an
	 * unreadable or missing directory gives an empty list.
	 */
	public static ArrayList<String> getFileList(String directory) {
		ArrayList<String> filenameList = new ArrayList<String>();
		File f = new File(directory);
		File[] files = f.listFiles();
		if (files != null) {
			// Descending order: a larger lastModified sorts earlier; equal times compare as 0.
			Arrays.sort(files, new Comparator<File>() {
				public int compare(File f1, File f2) {
					return (f1.lastModified() > f2.lastModified()) ? -1 : (f1
							.lastModified() < f2.lastModified()) ? 1 : 0;
				}
			});
			for (int i = 0; i < files.length; i++) {
				filenameList.add(files[i].getName());
			}
		}
		return filenameList;
	}

	/**
	 * Same listing and newest-first order as getFileList, but each entry is the full path rather
	 * than the name.
	 */
	public static ArrayList<String> getFilePathList(String directory) {
		ArrayList<String> filenameList = new ArrayList<String>();
		File f = new File(directory);
		File[] files = f.listFiles();
		if (files != null) {
			Arrays.sort(files, new Comparator<File>() {
				public int compare(File f1, File f2) {
					return (f1.lastModified() > f2.lastModified()) ? -1 : (f1
							.lastModified() < f2.lastModified()) ? 1 : 0;
				}
			});
			for (int i = 0; i < files.length; i++) {
				filenameList.add(files[i].getPath());
			}
		}
		return filenameList;
	}

	/**
	 * Builds a path in the output folder with extension appended directly, so extension must carry
	 * its own separator if one is wanted.
	 */
	public static String getTargetFileName(Context context, String srcFile,
			String extension) {
		String fileName = new File(srcFile).getAbsoluteFile().getName();
		File f = new File(Environment.getExternalStorageDirectory() + "/"
				+ context.getResources().getString(R.string.output_folder)
				+ extension);
		if (!f.exists()) {
			new File(Environment.getExternalStorageDirectory() + "/"
					+ context.getResources().getString(R.string.output_folder)
					+ extension).mkdirs();
		}
		// Drops the last dot and everything after it; a name with no dot is kept whole.
		fileName = stripExtension(fileName);
		File videoFile = new File(
				Environment.getExternalStorageDirectory().toString() + "/"
						+ context.getResources().getString(
								R.string.output_folder) + extension, fileName);
		return videoFile.getPath();
	}

	/**
	 * Returns an unused path of the form trimmed-NNN-name inside the trim folder, creating the
	 * folder first.
	 */
	public static String getTargetFileNameTrim(Context context, String srcFile) {
		final File sdcardirFolder = new File(
				Environment.getExternalStorageDirectory()
						+ "/"
						+ context.getResources().getString(
								R.string.output_folder) + "/"
						+ context.getResources().getString(
								R.string.output_trim_video));
		if (!sdcardirFolder.exists()) {
			new File(Environment.getExternalStorageDirectory()
					+ "/"
					+ context.getResources().getString(R.string.output_folder)
					+ "/"
					+ context.getResources().getString(
							R.string.output_trim_video)).mkdirs();
		}
		final String fileNameExtend = new File(srcFile).getAbsoluteFile().getName();
		// Lists the folder only once, so a file created by another caller after this point is not
		// seen by the loop below.
		List<String> files = Arrays.asList(sdcardirFolder
				.list(new FilenameFilter() {
					@Override
					public boolean accept(File dir, String name) {
						return name != null && name.startsWith("trimmed-")
								&& name.endsWith(fileNameExtend);
					}
				}));
		int trimFileIndex = 0;
		File videoFile;
		String toFile;
		// Pick the first numbered name not yet present in the folder
		do {
			// %03d pads the counter to three digits, e.g. 7 becomes "007"; past 999 it simply
			// grows to four digits.
			toFile = "trimmed-" + String.format("%03d", trimFileIndex++) + "-"
					+ fileNameExtend;
			videoFile = new File(
					Environment.getExternalStorageDirectory().toString()
							+ "/"
							+ context.getResources().getString(
									R.string.output_folder)
							+ "/"
							+ context.getResources().getString(
									R.string.output_trim_video), toFile);
		} while (files.contains(toFile));
		return videoFile.getPath();
	}

	/**
	 * Like getTargetFileName but inserts "/" before extension, so extension names a subfolder.
	 */
	public static String getTargetFileNameWithFolder(Context context,
			String srcFile, String extension) {
		String fileName = new File(srcFile).getAbsoluteFile().getName();
		File f = new File(Environment.getExternalStorageDirectory() + "/"
				+ context.getResources().getString(R.string.output_folder)
				+ "/" + extension);
		if (!f.exists()) {
			new File(Environment.getExternalStorageDirectory() + "/"
					+ context.getResources().getString(R.string.output_folder)
					+ "/" + extension).mkdirs();
		}
		// Same extension stripping as getTargetFileName.
		fileName = stripExtension(fileName);
		File videoFile = new File(
				Environment.getExternalStorageDirectory().toString() + "/"
						+ context.getResources().getString(
								R.string.output_folder) + "/" + extension,
				fileName);
		return videoFile.getPath();
	}

	private static String stripExtension(String fileName) {
		int dot = fileName.lastIndexOf(".");
		return dot < 0 ? fileName : fileName.substring(0, dot);
	}

	/**
	 * The file path behind uri: a file: (or scheme-less) Uri's path, or a content: Uri's MediaStore _data column;
	 * null when there is none.
	 */
	public static String getPath(Context context, android.net.Uri uri) {
		if (uri == null) {
			return null;
		}
		if (uri.getScheme() == null || "file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			android.database.Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(uri,
						new String[]{android.provider.MediaStore.MediaColumns.DATA}, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					return cursor.getString(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return null;
	}

	/** Extensions of the audio and video files the players list. */
	private static final List<String> MEDIA_EXTENSIONS = Arrays.asList("3gp", "3g2", "aac", "amr", "avi",
			"flac", "flv", "m4a", "m4v", "mka", "mkv", "mov", "mp3", "mp4", "mpeg", "mpg", "ogg", "opus",
			"ts", "wav", "webm", "wma", "wmv");

	/**
	 * The audio and video files directly in the folders, as full paths, each folder's files in
	 * name order when sorted is set; hidden files only with showHidden.
	 */
	public static ArrayList<String> listMediaFiles(Context context, String[] folders, boolean showHidden, boolean sorted) {
		ArrayList<String> result = new ArrayList<>();
		for (String folder : folders) {
			File[] files = new File(folder).listFiles();
			if (files == null)
				continue;
			if (sorted)
				Arrays.sort(files);
			for (File file : files) {
				String name = file.getName();
				if (!file.isFile() || (!showHidden && name.startsWith(".")))
					continue;
				int dot = name.lastIndexOf('.');
				if (dot > 0 && MEDIA_EXTENSIONS.contains(name.substring(dot + 1).toLowerCase(Locale.US)))
					result.add(file.getAbsolutePath());
			}
		}
		return result;
	}

	/** Offers the files to other apps through the system share sheet. */
	public static void shareMedia(Context context, ArrayList<MediaWrapperLLP> media) {
		Intent intent = new Intent(media.size() == 1 ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE);
		intent.setType("*/*");
		if (media.size() == 1) {
			intent.putExtra(Intent.EXTRA_STREAM, media.get(0).uri);
		} else {
			ArrayList<Uri> uris = new ArrayList<>();
			for (MediaWrapperLLP item : media)
				uris.add(item.uri);
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		}
		context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_file)));
	}

	/** Extensions (lower case, no dot) of the video files the video search lists. */
	public static final String[] EXTENSIONS = { "mp4", "m4v", "3gp", "3g2", "mkv", "webm",
			"avi", "mov", "flv", "wmv", "asf", "mpg", "mpeg", "ts", "m2ts", "mts", "vob", "ogv" };

	/** Mount table: file system types that never hold user storage. */
	public static final List<String> EXCLUDED_FS_TYPES = Arrays.asList("tmpfs", "rootfs",
			"proc", "sysfs", "devpts", "cgroup", "cgroup2", "debugfs", "tracefs", "selinuxfs",
			"pstore", "configfs", "bpf");

	/** Mount table: mount points (prefixes) of system, raw and already scanned storage. */
	public static final String[] EXCLUDED_MOUNT_PATHS = { "/mnt/secure", "/mnt/shell",
			"/mnt/asec", "/mnt/obb", "/mnt/runtime", "/mnt/media_rw", "/mnt/user",
			"/mnt/pass_through", "/mnt/installer", "/mnt/androidwritable", "/storage/emulated",
			"/data", "/system", "/vendor", "/proc", "/sys", "/dev", "/apex" };

	/** Mount table: devices (prefixes) behind removable or extra storage. */
	public static final String[] DEVICE_PREFIXES = { "/dev/block/vold", "/dev/fuse",
			"/mnt/media_rw" };

	/** Mount table: file system types of user storage. */
	public static final List<String> STORAGE_FS_TYPES = Arrays.asList("vfat", "exfat", "ntfs",
			"fat32", "ext3", "ext4", "fuse", "fuseblk", "sdcardfs", "esdfs");

	/** Mount table: mount points (prefixes) where user storage is found. */
	public static final String[] STORAGE_MOUNT_PATHS = { "/storage", "/mnt", "/Removable" };

	/** The files' names (with extensions), joined with ", ", as a question about them shows them. */
	public static String joinFileNames(Context context, ArrayList<String> paths) {
		StringBuilder names = new StringBuilder();
		for (String path : paths) {
			if (names.length() > 0) {
				names.append(", ");
			}
			names.append(new File(path).getName());
		}
		return names.toString();
	}
}
