/*
 * Tells whether the local hour is 6 through 19; 19:59 is day, 20:00 is not.
 */
package gl.inet.base;

import android.text.format.Time;

public class DateTimeUntil {

	// Daytime is from 6:00 to 19:59
	public static boolean isDay() {

		Time t = new Time();
		t.setToNow();
		int hour = t.hour;
		boolean en = false;

		if (hour <= 19 && hour >= 6) {
			en = true;
		}

		return en;
	}
}
