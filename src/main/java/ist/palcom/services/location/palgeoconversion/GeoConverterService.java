/*
 * Offers a geo conversion service that takes a "Latitude Longitude" command and answers through
 * one of three outgoing commands. Two threads share the work. ReceiverThread reads incoming
 * command events, records the last request as service values and queues a GeoEvent.
 * ConverterThread computes the result and calls back into returnUtmLocation, returnBngLocation or
 * returnSystem34JLocation. The command and parameter names set in getServiceProxy are the strings
 * those methods look up, so they must change together.
 */
package ist.palcom.services.location.palgeoconversion;

import ist.palcom.device.DeviceContext;
import ist.palcom.discovery.CommandEvent;
import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.resource.descriptor.Command;
import ist.palcom.resource.descriptor.DeviceID;
import ist.palcom.resource.descriptor.LocalSID;
import ist.palcom.resource.descriptor.Param;
import ist.palcom.resource.descriptor.ServiceID;
import ist.palcom.resource.descriptor.ServiceInstanceID;
import ist.palcom.resource.descriptor.ServiceProxy;
import ist.palcom.services.AbstractService;
import ist.palcom.services.location.palgeoconversion.dt_cc.DATUM_ED50;
import ist.palcom.services.location.palgeoconversion.dt_cc.SYSTEM34J;
import ist.palcom.services.location.palgeoconversion.dt_cc.UTM_ED50;

import java.io.IOException;
import java.util.Date;

public class GeoConverterService extends AbstractService{
	private ConverterThread converter;
	private ReceiverThread receiver;
	
	/**
	 * Hands the base service a proxy built by getServiceProxy and a fresh local service ID, then
	 * sets the instance ID, schedules both threads and links the receiver to incoming commands.
	 */
	public GeoConverterService(DeviceContext context)
	throws IOException {
		super(
			context,
				"Geo Converter Service",
				true,
				false, (byte)49,
			    "P1",
			    false,
				"1",
				"A Geo converter",
				getServiceProxy("geoconverterservice"),
				new LocalSID(context.getDeviceInfo().getDeviceID(),
						context.getNewLocalSIDString()));
	
		// The instance ID combines this fixed ServiceID with an instance number that the device
		// context gives for it.
		ServiceID serviceID = new ServiceID(new DeviceID("X:1"), "TF12",
				new DeviceID("X:1"),
				"TF12",
				null, null,
				null, null);
		
		setServiceInstanceID(new ServiceInstanceID(
				context.getDeviceInfo().getDeviceID(), serviceID,
				context.getNewInstanceNumber(serviceID)));

		converter = new ConverterThread(this);
		receiver = new ReceiverThread();

		// Both threads are scheduled before the receiver is registered for commands, since the
		// receiver forwards every request to the converter.
		context.getScheduler().scheduleThread(converter);
		context.getScheduler().scheduleThread(receiver);
	
		
		getServiceProxy().addInCommandReceiver(receiver);


		// Runs one sample conversion during construction and prints each stage; its results are
		// not stored or sent.
		DATUM_ED50 ed50shifter = new DATUM_ED50();
		SYSTEM34J sys34 = new SYSTEM34J();
		UTM_ED50 utm = new UTM_ED50();
		double latDegrees, lonDegress;
		
		// "5610.3250","N" parses to about 56.172083 and "1011.321915","E" to 10 + 11.321915/60 ≈
		// 10.188699. These values are only printed, while the shift below is given fixed degree
		// literals.
		latDegrees = converter.lonlat2decdeg("5610.3250","N");
		lonDegress = converter.lonlat2decdeg("1011.321915","E");
		
		
		GeoLocation shifted_loc = ed50shifter.Geodetic_Shift_From_WGS84(Math.toRadians(56.172072392239),Math.toRadians(10.188743183853001));
		GeoLocation utm_loc = utm.Convert_Geodetic_To_UTM(shifted_loc.getLatitude(), shifted_loc.getLongitude());
		GeoLocation system34_loc = sys34.Convert_UTMED50_2_SYSTEM34J(utm_loc.getUtm_northing(),utm_loc.getUtm_easting());

		System.out.println("Unshifted GEODETIC radians: " + Math.toRadians(latDegrees) + " " + Math.toRadians(lonDegress));
		System.out.println("Unshifted GEODETIC degrees: " + latDegrees + " " + lonDegress);
		System.out.println("Shifted to GEODETIC ED50 radians: " + shifted_loc.getLatitude() + " " + shifted_loc.getLongitude());
		System.out.println("Shifted to GEODETIC ED50 degrees: " + Math.toDegrees(shifted_loc.getLatitude()) + " " + Math.toDegrees(shifted_loc.getLongitude()));
		System.out.println("Converted to UTM ED50: " + utm_loc.getUtm_easting() + " " + utm_loc.getUtm_northing());
		System.out.println("Converted to SYSTEM 34: " + system34_loc.getSystem34_x() + " " + system34_loc.getSystem34_y());

	}
	
