/*
 * Holds the results of one coordinate conversion as plain mutable fields for several systems:
 * geodetic latitude, longitude and height, transverse Mercator and grid values, UTM zone and
 * position, geocentric X/Y/Z and SYSTEM34 X/Y. Fields that are never set keep their defaults of 0
 * or null, so readers must take the fields of the conversion that produced the object.
 */
package ist.palcom.services.location.palgeoconversion;

/**
 * Contains all location properties.
 */
public class GeoLocation {
	public static final boolean TRANMERC = false;
	public static final boolean UNIVERSALTRANMERC = false;
	public static final boolean BRITISHNATIONALGRID = false;
	public static final boolean LONGLAT = false;

	/**
	 * The code here treats latitude and longitude as radians: the converter passes them straight
	 * into the next projection step, and the service applies Math.toDegrees before printing them.
	 */
	private double longitude;
	private double latitude;
	private double height;
	/**
	 * Read as the easting and northing of the BNG reply.
	 */
	private double tm_easting;
	private double tm_northing;
	private String bng;
	private int utm_zone;
	private String utm_hemisphere;
	/**
	 * Read as the UTM reply values and, in the SYSTEM34 chain, passed on as northing then easting.
	 */
	private double utm_easting;
	private double utm_northing;
	private double geocent_x;
	private double geocent_y;
	private double geocent_z;
	/**
	 * Read by ConverterThread after a SYSTEM34J conversion and sent as the SYSTEM34 X and Y reply
	 * parameters.
	 */
	private double system34_x;
	private double system34_y;
	
	/**
	 * @return the system34_x
	 */
	public double getSystem34_x() {
		return system34_x;
	}

	/**
	 * @param system34_x the system34_x to set
	 */
	public void setSystem34_x(double system34_x) {
		this.system34_x = system34_x;
	}

	/**
	 * @return the system34_y
	 */
	public double getSystem34_y() {
		return system34_y;
	}

	/**
	 * @param system34_y the system34_y to set
	 */
	public void setSystem34_y(double system34_y) {
		this.system34_y = system34_y;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public double getLatitude() {
		return latitude;
	}
	public void setTm_easting(double tm_easting) {
		this.tm_easting = tm_easting;
	}
	public double getTm_easting() {
		return tm_easting;
	}
	public void setTm_northing(double tm_northing) {
		this.tm_northing = tm_northing;
	}
	public double getTm_northing() {
		return tm_northing;
	}
	public void setBng(String bng) {
		this.bng = bng;
	}
	public String getBng() {
		return bng;
	}
	public void setUtm_zone(int utm_zone) {
		this.utm_zone = utm_zone;
	}
	/**
	 * Returns the int zone widened to long.
	 */
	public long getUtm_zone() {
		return utm_zone;
	}
	public void setUtm_hemisphere(String utm_hemisphere) {
		this.utm_hemisphere = utm_hemisphere;
	}
	public String getUtm_hemisphere() {
		return utm_hemisphere;
	}
	public void setUtm_easting(double utm_easting) {
		this.utm_easting = utm_easting;
	}
	public double getUtm_easting() {
		return utm_easting;
	}
	public void setUtm_northing(double utm_northing) {
		this.utm_northing = utm_northing;
	}
	public double getUtm_northing() {
		return utm_northing;
	}
	public void setGeocent_x(double geocent_x) {
		this.geocent_x = geocent_x;
	}
	public double getGeocent_x() {
		return geocent_x;
	}
	public void setGeocent_y(double geocent_y) {
		this.geocent_y = geocent_y;
	}
	public double getGeocent_y() {
		return geocent_y;
	}
	public void setGeocent_z(double geocent_z) {
		this.geocent_z = geocent_z;
	}
	public double getGeocent_z() {
		return geocent_z;
	}
	public void setHeight(double height) {
		this.height = height;
	}
	public double getHeight() {
		return height;
	}
}
