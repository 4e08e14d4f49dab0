/*
 * Service window proxy that adds nothing of its own: both constructors hand every argument
 * straight to ServiceWindowHgraphProxy, so it keeps the same values, handler and widget nesting.
 */
package ist.palcom.visualization.hgraphproxy;

public class AssemblyWindowHgraphProxy extends ServiceWindowHgraphProxy {
	
	public AssemblyWindowHgraphProxy() {
		super();
	}
	
	public AssemblyWindowHgraphProxy(String name,String localSid, String distribution, String hasDescription, String remoteConnect, String protocol ,String reliablie, String versionName, String serviceHelpText, String isAlive) {
			super(name, localSid, distribution, hasDescription, remoteConnect, protocol, reliablie, versionName, serviceHelpText, isAlive);
	}
}
