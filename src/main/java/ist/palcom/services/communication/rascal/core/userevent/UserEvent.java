package ist.palcom.services.communication.rascal.core.userevent;

/**
 * This class is the base class for all user events
 */
public abstract class UserEvent {
    /**
     * Subclasses must give a readable description, since the event is described by its toString
     * text.
     */
    public abstract String toString();
}
