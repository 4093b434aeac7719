package com.lorrorix.lmd.aidoor.android.services

import com.lorrorix.lmd.aidoor.android.util.SocketConfig
import com.lorrorix.lmd.aidoor.android.util.SocketHelper
import com.xuhao.didi.core.iocore.interfaces.ISendable
import java.nio.charset.Charset

/** One text message for the socket: the message plus a line end, as UTF-8 bytes. */
class ISendableImp(private val message: String) : ISendable {
    override fun parse(): ByteArray =
        SocketHelper.getMessageByReadLine(message).toByteArray(Charset.forName(SocketConfig.UTF_8))
}
