/*
 * One socket connection within a Channel. start spawns a reading thread and a writing thread over
 * the socket's streams. close removes the connection from its Channel, stops both threads and
 * notifies an optional listener. Channel queues outgoing beans under the id and calls refresh
 * after each one.
 */
package net.quavenor.common.channel;

import java.io.IOException;
import java.net.Socket;

public class ChannelItem {

	private Socket socket;

	private Channel channel;

	private String channelKey;

	private ReadThread rt;

	private WriteThread wt;

	private String id;

	private ChannelItemCloseListener channelItemCloseListener;

	public ChannelItem(String channelKey, Channel channel, Socket socket)
			throws IOException {
		this.channel = channel;
		this.socket = socket;
		this.channelKey = channelKey;
		// Channel key plus hash code; names this connection's outgoing queue in Channel.
		this.id = channelKey + "$" + hashCode();
	}

	public void start() {
		try {
			rt = new ReadThread(channelKey, this, channel,
					socket.getInputStream());
			rt.start();
			wt = new WriteThread(this, channel, socket.getOutputStream());
			wt.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public String getChannelKey() {
		return channelKey;
	}

	/**
	 * Each step swallows its own exception so the later steps still run.
	 */
	public void close() {
		try {
			channel.unRegisterChannelItem(this);
		} catch (Exception e) {
		}
		try {
			rt.close();
		} catch (Exception e) {
		}
		try {
			wt.close();
		} catch (Exception e) {
		}
		if (channelItemCloseListener != null) {
			channelItemCloseListener.doClose();
		}
	}

	public String getId() {
		return id;
	}

	public void refresh() {
		wt.refresh();
	}

	public void setChannelItemCloseListener(
			ChannelItemCloseListener channelItemCloseListener) {
		this.channelItemCloseListener = channelItemCloseListener;
	}

}
