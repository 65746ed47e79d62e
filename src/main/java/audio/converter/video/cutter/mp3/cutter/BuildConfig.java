package audio.converter.video.cutter.mp3.cutter;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
