// Stand-in for OkSocket's entry point (com.xuhao.didi.socket.client.sdk): the server side, a java.net.ServerSocket per port on its own thread.
package com.xuhao.didi.socket.client.sdk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.xuhao.didi.core.iocore.interfaces.IIOCoreOptions;
import com.xuhao.didi.core.iocore.interfaces.ISendable;
import com.xuhao.didi.socket.common.interfaces.common_interfacies.dispatcher.IRegister;
import com.xuhao.didi.socket.common.interfaces.common_interfacies.server.IClient;
import com.xuhao.didi.socket.common.interfaces.common_interfacies.server.IClientPool;
import com.xuhao.didi.socket.common.interfaces.common_interfacies.server.IServerActionListener;
import com.xuhao.didi.socket.common.interfaces.common_interfacies.server.IServerManager;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class OkSocket {

    private static final String TAG = "OkSocket";
    private static final Map<Integer, Server> SERVERS = new HashMap<>();

    private OkSocket() {
    }

    /** One server per port until it is shut down, so a screen opened again reuses the port it still holds. */
    public static synchronized IRegister<IServerActionListener, IServerManager<IIOCoreOptions>> server(int port) {
        Server server = SERVERS.get(port);
        if (server == null) {
            server = new Server(port);
            SERVERS.put(port, server);
        }
        return server;
    }

    /** For tests: stops every server and frees its port, as the end of the app's process would. */
    public static synchronized void shutdownAll() {
        for (Server server : new ArrayList<>(SERVERS.values())) {
            server.shutdown();
        }
        SERVERS.clear();
    }

    private static final class Server implements IRegister<IServerActionListener, IServerManager<IIOCoreOptions>>,
            IServerManager<IIOCoreOptions>, IClientPool<IClient, String> {

        private final int port;
        private final Handler mainHandler = new Handler(Looper.getMainLooper());
        private final List<IServerActionListener> listeners = new CopyOnWriteArrayList<>();
        private Thread acceptThread;
        private ServerSocket serverSocket;
        private boolean closed;

        Server(int port) {
            this.port = port;
        }

        @Override
        public IServerManager<IIOCoreOptions> registerReceiver(IServerActionListener listener) {
            if (listener != null && !listeners.contains(listener)) {
                listeners.add(listener);
            }
            return this;
        }

        @Override
        public synchronized void listen() {
            if (acceptThread != null && acceptThread.isAlive()) {
                return;
            }
            acceptThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    accept();
                }
            }, "OkSocket-server-" + port);
            acceptThread.setDaemon(true);
            acceptThread.start();
        }

        @Override
        public void shutdown() {
            synchronized (OkSocket.class) {
                SERVERS.remove(port, this);
            }
            synchronized (this) {
                closed = true;
                if (serverSocket != null) {
                    try {
                        serverSocket.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }

        private void accept() {
            ServerSocket serverSocket = null;
            try {
                serverSocket = new ServerSocket();
                serverSocket.setReuseAddress(true);
                synchronized (this) {
                    if (closed) {
                        serverSocket.close();
                        return;
                    }
                    this.serverSocket = serverSocket;
                }
                serverSocket.bind(new InetSocketAddress(port));
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (IServerActionListener listener : listeners) {
                            listener.onServerListening(port);
                        }
                    }
                });
                while (true) {
                    final Client client = new Client(serverSocket.accept());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (IServerActionListener listener : listeners) {
                                listener.onClientConnected(client, port, Server.this);
                            }
                        }
                    });
                }
            } catch (IOException e) {
                Log.w(TAG, "server on port " + port + " stopped", e);
            } finally {
                if (serverSocket != null) {
                    try {
                        serverSocket.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }

        private final class Client implements IClient {

            private final Socket socket;
            private final ExecutorService writer = Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "OkSocket-client-writer");
                    thread.setDaemon(true);
                    return thread;
                }
            });

            Client(Socket socket) {
                this.socket = socket;
            }

            @Override
            public void send(final ISendable sendable) {
                writer.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            OutputStream out = socket.getOutputStream();
                            out.write(sendable.parse());
                            out.flush();
                        } catch (IOException e) {
                            Log.w(TAG, "send failed", e);
                            try {
                                socket.close();
                            } catch (IOException ignored) {
                            }
                        }
                    }
                });
            }
        }
    }
}
