/*
 * Checked exception wrapping the I/O errors met while writing or reading compiler files.
 */
package net.quavenor.common.compiler;

public class DynamicCompilerException extends Exception {
	
	private static final long serialVersionUID = 5906844841137831359L;
	
	public DynamicCompilerException(Exception e) {
		super(e);
	}

}
