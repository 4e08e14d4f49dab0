package ist.palcom.services.communication.rascal;

import jade.util.leap.Serializable;

/**
 * Base class of the content adaptation events handed to the application callbacks.
 */
public abstract class RascalContentEvent implements Serializable {
}
