/*
 * Registers one launcher service on a UDP device and exposes the two calls the GUI uses: listing
 * the known assembly managers, and uploading an assembly file to the manager identified by a
 * LocalSID.
 */
package ist.palcom.applicationlauncher;

import ist.palcom.device.AbstractUDPDevice;
import ist.palcom.resource.descriptor.DeviceID;
import ist.palcom.resource.descriptor.LocalSID;

import java.io.IOException;
import java.util.LinkedList;

public class AssemblyLauncherDevice extends AbstractUDPDevice {

	private static String name = "Application Launcher Device";
	private AssemblyLauncherService service;
	
	public AssemblyLauncherDevice(DeviceID deviceID) throws IOException {
		super(deviceID);
		setName(name);
		System.out.println(name + " started");
		// The service is registered at device level and started inside the constructor, so both
		// forwarding methods work once it returns.
		service = new AssemblyLauncherService(getDeviceContext(), "receiver");
		context.addServiceAtDeviceLevel(service);
		service.start();
	}

	public LinkedList<AssemblyDescription> getAssemblyManagerList(){
		return service.getAssemblyManagerList();
	}
	public void loadAssembly(LocalSID lSID, String assemblyFile){
		service.uploadAssembly(lSID, assemblyFile);
	}
}
