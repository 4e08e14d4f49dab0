/*
 * Checks the conversion of degree and minute coordinates into signed decimal degrees, and the
 * exceptions thrown for malformed ones.
 */
package ist.palcom.services.googleearth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class TaggedPhotoTest {

	@Test
	public void degreesAndMinutesBecomeDecimalDegreesNegativeSouthAndWest() {
		TaggedPhoto t = new TaggedPhoto("42 15.413333 N, 83 29.095 W", "a.jpg");
		// 42 + 15.413333/60 = 42.2568889, and the W longitude, 83 + 29.095/60 = 83.4849167,
		// becomes negative.
		assertEquals(42.2568889, t.getLatitude(), 1e-7);
		assertEquals(-83.4849167, t.getLongitude(), 1e-7);
		t = new TaggedPhoto("33 52.5 S, 151 12.6 E", "b.jpg");
		assertEquals(-33.875, t.getLatitude(), 1e-9);
		assertEquals(151.21, t.getLongitude(), 1e-9);
	}

	@Test
	public void malformedCoordinatesThrow() {
		try {
			// Without the comma the text cannot be split into latitude and longitude, which
			// surfaces as IndexOutOfBoundsException.
			new TaggedPhoto("42 15.41 N 83 29.09 W", "a.jpg");
			fail("no comma");
		} catch (IndexOutOfBoundsException e) {
		}
		try {
			// The degrees are parsed as a whole number, so 42.5 throws NumberFormatException.
			new TaggedPhoto("42.5 15 N, 83 29.09 W", "a.jpg");
			fail("degrees not whole");
		} catch (NumberFormatException e) {
		}
	}
}
