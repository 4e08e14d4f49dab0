/*
 * Lets callers browse and edit a tree of nodes by sending commands to nodes named by "#"-separated
 * paths, then matching each reply to its request. Blocking calls such as cd, dir and newNode
 * register a monitor in monitorMap under the target path plus the expected return command. They
 * run the command on a helper thread and wait for the reply. Query events from other nodes are
 * parked in queryMap under the same kind of key and answered when the reply arrives. returnEvent,
 * fed by the return handler, resolves both maps, and a clock thread pings every live-view path at
 * a configurable interval.
 */
package ist.palcom.hgraph.manager;

import ist.palcom.base.HashMap;
import ist.palcom.hgraph.AbstractListener;
import ist.palcom.hgraph.FuncFunc;
import ist.palcom.hgraph.HgraphEvent;
import ist.palcom.hgraph.HgraphNode;
import ist.palcom.hgraph.IHgraphNode;
import ist.palcom.hgraph.Path;
import ist.palcom.hgraph.SiblingFunc;
import ist.palcom.hgraph.Value;
import ist.palcom.hgraph.ValueFunc;
import ist.palcom.palcomthreads.Monitor;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.palcomthreads.PalcomScheduler;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Sits in the graph as the wrapped _node, so its handlers, invokator, listener and values all hang
 * off that node's FuncFunc and ValueFunc.
 */
public class HgraphManager implements IHgraphNode {
	
	public static final String VAL_LIVEVIEWCLOCK = "Live view clock";
	public static final String VAL_LIVEVIEWINTERVAL = "Live view interval";
	
	/**
	 * Sends the commands for parked queries; its return commands are the ones
	 * HgraphManagerReturnHandler accepts.
	 */
	private HgraphManagerInvokator managerInvokator;
	private PalcomScheduler scheduler;
	/**
	 * Blocking calls waiting on a reply, keyed by target path string plus return command; an entry
	 * lives only while its call is outstanding.
	 */
	private HashMap monitorMap;
	/**
	 * Queries from other nodes waiting on a reply, keyed the same way as monitorMap; returnEvent
	 * removes the entry and forwards the reply to the query's sender.
	 */
	private HashMap queryMap;
	/**
	 * Paths the live-view clock pings each period; a path added twice is pinged twice, and
	 * unsetLiveView drops one occurrence.
	 */
	private ArrayList liveViews;

	protected HgraphNode _node;
	
	public HgraphManager(PalcomScheduler scheduler) {
		
		_node = new HgraphNode("hgraphmanager");
		this.scheduler = scheduler;		
		monitorMap = new HashMap();
		queryMap = new HashMap();
		
		// Replies reach returnEvent through the return handler and queries reach queryEvent
		// through the query handler.
		getFuncFunc().addHandler(new HgraphManagerReturnHandler(this), null);
		getFuncFunc().addHandler(new HgraphManagerQueryHandler(this), null);
		
		managerInvokator = new HgraphManagerInvokator(this);
		getFuncFunc().addInvokator(managerInvokator, null);
		
		// The clock is stored as a node value so getLiveViewClock can read it back; its 500 ms
		// period matches the "500" interval value set next.
		setLiveViewClock(new LiveViewClock());
		scheduler.scheduleThread(getLiveViewClock());
		setLiveViewInterval("500");
		getLiveViewClock().enablePeriodicEvents(500L);
		
		liveViews = new ArrayList();
		
		getFuncFunc().addListener(new HgraphManagerListener(this), null);
	}
	
	public LiveViewClock getLiveViewClock() {
		// The cast fails if anything other than a LiveViewClock is stored under VAL_LIVEVIEWCLOCK.
		return (LiveViewClock) getValueFunc().getValue(VAL_LIVEVIEWCLOCK).getValue();
	}
	
	public void setLiveViewClock(LiveViewClock clock) {
		getValueFunc().setValue(VAL_LIVEVIEWCLOCK, clock, null);
	}
	
	public void setLiveViewInterval(String input) {
		// Only stores the string; the clock's period is changed separately, through
		// enablePeriodicEvents.
		getValueFunc().setValue(VAL_LIVEVIEWINTERVAL, input, null);
	}

	public int getLiveViewInterval() {
		try {
			// For example, "500" gives 500; a non-numeric or missing value throws, and the catch
			// turns that into -1.
			int interval = Integer.parseInt((String) getValueFunc().getValue(VAL_LIVEVIEWINTERVAL).getValue());
			return interval;
		}
		catch (Exception e) {
			return -1;
		}
	}
	
	public void stop() {
		getLiveViewClock().terminate();
	}
	
