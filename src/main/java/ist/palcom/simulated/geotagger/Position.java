package ist.palcom.simulated.geotagger;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * Represents a position. The position is identified by latitude and longitude. It is possible to
 * export the position on NMEA 0183 and WGS84 format.
 * 
 */
public class Position implements Cloneable {

  /**
   * The one and only MIME type to be used to represent a position in an array of bytes.
   */
  public static final String MIME_TYPE = "text/x-gps-nmea-0183";

  /**
   * Latitude and longitude are kept as non-negative magnitudes; the hemisphere is held in the
   * flags.
   */
  private double latitude;
  private boolean north; // true = north, false = south
  private double longitude;
  private boolean east; // true = east, false = west
  private DecimalFormatSymbols symbols;

  /**
   * Construct a position from geographical coordinates.
   * 
   * @param latitude
   *          latitude
   * @param north
   *          true means north, false means south
   * @param longitude
   *          longitude
   * @param east
   *          true means east, false means west
   */
  Position(double latitude, boolean north, double longitude, boolean east) {
    this.latitude = latitude;
    this.north = north;
    this.longitude = longitude;
    this.east = east;
    createSymbols();
  }

  /**
   * Construct a position from an array of bytes.
   * 
   * @param nmea0183
   *          array of bytes consisting of a NMEA 0183 $GPGLL sentence
   */
  Position(byte[] nmea0183) {
    // Decoded with the platform default charset.
    String nmea0183String = new String(nmea0183);

    String[] elements = nmea0183String.split(",");

    // Expects exactly 7 comma fields, as toNMEA0183String produces, e.g.
    // $GPGLL,5542.1234,N,01311.5000,E,000000.000,A*00.
    if (elements.length != 7) {
      throw new IllegalArgumentException("String must have 7 elements.");
    }

    if (!elements[0].equals("$GPGLL")) {
      throw new IllegalArgumentException("$GPGLL is the only sentence supported.");
    }

    String latitudeString = elements[1];
    // ddmm.mmmm: "5542.1234" gives 55 + 42.1234 / 60 = about 55.70206.
    int latitudeDegrees = Integer.parseInt(latitudeString.substring(0, 2));
    double latitudeMinutes = Double.parseDouble(latitudeString.substring(2));
    latitude = latitudeDegrees + latitudeMinutes / 60.;

    // Anything other than "N" counts as south.
    north = elements[2].equals("N");

    String longitudeString = elements[3];
    // dddmm.mmmm: "01311.5000" gives 13 + 11.5 / 60 = about 13.19167.
    int longitudeDegrees = Integer.parseInt(longitudeString.substring(0, 3));
    double longitudeMinutes = Double.parseDouble(longitudeString.substring(3));
    longitude = longitudeDegrees + longitudeMinutes / 60.;

    // Anything other than "E" counts as west.
    east = elements[4].equals("E");

    createSymbols();
  }

  /**
   * Create symbols that use a period as decimal separator.
   */
  private void createSymbols() {
    symbols = new DecimalFormatSymbols();
    // A period is used whatever the default locale, so the minutes can be parsed back with
    // Double.parseDouble.
    symbols.setDecimalSeparator('.');
  }

  /**
   * Move the position.
   * 
   * @param degreesNorth
   *          degrees to move in the direction north (use negative amount to move in the opposite
   *          direction)
   * @param degreesEast
   *          degrees to move in the direction east (use negative amount to move in the opposite
   *          direction)
   */
  void move(double degreesNorth, double degreesEast) {
    // A positive degreesNorth always moves north. For example, 1.0 S plus 3 north gives -2, which
    // flips to 2.0 N.
    if (north) {
      latitude += degreesNorth;
    } else {
      latitude -= degreesNorth;
    }
    if (latitude < 0) {
      latitude = -latitude;
      north = !north;
    }
    // Latitude is capped at 90; going past the pole does not wrap.
    if (latitude > 90) {
      latitude = 90;
    }

    if (east) {
      longitude += degreesEast;
    } else {
      longitude -= degreesEast;
    }
    if (longitude < 0) {
      longitude = -longitude;
      east = !east;
    }
    // Longitude is capped at 180 and not carried into the other hemisphere.
    if (longitude > 180) {
      longitude = 180;
    }
  }

  @Override
  public String toString() {
    return toNMEA0183String();
  }

  /**
   * Get the position in NMEA 0183 format.
   * 
   * @return the position
   */
  public String toNMEA0183String() {
    // The floor gives whole degrees; the remaining fraction times 60 gives minutes. For example,
    // 55.70206 gives 55 and about 42.1236.
    int latitudeDegrees = (int) Math.floor(latitude);
    double latitudeMinutes = (latitude - latitudeDegrees) * 60;
    int longitudeDegrees = (int) Math.floor(longitude);
    double longitudeMinutes = (longitude - longitudeDegrees) * 60;

    // Degrees are padded to 2 and 3 digits with the minutes joined straight on, the layout the
    // byte constructor parses; the time and checksum fields are fixed.
    return "$GPGLL," + new DecimalFormat("00").format(latitudeDegrees)
        + new DecimalFormat("00.0000", symbols).format(latitudeMinutes) + "," + (north ? "N" : "S") + ","
        + new DecimalFormat("000").format(longitudeDegrees)
        + new DecimalFormat("00.0000", symbols).format(longitudeMinutes) + "," + (east ? "E" : "W")
        + ",000000.000,A*00" + '\r' + '\n';
  }

  /**
   * Get the position in WGS84 format.
   * 
   * @return the position
   */
  public String toWGS84String() {
    int latitudeDegrees = (int) Math.floor(latitude);
    double latitudeMinutes = (latitude - latitudeDegrees) * 60;
    int longitudeDegrees = (int) Math.floor(longitude);
    double longitudeMinutes = (longitude - longitudeDegrees) * 60;

    // For example, 55.70206 N, 13.19167 E gives "55 42.124N, 13 11.500E".
    return new DecimalFormat("0").format(latitudeDegrees) + " "
        + new DecimalFormat("00.000", symbols).format(latitudeMinutes) + (north ? "N" : "S") + ", "
        + new DecimalFormat("0").format(longitudeDegrees) + " "
        + new DecimalFormat("00.000", symbols).format(longitudeMinutes) + (east ? "E" : "W");
  }

  @Override
  public Object clone() {
    try {
      // The copy is shallow, so both copies share the same symbols object.
      return super.clone();
    } catch (CloneNotSupportedException e) {
      // This should never happen, since the class Position is cloneable
      return null;
    }
  }

}
