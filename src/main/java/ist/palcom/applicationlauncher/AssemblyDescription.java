/*
 * Holds a device name and the LocalSID of its assembly manager service; the launcher uploads
 * assemblies to that LocalSID. Neither field changes after construction.
 */
package ist.palcom.applicationlauncher;

import ist.palcom.resource.descriptor.LocalSID;

public class AssemblyDescription {
	private String deviceName;
	private LocalSID serviceLocalSID;
	
	public AssemblyDescription(String deviceName, LocalSID serviceLocalSID){
		this.deviceName = deviceName;
		this.serviceLocalSID = serviceLocalSID;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public LocalSID getServiceLocalSID() {
		return serviceLocalSID;
	}	
}
