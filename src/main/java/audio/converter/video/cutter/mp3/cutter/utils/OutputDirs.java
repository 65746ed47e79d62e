package audio.converter.video.cutter.mp3.cutter.utils;

/**
 * The converter's output folders, inside the app's output_folder on external storage: audio goes
 * where the converted-audio results list reads, video where the trimmed-video results list reads.
 */
public class OutputDirs {
    /**
     * These strings are folder names on disk; renaming one leaves earlier outputs unseen by the
     * results lists.
     */
    public static final String audio = "converted audio";
    public static final String video = "trimmed video";
}
