/*
 * Turns commands seen on the inherited node into live view events, sent through callback under
 * LiveViewHandler's event command. The trigger command sends the node's XML. A set-value whose
 * payload is the string liveHook instead sends a recursive XML snapshot built by
 * createReturnValue. That snapshot holds the node's values and, for each invokator and handler, up
 * to NUM_EVENTS recent events. Other commands are ignored.
 */
package ist.palcom.hgraph.manager;

import ist.palcom.hgraph.AbstractListener;
import ist.palcom.hgraph.HgraphEvent;
import ist.palcom.hgraph.HgraphNode;
import ist.palcom.hgraph.IHgraphNode;
import ist.palcom.hgraph.Path;
import ist.palcom.hgraph.Value;

import java.util.Iterator;

public class LiveViewListener extends AbstractListener
{
	
	/**
	 * The number of events the listener stores
	 */
	public static final int NUM_EVENTS = 10;
	
	/**
	 * The command the listener gets triggered for
	 */
	public static final String CMD_LIVEVIEWTRIGGER = "cmd_liveviewtrigger";
	
	/**
	 * The name of the listener
	 */
	public static final String name = "live view listener";
	
	/**
	 * Description of the listener
	 */
	public static final String description = "returns all triggered events, effectively giving a live view of the node";
	
	/**
	 * Creates a new LiveViewListener
	 */
	public LiveViewListener(Path returnPath)
	{
		super(name, description, returnPath);
	}
	
	/**
	 * Gets called when the listener is triggered
	 */
	public void trigger(String command, Value value, Path callerPath)
	{
		if(command.equals(CMD_LIVEVIEWTRIGGER))
		{
			// The payload is nested twice: LiveViewHandler takes the outer Value's empty name as
			// the command and passes on the inner Value, whose payload is the XML text.
			callback(LiveViewHandler.CMD_LIVE_VIEW_EVENT, new Value("",new Value("",node.toXML())));
		}
		else if(command.equals("cmd_setvalue") && value.getValue() instanceof String)
		{
			if(((String)value.getValue()).equals("liveHook"))
			{
				callback(LiveViewHandler.CMD_LIVE_VIEW_EVENT, new Value("",new Value("",createReturnValue().toXMLRecursively())));
			}
		}
	}
	
	/**
	 * Builds a separate node named like the listened node, with the children invocations and
	 * handles, each holding one child per invokator or handler.
	 */
	private IHgraphNode createReturnValue()
	{
		HgraphNode tmp = new HgraphNode(node.getNodeName());
		Iterator iter = node.getValueFunc().valueIterator();
		while(iter.hasNext())
		{
			Value val = (Value)iter.next();
			// Values whose payload is the string liveHook are left out of the snapshot.
			if(!(val.getValue() instanceof String &&  ((String)val.getValue()).equals("liveHook")) )
				tmp.getValueFunc().addValue(val,null);
		}
		
		HgraphNode invok = new HgraphNode("invocations");
		tmp.addNodeChild(invok,null);
		for(int i = 0;i < node.getFuncFunc().getInvokators().length;i++)
		{
			HgraphNode ti = new HgraphNode(node.getFuncFunc().getInvokators()[i].getName());
			Value[] invokes = node.getFuncFunc().getInvokators()[i].getLast(NUM_EVENTS);
			for(int j = 0;j < invokes.length;j++)
			{
				// Null slots from getLast are skipped, so a list with fewer than ten recorded
				// events yields fewer values.
				if(invokes[j] != null)
				{
					// Each entry keeps the recorded Value's name and reads its payload as an
					// HgraphEvent, formatted as the event's command, the word on, and its target
					// path.
					String tmpStr = ((HgraphEvent)invokes[j].getValue()).getCommand()+" on "+((HgraphEvent)invokes[j].getValue()).getToPath().toString();
					ti.getValueFunc().addValue(new Value(invokes[j].getName(),tmpStr), null);
				}
			}
			invok.addNodeChild(ti, null);
		}
		
		HgraphNode hand = new HgraphNode("handles");
		tmp.addNodeChild(hand,null);
		for(int i = 0;i < node.getFuncFunc().getHandlers().length;i++)
		{
			HgraphNode ti = new HgraphNode(node.getFuncFunc().getHandlers()[i].getName());
			Value[] handles = node.getFuncFunc().getHandlers()[i].getLast(NUM_EVENTS);
			for(int j = 0;j < handles.length;j++)
			{
				if(handles[j] != null)
				{
					String tmpStr = ((HgraphEvent)handles[j].getValue()).getCommand()+" from "+((HgraphEvent)handles[j].getValue()).getToPath().toString();
					ti.getValueFunc().addValue(new Value(handles[j].getName(),tmpStr), null);
				}
			}
			hand.addNodeChild(ti, null);
		}
		
		return tmp;
	}
}
