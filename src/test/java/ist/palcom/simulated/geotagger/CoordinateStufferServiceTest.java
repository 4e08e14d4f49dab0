/*
 * Loads the bundled photo into bytes and runs it through CoordinateStufferService.stuff, first
 * with no position and then with one parsed from an NMEA GLL sentence. JPEGHandler reads the
 * result back, and its comments show what was stuffed.
 */
package ist.palcom.simulated.geotagger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import ist.palcom.device.UDPDeviceContext;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.resource.descriptor.DeviceID;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.imageio.IIOImage;

import org.junit.Test;

/**
 * The camera's photo with the latest GPS position put into it as a JPEG comment.
 */
public class CoordinateStufferServiceTest {

	@Test
	public void putsThePositionIntoThePhoto() throws Exception {
		InputStream in = CameraDevice.class.getResourceAsStream("photo.jpg");
		ByteArrayOutputStream photo = new ByteArrayOutputStream();
		// Copies one byte at a time until read returns -1 at end of stream.
		for (int b = in.read(); b >= 0; b = in.read()) {
			photo.write(b);
		}
		CoordinateStufferService stuffer = new CoordinateStufferService(new UDPDeviceContext(new DeviceID("X:stuffer"), new PalcomScheduler()));
		JPEGHandler jpegHandler = new JPEGHandler();

		// no position yet: no comment
		assertArrayEquals(new String[0], jpegHandler.getMetadata(jpegHandler.readImage(stuffer.stuff(photo.toByteArray()))));

		// The position field is set directly; the latitude 5530.0000 in NMEA degrees-and-minutes
		// becomes "55 30.000N", and 01315.0000 becomes "13 15.000W".
		stuffer.position = new Position("$GPGLL,5530.0000,N,01315.0000,W,000000.000,A*00\r\n".getBytes());
		IIOImage tagged = jpegHandler.readImage(stuffer.stuff(photo.toByteArray()));
		assertArrayEquals(new String[] { "55 30.000N, 13 15.000W" }, jpegHandler.getMetadata(tagged));
		// The image still decodes at its 320-pixel width after the comment is inserted.
		assertEquals(320, tagged.getRenderedImage().getWidth());
	}
}
