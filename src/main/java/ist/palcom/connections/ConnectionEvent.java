/*
 * Event that carries a Connection and whether it has just opened (true) or closed (false).
 */
package ist.palcom.connections;

import ist.palcom.palcomthreads.Event;

/**
 * Event for notification about open or close connections.
 */
public class ConnectionEvent extends Event {
	private Connection connection;
	/**
	 * True when the manager creates a connection, and false from fireDisconnected.
	 */
	private boolean connected;

	public ConnectionEvent(Connection connection, boolean connected) {
		this.connection = connection;
		this.connected = connected;
	}

	public Connection getConnection() {
		return connection;
	}

	public boolean isConnected() {
		return connected;
	}
}
