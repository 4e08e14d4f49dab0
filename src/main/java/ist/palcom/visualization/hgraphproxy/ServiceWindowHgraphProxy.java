/*
 * Hgraph node for a service's window: it stores the service's name, liveness flag, local SID,
 * distribution, description flag, remote-connect, protocol, reliability, version name and help
 * text as string values, plus the widget that shows it. The local SID serves as the node name, set
 * once by the constructor; setLocalSid later changes only the stored value. Getters read the
 * stored value and cast it back; setters write it with the caller's path. An HgraphProxyHandler
 * routes set-widget commands to setWidget, which places the widget inside the parent proxy's
 * widget when there is one, and AssemblyWindowHgraphProxy inherits all of this.
 */
package ist.palcom.visualization.hgraphproxy;

import ist.palcom.hgraph.HgraphNode;
import ist.palcom.hgraph.Path;
import ist.palcom.visualization.engines.Widget;

import java.awt.Component;
import java.awt.Container;

/**
 * Hgraph node for a visual representation of a service.
 * Also used by all extending types
 */
public class ServiceWindowHgraphProxy extends HgraphNode implements HgraphProxy {

	public static final String VAL_NAME = "Name";
	public static final String VAL_ISALIVE = "Is Alive";
	
	public static final String VAL_LOCALSID = "Local SID";
	public static final String VAL_DISTRIBUTION = "Distribution";
	public static final String VAL_HASDESC = "Has Description";
	public static final String VAL_REMOTECONNECT = "Remote Connect";
	public static final String VAL_PROTOCOL = "Protocol";
	public static final String VAL_RELIABLE = "Reliable";
	public static final String VAL_VERSIONNAME = "Version Name";
	public static final String VAL_SERVICEHELPTEXT = "Service Help Text";
	
	/**
	 * Registers only the handler; no values are stored until their setters run.
	 */
	public ServiceWindowHgraphProxy(){
		super();
		getFuncFunc().addHandler(new HgraphProxyHandler(this) , null);
	}
	
	/**
	 * All values are stored before the handler is registered. The widget value is set to null so
	 * getWidget has an entry to read before any widget is attached.
	 */
	public ServiceWindowHgraphProxy(String name, String localSid, String distribution, String hasDescription, String remoteConnect, String protocol, String reliablie, String versionName, String serviceHelpText, String isAlive) 

	{
		super(localSid);
		setName(name, null);
		setIsAlive(isAlive, null);
		setLocalSid(localSid, null);
		setDistribution(distribution, null);
		setHasDesc(hasDescription, null);
		setRemoteConnect(remoteConnect, null);
		setProtocol(protocol, null);
		setReliable(reliablie, null);
		setVersionName(versionName, null);
		setServiceHelpText(serviceHelpText, null);
		getValueFunc().setValue(HgraphProxy.VAL_WIDGET, null , null);
		
		getFuncFunc().addHandler(new HgraphProxyHandler(this) , null);
		
		getValueFunc().setValue(HgraphProxy.VAL_WIDGET, null , null);
}
	
	public String getName(){
		return (String)getValueFunc().getValue(VAL_NAME).getValue();
	}
	
	public void setName(String name, Path callerPath){
		getValueFunc().setValue(VAL_NAME, name, callerPath);
	}

	/**
	 * Only the exact string "true" counts as alive; "True" or "1" give false.
	 */
	public Boolean getIsAlive() {
		if(((String)getValueFunc().getValue(VAL_ISALIVE).getValue()).equals("true"))
			return true;
		else
			return false;
	}

	public void setIsAlive(String  isAlive, Path callerPath) {
		getValueFunc().setValue(VAL_ISALIVE, isAlive, callerPath);
	}
	
	
	
	/**
	 * Changes only the stored Local SID; the node name set by the constructor stays as it was.
	 */
	public void setLocalSid(String input, Path callerPath){
			getValueFunc().setValue(VAL_LOCALSID, input, callerPath);
	}
	
	public void setDistribution(String input, Path callerPath){
			getValueFunc().setValue(VAL_DISTRIBUTION, input, callerPath);
	}
		
	public void setHasDesc(String input, Path callerPath){
			getValueFunc().setValue(VAL_HASDESC, input, callerPath);
	}
	
	public void setRemoteConnect(String input, Path callerPath){
			getValueFunc().setValue(VAL_REMOTECONNECT, input, callerPath);
	}
	
	public void setProtocol(String input, Path callerPath){
			getValueFunc().setValue(VAL_PROTOCOL, input, callerPath);
	}
	
	public void setReliable(String input, Path callerPath){
			getValueFunc().setValue(VAL_RELIABLE, input, callerPath);
	}
	
	public void setVersionName(String input, Path callerPath){
			getValueFunc().setValue(VAL_VERSIONNAME, input, callerPath);
	}
	
	public void setServiceHelpText(String input, Path callerPath){
			getValueFunc().setValue(VAL_SERVICEHELPTEXT, input, callerPath);
	}

	
	public String getLocalSID() {
		return (String)getValueFunc().getValue(VAL_LOCALSID).getValue();
	}

	public String getDistribution() {
		return (String)getValueFunc().getValue(VAL_DISTRIBUTION).getValue();
	}
	
	public String getHasDesc() {
		return (String)getValueFunc().getValue(VAL_HASDESC).getValue();
	}

	public String getRemoteConnect() {
		return (String)getValueFunc().getValue(VAL_REMOTECONNECT).getValue();
	}
	
	public String getProtocol() {
		return (String)getValueFunc().getValue(VAL_PROTOCOL).getValue();
	}

	public String getReliable() {
		return (String)getValueFunc().getValue(VAL_RELIABLE).getValue();
	}
	
	public String getVersionName() {
		return (String)getValueFunc().getValue(VAL_VERSIONNAME).getValue();
	}

	public String getServiceHelpText() {
		return (String)getValueFunc().getValue(VAL_SERVICEHELPTEXT).getValue();
	}
	

	public Widget getWidget() {
		return (Widget)getValueFunc().getValue(HgraphProxy.VAL_WIDGET).getValue();
	}

	/**
	 * When the parent node is also a proxy, its widget must be an AWT Container and this one a
	 * Component, since both are cast. The widget joins the parent's container before preInit and
	 * is stored before postInit, so postInit finds it already under VAL_WIDGET.
	 */
	public void setWidget(Widget widget, Path callerPath) {
		if(getNodeParent() instanceof HgraphProxy)
			((Container)((HgraphProxy)getNodeParent()).getWidget()).add((Component)widget);
		
		widget.preInit(this);
		getValueFunc().setValue(HgraphProxy.VAL_WIDGET, widget, callerPath);
		widget.postInit();
	}

}
