package ist.palcom.services;

import ist.palcom.mal.Message;
import ist.palcom.resource.descriptor.ControlInfo;
import ist.palcom.resource.descriptor.ControlItem;
import ist.palcom.resource.function.FunctionInfoXMLFactory;
import ist.palcom.xml.XMLException;

/**
 * Turns a message made by <code>Command.getMessage</code> back into a command: the first part is
 * the XML of the command's info, whose parameters point by their dataRef at the parts after it,
 * which hold the parameters' data.
 */
public class ControlItemFactory extends FunctionInfoXMLFactory {

	public ControlItem createFromMessage(Message message) throws XMLException {
		// A message without parts is read as the XML itself, with no data parts.
		Message xml = message.getNumberOfParts() > 0 ? message.getPart(0) : message;
		ControlItem item = ((ControlInfo) createFromXMLData(xml.getData(), 0, xml.getDataLength())).createInstance();
		// Math.max gives length 0 when there are no parts. data[i] holds part i + 1, the first
		// part after the XML.
		byte[][] data = new byte[Math.max(message.getNumberOfParts() - 1, 0)][];
		for (int i = 0; i < data.length; i++)
			data[i] = message.getPart(i + 1).getData();
		item.setDataAccordingToDataRefs(data);
		return item;
	}
}
