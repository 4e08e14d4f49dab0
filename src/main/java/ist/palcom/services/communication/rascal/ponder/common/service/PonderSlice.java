package ist.palcom.services.communication.rascal.ponder.common.service;

import jade.core.Service;

/**
 * Interface for the service slices. 
 *
 */
public interface PonderSlice  extends Service.Slice {
}
