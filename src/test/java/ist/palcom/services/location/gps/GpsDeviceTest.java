package ist.palcom.services.location.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ist.palcom.device.AbstractDevice;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.resource.descriptor.Command;
import ist.palcom.services.AbstractService;
import ist.palcom.services.location.gpsparser.GPSParserDevice;
import ist.palcom.services.location.palgeoconversion.GeoConverterDevice;

import java.util.Iterator;

import org.junit.Test;

/**
 * GpsDevice replaying its recorded route, GPSParserDevice and GeoConverterDevice, each running its
 * own threads (off the network, where their fixed IDs would meet those of other test runs): what
 * one sends out is handed to the next as examples/gps-position.ass does, and the converter sends
 * the UTM coordinates of the route as text.
 */
public class GpsDeviceTest {

	static AbstractService start(final AbstractDevice device, String serviceName) throws Exception {
		Thread scheduler = new Thread() {
			public void run() {
				device.getDeviceContext().getScheduler().run();
			}
		};
		scheduler.setDaemon(true);
		scheduler.start();
		for (Iterator i = device.getDeviceContext().serviceIterator(); i.hasNext();) {
			AbstractService s = (AbstractService) i.next();
			if (s.getServiceInfo().getName().equals(serviceName))
				return s;
		}
		throw new AssertionError(serviceName);
	}

	/** Invokes the command on the service's own proxy with the given values, on its scheduler, and waits for the reply's first value. */
	static byte[][] pass(AbstractDevice device, AbstractService service, final String in, final byte[][] values, String out) throws Exception {
		final Command command = (Command) service.getServiceProxy().findItem(in);
		Command reply = (Command) service.getServiceProxy().findItem(out);
		reply.getParam(0).setData(null);
		device.getDeviceContext().getScheduler().scheduleThread(new PalcomPriorityThread() {
			public void run() {
				for (int i = 0; i < values.length; i++)
					command.getParam(i).setData(values[i]);
				command.invoke();
			}
		});
		while (reply.getParam(0).getData() == null)
			Thread.sleep(20);
		byte[][] data = new byte[reply.getNumParam()][];
		for (int i = 0; i < data.length; i++)
			data[i] = reply.getParam(i).getData();
		return data;
	}

	@Test(timeout = 30000)
	public void theRouteGoesThroughParserAndConverter() throws Exception {
		final GpsDevice gps = new GpsDevice(new String[] {"1", "test", "96"});
		GPSParserDevice parserDevice = new GPSParserDevice() {};
		AbstractService parser = start(parserDevice, "GPS Parser Service");
		GeoConverterDevice converterDevice = new GeoConverterDevice() {};
		AbstractService converter = start(converterDevice, "Geo Converter Service");
		Command sentence = (Command) start(gps, "Gps Service: test").getServiceProxy().findItem("NMEA-0183 Sentence");
		while (sentence.getParam("NMEA-0183-string").getData() == null)
			Thread.sleep(20);
		// the first sentence of the route is an RMC
		assertEquals("$GPRMC,144618.000,A,5610.3235,N,01011.2760,E,0.44,9.89,130606,,*00", new String(sentence.getParam(0).getData()));

		byte[][] position = pass(parserDevice, parser, "NMEA-0183 Sentence", new byte[][] {sentence.getParam(0).getData(), sentence.getParam(1).getData()}, "Latitude Longitude");
		assertEquals("5610.3235,N", new String(position[0]));
		assertEquals("01011.2760,E", new String(position[1]));

		byte[][] utm = pass(converterDevice, converter, "Latitude Longitude", new byte[][] {position[0], position[1], "UTM".getBytes(), position[2]}, "UTM Out");
		// WGS84 56.1720583 N, 10.1879333 E is E 573757.305, N 6225864.698 in zone 32
		assertEquals(573757.305, Double.parseDouble(new String(utm[0])), 0.01);
		assertEquals(6225864.698, Double.parseDouble(new String(utm[1])), 0.01);
		assertEquals(56.1720583, Double.parseDouble(new String(utm[2])), 1e-6);

		gps.getDeviceContext().getScheduler().scheduleThread(new PalcomPriorityThread() {
			public void run() {
				((Command) gps.gpsService.getServiceProxy().findItem("Stop GPS Receiver")).invoke();
			}
		});
		while (!gps.gpsService.getValueFunc().getValue("Status").getValue().equals("Stopped"))
			Thread.sleep(20);
		assertTrue(gps.gpsService.getValueFunc().getValue("Last NMEA sentence") != null);
	}
}
