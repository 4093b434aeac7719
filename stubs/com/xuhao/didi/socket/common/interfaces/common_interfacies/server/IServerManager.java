// Stand-in for OkSocket's IServerManager (com.xuhao.didi.socket.common.interfaces.common_interfacies.server): starts and stops the TCP server.
package com.xuhao.didi.socket.common.interfaces.common_interfacies.server;

import com.xuhao.didi.core.iocore.interfaces.IIOCoreOptions;

public interface IServerManager<E extends IIOCoreOptions> {
    /** Starts listening on the port (all interfaces) unless already listening. */
    void listen();

    /** Stops listening and frees the port; the next OkSocket.server(port) gives a new server. */
    void shutdown();
}
