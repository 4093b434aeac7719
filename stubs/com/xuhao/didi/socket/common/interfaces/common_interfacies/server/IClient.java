// Stand-in for OkSocket's IClient (com.xuhao.didi.socket.common.interfaces.common_interfacies.server): one connected client of the server.
package com.xuhao.didi.socket.common.interfaces.common_interfacies.server;

import com.xuhao.didi.core.iocore.interfaces.ISendable;

public interface IClient {
    /** Writes sendable.parse() to the client's socket (off the calling thread). */
    void send(ISendable sendable);
}