	/**
	 * Checks that a path exists by asking its parent whether it has a child with the last name.
	 * With a root named r, "##a#b" becomes "r#a#b", which splits into [r, a, b], and node r#a is
	 * asked cmd_haschild for "b". A one-element path such as "#r" succeeds only if it equals the
	 * root name, and "#" and "##" succeed at once.
	 */
	public boolean cd(String path) {
		String sPath = path;
		if (path.equals("##") || path.equals("#"))
			return true;
		// "##" stands for the super root, a leading "#" for the root
		if (path.startsWith("##")) {
			sPath = getPath().getPathArray()[0] + "#" + path.substring(2);
		}
		else if (path.startsWith("#"))
			sPath = path.substring("#".length());
		if (sPath.length() == 0)
			return true;
		String[] splitPath = sPath.split("#");
		if (splitPath.length == 1) {
			if (sPath.equals(getPath().getPathArray()[0]))
				return true;
			return false;
		}
		String name = splitPath[splitPath.length - 1];
		String[] newPath = new String[splitPath.length - 1];
		System.arraycopy(splitPath, 0, newPath, 0, splitPath.length - 1);
		// The monitor is registered under the parent path plus CMD_RETURN_CD before the command is
		// sent, so returnEvent can find it when the parent replies.
		HgraphRetValMonitor mon = new HgraphRetValMonitor(scheduler);
		Path tmp = new Path(newPath);
		String key = tmp + HgraphManagerReturnHandler.CMD_RETURN_CD;
		monitorMap.put(key, mon);
		HgraphEvent event = mon.invoke(tmp, "cmd_haschild", new Value("name", name), HgraphManagerReturnHandler.CMD_RETURN_CD);
		monitorMap.remove(key);
		// A missing reply and a false answer both give false; the reply value is cast to Boolean.
		if ((event != null) && ((Boolean) event.getValue().getValue()).booleanValue())
			return true;
		return false;
	}
	
	public void setLiveView(Path whichPath, Path returnPath) {
		// The path is added before the listener is installed, so the clock starts pinging it from
		// its next period.
		liveViews.add(whichPath);
		// Installs a LiveViewListener on the watched node, carrying returnPath.
		getFuncFunc().getGenericInvokator().invoke(
				"cmd_addlistener", whichPath, (new Value("", new LiveViewListener(returnPath))));
	}
	
	public void unsetLiveView(Path whichPath, Path returnPath) {
		// Undoes setLiveView: the clock stops pinging the path, and the node is asked to drop its
		// liveHook value and the listener named "live view listener".
		liveViews.remove(whichPath);
		getFuncFunc().getGenericInvokator().invoke(
				"cmd_removevalue", whichPath, (new Value("", "liveHook")));
		getFuncFunc().getGenericInvokator().invoke("cmd_removelistener", whichPath, (new Value("", "live view listener")));
	}
	
	/**
	 * The path the other commands take ("##a" below the root, "#a" absolute) as a Path.
	 */
	public Path toPath(String path) {
		// Unlike dir and the other commands, a single leading "#" is not stripped here but passed
		// to Path.fromString as it is.
		if (path.startsWith("##"))
			return Path.fromString(getPath().getPathArray()[0] + "#" + path.substring(2));
		return Path.fromString(path);
	}
	
	/**
	 * Uses the same prefix handling as cd. Sends cmd_print to the node and blocks until the
	 * CMD_RETURN_DIR reply arrives, then returns its string, or a fixed error text when no event
	 * comes back.
	 */
	public String dir(String path) {
		String sPath = path;
		if (path.startsWith("##"))
			sPath = getPath().getPathArray()[0] + "#" + path.substring(2);
		else if (path.startsWith("#"))
			sPath = path.substring("#".length());
		HgraphRetValMonitor mon = new HgraphRetValMonitor(scheduler);
		Path tmp = Path.fromString(sPath);
		String key = tmp + HgraphManagerReturnHandler.CMD_RETURN_DIR;
		monitorMap.put(key,mon);
		HgraphEvent event = mon.invoke(tmp, "cmd_print", HgraphManagerReturnHandler.CMD_RETURN_DIR);
		monitorMap.remove(key);
		if (event != null)
			return (String) event.getValue().getValue();
		return "Error reported from hgraphmanager";
	}

