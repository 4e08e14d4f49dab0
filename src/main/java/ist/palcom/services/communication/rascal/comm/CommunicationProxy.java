/*
 * Slice proxy for the Communication service, adding no methods.
 */
package ist.palcom.services.communication.rascal.comm;

import jade.core.Service;

public class CommunicationProxy extends Service.SliceProxy implements CommunicationSlice {

}
