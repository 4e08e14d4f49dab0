/*
 * GPSParserService.parse turns a GGA or RMC sentence into two strings, latitude and longitude,
 * each kept as written and joined to its hemisphere letter by a comma. It returns null when the
 * checksum, fix, fields or sentence type rule a position out.
 */
package ist.palcom.services.location.palgpsparser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class GPSParserServiceTest {

	@Test
	public void ggaAndRmcGiveThePositionAsTheConverterTakesIt() {
		// Leading zeros and the degree-minute form stay as in the sentence: "01011.2733","E" gives
		// "01011.2733,E".
		assertArrayEquals(new String[] {"5610.3254,N", "01011.2733,E"},
				GPSParserService.parse("$GPGGA,144632.000,5610.3254,N,01011.2733,E,1,07,2.2,140.3,M,,,,0000*0E"));
		assertArrayEquals(new String[] {"5610.3235,N", "01011.2760,E"},
				GPSParserService.parse("$GPRMC,144618.000,A,5610.3235,N,01011.2760,E,0.44,9.89,130606,,*00"));
	}

	/**
	 * Each rejected input gives null; none of these cases throws.
	 */
	@Test
	public void badOrPositionlessSentencesGiveNothing() {
		// checksum off by one
		assertNull(GPSParserService.parse("$GPGGA,144632.000,5610.3254,N,01011.2733,E,1,07,2.2,140.3,M,,,,0000*0F"));
		// no fix: GGA quality 0, RMC status V
		assertNull(GPSParserService.parse("$GPGGA,144632.000,5610.3254,N,01011.2733,E,0,07,2.2,140.3,M,,,,0000*0F"));
		assertNull(GPSParserService.parse("$GPRMC,144618.000,V,5610.3235,N,01011.2760,E,0.44,9.89,130606,,*17"));
		// a latitude that is no number, a missing hemisphere, a truncated sentence
		assertNull(GPSParserService.parse("$GPGGA,144632.000,56x0.3254,N,01011.2733,E,1,07,2.2,140.3,M,,,,0000*47"));
		assertNull(GPSParserService.parse("$GPGGA,144632.000,5610.3254,,01011.2733,E,1,07,2.2,140.3,M,,,,0000*40"));
		assertNull(GPSParserService.parse("$GPGGA,1*4B"));
		// a sentence without a position
		assertNull(GPSParserService.parse("$GPGSV,3,3,11,03,09,024,30,17,06,041,21,15,05,347,25*46"));
	}
}
