/*
 * Computes an 8-byte chained MAC: the message is zero-padded to whole 8-byte blocks, each block is
 * XORed into the running value, and that value is encrypted with DES or 3DES; the final block's
 * result is the MAC.
 */
package net.quavenor.common.crypto;

import java.security.GeneralSecurityException;

/**
 * DES的MAC算法
 */
public class MAC {
	/**
	 * DES算法MAC计算
	 * 
	 * @param key
	 *            密钥
	 * @param src
	 *            原始报文
	 * @return mac
	 */
	public static byte[] encryptDES(byte[] key, byte[] src) throws GeneralSecurityException {
		int gap = src.length % 8;// 需要补0的个数
		if (gap > 0) {
			gap = 8 - gap;
			byte[] tmp = new byte[src.length + gap];
			System.arraycopy(src, 0, tmp, 0, src.length);
			src = tmp;
		}
		byte[] mac = new byte[8];// MAC计算的初始值
		// E.g. a 10-byte message pads to 16: block one is copied and encrypted, block two XORed in
		// and encrypted again. An empty message skips the loop and yields eight zero bytes.
		for (int i = 0; i < src.length; i += 8) {
			if (i > 0) {
				byte[] tmp = new byte[8];
				System.arraycopy(src, i, tmp, 0, 8);
				mac = xor(mac, tmp);
			} else {
				System.arraycopy(src, i, mac, 0, 8);
			}
			mac = DES.encryptDES(key, mac);
		}
		return mac;
	}

	/**
	 * 3DES算法MAC计算
	 * 
	 * @param key
	 *            密钥
	 * @param src
	 *            原始报文
	 * @return mac
	 */
	public static byte[] encrypt3DES(byte[] key, byte[] src) throws GeneralSecurityException {

		int gap = src.length % 8;// 需要补0的个数
		if (gap > 0) {
			gap = 8 - gap;
			byte[] tmp = new byte[src.length + gap];
			System.arraycopy(src, 0, tmp, 0, src.length);
			src = tmp;
		}
		byte[] mac = new byte[8];// MAC计算的初始值
		for (int i = 0; i < src.length; i += 8) {
			if (i > 0) {
				byte[] tmp = new byte[8];
				System.arraycopy(src, i, tmp, 0, 8);
				mac = xor(mac, tmp);
			} else {
				System.arraycopy(src, i, mac, 0, 8);
			}
			mac = DES3.encrypt3DES(key, mac);
		}
		return mac;
	}

	/**
	 * 将两个8位的byte数组按位异或
	 * 
	 * @param data1
	 *            第一个数据
	 * @param data2
	 *            第二个数据
	 * @return byte[] array
	 */
	public static byte[] xor(byte[] data1, byte[] data2) {
		// Reads 8 bytes of each input, so shorter arrays throw.
		byte[] result = new byte[8];
		for (int i = 0; i < 8; i++) {
			result[i] = (byte) (data1[i] ^ data2[i]);
		}
		return result;
	}
}
