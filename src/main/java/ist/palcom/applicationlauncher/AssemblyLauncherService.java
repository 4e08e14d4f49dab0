/*
 * Discovers remote services named "AssemblyManager" and uploads an assembly XML file to one of
 * them through a "load" command. The constructor starts a ResourceManager and schedules two
 * threads. DiscoveryThread handles device and service-list info events, subscribes to each
 * device's service list, and records each AssemblyManager service once by its LocalSID.
 * DiscoveryListener waits for service proxy events. uploadAssembly puts the target and file path
 * in shared fields, connects, and polls until DiscoveryListener clears connectLocalSID after
 * sending; it then disconnects. These two fields are the only hand-off between the caller and the
 * listener.
 */
package ist.palcom.applicationlauncher;

import ist.palcom.assemblies.AssemblyParser;
import ist.palcom.device.DeviceContext;
import ist.palcom.discovery.InfoEvent;
import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.resource.descriptor.ASTNode;
import ist.palcom.resource.descriptor.Command;
import ist.palcom.resource.descriptor.DeviceID;
import ist.palcom.resource.descriptor.List;
import ist.palcom.resource.descriptor.LocalSID;
import ist.palcom.resource.descriptor.PRDAssemblyD;
import ist.palcom.resource.descriptor.PRDAssemblyVer;
import ist.palcom.resource.descriptor.PRDDevice;
import ist.palcom.resource.descriptor.PRDService;
import ist.palcom.resource.descriptor.PRDServiceList;
import ist.palcom.resource.descriptor.Param;
import ist.palcom.resource.descriptor.ServiceID;
import ist.palcom.resource.descriptor.ServiceInstanceID;
import ist.palcom.resource.descriptor.ServiceProxy;
import ist.palcom.resource.manager.ResourceManager;
import ist.palcom.services.AbstractService;
import ist.palcom.services.ServiceProxyEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedList;

public class AssemblyLauncherService extends AbstractService {
	private static final String SERVICE_NAME = "Application Launcher Service";

	/**
	 * Discovered managers; every read and write synchronizes on this list itself.
	 */
	private LinkedList<AssemblyDescription> assemblyList;
	/**
	 * Non-null while an upload is pending; uploadAssembly waits until DiscoveryListener sets it
	 * back to null.
	 */
	private LocalSID connectLocalSID;
	private String assemblyFile;
	
	
	public AssemblyLauncherService(DeviceContext context, String urn) throws IOException {
		super(context, SERVICE_NAME, true, false, (byte) 49, "P1", false, "1", "Application launcher service", createServiceProxy());
		
		ServiceID serviceID = new ServiceID(new DeviceID("X:1"),"TF68",new DeviceID("X:1"),"TF68",null,null,null,null);
		setServiceInstanceID(new ServiceInstanceID(context.getDeviceInfo().getDeviceID(), serviceID,
				context.getNewInstanceNumber(serviceID)));

		assemblyList = new LinkedList<AssemblyDescription>();
		
		ResourceManager resourceManager = new ResourceManager(context.getScheduler(),
				context.getPointToPointManager(), context.getCommunicationManager(), 
				context.getDeviceInfo());
		resourceManager.start();
		
		PalcomThread discoveryThread = new DiscoveryThread();
		// The thread is registered as the receiver of device info before it is scheduled, so its
		// waitEvent calls receive InfoEvents.
		resourceManager.updatePRDDeviceReceiver(discoveryThread);
		context.getScheduler().scheduleThread(discoveryThread);		
		
		PalcomThread discoveryListener = new DiscoveryListener();
		// After connectTo, the remote proxy arrives here as a ServiceProxyEvent, which triggers
		// the pending upload.
		addServiceProxyListener(discoveryListener);
		context.getScheduler().scheduleThread(discoveryListener);
		
		
	}
	
	/**
	 * Static because it is called inside the super(...) arguments, before the instance exists; the
	 * "AssemblyInfo" parameter is filled by DiscoveryListener before invoking.
	 */
	private static ServiceProxy createServiceProxy() {
		ServiceProxy sp = new ServiceProxy(SERVICE_NAME);
		
		Command cmd = new Command("load", "out");
		cmd.addParamAndInfo(new Param("AssemblyInfo", "text/xml"));
		sp.addControlItemAndInfo(cmd);

		return sp;
	}
	
