/*
 * The constructor starts connecting at once. A single-thread executor both opens the socket and
 * writes commands, so a send queued while connecting runs after the socket exists; a separate
 * thread per connection reads pushed lines. The executor, the reader thread and the UI thread all
 * share socket and state, and a null socket means no connection. post uses the activity that is
 * current when it is called, and the posted lambdas read callback when they run, so connect can
 * hand the connection to a later screen.
 */
package dorralin.pro.Widget.projection;

import android.app.Activity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import dorralin.pro.Strings;
import dorralin.pro.Widget.remote.RemoteControlServer;

// Phone side of the remote control: a line-per-JSON socket to the TV's RemoteControlServer, at the address
// and port of the device JSON scanned from the TV's QR code. Commands go out with send; every state the TV
// pushes back reaches the callback's onStateUpdated. Callbacks run on the activity's UI thread.
public class ProjectionConnection {

    public enum ConnectionState {
        unconnected, connecting, connected
    }

    public interface ConnectCallback {
        void onConnectionStateChanged(ConnectionState state);

        void onStateUpdated(JSONObject state);

        void showMessage(boolean isError, String message);
    }

    private final JSONObject device;
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private Activity activity;
    private ConnectCallback callback;
    private volatile ConnectionState state = ConnectionState.unconnected;
    private volatile Socket socket;
    private JSONObject lastState;

    public ProjectionConnection(JSONObject device, Activity activity, ConnectCallback callback) {
        this.device = device;
        this.activity = activity;
        this.callback = callback;
        open();
    }

    // hands the open connection to another screen (the constructor connects); a lost one reports it
    public void connect(Activity activity, boolean loadPrevious, ConnectCallback callback) {
        this.activity = activity;
        this.callback = callback;
        // While still connecting, the new callback hears the outcome through setState, because the
        // posted lambdas now read it from the field.
        if (state == ConnectionState.unconnected) {
            post(() -> callback.onConnectionStateChanged(ConnectionState.unconnected));
        } else if (loadPrevious && lastState != null) {
            JSONObject previous = lastState;
            post(() -> callback.onStateUpdated(previous));
        }
    }

    // closed from this side: no callback
    public void disconnect() {
        Socket connection = socket;
        // Cleared before closing, so when the reader thread's read fails, it finds that the field
        // no longer holds its socket and reports nothing.
        socket = null;
        state = ConnectionState.unconnected;
        if (connection == null) return;
        try {
            connection.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void send(JSONObject object) {
        sender.execute(() -> {
            Socket connection = socket;
            // A command sent before the socket exists, or after it is gone, is dropped without
            // notice.
            if (connection == null) return;
            try {
                Writer out = new OutputStreamWriter(connection.getOutputStream(), StandardCharsets.UTF_8);
                out.write(object.toString());
                out.write('\n');
                out.flush();
            } catch (IOException e) {
                post(() -> callback.showMessage(true, e.getMessage()));
            }
        });
    }

    public ConnectionState getConnectionState() {
        return state;
    }

    public boolean isConnected() {
        return state == ConnectionState.connected;
    }

    public String getName() {
        return device.optString(Strings.decode(""));
    }

    private void open() {
        setState(ConnectionState.connecting);
        sender.execute(() -> {
            try {
                // The Socket constructor blocks until it connects or fails, which is why this runs
                // on the executor; a missing port field falls back to RemoteControlServer.PORT.
                Socket connection = new Socket(device.optString(Strings.decode("")), device.optInt(Strings.decode(""), RemoteControlServer.PORT));
                // Stored before the state turns connected, so any send that follows finds it.
                socket = connection;
                setState(ConnectionState.connected);
                new Thread(() -> readStates(connection)).start();
            } catch (IOException e) {
                post(() -> callback.showMessage(true, e.getMessage()));
                setState(ConnectionState.unconnected);
            }
        });
    }

    private void readStates(Socket connection) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // A line that is not a JSON object ends the loop just as a closed stream would,
                // and the connection is then reported unconnected.
                JSONObject update = new JSONObject(line);
                lastState = update;
                post(() -> callback.onStateUpdated(update));
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        // closed by the TV, not by disconnect()
        if (socket == connection) {
            socket = null;
            setState(ConnectionState.unconnected);
        }
    }

    private void setState(ConnectionState newState) {
        state = newState;
        post(() -> callback.onConnectionStateChanged(newState));
    }

    /**
     * runOnUiThread runs the action at once when called on the UI thread and otherwise queues it
     * there.
     */
    private void post(Runnable action) {
        activity.runOnUiThread(action);
    }
}
