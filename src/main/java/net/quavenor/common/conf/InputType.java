/*
 * Enumerates the two message input kinds, Text and Key32.
 */
package net.quavenor.common.conf;

/**
 * 发送报文的类型
 */
public enum InputType {
	Text, Key32
}
