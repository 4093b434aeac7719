// Stand-in for OkSocket's IClientPool (com.xuhao.didi.socket.common.interfaces.common_interfacies.server): the server's connected clients; the app calls none of its members.
package com.xuhao.didi.socket.common.interfaces.common_interfacies.server;

public interface IClientPool<T, K> {
}
