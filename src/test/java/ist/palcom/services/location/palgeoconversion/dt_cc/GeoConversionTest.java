package ist.palcom.services.location.palgeoconversion.dt_cc;

import static org.junit.Assert.assertEquals;

import ist.palcom.services.location.palgeoconversion.GeoLocation;

import org.junit.Test;

public class GeoConversionTest {

	static double rad(double deg, double min, double sec) {
		// Degrees, minutes and seconds to radians: 43 38 33.24 is 43 + 0.633333 + 0.009233 =
		// 43.642567 degrees.
		return Math.toRadians(deg + min / 60 + sec / 3600);
	}

	/**
	 * Eastings and northings must match to within 1 cm.
	 */
	static void assertUtm(GeoLocation l, long zone, String hemisphere, double e, double n) {
		assertEquals(zone, l.getUtm_zone());
		assertEquals(hemisphere, l.getUtm_hemisphere());
		assertEquals(e, l.getUtm_easting(), 0.01);
		assertEquals(n, l.getUtm_northing(), 0.01);
	}

	@Test
	public void utmOfKnownPoints() {
		UTM utm = new UTM();
		// CN Tower, Toronto: 17T 630084 4833438
		assertUtm(utm.Convert_Geodetic_To_UTM(rad(43, 38, 33.24), -rad(79, 23, 13.7)), 17, "N", 630084.311, 4833438.549);
		// the Aarhus point of the converter's self-check
		assertUtm(utm.Convert_Geodetic_To_UTM(Math.toRadians(56.172072392239), Math.toRadians(10.188743183853)), 32, "N", 573807.557, 6225867.129);
		// southern hemisphere (false northing 10 000 km) and the Norway exception (zone 32, not 31)
		assertUtm(utm.Convert_Geodetic_To_UTM(Math.toRadians(-33.8568), Math.toRadians(151.2153)), 56, "S", 334900.570, 6252288.753);
		assertUtm(utm.Convert_Geodetic_To_UTM(Math.toRadians(60.3913), Math.toRadians(5.3221)), 32, "N", 297353.933, 6700648.345);
	}

	@Test
	public void bngOfTheOrdnanceSurveyExample() {
		// OSGB36 52°39'27.2531"N 1°43'4.5177"E is E 651409.903, N 313177.270
		GeoLocation l = new BNG().Convert_OSGB36_To_BNG(rad(52, 39, 27.2531), rad(1, 43, 4.5177), 5);
		assertEquals(651409.903, l.getTm_easting(), 0.001);
		assertEquals(313177.270, l.getTm_northing(), 0.001);
		assertEquals("TG5140913177", l.getBng());
		assertEquals("TG514131", new BNG().Convert_OSGB36_To_BNG(rad(52, 39, 27.2531), rad(1, 43, 4.5177), 3).getBng());
	}

	@Test
	public void bngOfAGpsPositionGoesThroughTheHelmertShift() {
		// the same point (Caister water tower) in ETRS89/WGS84; the Helmert shift is good to ~5 m
		GeoLocation l = new BNG().Convert_Geodetic_To_BNG(rad(52, 39, 28.8282), rad(1, 42, 57.8663), 5);
		assertEquals(651409.903, l.getTm_easting(), 5);
		assertEquals(313177.270, l.getTm_northing(), 5);
		// what the same seven parameters give through a geocentric reference implementation
		assertEquals(651411.222, l.getTm_easting(), 0.05);
		assertEquals(313180.597, l.getTm_northing(), 0.05);
	}

	@Test
	public void ed50ShiftThenUtmOfTheAarhusPoint() {
		// The shift moves the point before the ED50 projection, so the UTM result differs from the
		// WGS84 one above by tens of metres.
		GeoLocation ed50 = new DATUM_ED50().Geodetic_Shift_From_WGS84(Math.toRadians(56.172072392239), Math.toRadians(10.188743183853));
		// the exact geocentric shift by the same three parameters gives 56.172669097 10.190048220
		assertEquals(56.172669097, Math.toDegrees(ed50.getLatitude()), 1e-7);
		assertEquals(10.190048220, Math.toDegrees(ed50.getLongitude()), 1e-7);
		assertUtm(new UTM_ED50().Convert_Geodetic_To_UTM(ed50.getLatitude(), ed50.getLongitude()), 32, "N", 573891.067, 6226072.758);
	}

}
