/*
 * Converts between longs and big-endian byte arrays.
 */
package net.quavenor.common.util;

/**
 * 字节工具类,高位在前
 */
public class ByteUtil {

	public static byte[] longToBytes(int length, long value) {
		byte[] bytes = new byte[length];
		// Keeps only the low length bytes, e.g. length 2 and 0x12345 give {0x23, 0x45}.
		for (int i = length - 1; i >= 0; i--) {
			bytes[i] = (byte) value;
			value >>>= 8;
		}
		return bytes;
	}

	public static long bytesToLong(byte[] bytes) {
		long value = 0;
		for (byte b : bytes) {
			// The mask stops negative bytes from sign-extending.
			value = (value << 8) | (b & 0xFF);
		}
		return value;
	}

	public static int bytesToInt(byte[] bytes) {
		return (int) bytesToLong(bytes);
	}
}
