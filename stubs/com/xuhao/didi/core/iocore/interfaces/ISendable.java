// Stand-in for OkSocket's ISendable (com.xuhao.didi.core.iocore.interfaces): a message that gives the bytes to write.
package com.xuhao.didi.core.iocore.interfaces;

import java.io.Serializable;

public interface ISendable extends Serializable {
    byte[] parse();
}
