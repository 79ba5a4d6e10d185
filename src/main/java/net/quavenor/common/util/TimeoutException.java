/*
 * Checked exception Timeout.startTimers throws when its limit passes.
 */
package net.quavenor.common.util;

public class TimeoutException extends Exception {
    private static final long serialVersionUID = 3298297936841238851L;

}
