/*
 * Identifies one side of a tile by interface id and port number, with value equality so it can key
 * the link map.
 */
package ist.palcom.services.tilessimulator.gui;

public class EndPoint {
	String iid;
	int port;
	public EndPoint(String iid, int port) {
		super();
		this.iid = iid;
		this.port = port;
	}
	
	@Override
	public boolean equals(Object obj) {
		EndPoint ep = (EndPoint) obj;
		return iid.equals(ep.iid) && port == ep.port;
	}
	
	@Override
	public int hashCode() {
		return iid.hashCode() * (port + 13);
	}
}
