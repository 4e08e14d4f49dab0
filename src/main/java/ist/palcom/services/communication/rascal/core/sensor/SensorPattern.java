package ist.palcom.services.communication.rascal.core.sensor;

/**
 * 
 * This represents an interface that filters objects by matching them
 * against the pattern implemented by this object.
 * 
 */
public interface SensorPattern {


   /**
    * Causes the receiver to reset its status.
    */
  public void reset();
  
  /**
   * Returns a boolean value telling whether the given object
   * matches the pattern definition.
   *
   * @param o - the object to match
   *
   * @return true if there is a match with the pattern, false otherwise.
   */
  public boolean matches(Object o);
  
}
