/*
 * Same design as DES but with triple-DES keys: the SecretKey is made once in the constructor,
 * encrypt and decrypt each lazily create and cache a Cipher, and the static helpers make a new
 * instance per call. Only encryption pads, appending zeros to reach a multiple of 8, so decrypted
 * output retains that padding.
 */
package net.quavenor.common.crypto;

import java.security.GeneralSecurityException;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * 3DES加密解密类
 */
public class DES3 {
	/**
	 * DESede keeps the 8-byte DES block, so the same multiple-of-8 rule and zero padding apply.
	 */
	private static final String CIPHER_3DES = "DESede/ECB/NoPadding";
	private Cipher e; // 加密器
	private Cipher d; // 解密器
	private byte[] key; // 密钥
	private SecretKey secretKey;
	private String transformation;

	/**
	 * 指定密钥构造方法
	 * 
	 * @param key
	 *            密钥
	 * @param transformation
	 *            加密算法/模式/填充
	 */
	public DES3(byte[] key, String transformation) throws GeneralSecurityException {
		// DESedeKeySpec needs at least 24 key bytes and throws InvalidKeyException otherwise.
		KeySpec ks = new DESedeKeySpec(key);
		SecretKeyFactory kf = SecretKeyFactory.getInstance("DESede");
		secretKey = kf.generateSecret(ks);
		this.transformation = transformation;
		this.key = key;
	}

	public DES3(byte[] key) throws GeneralSecurityException {
		this(key, CIPHER_3DES);
	}

	/**
	 * 加密方法
	 * 
	 * @param data
	 *            明文
	 * 
	 * @return 密文
	 * 
	 * @throws GeneralSecurityException
	 *             加密异常
	 */
	public byte[] encrypt(byte[] data) throws GeneralSecurityException {
		// 首次使用时创建加密器
		if (e == null) {
			// A cached Cipher is reused by later calls on this instance, so concurrent use of one
			// instance needs external synchronisation.
			e = Cipher.getInstance(transformation);
			e.init(Cipher.ENCRYPT_MODE, secretKey);
		}
		// 加密操作
		return e.doFinal(eightBit(data));
	}

	/**
	 * 解密方法
	 * 
	 * @param data
	 *            密文
	 * @return 明文
	 * @throws GeneralSecurityException
	 *             解密异常
	 */
	public byte[] decrypt(byte[] data) throws GeneralSecurityException {
		// 首次使用时创建解密器
		if (d == null) {
			d = Cipher.getInstance(transformation);
			d.init(Cipher.DECRYPT_MODE, secretKey);
		}
		// No padding is stripped: with the default transformation a 5-byte plaintext encrypted
		// here decrypts to 8 bytes with 3 trailing zeros.
		return d.doFinal(data);
	}

	/**
	 * 返回密钥
	 * 
	 * @return 密钥
	 */
	public byte[] getKey() {
		return key;
	}

	/**
	 * 将长度补0调整为8的倍数
	 * 
	 * @param data
	 *            源数据
	 * @return byte[] 调整后的数据
	 */
	private static byte[] eightBit(byte[] data) {

		int i = (data.length) % 8;

		if (i == 0) {
			return data;
		}

		// Rounds the length up to the next multiple of 8 with zero bytes, e.g. 17 to 24; already
		// aligned arrays come back unchanged.
		byte[] b = new byte[data.length + (8 - i)];
		System.arraycopy(data, 0, b, 0, data.length);
		return b;
	}

	public static byte[] encrypt3DES(byte[] key, byte[] data, String transformation) throws GeneralSecurityException {
		return new DES3(key, transformation).encrypt(data);
	}

	public static byte[] decrypt3DES(byte[] key, byte[] data, String transformation) throws GeneralSecurityException {
		return new DES3(key, transformation).decrypt(data);
	}

	public static byte[] encrypt3DES(byte[] key, byte[] data) throws GeneralSecurityException {
		return new DES3(key).encrypt(data);
	}

	public static byte[] decrypt3DES(byte[] key, byte[] data) throws GeneralSecurityException {
		return new DES3(key).decrypt(data);
	}
}
