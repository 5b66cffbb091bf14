/*
 * Returns three fixed texts, each passed through Strings.decode on every call, with nothing
 * cached.
 */
package dorralin.pro.colors;

import dorralin.pro.Strings;

/**
 * The app's fixed texts: the crash-report page address, the share-message heading and the feedback page
 * address. They are the app's own (hidden) strings.
 */
public class LabelTable {

    public static String getCrashReportUrl() {
        return Strings.decode("");
    }

    public static String getShareHeading() {
        return Strings.decode("");
    }

    public static String getFeedbackUrl() {
        return Strings.decode("");
    }
}
