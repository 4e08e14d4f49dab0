package ist.palcom.base;

/**
 * This is the superclass of the representation of sockets and pipes
 * in Java. It basically supports only one method: tell if there is any
 * data available for reading.
 */
public abstract class Channel {
    /**
     * This method must be overridden by subclasses and tell us if there
     * is data available for reading in the fileDescriptor
     * @return true if data is available.
     */
  public abstract boolean dataAvailable();
}
