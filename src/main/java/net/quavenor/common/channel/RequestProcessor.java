/*
 * Handles each incoming request value; the return value becomes the response result.
 */
package net.quavenor.common.channel;

public interface RequestProcessor {
	public Object execute(String channelKey, Object value)
			throws ExecuteFailedException;
}