	/**
	 * Returns a copy taken under the lock, so callers such as AssemblyManagerChooser can iterate
	 * without holding it.
	 */
	public LinkedList<AssemblyDescription> getAssemblyManagerList() {
		synchronized (assemblyList) {
			return new LinkedList<AssemblyDescription>(assemblyList);
		}
	}
	
	/**
	 * Service lists can arrive repeatedly, so an entry with an equal LocalSID already in the list
	 * makes this call do nothing.
	 */
	private void addAssemblyManager(AssemblyDescription ad) {
		synchronized (assemblyList) {
			for (AssemblyDescription current : assemblyList) {
				if (current.getServiceLocalSID().equals(ad.getServiceLocalSID()))
					return;
			}
			assemblyList.add(ad);
		}
	}
	
	/**
	 * Blocks the caller until the listener has either invoked "load" or failed to read the file;
	 * an IOException from disconnecting is ignored.
	 */
	public void uploadAssembly(LocalSID lSID, String assemblyFile) {
		connectLocalSID = lSID;
		this.assemblyFile = assemblyFile;
		
		connectTo(lSID);
		while (connectLocalSID != null) {
			try {
				Thread.sleep(50);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		try {
			disconnectFrom(lSID);		
		} catch (IOException e) {
		}
	}
	
	private class DiscoveryThread extends PalcomPriorityThread {
		@Override
		public void run() {
			while (true) {
				InfoEvent event = (InfoEvent) waitEvent();
				
				if (event.getInfo() instanceof PRDDevice) {
					PRDDevice device = (PRDDevice) event.getInfo();
					
					// Subscribing per device makes later PRDServiceList events for that device
					// arrive at this same thread.
					context.getResourceManager2().updatePRDServiceListReceiver(device.getDeviceID(), this);
					context.getResourceManager2().updatePRDConnectionReceiver(device.getDeviceID(), this);
				} else if (event.getInfo() instanceof PRDServiceList) {
					PRDServiceList list =  (PRDServiceList) event.getInfo();
					
					List items = list.getPRDServiceListItemList();
					for (int i = 0; i < items.getNumChild(); i++) {
						ASTNode node = items.getChild(i);
						if (node instanceof PRDService) {
							PRDService service = (PRDService) node;
							if (service.getName().equals("AssemblyManager")) {
								// The device name shown to users is the device ID string from the
								// service list's LocalSID.
								String deviceName = event.getInfo().getLocalSID().getDeviceID().toString();
								addAssemblyManager(new AssemblyDescription(deviceName, service.getLocalSID()));
							}
						}
					}
				}
			}
		}
	}
	
	private class DiscoveryListener extends PalcomPriorityThread {
		@Override
		public void run() {
			while (true) {
				Event event = waitEvent();
				
				if (event instanceof ServiceProxyEvent) {
					ServiceProxy proxy = ((ServiceProxyEvent) event).getServiceProxy();
					// Proxy events are ignored unless an upload is pending.
					if (connectLocalSID != null && assemblyFile != null) {
						StringBuilder xml = new StringBuilder();
						try {
							BufferedReader reader = new BufferedReader(new FileReader(new File(assemblyFile)));
							String tmp;
							// readLine drops line terminators, so "<a>\n<b/>" is joined as
							// "<a><b/>".
							while ((tmp = reader.readLine()) != null) 
								xml.append(tmp);
		
							reader.close();
						} catch (IOException e) {
							System.err.println(e) ;
							connectLocalSID = null;
							continue;
						}
						
						// If reading failed, nothing is parsed or sent and the pending upload is
						// released.
						PRDAssemblyD asmDesc = (PRDAssemblyD) AssemblyParser.parseAssemblyXML(xml.toString());
						
						// Only the first assembly version (index 0) is sent.
						PRDAssemblyVer asmInfo = asmDesc.getPRDAssemblyVer(0);

						Command cmd = (Command) proxy.findItem("load");
						cmd.getParam("AssemblyInfo").setData(asmInfo.getXMLData());
						
						proxy.addOutCommandReceiver(this);

						enablePeriodicEvents(1000);
						cmd.invoke();												
						
						// Clearing the field releases uploadAssembly's polling loop, which then
						// disconnects.
						connectLocalSID = null;
					}
				}
			}
		}
	}
	
}
