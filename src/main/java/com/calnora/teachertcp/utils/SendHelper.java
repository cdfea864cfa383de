/*
 * Frames a payload for the TCP link by prefixing its length and type.
 */
package com.calnora.teachertcp.utils;

/**
 * TCP 封包：4字节长度（小端序，值 = 1 + 内容长度），1字节包类型，然后是内容。
 * 包类型：0 心跳，1 字节数据，2 消息（JSON）。
 */
public class SendHelper {

	public static byte[] getPackageContent(byte[] content, byte packType) {
		// The length counts the type byte too: 3 content bytes give head {4,0,0,0}, then the type,
		// then the 3 bytes, 8 bytes in all.
		byte[] head = AndroidNetworkIntents.DataTypeUtils.int2Byte(content.length + 1);
		return DataTypeUtils.byteMerger(DataTypeUtils.byteMerger(head, packType), content);
	}
}
