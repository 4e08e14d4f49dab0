/*
 * Simulates a GPS receiver by pushing canned NMEA-0183 sentences to a GpsService from its own
 * priority thread. The constructor turns the argument into a sentence source: "96" loads a
 * built-in recorded route, and anything else is split on colons. Once setCallback has supplied the
 * service and doStart has enabled periodic events, run sends one sentence per event. It either
 * cycles through the array or, for a single-entry argument, picks a fixed or incrementing sentence
 * by the argument's value. doStop halts the events, so run stays blocked waiting.
 */
package ist.palcom.services.location.gps;

import ist.palcom.palcomthreads.PalcomPriorityThread;

public class FakeGps extends PalcomPriorityThread implements Gps{

		/**
		 * Receives every emitted sentence; run dereferences it on each event, so it must be set
		 * before doStart.
		 */
		private GpsService callback;
		/**
		 * Kept so run can choose a fixed-sentence mode when the argument gave fewer than two array
		 * entries; it must be non-null, since the constructor calls equals on it.
		 */
		private String arg;
		/**
		 * Only mode "94" reads this: each event adds 0.001 before sending, so the first sentence
		 * carries about 5610.251 and the second about 5610.252. It is never reset, even across
		 * doStop and doStart.
		 */
		private double latitude = 5610.25;
		/**
		 * Index of the next array entry to send; it wraps to 0 after the last entry and persists
		 * across stop and start, so a restarted route resumes where it paused.
		 */
		private int next = 0;
		private String [] gpsArray;
		/**
		 * Separator for a caller-supplied list, e.g. "S1:S2:S3" yields three sentences sent in
		 * that order and then repeated; the shown sentences contain commas but no colons.
		 */
		private String delimiter = ":";
	

		/**
		 * Fixes the source once: String.split never returns null, so gpsArray is always set. An
		 * argument without a colon, such as "91", becomes the one-element array {"91"}, which run
		 * treats as a mode code rather than a sentence.
		 */
		public FakeGps(String arg) {
			this.arg = arg;
			if (arg.equals("96")) {
				gpsArray = getKatrinebjergRoute();
			} else
				gpsArray = arg.split(delimiter);
		}		
	
		@Override
		public void setCallback(GpsService callback) {
			// Must be called before the first periodic event; GpsService does this in its
			// constructor before it schedules this thread.
			this.callback = callback;
		}

		@Override
		public void run() {

			// Loops forever; each pass blocks in waitEvent until the next event, then sends at
			// most one sentence, and events only arrive between doStart and doStop.
			while (true) {
				waitEvent();
				// Array mode needs at least two entries, from a colon list or the built-in route.
				// With the 97-entry route, next runs 0, 1, ..., 96, and (96 + 1) % 97 brings it
				// back to 0, so the route loops endlessly.
				if (gpsArray != null && gpsArray.length > 1) {
					callback.localnmea0183sentence(gpsArray[next]);
					next = (next + 1) % gpsArray.length;	
					
				} else if (arg.equals("91")) {
					// Codes 91, 92, 93 and 95 resend the same fixed sentence on every event. A
					// code matching no branch sends nothing, but the loop keeps consuming events.
					callback.localnmea0183sentence("$GPGGA,092204.999,5610.1930,N,1011.1760,E,1,04,24.4,300,M,,,,0000*0E");
				} else if (arg.equals("92")) {
					callback.localnmea0183sentence("$GPGGA,092204.999,5610.2500,N,1011.2000,E,1,04,24.4,300,M,,,,0000*0E");
				} else if (arg.equals("93")) {
					callback.localnmea0183sentence("$GPGGA,092204.999,5610.32504,N,1011.321915,E,1,04,24.4,300,M,,,,0000*0E");
				} else if (arg.equals("94")) {
					// The updated double is concatenated directly, so its decimals follow Java's
					// double-to-string conversion rather than a fixed width.
					latitude = latitude + 0.001;
					callback.localnmea0183sentence("$GPGGA,092204.999,"+latitude+",N,1011.2000,E,1,04,24.4,300,M,,,,0000*0E");
				}else if (arg.equals("95")) {
					callback.localnmea0183sentence("$GPGGA,092204.999,5546.54800,N,0342.35798,W,1,04,24.4,300,M,,,,0000*0E");
				}

			}
		}	

