package app.rate.dialog;

/**
 * Told which button of the rating dialog was pressed (a DialogInterface.BUTTON_* value).
 */
public interface OnRateClickListener {
    /**
     * The shown listeners call this after they have written their preference.
     */
    void onRateClick(int which);
}
