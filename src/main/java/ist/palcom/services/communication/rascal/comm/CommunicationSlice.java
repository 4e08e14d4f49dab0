/*
 * Slice interface for the Communication service, declaring no operations.
 */
package ist.palcom.services.communication.rascal.comm;

import jade.core.Service;

public interface CommunicationSlice extends Service.Slice {

}
