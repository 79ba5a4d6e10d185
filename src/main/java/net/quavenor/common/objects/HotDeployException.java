/*
 * Checked exception raised when a class cannot be hot-deployed or reloaded.
 */
package net.quavenor.common.objects;

public class HotDeployException extends Exception {

	public HotDeployException() {
		super();
	}

	public HotDeployException(Exception e) {
		super(e);
	}
}
