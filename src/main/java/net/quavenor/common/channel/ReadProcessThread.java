/*
 * Handles one received frame on its own thread: decodes it and dispatches by type. Heartbeats go
 * to the channel's HeartbeatProcessor if one is set, requests to executeRequest with the elapsed
 * time passed to recorder, and responses to putResponse; handshake objects are ignored.
 */
package net.quavenor.common.channel;

import java.io.IOException;

public class ReadProcessThread extends Thread {

	private String channelKey;
	private Channel channel;
	private byte[] bytes;

	public ReadProcessThread(String channelKey, Channel channel, byte[] bytes) {
		this.channelKey = channelKey;
		this.channel = channel;
		this.bytes = bytes;
	}

	public void run() {
		try {
			Object obj = ChannelObject.decode(bytes);
			if (obj instanceof ChannelHeartbeat) {
				HeartbeatProcessor heartbeatProcessor = channel
						.getHeartbeatProcessor();
				if (heartbeatProcessor != null) {
					heartbeatProcessor.heartbeat((ChannelHeartbeat) obj,
							channelKey);
				}
			} else if (obj instanceof ChannelRequest) {
				long time = System.currentTimeMillis();
				channel.executeRequest(channelKey, (ChannelRequest) obj);
				channel.recorder(System.currentTimeMillis() - time);
			} else if (obj instanceof ChannelResponse) {
				channel.putResponse((ChannelResponse) obj);
			} else if (obj instanceof ChannelHandshake) {

			}
		} catch (IOException e) {
			// A decode failure is printed and the frame is dropped; the connection stays open.
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

}
