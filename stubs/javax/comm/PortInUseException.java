/*
 * Stand-in for javax.comm.PortInUseException of the Java Communications API (not served by any
 * package registry): the port is already open.
 */
package javax.comm;

public class PortInUseException extends Exception {
}