	/**
	 * Works as dir does, but sends cmd_print_recursively.
	 */
	public String dirRecursively(String path) {
		String sPath = path;
		if (path.startsWith("##"))
			sPath = getPath().getPathArray()[0] + "#" + path.substring(2);
		else if (path.startsWith("#"))
			sPath = path.substring("#".length());
		HgraphRetValMonitor mon = new HgraphRetValMonitor(scheduler);
		Path tmp = Path.fromString(sPath);
		String key = tmp + HgraphManagerReturnHandler.CMD_RETURN_DIR;
		monitorMap.put(key,mon);
		HgraphEvent event = mon.invoke(tmp, "cmd_print_recursively", HgraphManagerReturnHandler.CMD_RETURN_DIR);
		monitorMap.remove(key);
		if (event != null)
			return (String) event.getValue().getValue();
		return "Error reported from hgraphmanager";
	}
		
	/**
	 * Works as dir does, but sends cmd_print_full.
	 */
	public String dirFull(String path) {
		String sPath = path;
		if (path.startsWith("##"))
			sPath = getPath().getPathArray()[0] + "#" + path.substring(2);
		else if (path.startsWith("#"))
			sPath = path.substring("#".length());
		HgraphRetValMonitor mon = new HgraphRetValMonitor(scheduler);
		Path tmp = Path.fromString(sPath);
		String key = tmp + HgraphManagerReturnHandler.CMD_RETURN_DIR;
		monitorMap.put(key,mon);
		HgraphEvent event = mon.invoke(tmp, "cmd_print_full", HgraphManagerReturnHandler.CMD_RETURN_DIR);
		monitorMap.remove(key);
		if (event != null)
			return (String) event.getValue().getValue();
		return "Error reported from hgraphmanager";
	}

	/**
	 * Asks the node at path to create a child called name and returns the integer it replies with,
	 * or -1 when no event came back.
	 */
	public int newNode(String path, String name) {
		String sPath = path;
		if (path.startsWith("##"))
			sPath = getPath().getPathArray()[0] + "#" + path.substring(2);
		else if (path.startsWith("#"))
			sPath = path.substring("#".length());
		HgraphRetValMonitor mon = new HgraphRetValMonitor(scheduler);
		Path tmp = Path.fromString(sPath);
		String key = tmp + HgraphManagerReturnHandler.CMD_RETURN_NEWNODE;
		monitorMap.put(key,mon);
		HgraphEvent event = mon.invoke(tmp, "cmd_newchild", new Value("name", name), HgraphManagerReturnHandler.CMD_RETURN_NEWNODE);
		monitorMap.remove(key);
		if (event != null)
			return ((Integer) event.getValue().getValue()).intValue();
		return -1;
	}
	
	/**
	 * Asks the node at path to remove its child called name and returns the integer it replies
	 * with, or -1 when no event came back.
	 */
	public int removeNode(String path, String name) {
		String sPath = path;
		if (path.startsWith("##"))
			sPath = getPath().getPathArray()[0] + "#" + path.substring(2);
		else if (path.startsWith("#"))
			sPath = path.substring("#".length());
		HgraphRetValMonitor mon = new HgraphRetValMonitor(scheduler);
		Path tmp = Path.fromString(sPath);
		String key = tmp + HgraphManagerReturnHandler.CMD_RETURN_REMOVENODE;
		monitorMap.put(key,mon);
		HgraphEvent event = mon.invoke(tmp, "cmd_removechild", new Value("name", name), HgraphManagerReturnHandler.CMD_RETURN_REMOVENODE);
		monitorMap.remove(key);
		if (event != null)
			return ((Integer) event.getValue().getValue()).intValue();
		return -1;
	}

	/**
	 * Renames a child. The command goes to tmp, built from oldName and the parent path. The reply
	 * is expected from the renamed node, so the monitor's key comes from ret, whose last element
	 * is newName.
	 */
	public int setNodeName(String path, String oldName, String newName) {
		String sPath = path;
		if (path.startsWith("##"))
			sPath = getPath().getPathArray()[0] + "#" + path.substring(2);
		else if (path.startsWith("#"))
			sPath = path.substring("#".length());
		HgraphRetValMonitor mon = new HgraphRetValMonitor(scheduler);
		Path tmp = new Path(oldName, Path.fromString(sPath).getPathArray());
		Path ret = new Path(newName, Path.fromString(sPath).getPathArray());
		ret.getPathArray()[ret.getPathArray().length - 1] = newName;
		String key = ret.toString() + HgraphManagerReturnHandler.CMD_RETURN_SETNAME;
		monitorMap.put(key,mon);
		HgraphEvent event = mon.invoke(tmp, "cmd_setname", new Value("name", newName), HgraphManagerReturnHandler.CMD_RETURN_SETNAME);
		monitorMap.remove(key);
		if (event != null)
			return ((Integer) event.getValue().getValue()).intValue();
		return -1;
	}

