/*
 * getInstance always returns the single instance created when the class loads, shared by every
 * caller.
 */
package dorralin.pro.Widget.cache;

/**
 * State of the running app shared between components: whether a DLNA renderer reports a playing video.
 */
public class Session {
    private static final Session instance = new Session();

    public static Session getInstance() {
        return instance;
    }

    public void setPlayerShow(boolean playerShow) {
        // nothing reads it back
    }
}
