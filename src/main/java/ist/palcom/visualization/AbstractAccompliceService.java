package ist.palcom.visualization;

import ist.palcom.device.DeviceContext;
import ist.palcom.discovery.CommandEvent;
import ist.palcom.hgraph.AbstractListener;
import ist.palcom.hgraph.HgraphNode;
import ist.palcom.hgraph.IHgraphNode;
import ist.palcom.hgraph.Path;
import ist.palcom.hgraph.Value;
import ist.palcom.hgraph.XML;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.resource.descriptor.Command;
import ist.palcom.resource.descriptor.Param;
import ist.palcom.resource.descriptor.ServiceProxy;
import ist.palcom.services.AbstractService;
import ist.palcom.visualization.manager.TypeManager;
import ist.palcom.visualization.manager.VisualizationManager;
import ist.palcom.xml.XMLException;

import java.io.IOException;
import java.util.Iterator;

/**
 * A service that mirrors what it knows into the hgraph below mirrorNode, for visualization
 * managers connected to it. Each change below mirrorNode is sent out with the mirror-in command
 * (sender, command, path, dataXML), the path starting with "#mirrornode"; the mirror-out command
 * brings commands for mirrored nodes back, and a "syncing" one asks for the whole mirror, which
 * comes as one "syncing" mirror-in command holding the mirror node.
 */
public abstract class AbstractAccompliceService extends AbstractService
{
	protected HgraphNode mirrorNode;

	private String mirrorInCmd;
	private String mirrorOutCmd;
	private MirrorOutThread mirrorOutThread;
	private TypeManager typeManager = new TypeManager();

	public AbstractAccompliceService(String name, String mirrorInCmd, String mirrorOutCmd,
			DeviceContext context) throws IOException
	{
		// createServiceProxy is static because it runs in the super call, before the fields are
		// set.
		super(context, name, true, true, (byte) 49, "P1", true, "1", name,
				createServiceProxy(name, mirrorInCmd, mirrorOutCmd));
		this.mirrorInCmd = mirrorInCmd;
		this.mirrorOutCmd = mirrorOutCmd;
		// Only the mirror node gets a listener here. Children added later get theirs in join.
		mirrorNode = new HgraphNode("mirrornode");
		addNodeChild(mirrorNode, null);
		mirrorNode.getFuncFunc().addListener(new MirrorListener(), null);
		mirrorOutThread = new MirrorOutThread();
	}

	private static ServiceProxy createServiceProxy(String name, String mirrorInCmd, String mirrorOutCmd)
	{
		ServiceProxy sp = new ServiceProxy(name);
		Command in = new Command(mirrorInCmd, "out");
		in.addParamAndInfo(new Param("sender", "text/plain"));
		in.addParamAndInfo(new Param("command", "text/plain"));
		in.addParamAndInfo(new Param("path", "text/plain"));
		in.addParamAndInfo(new Param("dataXML", "text/plain"));
		sp.addControlItemAndInfo(in);
		Command out = new Command(mirrorOutCmd, "in");
		out.addParamAndInfo(new Param("command", "text/plain"));
		out.addParamAndInfo(new Param("recipient", "text/plain"));
		out.addParamAndInfo(new Param("path", "text/plain"));
		out.addParamAndInfo(new Param("data", "text/plain"));
		sp.addControlItemAndInfo(out);
		return sp;
	}

	public void start() throws IOException
	{
		// The same thread is scheduled and receives the in-commands, so its waitEvent gets the
		// mirror-out commands.
		context.getScheduler().scheduleThread(mirrorOutThread);
		getServiceProxy().addInCommandReceiver(mirrorOutThread);
		super.start();
	}

	public void stop() throws IOException
	{
		mirrorOutThread.terminate();
		super.stop();
	}

