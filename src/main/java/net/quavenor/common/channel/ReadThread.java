/*
 * Reads frames from one connection's input stream. A three-byte sliding window scans for the start
 * code; then the four-byte length, and the payload plus end code, are read in full and handed to a
 * new ReadProcessThread. Any IOException, including end of stream, closes the connection and ends
 * the thread.
 */
package net.quavenor.common.channel;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import net.quavenor.common.util.ByteUtil;

public class ReadThread extends Thread {

	private String channelKey;
	private Channel channel;
	private InputStream in;
	private byte[] buff = new byte[3];
	private ChannelItem channelItem;
	private boolean start = true;

	public ReadThread(String channelKey, ChannelItem channelItem,
			Channel channel, InputStream in) {
		this.channelKey = channelKey;
		this.channel = channel;
		this.in = in;
		this.channelItem = channelItem;
	}

	public void run() {
		while (start) {
			try {
				// Shifts the window left one byte so the new byte lands at index 2; bytes outside
				// frames are skipped this way.
				System.arraycopy(buff, 1, buff, 0, 2);
				// end of stream means the peer closed the connection
				if (in.read(buff, 2, 1) < 0) {
					throw new EOFException();
				}
				if (buff[0] == ChannelObject.OBJECT_START_CODE[0]
						&& buff[1] == ChannelObject.OBJECT_START_CODE[1]
						&& buff[2] == ChannelObject.OBJECT_START_CODE[2]) {
					byte[] lenBytes = new byte[4];
					new DataInputStream(in).readFully(lenBytes);
					int len = (int) ByteUtil.bytesToLong(lenBytes);
					// Three extra bytes for the end code, which decode strips.
					byte[] dataBytes = new byte[len + 3];
					new DataInputStream(in).readFully(dataBytes);
					new ReadProcessThread(channelKey, channel, dataBytes)
							.start();
				}
			} catch (IOException e) {
				try {
					channelItem.close();
					return;
				} catch (Exception e2) {
				}
			}
		}
	}

	public void close() {
		start = false;
	}

}
