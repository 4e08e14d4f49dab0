package ist.palcom.services.googleearth;

/**
 * Each instance holds data about one single tagged photo (filename pointing to
 * jpg file and coordinate where it was taken).
 *
 */
public class TaggedPhoto
{

	private String filename;
	private double latitude;
	private double longitude;
	private String coordinatesRaw;

	/**
	 * @param coordinatesRaw the coordinate string attached to the photo, as received
	 *                       from the tagged photo event,	not parsed yet to numeric
	 *                       latitude and longitude
	 * @param filename Filename of the photo, where the raw jpeg data is stored on disk
	 */
	public TaggedPhoto(String coordinatesRaw, String filename)
	{
		this.filename = filename;
		this.coordinatesRaw = coordinatesRaw;

		// Coordinate string contains latitude and longitude in format:
		// 42 15.413333 N, 83 29.095 W

		int i = coordinatesRaw.indexOf(","); // index of the comma sign

		this.latitude = stringToDegrees(coordinatesRaw.substring(0, i));
		this.longitude = stringToDegrees(coordinatesRaw.substring(i+2));
	}

	public String getFilename() { return filename; }
	public String getCoordinatesRaw() { return coordinatesRaw; }
	public double getLatitude() { return latitude; }
	public double getLongitude() { return longitude; }

	/**
	 *
	 * @param s String in form of e.g. "34 15.123 W" or "0 34.584 N"
	 * @return corresponding coordinate value in degrees (decimal), negative number
	 *         for south latitude or west longitude
	 */
	private double stringToDegrees(String s)
	{
		// The last character is the hemisphere letter. The space before it is cut as well, so "34
		// 15.123 W" leaves "34 15.123".
		char hemisphere = s.charAt(s.length()-1);
		s = s.substring(0,s.length()-2);

		int i = s.indexOf(" ");
		// Degrees must be a whole number; "42.5 15 N" raises NumberFormatException.
		int deg = Integer.parseInt(s.substring(0,i));
		double minutes = Double.parseDouble(s.substring(i+1));

		// For example, "42 15.413333 N" gives 42 + 15.413333/60 = 42.2568889, and "83 29.095 W"
		// gives -83.4849167.
		double decimalDeg = deg + minutes/60.0;

		// The hemispheres south and west are represented by negative values
		if(hemisphere == 'S' || hemisphere == 'W')
			decimalDeg *= -1;

		return decimalDeg;
	}

}
