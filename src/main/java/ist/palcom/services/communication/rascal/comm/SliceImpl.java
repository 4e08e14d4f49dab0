package ist.palcom.services.communication.rascal.comm;

import jade.core.HorizontalCommand;
import jade.core.Node;
import jade.core.Service;
import jade.core.ServiceException;
import jade.core.VerticalCommand;

//#MIDP_EXCLUDE_FILE

/**
 * This class represent the implementation of the
 * slice to be deployed on a container where the service has to be localized.
 */
public class SliceImpl implements Service.Slice {


	// Not implemented
	public Service getService() {
		// None of these slice calls do any work; each returns null.
		return null;
	}

	public Node getNode() throws ServiceException {
		return null;
	}

	public VerticalCommand serve(HorizontalCommand cmd) {
		return null;
	}

}
