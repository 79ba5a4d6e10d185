/*
 * Chooses a connection's channel key from its handshake object (null rejects it) and builds the
 * reply.
 */
package net.quavenor.common.channel;

public interface HandshakeProcessor {

	public String doHandshake(Object obj);

	public Object returnHandshake(Object obj, String channelKey);

}
