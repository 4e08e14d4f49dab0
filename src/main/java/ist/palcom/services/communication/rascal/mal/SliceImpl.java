/*
 * Slice implementation whose three methods each return null, so it supplies no service, node or
 * served command to JADE.
 */
package ist.palcom.services.communication.rascal.mal;

import jade.core.HorizontalCommand;
import jade.core.Node;
import jade.core.Service;
import jade.core.ServiceException;
import jade.core.VerticalCommand;

public class SliceImpl implements Service.Slice 
{
	@SuppressWarnings("deprecation")
	public Service getService()
	{
		return null;
	}

	public Node getNode() throws ServiceException
	{
		return null;
	}

	public VerticalCommand serve(HorizontalCommand cmd)
	{
		return null;
	}
}
