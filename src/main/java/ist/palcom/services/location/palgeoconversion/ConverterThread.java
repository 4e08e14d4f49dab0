/*
 * Turns latitude and longitude text into grid coordinates on its own event thread.
 * GeoConverterService's receiver queues a GeoEvent here. run parses the text into signed decimal
 * degrees, converts them to radians, calls the conversion classes for the requested system and
 * hands the result back through the service's matching return method with the sender URN. Number
 * format and index errors are caught per event and logged, so such a message does not end the
 * loop.
 */
package ist.palcom.services.location.palgeoconversion;

import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.services.location.palgeoconversion.dt_cc.BNG;
import ist.palcom.services.location.palgeoconversion.dt_cc.DATUM_ED50;
import ist.palcom.services.location.palgeoconversion.dt_cc.SYSTEM34J;
import ist.palcom.services.location.palgeoconversion.dt_cc.UTM;
import ist.palcom.services.location.palgeoconversion.dt_cc.UTM_ED50;

public class ConverterThread extends PalcomPriorityThread {
	private GeoConverterService callback;

	public ConverterThread(GeoConverterService callback){
		this.callback = callback;
	}
	
	public double convert2kmph(double speed_in_knots){
		return speed_in_knots * 1.853183398;
	}
	
	/**
	 * Reads degrees-and-minutes text, where the two digits before the '.' and all that follows are
	 * minutes and the digits before them are degrees. Example: "5610.3250","N" gives minutes
	 * 10.325 and degrees 56, so 56 + 10.325/60 ≈ 56.172083; with "S" the result is negated.
	 */
	public double lonlat2decdeg(String position, String hemisphere){
		int inx = position.indexOf(".");
		
		// Without a '.' the text is not split and -1 comes back with no hemisphere applied.
		if(inx == -1){ 
			return -1;
		}
		

		// With fewer than two digits before the '.', inx - 2 is negative and substring throws
		// StringIndexOutOfBoundsException, which run catches.
		String minutes_str = position.substring(inx - 2);
		double minutes = parseDouble(minutes_str);
		String degrees_str = position.substring(0, inx - 2);
		double degrees = parseDouble(degrees_str) + (minutes / 60);
		// check for E/W or N/S
	
		if( hemisphere.equals("W") || hemisphere.equals("S") ){
			degrees = -degrees;
		}
		
		
		
		return degrees;
	}

