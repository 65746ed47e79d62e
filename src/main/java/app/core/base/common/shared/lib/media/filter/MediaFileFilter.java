package app.core.base.common.shared.lib.media.filter;

import audio.converter.video.cutter.mp3.cutter.util.FileUtils;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

/**
 * Accepts the folders a video scan walks into and the video files it lists (by the extensions in
 * FileUtils.EXTENSIONS). Hidden entries (name starting with a dot) pass only when showHidden is set.
 * In the mode "excludecomon" the common app-data folders (Android/data, Android/obb) are left out.
 */
public class MediaFileFilter implements FileFilter
{
    public static final String MODE_EXCLUDE_COMMON = "excludecomon";

    private final String mode;
    private final boolean showHidden;

    public MediaFileFilter(String mode, boolean showHidden)
    {
        this.mode = mode;
        this.showHidden = showHidden;
    }

    @Override
    public boolean accept(File file)
    {
        String name = file.getName();
        // Checked before the directory test, so hidden folders are not walked into either.
        if(!showHidden && name.startsWith("."))
        {
            return false;
        }
        if(file.isDirectory())
        {
            if(MODE_EXCLUDE_COMMON.equals(mode))
            {
                File parent = file.getParentFile();
                // Only the parent's name is compared, so "Android/data" is excluded at any depth,
                // e.g. "x/Android/data" too.
                boolean inAndroid = parent != null && parent.getName().equals("Android");
                return !(inAndroid && (name.equals("data") || name.equals("obb")));
            }
            return true;
        }
        // Names without a dot are never listed; "clip." yields an empty extension.
        int dot = name.lastIndexOf('.');
        if(dot < 0)
        {
            return false;
        }
        // Locale.US keeps lower-casing the same in every locale. Example: "Clip.MP4" becomes
        // "mp4".
        String extension = name.substring(dot + 1).toLowerCase(Locale.US);
        for(String known : FileUtils.EXTENSIONS)
        {
            if(known.equals(extension))
            {
                return true;
            }
        }
        return false;
    }
}
