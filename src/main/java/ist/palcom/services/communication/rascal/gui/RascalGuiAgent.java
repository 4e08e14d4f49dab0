/*
 * Runs the RASCAL agent together with its Swing window: setup builds the window and its updater,
 * and notify turns each notification event into a GUI update queued on the Swing event thread with
 * invokeLater. Notifications that arrive before setup finishes are buffered in the notification
 * controller and released once the window exists. Service lists are built on the agent's thread,
 * under the discoveredDevices lock when devices are read, and passed to the queued runnables as
 * final locals. User events go to the superclass first, and a policy reload request is also
 * forwarded to the Ponder helper.
 */
package ist.palcom.services.communication.rascal.gui;

import ist.palcom.mal.Message;
import ist.palcom.resource.descriptor.PRDService;
import ist.palcom.resource.descriptor.PRDServiceList;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.services.communication.rascal.comm.CommunicationHelper;
import ist.palcom.services.communication.rascal.core.RascalAgent;
import ist.palcom.services.communication.rascal.core.notificationevent.CleanerNE;
import ist.palcom.services.communication.rascal.core.notificationevent.LocalServicesAppearedNE;
import ist.palcom.services.communication.rascal.core.notificationevent.MediaDownNE;
import ist.palcom.services.communication.rascal.core.notificationevent.NotificationEvent;
import ist.palcom.services.communication.rascal.core.notificationevent.ReceivedMessageNE;
import ist.palcom.services.communication.rascal.core.notificationevent.RemoteDeviceDisappearedNE;
import ist.palcom.services.communication.rascal.core.notificationevent.RemoteServicesAppearedNE;
import ist.palcom.services.communication.rascal.core.notificationevent.SentMessageNE;
import ist.palcom.services.communication.rascal.core.userevent.ReloadPoliciesUE;
import ist.palcom.services.communication.rascal.core.userevent.UserEvent;
import ist.palcom.services.communication.rascal.core.util.DiscoveredDevice;
import ist.palcom.services.communication.rascal.core.util.MediaInfo;
import ist.palcom.services.communication.rascal.core.util.NotificationController;
import ist.palcom.services.communication.rascal.gui.model.AccessibleService;
import ist.palcom.services.communication.rascal.ponder.common.service.PonderHelper;

import jade.core.ServiceException;
import jade.util.Logger;
import jade.util.leap.ArrayList;
import jade.util.leap.List;

import java.util.Iterator;

import javax.swing.SwingUtilities;

public class RascalGuiAgent extends RascalAgent implements GuiUEHandler {
	/**
	 * Main window, created in setup and taken down in takeDown.
	 */
	private MainWindow myGui;

	/**
	 * Wraps myGui; in this class it is called only from runnables queued with invokeLater.
	 */
	private GuiUpdater guiUpdater;

	private Logger myLogger;

	//Notification Controller
	private NotificationController nc = new NotificationController(this);

	protected void setup() {

		// Cleared before super.setup() so that events raised during setup are buffered by notify
		// instead of reaching guiUpdater and myLogger while they are still null.
		nc.setSetupDone(false);
		super.setup();

		this.myLogger = Logger.getMyLogger(getClass().getName());
		myGui = new MainWindow(myPalcomDevice, this);
		guiUpdater = new GuiUpdater(myGui);

		this.myLogger.log(Logger.INFO, "RASCAL agent GUI is up and running.");


		// Set only after the logger, window and updater exist, because notify uses all three; the
		// buffered events are released after that.
		nc.setSetupDone(true);
		nc.releaseBufferNE();

	}


	public void handleUE(UserEvent ue) {
		// The superclass handles every user event; the reload branch only adds to that.
		super.handleUE(ue);

		if (ue instanceof ReloadPoliciesUE) {
			try {
				// The helper is looked up by service name; if the lookup fails, the
				// ServiceException is printed and no reload happens.
				PonderHelper helper = (PonderHelper) getHelper("ist.palcom.services.communication.rascal.ponder.common.service.Ponder");
				helper.reloadPolicies();
			} catch (ServiceException e) {
				e.printStackTrace();
			}
		}
	}

