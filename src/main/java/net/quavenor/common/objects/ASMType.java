/*
 * Maps a Java class to ASM bytecode facts: its type-specific load, store and return opcodes, its
 * descriptor string and its slot size.
 */
package net.quavenor.common.objects;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;

/**
 * 类型工具类
 * 
 * 
 */
public class ASMType implements Opcodes {

	public static int getStore(Class<?> type) {
		// getOpcode adapts the int opcode to the type, e.g. ASTORE for objects or DSTORE for
		// double.
		return Type.getType(type).getOpcode(ISTORE);
	}

	public static int getLoad(Class<?> type) {
		return Type.getType(type).getOpcode(ILOAD);
	}

	public static int getReturn(Class<?> type) {
		return Type.getType(type).getOpcode(IRETURN);
	}

	public static int getMaxs(Class<?> type) {
		return Type.getType(type).getSize();
	}

	public static String getType(Class<?> type) {
		return Type.getType(type).getDescriptor();
	}
}
