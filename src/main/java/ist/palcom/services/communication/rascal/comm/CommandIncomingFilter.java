package ist.palcom.services.communication.rascal.comm;

import jade.core.Filter;

/**
 * Incoming filter for commands in the Communication service.
 * 
 */
public class CommandIncomingFilter extends Filter{

}
