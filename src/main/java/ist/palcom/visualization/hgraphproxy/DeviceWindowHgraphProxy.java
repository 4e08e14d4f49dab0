/*
 * Hgraph node for a device's window: it keeps the device's name, ID, version, status, two
 * selectors and a liveness flag as string values, plus the widget that draws it. The device ID
 * doubles as the node name, both in the constructor and whenever setDeviceID runs. Both
 * constructors register an HgraphProxyHandler that routes set-widget commands to setWidget.
 * setWidget nests the widget inside the parent proxy's widget when the parent is one, so the
 * widget tree follows the node tree.
 */
package ist.palcom.visualization.hgraphproxy;

import ist.palcom.hgraph.HgraphNode;
import ist.palcom.hgraph.Path;
import ist.palcom.visualization.engines.Widget;

import java.awt.Component;
import java.awt.Container;

public class DeviceWindowHgraphProxy extends HgraphNode implements HgraphProxy {
	public static final String VAL_NAME = "Name";
	public static final String VAL_ISALIVE = "Is Alive";
	public static final String VAL_DEVICEID = "Device ID";
	public static final String VAL_DEVICEVERSION = "Device Version";
	public static final String VAL_DEVICESTATUS = "Device Status";
	public static final String VAL_DISCOVERYSELECTOR = "Discovery Selector";
	public static final String VAL_REMOTECONNECTSELECTOR = "Remote Connect Selector";
	
	public DeviceWindowHgraphProxy(){
		super();
		getFuncFunc().addHandler(new HgraphProxyHandler(this), null);
	}
	
	/**
	 * The node is named by devID, not by name; name is kept only as the Name value.
	 */
	public DeviceWindowHgraphProxy(String name, String devID, String deviceVersion, String deviceStatus, String discoverySelector, String remoteConnectSelector, String isAlive) {
		super(devID);
		setName(name, null);
		setDeviceID(devID, null);
		setDeviceVersion(deviceVersion, null);
		setDeviceStatus(deviceStatus, null);
		setDiscoverySelector(discoverySelector, null);
		setRemoteConnectSelector(remoteConnectSelector, null);
		setIsAlive(isAlive, null);
		
		getFuncFunc().addHandler(new HgraphProxyHandler(this), null);
	}
	
	/**
	 * Only the exact string "true" counts as alive.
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
	
	public String getName() {
		return (String)getValueFunc().getValue(VAL_NAME).getValue();
	}

	public void setName(String name, Path callerPath) {
		getValueFunc().setValue(VAL_NAME, name, callerPath);
	}
	
	public String getDeviceVersion() {
		return (String)getValueFunc().getValue(VAL_DEVICEVERSION).getValue();
	}

	public void setDeviceVersion(String version, Path callerPath) {
		getValueFunc().setValue(VAL_DEVICEVERSION, version, callerPath);
	}
	
	public String getDiscoverySelector() {
		return (String)getValueFunc().getValue(VAL_DISCOVERYSELECTOR).getValue();
	}

	public void setDiscoverySelector(String selector, Path callerPath) {
		getValueFunc().setValue(VAL_DISCOVERYSELECTOR, selector, callerPath);
	}
	
	public String getRemoteConnectSelector() {
		return (String)getValueFunc().getValue(VAL_REMOTECONNECTSELECTOR).getValue();
	}

	public void setRemoteConnectSelector(String selector, Path callerPath) {
		getValueFunc().setValue(VAL_REMOTECONNECTSELECTOR, selector, callerPath);
	}

	public String getDeviceID() {
		return (String)getValueFunc().getValue(VAL_DEVICEID).getValue();
	}

	/**
	 * Renaming the node here keeps the node name equal to the stored device ID, so a later ID
	 * change also renames the node.
	 */
	public void setDeviceID(String deviceID, Path callerPath) {
		getValueFunc().setValue(VAL_DEVICEID, deviceID, callerPath);
		this.setNodeName(deviceID, callerPath);
	}

	public String getDeviceStatus() {
		return (String)getValueFunc().getValue(VAL_DEVICESTATUS).getValue();
	}

	public void setDeviceStatus(String status, Path callerPath) {
		getValueFunc().setValue(VAL_DEVICESTATUS, status, callerPath);
	}
	
	
	public Widget getWidget() {
		return (Widget)getValueFunc().getValue(HgraphProxy.VAL_WIDGET).getValue();
	}

	/**
	 * The parent's widget is cast to an AWT Container and this widget to a Component, so both must
	 * be AWT components when the parent is a proxy. The add happens before preInit, so the widget
	 * is already inside the parent's container when it is initialised.
	 */
	public void setWidget(Widget widget, Path callerPath) {
		if(getNodeParent() instanceof HgraphProxy)
			((Container)((HgraphProxy)getNodeParent()).getWidget()).add((Component)widget);
		
		widget.preInit(this);
		getValueFunc().setValue(HgraphProxy.VAL_WIDGET, widget, callerPath);
		widget.postInit();
	}

}
