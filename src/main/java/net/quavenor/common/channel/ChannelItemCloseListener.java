/*
 * Callback run at the end of ChannelItem.close, after its threads are told to stop.
 */
package net.quavenor.common.channel;

public interface ChannelItemCloseListener {

	void doClose();

}
