package ist.palcom.services.communication.rascal.core.sensor;

/**
 * 
 * This represents a subclass of <code>java.lang.Exception</code>
 * that is raised by a <code>Sensor</code> instance when the enabling
 * process (i.e. execution of <code>setEnabled(boolean)</code>) fails.
 * 
 */
public class SensorEnablingException extends java.lang.Exception {

   public SensorEnablingException(Throwable cause) {
    super(cause);
  }
  
}
