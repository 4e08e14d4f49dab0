/*
 * Starts an echo device and a watching device, and has a thread on the watcher's scheduler listen
 * through its ResourceAddressingManager. The thread first hears device addresses, and once it sees
 * the echo device it asks for that device's services; each device found and each service address
 * goes into a queue that the test reads with a timeout.
 */
package ist.palcom.resourceAddressing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ist.palcom.device.DeviceRunner;
import ist.palcom.device.GenericDevice;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.resource.descriptor.DeviceAddress;
import ist.palcom.resource.descriptor.DeviceID;
import ist.palcom.resource.descriptor.ServiceAddress;
import ist.palcom.services.echo.EchoDevice;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * A device listens through its resource addressing manager for the devices on loopback and then
 * for the services of the echo device.
 */
public class ResourceAddressingManagerTest {

	@Test
	public void reportsDevicesAndTheirServicesAsAddresses() throws Exception {
		final String echoID = "X:ratest-echo" + DeviceRunner.RUN;
		DeviceRunner echoRunner = new DeviceRunner(new EchoDevice(new DeviceID(echoID)));
		final GenericDevice watcher = new GenericDevice(new DeviceID("X:ratest-watcher" + DeviceRunner.RUN), "Watcher");
		DeviceRunner watcherRunner = new DeviceRunner(watcher);
		final BlockingQueue found = new LinkedBlockingQueue();
		watcher.getDeviceContext().getScheduler().scheduleThread(new PalcomPriorityThread() {
			public void run() {
				ResourceAddressingManager manager = watcher.getDeviceContext().getResourceAddressingManager();
				// This thread itself is the receiver, so device reports arrive as events at its
				// waitEvent.
				manager.listenForDevices(this);
				boolean asked = false;
				while (true) {
					// Every event this thread gets is cast to AInfoEvent, so it must be the only
					// source of events for the thread.
					AInfoEvent event = (AInfoEvent) waitEvent();
					if (event.getInfo() instanceof DeviceAddress) {
						DeviceAddress device = (DeviceAddress) event.getInfo();
						// The asked flag makes only the first report of the echo device start
						// listening for services, so later reports of the same device do not
						// subscribe again.
						if (!asked && device.matches(new DeviceID(echoID))) {
							asked = true;
							found.add(device.getPRDDevice().getDeviceID().toString());
							manager.listenForServices(this, device);
						}
					} else if (event.getInfo() instanceof ServiceAddress) {
						ServiceAddress service = (ServiceAddress) event.getInfo();
						found.add(service.getLocalSID() + " " + service.getPRDService().getName());
					}
				}
			}
		});
		// A poll that times out gives null and so fails this comparison.
		assertEquals(echoID, found.poll(10, TimeUnit.SECONDS));
		// The service's local SID prints as the device id followed by "/1".
		assertEquals(echoID + "/1 EchoService", found.poll(10, TimeUnit.SECONDS));
		assertTrue(watcherRunner.stop());
		assertTrue(echoRunner.stop());
	}
}
