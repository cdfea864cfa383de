/*
 * Builds byte arrays for packets: little-endian shorts through AndroidNetworkIntents, and
 * concatenation that always allocates a new array.
 */
package com.calnora.teachertcp.utils;

/**
 * 字节数组工具。多字节整数为小端序（低字节在前）。
 */
public class DataTypeUtils {

	/**
	 * short转2个字节（小端序）。
	 */
	public static byte[] shortToByteArray(short value) {
		return AndroidNetworkIntents.DataTypeUtils.short2Byte(value);
	}

	/**
	 * 在 a 后面接上一个字节。
	 */
	public static byte[] byteMerger(byte[] a, byte b) {
		return byteMerger(a, new byte[]{b});
	}

	/**
	 * 合并两个字节数组：a 在前，b 在后。
	 */
	public static byte[] byteMerger(byte[] a, byte[] b) {
		// Neither input is changed; e.g. {1,2} and {3} give a new {1,2,3}, and two empty arrays
		// give an empty one.
		byte[] result = new byte[a.length + b.length];
		System.arraycopy(a, 0, result, 0, a.length);
		System.arraycopy(b, 0, result, a.length, b.length);
		return result;
	}
}
