package ist.palcom.services.communication.rascal.ponder.common.service;

import jade.core.Service;

/* 
 *  Slice proxy for the Ponder service. 
 */
public class PonderProxy extends Service.SliceProxy implements PonderSlice {
    
}
