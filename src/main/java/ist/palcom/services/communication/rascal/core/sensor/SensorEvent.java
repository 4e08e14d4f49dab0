package ist.palcom.services.communication.rascal.core.sensor;

import java.util.Date;

/**
 * 
 * This represents a generic event captured by a <code>Sensor</code>.<br>It records
 * the time at which it was created.
 * 
 */
public class SensorEvent {


  private Date timestamp;
  
  /**
   * The timestamp is the creation time of the event, not the time it is read.
   */
  public SensorEvent() {
    timestamp = new Date();
  }
  
  public Date getTimestamp() {
    return timestamp;
  }
  
}
