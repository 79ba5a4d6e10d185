/*
 * Wraps whatever exception ChannelClient.connect hit while connecting or handshaking.
 */
package net.quavenor.common.channel;

public class ConnectFailedException extends Exception {

	private static final long serialVersionUID = 7707528838225590659L;

	public ConnectFailedException(Exception e) {
		super(e);
	}

}
