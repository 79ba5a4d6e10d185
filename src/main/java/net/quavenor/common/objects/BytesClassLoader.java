/*
 * Turns raw class-file bytes into a Class defined by this loader under the given binary name.
 */
package net.quavenor.common.objects;

/**
 * 由字节码加载Class
 */
public class BytesClassLoader extends ClassLoader {

	public Class<?> getClassByBytes(String name, byte[] bytes) {
		return defineClass(name, bytes, 0, bytes.length);
	}
}
