/*
 * Frames serialized objects for the socket stream. encode writes three start bytes, a four-byte
 * length, the Java-serialized object and three end bytes. ReadThread finds the start bytes and
 * reads the length plus three bytes, which decode then deserializes.
 */
package net.quavenor.common.channel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import net.quavenor.common.util.ByteUtil;

public class ChannelObject {
	public static final byte[] OBJECT_START_CODE = new byte[] { -11, -41, -71 };

	public static final byte[] OBJECT_END_CODE = new byte[] { -1, -2, -4 };
	
	public static Object decode(byte[] buffer) throws IOException, ClassNotFoundException {
		// The buffer holds the payload followed by the end code; the trailing three bytes are
		// dropped.
		byte[] data = new byte[buffer.length - 3];
		System.arraycopy(buffer, 0, data, 0, data.length);
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		ObjectInputStream ois = new ObjectInputStream(bais);
		Object obj = ois.readObject();
		ois.close();
		bais.close();
		return obj;
	}

	public static byte[] encode(Object obj) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(baos);
		oos.writeObject(obj);
		oos.flush();
		oos.close();
		byte[] data = baos.toByteArray();
		baos.close();
		// Ten bytes of framing: a 100-byte payload gives 110 bytes, with the length at 3..6, the
		// payload at 7..106 and the end code at 107..109.
		byte[] buff = new byte[10 + data.length];
		System.arraycopy(OBJECT_START_CODE, 0, buff, 0, 3);
		System.arraycopy(ByteUtil.longToBytes(4, data.length), 0, buff, 3, 4);
		System.arraycopy(data, 0, buff, 7, data.length);
		System.arraycopy(OBJECT_END_CODE, 0, buff, 7 + data.length, 3);
		return buff;
	}
}
