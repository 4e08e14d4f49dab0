package ist.palcom.services.location.palgpsparser;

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

import java.io.IOException;

/**
 * Takes the "NMEA-0183 Sentence" that GpsService sends and, for each GGA or RMC sentence with a
 * valid fix and checksum, sends "Latitude Longitude" with the position in the "ddmm.mmmm,H" form
 * that GeoConverterService takes (LatitudeInfo "5610.3235,N", LongitudeInfo "01011.2760,E").
 * Other sentences, and bad ones, are dropped.
 */
public class GPSParserService extends AbstractService {

	private ReceiverThread receiver;

	public GPSParserService(DeviceContext context) throws IOException {
		super(context, "GPS Parser Service", true, false, (byte)49, "P1", false, "1", "A NMEA-0183 parser",
				createServiceProxy("gpsparserservice"),
				new LocalSID(context.getDeviceInfo().getDeviceID(), context.getNewLocalSIDString()));

		ServiceID serviceID = new ServiceID(new DeviceID("X:1"), "TF14", new DeviceID("X:1"), "TF14",
				null, null, null, null);
		setServiceInstanceID(new ServiceInstanceID(context.getDeviceInfo().getDeviceID(), serviceID,
				context.getNewInstanceNumber(serviceID)));

		receiver = new ReceiverThread();
		context.getScheduler().scheduleThread(receiver);
		getServiceProxy().addInCommandReceiver(receiver);
	}

	/**
	 * Returns {LatitudeInfo, LongitudeInfo} of a GGA or RMC sentence, or null for another sentence,
	 * one without a fix, or one whose checksum or position fields are bad.
	 */
	static String[] parse(String sentence) {
		// lastIndexOf finds the checksum delimiter even if an earlier field holds a '*'.
		int star = sentence.lastIndexOf('*');
		if (!sentence.startsWith("$") || star < 0)
			return null;
		// The checksum is the XOR of every character between '$' and '*', both excluded.
		int sum = 0;
		for (int i = 1; i < star; i++)
			sum ^= sentence.charAt(i);
		// With a limit of -1, empty fields are kept, so field indexes stay fixed. An index past
		// the end throws, and the catch below turns that into null.
		String[] f = sentence.substring(1, star).split(",", -1);
		try {
			// trim drops the CR LF at the end. A checksum that is not hex throws
			// NumberFormatException and yields null.
			if (Integer.parseInt(sentence.substring(star + 1).trim(), 16) != sum)
				return null;
			int lat;
			// GGA: field 6 is the fix quality, where "0" or empty means no fix, and the latitude
			// is field 2. RMC: field 2 is the status, "A" meaning valid, and the latitude is field
			// 3.
			if (f[0].endsWith("GGA") && !f[6].equals("0") && !f[6].equals(""))
				lat = 2;
			else if (f[0].endsWith("RMC") && f[2].equals("A"))
				lat = 3;
			else
				return null;
			// The parsed values are thrown away. These calls only check that latitude and
			// longitude are numbers.
			Double.parseDouble(f[lat]);
			Double.parseDouble(f[lat + 2]);
			if ((f[lat + 1].equals("N") || f[lat + 1].equals("S"))
					&& (f[lat + 3].equals("E") || f[lat + 3].equals("W")))
				return new String[] {f[lat] + "," + f[lat + 1], f[lat + 2] + "," + f[lat + 3]};
		} catch (RuntimeException e) {
			// a field that is missing or not a number
		}
		return null;
	}

	public void nmea0183sentence(String sentence) {
		String[] position = parse(sentence);
		if (position == null) {
			System.out.println("Dropped sentence: " + sentence);
			return;
		}
		System.out.println("Position: " + position[0] + " " + position[1]);
		// The same out command is reused for every sentence, so its parameters are overwritten
		// before each invoke.
		Command outCmd = (Command) getServiceProxy().findItem("Latitude Longitude");
		outCmd.getParam("LatitudeInfo").setData(position[0].getBytes());
		outCmd.getParam("LongitudeInfo").setData(position[1].getBytes());
		outCmd.getParam("SenderURN").setData(getServiceProxy().getLocalSID().toString().getBytes());
		getValueFunc().setValue("Last position", position[0] + " " + position[1], getPath());
		outCmd.invoke();
	}

	private static ServiceProxy createServiceProxy(String id) {
		ServiceProxy sp = new ServiceProxy(id);

		Command nmeaSentence = new Command("NMEA-0183 Sentence", "in");
		nmeaSentence.addParamAndInfo(new Param("NMEA-0183-string", "text/plain"));
		nmeaSentence.addParamAndInfo(new Param("SenderURN", "text/plain"));
		sp.addControlItemAndInfo(nmeaSentence);

		Command latlon = new Command("Latitude Longitude", "out");
		latlon.addParamAndInfo(new Param("LatitudeInfo", "text/plain"));
		latlon.addParamAndInfo(new Param("LongitudeInfo", "text/plain"));
		latlon.addParamAndInfo(new Param("SenderURN", "text/plain"));
		sp.addControlItemAndInfo(latlon);

		return sp;
	}

	/**
	 * Takes the incoming sentences one at a time.
	 */
	private class ReceiverThread extends PalcomPriorityThread {
		public void run() {
			while (true) {
				Event e = waitEvent();
				if (e instanceof CommandEvent) {
					Command command = ((CommandEvent) e).getCommand();
					// Any other command is ignored. The bytes are decoded with the platform
					// default charset.
					if (command.getID().equals("NMEA-0183 Sentence"))
						nmea0183sentence(new String(command.getParam("NMEA-0183-string").getData()));
				}
			}
		}
	}
}
