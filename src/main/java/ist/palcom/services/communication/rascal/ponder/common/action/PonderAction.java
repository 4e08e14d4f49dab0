package ist.palcom.services.communication.rascal.ponder.common.action;

/**
 * Interface to be implemented by other objects representing ponder actions. 
 * It is practically only a marker as the implementing class define few methods 
 * for accessing the content of the ponder action.
 *
 */
public interface PonderAction {
}