	/**
	 * Matches a reply by its sender path plus return command. A waiting blocking call is served
	 * first. Otherwise a parked query with that key is answered by invoking its return command at
	 * the querying node, passing the reply value on. Failing that, the "##" key below is tried,
	 * and an unmatched reply is only logged. Each match removes its entry, so one reply serves one
	 * request.
	 */
	public void returnEvent(HgraphEvent event) {
		String tmp = event.getFromPath() + event.getCommand();
		HgraphRetValMonitor mon = null;
		mon = (HgraphRetValMonitor) monitorMap.get(tmp);
		if (mon != null) {
			monitorMap.remove(tmp);
			mon.retEvent(event);
		}
		else {
			HgraphEvent qEvent = (HgraphEvent) queryMap.get(tmp);
			if (qEvent != null) {
				queryMap.remove(tmp);
				getFuncFunc().getGenericInvokator().invoke(qEvent.getReturnCommand(), qEvent.getFromPath(), event.getValue());
			}
			else {
				// Fallback key, with "##" in place of the sender path.
				String superRootKey = "##" + event.getCommand();
				qEvent = (HgraphEvent) queryMap.get(superRootKey);
				if (qEvent != null) {
					queryMap.remove(superRootKey);
					getFuncFunc().getGenericInvokator().invoke(qEvent.getReturnCommand(), qEvent.getFromPath(), event.getValue());
				}
				else
					System.out.println("Hgraph Manager cannot find returner for event: " + event);
			}
		}
	}
	
	/**
	 * Handles a cmd_manage_* query whose value is a node holding a "path" value and, for the node
	 * commands, a "name" value. The query is parked before the command is sent, so a reply that
	 * comes back at once still finds it. Queries whose value is not a node, has no path or has no
	 * needed name get no reply.
	 */
	public void queryEvent(HgraphEvent event) {
		Object o = event.getValue().getValue();
		if (o instanceof IHgraphNode) {
			IHgraphNode n = (IHgraphNode) o;
			Path p = (Path) n.getValueFunc().getValue("path").getValue();
			if (p != null) {
				if (event.getCommand().equals(HgraphManagerQueryHandler.CMD_MG_CD)) {
					String key = p + HgraphManagerReturnHandler.CMD_RETURN_CD;
					queryMap.put(key, event);
					managerInvokator.invokeHasChild(p);
				}
				else if (event.getCommand().equals(HgraphManagerQueryHandler.CMD_MG_DIR)) {
					// The three print queries all wait on CMD_RETURN_DIR, so at most one key
					// exists per path for all of them.
					String key = p + HgraphManagerReturnHandler.CMD_RETURN_DIR;
					queryMap.put(key, event);
					managerInvokator.invokePrint(p);
				}
				else if (event.getCommand().equals(HgraphManagerQueryHandler.CMD_MG_DIRFULL)) {
					String key = p + HgraphManagerReturnHandler.CMD_RETURN_DIR;
					queryMap.put(key,event);
					managerInvokator.invokePrintFull(p);
				}
				else if (event.getCommand().equals(HgraphManagerQueryHandler.CMD_MG_DIRRECURSIVE)) {
					String key = p + HgraphManagerReturnHandler.CMD_RETURN_DIR;
					queryMap.put(key, event);
					managerInvokator.invokePrintFullRecursively(p);
				}
				else if (event.getCommand().equals(HgraphManagerQueryHandler.CMD_MG_NEWNODE)) {
					String name = (String) n.getValueFunc().getValue("name").getValue();
					if (name != null) {
						String key = p + HgraphManagerReturnHandler.CMD_RETURN_NEWNODE;
						queryMap.put(key,event);
						managerInvokator.invokeNewChild(p, new Value("name", name));
					}
				}
				else if (event.getCommand().equals(HgraphManagerQueryHandler.CMD_MG_REMOVENODE)) {
					String name = (String) n.getValueFunc().getValue("name").getValue();
					if (name != null) {
						String key = p + HgraphManagerReturnHandler.CMD_RETURN_REMOVENODE;
						queryMap.put(key, event);
						managerInvokator.invokeRemoveChild(p, new Value("name", name));
					}
				}
				else if (event.getCommand().equals(HgraphManagerQueryHandler.CMD_MG_SETNAME)) {
					String name = (String) n.getValueFunc().getValue("name").getValue();
					if (name != null) {
						// The reply comes from the node's new path, so the key is built from the new name.
						String[] newPathArray = p.getPathArray().clone();
						// For p = [r, a, b] and name "c", the key is built from [r, a, c]; cloning
						// keeps p itself unchanged.
						newPathArray[newPathArray.length - 1] = name;
						String key = new Path(newPathArray) + HgraphManagerReturnHandler.CMD_RETURN_SETNAME;
						queryMap.put(key, event);
						managerInvokator.invokeSetName(p, new Value("name", name));
					}
				}
			}
		}
	}
	