	/**
	 * Sets the "UTM Out" parameters to the numbers as Java decimal text and to the sender URN
	 * bytes unchanged, then invokes the command; it runs on the converter thread.
	 */
	public void returnUtmLocation(double utm_easting, double utm_northing, double latDegrees, double lonDegrees, byte[] senderURN) {
		Command outCmd = (Command)getServiceProxy().findItem("UTM Out");
	
		outCmd.getParam("UTM Easting").setData((utm_easting+"").getBytes());
		outCmd.getParam("UTM Northing").setData((utm_northing+"").getBytes());
		outCmd.getParam("Latitude Degrees").setData((latDegrees+"").getBytes());
		outCmd.getParam("Longitude Degrees").setData((lonDegrees+"").getBytes());
		outCmd.getParam("SenderURN").setData(senderURN);
		
		System.out.println("Sending UTM location: Easting: " + utm_easting + " Northing: " + utm_northing + " Latdeg: " + latDegrees + " LonDeg: " + lonDegrees + " URN: " + new String(senderURN));
		outCmd.invoke();
	}
	
	/**
	 * Besides sending "SYSTEM34J Out", stores X and Y as service values so the last result can be
	 * read from the service.
	 */
	public void returnSystem34JLocation(double system34_x, double system34_y, byte[] senderURN) {
		Command outCmd = (Command)getServiceProxy().findItem("SYSTEM34J Out");

		outCmd.getParam("SYSTEM34 X").setData((system34_x+"").getBytes());
		outCmd.getParam("SYSTEM34 Y").setData((system34_y+"").getBytes());
		outCmd.getParam("SenderURN").setData(senderURN);
		getValueFunc().setValue("SYSTEM34 location X", system34_x + "", this.getPath());
		getValueFunc().setValue("SYSTEM34 location Y", system34_y + "", this.getPath());
		
		System.out.println("Sending SYSTEM34 location: X: " + system34_x + " Y: " + system34_y + " URN: " + new String(senderURN));
		outCmd.invoke();
	}
	
	/**
	 * Works like returnUtmLocation, with the "BNG Out" command and its TM easting and northing
	 * parameters.
	 */
	public void returnBngLocation(double tm_easting, double tm_northing, double latDegrees, double lonDegrees, byte[] senderURN) {
		Command outCmd = (Command)getServiceProxy().findItem("BNG Out");
	
		outCmd.getParam("TM Easting").setData((tm_easting+"").getBytes());
		outCmd.getParam("TM Northing").setData((tm_northing+"").getBytes());
		outCmd.getParam("Latitude Degrees").setData((latDegrees+"").getBytes());
		outCmd.getParam("Longitude Degrees").setData((lonDegrees+"").getBytes());
		outCmd.getParam("SenderURN").setData(senderURN);
		
		
		System.out.println("Sending BNG location: Easting: " + tm_easting + " Northing: " + tm_northing + " Latdeg: " + latDegrees + " LonDeg: " + lonDegrees + " URN: " + new String(senderURN));
		outCmd.invoke();
	}
	
