package com.calnora.teachertcp.utils;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 从流中读取数据的工具类。整数为小端序（低字节在前）。
 */
public class StreamHelper {

	/**
	 * 读取4个字节的小端序int。
	 */
	public static int readInt(InputStream in) throws IOException {
		byte[] b = readBuffer(in, 4, null, null);
		return AndroidNetworkIntents.DataTypeUtils.byte2Int(b);
	}

	/**
	 * 读满 len 个字节放入 buffer 的 offset 处并返回 buffer；buffer 为 null 时新建，offset 为 null 时从0开始。
	 * 流提前结束时抛出 EOFException。
	 */
	public static byte[] readBuffer(InputStream in, int len, byte[] buffer, Integer offset) throws IOException {
		if (buffer == null) {
			buffer = new byte[len];
		}
		int start = offset == null ? 0 : offset;
		int read = 0;
		while (read < len) {
			int n = in.read(buffer, start + read, len - read);
			if (n < 0) {
				throw new EOFException();
			}
			read += n;
		}
		return buffer;
	}
}
