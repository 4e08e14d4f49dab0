package ist.palcom.services.location.palgeoconversion.dt_cc;

import ist.palcom.services.location.palgeoconversion.GeoLocation;

/**
 * The datum shift from WGS84 to European Datum 1950 (mean for Europe: ED50 = WGS84 + (87, 98, 121)
 * m), by the standard Molodensky formulas. Angles are in radians; the WGS84 height is taken as 0.
 */
public class DATUM_ED50 {
	/**
	 * The International 1924 ellipsoid that ED50 uses: semi-major axis in metres and flattening.
	 */
	static final double A = 6378388.0, F = 1 / 297.0;
	static final double WGS84_A = 6378137.0, WGS84_F = 1 / 298.257223563;
	static final double DX = 87, DY = 98, DZ = 121;

	/**
	 * Sets the ED50 latitude, longitude and height.
	 */
	public GeoLocation Geodetic_Shift_From_WGS84(double latitude, double longitude) {
		// da and df are ED50 minus WGS84: da = 251 m and df ≈ 1.419e-5.
		double a = WGS84_A, f = WGS84_F, da = A - a, df = F - f;
		double e2 = f * (2 - f), b = a * (1 - f);
		double sinLat = Math.sin(latitude), cosLat = Math.cos(latitude);
		double sinLon = Math.sin(longitude), cosLon = Math.cos(longitude);
		double w2 = 1 - e2 * sinLat * sinLat;
		// rn is the prime vertical radius of curvature and rm the meridian radius, both on WGS84.
		double rn = a / Math.sqrt(w2);
		double rm = a * (1 - e2) / (w2 * Math.sqrt(w2));
		double dlat = (-DX * sinLat * cosLon - DY * sinLat * sinLon + DZ * cosLat
				+ da * rn * e2 * sinLat * cosLat / a
				+ df * (rm * a / b + rn * b / a) * sinLat * cosLat) / rm;
		// Undefined at the poles, where cosLat is 0.
		double dlon = (-DX * sinLon + DY * cosLon) / (rn * cosLat);
		double dh = DX * cosLat * cosLon + DY * cosLat * sinLon + DZ * sinLat
				- da * a / rn + df * b / a * rn * sinLat * sinLat;
		GeoLocation location = new GeoLocation();
		location.setLatitude(latitude + dlat);
		location.setLongitude(longitude + dlon);
		// With the WGS84 height taken as 0, the ED50 height is the shift dh itself.
		location.setHeight(dh);
		return location;
	}
}
