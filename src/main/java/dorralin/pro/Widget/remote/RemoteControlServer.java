/*
 * Runs a TCP server for phones, reading newline-separated JSON commands and writing
 * newline-separated JSON state back. An accept thread adds each socket to clients and starts one
 * reader thread per socket. Readers post every line to the main-thread handler, where dispatch
 * turns it into a Listener call and pushState follows. pushState reads the listener's state on the
 * main thread and queues one send per client on the single writer thread. start must succeed
 * before any push does anything, because running gates pushState; shutdown stops the heartbeat,
 * closes every socket and ends the writer.
 */
package dorralin.pro.Widget.remote;

import android.content.Context;
import android.os.Handler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import dorralin.pro.Strings;

// TV side of the remote control: phones (ProjectionConnection) connect to PORT, the port the pairing QR shows.
// Each line a phone sends is one command object built by ProjectionService.ProjectionController.sendParam;
// each line sent back is the TV's state (Listener.getPlaylist), pushed after every command, on
// notifyStateChanged and once a second while a phone is connected.
public class RemoteControlServer {
    public static final int PORT = 2183;

    public interface Listener {
        void showError(String error);

        void handleKey(String keyAction);

        void seekBy(boolean forward);

        void adjustVolume(boolean up);

        void playItem(JSONObject item);

        void setScreenScale(int screenScaleType);

        JSONObject getPlaylist();

        void saveSettings(JSONObject settings);

        void setSpeed(float speed);

        void onPlayFailed(String message);

        void showMessage(String message);

        void onItemAdded(JSONObject item);

        void savePlaylist(JSONArray jsonArray);

        void onSeek(long timePosition);

        void onFullscreen(boolean isLive);
    }

    /**
     * Bound to the main looper, so every Listener call and every pushState runs on the main
     * thread.
     */
    private final Handler handler;
    private final Listener listener;
    /**
     * Copy-on-write because the accept, reader and writer threads add and remove sockets while
     * pushState and shutdown iterate over them on other threads.
     */
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    /**
     * One thread does all writes, so two state lines never interleave on a socket, and a slow
     * phone holds up the other phones' lines rather than the main thread.
     */
    private final ExecutorService writer = Executors.newSingleThreadExecutor();
    private ServerSocket serverSocket;
    private volatile boolean running;

    private final Runnable heartbeat = new Runnable() {
        @Override
        public void run() {
            // Reposts itself every 1000 ms until shutdown removes it; with no client it skips the
            // push but keeps ticking.
            if (!clients.isEmpty()) pushState();
            handler.postDelayed(this, 1000);
        }
    };

    public RemoteControlServer(Context context, Listener listener) {
        this.handler = new Handler(context.getMainLooper());
        this.listener = listener;
    }

    public void start() {
        try {
            // If the port is taken, the failure goes to onPlayFailed and running stays false, so
            // no thread starts and every later pushState returns at once.
            serverSocket = new ServerSocket(PORT);
        } catch (IOException e) {
            listener.onPlayFailed(e.getMessage());
            return;
        }
        running = true;
        new Thread(this::acceptClients).start();
        handler.postDelayed(heartbeat, 1000);
    }

    public void shutdown() {
        // Cleared first so pushState stops queueing and the accept loop treats the coming
        // exception as expected.
        running = false;
        handler.removeCallbacks(heartbeat);
        try {
            // Closing the server socket makes the blocked accept throw; closing each client ends
            // its reader's readLine.
            if (serverSocket != null) serverSocket.close();
            for (Socket client : clients) client.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        clients.clear();
        // Sends already queued still run, but the executor takes no new ones after this.
        writer.shutdown();
    }

    // the listener's state changed on the TV: send it to every phone
    public void notifyStateChanged() {
        handler.post(this::pushState);
    }

    private void acceptClients() {
        try {
            while (running) {
                // Blocks until a phone connects; the socket is listed before its reader starts, so
                // the first push already reaches it.
                Socket client = serverSocket.accept();
                clients.add(client);
                new Thread(() -> readCommands(client)).start();
            }
        } catch (IOException e) {
            // closed by shutdown
            if (running) e.printStackTrace();
        }
    }

    private void readCommands(Socket client) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8))) {
            // On connect the phone's address is shown and the current state is sent at once, not
            // at the next heartbeat.
            handler.post(() -> {
                listener.showMessage(client.getInetAddress().getHostAddress());
                pushState();
            });
            String line;
            while ((line = reader.readLine()) != null) {
                String command = line;
                // Copied into a final local so the lambda captures this line; each line becomes
                // its own main-thread task, run in arrival order.
                handler.post(() -> onCommand(command));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached when the phone closes the stream or the read fails, so a phone that has gone
        // gets no more pushes.
        clients.remove(client);
    }

    private void onCommand(String command) {
        try {
            dispatch(new JSONObject(command));
        } catch (JSONException e) {
            // A line that is not a JSON object, or that lacks the name key, is reported and
            // otherwise ignored.
            listener.showError(e.getMessage());
        }
        // State goes back after every line, a failed one too, so the phone redraws from what the
        // TV now holds.
        pushState();
    }

    // sendParam puts the command's name under one key and its value under the name; each name has one value type
    private void dispatch(JSONObject command) throws JSONException {
        // The command's name is read under a fixed key, then its value under that name. The
        // value's JSON type picks the branch and the name picks the call within it. For instance,
        // a Boolean under a name matching neither Boolean name goes to onFullscreen, and a String
        // under any name but the speed name goes to handleKey.
        String key = command.getString(Strings.decode(""));
        Object value = command.get(key);
        if (value instanceof String) {
            if (key.equals(Strings.decode(""))) {
                // The speed arrives as text and is parsed to a float here.
                listener.setSpeed(Float.parseFloat((String) value));
            } else {
                listener.handleKey((String) value);
            }
        } else if (value instanceof Boolean) {
            if (key.equals(Strings.decode(""))) {
                listener.adjustVolume((Boolean) value);
            } else if (key.equals(Strings.decode(""))) {
                listener.seekBy((Boolean) value);
            } else {
                listener.onFullscreen((Boolean) value);
            }
        } else if (value instanceof Number) {
            if (key.equals(Strings.decode(""))) {
                listener.setScreenScale(((Number) value).intValue());
            } else {
                listener.onSeek(((Number) value).longValue());
            }
        } else if (value instanceof JSONObject) {
            if (key.equals(Strings.decode(""))) {
                listener.playItem((JSONObject) value);
            } else if (key.equals(Strings.decode(""))) {
                listener.saveSettings((JSONObject) value);
            } else {
                listener.onItemAdded((JSONObject) value);
            }
        } else if (value instanceof JSONArray) {
            // Any array, whatever its name, is saved as the playlist; a value of another type,
            // such as JSON null, is ignored.
            listener.savePlaylist((JSONArray) value);
        }
    }

    private void pushState() {
        // Nothing is sent before start succeeds or after shutdown.
        if (!running) return;
        // Serialised once on the main thread; the same string goes to every client.
        String state = listener.getPlaylist().toString();
        for (Socket client : clients) {
            writer.execute(() -> send(client, state));
        }
    }

    private void send(Socket client, String state) {
        try {
            // A new writer wraps the socket stream on each send and is flushed, not closed, so the
            // socket stays open.
            Writer out = new OutputStreamWriter(client.getOutputStream(), StandardCharsets.UTF_8);
            out.write(state);
            out.write('\n');
            out.flush();
        } catch (IOException e) {
            // A failed write drops the phone from clients; when its reader ends, its second remove
            // finds nothing and does nothing.
            clients.remove(client);
        }
    }
}
