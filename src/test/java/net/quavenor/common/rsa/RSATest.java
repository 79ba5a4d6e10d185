/*
 * Checks the framed object format. RSA stream writing and reading, and ObjectUtil's byte
 * conversion, give the object back, also when the stream yields one byte per read. Both give null
 * when a byte of the frame is altered.
 */
package net.quavenor.common.rsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import net.quavenor.common.util.ObjectUtil;

import org.junit.Test;

public class RSATest {

	private final List<String> object = Arrays.asList("framed", "object");

	@Test
	public void framedStreamGivesTheObjectBackAndRefusesAnAlteredFrame() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		RSA.writeObject(out, object);
		byte[] frame = out.toByteArray();
		assertEquals(object, RSA.readObject(new ByteArrayInputStream(frame)));
		// a stream that hands over one byte a read, as a socket may
		assertEquals(object, RSA.readObject(new FilterInputStream(new ByteArrayInputStream(frame)) {
			public int read(byte[] b, int off, int len) throws IOException {
				return super.read(b, off, Math.min(len, 1));
			}
		}));
		frame[frame.length - 18] ^= 1; // the last byte of the serialized object
		// The altered frame has to give null, not an exception or a different object.
		assertNull(RSA.readObject(new ByteArrayInputStream(frame)));
	}

	@Test
	public void framedBytesGiveTheObjectBackAndRefuseAnAlteredFrame() throws Exception {
		byte[] frame = ObjectUtil.objectToBytes(object);
		assertEquals(object, ObjectUtil.bytesToObject(frame));
		// The same offset is altered in the byte-array form.
		frame[frame.length - 18] ^= 1;
		assertNull(ObjectUtil.bytesToObject(frame));
	}
}
