package ist.palcom.services.location.palgeoconversion.dt_cc;

import ist.palcom.services.location.palgeoconversion.GeoLocation;

/**
 * STAND-IN APPROXIMATION, NOT THE OFFICIAL TRANSFORMATION. System 34 Jylland, the Danish local grid
 * of Jutland, has no closed formula: the official way from UTM zone 32 ED50 is a fitted polynomial
 * whose coefficients are not to be had here. This stand-in keeps the scale and orientation of UTM
 * zone 32 ED50 and only moves the origin to the round UTM point E 400 000 m, N 6 000 000 m (west
 * and south of Jutland): x counts metres east and y metres north of it. Its values are therefore
 * not System 34 coordinates; they only have their form.
 */
public class SYSTEM34J {
	/**
	 * Worked example: UTM E 512 345 m, N 6 200 000 m gives x 112 345 m and y 200 000 m. Points
	 * west or south of the origin give negative values.
	 */
	static final double ORIGIN_EASTING = 400000, ORIGIN_NORTHING = 6000000;

	/**
	 * Takes the UTM zone 32 ED50 northing first, then the easting; sets system34_x and system34_y.
	 */
	public GeoLocation Convert_UTMED50_2_SYSTEM34J(double northing, double easting) {
		GeoLocation location = new GeoLocation();
		// The arguments come northing first, so swapping them at a call site goes unnoticed by the
		// compiler.
		location.setSystem34_x(easting - ORIGIN_EASTING);
		location.setSystem34_y(northing - ORIGIN_NORTHING);
		return location;
	}
}
