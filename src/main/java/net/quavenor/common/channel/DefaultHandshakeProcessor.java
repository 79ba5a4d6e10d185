/*
 * Accepts every handshake under the default channel key and echoes the received object back as the
 * reply.
 */
package net.quavenor.common.channel;

public class DefaultHandshakeProcessor implements HandshakeProcessor {

	public String doHandshake(Object obj) {
		return Channel.DEFAULT_CHANNEL_KEY;
	}

	public Object returnHandshake(Object obj, String channelKey) {
		return obj;
	}
}
