/*
 * Frames each outgoing socket message as one line by appending a newline.
 */
package com.lorrorix.lmd.aidoor.android.util;

/**
 * Description：Socket消息处理
 *
 */
public class SocketHelper {

    /**
     * 在消息末尾追加换行符，便于按行读取
     */
    public static String getMessageByReadLine(String message) {
        return message + "\n";
    }
}
