/*
 * Wraps a socket.io connection and reports connect, disconnect, connect errors and every incoming
 * event to one Handler. connect builds a fresh socket with automatic reconnection turned off, so
 * after any drop the caller must call connect again. Events are taken from the manager's raw
 * packet stream, so the client needs no list of event names and forwards whatever the server
 * emits. close detaches every listener before disconnecting, which keeps a replaced or deliberate
 * disconnect from reaching the Handler. connect and disconnect are synchronized on the instance,
 * so they never interleave.
 */
package cn.quarelor.data_nantong.socket;

import io.socket.client.IO;
import io.socket.client.Manager;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import io.socket.parser.Packet;
import io.socket.parser.Parser;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.net.URI;

/**
 * socket.io 推送客户端：连接不阻塞，连接、断开、出错和收到的每个事件都交给 Handler
 */
public class SocketIOClient {

    /**
     * Receives every callback from the socket's listeners; callers implement all four methods.
     */
    public interface Handler {
        void onConnect();

        /**
         * Gets the event name and the event's remaining arguments, without the name.
         */
        void on(String event, JSONArray arguments);

        void onDisconnect(int code, String reason);

        void onError(Exception error);
    }

    private final URI uri;
    private final Handler handler;
    /**
     * Null before the first connect and after a disconnect; each connect replaces it.
     */
    private Socket socket;

    public SocketIOClient(URI uri, Handler handler) {
        this.uri = uri;
        this.handler = handler;
    }

    public synchronized void connect() {
        // Tears down any earlier socket first, so calling connect twice leaves only one live
        // connection.
        close();
        IO.Options options = new IO.Options();
        // forceNew gives this socket its own Manager, so the packet listener below sees only this
        // connection.
        options.forceNew = true;
        // With reconnection off, a drop is reported once through onDisconnect and nothing retries.
        options.reconnection = false;
        socket = IO.socket(uri, options);
        socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                handler.onConnect();
            }
        });
        socket.on(Socket.EVENT_DISCONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                // The code is always 0, and the reason is the library's first argument as text, or
                // null if it has none.
                handler.onDisconnect(0, args.length > 0 ? String.valueOf(args[0]) : null);
            }
        });
        socket.on(Socket.EVENT_CONNECT_ERROR, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                // Passes the library's exception through when it has one; otherwise it wraps the
                // failure in an IOException so onError always receives an Exception.
                handler.onError(args.length > 0 && args[0] instanceof Exception
                        ? (Exception) args[0] : new IOException("connect error"));
            }
        });
        // Listening on the manager's packets rather than on named socket events is what lets every
        // event name through.
        socket.io().on(Manager.EVENT_PACKET, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Packet packet = (Packet) args[0];
                // Only event packets with a JSON array payload count; acks and other packet types
                // are dropped.
                if ((packet.type == Parser.EVENT || packet.type == Parser.BINARY_EVENT)
                        && packet.data instanceof JSONArray) {
                    JSONArray data = (JSONArray) packet.data;
                    JSONArray arguments = new JSONArray();
                    try {
                        // Index 0 holds the event name and the rest are arguments, so ["news",
                        // {...}, 3] gives on("news", [{...}, 3]).
                        for (int i = 1; i < data.length(); i++) {
                            arguments.put(data.get(i));
                        }
                        handler.on(data.getString(0), arguments);
                    } catch (JSONException e) {
                        // A payload that is not as expected, such as a non-string name, goes to
                        // onError instead of on.
                        handler.onError(e);
                    }
                }
            }
        });
        socket.connect();
    }

    /** 主动断开：不再通知 Handler */
    public synchronized void disconnect() throws IOException {
        close();
    }

    private void close() {
        if (socket != null) {
            // Listeners come off before disconnect, so this socket's disconnect event never calls
            // the Handler.
            socket.off();
            socket.io().off();
            socket.disconnect();
            socket = null;
        }
    }
}
