/*
 * Checked exception declared by the send methods of Channel.
 */
package net.quavenor.common.channel;

public class ChannelBusyException extends Exception {

	private static final long serialVersionUID = -2538413001753167800L;

}
