/*
 * Runs a device that hosts a resource manager, an assembly manager and the belt sensor service,
 * then loads a fixed assembly into the manager. The assembly forwards the service's heart-rate and
 * breathing-rate commands to two display devices. createDeviceContext builds the
 * AssemblyDeviceContext that initDevice later casts to when it registers the managers. initDevice
 * then parses the XML from getAssemblyScript and loads its first version.
 */
package ist.palcom.services.biobelt;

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

public class BioBeltDevice extends AbstractDevice {
    BioBeltService BioBeltService; //create a variable Service
    BreathingInspectionService BreathingInspectionService; //create a variable Service
    private static String assemblyScriptTemplate;
    private String interfaceID;

    /**
     * Only passes the ID to the base class; services and managers are built later in initDevice.
     */
    public BioBeltDevice(DeviceID deviceID) {
        super(deviceID);
    }

    /**
     * The resource manager is registered on the context before the assembly manager is built, so
     * the manager is created on a context that already holds it. super.initDevice runs only after
     * all three services are added and started, and the script is loaded last.
     */
    @Override
    protected void initDevice() throws IOException {
        //The resource manager is needed
        NewResourceManager rm = new NewResourceManager(context, "ResourceManager");
        ((AssemblyDeviceContext) context).setResourceManager(rm);
        context.addServiceAtDeviceLevel(rm); //connecting the resource manager to the device
        // Started right after registration, so the resource manager is running before the assembly
        // manager is created.
        rm.start();

        //Here the A. Manager is running
        AssemblyManager am = new AssemblyManager((AssemblyDeviceContext) context, "AssemblyManager");
        ((AssemblyDeviceContext) context).setAssemblyManager(am);
        context.addServiceAtDeviceLevel(am);
        am.start();

        //Here the service added
        BioBeltService = new BioBeltService(context);
        // Building BioBeltService opens four listening sockets on ports 2010, 2020, 2030 and 2040.
        // Each waits up to 100 ms for a client, so this line can take about 400 ms. If a port is
        // taken, that listener stays without a socket.
        context.addServiceAtDeviceLevel(BioBeltService);
        // Schedules the service's loop thread, which emits new TEMPERATURE, HEARTRATE,
        // BREATHINGRATE and ACCELEROMETER values once per second.
        BioBeltService.start();

        super.initDevice();

        //Parsing the assembly script into the assembly manager
        PRDAssemblyD assemblyDescriptor = (PRDAssemblyD) AssemblyParser.parseAssemblyXML(getAssemblyScript());
        System.out.println("script is now parsed");
        // Index 0 takes the first assembly version in the descriptor. The script holds just one
        // AssemblyInfo element.
        PRDAssemblyVer assemblyInfo = assemblyDescriptor.getPRDAssemblyVer(0);

        System.out.println("Assembly info collected from A. Descriptor.");
        // From here on, the manager's event handlers turn this device's out commands into Show
        // messages to the displays.
        am.loadAssembly(assemblyInfo);
        System.out.println("Script now loaded!");

    }

    @Override
    protected void stopDevice() throws IOException {
        // Terminates the loop thread before the base class stops, so no new values are sent during
        // shutdown.
        BioBeltService.stop();
        super.stopDevice();
    }

    private static Random rand = new Random();

    /**
     * Gives the hex form of a random int, for example 255 gives "ff" and -1 gives "ffffffff".
     * Negative values appear as eight hex digits.
     */
    private String makeNewinterfaceID() {
        return Integer.toHexString(rand.nextInt());
    }

    /**
     * Builds a fresh interface ID on each call. The UDP context is wrapped in an
     * AssemblyDeviceContext, and initDevice relies on that type when it casts context. The result
     * is stored in the context field as well as returned.
     */
    @Override
    protected DeviceContext createDeviceContext(DeviceID deviceID, PalcomScheduler scheduler) {
        interfaceID = makeNewinterfaceID();
        context = new AssemblyDeviceContext(new UDPDeviceContext(deviceID, scheduler));
        System.out.println("createDeviceContext");
        return context;
    }

    /**
     * Looks the ID up twice in the device info, once for the console line and once for the return
     * value.
     */
    public DeviceID getDeviceID()
    {
        System.out.println("get device ID" + super.getDeviceInfo().getDeviceID());
        return super.getDeviceInfo().getDeviceID();
    }

