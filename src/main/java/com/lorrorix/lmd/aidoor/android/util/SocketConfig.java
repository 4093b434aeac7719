/*
 * Names the text encodings used for socket data.
 */
package com.lorrorix.lmd.aidoor.android.util;

/**
 * @Description: 服务配置文件
 */
public class SocketConfig {

	public static final String UTF_8 = "UTF-8";
	public static final String GBK = "GBK";


}
