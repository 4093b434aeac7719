// Stand-in for OkSocket's IServerActionListener (com.xuhao.didi.socket.common.interfaces.common_interfacies.server): server events, delivered on the main thread.
package com.xuhao.didi.socket.common.interfaces.common_interfacies.server;

public interface IServerActionListener {
    void onServerListening(int serverPort);

    void onClientConnected(IClient client, int serverPort, IClientPool clientPool);
}
