/*
 * Handshakes one accepted socket on its own thread. It reads one object through RSA within a
 * 30-second Timeout and asks the HandshakeProcessor for a channel key. It then either writes the
 * processor's reply and registers the socket with the server, or closes the socket.
 */
package net.quavenor.common.channel;

import java.io.IOException;
import java.net.Socket;

import net.quavenor.common.rsa.RSA;
import net.quavenor.common.util.Timeout;

public class HandshakeThread extends Thread {

	private ChannelServer channel;
	private Socket socket;
	private HandshakeProcessor handshakeProcessor;

	public HandshakeThread(ChannelServer channelServer, Socket socket,
			HandshakeProcessor handshakeProcessor) {
		this.channel = channelServer;
		this.socket = socket;
		this.handshakeProcessor = handshakeProcessor;
	}

	public void run() {
		try {
			Object obj = Timeout.startTimers(30000, new Timeout() {

				public Object execute(Object... args) {
					Socket socket = (Socket) args[0];
					try {
						return RSA.readObject(socket.getInputStream());
					} catch (Exception e) {
						// A read failure becomes a null handshake object, which the processor then
						// receives.
						return null;
					}
				}

				public void destroy(Object... args) {
				}
			}, socket);
			String channelKey = handshakeProcessor.doHandshake(obj);
			if (channelKey != null) {
				RSA.writeObject(socket.getOutputStream(),
						handshakeProcessor.returnHandshake(obj, channelKey));
				channel.registerChannelItem(channelKey, socket);
			} else {
				socket.close();
			}
		} catch (Exception e) {
			// Any failure, including while writing or registering, closes the socket.
			e.printStackTrace();
			try {
				socket.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}

}