	public void notify(NotificationEvent notif) {
		//Just buffer to be processed later if setupDone is false
		if (!nc.isSetupDone()) {
			nc.bufferNE(notif);
			return;
		}

		// The superclass handles the event before the GUI reacts to it.
		super.notify(notif);

		this.myLogger.log(Logger.FINE, "RascalGuiAgent " + this.getLocalName() + " perceived a " + notif.getClass().getName());

		if (notif instanceof LocalServicesAppearedNE) {

			final List services = new jade.util.leap.ArrayList();
			ist.palcom.resource.descriptor.List serviceInfos = (myPalcomDevice.getServices()).getPRDServiceListItemList();
			AccessibleService service;

			for (int i = 0; i < serviceInfos.getNumChild(); i++) {
				// Local services are wrapped with a null technologies string, while remote
				// services carry the device's technologies string.
				service = new AccessibleService( (PRDService) (serviceInfos.getChild(i)).copy(), null);
				services.add(service);
			}

			// Swing components must be updated on the event thread, so the work is queued;
			// services is final so the runnable can capture it.
			SwingUtilities.invokeLater(
					new Runnable() {
						public void run() {
							guiUpdater.localServicesAppeared(services);
						}
					}
			);



		} else if (notif instanceof RemoteServicesAppearedNE) {

            final List services;
            // The sender's ID is taken from the local SID of the announced service list and
            // compared with this device's own ID.
            final String deviceID = ( (RemoteServicesAppearedNE) notif).getServices().getLocalSID().getDeviceID().toString();


			//Notification caused by my device, must not display, already displayed

            if(!deviceID.equals(myPalcomDevice.getInfo().getDeviceID())){
                // The shared device list is iterated while holding its monitor, as the other
                // branches also do.
                synchronized (discoveredDevices) {
                    services = new jade.util.leap.ArrayList();
                    for (Iterator it = discoveredDevices.iterator(); it.hasNext(); ) {
                        DiscoveredDevice device = (DiscoveredDevice) it.next();
                        // If no discovered device has this ID, nothing is posted.
                        if (device.getDeviceInfo().getDeviceID().equals( ( (RemoteServicesAppearedNE) notif).getServices().getLocalSID().getDeviceID())) {

                            // Compares the device's stored service list with the announced one;
                            // the result is captured for the runnable.
                            final boolean servicesChanged = !device.getServices().equals(((RemoteServicesAppearedNE) notif).getServices());
                            final String technologies = device.getTechnologiesString();
                            final URN deviceURN = new URN(device.getDeviceInfo().getDeviceID().toString());

                            AccessibleService service;

                            ist.palcom.resource.descriptor.List serviceInfos = device.getServices().getPRDServiceListItemList();
                            for (int i = 0; i < serviceInfos.getNumChild(); i++) {
                                // Rows are built from the device's stored services, not from the
                                // list carried by the notification.
                                service = new AccessibleService((PRDService) (serviceInfos.getChild(i)), device.getTechnologiesString());
                                services.add(service);
                            }

                            SwingUtilities.invokeLater(
                                    new Runnable() {
                                       public void run() {
                                           // Redraws only when the URN is not yet shown, the
                                           // services differ, or the technologies changed; a
                                           // device already shown with equal services and the same
                                           // technologies string gives no update.
                                           if (!guiUpdater.isURNrepresented(deviceURN) || servicesChanged || guiUpdater.urnChanged(deviceURN, technologies))
                                               guiUpdater.remoteServicesAppeared(services, new URN(deviceID));
                                       }
                                    }
                            );

                        }
                    }
                }

            }



        } else if (notif instanceof RemoteDeviceDisappearedNE) {

            final List services;
            final URN urn;

            synchronized (discoveredDevices) {
                for (Iterator it = discoveredDevices.iterator(); it.hasNext(); ) {
                    DiscoveredDevice device = (DiscoveredDevice) it.next();

                    // Matches by comparing a URN built from the device ID string with the
                    // notification's remote device URN.
                    if (new URN(device.getDeviceInfo().getDeviceID().toString()).equals(((RemoteDeviceDisappearedNE) notif).getRemoteDevice())) {
                        services = new jade.util.leap.ArrayList();
                        AccessibleService service;
                        urn = ((RemoteDeviceDisappearedNE) notif).getRemoteDevice();

                        // A device without a service list yields an empty list, which is still
                        // posted.
                        if(device.getServices()!=null){
                            ist.palcom.resource.descriptor.List serviceInfos = device.getServices().getPRDServiceListItemList();
                            for (int i = 0; i < serviceInfos.getNumChild(); i++) {
                                service = new AccessibleService((PRDService) (serviceInfos.getChild(i)), device.getTechnologiesString());
                                services.add(service);
                            }
                        }

                        SwingUtilities.invokeLater(
                                new Runnable() {
                                    public void run() {
                                        guiUpdater.remoteServicesAppeared(services,urn);
                                    }

                                }
                        );

                        // Stops at the first match; it also lets the final locals be assigned
                        // inside the loop, since without it the compiler would reject a possible
                        // second assignment.
                        break;
                    }

                }
            }



        } else if (notif instanceof SentMessageNE) {

            final Message message = ((SentMessageNE)notif).getMessage().getCopy();
			// The receiver ID is set from the device part of the receiver URN before the message
			// goes to the GUI.
			message.setReceiverDeviceID(((SentMessageNE)notif).getReceiverURN().getDeviceURN().toString());
            final String technology = ((SentMessageNE)notif).getTechnology();

            SwingUtilities.invokeLater(
                    new Runnable() {
                        public void run() {
                            guiUpdater.setSentMessage(message, technology);
                        }
                    }
            );

        } else if (notif instanceof ReceivedMessageNE) {

            final Message message = ((ReceivedMessageNE)notif).getMessage().getCopy();
			// Same as the sent case, but the sender ID is filled in from the sender URN.
			message.setSenderDeviceID(((ReceivedMessageNE)notif).getSenderURN().getDeviceURN().toString());
            final String technology = ((ReceivedMessageNE)notif).getTechnology();

            SwingUtilities.invokeLater(
                    new Runnable() {
                        public void run() {
                            guiUpdater.setReceivedMessage(message, technology);
                        }
                    }
            );

        } else if (notif instanceof CleanerNE) {

            //Cleans devices that have no services
            synchronized (discoveredDevices) {
                // Every device whose service list is null gets a removal queued; the URN is built
                // later on the Swing thread, outside the lock.
                for (Iterator it = discoveredDevices.iterator(); it.hasNext(); ) {
                    final DiscoveredDevice device = (DiscoveredDevice) it.next();
		    		PRDServiceList serviceList = device.getServices();
		    		if (serviceList == null) {
                        SwingUtilities.invokeLater(
                                new Runnable() {
                                    public void run() {
                                        guiUpdater.removeServices(new URN(device.getDeviceInfo().getDeviceID().toString()));
                                    }
                                }
                        );
		    		}

                }
            }


			try {
				CommunicationHelper helper = (CommunicationHelper)getHelper("ist.palcom.services.communication.rascal.comm.Communication");

                // Only media that are up are reported: protocol "datagram" sets infrastructure
                // connected, any other protocol sets ad hoc connected. Down states come only from
                // MediaDownNE.
                for(jade.util.leap.Iterator iterator = helper.getMedia().iterator(); iterator.hasNext();){

                    MediaInfo info = (MediaInfo)iterator.next();

                    if(info.isUp()){

                        if(info.getProtocol().compareTo("datagram") == 0)
                            SwingUtilities.invokeLater(
                                    new Runnable() {
                                        public void run() {
                                            guiUpdater.setInfrastructureConnected(true);
                                        }
                                    }
                            );
                        else
                            SwingUtilities.invokeLater(
                                    new Runnable() {
                                        public void run() {
                                            guiUpdater.setAdHocConnected(true);
                                        }
                                    }
                            );

                    }


                }

			} catch (ServiceException e) {
				// If the helper lookup fails, the error is printed and the connection indicators
				// are not refreshed for this event.
				e.printStackTrace();
			}

        } else if (notif instanceof MediaDownNE) {

            // Same mapping as above: "datagram" clears infrastructure, any other interface clears
            // ad hoc.
            if(((MediaDownNE)notif).getNetworkInterface().compareTo("datagram") == 0)
                SwingUtilities.invokeLater(
                        new Runnable() {
                            public void run() {
                                guiUpdater.setInfrastructureConnected(false);
                            }
                        }
                );
            else
                SwingUtilities.invokeLater(
                        new Runnable() {
                            public void run() {
                                guiUpdater.setAdHocConnected(false);
                            }
                        }
                );

        }
	}

	public void takeDown() {
		super.takeDown();

		// The window is taken down after the superclass's takeDown.
		myGui.takeDownGui();
	}

}
