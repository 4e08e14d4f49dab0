/*
 * Exposes a record store of diabetes tests as a device service with five incoming commands and two
 * outgoing ones. Incoming events are queued to a CommandThread, which parses the text parameters
 * and calls add, tag, find, get or lenght. Those methods act on a DiabetesStorage and answer by
 * filling and invoking the outgoing "obj" or "size" command. The store is created in start before
 * the thread is scheduled and closed in stop, so the command methods work only between those two
 * calls.
 */
package ist.palcom.simulated.mstone;

import ist.palcom.discovery.CommandEvent;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.resource.descriptor.Command;
import ist.palcom.resource.descriptor.DeviceID;
import ist.palcom.resource.descriptor.LocalSID;
import ist.palcom.resource.descriptor.Param;
import ist.palcom.resource.descriptor.ServiceID;
import ist.palcom.resource.descriptor.ServiceInstanceID;
import ist.palcom.resource.descriptor.ServiceProxy;
import ist.palcom.services.AbstractService;
import ist.palcom.storage.pfs.ByteStorage;
import ist.palcom.storage.pfs.Storage;

import java.io.IOException;

public class DiabetesService extends AbstractService {

	private MStone	      mstone;

	/**
	 * Backed by the file "ds.dat" in a ByteStorage rooted at "/"; it holds no open store until
	 * start calls create.
	 */
	private DiabetesStorage ds;
	
	private CommandThread commandThread;

	public DiabetesService(MStone mstone, String serviceName)
			throws IOException {
		super(mstone.getDeviceContext(), serviceName, true, false, (byte) '1',
				"P1", false, "1", "Diabetes service", createServiceProxy(serviceName),
				new LocalSID(mstone.getDeviceInfo().getDeviceID(), mstone
						.getDeviceContext().getNewLocalSIDString()));
		// Built from constants, so every DiabetesService uses the same ServiceID; the instance
		// number comes from the context.
		ServiceID serviceID = new ServiceID(new DeviceID("X:1"), "TF40",
				new DeviceID("X:1"), "TF40", null, null, null, null);

		setServiceInstanceID(new ServiceInstanceID(context.getDeviceInfo()
				.getDeviceID(), serviceID, context
				.getNewInstanceNumber(serviceID)));

		Storage store = new ByteStorage("/");
		ds = new DiabetesStorage(store, "ds.dat");
		
		this.mstone = mstone;
		this.commandThread = new CommandThread();
		// Registering the thread routes every incoming command of this proxy to its event queue;
		// the thread only starts taking events once start schedules it.
		getServiceProxy().addInCommandReceiver(commandThread);
	}

	public void start() throws IOException {
		super.start();
		// The store must exist before the thread is scheduled, since its handlers call ds.size and
		// ds.add on it.
		ds.create();
		context.getScheduler().scheduleThread(commandThread);
	}

	public void stop() throws IOException {
		ds.close();
		commandThread.terminate();
		super.stop();		
	}