	/**
	 * One-shot rendezvous between a blocking manager call and the reply that returnEvent delivers
	 * on another thread; a call waits until a reply for its key arrives.
	 */
	private class HgraphRetValMonitor extends Monitor {
		private Condition valueAvailable = new Condition();
		private HgraphEvent retEvent = null;
		private HelperThread ht;
		
		public HgraphRetValMonitor(PalcomScheduler scheduler) {
			super(scheduler);
		}
		
		public HgraphEvent invoke(Path path, String command, Value val, String retCommand) {
			// The monitor is entered before the helper is scheduled, so retEvent, which also
			// enters the monitor, can hand over the reply only once this thread waits in await.
			enterMonitor();
			ht = new HelperThread(path, command, val, retCommand);
			HgraphManager.this.scheduler.scheduleThread(ht);
			valueAvailable.await();
			exitMonitor();
			// The helper stays parked in waitEvent until it is terminated here, after the reply
			// has come.
			ht.terminate();
			return retEvent;
		}
		
		public HgraphEvent invoke(Path path, String command, String retCommand) {
			enterMonitor();
			ht = new HelperThread(path, command, retCommand);
			HgraphManager.this.scheduler.scheduleThread(ht);
			valueAvailable.await();
			exitMonitor();
			ht.terminate();
			return retEvent;
		}
		
		/**
		 * Stores the reply and wakes the waiting caller; finally exits the monitor even if
		 * causeAll throws.
		 */
		public void retEvent(HgraphEvent event) {
			enterMonitor();
			try {
				retEvent = event;
				valueAvailable.causeAll();
			}
			finally {
				exitMonitor();
			}
		}
	}

	/**
	 * Sends one command on its own scheduled thread, so the calling thread can wait in the monitor
	 * meanwhile.
	 */
	private class HelperThread extends PalcomPriorityThread {
		
		private Path path;
		private String command;
		private String retCommand;
		private Value val;
		
		public HelperThread(Path path, String command, String retCommand) {
			this.path = path;
			this.command = command;
			this.retCommand = retCommand;
		}
		
		public HelperThread(Path path, String command, Value val, String retCommand) {
			this.path = path;
			this.command = command;
			this.retCommand = retCommand;
			this.val = val;
		}
		
		public void run() {
			// A null val picks the overload without a value, so a null Value passed to the
			// four-argument constructor takes this branch as well.
			if (val == null)
				getFuncFunc().getGenericInvokator().invoke(command, path, retCommand);
			else
				getFuncFunc().getGenericInvokator().invoke(command, path, retCommand, val);
			waitEvent();
		}
	}
	
	/**
	 * Each periodic event wakes the loop, which sends cmd_setvalue of liveHook to every registered
	 * path; the period comes from enablePeriodicEvents.
	 */
	private class LiveViewClock extends PalcomPriorityThread {
		
		public void run() {
			while (true) {
				waitEvent();
				Iterator iter = liveViews.iterator();
				while (iter.hasNext()) {
					Path p = (Path) iter.next();
					getFuncFunc().getGenericInvokator().invoke(
							"cmd_setvalue", p, (new Value("liveHook", "liveHook")));
				}
			}
		}
	}
	
	/**
	 * Keeps the clock's period in step with the interval value: a cmd_setvalue of
	 * VAL_LIVEVIEWINTERVAL re-arms periodic events with the parsed interval.
	 */
	private class HgraphManagerListener extends AbstractListener {
		public static final String name = "Hgraph Manager Listener";
		public static final String description = "Listens for and relays setvalue etc. events to the hgraph manager";
		private HgraphManager manager;
		
		public HgraphManagerListener(HgraphManager manager) {
			super(name, description, null);
		}
		
		public void trigger(String command, Value value, Path callerPath) {
			
			// only react to interval changes made by other nodes
			if ((callerPath != null) && !callerPath.equals(HgraphManager.this.getPath())) {
				if (command.equals("cmd_setvalue") && value.getName().equals(HgraphManager.VAL_LIVEVIEWINTERVAL))
					getLiveViewClock().enablePeriodicEvents(getLiveViewInterval());
			}
		}
	}

	/**
	 * Every IHgraphNode method from here on forwards to _node, the node named "hgraphmanager".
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
