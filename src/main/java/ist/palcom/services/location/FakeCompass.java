/*
 * Simulates a compass for debugging without hardware. It keeps its own hgraph node, and every
 * IHgraphNode call is forwarded to that node. The constructor stores a frequency value and a
 * service status. It registers a CompassHandler so start and stop commands reach doStart and
 * doStop. It also schedules a simulator thread that does nothing until doStart enables periodic
 * events. On each event the thread writes a "heading,pitch,roll" string into the node's "compass
 * string" value, advancing the heading by one.
 */
package ist.palcom.services.location;

import ist.palcom.hgraph.FuncFunc;
import ist.palcom.hgraph.HgraphNode;
import ist.palcom.hgraph.IHgraphNode;
import ist.palcom.hgraph.Path;
import ist.palcom.hgraph.SiblingFunc;
import ist.palcom.hgraph.Value;
import ist.palcom.hgraph.ValueFunc;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.palcomthreads.PalcomScheduler;
import ist.palcom.services.location.compass.Compass;
import ist.palcom.services.location.compass.CompassHandler;

import java.util.Iterator;

/**
 * This is a fake Compass meant for debug reasons.
 *
 */
public class FakeCompass implements Compass {
	/**
	 * Backing node. All graph state, values and handlers live here, so the delegating methods
	 * below only forward to it.
	 */
	private HgraphNode _node;
	
	// The service statusses
	public static final String STATUS_SERVICE_SENDING			= "sending";
	public static final String STATUS_SERVICE_NOT_SENDING		= "not sending";
	
	// Data names
	private static final String FREQUENCY = "frequency";
	private static final String SERVICESTATUS = "servicestatus";

	
	private CompassSimulator compassSimulator;
	public FakeCompass(PalcomScheduler scheduler){
		_node = new HgraphNode("Test Compass");
		compassSimulator = new CompassSimulator();
		// Scheduling does not start updates. The thread blocks in waitEvent until doStart enables
		// periodic events.
		scheduler.scheduleThread(compassSimulator);
		// The simulator reads this value as an Integer event period each time doStart runs. A
		// change to it takes effect only at the next start.
		getValueFunc().addValue(new Value(FREQUENCY, new Integer(500)), null);
		getValueFunc().addValue(new Value(SERVICESTATUS, STATUS_SERVICE_NOT_SENDING), null);
		// Incoming cmd_start or cmd_stop events reach this node's handler, which calls doStart or
		// doStop here.
		getFuncFunc().addHandler(new CompassHandler(this), null);
					
	}
	
	/**
	 * Periodic updates are enabled first, then the status value is switched to sending.
	 */
	public void doStart() {
		compassSimulator.doStart();
		getValueFunc().setValue(SERVICESTATUS, STATUS_SERVICE_SENDING, null);
		
	}
	
	public void doStop() {
		compassSimulator.doStop();
		getValueFunc().setValue(SERVICESTATUS, STATUS_SERVICE_NOT_SENDING, null);
	}
	
	private class CompassSimulator extends PalcomPriorityThread {

		/**
		 * Only the heading changes. Pitch and roll stay at zero, so every published string ends in
		 * ",0.0,0.0".
		 */
		private double h = 0, p = 0, r = 0;
		
		public void run() {
			while (true) {

				// Wait for event
				waitEvent();

				// Update compass
				if (h > 360)
					h = 0;
				// The doubles are concatenated as text, so a heading of 12 publishes
				// "12.0,0.0,0.0".
				getValueFunc().setValue("compass string", h + "," + p + "," + r , null);
				h = h + 1;
			}
		}
		
		/**
		 * Enable the periodic events that update the simulated readings
		 */
		public void doStart() {
			// The value is cast to Integer, so the period comes from whatever the frequency value
			// holds at this call, 500 unless changed.
			enablePeriodicEvents(((Integer)getValueFunc().getValue(FREQUENCY).getValue()).intValue());
		}

		/**
		 * Disable the periodic events (stop updating the simulated readings)
		 */
		public void doStop() {
			disablePeriodicEvents();
		}
	}
	
	/**
	 * The methods from here on forward each IHgraphNode call unchanged to the backing node.
	 */
	public String getNodeName() {
		return _node.getNodeName();
	}
	public int setNodeName(String name, Path callerPath) {
		return _node.setNodeName(name, callerPath);
	}
	public Path getPath() {
		return _node.getPath();
	}
	public void updatePath() {
		_node.updatePath();
	}
	public boolean hasChildNamed(String name) {
		return _node.hasChildNamed(name);
	}
	public boolean isAncestorOf(IHgraphNode node) {
		return _node.isAncestorOf(node);
	}
	public int removeNodeChild(String name, Path callerPath) {
		return _node.removeNodeChild(name, callerPath);
	}
	public String toXML() {
		return _node.toXML();
	}

	public String toXMLFull() {
		return _node.toXMLFull();
	}
	public String toXMLRecursively() {
		return _node.toXMLRecursively();
	}
	public String toXMLFullRecursively() {
		return _node.toXMLFullRecursively();
	}
	public int setNodeParent(IHgraphNode newParent, Path callerPath) {
		return _node.setNodeParent(newParent, callerPath);
	}
	public int addNodeChild(IHgraphNode node, Path callerPath) {
		return _node.addNodeChild(node, callerPath);
	}
	public SiblingFunc getSiblingFunc() {
		return _node.getSiblingFunc();
	}
	public ValueFunc getValueFunc() {
		return _node.getValueFunc();
	}
	public FuncFunc getFuncFunc() {
		return _node.getFuncFunc();
	}
	public IHgraphNode getNodeParent() {
		return _node.getNodeParent();
	}
	public Iterator getChildIterator() {
		return _node.getChildIterator();
	}
}
