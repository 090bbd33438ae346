/*
 * Linear search over a string array, matching either exactly or ignoring case.
 */
package gl.inet.base;

public class AlogrithmUntil {

	/**
	 * Returns the index of the first entry equal to value, or -1 when none is (or value is null).
	 */
	public static int findStringArray(String[] array, String value, boolean ignoreCase) {
		for (int i = 0; value != null && i < array.length; i++) {
			// Array entries may be null, and both comparisons return false for them.
			if (ignoreCase ? value.equalsIgnoreCase(array[i]) : value.equals(array[i])) {
				return i;
			}
		}
		return -1;
	}
}
