/*
 * Publishes tag readings from two Bluetooth serial RFID readers as a service with one outgoing
 * command. The constructor builds a service proxy that describes that command and sets an instance
 * ID. start schedules one thread per reader, and each thread retries its reader's start until the
 * connection opens. Each reader gets an Observer that carries its index, 0 or 1. For every tag
 * seen, the Observer fills the command's ReaderID, Tag and TagType parameters and invokes the
 * command.
 */
package ist.palcom.services.id.rfid;

import ist.palcom.device.DeviceContext;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.resource.descriptor.Command;
import ist.palcom.resource.descriptor.DeviceID;
import ist.palcom.resource.descriptor.LocalSID;
import ist.palcom.resource.descriptor.Param;
import ist.palcom.resource.descriptor.ServiceID;
import ist.palcom.resource.descriptor.ServiceInstanceID;
import ist.palcom.resource.descriptor.ServiceProxy;
import ist.palcom.services.AbstractService;

import java.io.IOException;

public class RFIDService extends AbstractService {

	private static final String RFID_BT_URL = "btspp://000000000001:1;authenticate=true;encrypt=true;master=false";
	private static final String RFID_BT_URL2 ="btspp://000000000002:1;authenticate=true;encrypt=true;master=false";
	
	public static final String SERVICE_NAME = "RFID Reader Service";
	
	private RFIDReader rfid;
	private RFIDReader rfid2;
	private PalcomThread rfidThread1;
	private PalcomThread rfidThread2;
	
	public RFIDService(DeviceContext context) throws IOException {
		super(context, SERVICE_NAME, true, false, (byte)49, "P1", false, "1", "RFID Reader service", createServiceProxy(), new LocalSID(context.getDeviceInfo().getDeviceID(), context.getNewLocalSIDString()));
		ServiceID serviceID = new ServiceID(new DeviceID("X:1"), "TF28", new DeviceID("X:1"), "TF28", null, null, null, null );
		this.setServiceInstanceID(new ServiceInstanceID(context.getDeviceInfo().getDeviceID(), serviceID, context.getNewInstanceNumber(serviceID)));
	}
	
	/**
	 * Static because the super call needs it before the instance exists. Declares "rfid-reading"
	 * as an "out" command with three text/plain parameters that the Observer fills by name.
	 */
	private static ServiceProxy createServiceProxy() {
		ServiceProxy sp =  new ServiceProxy(SERVICE_NAME);
		
		Command cmd = new Command("rfid-reading", "out");
		cmd.addParamAndInfo(new Param("ReaderID", "text/plain"));
		cmd.addParamAndInfo(new Param("Tag","text/plain"));
		cmd.addParamAndInfo(new Param("TagType","text/plain"));
		sp.addControlItemAndInfo(cmd);
		
		return sp;
	} 
	
	public void start() throws IOException {
		
		// Retries start while it returns false, waiting for a periodic event (period argument 100)
		// between attempts. rfid is assigned on this thread before the first attempt.
		rfidThread1 = new PalcomPriorityThread() { 
			public void run() {
				rfid = new RFIDReader(RFID_BT_URL,new Observer(0));
				try {
					while(!rfid.start()) {
						enablePeriodicEvents(100);
						waitEvent();
						disablePeriodicEvents();
					}
					System.out.println("RFID reader #0 is active");	
				} catch (IOException e) {
					System.out.println("Unable to start RFID0 reader: " + e.getMessage());
				}
				
			}
		};
		context.getScheduler().scheduleThread(rfidThread1);
		
		// Works like the first thread, but uses the second URL and reader index 1.
		rfidThread2 = new PalcomPriorityThread() { 
			public void run() {
				rfid2 = new RFIDReader(RFID_BT_URL2,new Observer(1));
				try {
					while(!rfid2.start()) {
						enablePeriodicEvents(100);
						waitEvent();
						disablePeriodicEvents();
					}
					System.out.println("RFID reader #1 is active");	
				} catch (IOException e) {
					System.out.println("Unable to start RFID1 reader: " + e.getMessage());
				}
				
			}
		};
		context.getScheduler().scheduleThread(rfidThread2);		
		
	}
	
	/**
	 * Terminates the scheduling threads, then interrupts each reader's sensor thread. Both threads
	 * must have run first, because they assign rfid and rfid2.
	 */
	public void stop() throws IOException {
		rfidThread1.terminate();
		rfidThread2.terminate();
		rfid.stop();
		rfid2.stop();
	}

	private class Observer implements RFIDObserver {
		private int id;
		
		public Observer(int id) {
			this.id = id;
		}
		
		/**
		 * Runs on the reader's sensor thread. Each parameter gets text bytes: the reader index "0"
		 * or "1", the pair-reversed hex id, and the tag type in decimal, so type 0x13 becomes
		 * "19".
		 */
		public void seenRFID(TagObject tag) {
			Command cmd = (Command) getServiceProxy().findItem("rfid-reading");
			cmd.getParam("ReaderID").setData((""+id).getBytes());
			cmd.getParam("Tag").setData(tag.getId().getBytes());
			cmd.getParam("TagType").setData((""+tag.getTagType()).getBytes());
			cmd.invoke();
			System.out.println("RFID reading: (" + id + "): " + tag.getId() + " (type: " + tag.getTagType() + ")");
		}
	}
	
}
