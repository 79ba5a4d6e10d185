/*
 * Thrown by a RequestProcessor; Channel then replies with success set to false.
 */
package net.quavenor.common.channel;

public class ExecuteFailedException extends Exception {

	private static final long serialVersionUID = 3093892797466255719L;

}
