/*
 * Simulated laptop that runs assemblies: its device context is wrapped as an
 * AssemblyDeviceContext, and initDevice starts a resource manager, a CoordinateStufferService and
 * an AssemblyManager, then loads the GeoTagger.ass assembly from the class path. The constructor
 * builds the stuffer and the assembly manager, initDevice registers and starts them, and
 * stopDevice stops them before the inherited shutdown.
 */
package ist.palcom.simulated.geotagger;

import ist.palcom.assemblies.AssemblyDeviceContext;
import ist.palcom.assemblies.AssemblyParser;
import ist.palcom.assemblies.IResourceManager;
import ist.palcom.assembly.manager.AssemblyManager;
import ist.palcom.assembly.manager.NewResourceManager;
import ist.palcom.device.AbstractUDPDevice;
import ist.palcom.device.DeviceContext;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.resource.descriptor.DeviceID;
import ist.palcom.resource.descriptor.PRDAssemblyD;
import ist.palcom.resource.descriptor.ServiceID;
import ist.palcom.resource.descriptor.ServiceInstanceID;
import ist.palcom.services.AbstractService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Laptop extends AbstractUDPDevice {

  private static final String ASSEMBLY_FILE_NAME = "GeoTagger.ass";
  private CoordinateStufferService stufferService;
  private AssemblyManager assemblyManager;

  public Laptop(DeviceID deviceID) {
    super(deviceID);

    try {
      // Create the service stuffer which inserts geographical coordinates to an image
      stufferService = new CoordinateStufferService(context);
      ServiceID sid = stufferService.getServiceID();
      // The first stuffer only yields its service ID; the registered instance is rebuilt with an
      // instance ID from this device's ID and a fresh instance number.
      ServiceInstanceID siid = new ServiceInstanceID(deviceID, sid, context.getNewInstanceNumber(sid));
      stufferService = new CoordinateStufferService(context, siid);

      assemblyManager = new AssemblyManager(getDeviceContext(), "AssemblyManager");
    } catch (IOException e) {
      // An IOException is only printed, so stufferService may still hold the first instance, or
      // either field may be null, when initDevice runs.
      e.printStackTrace();
    }
  }

  @Override
  protected DeviceContext createDeviceContext(DeviceID deviceID, PalcomScheduler scheduler) {
    // Wrapping the inherited context is what lets initDevice cast getDeviceContext() to
    // AssemblyDeviceContext to set the resource manager.
    return new AssemblyDeviceContext(super.createDeviceContext(deviceID, scheduler));
  }

  /**
   * Creates and starts a NewResourceManager for the used DeviceContext and sets it on the context.
   * 
   * @throws IOException
   */
  @Override
  protected void initDevice() throws IOException {
    super.initDevice();

    // Create and start resource manager
    IResourceManager resourceService = new NewResourceManager(getDeviceContext(), "ResourceManager");
    // The resource manager is registered, attached to the assembly context and started so it is in
    // place before the assembly manager starts and the assembly is loaded.
    getDeviceContext().addServiceAtDeviceLevel((AbstractService) resourceService);
    ((AssemblyDeviceContext) getDeviceContext()).setResourceManager(resourceService);
    ((AbstractService) resourceService).start();

    context.addServiceAtDeviceLevel(stufferService);

    context.addServiceAtDeviceLevel(assemblyManager);

    stufferService.start();

    assemblyManager.start();
    // Only version index 0 of the parsed descriptor is loaded, and only after the assembly manager
    // has been started.
    assemblyManager.loadAssembly(readAssemblyDescriptor().getPRDAssemblyVer(0));

  }

  @Override
  protected void stopDevice() throws IOException {
    stufferService.stop();
    assemblyManager.stop();

    super.stopDevice();
  }

  /**
   * Reads the GeoTagger.ass assembly descriptor.
   * 
   * @return the assembly descriptor
   * @throws IOException
   */
  private PRDAssemblyD readAssemblyDescriptor() throws IOException {

    InputStream is = Laptop.class.getResourceAsStream(ASSEMBLY_FILE_NAME);

    // Read file
    StringBuilder xmlBuilder = new StringBuilder();
    BufferedReader br = new BufferedReader(new InputStreamReader(is));
    String line = br.readLine();

    while (line != null) {
      // Lines are joined with no separator, so the parser receives the XML as one line and text
      // split across two lines is glued directly together.
      xmlBuilder.append(line);
      line = br.readLine();
    }
    br.close();

    // The parsed result is cast to PRDAssemblyD, so the file must describe an assembly.
    return (PRDAssemblyD) AssemblyParser.parseAssemblyXML(xmlBuilder.toString());
  }

}
