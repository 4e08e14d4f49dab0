package ist.palcom.services.location.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ist.palcom.assemblies.AssemblyParser;
import ist.palcom.assembly.commandline.CommandLineAssembler;
import ist.palcom.device.DeviceRunner;
import ist.palcom.hgraph.Value;
import ist.palcom.resource.descriptor.Command;
import ist.palcom.resource.descriptor.DeviceID;
import ist.palcom.resource.descriptor.PRDAssemblyD;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.services.AbstractService;
import ist.palcom.services.location.gpsparser.GPSParserDevice;
import ist.palcom.services.location.palgeoconversion.GeoConverterDevice;
import ist.palcom.services.location.palgeoconversion.GeoConverterService;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * GpsDevice replaying its recorded route, GPSParserDevice, GeoConverterDevice and the assembler
 * running examples/gps-position.ass, in one JVM on loopback: the converter gets the parsed
 * positions and sends their UTM coordinates as text.
 */
public class GpsDeviceTest {

	@BeforeClass
	public static void loopback() {
		System.setProperty("palcom.broadcast", "239.255.80.31");
		System.setProperty("palcom.localhost", "127.0.0.1");
	}

	@Test(timeout = 60000)
	public void positionsOfTheRouteReachTheConverter() throws Exception {
		String script = new String(Files.readAllBytes(Paths.get("examples/gps-position.ass")), "ISO-8859-1");
		DeviceRunner assembler = new DeviceRunner(new CommandLineAssembler.AssemblerDevice(new DeviceID("X:gps-assembler" + DeviceRunner.RUN),
				((PRDAssemblyD) AssemblyParser.parseAssemblyXML(script)).getPRDAssemblyVer(0)));
		final GpsDevice gps = new GpsDevice(new String[] {"1", "test", "96"});
		DeviceRunner gpsRunner = new DeviceRunner(gps);
		DeviceRunner parser = new DeviceRunner(new GPSParserDevice() {});
		GeoConverterDevice converter = new GeoConverterDevice() {};
		DeviceRunner geo = new DeviceRunner(converter);
		GeoConverterService geoConverter = null;
		for (Iterator i = converter.getDeviceContext().serviceIterator(); i.hasNext();) {
			AbstractService s = (AbstractService) i.next();
			if (s instanceof GeoConverterService)
				geoConverter = (GeoConverterService) s;
		}

		Value latitude;
		while ((latitude = geoConverter.getValueFunc().getValue("LatitudeInfo")) == null)
			Thread.sleep(50);
		// a latitude of the route, as the parser takes it from the sentence
		assertTrue((String) latitude.getValue(), ((String) latitude.getValue()).matches("5610\\.3\\d\\d\\d,N"));
		assertEquals("UTM", geoConverter.getValueFunc().getValue("Converts to").getValue());
		Command utm = (Command) geoConverter.getServiceProxy().findItem("UTM Out");
		while (utm.getParam("UTM Easting").getData() == null)
			Thread.sleep(50);
		// the route lies about 573 750 m east, 6 225 860 m north in zone 32
		assertEquals(573750, Double.parseDouble(new String(utm.getParam("UTM Easting").getData())), 100);
		assertEquals(6225860, Double.parseDouble(new String(utm.getParam("UTM Northing").getData())), 100);

		// the fake receiver sends until told to stop
		gps.getDeviceContext().getScheduler().scheduleThread(new PalcomPriorityThread() {
			public void run() {
				((Command) gps.gpsService.getServiceProxy().findItem("Stop GPS Receiver")).invoke();
			}
		});
		while (!gps.gpsService.getValueFunc().getValue("Status").getValue().equals("Stopped"))
			Thread.sleep(50);
		assertTrue(gpsRunner.stop());
		assertTrue(assembler.stop());
		assertTrue(parser.stop());
		assertTrue(geo.stop());
	}
}
