// Stand-in for OkSocket's ServerActionAdapter (com.xuhao.didi.socket.server.action): an IServerActionListener with empty callbacks to override.
package com.xuhao.didi.socket.server.action;

import com.xuhao.didi.socket.common.interfaces.common_interfacies.server.IClient;
import com.xuhao.didi.socket.common.interfaces.common_interfacies.server.IClientPool;
import com.xuhao.didi.socket.common.interfaces.common_interfacies.server.IServerActionListener;

public abstract class ServerActionAdapter implements IServerActionListener {

    @Override
    public void onServerListening(int serverPort) {
    }

    @Override
    public void onClientConnected(IClient client, int serverPort, IClientPool clientPool) {
    }
}
