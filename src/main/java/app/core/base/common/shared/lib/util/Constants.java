package app.core.base.common.shared.lib.util;

/**
 * Names shared by the screens that open the video search.
 */
public class Constants
{
    /** Intent extra (int) with the search screen's mode, which the list's tap follows. */
    public static final String EXTRA_MODE = "extra_mode";

    /** Mode in which a tapped video opens the video converter; any other mode opens the player. */
    public static final int MODE_CONVERT = 1;
}
