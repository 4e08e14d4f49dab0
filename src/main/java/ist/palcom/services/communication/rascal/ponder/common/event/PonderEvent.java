package ist.palcom.services.communication.rascal.ponder.common.event;

/**
 * Interface to be implemented by other objects representing ponder events.
 * It is practically only a marker as implementing classes define several
 * methods for the contents of the corresponding event.
 *
 */
public interface PonderEvent {
}
