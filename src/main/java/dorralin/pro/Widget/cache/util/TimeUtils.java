/*
 * Stateless static helpers.
 */
package dorralin.pro.Widget.cache.util;

public class TimeUtils {

    public static boolean isNull(Object object) {
        return object == null;
    }

    public static boolean isNotNull(Object object) {
        return object != null;
    }

    /**
     * "HH:MM:SS" (a DLNA duration or position; fractions of a second dropped) to seconds.
     */
    public static int parseTime(String time) {
        // Each colon-separated part is folded in base 60: 01:02:03.7 gives (1*60+2)*60+3 = 3723,
        // and 02:03 gives 123.
        int seconds = 0;
        for (String part : time.split(":")) {
            seconds = seconds * 60 + (int) Double.parseDouble(part);
        }
        return seconds;
    }
}
