// Stand-in for the backend's WebSocket endpoint /ws/<userId> that relays device states and alarms to the app.
package backend;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The client sends the deviceTokens of the device it watches as a text frame (again to switch devices);
 * the server answers with that device's current state and then sends each new state and each alarm of it.
 */
class DeviceSocket extends WebSocketServer {

    /** What one connection is: its user and the device it watches. */
    static class Watch {
        final String userId;
        volatile String deviceTokens;

        Watch(String userId) {
            this.userId = userId;
        }
    }

    private final BackendServer backend;
    private final CountDownLatch started = new CountDownLatch(1);
    private volatile Exception startError;

    private DeviceSocket(BackendServer backend, int port) {
        super(new InetSocketAddress(port));
        this.backend = backend;
        setReuseAddr(true);
        setDaemon(true);
    }

    static DeviceSocket open(BackendServer backend, int port) {
        DeviceSocket s = new DeviceSocket(backend, port);
        s.start();
        try {
            if (!s.started.await(10, TimeUnit.SECONDS) || s.startError != null) {
                throw new IllegalStateException("WebSocket server did not start on port " + port, s.startError);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
        return s;
    }

    /** Sends a frame to every connection watching this device whose user may see it. */
    void push(String deviceTokens, String json) {
        for (WebSocket c : getConnections()) {
            Watch w = c.getAttachment();
            if (w != null && deviceTokens.equals(w.deviceTokens) && c.isOpen()
                    && backend.mayWatch(w.userId, deviceTokens)) {
                c.send(json);
            }
        }
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        String path = handshake.getResourceDescriptor();
        String userId = path.startsWith("/ws/") ? path.substring(4).split("[/?]")[0] : "";
        if (userId.isEmpty() || !backend.userExists(userId)) {
            conn.close(1008, "unknown user");
            return;
        }
        conn.setAttachment(new Watch(userId));
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        Watch w = conn.getAttachment();
        if (w == null) {
            return;
        }
        w.deviceTokens = message.trim();
        String state = backend.snapshot(w.userId, w.deviceTokens);
        if (state != null) {
            conn.send(state);
        }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        if (conn == null) {
            startError = ex;
            started.countDown();
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }
}