	/**
	 * The id comes from the caller; DiabetesStorage.add replaces a negative one with the record's
	 * index, e.g. id -1 added to a store of 3 records becomes 3.
	 */
	public void add(int id, String test) {
		DiabetesTest dt=new DiabetesTest(test);
		dt.setid(id);
		ds.add(dt);
	}
	/**
	 * Scans every record and tags each one whose id matches, so records sharing an id are all
	 * tagged and an unknown id changes nothing.
	 */
	public void tag(int id, String tag) {
		for(int i=0;i<ds.size();i++) {
			DiabetesTest dt=ds.get(i);
			if(dt.getid()==id) {
				ds.tag(dt, tag);
			}
		}
	}
	/**
	 * Sends one "obj" event per record found, refilling and invoking the same outgoing command
	 * each time; nothing is sent when the tag matches no record.
	 */
	public void find(String tag) {
		DiabetesTest[] dt=ds.find(tag);
		for(int i=0;i<dt.length;i++){
			
			Command outCommand = (Command) getServiceProxy().findItem("obj");
									
			Param idParam=outCommand.getParam("id");
			idParam.setData(Integer.toString(dt[i].getid()).getBytes());
			Param testParam=outCommand.getParam("test");
			testParam.setData(dt[i].getTest().getBytes());
			outCommand.invoke();		
		}		
	}
	/**
	 * Expects 0 <= index < ds.size(); the command thread checks this before calling.
	 */
	public void get(int index) {
		DiabetesTest dt=ds.get(index);
		Command outCommand = (Command) getServiceProxy().findItem("obj");
		Param idParam=outCommand.getParam("id");
		idParam.setData(Integer.toString(dt.getid()).getBytes());
		Param testParam=outCommand.getParam("test");
		testParam.setData(dt.getTest().getBytes());
		outCommand.invoke();
	}
	/**
	 * Answers with the current record count as decimal text in the "len" parameter of "size".
	 */
	public void lenght() {
		int size=ds.size();
		Command outCommand = (Command) getServiceProxy().findItem("size");
		Param lenParam=outCommand.getParam("len");			
		lenParam.setData(Integer.toString(size).getBytes());
		outCommand.invoke();			
	}
	/**
	 * Every parameter is text/plain and starts empty; incoming values are parsed from their bytes
	 * and outgoing ones are overwritten before each invoke.
	 */
	private static ServiceProxy createServiceProxy(String controlName) {
		ServiceProxy sp = new ServiceProxy(controlName);
		Command commandAdd = new Command("add", "in");
		commandAdd.addParamAndInfo(new Param("id", "text/plain", "".getBytes()));
		commandAdd.addParamAndInfo(new Param("test", "text/plain", "".getBytes()));
		sp.addControlItemAndInfo(commandAdd);
		
		Command commandGetIn = new Command("get", "in");
		commandGetIn.addParamAndInfo(new Param("index", "text/plain", "".getBytes()));
		sp.addControlItemAndInfo(commandGetIn);
		
		Command commandLen = new Command("lenght", "in");
		sp.addControlItemAndInfo(commandLen);
		
		Command commandTag = new Command("tag", "in");
		commandTag.addParamAndInfo(new Param("id", "text/plain", "".getBytes()));
		commandTag.addParamAndInfo(new Param("tag", "text/plain", "".getBytes()));
		sp.addControlItemAndInfo(commandTag);
		
		Command commandFind = new Command("find", "in");
		commandFind.addParamAndInfo(new Param("tag", "text/plain", "".getBytes()));
		sp.addControlItemAndInfo(commandFind);

		Command commandObj = new Command("obj", "out");
		commandObj.addParamAndInfo(new Param("id", "text/plain", "".getBytes()));
		commandObj.addParamAndInfo(new Param("test", "text/plain", "".getBytes()));
		sp.addControlItemAndInfo(commandObj);
		
		Command commandSize = new Command("size", "out");
		commandSize.addParamAndInfo(new Param("len", "text/plain", "".getBytes()));
		sp.addControlItemAndInfo(commandSize);
		
		return sp;
	}
	private class CommandThread extends PalcomPriorityThread {
		public CommandThread() {
		}

		/**
		 * Handles one event per pass and never returns on its own; a parameter that does not parse
		 * as an int makes continue drop that event without any reply.
		 */
		public void run() {
			while (true) {
				CommandEvent event = (CommandEvent) waitEvent();
				String commandString = event.getCommand().getID();
				// Not declared among this proxy's commands; when such an event arrives it is
				// passed to the device.
				if(commandString.equals("click")) {
					mstone.click();
				}
				else if(commandString.equals("add")) {
					Command inCommand=event.getCommand();
					
					Param idParam=inCommand.getParam("id");			
					byte[] idData=idParam.getData();
					Param testParam=inCommand.getParam("test");
					byte[] testData=testParam.getData();
					
					int id;
					try {
						id = Integer.parseInt(new String(idData));
					} catch (NumberFormatException e) {
						continue;
					}
					String test = new String(testData);
					 
					add(id, test);
				}
				else if(commandString.equals("get")) {
					Command inCommand=event.getCommand();					
					Param indexParam=inCommand.getParam("index");			
					byte[] indexData=indexParam.getData();							
					int index;
					try {
						index = Integer.parseInt(new String(indexData));
					} catch (NumberFormatException e) {
						continue;
					}
					// An out-of-range index, e.g. 3 when the store holds 3 records, is dropped
					// instead of reaching ds.get.
					if (index < 0 || index >= ds.size()) {
						continue;
					}
					
					get(index);					
				}		
				else if(commandString.equals("lenght")) {			
					lenght();
				}
				else if(commandString.equals("tag")) {
					Command inCommand=event.getCommand();
					
					Param idParam=inCommand.getParam("id");			
					byte[] idData=idParam.getData();
					Param tagParam=inCommand.getParam("tag");
					byte[] tagData=tagParam.getData();
					
					int id;
					try {
						id = Integer.parseInt(new String(idData));
					} catch (NumberFormatException e) {
						continue;
					}
					String tag = new String(tagData);
					
					tag(id, tag);
				}
				else if(commandString.equals("find")) {		
					Command inCommand=event.getCommand();
					Param tagParam=inCommand.getParam("tag");
					byte[] tagData=tagParam.getData(); 
					// The tag is taken as given, with no parsing, so an empty tag is looked up
					// like any other.
					String tag = new String(tagData);

					find(tag);
				}
			}
		}
	}
}
