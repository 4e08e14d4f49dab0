/*
 * Builds and runs a device that hosts the saturimeter service and loads an assembly linking it to
 * a display. createDeviceContext wraps a UDP context in an AssemblyDeviceContext, and initDevice
 * relies on that type when it casts context to register the resource and assembly managers.
 * initDevice then starts SaturimeterService, runs the base initialization, and parses the embedded
 * XML script into an assembly that the assembly manager loads. The script forwards each HEARTRATE
 * out command of SaturimeterService to a display service on a second declared device, as a Show
 * message carrying the rate.
 */
package ist.palcom.services.saturimeter;

import ist.palcom.assemblies.AssemblyDeviceContext;
import ist.palcom.assemblies.AssemblyParser;
import ist.palcom.assembly.manager.AssemblyManager;
import ist.palcom.assembly.manager.NewResourceManager;
import ist.palcom.device.AbstractDevice;
import ist.palcom.device.DeviceContext;
import ist.palcom.device.UDPDeviceContext;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.resource.descriptor.DeviceID;
import ist.palcom.resource.descriptor.PRDAssemblyD;
import ist.palcom.resource.descriptor.PRDAssemblyVer;

import java.io.IOException;
import java.util.Random;

public class SaturimeterDevice extends AbstractDevice {
	/**
	 * This field has the same name as its class. Where the bare name is used as a value, as in
	 * SaturimeterService.start(), it means this field; in new SaturimeterService(context) it means
	 * the type.
	 */
	SaturimeterService SaturimeterService;
	/**
	 * Not set in this class; stopDevice only stops it when it is non-null.
	 */
	HeartrateInspectionService heartrateInspectionService;
	
	// Script
	private static String assemblyScriptTemplate;
	
	public SaturimeterDevice(DeviceID deviceID) {
		super(deviceID);
	}
	
	/*
	 * Init of device.
	 * 
	 * @see ist.palcom.device.AbstractDevice#initDevice()
	 */
	protected void initDevice() throws IOException {
		// The cast to AssemblyDeviceContext on the next line depends on createDeviceContext having
		// stored that type in context.
		NewResourceManager rm = new NewResourceManager(context, "ResourceManager");
		((AssemblyDeviceContext) context).setResourceManager(rm);
		context.addServiceAtDeviceLevel(rm);
		rm.start();
		
		// The assembly manager is registered and started here, before the script is loaded through
		// it at the end of this method.
		AssemblyManager am = new AssemblyManager((AssemblyDeviceContext) context, "AssemblyManager");
		((AssemblyDeviceContext) context).setAssemblyManager(am);
		context.addServiceAtDeviceLevel(am);
		am.start();

		// Create a new Service
		SaturimeterService = new SaturimeterService(context);
		context.addServiceAtDeviceLevel(SaturimeterService);
		
		// Start all services
		SaturimeterService.start();

		super.initDevice();
		
		//parse the script to create the assembly
		PRDAssemblyD assemblyDescriptor = (PRDAssemblyD) AssemblyParser.parseAssemblyXML(getAssemblyScript());
		System.out.println("script is now parsed");
		// Only the version at index 0 is used; the script holds a single AssemblyInfo.
		PRDAssemblyVer assemblyInfo = assemblyDescriptor.getPRDAssemblyVer(0);
		System.out.println("Assembly info collected from A. Descriptor.");
		am.loadAssembly(assemblyInfo);
		System.out.println("Script now loaded!");

	}
	
	private static Random rand = new Random();
	/**
	 * Draws from one Random shared by all instances and returns the hex form of the int; for
	 * example, 255 becomes ff and -1 becomes ffffffff.
	 */
	private String makeNewinterfaceID() {
		return Integer.toHexString(rand.nextInt());
	}
	private String interfaceID;

	protected DeviceContext createDeviceContext(DeviceID deviceID, PalcomScheduler scheduler) {
		interfaceID =makeNewinterfaceID();
		// The UDP context is wrapped so that initDevice can cast context to AssemblyDeviceContext;
		// the wrapper is stored in the inherited context field and also returned.
		context = new AssemblyDeviceContext(new UDPDeviceContext(deviceID, scheduler));
		System.out.println("createDeviceContext");
		return context;
	}	
	public DeviceID getDeviceID() {
		System.out.println("get device ID"+super.getDeviceInfo().getDeviceID());
		return super.getDeviceInfo().getDeviceID();
		
	}
	