	/**
	 * Sends one mirror-in command to the connected visualization managers. It is put into a
	 * message at once, so the next one may set the parameters again.
	 */
	private void mirrorIn(String command, String path, String dataXML)
	{
		// One Command object is reused, and every call overwrites its parameters.
		Command cmd = (Command) getServiceProxy().findItem(mirrorInCmd);
		cmd.getParam("sender").setData(context.getDeviceInfo().getDeviceID().getString().getBytes());
		cmd.getParam("command").setData(command.getBytes());
		cmd.getParam("path").setData(path.getBytes());
		cmd.getParam("dataXML").setData(dataXML.getBytes());
		sendToAll(cmd.getMessage());
	}

	/**
	 * The path of a node below the mirror node, as "#mirrornode#child#...".
	 */
	private String mirrorPath(IHgraphNode node)
	{
		// If the mirror node's path has two elements and the node's path is those two plus "a" and
		// "b", this gives "#mirrornode#a#b".
		String[] p = node.getPath().getPathArray();
		String path = Path.PATH_DELIMITER + mirrorNode.getNodeName();
		for(int i = mirrorNode.getPath().getLength(); i < p.length; i++)
			path += Path.PATH_DELIMITER + p[i];
		return path;
	}

	/**
	 * Sits on every node of the mirror and sends its changes out; nodes added to the mirror get
	 * one of their own.
	 */
	private class MirrorListener extends AbstractListener
	{
		MirrorListener()
		{
			super("Mirror Listener", "Sends changes of the mirror to visualization managers", null);
		}

		public void trigger(String command, Value value, Path callerPath)
		{
			// The child is joined before it is sent, so later changes anywhere below it are
			// mirrored too. The path sent is the parent's, with the child's whole subtree as XML.
			if(command.equals("cmd_addchild"))
			{
				IHgraphNode child = (IHgraphNode) value.getValue();
				join(child);
				mirrorIn(command, mirrorPath(node), child.toXMLRecursively());
			}
			else if(command.equals("cmd_setvalue") || command.equals("cmd_addvalue")
					|| command.equals("cmd_removevalue") || command.equals("cmd_removechild"))
			{
				mirrorIn(command, mirrorPath(node), XML.valueToXML(value));
			}
		}

		/**
		 * The recursion covers children the added node already has.
		 */
		private void join(IHgraphNode child)
		{
			child.getFuncFunc().addListener(new MirrorListener(), null);
			Iterator iter = child.getChildIterator();
			while(iter.hasNext())
				join((IHgraphNode) iter.next());
		}
	}

	/**
	 * Takes the mirror-out commands: "syncing" is answered with the whole mirror node in one
	 * "syncing" mirror-in command; other commands are invoked on the mirrored node at their path
	 * ("#sender#child#...").
	 */
	private class MirrorOutThread extends PalcomPriorityThread
	{
		public void run()
		{
			while(true)
			{
				Command cmd = ((CommandEvent) waitEvent()).getCommand();
				// Events for the service's other commands are ignored.
				if(!cmd.getID().equals(mirrorOutCmd))
					continue;
				String command = new String(cmd.getParam("command").getData());
				String path = new String(cmd.getParam("path").getData());
				byte[] data = cmd.getParam("data").getData();
				if(command.equals(VisualizationManager.CMD_SYNC))
				{
					// Sync is answered with the whole mirror and is never invoked on the mirror
					// node.
					mirrorIn(VisualizationManager.CMD_SYNC, mirrorPath(mirrorNode), mirrorNode.toXMLRecursively());
					continue;
				}
				try
				{
					// Missing or empty data is passed on as a null value.
					Value value = data == null || data.length == 0 ? null : typeManager.valueFromXML(new String(data));
					String[] p = Path.fromString(path).getPathArray();
					String to = mirrorNode.getPath().toString();
					// Element 0 is the sender and is dropped. The rest are appended to the mirror
					// node's path, each followed by the delimiter.
					for(int i = 1; i < p.length; i++)
						to += p[i] + Path.PATH_DELIMITER;
					mirrorNode.getFuncFunc().getGenericInvokator().invoke(command, Path.fromString(to), value);
				}
				catch(XMLException e)
				{
					// A bad XML value is printed and the command dropped, and the loop goes on.
					e.printStackTrace();
				}
			}
		}
	}
}
