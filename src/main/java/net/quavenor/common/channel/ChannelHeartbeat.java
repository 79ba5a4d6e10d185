/*
 * Status snapshot that Channel.run sends on each channel key every ten seconds, carrying the
 * sender's request statistics; ReadProcessThread passes received ones to the HeartbeatProcessor.
 */
package net.quavenor.common.channel;

import java.io.Serializable;

/**
 * 心跳
 */

public class ChannelHeartbeat extends ChannelBean implements Serializable {

	private static final long serialVersionUID = -6276103677650382457L;

	/**
	 * Always set to "none" by Channel.run.
	 */
	private String systemStatus;

	private long requestCount;

	/**
	 * Sum of request durations in milliseconds.
	 */
	private long requestTotalTime;

	/**
	 * Largest single request duration in milliseconds.
	 */
	private long requestLongest;

	private long startTime;

	/**
	 * Sender's clock when the heartbeat was built.
	 */
	private long currentTime;

	public String getSystemStatus() {
		return systemStatus;
	}

	public void setSystemStatus(String systemStatus) {
		this.systemStatus = systemStatus;
	}

	public long getRequestCount() {
		return requestCount;
	}

	public void setRequestCount(long requestCount) {
		this.requestCount = requestCount;
	}

	public long getRequestTotalTime() {
		return requestTotalTime;
	}

	public void setRequestTotalTime(long requestTotalTime) {
		this.requestTotalTime = requestTotalTime;
	}

	public long getRequestLongest() {
		return requestLongest;
	}

	public void setRequestLongest(long requestLongest) {
		this.requestLongest = requestLongest;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getCurrentTime() {
		return currentTime;
	}

	public void setCurrentTime(long currentTime) {
		this.currentTime = currentTime;
	}

}
