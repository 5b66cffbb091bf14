/*
 * Immutable carrier that bundles a session id, a GridLayout and a PlayerActivity so that one
 * object can pass all three; every field is final and is set only by the constructor.
 */
package dorralin.pro.Activity.item;

import android.widget.GridLayout;

import dorralin.pro.Activity.PlayerActivity;

public class MenuEvent {

    private final String sessionId;
    private final GridLayout grid;
    private final PlayerActivity activity;

    public MenuEvent(String sessionId, GridLayout grid, PlayerActivity activity) {
        this.sessionId = sessionId;
        this.grid = grid;
        this.activity = activity;
    }

    public String getSessionId() {
        return sessionId;
    }

    public GridLayout getGrid() {
        return grid;
    }

    public PlayerActivity getActivity() {
        return activity;
    }

}
