/*
 * Client side of a channel: connect opens one socket, exchanges a handshake object through RSA and
 * registers the socket under the default channel key. It then starts the inherited heartbeat loop
 * on its own thread and returns the server's reply.
 */
package net.quavenor.common.channel;

import java.net.Socket;

import net.quavenor.common.rsa.RSA;

/**
 * 客户端
 */
public class ChannelClient extends Channel {

	private Thread thread;
	private String host;
	private int port;
	private ChannelItem channelItem;

	public ChannelClient(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public Object connect(Object object) throws ConnectFailedException {
		try {
			Socket socket = new Socket(host, port);
			RSA.writeObject(socket.getOutputStream(), object);
			Object obj = RSA.readObject(socket.getInputStream());
			channelItem = registerChannelItem(DEFAULT_CHANNEL_KEY, socket);
			thread = new Thread(this);
			started();
			thread.start();
			return obj;
		} catch (Exception e) {
			throw new ConnectFailedException(e);
		}
	}

	/**
	 * Call only after connect; before it the connection field is null.
	 */
	public void setChannelItemCloseListener(
			ChannelItemCloseListener channelItemCloseListener) {
		channelItem.setChannelItemCloseListener(channelItemCloseListener);
	}
}
