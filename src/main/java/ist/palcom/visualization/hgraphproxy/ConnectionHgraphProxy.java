/*
 * Hgraph node that holds a connection's name, device ID, the device and service parts of two local
 * SIDs and a liveness flag as string values in its value function, under the keys declared below.
 * Each getter reads the stored value and casts it back; each setter writes it with the caller's
 * path, which the constructor passes as null. Both constructors register an HgraphProxyHandler, so
 * a set-widget command sent to the node ends in setWidget.
 */
package ist.palcom.visualization.hgraphproxy;

import ist.palcom.hgraph.HgraphNode;
import ist.palcom.hgraph.Path;
import ist.palcom.visualization.engines.Widget;

public class ConnectionHgraphProxy extends HgraphNode implements HgraphProxy {
	public static final String VAL_NAME = "Name";
	public static final String VAL_DEVICEID = "Device ID";
	
	public static final String VAL_LOCALSID1DEV = "Local SID 1 Device Part";
	public static final String VAL_LOCALSID2DEV = "Local SID 2 Device Part";
	public static final String VAL_LOCALSID1SER = "Local SID 1 Service Part";
	public static final String VAL_LOCALSID2SER = "Local SID 2 Service Part";
	public static final String VAL_ISALIVE = "Is Alive";
	
	
	public ConnectionHgraphProxy(){
		super();
		getFuncFunc().addHandler(new HgraphProxyHandler(this), null);
	}
	
	/**
	 * The name goes to the superclass as the node name; the device ID and SID parts are only
	 * stored as values.
	 */
	public ConnectionHgraphProxy(String name, String deviceID, String localSID1dev, String localSID1ser, String localSID2dev, String localSID2ser, String isAlive) {
		super(name);
		setDeviceID(deviceID, null);
		setLocalSID1Dev(localSID1dev, null);
		setLocalSID2Dev(localSID2dev, null);
		setLocalSID1Ser(localSID1ser, null);
		setLocalSID2Ser(localSID2ser, null);
		setIsAlive(isAlive, null);
		
		getFuncFunc().addHandler(new HgraphProxyHandler(this), null);
	}
	
	/**
	 * Only the exact lowercase string "true" gives true; any other stored string, such as "TRUE"
	 * or "yes", gives false.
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

	public String getDeviceID() {
		return (String)getValueFunc().getValue(VAL_DEVICEID).getValue();
	}

	public void setDeviceID(String deviceID, Path callerPath) {
		getValueFunc().setValue(VAL_DEVICEID, deviceID, callerPath);
	}

	public String getLocalSID1Dev() {
		return (String)getValueFunc().getValue(VAL_LOCALSID1DEV).getValue();
	}

	public void setLocalSID1Dev(String localSID1, Path callerPath) {
		getValueFunc().setValue(VAL_LOCALSID1DEV, localSID1, callerPath);
	}

	public String getLocalSID1Ser() {
		return (String)getValueFunc().getValue(VAL_LOCALSID1SER).getValue();
	}

	public void setLocalSID1Ser(String localSID1, Path callerPath) {
		getValueFunc().setValue(VAL_LOCALSID1SER, localSID1, callerPath);
	}
	
	public String getLocalSID2Dev() {
		return (String)getValueFunc().getValue(VAL_LOCALSID2DEV).getValue();
	}

	public void setLocalSID2Dev(String localSID1, Path callerPath) {
		getValueFunc().setValue(VAL_LOCALSID2DEV, localSID1, callerPath);
	}

	public String getLocalSID2Ser() {
		return (String)getValueFunc().getValue(VAL_LOCALSID2SER).getValue();
	}

	public void setLocalSID2Ser(String localSID1, Path callerPath) {
		getValueFunc().setValue(VAL_LOCALSID2SER, localSID1, callerPath);
	}
	
	public Widget getWidget() {
		return (Widget)getValueFunc().getValue(HgraphProxy.VAL_WIDGET).getValue();
	}

	/**
	 * The widget is handed this node before it is stored and is finished after, so postInit runs
	 * once VAL_WIDGET already holds the widget.
	 */
	public void setWidget(Widget widget, Path callerPath) {
		widget.preInit(this);
		getValueFunc().setValue(HgraphProxy.VAL_WIDGET, widget, callerPath);
		widget.postInit();
	}

}