		@Override
		public void doStart() {
			// Starts the periodic events that wake run, one sentence per event.
			enablePeriodicEvents(1000);
		}

		@Override
		public void doStop() {
			// Stops new events; run stays blocked in waitEvent and keeps next and latitude, so a
			// later doStart continues the same sequence.
			disablePeriodicEvents();
		}

		@Override
		public PalcomPriorityThread getThread() {
			// The fake is itself the thread, so GpsService schedules this object directly.
			return this;
		}
	
	
		/**
		 * Used only for argument "96". Builds a fresh array on each call holding a recorded
		 * sequence of mixed GGA, RMC, GSA and GSV sentences in capture order. The array size must
		 * equal the highest index plus one, since run cycles over every slot and an unfilled slot
		 * would be sent as null.
		 */
		private static String[] getKatrinebjergRoute () {
			String [] gpsArray = new String[97];
			gpsArray[0] = "$GPRMC,144618.000,A,5610.3235,N,01011.2760,E,0.44,9.89,130606,,*00";
			gpsArray[1] = "$GPRMC,144630.000,A,5610.3251,N,01011.2736,E,0.37,280.10,130606,,*0C";
			gpsArray[2] = "$GPGGA,144632.000,5610.3254,N,01011.2733,E,1,07,2.2,140.3,M,,,,0000*0E";
			gpsArray[3] = "$GPGGA,144634.000,5610.3254,N,01011.2729,E,1,07,2.2,141.7,M,,,,0000*06";
			gpsArray[4] = "$GPGSV,3,3,11,03,09,024,30,17,06,041,21,15,05,347,25*46";
			gpsArray[5] = "$GPGGA,144637.000,5610.3237,N,01011.2723,E,1,07,2.2,141.5,M,,,,0000*08";
			gpsArray[6] = "$GPGSA,A,3,10,26,08,29,03,27,19,,,,,,3.4,2.2,2.6*39";
			gpsArray[7] = "$GPGSV,3,3,11,03,09,024,31,17,06,041,24,15,05,347,25*42";
			gpsArray[8] = "$GPGGA,144642.000,5610.3203,N,01011.2718,E,1,07,1.3,140.2,M,,,,0000*01";
			gpsArray[9] = "$GPGGA,144644.000,5610.3200,N,01011.2715,E,1,07,1.3,140.0,M,,,,0000*0B";
			gpsArray[10] = "$GPGSV,3,3,11,03,09,024,31,17,06,041,22,15,05,347,25*44";
			gpsArray[11] = "$GPRMC,144646.000,A,5610.3189,N,01011.2713,E,2.15,205.32,130606,,*03";
			gpsArray[12] = "$GPGGA,144648.000,5610.3175,N,01011.2714,E,1,06,1.5,138.2,M,,,,0000*0D";
			gpsArray[13] = "$GPGSA,A,3,10,26,08,29,28,27,,,,,,,3.3,1.5,3.0*3C";
			gpsArray[14] = "$GPGGA,144652.000,5610.3127,N,01011.2721,E,1,06,1.5,130.5,M,,,,0000*08";
			gpsArray[15] = "$GPGGA,144654.000,5610.3107,N,01011.2724,E,1,06,1.5,126.8,M,,,,0000*03";
			gpsArray[16] = "$GPGSV,3,1,11,08,75,094,34,10,57,217,36,27,47,070,21,29,45,286,33*7D";
			gpsArray[17] = "$GPGGA,144657.000,5610.3099,N,01011.2738,E,1,06,1.5,122.3,M,,,,0000*04";
			gpsArray[18] = "$GPGGA,144659.000,5610.3097,N,01011.2759,E,1,06,1.5,119.8,M,,,,0000*00";
			gpsArray[19] = "$GPGSV,3,3,11,03,09,024,29,17,06,041,24,15,05,347,26*48";
			gpsArray[20] = "$GPGGA,144702.000,5610.3093,N,01011.2795,E,1,06,1.5,116.0,M,,,,0000*0C";
			gpsArray[21] = "$GPRMC,144703.000,A,5610.3089,N,01011.2805,E,1.75,108.38,130606,,*0B";
			gpsArray[22] = "$GPGGA,144705.000,5610.3088,N,01011.2830,E,1,06,1.5,113.1,M,,,,0000*05";
			gpsArray[23] = "$GPGGA,144707.000,5610.3086,N,01011.2850,E,1,06,1.5,111.7,M,,,,0000*0B";
			gpsArray[24] = "$GPGGA,144709.000,5610.3085,N,01011.2871,E,1,06,1.5,110.2,M,,,,0000*01";
			gpsArray[25] = "$GPGSV,3,3,11,03,09,024,,17,06,041,24,15,05,347,31*45";
			gpsArray[26] = "$GPGSA,A,3,10,26,08,29,28,27,,,,,,,3.4,1.5,3.0*3B";
			gpsArray[27] = "$GPRMC,144712.000,A,5610.3074,N,01011.2891,E,2.34,166.29,130606,,*0A";
			gpsArray[28] = "$GPGSA,A,3,10,26,08,29,28,27,,,,,,,3.4,1.5,3.0*3B";
			gpsArray[29] = "$GPGSV,3,3,11,03,09,024,30,17,06,041,23,15,05,347,26*47";
			gpsArray[30] = "$GPGSA,A,3,10,26,08,29,28,27,,,,,,,3.4,1.5,3.0*3B";
			gpsArray[31] = "$GPGSA,A,3,10,26,08,29,28,27,,,,,,,3.4,1.5,3.0*3B";
			gpsArray[32] = "$GPGSV,3,3,11,03,09,024,31,17,06,041,23,15,06,347,30*42";
			gpsArray[33] = "$GPGGA,144722.000,5610.3047,N,01011.2821,E,1,06,1.5,104.3,M,,,,0000*07";
			gpsArray[34] = "$GPGGA,144724.000,5610.3051,N,01011.2800,E,1,06,1.5,104.2,M,,,,0000*04";
			gpsArray[35] = "$GPGSV,3,3,11,03,09,024,30,17,06,041,23,15,06,347,25*47";
			gpsArray[36] = "$GPGSA,A,3,10,26,08,29,28,27,,,,,,,3.4,1.5,3.0*3B";
			gpsArray[37] = "$GPGGA,144729.000,5610.3056,N,01011.2739,E,1,06,1.5,104.0,M,,,,0000*09";
			gpsArray[38] = "$GPGSV,3,3,11,03,09,024,,17,06,041,23,15,06,347,32*42";
			gpsArray[39] = "$GPGGA,144732.000,5610.3057,N,01011.2704,E,1,06,1.5,103.4,M,,,,0000*0F";
			gpsArray[40] = "$GPGGA,144734.000,5610.3059,N,01011.2680,E,1,06,1.5,103.3,M,,,,0000*0D";
			gpsArray[41] = "$GPGSV,3,3,11,03,09,024,,17,06,041,23,15,06,347,10*42";
			gpsArray[42] = "$GPGSA,A,3,10,26,08,29,28,27,,,,,,,3.4,1.5,3.1*3A";
			gpsArray[43] = "$GPGGA,144738.000,5610.3072,N,01011.2632,E,1,07,1.2,105.1,M,,,,0000*03";
			gpsArray[44] = "$GPGGA,144740.000,5610.3075,N,01011.2608,E,1,07,1.2,105.7,M,,,,0000*04";
			gpsArray[45] = "$GPGGA,144742.000,5610.3076,N,01011.2585,E,1,07,1.2,106.4,M,,,,0000*03";
			gpsArray[46] = "$GPGGA,144744.000,5610.3081,N,01011.2565,E,1,06,1.5,107.1,M,,,,0000*01";
			gpsArray[47] = "$GPGSV,3,1,11,08,75,093,35,10,57,216,36,27,46,070,36,29,45,286,36*78";
			gpsArray[48] = "$GPGSA,A,3,10,26,08,29,28,27,19,,,,,,2.3,1.3,1.9*38";
			gpsArray[49] = "$GPGGA,144749.000,5610.3093,N,01011.2528,E,1,06,1.5,106.7,M,,,,0000*01";
			gpsArray[50] = "$GPGSV,3,3,11,03,09,024,30,15,06,347,25,17,05,041,25*42";
			gpsArray[51] = "$GPGGA,144752.000,5610.3101,N,01011.2501,E,1,07,1.3,106.9,M,,,,0000*03";
			gpsArray[52] = "$GPRMC,144753.000,A,5610.3101,N,01011.2492,E,1.87,287.49,130606,,*02";
			gpsArray[53] = "$GPGGA,144755.000,5610.3107,N,01011.2471,E,1,07,1.3,107.8,M,,,,0000*04";
			gpsArray[54] = "$GPGGA,144757.000,5610.3111,N,01011.2450,E,1,07,1.3,108.1,M,,,,0000*04";
			gpsArray[55] = "$GPGGA,144759.000,5610.3116,N,01011.2429,E,1,06,1.5,108.4,M,,,,0000*01";
			gpsArray[56] = "$GPGSV,3,3,11,03,09,024,31,15,06,347,25,17,05,041,*44";
			gpsArray[57] = "$GPGGA,144801.000,5610.3119,N,01011.2409,E,1,06,1.5,108.5,M,,,,0000*0F";
			gpsArray[58] = "$GPRMC,144802.000,A,5610.3123,N,01011.2401,E,1.64,306.07,130606,,*0C";
			gpsArray[59] = "$GPGGA,144804.000,5610.3134,N,01011.2389,E,1,07,1.3,109.7,M,,,,0000*0E";
			gpsArray[60] = "$GPGSV,3,3,11,03,09,024,27,15,06,347,25,17,05,041,*43";
			gpsArray[61] = "$GPGSA,A,3,10,26,08,29,28,27,19,,,,,,2.3,1.3,1.9*38";
			gpsArray[62] = "$GPGGA,144809.000,5610.3164,N,01011.2389,E,1,08,1.2,109.4,M,,,,0000*0B";
			gpsArray[63] = "$GPGSV,3,1,11,08,75,093,36,10,57,216,35,27,46,070,36,29,46,286,36*7B";
			gpsArray[64] = "$GPGGA,144812.000,5610.3184,N,01011.2406,E,1,08,1.2,107.4,M,,,,0000*01";
			gpsArray[65] = "$GPGGA,144814.000,5610.3197,N,01011.2420,E,1,08,1.2,106.7,M,,,,0000*03";
			gpsArray[66] = "$GPGSV,3,3,11,03,09,024,30,15,06,347,26,17,05,041,22*46";
			gpsArray[67] = "$GPGGA,144817.000,5610.3209,N,01011.2447,E,1,08,1.2,105.9,M,,,,0000*08";
			gpsArray[68] = "$GPRMC,144818.000,A,5610.3211,N,01011.2458,E,2.32,71.32,130606,,*3C";
			gpsArray[69] = "$GPGGA,144820.000,5610.3217,N,01011.2477,E,1,08,1.2,105.1,M,,,,0000*08";
			gpsArray[70] = "$GPGGA,144822.000,5610.3225,N,01011.2498,E,1,08,1.2,104.9,M,,,,0000*03";
			gpsArray[71] = "$GPGGA,144824.000,5610.3224,N,01011.2520,E,1,07,1.2,104.8,M,,,,0000*08";
			gpsArray[72] = "$GPGSV,3,3,11,03,09,024,31,15,06,347,26,17,05,041,22*47";
			gpsArray[73] = "$GPGSA,A,3,10,26,08,29,28,27,,,,,,,3.4,1.5,3.1*3A";
			gpsArray[74] = "$GPRMC,144827.000,A,5610.3220,N,01011.2555,E,2.19,91.58,130606,,*35";
			gpsArray[75] = "$GPGGA,144829.000,5610.3216,N,01011.2578,E,1,06,1.5,105.7,M,,,,0000*01";
			gpsArray[76] = "$GPGSV,3,3,11,03,09,024,31,15,06,347,26,17,05,041,22*47";
			gpsArray[77] = "$GPGGA,144832.000,5610.3210,N,01011.2614,E,1,07,1.3,106.9,M,,,,0000*0E";
			gpsArray[78] = "$GPGGA,144834.000,5610.3209,N,01011.2632,E,1,07,1.3,107.7,M,,,,0000*0B";
			gpsArray[79] = "$GPGSV,3,1,11,08,75,093,24,10,57,216,29,27,46,070,26,29,46,286,36*74";
			gpsArray[80] = "$GPGGA,144837.000,5610.3217,N,01011.2657,E,1,07,1.3,107.8,M,,,,0000*0B";
			gpsArray[81] = "$GPGGA,144839.000,5610.3228,N,01011.2672,E,1,07,1.3,108.9,M,,,,0000*00";
			gpsArray[82] = "$GPGSV,3,3,11,03,09,024,30,15,06,347,23,17,05,041,22*43";
			gpsArray[83] = "$GPGGA,144842.000,5610.3245,N,01011.2698,E,1,08,1.2,109.9,M,,,,0000*0C";
			gpsArray[84] = "$GPRMC,144843.000,A,5610.3249,N,01011.2708,E,2.58,59.53,130606,,*38";
			gpsArray[85] = "$GPGGA,144845.000,5610.3255,N,01011.2729,E,1,08,1.2,111.6,M,,,,0000*07";
			gpsArray[86] = "$GPGGA,144847.000,5610.3260,N,01011.2746,E,1,08,1.2,113.1,M,,,,0000*0F";
			gpsArray[87] = "$GPGGA,144849.000,5610.3261,N,01011.2770,E,1,07,1.3,115.2,M,,,,0000*0E";
			gpsArray[88] = "$GPGSV,3,3,11,03,09,023,,15,06,347,22,17,05,041,22*46";
			gpsArray[89] = "$GPGGA,144852.000,5610.3277,N,01011.2785,E,1,07,1.3,117.1,M,,,,0000*08";
			gpsArray[90] = "$GPGSA,A,3,10,26,08,29,28,27,19,,,,,,2.3,1.3,2.0*32";
			gpsArray[91] = "$GPRMC,144854.000,A,5610.3290,N,01011.2790,E,2.33,15.67,130606,,*39";
			gpsArray[92] = "$GPGSV,3,3,11,03,09,023,28,15,06,347,25,17,05,041,22*4B";
			gpsArray[93] = "$GPGGA,144857.000,5610.3306,N,01011.2813,E,1,07,1.3,121.8,M,,,,0000*06";
			gpsArray[94] = "$GPGSA,A,3,10,26,08,29,28,27,19,,,,,,2.3,1.3,2.0*32";
			gpsArray[95] = "$GPGSV,3,3,11,03,09,023,29,15,06,347,,17,05,041,21*4E";
			gpsArray[96] = "$GPGGA,144902.000,5610.3318,N,01011.2854,E,1,07,1.3,125.8,M,,,,0000*0F";
		
			return gpsArray;
		}

}
