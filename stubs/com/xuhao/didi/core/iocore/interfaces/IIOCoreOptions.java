// Stand-in for OkSocket's IIOCoreOptions (com.xuhao.didi.core.iocore.interfaces): the options type a server manager is typed by; the app sets none.
package com.xuhao.didi.core.iocore.interfaces;

public interface IIOCoreOptions {
}