	public void run() {
		// Loops forever; waitEvent blocks until the next event arrives, and events that are not
		// GeoEvent are dropped.
		while(true) {
			Event event = waitEvent();
	
			if(event instanceof GeoEvent) {
				GeoEvent geoEvent = (GeoEvent)event;
				try {
				
				//IF WE HAVE A SYSTEM34J REQUEST
				if(geoEvent.getSystem().equals("SYSTEM34")){
					//DO SHIFT
					DATUM_ED50 ed50shifter = new DATUM_ED50();
					SYSTEM34J sys34 = new SYSTEM34J();
					UTM_ED50 utm = new UTM_ED50();
					double latDegrees, lonDegrees;

					//Parse the coordinates
					if(geoEvent.getLatInfo().endsWith(",N") || geoEvent.getLatInfo().endsWith(",S")){
						String lat = geoEvent.getLatInfo().substring(0,geoEvent.getLatInfo().indexOf(","));
						String latd = geoEvent.getLatInfo().substring(geoEvent.getLatInfo().indexOf(",") + 1);

						String lon = geoEvent.getLonInfo().substring(0,geoEvent.getLonInfo().indexOf(","));
						String lond = geoEvent.getLonInfo().substring(geoEvent.getLonInfo().indexOf(",") + 1);

						latDegrees = lonlat2decdeg(lat, latd);
						lonDegrees = lonlat2decdeg(lon, lond);
					}
					else{
						latDegrees = Double.parseDouble(geoEvent.getLatInfo());
						lonDegrees = Double.parseDouble(geoEvent.getLonInfo());
					}

					System.out.println("BEFORE PROCESSING LatInfo: " + geoEvent.getLatInfo() + " LonInfo: " + geoEvent.getLonInfo());
					System.out.println("PARSED BEFORE PROCESSING LatInfo: " + latDegrees + " LonInfo: " + lonDegrees);

					
					//Convert to Geodetic_ED50 with units in Radians.
					GeoLocation shifted_loc = ed50shifter.Geodetic_Shift_From_WGS84(Math.toRadians(latDegrees),Math.toRadians(lonDegrees));

					//Convert to UTM_ED50
					GeoLocation utm_loc = utm.Convert_Geodetic_To_UTM(shifted_loc.getLatitude(), shifted_loc.getLongitude());

					GeoLocation system34_loc = sys34.Convert_UTMED50_2_SYSTEM34J(utm_loc.getUtm_northing(),utm_loc.getUtm_easting());
					
					System.out.println("Converted to SYSTEM34: " + system34_loc.getSystem34_x() + " " + system34_loc.getSystem34_y());

					//Return values to the service
					callback.returnSystem34JLocation(system34_loc.getSystem34_x(), system34_loc.getSystem34_y(), geoEvent.getSenderURN());
				}
				
				//IF WE HAVE A UTM REQUEST
				if(geoEvent.getSystem().equals("UTM")){
					UTM utm = new UTM();

					//Parse the coordinates
					String lat = geoEvent.getLatInfo().substring(0,geoEvent.getLatInfo().indexOf(","));
					String latd = geoEvent.getLatInfo().substring(geoEvent.getLatInfo().indexOf(",") + 1);

					String lon = geoEvent.getLonInfo().substring(0,geoEvent.getLonInfo().indexOf(","));
					String lond = geoEvent.getLonInfo().substring(geoEvent.getLonInfo().indexOf(",") + 1);

					double latDegrees = lonlat2decdeg(lat, latd);
					double lonDegress = lonlat2decdeg(lon, lond);
					
					//Convert to UTM with units in Radians.
					GeoLocation location = utm.Convert_Geodetic_To_UTM(Math.toRadians(latDegrees),Math.toRadians(lonDegress));
					
					
					System.out.println("Converted to UTM: " + location.getUtm_easting() + " " + location.getUtm_northing());
					callback.returnUtmLocation(location.getUtm_easting(), location.getUtm_northing(), latDegrees, lonDegress, geoEvent.getSenderURN());
				}
				
				//IF WE HAVE A BNG REQUEST
				if(geoEvent.getSystem().equals("BNG")){
					BNG bng = new BNG();

					//Parse the coordinates
					String lat = geoEvent.getLatInfo().substring(0,geoEvent.getLatInfo().indexOf(","));
					String latd = geoEvent.getLatInfo().substring(geoEvent.getLatInfo().indexOf(",") + 1);

					String lon = geoEvent.getLonInfo().substring(0,geoEvent.getLonInfo().indexOf(","));
					String lond = geoEvent.getLonInfo().substring(geoEvent.getLonInfo().indexOf(",") + 1);

					double latDegrees = lonlat2decdeg(lat, latd);
					double lonDegress = lonlat2decdeg(lon, lond);
					
					//Convert to BNG with units in Radians.
					GeoLocation location = bng.Convert_Geodetic_To_BNG(Math.toRadians(latDegrees),Math.toRadians(lonDegress), 5);

					
					System.out.println("Converted to BNG: " + location.getTm_easting() + " " + location.getTm_northing());
					callback.returnBngLocation(location.getTm_easting(), location.getTm_northing(), latDegrees, lonDegress, geoEvent.getSenderURN());
				}
				} catch (NumberFormatException e) {
					System.out.println("Could not convert LatInfo: " + geoEvent.getLatInfo() + " LonInfo: " + geoEvent.getLonInfo() + " (" + e + ")");
				} catch (IndexOutOfBoundsException e) {
					System.out.println("Could not convert LatInfo: " + geoEvent.getLatInfo() + " LonInfo: " + geoEvent.getLonInfo() + " (" + e + ")");
				}
			}
		}
	}
	
	/**
	 * Splits at the first '.' and parses each side with Integer.parseInt, then divides the
	 * fraction by 10 once per fraction digit, so leading zeros count: "0.0325" gives 325/10^4 =
	 * 0.0325. A '.' at index 0, an empty string or a side too long for an int throws
	 * NumberFormatException.
	 */
	private double parseDouble(String str){
 		double retval = 0;
		int decimalPoint = str.indexOf(".");
		
		if(decimalPoint > 0){
			retval = Integer.parseInt(str.substring(0,str.indexOf(".")));
			double frac = Integer.parseInt(str.substring(str.indexOf(".") + 1));
			for(int i=0;i < str.length() - (str.indexOf(".") + 1);i++){
				frac = frac / 10.0;
			}
			retval = retval + frac;
		}
		else{
			retval = Integer.parseInt(str);
		}
		
		return retval;
	}
}
