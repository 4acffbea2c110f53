package black.video.reverse.selectvideo;

import java.util.concurrent.TimeUnit;

public class TimeUtils {

	/**
	 * Formats milliseconds as mm:ss, minutes not wrapped at 60; 125000 gives "02:05".
	 */
	public static String toFormattedTime(int timeInMills) {
		return String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(timeInMills),
				TimeUnit.MILLISECONDS.toSeconds(timeInMills) % 60);
	}
}
