/*
 * Reads the assembly file named by the first argument, parses it, builds an AssemblerDevice whose
 * context is an AssemblyDeviceContext, and runs it. During initialisation the device creates a
 * resource manager and then an assembly manager, registers and starts each of them as a
 * device-level service, and loads the first version of the assembly. Stopping goes the other way
 * round.
 */
package ist.palcom.assembly.commandline;

import ist.palcom.assemblies.AssemblyDeviceContext;
import ist.palcom.assemblies.AssemblyParser;
import ist.palcom.assembly.manager.AssemblyManager;
import ist.palcom.assembly.manager.NewResourceManager;
import ist.palcom.device.AbstractUDPDevice;
import ist.palcom.device.DeviceContext;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.resource.descriptor.DeviceID;
import ist.palcom.resource.descriptor.PRDAssemblyD;
import ist.palcom.resource.descriptor.PRDAssemblyVer;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Runs the assembly of a file as a device of its own: java CommandLineAssembler file.ass. The
 * constructor returns when the device stops.
 */
public class CommandLineAssembler {

	public CommandLineAssembler(String[] args) throws IOException {
		if (args.length < 1)
			throw new IllegalArgumentException("usage: CommandLineAssembler <assembly file>");
		StringBuilder xml = new StringBuilder();
		BufferedReader reader = new BufferedReader(new FileReader(args[0]));
		String line;
		// Lines are joined with no separator, so a word broken across two lines of the file is
		// read as one word.
		while ((line = reader.readLine()) != null)
			xml.append(line);
		reader.close();
		// The file must hold an AssemblyDescriptor, since a bare AssemblyInfo fails the cast, and
		// only the version at index 0 is run.
		PRDAssemblyVer assemblyVer = ((PRDAssemblyD) AssemblyParser.parseAssemblyXML(xml.toString())).getPRDAssemblyVer(0);
		AssemblerDevice device = new AssemblerDevice(new DeviceID("X:assembler_" + assemblyVer.getName()), assemblyVer);
		device.setName("Assembler " + assemblyVer.getName());
		System.out.println("Running assembly " + assemblyVer.getName());
		device.run();
	}

	public static void main(String[] args) throws IOException {
		new CommandLineAssembler(args);
	}

	/**
	 * A device with a resource manager and an assembly manager that loads the assembly.
	 */
	public static class AssemblerDevice extends AbstractUDPDevice {
		private PRDAssemblyVer assemblyVer;
		private NewResourceManager resourceManager;
		private AssemblyManager assemblyManager;

		public AssemblerDevice(DeviceID deviceID, PRDAssemblyVer assemblyVer) {
			super(deviceID);
			this.assemblyVer = assemblyVer;
		}

		protected DeviceContext createDeviceContext(DeviceID deviceID, PalcomScheduler scheduler) {
			return new AssemblyDeviceContext(super.createDeviceContext(deviceID, scheduler));
		}

		protected void initDevice() throws IOException {
			super.initDevice();
			// The resource manager is created and put into the context before the assembly manager
			// exists, because each assembly it loads reads the resource manager from this context.
			resourceManager = new NewResourceManager(context, "ResourceManager");
			((AssemblyDeviceContext) context).setResourceManager(resourceManager);
			context.addServiceAtDeviceLevel(resourceManager);
			resourceManager.start();
			assemblyManager = new AssemblyManager(context, "AssemblyManager");
			((AssemblyDeviceContext) context).setAssemblyManager(assemblyManager);
			context.addServiceAtDeviceLevel(assemblyManager);
			assemblyManager.start();
			assemblyManager.loadAssembly(assemblyVer);
		}

		public AssemblyManager getAssemblyManager() {
			return assemblyManager;
		}

		protected void stopDevice() throws IOException {
			// The assembly manager stops first, so its assemblies can request their disconnections
			// while the resource manager is still running.
			assemblyManager.stop();
			resourceManager.stop();
			super.stopDevice();
		}
	}
}
