/*
 * Runs a RemoteControlServer and a ProjectionConnection against each other over loopback. The
 * phone's callback records connection states, state updates and message flags, while a dynamic
 * proxy acts as the TV's listener and logs each call. The first test checks that commands arrive
 * in order and that the TV's state reaches the phone; the second checks a connect where nothing
 * listens.
 */
package dorralin.pro.Widget.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import dorralin.pro.Widget.projection.ProjectionConnection;
import dorralin.pro.Widget.projection.ProjectionConnection.ConnectionState;

// The phone's ProjectionConnection and the TV's RemoteControlServer on this machine (127.0.0.1, the protocol's
// port). JSON keys of the app are hidden (""), so the device JSON carries only the address, and each command has
// the shape ProjectionController.sendParam gives it: {"": name, name: value}, names standing for the hidden ones.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RemoteControlServerTest {
    /**
     * Calls the TV listener received, as "method value", in the order they arrived.
     */
    private final List<String> tvCalls = new ArrayList<>();
    /**
     * Everything the phone's callback saw, in one list: ConnectionState values, state JSON strings
     * and the isError flag of each message.
     */
    private final List<Object> phoneEvents = new ArrayList<>();

    private final ProjectionConnection.ConnectCallback phone = new ProjectionConnection.ConnectCallback() {
        @Override
        public void onConnectionStateChanged(ConnectionState state) {
            phoneEvents.add(state);
        }

        @Override
        public void onStateUpdated(JSONObject state) {
            phoneEvents.add(state.toString());
        }

        @Override
        public void showMessage(boolean isError, String message) {
            phoneEvents.add(isError);
        }
    };

    @Test
    public void phoneRemoteControlsTheTvAndGetsItsState() throws Exception {
        RemoteControlServer.Listener tv = (RemoteControlServer.Listener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[]{RemoteControlServer.Listener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("getPlaylist")) return new JSONObject(stateOf(tvCalls));
                    Object value = args[0] instanceof JSONObject ? ((JSONObject) args[0]).getString("") : args[0];
                    tvCalls.add(method.getName() + " " + value);
                    return null;
                });
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RemoteControlServer server = new RemoteControlServer(activity, tv);
        server.start();

        // Building the connection starts the connect to the address by itself; no separate connect
        // call follows.
        ProjectionConnection connection = new ProjectionConnection(new JSONObject().put("", "127.0.0.1"), activity, phone);
        await(connection::isConnected);
        connection.send(new JSONObject().put("", "key").put("key", "resume"));
        connection.send(new JSONObject().put("", "key").put("key", "pause"));
        connection.send(new JSONObject().put("", "seek").put("seek", 90000L));
        connection.send(new JSONObject().put("", "add").put("add", new JSONObject().put("", "http://127.0.0.1/v.m3u8")));
        // There are five calls: showMessage with the phone's address, the two keys, the seek and
        // the added item. The phone must also have received the state that getPlaylist built from
        // exactly those five calls.
        await(() -> tvCalls.size() == 5 && phoneEvents.contains(stateOf(tvCalls)));
        assertEquals(List.of("showMessage 127.0.0.1", "handleKey resume", "handleKey pause", "onSeek 90000",
                "onItemAdded http://127.0.0.1/v.m3u8"), tvCalls);
        // The phone reports connecting and then connected before anything else.
        assertEquals(ConnectionState.connecting, phoneEvents.get(0));
        assertEquals(ConnectionState.connected, phoneEvents.get(1));

        server.shutdown();
        // Shutting the server down must reach the phone as unconnected, and it must be the phone's
        // latest event.
        await(() -> phoneEvents.get(phoneEvents.size() - 1) == ConnectionState.unconnected);
        assertEquals(ConnectionState.unconnected, connection.getConnectionState());
    }

    @Test
    public void connectingWhereNothingListensReportsTheErrorAndStaysUnconnected() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ProjectionConnection connection = new ProjectionConnection(new JSONObject().put("", "127.0.0.1"), activity, phone);
        await(() -> phoneEvents.contains(ConnectionState.unconnected));
        // Nothing listens on the port, so the phone reports connecting, one error message (true)
        // and unconnected, in that order and nothing more.
        assertEquals(List.of(ConnectionState.connecting, true, ConnectionState.unconnected), phoneEvents);
        assertFalse(connection.isConnected());
    }

    /**
     * The fake playlist and the phone's recorded state are compared as strings, so both are built
     * here from the same list.
     */
    private static String stateOf(List<String> calls) {
        try {
            return new JSONObject().put("", new JSONArray(calls)).toString();
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    // runs what the network threads post to the UI thread until the condition holds
    private void await(BooleanSupplier condition) throws InterruptedException {
        // Tries up to 500 times with 10 ms sleeps, about 5 s, running the paused main looper each
        // round; the last idle and the assert make a timeout fail the test.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }
}
