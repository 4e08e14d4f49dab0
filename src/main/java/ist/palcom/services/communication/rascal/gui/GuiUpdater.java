package ist.palcom.services.communication.rascal.gui;

import ist.palcom.mal.Message;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.services.communication.rascal.gui.model.AccessibleService;
import ist.palcom.services.communication.rascal.gui.model.MessageDate;

import jade.util.leap.Iterator;
import jade.util.leap.List;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;

/**
 * <p>
 * Updates all the Forms
 * </p>
 */

public class GuiUpdater implements ActionListener {

	private MainWindow gui;

	/**
	 * Package-private, so only classes in the gui package can create it, each for one MainWindow.
	 */
	GuiUpdater(MainWindow gui) {
		this.gui = gui;
	}

	/**
	 * Update the Ad-Hoc connection
	 * 
	 * @param status
	 *            if it is connected or not
	 */
	public synchronized void setAdHocConnected(boolean status) {
		// The green icon marks connected and the red icon marks disconnected; the same pair is
		// used for both connection fields.
		if (status) {
			gui.getAdHocField().setIcon(
					new ImageIcon(ClassLoader
							.getSystemResource("ist/palcom/services/communication/rascal/images/green.gif")));
		} else {
			gui.getAdHocField().setIcon(
					new ImageIcon(ClassLoader
							.getSystemResource("ist/palcom/services/communication/rascal/images/red.gif")));
		}
	}

	/**
	 * Update the Infrastructure connection
	 * 
	 * @param status
	 *            if it is connected or not
	 */
	public synchronized void setInfrastructureConnected(boolean status) {
		if (status) {
			gui.getInfraField().setIcon(
					new ImageIcon(ClassLoader
							.getSystemResource("ist/palcom/services/communication/rascal/images/green.gif")));
		} else {
			gui.getInfraField().setIcon(
					new ImageIcon(ClassLoader
							.getSystemResource("ist/palcom/services/communication/rascal/images/red.gif")));
		}
	}

	/**
	 * Remove all services found previously to be running in this node.
	 * 
	 * @param deviceURN
	 *            the deviceURN who went down
	 */
	public synchronized void nodeDisappeared(URN deviceURN) {
		gui.getServicesWindow().getAccessibleServicesTable()
				.remove(deviceURN);
	}

	/**
	 * Add available remote services associated with a deviceURN
	 * and update the GUI.
	 * 
	 * @param services the list of services found
	 * @param deviceURN the URN of the device containing the services
	 */
	public synchronized void remoteServicesAppeared(List services, URN deviceURN) {
		// Existing rows for this device are removed first, so a repeated announcement replaces its
		// services instead of duplicating them.
		gui.getServicesWindow().getAccessibleServicesTable()
				.remove(deviceURN);		
		Iterator it = services.iterator();
		while (it.hasNext()) {
			// Every list element must be an AccessibleService, or the cast throws.
			AccessibleService service = (AccessibleService) it.next();
			gui.getServicesWindow().getAccessibleServicesTable().add(
					service);
		}
	}

	/**
	 * Check if the URN is already shown in the GUI
	 * 
	 * @param deviceURN the device URN
	 * @return yes if it is already being represented in the GUI
	 */
	public synchronized boolean isURNrepresented(URN deviceURN) {
		return gui.getServicesWindow().getAccessibleServicesTable()
				.isURNrepresented(deviceURN);
	}

	/**
	 * Detect if the URN has changed
	 * @param deviceURN the device URN
	 * @param newUrn the URNs to compare against
	 * @return true if the URN has changed
	 */
	public synchronized boolean urnChanged(URN deviceURN, String newUrn) {
		return gui.getServicesWindow().getAccessibleServicesTable()
				.urnChanged(deviceURN, newUrn);
	}

	/**
	 * Remove all services associated with the deviceURN
	 * and update the GUI.
	 * @param deviceURN the device URN
	 */
	public synchronized void removeServices(URN deviceURN) {
		gui.getServicesWindow().getAccessibleServicesTable()
				.remove(deviceURN);
	}

	/**
	 * Add available services found to be running in this node
	 * and update the GUI.
	 * 
	 * @param services
	 *            the list of services
	 */
	public synchronized void localServicesAppeared(List services) {
		// The offered table is rebuilt from scratch, so an empty list clears it.
		gui.getServicesWindow().getOfferedServicesTable().clear();
		Iterator it = services.iterator();
		while (it.hasNext()) {
			AccessibleService service = (AccessibleService) it.next();
			gui.getServicesWindow().getOfferedServicesTable().add(
					service);
		}
	}

	/**
	 * Update the message table (sent)
	 * 
	 * @param message
	 *            the message
	 * @param technology
	 *            the technology used to send this
	 */
	public synchronized void setSentMessage(Message message, String technology) {
		// Each entry is paired with its technology in a MessageDate before it is added to the
		// table.
		gui.getMessagesWindow().getSentMessagesTable().add(
				new MessageDate(message, technology));
	}

	/**
	 * Update the message table (received)
	 * 
	 * @param message
	 *            the message
	 * @param technology
	 *            the technology used to receive this
	 */
	public synchronized void setReceivedMessage(Message message,
			String technology) {
		gui.getMessagesWindow().getReceivedMessagesTable().add(
				new MessageDate(message, technology));
	}


	/**
	 * Required due to the listener interface
	 */
	public void actionPerformed(ActionEvent e) {
	}

}
