package ist.palcom.services.location.palgeoconversion.dt_cc;

import ist.palcom.services.location.palgeoconversion.GeoLocation;

/**
 * British National Grid. It takes WGS84 coordinates in radians, as a GPS gives them, moves them to
 * OSGB36 with the Ordnance Survey's seven-parameter Helmert transformation (good to about 5 m) and
 * projects them with the grid's Transverse Mercator on the Airy 1830 ellipsoid.
 */
public class BNG {
	/**
	 * Semi-major and semi-minor axes of Airy 1830, in metres.
	 */
	static final double AIRY_A = 6377563.396, AIRY_B = 6356256.909;
	// WGS84 to OSGB36: translation (m), scale (ppm), rotations (arc seconds)
	static final double TX = -446.448, TY = 125.157, TZ = -542.060, S = 20.4894;
	static final double RX = -0.1502, RY = -0.2470, RZ = -0.8421;

	/**
	 * The flattening is derived from the Airy axes. The rest are the grid's true origin, 49°N 2°W,
	 * its central scale factor, and the false origin offsets in metres.
	 */
	private static final TransverseMercator grid = new TransverseMercator(AIRY_A,
			(AIRY_A - AIRY_B) / AIRY_A, Math.toRadians(49), Math.toRadians(-2), 0.9996012717,
			400000, -100000);

	/**
	 * Sets the easting and northing and the grid reference: two letters and precision (0..5)
	 * digits of each, 5 giving metres, e.g. "TG5140913177".
	 */
	public GeoLocation Convert_Geodetic_To_BNG(double latitude, double longitude, int precision) {
		double[] osgb36 = toOSGB36(latitude, longitude);
		return Convert_OSGB36_To_BNG(osgb36[0], osgb36[1], precision);
	}

	GeoLocation Convert_OSGB36_To_BNG(double latitude, double longitude, int precision) {
		GeoLocation location = new GeoLocation();
		double[] en = grid.project(latitude, longitude);
		location.setTm_easting(en[0]);
		location.setTm_northing(en[1]);
		// Indices of the 100 km square. floor keeps negative coordinates in the square below.
		int e100k = (int) Math.floor(en[0] / 100000), n100k = (int) Math.floor(en[1] / 100000);
		// 500 km square, then 100 km square, lettered A..Z without I
		int l1 = (19 - n100k) - (19 - n100k) % 5 + (e100k + 10) / 5;
		int l2 = (19 - n100k) * 5 % 25 + e100k % 5;
		String ref = "" + (char) ('A' + l1 + (l1 > 7 ? 1 : 0)) + (char) ('A' + l2 + (l2 > 7 ? 1 : 0));
		// Precision 3 gives a unit of 100, so 51409 becomes 514. Digits are truncated, not
		// rounded, and the "00000" pad keeps leading zeros.
		double unit = Math.pow(10, 5 - precision);
		for (int i = 0; i < 2; i++) {
			String digits = "00000" + (long) Math.floor(en[i] % 100000 / unit);
			ref += precision == 0 ? "" : digits.substring(digits.length() - precision);
		}
		location.setBng(ref);
		return location;
	}

	/**
	 * Returns the OSGB36 {latitude, longitude} of a WGS84 point at height 0.
	 */
	static double[] toOSGB36(double latitude, double longitude) {
		// WGS84 ellipsoid constants, taken from DATUM_ED50.
		double e2 = DATUM_ED50.WGS84_F * (2 - DATUM_ED50.WGS84_F);
		double nu = DATUM_ED50.WGS84_A / Math.sqrt(1 - e2 * Math.sin(latitude) * Math.sin(latitude));
		double x = nu * Math.cos(latitude) * Math.cos(longitude);
		double y = nu * Math.cos(latitude) * Math.sin(longitude);
		double z = nu * (1 - e2) * Math.sin(latitude);
		// Converts ppm to a scale factor and arc seconds to radians. S = 20.4894 gives s =
		// 1.0000204894.
		double s = 1 + S * 1e-6, sec = Math.PI / 180 / 3600;
		double rx = RX * sec, ry = RY * sec, rz = RZ * sec;
		double x2 = TX + s * x - rz * y + ry * z;
		double y2 = TY + rz * x + s * y - rx * z;
		double z2 = TZ - ry * x + rx * y + s * z;
		// back to geodetic on Airy 1830, by iteration
		e2 = 1 - AIRY_B * AIRY_B / (AIRY_A * AIRY_A);
		double p = Math.sqrt(x2 * x2 + y2 * y2), lat = Math.atan2(z2, p * (1 - e2));
		// Ten fixed iterations with no convergence test.
		for (int i = 0; i < 10; i++) {
			nu = AIRY_A / Math.sqrt(1 - e2 * Math.sin(lat) * Math.sin(lat));
			lat = Math.atan2(z2 + e2 * nu * Math.sin(lat), p);
		}
		// The height on Airy 1830 is computed but not returned.
		return new double[] {lat, Math.atan2(y2, x2)};
	}
}
