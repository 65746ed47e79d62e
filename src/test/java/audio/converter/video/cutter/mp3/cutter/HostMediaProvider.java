/*
 * Serves media queries from real files. Each query rescans external storage, sorts the files by
 * title, numbers them from 1 in that order, computes every column through value, and applies at
 * most one equality filter. Ids therefore depend on the current set of files: a new file that
 * sorts earlier shifts the ids after it. Durations are probed once per path and modification time
 * and kept in a static map shared by all tests. inserted and deleted are static too, and nothing
 * here clears them.
 */
package audio.converter.video.cutter.mp3.cutter;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.HashMap;

/**
 * Host side for Robolectric (test only): the device's media index, registered for the "media"
 * authority. Rows are the audio or video files under external storage (by extension), durations
 * read with ffprobe. A Uri ending in an id, or a selection of the form "column = ?", filters rows;
 * other selections (such as is_music != 0) match every row. Rows are ordered by title. Inserted
 * values and the arguments of deletes are kept in {@link #inserted} and {@link #deleted}; a second
 * insert of the same _data returns null.
 */
public class HostMediaProvider extends ContentProvider {
    static final String[] AUDIO = {"mp3", "m4a", "aac", "wav", "ogg", "flac", "amr"};
    static final String[] VIDEO = {"mp4", "mkv", "3gp", "webm", "avi", "mov"};

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        boolean video = uri.getPath() != null && uri.getPath().contains("/video/");
        List<File> files = new ArrayList<>();
        collect(Environment.getExternalStorageDirectory(), video ? VIDEO : AUDIO, files);
        // Titles compare ignoring case. Collections.sort is stable, so files with equal titles
        // keep their listing order.
        Collections.sort(files, (a, b) -> title(a).compareToIgnoreCase(title(b)));
        // A null projection yields the default set of columns.
        String[] cols = projection != null ? projection : new String[]{MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.TITLE, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.DURATION, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DATE_MODIFIED,
                MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE};
        MatrixCursor cursor = new MatrixCursor(cols);
        String filterColumn = null;
        // "_data = ?" with one argument sets the filter column to _data. Only plain word-character
        // names qualify, so "is_music != 0" sets no filter and every row passes.
        if (selection != null && selection.trim().matches("\\w+\\s*=\\s*\\?") && args != null && args.length == 1)
            filterColumn = selection.split("=")[0].trim();
        // For a Uri such as .../media/7 with no usable selection, the filter becomes _id = "7".
        if (filterColumn == null && uri.getLastPathSegment() != null && uri.getLastPathSegment().matches("\\d+")) {
            filterColumn = "_id"; // one item's Uri: .../media/<id>
            args = new String[]{uri.getLastPathSegment()};
        }
        int id = 0;
        for (File f : files) {
            // The id is counted before filtering, so a file keeps the same id in filtered and
            // unfiltered results.
            id++;
            Object[] row = new Object[cols.length];
            for (int i = 0; i < cols.length; i++)
                row[i] = value(cols[i], f, id, video);
            // Values compare as strings: id 7 becomes "7". A null value becomes "null". Row
            // values, including ffprobe durations, are computed even for rows that are then
            // skipped.
            if (filterColumn != null && !String.valueOf(value(filterColumn, f, id, video)).equals(args[0]))
                continue;
            cursor.addRow(row);
        }
        return cursor;
    }

    private static Object value(String column, File f, int id, boolean video) {
        String ext = ext(f);
        switch (column) {
            case "_id": return id;
            case "title": return title(f);
            case "_data": return f.getAbsolutePath();
            case "_display_name": return f.getName();
            case "duration": return durationMs(f);
            case "_size": return f.length();
            case "date_added":
            // Both dates are in seconds, as MediaStore keeps them.
            case "date_modified": return f.lastModified() / 1000;
            case "bucket_display_name": return f.getParentFile().getName();
            // mp3 maps to audio/mpeg; other extensions are used as they stand, so m4a gives
            // audio/m4a.
            case "mime_type": return (video ? "video/" : "audio/") + (ext.equals("mp3") ? "mpeg" : ext);
            case "is_music": return video ? 0 : 1;
            case "artist": return "<unknown>";
            case "album": return f.getParentFile().getName();
            default: return null;
        }
    }

    private static void collect(File dir, String[] exts, List<File> out) {
        // listFiles returns null for a path that cannot be listed; that folder is skipped.
        File[] list = dir.listFiles();
        if (list == null)
            return;
        for (File f : list) {
            if (f.isDirectory())
                collect(f, exts, out);
            else
                for (String e : exts)
                    if (ext(f).equals(e))
                        out.add(f);
        }
    }

    private static String ext(File f) {
        String n = f.getName();
        int dot = n.lastIndexOf('.');
        // Lower-casing maps "Clip.MKV" to "mkv". A name without a dot has the extension "".
        return dot < 0 ? "" : n.substring(dot + 1).toLowerCase(Locale.ROOT);
    }

    private static String title(File f) {
        String n = f.getName();
        int dot = n.lastIndexOf('.');
        // "Morning Tone.mp3" gives "Morning Tone", and ".secret.mp4" gives ".secret".
        return dot < 0 ? n : n.substring(0, dot);
    }

    /** The file's duration in milliseconds by ffprobe; null if ffprobe cannot tell. */
    public static Long durationMs(File f) {
        // The modification time in the key makes a rewritten file be probed again.
        String key = f.getAbsolutePath() + "@" + f.lastModified();
        // containsKey lets a null result be cached too, so a failed probe is not retried for the
        // same key.
        if (!DURATIONS.containsKey(key))
            DURATIONS.put(key, probeDurationMs(f));
        return DURATIONS.get(key);
    }

    private static final Map<String, Long> DURATIONS = Collections.synchronizedMap(new HashMap<>());

    private static Long probeDurationMs(File f) {
        try {
            // These options make ffprobe print just the number: "3.000000" gives 3000 ms. Error
            // text joins the same stream, so it fails parseDouble and the method returns null.
            Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                    "-of", "default=nw=1:nk=1", f.getAbsolutePath()).redirectErrorStream(true).start();
            String line;
            try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
                line = r.readLine();
            }
            p.waitFor();
            return line == null ? null : Math.round(Double.parseDouble(line.trim()) * 1000);
        } catch (Exception e) {
            return null;
        }
    }

    /** Makes a media file with ffmpeg from the given lavfi inputs and output options. */
    public static File ffmpeg(File out, String... args) throws Exception {
        // -y overwrites an existing output file; -loglevel error keeps the output short.
        out.getParentFile().mkdirs();
        List<String> cmd = new ArrayList<>();
        Collections.addAll(cmd, "ffmpeg", "-y", "-loglevel", "error");
        Collections.addAll(cmd, args);
        cmd.add(out.getAbsolutePath());
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // Reading all output keeps the process from blocking on a full pipe before waitFor.
        p.getInputStream().readAllBytes();
        if (p.waitFor() != 0)
            throw new IllegalStateException("ffmpeg failed for " + out);
        return out;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    public static final List<ContentValues> inserted = new ArrayList<>();
    public static final List<String> deleted = new ArrayList<>();

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // As on a device, one row per file: a second insert for the same _data is refused.
        for (ContentValues row : inserted)
            if (java.util.Objects.equals(row.getAsString("_data"), values.getAsString("_data"))) return null;
        inserted.add(values);
        // The first insert returns .../1001. Later inserts count up from there, away from the
        // small ids that query assigns.
        return Uri.withAppendedPath(uri, "" + (1000 + inserted.size()));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Each delete is recorded as "selection [args]", for example "_data=? [/path]", and always
        // reports one row.
        deleted.add(selection + " " + java.util.Arrays.toString(args));
        return 1;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Updates change nothing and report 0 rows.
        return 0;
    }
}
