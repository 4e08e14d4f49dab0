package ist.palcom.visualization.manager;

import ist.palcom.hgraph.FuncFunc;
import ist.palcom.hgraph.HgraphEvent;
import ist.palcom.hgraph.HgraphNode;
import ist.palcom.hgraph.IHgraphNode;
import ist.palcom.hgraph.Path;
import ist.palcom.hgraph.SiblingFunc;
import ist.palcom.hgraph.SiblingReference;
import ist.palcom.hgraph.Value;
import ist.palcom.hgraph.ValueFunc;
import ist.palcom.visualization.engines.IVisualizationEngine;
import ist.palcom.visualization.engines.Widget;
import ist.palcom.visualization.engines.swing.SwingEngineListener;
import ist.palcom.visualization.hgraphproxy.NodeHgraphProxy;
import ist.palcom.xml.XMLException;

import java.util.Iterator;

/**
 * The main class controlling the visualisation process. It receives
 * MirrorIN events and matches them with the corresponding mirror node
 * in the visualization tree, creating the mirror node if it does not
 * exist yet. Events coming from nodes in the visualization tree are
 * relayed upwards as MirrorOUT events (cmd_viztrigger).
 * 
 * It also drives the hgraph browser and the live view of the
 * IVisualizationEngine.
 */
