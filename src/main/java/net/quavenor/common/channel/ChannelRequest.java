/*
 * Request bean carrying any payload; waitReturn tells the receiver whether to send back a
 * ChannelResponse with the same token.
 */
package net.quavenor.common.channel;

/**
 * 请求
 */
public class ChannelRequest extends ChannelBean {

	private static final long serialVersionUID = 8761554774791816983L;

	private Object value;

	private boolean waitReturn;

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public boolean isWaitReturn() {
		return waitReturn;
	}

	public void setWaitReturn(boolean waitReturn) {
		this.waitReturn = waitReturn;
	}

}
