/*
 * Builds a tile whose device context wraps a UDP context around the tile's own IRMediaManager,
 * then starts the tile's services and, if present, an assembly. The LED states live in an array
 * that the services set and the peer reads on repaint. Stopping and attaching or detaching the UDP
 * gateway are handed to scheduler threads rather than run on the caller's thread.
 */
package ist.palcom.services.tilessimulator;

import ist.palcom.assemblies.AssemblyDeviceContext;
import ist.palcom.assemblies.AssemblyParser;
import ist.palcom.assembly.manager.AssemblyManager;
import ist.palcom.assembly.manager.NewResourceManager;
import ist.palcom.device.AbstractDevice;
import ist.palcom.device.DeviceContext;
import ist.palcom.device.DeviceIO;
import ist.palcom.device.UDPDeviceContext;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.resource.descriptor.DeviceID;
import ist.palcom.resource.descriptor.PRDAssemblyD;
import ist.palcom.services.AbstractService;
import ist.palcom.services.tilessimulator.communication.IRMediaManager;
import ist.palcom.services.tilessimulator.gui.Pool;
import ist.palcom.services.tilessimulator.gui.TilePeer;
import ist.palcom.services.tilessimulator.services.ConnectivityService;
import ist.palcom.services.tilessimulator.services.LEDService;
import ist.palcom.services.tilessimulator.services.TouchService;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * A simulated tile: a device that talks infrared with the tiles beside it in the Pool (through its
 * IRMediaManager), with four LEDs (LEDService), touch (TouchService) and its connectivity
 * (ConnectivityService). Its device IO, registered in the Pool under its IR interface ID, takes
 * the frames of its neighbours and the touches of the Pool window.
 * <p>
 * A tile whose name has an assembly, "assemblies/&lt;name&gt;.ass" next to this class, runs it with
 * an assembly manager.
 */
public class Tile extends AbstractDevice {

	/**
	 * Shared by all tiles and incremented before use, so the first tile gets "IR1", the second
	 * "IR2", and so on.
	 */
	private static int interfaceCount = 0;

	private TilePeer peer;

	/**
	 * All four start off; indices outside 0..3 throw ArrayIndexOutOfBoundsException in getLed and
	 * setLed.
	 */
	private boolean[] leds = new boolean[4];

	private AbstractService[] services;

	public Tile(DeviceID deviceID, TilePeer peer) {
		super(deviceID);
		this.peer = peer;
	}

	protected DeviceContext createDeviceContext(DeviceID deviceID, PalcomScheduler scheduler) {
		DeviceIO deviceIO = new DeviceIO(scheduler);
		IRMediaManager ir = new IRMediaManager(scheduler, "IR" + (++interfaceCount), deviceIO);
		// The IR manager is the media manager of this context, which getIRMediaManager relies on
		// when it casts.
		DeviceContext context = new AssemblyDeviceContext(new UDPDeviceContext(deviceID, scheduler, ir));
		context.setDeviceIO(deviceIO);
		// Under this ID the Pool finds the device IO to which it delivers neighbours' frames and
		// the window's touches.
		Pool.getInstance().registerDeviceIO(ir.getInterfaceID(), deviceIO);
		return context;
	}

	protected void initDevice() throws IOException {
		super.initDevice();
		services = new AbstractService[] { new LEDService(context, this), new TouchService(context, this),
				new ConnectivityService(context) };
		// Services are added and started in array order; stopDevice stops them in the same order.
		for (int i = 0; i < services.length; i++) {
			context.addServiceAtDeviceLevel(services[i]);
			services[i].start();
		}
		// The resource path is relative to this class's package; with no such file the tile runs
		// without an assembly.
		InputStream in = Tile.class.getResourceAsStream("assemblies/" + getName() + ".ass");
		if (in != null) {
			// With the "\A" delimiter, next returns the whole stream as one token; an empty file
			// makes next throw NoSuchElementException.
			String xml = new Scanner(in, "ISO-8859-1").useDelimiter("\\A").next();
			in.close();
			// The resource manager is set on the context and started before the assembly manager.
			NewResourceManager resourceManager = new NewResourceManager(context, "ResourceManager");
			((AssemblyDeviceContext) context).setResourceManager(resourceManager);
			context.addServiceAtDeviceLevel(resourceManager);
			resourceManager.start();
			AssemblyManager assemblyManager = new AssemblyManager(context, "AssemblyManager");
			((AssemblyDeviceContext) context).setAssemblyManager(assemblyManager);
			context.addServiceAtDeviceLevel(assemblyManager);
			assemblyManager.start();
			// Only version 0 of the parsed assembly is loaded.
			assemblyManager.loadAssembly(((PRDAssemblyD) AssemblyParser.parseAssemblyXML(xml)).getPRDAssemblyVer(0));
		}
	}

	protected void stopDevice() throws IOException {
		AssemblyDeviceContext assemblyContext = (AssemblyDeviceContext) context;
		// A non-null assembly manager means initDevice found an assembly, so the resource manager
		// is set too; the assembly manager is stopped first.
		if (assemblyContext.getAssemblyManager() != null) {
			assemblyContext.getAssemblyManager().stop();
			((AbstractService) assemblyContext.getResourceManager()).stop();
		}
		// The null check lets stopDevice run even if initDevice never created the services.
		for (int i = 0; services != null && i < services.length; i++) {
			services[i].stop();
		}
		super.stopDevice();
	}

	/**
	 * Stops the device from one of its own threads; run returns then.
	 */
	public void stop() {
		context.getScheduler().scheduleThread(new PalcomPriorityThread() {
			public void run() {
				try {
					stopDevice();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public String getIRInterfaceID() {
		return getIRMediaManager().getInterfaceID();
	}

	private IRMediaManager getIRMediaManager() {
		return (IRMediaManager) context.getMediaManager();
	}

	public String getName() {
		return context.getName();
	}

	public DeviceID getDeviceID() {
		return context.getDeviceInfo().getDeviceID();
	}

	public int getLEDCount() {
		return leds.length;
	}

	public boolean getLed(int i) {
		return leds[i];
	}

	public void setLed(int i, boolean on) {
		leds[i] = on;
	}

	public void repaint() {
		peer.repaint();
	}

	public void attachGateway() {
		// The gateway is attached and detached on a scheduler thread, as stopDevice is.
		context.getScheduler().scheduleThread(new PalcomPriorityThread() {
			public void run() {
				getIRMediaManager().attachGateway();
			}
		});
	}

	public void detachGateway() {
		context.getScheduler().scheduleThread(new PalcomPriorityThread() {
			public void run() {
				getIRMediaManager().detachGateway();
			}
		});
	}
}
