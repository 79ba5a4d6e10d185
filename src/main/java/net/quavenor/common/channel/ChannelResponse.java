/*
 * Reply sent back over a channel, with the result object and a success flag. The channel tests see
 * success as false when the remote request processor threw.
 */
package net.quavenor.common.channel;

/**
 * 响应
 */
public class ChannelResponse extends ChannelBean {

	private static final long serialVersionUID = -4127519305628730215L;

	private Object result;

	private boolean success;

	public Object getResult() {
		return result;
	}

	public void setResult(Object result) {
		this.result = result;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

}
