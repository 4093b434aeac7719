// Stand-in for OkSocket's IRegister (com.xuhao.didi.socket.common.interfaces.common_interfacies.dispatcher): registers a listener and gives the manager.
package com.xuhao.didi.socket.common.interfaces.common_interfacies.dispatcher;

public interface IRegister<T, E> {
    E registerReceiver(T listener);
}
