package ist.palcom.services.tilessimulator.services;

import ist.palcom.palcomthreads.Event;

/**
 * Event telling on which port a neighbour with the given interface was detected.
 */
public class ConnectivityUpdateEvent extends Event{

  // the port number
  int port;
  /**
   * Interface ID of the detected neighbour.
   */
  String interfaceID;

  /**
   * Fields are package-private so ConnectivityService reads them directly.
   */
  public ConnectivityUpdateEvent(int port, String interfaceID) {
    this.port = port;
    this.interfaceID = interfaceID;
  }

  public String toString() {
    return "ConnectivityUpdate("+port+", "+interfaceID+")";
  }
  
}
