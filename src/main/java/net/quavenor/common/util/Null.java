package net.quavenor.common.util;

/**
 * Null object pattern Implementation
 *
 */
public class Null {
}
