package ist.palcom.services.location.palgeoconversion.dt_cc;

import ist.palcom.services.location.palgeoconversion.GeoLocation;

/**
 * Universal Transverse Mercator on the WGS84 ellipsoid. Angles are in radians.
 */
public class UTM {
	private double a, f;

	public UTM() {
		this(DATUM_ED50.WGS84_A, DATUM_ED50.WGS84_F);
	}

	UTM(double a, double f) {
		this.a = a;
		this.f = f;
	}

	/**
	 * Sets the zone (the standard one, with the exceptions of Norway and Svalbard), the
	 * hemisphere ("N" or "S"), the easting and the northing.
	 */
	public GeoLocation Convert_Geodetic_To_UTM(double latitude, double longitude) {
		GeoLocation location = new GeoLocation();
		double lat = Math.toDegrees(latitude), lon = Math.toDegrees(longitude);
		// Example: 10.19 degrees east gives floor(190.19 / 6) = 31, so zone 32. The % 60 maps
		// exactly 180 degrees onto zone 1.
		int zone = (int) Math.floor((lon + 180) / 6) % 60 + 1;
		// The exception for southwestern Norway widens zone 32 westward to 3 degrees east.
		if (lat >= 56 && lat < 64 && lon >= 3 && lon < 12)
			zone = 32;
		if (lat >= 72 && lon >= 0 && lon < 42)
			zone = 2 * (int) Math.floor((lon + 3) / 12) + 31;
		// Central meridian 6 * zone - 183 degrees, so zone 32 is centred on 9 degrees. The
		// southern hemisphere gets a false northing of 10 000 000 m so that northings stay
		// positive.
		double[] en = new TransverseMercator(a, f, 0, Math.toRadians(6 * zone - 183), 0.9996,
				500000, latitude < 0 ? 10000000 : 0).project(latitude, longitude);
		location.setUtm_zone(zone);
		location.setUtm_hemisphere(latitude < 0 ? "S" : "N");
		location.setUtm_easting(en[0]);
		location.setUtm_northing(en[1]);
		return location;
	}
}