    public static void main(String[] args) {
        BioBeltDevice device = new BioBeltDevice(new DeviceID("A:palcom://BioBeltdevice"));
        device.setName("BioBeltDevice");
        System.out.println("Now running the BioBelt");
        device.run();
    }

    /**
     * Gives one fixed XML assembly on each call. It declares three devices: this one and two
     * displays. Each contributes one service, and each service is connected to the assembly
     * itself. Two event handlers follow. HEARTRATE from BioBeltService is sent as Show to
     * DisplayService, and BREATHINGRATE is sent as Show to DisplayService2. Each handler passes
     * the "value" parameter unchanged. TEMPERATURE and ACCELEROMETER have no clause, so the
     * assembly does not forward them.
     */
    public String getAssemblyScript() {
        System.out.println("getAssemblyScript");
        // The tab characters between elements are only whitespace for the parser. The same display
        // service suffix is declared for two separate devices, which keeps the two displays apart
        // as DisplayService and DisplayService2.
        return "<?xml version='1.0' encoding='ISO-8859-1' ?>" +
                "<!DOCTYPE AssemblyDescriptor SYSTEM \"palcom.dtd\">" +
                "<AssemblyDescriptor format=\"2\" name=\"biodisplay_template\" version=\"urn:palcom://devdsnvdnsvdnvsd1131b38380573f32;1868954\">" +
                "\t\t\t<AssemblyInfo format=\"2\" name=\"biodisplay_template\" version=\"urn:palcom://devdsnvdnsvdnvsd1131b38380573f32;1868954;;;1.0;urn:palcom://devdsnvdnsvdnvsd1131b38380573f32;1868954\" released=\"true\">" +
                "\t\t\t<DeviceDeclList>" +

                "\t\t\t\t<DeviceDecl urn=\"urn:palcom://BioBeltdevice\">" + //BioBeltDevice
                "\t\t\t\t\t<Identifier id=\"device\" />" +
                "\t\t\t\t</DeviceDecl>" +

                "\t\t\t\t<DeviceDecl urn=\"urn:palcom://fc85819e073c7b7d\">" + //First display
                "\t\t\t\t\t<Identifier id=\"device2\" />" +
                "\t\t\t\t</DeviceDecl>" +

                "\t\t\t\t<DeviceDecl urn=\"urn:palcom://248105805b4accf5\">" + //Second display
                "\t\t\t\t\t<Identifier id=\"device3\" />" +
                "\t\t\t\t</DeviceDecl>" +

                "\t\t\t</DeviceDeclList>" +

                "\t\t\t<ServiceDeclList>" + //One service from each of the three devices
                "\t\t\t\t<ServiceDecl>" +
                "\t\t\t\t\t<Identifier id=\"BioBeltService\" />" +
                "\t\t\t\t\t\t<SingleServiceDecl urnSuffix=\"/BioBeltservice\">" +
                "\t\t\t\t\t\t\t<Identifier id=\"BioBeltservice\" />" +
                "\t\t\t\t\t\t\t\t<DeviceUse>" +
                "\t\t\t\t\t\t\t\t\t<Identifier id=\"device\" />" +
                "\t\t\t\t\t\t\t\t</DeviceUse>" +
                "\t\t\t\t\t\t</SingleServiceDecl>" +
                "\t\t\t\t</ServiceDecl>" +

                "\t\t\t\t<ServiceDecl>" +
                "\t\t\t\t\t<Identifier id=\"DisplayService\" />" +
                "\t\t\t\t\t\t<SingleServiceDecl urnSuffix=\"/displayservice\">" +
                "\t\t\t\t\t\t\t<Identifier id=\"displayservice\" />" +
                "\t\t\t\t\t\t\t\t<DeviceUse>" +
                "\t\t\t\t\t\t\t\t\t<Identifier id=\"device2\" />" +
                "\t\t\t\t\t\t\t\t</DeviceUse>" +
                "\t\t\t\t\t\t</SingleServiceDecl>" +
                "\t\t\t\t</ServiceDecl>" +

                "\t\t\t\t<ServiceDecl>" + //Connected to the second display
                "\t\t\t\t\t<Identifier id=\"DisplayService2\" />" +
                "\t\t\t\t\t\t<SingleServiceDecl urnSuffix=\"/displayservice\">" +
                "\t\t\t\t\t\t\t<Identifier id=\"displayservice\" />" +
                "\t\t\t\t\t\t\t\t<DeviceUse>" +
                "\t\t\t\t\t\t\t\t\t<Identifier id=\"device3\" />" +
                "\t\t\t\t\t\t\t\t</DeviceUse>" +
                "\t\t\t\t\t\t</SingleServiceDecl>" +
                "\t\t\t\t</ServiceDecl>" +

                "\t\t\t</ServiceDeclList>" +

                "\t\t\t<ConnectionDeclList>" +

                "\t\t\t\t<ConnectionDecl>" +
                "\t\t\t\t\t<ServiceUse>" +
                "\t\t\t\t\t\t<Identifier id=\"BioBeltService\" />" +
                "\t\t\t\t\t</ServiceUse>" +
                "\t\t\t\t\t<ThisService />" +
                "\t\t\t\t</ConnectionDecl>" +

                "\t\t\t\t<ConnectionDecl>" +
                "\t\t\t\t\t<ServiceUse>" +
                "\t\t\t\t\t\t<Identifier id=\"DisplayService\" />" +
                "\t\t\t\t\t</ServiceUse>" +
                "\t\t\t\t\t<ThisService />" +
                "\t\t\t\t</ConnectionDecl>" +

                "\t\t\t\t<ConnectionDecl>" +
                "\t\t\t\t\t<ServiceUse>" +
                "\t\t\t\t\t\t<Identifier id=\"DisplayService2\" />" +
                "\t\t\t\t\t</ServiceUse>" +
                "\t\t\t\t\t<ThisService />" +
                "\t\t\t\t</ConnectionDecl>" +

                "\t\t\t</ConnectionDeclList>" +

                "\t\t\t<EventHandlerScript>" +

                "\t\t\t\t<VariableList />" +

                "\t\t\t\t\t<EventHandlerList>" +

                "\t\t\t\t\t\t<EventHandlerClause commandName=\"HEARTRATE\">" +
                "\t\t\t\t\t\t\t<ServiceUse>" +
                "\t\t\t\t\t\t\t\t<Identifier id=\"BioBeltService\" />" +
                "\t\t\t\t\t\t\t</ServiceUse>" +
                "\t\t\t\t\t\t\t<CommandInfo id=\"HEARTRATE\" direction=\"out\">" +
                "\t\t\t\t\t\t\t\t<ParamInfo id=\"value\" type=\"text/plain\" dataRef=\"0\" />" +
                "\t\t\t\t\t\t\t</CommandInfo>" +
                "\t\t\t\t\t\t\t<SendMessageAction command=\"Show\">" +
                "\t\t\t\t\t\t\t\t<ServiceUse>" +
                "\t\t\t\t\t\t\t\t\t<Identifier id=\"DisplayService\" />" +
                "\t\t\t\t\t\t\t\t</ServiceUse>" +
                "\t\t\t\t\t\t\t\t<ParamUse name=\"value\" />" +
                "\t\t\t\t\t\t\t</SendMessageAction>" +
                "\t\t\t\t\t\t</EventHandlerClause>" +

                "\t\t\t\t\t\t<EventHandlerClause commandName=\"BREATHINGRATE\">" + //BreathingRate service from Belt system
                "\t\t\t\t\t\t\t<ServiceUse>" +
                "\t\t\t\t\t\t\t\t<Identifier id=\"BioBeltService\" />" +
                "\t\t\t\t\t\t\t</ServiceUse>" +
                "\t\t\t\t\t\t\t<CommandInfo id=\"BREATHINGRATE\" direction=\"out\">" +
                "\t\t\t\t\t\t\t\t<ParamInfo id=\"value\" type=\"text/plain\" dataRef=\"0\" />" +
                "\t\t\t\t\t\t\t</CommandInfo>" +
                "\t\t\t\t\t\t\t<SendMessageAction command=\"Show\">" +
                "\t\t\t\t\t\t\t\t<ServiceUse>" +
                "\t\t\t\t\t\t\t\t\t<Identifier id=\"DisplayService2\" />" + //Displays to second screen
                "\t\t\t\t\t\t\t\t</ServiceUse>" +
                "\t\t\t\t\t\t\t\t<ParamUse name=\"value\" />" +
                "\t\t\t\t\t\t\t</SendMessageAction>" +
                "\t\t\t\t\t\t</EventHandlerClause>" +

                "\t\t\t\t\t</EventHandlerList>" +
                "\t\t\t\t</EventHandlerScript>" +
                "\t\t\t</AssemblyInfo>" +
                "\t\t</AssemblyDescriptor>";
    }
}
