/*
 * Frames one Java-serialized object on a stream as start byte 2, a 4-byte length, the serialized
 * bytes, their 16-byte MD5 digest and end byte 3. writeObject builds this frame. readObject reads
 * it back and returns null when a framing byte or the digest does not match, so a rejected frame
 * and a serialized null look the same to the caller.
 */
package net.quavenor.common.rsa;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;

import net.quavenor.common.crypto.MD5;
import net.quavenor.common.util.ByteUtil;

public class RSA {

	private static final int MESSAGE_START_CODE = 2;

	private static final int MESSAGE_END_CODE = 3;

	public static Object readObject(InputStream in) throws IOException,
			ClassNotFoundException, GeneralSecurityException {
		Object obj = null;
		// read returns -1 at end of stream, which also ends here with null.
		int stx = in.read();
		if (stx != MESSAGE_START_CODE)
			return null;

		// These four bytes must be decoded by bytesToInt exactly as writeObject encoded them with
		// longToBytes(4, ...).
		byte[] len = new byte[4];
		new DataInputStream(in).readFully(len);

		int length = ByteUtil.bytesToInt(len);
		byte[] data = new byte[length];
		// readFully waits for the whole body and throws EOFException if the stream ends first.
		new DataInputStream(in).readFully(data);

		byte[] md5 = new byte[16];
		new DataInputStream(in).readFully(md5);

		int etx = in.read();
		if (etx != MESSAGE_END_CODE)
			return null;
		byte[] md52 = MD5.encryptMD5(data);
		// The digest is recomputed over the received body; one differing byte rejects the frame.
		for (int i = 0; i < 16; i++) {
			if (md5[i] != md52[i])
				return null;
		}
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		ObjectInputStream ois = new ObjectInputStream(bais);
		obj = ois.readObject();
		ois.close();
		bais.close();
		return obj;
	}

	public static void writeObject(OutputStream os, Object obj)
			throws IOException, GeneralSecurityException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(baos);
		oos.writeObject(obj);
		oos.flush();
		byte[] data = baos.toByteArray();
		oos.close();
		baos.close();
		os.write(MESSAGE_START_CODE);
		os.write(ByteUtil.longToBytes(4, data.length));
		os.write(data);
		os.write(MD5.encryptMD5(data));
		os.write(MESSAGE_END_CODE);
		os.flush();
	}

}