	/**
	 * Thread responsible for receiving incoming command events.
	 */
	private class ReceiverThread extends PalcomPriorityThread {

		/**
		 * Handles only CommandEvents whose command ID is "Latitude Longitude"; any other event is
		 * dropped.
		 */
		public void run() {
			for( ; ; ) {
				Event e = waitEvent();
				if(e instanceof CommandEvent) {
					CommandEvent ce = (CommandEvent)e;
					if(ce.getCommand().getID().equals("Latitude Longitude")) {
						// Parameter bytes are decoded with the platform default charset. ConvertTo
						// must be "SYSTEM34", "UTM" or "BNG" for the converter to reply.
						String latInfo = new String(ce.getCommand().getParam("LatitudeInfo").getData());
						String lonInfo = new String(ce.getCommand().getParam("LongitudeInfo").getData());
						String convertTo = new String(ce.getCommand().getParam("ConvertTo").getData());
						
						System.out.println("RECEIVED LatInfo: " + latInfo + " LonInfo: " + lonInfo);
						// Records the arrival time and the raw request so the last received
						// message can be inspected as service values.
						getValueFunc().setValue(
								"Received last message",
								new Date(),
								getPath());
						getValueFunc().setValue(
								"LatitudeInfo",
								latInfo,
								getPath());
						getValueFunc().setValue(
								"LongitudeInfo",
								lonInfo,
								getPath());
						getValueFunc().setValue(
								"Converts to",
								convertTo,
								getPath());

						// Queues the request for the converter instead of converting here, so this
						// thread goes back to waiting at once; the sender URN travels with the
						// event so the reply can carry it.
						converter.putEvent(new GeoEvent(convertTo, latInfo, lonInfo, ce.getCommand().getParam("SenderURN").getData()));
					}
				}
			}
		}
	}

	/**
	 * Declares one incoming command and three outgoing ones; each output carries the caller's
	 * SenderURN back so replies can be matched to requests.
	 */
	private static ServiceProxy getServiceProxy(String name) {
		ServiceProxy sp = new ServiceProxy(name);

		Command latlon = new Command("Latitude Longitude", "in");
		latlon.addParamAndInfo(new Param("LatitudeInfo", "text/plain"));
		latlon.addParamAndInfo(new Param("LongitudeInfo", "text/plain"));
		latlon.addParamAndInfo(new Param("ConvertTo", "text/plain"));
		latlon.addParamAndInfo(new Param("SenderURN", "text/plain"));
		
		sp.addControlItemAndInfo(latlon);
		
		Command bngOut = new Command("BNG Out", "out");
		bngOut.addParamAndInfo(new Param("TM Easting", "text/double"));
		bngOut.addParamAndInfo(new Param("TM Northing", "text/double"));
		bngOut.addParamAndInfo(new Param("Latitude Degrees", "text/double"));
		bngOut.addParamAndInfo(new Param("Longitude Degrees", "text/double"));
		bngOut.addParamAndInfo(new Param("SenderURN", "text/plain"));
		
		sp.addControlItemAndInfo(bngOut);
		
		Command utmOut = new Command("UTM Out", "out");
		utmOut.addParamAndInfo(new Param("UTM Easting", "text/double"));
		utmOut.addParamAndInfo(new Param("UTM Northing", "text/double"));
		utmOut.addParamAndInfo(new Param("Latitude Degrees", "text/double"));
		utmOut.addParamAndInfo(new Param("Longitude Degrees", "text/double"));
		utmOut.addParamAndInfo(new Param("SenderURN", "text/plain"));
		
		sp.addControlItemAndInfo(utmOut);
		
		Command system34Out = new Command("SYSTEM34J Out", "out");
		system34Out.addParamAndInfo(new Param("SYSTEM34 X", "text/double"));
		system34Out.addParamAndInfo(new Param("SYSTEM34 Y", "text/double"));
		system34Out.addParamAndInfo(new Param("SenderURN", "text/plain"));
		
		sp.addControlItemAndInfo(system34Out);


		return sp;
	}
}