public class VisualizationManager implements IHgraphNode, 
	MirrorOutCallback, MirrorInCallback, HgraphBrowserInHandlerCallback
{
	/**
	 * Used both as the sync command and as the name and value of the marker value a mirror node
	 * carries while waiting for the sync reply.
	 */
	public final static String CMD_SYNC = "syncing";
	
	private HgraphNode _node = new HgraphNode("visualization manager");

	/**
	 * Name of the sibling reference set by setTypeManagerName; getTypeManager casts whatever is
	 * registered under it to TypeManager.
	 */
	private static final String TYPEMANLOCALNAME = "typemanager";
	private IVisualizationEngine engine;
	private NodeHgraphProxy hgraphProxyRoot;
	
	
	/**
	 * Constructs a VisualizationManager with an IVisualizationEngine instance.
	 * @param _engine The VisualizationEngine implementing the GUI and
	 * rendering visualizations to the screen.
	 */
	public VisualizationManager(IVisualizationEngine _engine) 
	{
		// The engine is added as a child of this node.
		addNodeChild(_engine, null);
		engine = _engine;
		
		getFuncFunc().addHandler(new MirrorOutHandler(this), null);
		getFuncFunc().addHandler(new MirrorInHandler(this), null);
		
		getFuncFunc().addHandler(new HgraphBrowserInHandler(this), null);
		getFuncFunc().addHandler(new HgraphBrowserHgraphProxyHandler(this), null);
		// The listener holds the path this node has at construction time; updatePath adds one with
		// the new path.
		engine.getFuncFunc().addListener(new HgraphBrowserHgraphProxyListener(getPath()), null);
	}
	
	
	/**
	 * Used to repaint the visualization engine after it's
	 * shown.
	 */
	public void forceUpdatePosition() {
		engine.forceUpdatePosition();
	}
	
	
	
	/**
	 * Toggle hgraph browser off.
	 */
	public void toggleHgraphOff() {
		engine.toggleHgraphBrowserOff();
		if (hgraphProxyRoot != null) {
			// Clearing the root also makes gotNode ignore fills that arrive after the browser is
			// closed.
			removeNodeChild(hgraphProxyRoot.getNodeName(), null);
			hgraphProxyRoot = null;
		}
		// Trigger the disconnect.
		getFuncFunc().trigger("cmd_disconnect", new Value("",null), null);		
	}
	
	public void toggleHgraphOn(String deviceID, String initialPath, String nodeName,
			int x, int y, int offset) {
		// An open browser ends as closing its window ends it, so the new root can take the name.
		if (hgraphProxyRoot != null)
			toggleHgraphOff();
		// Create a new HgraphProxy
		hgraphProxyRoot = new NodeHgraphProxy();
		addNodeChild(hgraphProxyRoot, null);
		hgraphProxyRoot.setPPath("",null);
		hgraphProxyRoot.setNodeName(nodeName, null);
		hgraphProxyRoot.getFuncFunc().addListener(new HgraphContextListener(getPath()), null);

		hgraphProxyRoot.getFuncFunc().addListener(new SwingEngineListener(engine.getPath()), null);
		hgraphProxyRoot.getFuncFunc().addListener(
				new HgraphBrowserHgraphProxyListener(getPath()), null);
		Widget w = engine.newWidget(hgraphProxyRoot.getClass().getName());
		hgraphProxyRoot.setWidget(w, null);
		
		// Add it to the visualization engine
		engine.toggleHgraphBrowserOn(hgraphProxyRoot, x, y, offset);
		
		// The device ID and initial path travel as the Value's name and value.
		getFuncFunc().trigger("cmd_connect", new Value(deviceID,initialPath), null);		
	}
	
	
	public void setLive(String path) {
		// Start the live view the engine as well.
		engine.toggleLiveViewOn(path);
		getFuncFunc().trigger("cmd_setlive", new Value("",path), null);
	}
	
	public void unsetLive(String path) {
		getFuncFunc().trigger("cmd_unsetlive", new Value("",path), null);
	}
	
	/**
	 * Method called when the hgraph browser wants to fill itself
	 * with a tree fetched from a remote node.
	 * @param node The XML representation of the node that will be fetched into the hgraph browser. 
	 */
	public void gotNode(String node) {
		try {
			if(hgraphProxyRoot != null) {
				// Builds the target path from this node's path plus the proxy's path elements,
				// starting at the one equal to the browser root's name, each followed by "#".
				// Example: elements [a, Dev, x] with root "Dev" append "Dev#x#". If no element
				// matches, where stays 0 and every element is appended. The first character of the
				// proxy's PPath is dropped before splitting.
				NodeHgraphProxy proxy = getTypeManager().nodeHgraphProxyFromXML(node);
				String tmpPath = getPath().toString();
				String t = proxy.getPPath().substring(1);
				Path p = Path.fromString(t);
				int where = 0;
				for(int i=0;i<p.getLength();i++) {
					if(p.getPathArray()[i].equals(hgraphProxyRoot.getNodeName())) {
						where = i;
						break;
					}
				}
				for(int k=where;k<p.getLength();k++) {
					tmpPath += p.getPathArray()[k];
					tmpPath += "#";
				}
				getFuncFunc().getGenericInvokator().invoke("cmd_gotnodefill", Path.fromString(tmpPath), new Value("",proxy));
			}
		} catch (XMLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Live view support. Unless the command switches the live view on or
	 * off, the given XML is turned into an IHgraphNode and passed to the engine.
	 * @param path The path of the live view.
	 * @param command The live view command.
	 * @param valueXML The XML of the IHgraphNode.
	 */
	public void gotLive(String path, String command, String valueXML) {
		if(new String(command).equals("Live view on")) { 
			System.out.println("LIVE VIEW ON");
		} else if(new String(command).equals("Live view off")) {
			System.out.println("LIVE VIEW OFF");
		}
		else {
			try {
				System.out.println(valueXML);
				IHgraphNode nn = getTypeManager().fromXML(valueXML);
				engine.gotLive(nn);
			} catch (XMLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Callback used to notify that the remote device
	 * gets disconnected.
	 */
	public void gotDisconnect() {
		System.out.println("DISCONNECTED!");
	}
	
	/**
	 * Callback used to notify that the device has established
	 * a connection with the remote node.
	 */
	public void gotConnect() {
		System.out.println("CONNECTED!");
	}
	
	/**
	 * Sets the TypeManager sibling.
	 * @param tm The TypeManager to be used as the sibling.
	 */
	public void setTypeManagerName(IHgraphNode tm) {
		getSiblingFunc().addSiblingReference(new SiblingReference(TYPEMANLOCALNAME,tm));
	}
	
	/**
	 * Get the type manager used in this context.
	 * @return The TypeManager instance.
	 */
	private TypeManager getTypeManager()
	{
		return (TypeManager)getSiblingFunc().getSiblingReference(TYPEMANLOCALNAME);
	}
	
	/**
	 * Handles one MirrorIN event, which is relayed to the
	 * corresponding mirror node in the viz tree.
	 * @param event MirrorIN event.
	 */
	public void mirrorIn(HgraphEvent event) {
		// Events whose value is not a node are ignored. instanceof is already false for null.
		if((event.getValue().getValue() != null) && 
		(event.getValue().getValue() instanceof IHgraphNode)) {
			IHgraphNode node = (IHgraphNode)event.getValue().getValue();
			
			//////
			// Extract the info
			String sender = (String)node.getValueFunc().getValue("sender").getValue();
			String command = (String)node.getValueFunc().getValue("command").getValue();
			String path = (String)node.getValueFunc().getValue("path").getValue();
			String data = (String)node.getValueFunc().getValue("dataXML").getValue();
			
			// See if we have a mirror with that name. Create it if we don't.
			if(!hasChildNamed(sender)) {
				// Create a new mirrornode with the given name.
				MirrorNode tmpM = new MirrorNode();
				// The first event from an unknown sender only creates its mirror node and sends a
				// sync request; that event's own command and data are not applied.
				tmpM.setNodeName(sender, null);
				// Add the mirror node.
				addNodeChild(tmpM, null);
				tmpM.setCallbackPath(getPath());
				
				// Mark the mirror node as syncing, with a value named as the sync reply removes it.
				getFuncFunc().getGenericInvokator().invoke("cmd_addvalue", Path.fromString(sender,getPath().toString()), new Value(CMD_SYNC,CMD_SYNC));
				// Link that node with the engine.
				engine.linkMirrorNode(tmpM);
				// Add the listener of the 'belonging' hgraph browser context
				tmpM.getFuncFunc().addListener(
						new HgraphBrowserHgraphProxyListener(getPath()), null);
				
				// Sync request with an empty path and null data. The reply comes back with command
				// CMD_SYNC and is handled in the else branch.
				triggerOut(CMD_SYNC,sender,"",new Value("",null));
			} else {
				if (command.equals(CMD_SYNC)) {
					// The sync reply removes the marker value, then adds each child of the parsed
					// data to the mirror node with cmd_addchild.
					getFuncFunc().getGenericInvokator().invoke("cmd_removevalue", Path.fromString(sender,getPath().toString()), new Value("",CMD_SYNC));
					
					try {
						IHgraphNode tmp = getTypeManager().fromXML(data);
						
						if(tmp != null) {
							Iterator iter = tmp.getChildIterator();
							// Starts with 10 slots and grows by 10 whenever only one slot is left,
							// so one slot is always free. After 9 children the capacity is 20,
							// after 19 it is 30. i counts the stored children.
							IHgraphNode[] lal = new IHgraphNode[10];
							int i = 0;
							while(iter.hasNext()) {
								IHgraphNode tmpNode = (IHgraphNode)iter.next();
								lal[i] = tmpNode;
								i += 1;
								if(i == lal.length-1) {
									IHgraphNode[] tmpLal = new IHgraphNode[lal.length+10];
									for(int j=0;j<lal.length;j++) {
										tmpLal[j] = lal[j];
									}
									lal = tmpLal;
								}
							}
							for(int k=0;k<i;k++) {
								getFuncFunc().getGenericInvokator().invoke("cmd_addchild", Path.fromString(sender,getPath().toString()), new Value("",lal[k]));
							}
						}
					} catch (XMLException e) {
						e.printStackTrace();
					}
				}
				// It is a node with the same name, and therefore
				// it is a core mirrornode. -> Update it!
				else {
					// Compute the new path.
					Path fullPath = Path.fromString(getPath().toString() + sender + path.substring(11));
					// Compute its value
					Value value = null;
					try {
						// Data whose root element is a Value is parsed as a Value. Anything else
						// is parsed as a node and wrapped in a Value with an empty name.
						if(data.startsWith("<ist.palcom.hgraph.Value")) {
							value = getTypeManager().valueFromXML(data);						
						}
						else {
						
							IHgraphNode nn = getTypeManager().fromXML(data);
							value = new Value("",nn);
						}
		
						// Handle it.
						getFuncFunc().getGenericInvokator().invoke(command,fullPath, value);
					} catch (NullPointerException e) {
						e.printStackTrace();
					} catch (XMLException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Relays a MirrorOut event. The sender is the child of this node on
	 * the given path, and the rest of the path is passed along, each
	 * element preceded by "#".
	 */
	public void mirrorOut(Path path, String command, Value value) {
		String newPath = "";
		// path must extend this node's path. The element right after it is the sender, and newPath
		// starts at that same element. Example: this path has length 2 and path is [a, b, M, x],
		// so the sender is M and newPath is "#M#x".
		String sender = path.getPathArray()[getPath().getLength()];
		for(int i=getPath().getLength(); i<path.getLength(); i++) {
			newPath += "#";
			newPath += path.getPathArray()[i];
		}	
		triggerOut(command, sender, newPath, value);
	}
	
	/**
	 * Triggers a cmd_viztrigger with an Hgraphevent as mirrorout. 
	 * @param command Command to issue.
	 * @param recipient Recipient of the command.
	 * @param path Path of the data being relayed.
	 * @param data Data.
	 */
	private void triggerOut(String command, String recipient, String path, Value data) {
		// Construct the IHgraphNode to pass.
		IHgraphNode tmp = new HgraphNode("");
			// The receiver reads these four values by name. The data entry's value is the whole
			// Value passed in, not its content.
			tmp.getValueFunc().addValue(new Value("command",command),null);
			tmp.getValueFunc().addValue(new Value("recipient",recipient),null);
			tmp.getValueFunc().addValue(new Value("path",path),null);
			tmp.getValueFunc().addValue(new Value("data",data),null);
		// Trigger it.
		getFuncFunc().trigger("cmd_viztrigger", new Value("",tmp), null);
	}
	///////////	
	// IHgraphNode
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
		// Re-registers the browser listener with the updated path.
		engine.getFuncFunc().addListener(new HgraphBrowserHgraphProxyListener(getPath()), null);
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
