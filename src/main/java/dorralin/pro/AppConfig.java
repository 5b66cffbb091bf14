/*
 * Holds a process-wide session id, set during the application's SDK setup, and six constant
 * strings produced by Strings.decode.
 */
package dorralin.pro;

public class AppConfig {
    public static String sessionId;
    public final static String keyAlpha = Strings.decode("");
    public final static String keyBravo = Strings.decode("");
    public final static String keyCharlie = Strings.decode("");
    public final static String keyDelta = Strings.decode("");
    public final static String keyEcho = Strings.decode("");
    public final static String keyFoxtrot = Strings.decode("");
}