	/*
	 * Stops the services created by this device.
	 * 
	 * @see ist.palcom.device.AbstractDevice#stopDevice()
	 */
	protected void stopDevice() throws IOException {
		// SaturimeterService.stop also closes its serial line, before the base device stops.
		SaturimeterService.stop();
		if (heartrateInspectionService != null) heartrateInspectionService.stop();
		super.stopDevice();
	} 
	
	public static void main(String[] args) {

		SaturimeterDevice device = new SaturimeterDevice(new DeviceID("A:palcom://Saturimeterdevice"));
		device.setName("SaturimeterDevice");
		System.out.println("Now running the Saturimeter");
		device.run();
	}

		/**
		 * Returns a fixed assembly XML. It declares this device and a second device, places
		 * SaturimeterService on the first and DisplayService on the second, and connects both. Its
		 * single handler reacts to HEARTRATE out from SaturimeterService by sending Show, with the
		 * rate parameter, to DisplayService. The command and parameter names must stay in step
		 * with SaturimeterService.createServiceProxy.
		 */
		public String getAssemblyScript() {
			System.out.println("getAssemblyScript");
					return
						"<?xml version='1.0' encoding='ISO-8859-1' ?><!DOCTYPE AssemblyDescriptor SYSTEM \"palcom.dtd\">"
						+"<AssemblyDescriptor format=\"2\" name=\"Echodisplaytest\" version=\"urn:palcom://sampleuser1131b38380573f32;232797\">"
							+"<AssemblyInfo format=\"2\" name=\"Echodisplaytest\" version=\"urn:palcom://sampleuser1131b38380573f32;232797;;;1.0;urn:palcom://sampleuser1131b38380573f32;232797\" released=\"true\">"
								+"<DeviceDeclList>"
									+"<DeviceDecl urn=\"urn:palcom://Saturimeterdevice\">"
										+"<Identifier id=\"device\" />"
									+"</DeviceDecl>"
								+"<DeviceDecl urn=\"urn:palcom://45ec9546ea6d2d69\">"
								+"<Identifier id=\"device2\" />"
							+"</DeviceDecl>"
								+"</DeviceDeclList>"
								+"<ServiceDeclList>"
									+"<ServiceDecl>"
										+"<Identifier id=\"SaturimeterService\" />"
										+"<SingleServiceDecl urnSuffix=\"/Saturimeterservice\">"
											+"<Identifier id=\"Saturimeterservice\" />"
											+"<DeviceUse>"
												+"<Identifier id=\"device\" />"
											+"</DeviceUse>"
										+"</SingleServiceDecl>"
									+"</ServiceDecl>"
						+"<ServiceDecl><Identifier id=\"DisplayService\" /><SingleServiceDecl urnSuffix=\"/displayservice\"><Identifier id=\"displayservice\" /><DeviceUse><Identifier id=\"device2\" /></DeviceUse></SingleServiceDecl></ServiceDecl>"
								+"</ServiceDeclList>"
								+"<ConnectionDeclList>"
						+"<ConnectionDecl><ServiceUse><Identifier id=\"SaturimeterService\" /></ServiceUse><ThisService /></ConnectionDecl>" 
						+"<ConnectionDecl><ServiceUse><Identifier id=\"DisplayService\" /></ServiceUse><ThisService /></ConnectionDecl>" 
								+"</ConnectionDeclList>"
								+"<EventHandlerScript>"
									+"<VariableList />"
									+"<EventHandlerList>"
										+"<EventHandlerClause commandName=\"HEARTRATE\">"
											+"<ServiceUse><Identifier id=\"SaturimeterService\" /></ServiceUse><CommandInfo id=\"HEARTRATE\" direction=\"out\">"
												+"<ParamInfo id=\"rate\" type=\"text/plain\" dataRef=\"0\" /></CommandInfo>"
												//SendMessage
												+"<SendMessageAction command=\"Show\"><ServiceUse><Identifier id=\"DisplayService\" /></ServiceUse>"
												+"<ParamUse name=\"rate\" />"
												+"</SendMessageAction>" 
						+"</EventHandlerClause>" 
												
										+"</EventHandlerList>"
												+"</EventHandlerScript>"
											+"</AssemblyInfo>"
										+"</AssemblyDescriptor>"; 
	}
}
