package ist.palcom.services.communication.rascal.comm;

import jade.core.Filter;

/**
 * OutgoingFilter for commands in the Communication service.
 * 
 */
public class CommandOutgoingFilter extends Filter{

}
