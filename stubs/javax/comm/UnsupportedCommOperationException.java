/*
 * Stand-in for javax.comm.UnsupportedCommOperationException of the Java Communications API (not
 * served by any package registry).
 */
package javax.comm;

public class UnsupportedCommOperationException extends Exception {
}
