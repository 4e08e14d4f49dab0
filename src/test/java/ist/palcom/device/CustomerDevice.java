/*
 * A test device wrapping one customer service and a Listener thread that reacts to discovery,
 * proxy and command events. Tests call find, invoke and disconnect, which queue work onto the
 * device's scheduler rather than running it on the caller's thread. The Listener finds the device
 * by name, asks for its service list, connects to the matching service, and remembers the
 * resulting proxy. Everything observed is pushed onto one queue, read in order through next().
 * start() must come before stop(), and invoke/disconnect need a proxy, so they only work after
 * "connected" was seen.
 */
package ist.palcom.device;

import ist.palcom.discovery.CommandEvent;
import ist.palcom.discovery.InfoEvent;
import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.resource.descriptor.Command;
import ist.palcom.resource.descriptor.DeviceID;
import ist.palcom.resource.descriptor.LocalSID;
import ist.palcom.resource.descriptor.PRDDevice;
import ist.palcom.resource.descriptor.PRDService;
import ist.palcom.resource.descriptor.PRDServiceList;
import ist.palcom.resource.descriptor.ServiceProxy;
import ist.palcom.services.AbstractService;
import ist.palcom.services.ServiceProxyEvent;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * A device with one customer service, for tests: it can find a service by device and service
 * name and connect to it, invoke a command with one "value" parameter on the service it is
 * connected to, and disconnect. What it sees goes into a queue: the LocalSID it found,
 * "connected"/"disconnected", and the value of each command that comes back.
 */
public class CustomerDevice extends AbstractUDPDevice {

	public final AbstractService service;
	/**
	 * Holds, in arrival order, LocalSID strings, "connected"/"disconnected" and returned command
	 * values.
	 */
	private final BlockingQueue seen = new LinkedBlockingQueue();
	private final Listener listener = new Listener();
	private DeviceRunner runner;
	private String deviceName;
	private String serviceName;
	/**
	 * Set by the Listener when the service becomes active; read by invoke and disconnect on
	 * scheduler threads.
	 */
	private ServiceProxy proxy;

	public CustomerDevice(String deviceID) throws IOException {
		super(new DeviceID(deviceID));
		service = new AbstractService(context, "Customer", false, true, (byte) '1', "P1", false, "1", "test");
	}

	/**
	 * The service is added and started before the device itself initialises; the proxy listener is
	 * attached and the Listener scheduled afterwards.
	 */
	protected void initDevice() throws IOException {
		context.addServiceAtDeviceLevel(service);
		service.start();
		super.initDevice();
		service.addServiceProxyListener(listener);
		context.getScheduler().scheduleThread(listener);
	}

	protected void stopDevice() throws IOException {
		service.stop();
		super.stopDevice();
	}

	public void start() {
		// DeviceRunner starts the device's thread at once.
		runner = new DeviceRunner(this);
	}

	public boolean stop() throws InterruptedException {
		return runner.stop();
	}

	/** The next thing seen, waiting up to ten seconds. */
	public Object next() throws InterruptedException {
		Object o = seen.poll(10, TimeUnit.SECONDS);
		if (o == null)
			throw new AssertionError("nothing seen");
		return o;
	}

	/** Finds the service on the named device and connects to it. */
	public void find(final String deviceName, final String serviceName) {
		// Names are stored on the scheduler before subscribing, so the Listener compares incoming
		// devices against them.
		inScheduler(new Runnable() {
			public void run() {
				CustomerDevice.this.deviceName = deviceName;
				CustomerDevice.this.serviceName = serviceName;
				context.getResourceManager2().updatePRDDeviceReceiver(listener);
			}
		});
	}

	public void invoke(final String command, final String value) {
		inScheduler(new Runnable() {
			public void run() {
				// proxy stays null until an active ServiceProxyEvent arrives.
				Command c = (Command) proxy.findItem(command);
				c.getParam("value").setData(value.getBytes());
				c.invoke();
			}
		});
	}

	public void disconnect() {
		inScheduler(new Runnable() {
			public void run() {
				try {
					service.disconnectFrom(proxy.getLocalSID());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Wraps r in a one-shot priority thread in this device's scheduler.
	 */
	private void inScheduler(final Runnable r) {
		context.getScheduler().scheduleThread(new PalcomPriorityThread() {
			public void run() {
				r.run();
			}
		});
	}

	private class Listener extends PalcomPriorityThread {
		public void run() {
			while (true) {
				Event e = waitEvent();
				if (e instanceof InfoEvent && ((InfoEvent) e).getInfo() instanceof PRDDevice) {
					PRDDevice d = (PRDDevice) ((InfoEvent) e).getInfo();
					// Only a kept PRDDevice with the wanted name triggers a request for its
					// service list.
					if (d.getName() != null && d.getName().equals(deviceName) && ((InfoEvent) e).infoShouldBeKept())
						context.getResourceManager2().updatePRDServiceListReceiver(d.getDeviceID(), this);
				} else if (e instanceof InfoEvent && ((InfoEvent) e).getInfo() instanceof PRDServiceList) {
					PRDServiceList list = (PRDServiceList) ((InfoEvent) e).getInfo();
					for (int i = 0; i < list.getNumPRDServiceListItem(); i++) {
						PRDService s = (PRDService) list.getPRDServiceListItem(i);
						if (s.getName().equals(serviceName)) {
							// Clearing the name stops later lists, or later items of this one,
							// from connecting again, since no name equals null.
							serviceName = null;
							seen.add(s.getLocalSID().toString());
							service.connectTo(s.getLocalSID());
						}
					}
				} else if (e instanceof ServiceProxyEvent) {
					ServiceProxyEvent spe = (ServiceProxyEvent) e;
					// Registering for out commands is what turns echoed commands into
					// CommandEvents below.
					if (spe.isActive()) {
						proxy = spe.getServiceProxy();
						proxy.addOutCommandReceiver(this);
					}
					seen.add(spe.isActive() ? "connected" : "disconnected");
				} else if (e instanceof CommandEvent) {
					// Each returned command yields the bytes of its "value" parameter as a string.
					seen.add(new String(((CommandEvent) e).getCommand().getParam("value").getData()));
				}
			}
		}
	}
}
