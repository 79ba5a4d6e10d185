/*
 * Receives each heartbeat read from a connection, together with that connection's channel key.
 */
package net.quavenor.common.channel;

public interface HeartbeatProcessor {
	public void heartbeat(ChannelHeartbeat heartbeat, String channelKey);
}
