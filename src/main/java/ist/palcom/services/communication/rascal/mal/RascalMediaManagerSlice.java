/*
 * Marker slice interface that declares nothing beyond Service.Slice.
 */
package ist.palcom.services.communication.rascal.mal;

import jade.core.Service;

public interface RascalMediaManagerSlice extends Service.Slice 
{

}
