package app.rate.dialog;

import android.widget.RatingBar;

/**
 * The rating bar of the dialog now showing.
 */
public class RatingHolder {
    /**
     * Static, so it refers to one dialog at a time; a new dialog replaces the reference.
     */
    public static RatingBar ratingBar;
}
