package audio.converter.video.cutter.mp3.cutter.util;

public class TimerUtils {
	/**
	 * Function to convert milliseconds time to Timer Format Hours:Minutes:Seconds
	 * */
	public static String milliSecondsToTimer(long milliseconds) {
		String finalTimerStringHour = "";
		String finalTimerString = "";
		String secondsString = "";

		// Convert total duration into time
		int hours = (int) (milliseconds / (1000 * 60 * 60));
		// Remainder after whole hours, in minutes; 3,725,000 ms gives 1 hour, 2 minutes, 5
		// seconds, shown as "1:2:05".
		int minutes = (int) (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
		int seconds = (int) ((milliseconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);

		if (hours > 0) {
			finalTimerStringHour = hours + ":";
		}

		// Prepending 0 to seconds if it is one digit
		if (seconds < 10) {
			secondsString = "0" + seconds;
		} else {
			secondsString = "" + seconds;
		}

		// Minutes are never zero-padded, even when hours are present.
		finalTimerString = finalTimerStringHour + minutes + ":" + secondsString;

		// return timer string
		return finalTimerString;
	}

	/**
	 * Function to convert a progress percentage to a position in milliseconds
	 * @param progress
	 * @param totalDuration
	 * */
	public static int progressToTimer(int progress, int totalDuration) {
		int currentDuration = 0;
		// Truncates to whole seconds first, so 50 of 125,900 ms gives 62,000 ms rather than
		// 62,950.
		totalDuration = totalDuration / 1000;
		currentDuration = (int) (((double) progress / 100) * totalDuration);

		// return current duration in milliseconds
		return currentDuration * 1000;
	}

	/**
	 * Formats a time in milliseconds as m:ss, or h:mm:ss from one hour on (list durations and the
	 * trimmer's marker labels).
	 */
	public static String toFormattedTime(int milliseconds) {
		int totalSeconds = milliseconds / 1000;
		int hours = totalSeconds / 3600;
		int minutes = (totalSeconds % 3600) / 60;
		int seconds = totalSeconds % 60;
		if (hours > 0) {
			return String.format("%d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format("%d:%02d", minutes, seconds);
	}

	/**
	 * Milliseconds as HH:MM:SS.mmm, with a leading "-" when negative; ffmpeg reads it in -ss / -to.
	 * Example: 75300 gives "00:01:15.300".
	 */
	public static String formatTime(long millis) {
		String sign = millis < 0 ? "-" : "";
		millis = Math.abs(millis);
		return sign + String.format(java.util.Locale.ENGLISH, "%02d:%02d:%02d.%03d", millis / 3600000,
				millis / 60000 % 60, millis / 1000 % 60, millis % 1000);
	}
}
