/*
 * Computes the 16-byte MD5 digest of the given bytes with the platform MessageDigest.
 */
package net.quavenor.common.crypto;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

/**
 * MD5摘要
 */
public class MD5 {

	public static byte[] encryptMD5(byte[] data) throws GeneralSecurityException {
		return MessageDigest.getInstance("MD5").digest(data);
	}
}
