/*
 * Compares the DES, 3DES and MAC routines with the JCE's own ciphers on the same key and data. It
 * also checks the check-digit generator. Data is zero-padded to whole 8-byte blocks because the
 * reference ciphers use NoPadding.
 */
package net.quavenor.common.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class CryptoTest {

	/**
	 * 24 bytes make a triple-DES key; its first 8 serve as the single-DES key.
	 */
	private final byte[] key24 = "123456788765432112345678".getBytes();
	private final byte[] key8 = Arrays.copyOf(key24, 8);
	private final byte[] data = "hello world".getBytes();
	/**
	 * The 11 data bytes zero-padded to 16, two DES blocks; the tests expect the routines to pad
	 * the same way.
	 */
	private final byte[] padded = Arrays.copyOf(data, 16);

	private static byte[] jce(String transformation, byte[] key, byte[] data) throws Exception {
		// The algorithm is the text before the first slash, e.g. DESede from DESede/CBC/NoPadding.
		String algorithm = transformation.substring(0, transformation.indexOf('/'));
		Cipher cipher = Cipher.getInstance(transformation);
		if (transformation.contains("CBC")) {
			// CBC modes get an 8-byte IV of zeros.
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, algorithm), new IvParameterSpec(new byte[8]));
		} else {
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, algorithm));
		}
		return cipher.doFinal(data);
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}

	@Test
	public void desDecryptsWhatItEncrypts() throws Exception {
		byte[] encrypted = DES.encryptDES(key8, data);
		assertArrayEquals(jce("DES/ECB/NoPadding", key8, padded), encrypted);
		// Decryption returns all 16 padded bytes; the trailing zeros are not stripped.
		assertArrayEquals(padded, DES.decryptDES(key8, encrypted));
	}

	@Test
	public void des3IsDesede() throws Exception {
		byte[] encrypted = new DES3(key24).encrypt(data);
		// A fixed ciphertext pins the output on top of the JCE comparison.
		assertEquals("3b3253b9f8f8f3279ccc96c0f7964daf", hex(encrypted));
		assertArrayEquals(jce("DESede/ECB/NoPadding", key24, padded), encrypted);
		// The static and instance forms give the same bytes.
		assertArrayEquals(encrypted, DES3.encrypt3DES(key24, data));
		assertArrayEquals(padded, DES3.decrypt3DES(key24, encrypted));
	}

	@Test
	public void macIsTheLastCbcBlock() throws Exception {
		byte[] des = MAC.encryptDES(key8, data);
		// The MAC equals the final 8-byte CBC block, bytes 8 to 15 of the 16-byte ciphertext.
		assertArrayEquals(Arrays.copyOfRange(jce("DES/CBC/NoPadding", key8, padded), 8, 16), des);
		byte[] des3 = MAC.encrypt3DES(key24, data);
		assertArrayEquals(Arrays.copyOfRange(jce("DESede/CBC/NoPadding", key24, padded), 8, 16), des3);
		assertFalse(Arrays.equals(des, des3));
	}

	@Test
	public void checkBitAppendsTheLuhnDigit() {
		// Luhn: appending 3 to 7992739871 makes the weighted digit sum a multiple of 10. For
		// 1000000, the doubled 1 gives 2, so 8 is appended.
		assertEquals("79927398713", CheckBit.generate("7992739871"));
		assertEquals("10000008", CheckBit.generate("1000000"));
	}
}
