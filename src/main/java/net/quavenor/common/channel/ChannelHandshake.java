/*
 * Handshake message with no fields of its own; it carries only the inherited token and timeout.
 */
package net.quavenor.common.channel;

/**
 * 握手
 */
public class ChannelHandshake extends ChannelBean {

	private static final long serialVersionUID = 6021837466021538574L;

}
