/*
 * Base for objects sent over a channel: it carries a token string and a timeout instant, where 0
 * means no timeout. Subclasses add their own payload.
 */
package net.quavenor.common.channel;

import java.io.Serializable;

/**
 * 通道传输对象
 */
public abstract class ChannelBean implements Serializable {

	private static final long serialVersionUID = 2390856712375329811L;

	private String token;

	/**
	 * 超时时刻,0为不超时
	 */
	private long timeout;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public long getTimeout() {
		return timeout;
	}

	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}

}
