/*
 * Slice proxy for the media manager service, adding no members beyond its supertypes.
 */
package ist.palcom.services.communication.rascal.mal;

import jade.core.Service;

public class RascalMediaManagerProxy extends Service.SliceProxy implements RascalMediaManagerSlice {
}
