/*
 * Server side of a channel: start runs this object on a new thread. That thread opens the
 * listening socket, marks the channel started, launches a ServerThread and then runs the inherited
 * heartbeat loop. The handshake processor defaults to DefaultHandshakeProcessor and can be
 * replaced before connections arrive.
 */
package net.quavenor.common.channel;

import java.io.IOException;
import java.net.ServerSocket;

import net.quavenor.common.util.TimeoutException;

/**
 * 服务器端
 */
public class ChannelServer extends Channel {

	private Thread thread;
	private int port;
	private HandshakeProcessor handshakeProcessor = new DefaultHandshakeProcessor();

	private ServerSocket socket;

	public ChannelServer(int port) {
		this.port = port;
	}

	/**
	 * If binding fails, the started flag stays false, so the inherited loop returns at once,
	 * though ServerThread is still launched.
	 */
	public void run() {
		try {
			socket = new ServerSocket(port);
			started();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		new ServerThread(this).start();
		super.run();
	}

	/**
	 * 开始
	 */
	public void start() {
		thread = new Thread(this);
		thread.start();
	}

	/**
	 * 设置握手处理器
	 * 
	 * @param handshakeProcessor
	 */
	public void setHandshakeProcessor(HandshakeProcessor handshakeProcessor) {
		this.handshakeProcessor = handshakeProcessor;
	}

	/**
	 * Same as the inherited method: delegates to the protected send without waiting for a reply.
	 */
	@Override
	public void send(String channelKey, Object obj, long timeout)
			throws TimeoutException, ChannelBusyException, IOException {
		send(channelKey, obj, timeout, false);
	}

	@Override
	public ChannelResponse sendWaitReturn(String channelKey, Object obj,
			long timeout) throws TimeoutException, ChannelBusyException,
			IOException {
		return send(channelKey, obj, timeout, true);
	}

	public HandshakeProcessor getHandshakeProcessor() {
		return handshakeProcessor;
	}

	public ServerSocket getSocket() {
		return socket;
	}

}
