/*
 * Converts ints and shorts to and from little-endian byte arrays for the wire format that
 * SendHelper and StreamHelper build on.
 */
package com.calnora.teachertcp.utils;

/**
 * 网络传输用的工具。多字节整数一律小端序（低字节在前）。
 */
public class AndroidNetworkIntents {

	public static class DataTypeUtils {

		/**
		 * 4个字节（小端序）转int。
		 */
		public static int byte2Int(byte[] b) {
			// Masking each byte with 0xff stops sign extension; e.g. {0x10,0,0,0} gives 16.
			return (b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24;
		}

		/**
		 * int转4个字节（小端序）。
		 */
		public static byte[] int2Byte(int value) {
			// Each cast keeps the low 8 bits, so 258 gives {2,1,0,0}.
			return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
		}

		/**
		 * short转2个字节（小端序）。
		 */
		public static byte[] short2Byte(short value) {
			return new byte[]{(byte) value, (byte) (value >> 8)};
		}
	}
}
