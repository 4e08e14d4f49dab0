/*
 * Serializes a node graph into indented XML-style text by appending to one
 * ist.palcom.base.StringBuilder, which each public method creates and returns as a string. Element
 * names are the runtime class names of nodes, values, handlers, signatures, invokators, events and
 * listeners, so renaming a class changes the output. The public entry points differ in depth.
 * toXML and toXMLFull list children only as one-line references, the recursive variants descend
 * into every child, and the Full variants add handlers, invokators and listeners.
 */
package ist.palcom.hgraph;

import java.util.Iterator;

public class XML
{
	/**
	 * Public and not final, so reassigning it changes the step used at every nesting level of all
	 * later output.
	 */
	public static String INDENTATION = "  ";
	
	public static final String HANDLERS_TAG = "XNodeHandlers";
	
	public static final String INVOKATORS_TAG = "XNodeInvokators";
	
	public static final String LISTERNERS_TAG = "XNodeListeners";
	
	public static final String VALUES_TAG = "XNodeValues";
	
	public static final String CHILDREN_TAG = "XNodeChildren";
	
	public static final String LOGS_TAG = "XNodeInvokatorLogs";
	
	public static final String INPUT_TAG = "XNodeSignatureInputs";
	
	public static final String RETURNS_TAG = "XNodeSignatureOutputs";
	
	/**
	 * Writes the node, a reference line for each direct child, and the node's values, without
	 * descending further.
	 */
	public static String toXML(IHgraphNode node)
	{
		 ist.palcom.base.StringBuilder build = ist.palcom.base.StringBuilder.instantiate();
		
		openNodeTag(node,build);
		childrenToXML(node,build,INDENTATION);
		valuesToXML(node,build,INDENTATION);
		closeNodeTag(node,build);
		
		return build.toString();
	}
	
	/**
	 * Each child is written in full through innerToXMLRecursively, starting at one indentation
	 * step, which is the same step used for the root's values.
	 */
	public static String toXMLRecursively(IHgraphNode node)
	{
		 ist.palcom.base.StringBuilder build = ist.palcom.base.StringBuilder.instantiate();
		
		openNodeTag(node,build);
		Iterator iter = node.getChildIterator();
		while(iter.hasNext())
		{
			IHgraphNode cNode = (IHgraphNode)iter.next();
			innerToXMLRecursively(cNode,build,INDENTATION);
		}
		valuesToXML(node,build,INDENTATION);
		closeNodeTag(node,build);

		return build.toString();
	}
	
	private static void innerToXMLRecursively(IHgraphNode node,ist.palcom.base.StringBuilder build,String indent)
	{
		// With INDENTATION of two spaces and a call with indent "  ", the node's own tags start
		// with two spaces while its children and its values block start with four, so every level
		// sits one step inside its parent.
		String newIndent = indent + INDENTATION;
		
		build.append(indent);
		openNodeTag(node,build);
		Iterator iter = node.getChildIterator();
		while(iter.hasNext())
		{
			IHgraphNode cNode = (IHgraphNode)iter.next();
			innerToXMLRecursively(cNode,build,newIndent);
		}
		valuesToXML(node,build,newIndent);
		
		build.append(indent);
		closeNodeTag(node,build);
	}
	
	public static String toXMLFull(IHgraphNode node)
	{
		 ist.palcom.base.StringBuilder build = ist.palcom.base.StringBuilder.instantiate();
		
		openNodeTag(node,build);
		childrenToXML(node,build,INDENTATION);
		valuesToXML(node,build,INDENTATION);
		handlersToXML(node,build,INDENTATION);
		invokatorsToXML(node,build,INDENTATION);
		listenersToXML(node,build,INDENTATION);
		closeNodeTag(node,build);
		
		return build.toString();
	}
	
	/**
	 * Only the root's values are written here; the handlers, invokators and listeners sections are
	 * added for the nested nodes alone, through innerToXMLFullRecursively.
	 */
	public static String toXMLFullRecursively(IHgraphNode node)
	{
		 ist.palcom.base.StringBuilder build = ist.palcom.base.StringBuilder.instantiate();
		
		openNodeTag(node,build);
		Iterator iter = node.getChildIterator();
		while(iter.hasNext())
		{
			IHgraphNode cNode = (IHgraphNode)iter.next();
			innerToXMLFullRecursively(cNode,build,INDENTATION);
		}
		valuesToXML(node,build,INDENTATION);
		closeNodeTag(node,build);

		return build.toString();
	}
	
	private static void innerToXMLFullRecursively(IHgraphNode node,ist.palcom.base.StringBuilder build,String indent)
	{
		String newIndent = indent + INDENTATION;
		
		build.append(indent);
		openNodeTag(node,build);
		Iterator iter = node.getChildIterator();
		while(iter.hasNext())
		{
			IHgraphNode cNode = (IHgraphNode)iter.next();
			innerToXMLFullRecursively(cNode,build,newIndent);
		}
		// The values and the three function sections use the node's own indent rather than
		// newIndent, so they line up with its opening tag while its children sit one step deeper.
		valuesToXML(node,build,indent);
		handlersToXML(node,build,indent);
		invokatorsToXML(node,build,indent);
		listenersToXML(node,build,indent);
		build.append(indent);
		closeNodeTag(node,build);
	}
	
	/**
	 * Writes no leading indentation, so callers append it first. For a node of class C named n it
	 * yields <C name="n">, or <C name="n" path="..."> with the path's toString when the path and
	 * its text are non-null.
	 */
	private static void openNodeTag(IHgraphNode node,ist.palcom.base.StringBuilder build)
	{
		build.append("<");
		build.append(node.getClass().getName());
		build.append(" name=\"");
		build.append(node.getNodeName());
		if(node.getPath()!=null && node.getPath().toString()!=null) {
			build.append("\" path=\"");
			build.append(node.getPath().toString());
		}
		build.append("\">\n");
	}
	
	private static void closeNodeTag(IHgraphNode node,ist.palcom.base.StringBuilder build)
	{
		build.append("</");
		build.append(node.getClass().getName());
		build.append(">\n");
	}
	
	/**
	 * Emits nothing when the node has no children. Otherwise each child appears as a self-closing
	 * element with its class, name and optional path, but without its values or its own children.
	 */
	private static void childrenToXML(IHgraphNode node,ist.palcom.base.StringBuilder build,String indent)
	{
		Iterator iter = node.getChildIterator();
		if(iter.hasNext()) 
		{
			build.append(indent);
			build.append("<");
			build.append(CHILDREN_TAG);
			build.append(">\n");
			
			while(iter.hasNext())
			{
				IHgraphNode cNode = (IHgraphNode)iter.next();
				build.append(indent);
				build.append(INDENTATION);
				build.append("<");
				build.append(cNode.getClass().getName());
				build.append(" name=\"");
				build.append(cNode.getNodeName());
				if(cNode.getPath()!=null && cNode.getPath().toString()!=null) {
					build.append("\" path=\"");
					build.append(cNode.getPath().toString());
				}				
				build.append("\"");
				build.append("/>\n");
			}
			
			build.append("</");
			build.append(CHILDREN_TAG);
			build.append(">\n");
		}
	}
	
	/**
	 * Entries come from the node's value store iterator and each must be a Value, or the cast
	 * fails; an empty store writes no wrapper element at all.
	 */
	private static void valuesToXML(IHgraphNode node,ist.palcom.base.StringBuilder build,String indent)
	{
		
		Iterator iter = node.getValueFunc().valueIterator();
		if(iter.hasNext())
		{
			build.append(indent);
			build.append("<");
			build.append(VALUES_TAG);
			build.append(">\n");
			
			while(iter.hasNext())
			{
				Value cVal = (Value)iter.next();
				build.append(indent);
				build.append(INDENTATION);
				valueToXML(cVal,build);
			}
			build.append(indent);
			build.append("</");
			build.append(VALUES_TAG);
			build.append(">\n");
		}
	}

	/**
	 * Writes one self-closing element per value unless its payload is a node. The valuetype
	 * attribute reports the payload's class name, except that any node payload is reported as the
	 * IHgraphNode interface whatever its class.
	 */
	private static void valueToXML(Value value, ist.palcom.base.StringBuilder build)
	{
		build.append("<");
		build.append(value.getClass().getName());
		build.append(" name=\"");
		build.append(value.getName());
		// A null payload yields just the name, as in <C name="k"/>, with no valuetype.
		if(value == null || value.getValue()==null) {
			build.append("\"");
			build.append("/>\n");
		}
		else if(value != null && value.getValue()!=null) {
			build.append("\"");
			build.append(" valuetype=\"");
			if(value.getValue() instanceof IHgraphNode) build.append("ist.palcom.hgraph.IHgraphNode");
			else build.append(value.getValue().getClass().getName());
			build.append("\"");
			if(value.getValue() instanceof String) {
				build.append(" value=\"" + (String)value.getValue());
				build.append("\"");
				build.append("/>\n");
			}
			else if(value.getValue() instanceof Integer) {
				// An Integer payload of 5 yields value="5" through intValue; payload types other
				// than String and Integer use toString.
				build.append(" value=\"" + ((Integer)value.getValue()).intValue());
				build.append("\"");
				build.append("/>\n");
			}			
			else if(value.getValue() instanceof IHgraphNode) {
				// Node-valued entries embed the whole node tree
				build.append(">\n");
				build.append(toXMLRecursively((IHgraphNode)value.getValue()));
				build.append("</");
				build.append(value.getClass().getName());
				build.append(">\n");
			}			
			else {
				build.append(" value=\"" + value.getValue().toString());
				build.append("\"");
				build.append("/>\n");
			}
		}
	}
	
	private static void handlersToXML(IHgraphNode node,ist.palcom.base.StringBuilder build,String indent)
	{
		// A null handler array leaves the section out, while an empty array still writes an empty
		// wrapper element; invokators and listeners follow the same rule.
		if(node.getFuncFunc().getHandlers()==null) return;
		
		build.append(indent);
		build.append("<");
		build.append(HANDLERS_TAG);
		build.append(">\n");
		
		for(int i=0;i<node.getFuncFunc().getHandlers().length;i++)
		{
			handlerToXML(node.getFuncFunc().getHandlers()[i],build,indent + INDENTATION);
		}
		
		build.append(indent);
		build.append("</");
		build.append(HANDLERS_TAG);
		build.append(">\n");
	}
	
	private static void handlerToXML(Handler handler,ist.palcom.base.StringBuilder build,String indent)
	{
		build.append(indent);
		build.append("<");
		// These element names are the runtime class names, made with getName() like those of
		// nodes and values.
		build.append(handler.getClass().getName());
		build.append(" name=\"");
		build.append(handler.getName());
		build.append("\" description=\"");
		build.append(handler.getDescription());
		build.append("\">\n");
		
		// Signatures are nested one step deeper than the handler tag; a null signature array
		// writes a handler element with nothing inside.
		if(handler.getSignatures()!=null) {
			for(int i=0;i<handler.getSignatures().length;i++)
				signatureToXML(handler.getSignatures()[i],build,indent+INDENTATION);
		}
		
		build.append(indent);
		build.append("</");
		build.append(handler.getClass().getName());
		build.append(">\n");
	}
	
	private static void signatureToXML(Signature signature,ist.palcom.base.StringBuilder build,String indent)
	{
		build.append(indent);
		build.append("<");
		build.append(signature.getClass().getName());
		build.append(" name=\"");
		build.append(signature.getName());
		// The signature tag stays open here, and its closing tag is written after the
		// inputs and returns below.
		build.append("\"");		
		build.append(">\n");
		// One input element is written per entry of the input array, in order, followed by at most
		// one returns element.
		if(signature.getInput()!=null) {
			for(int i=0;i<signature.getInput().length;i++){
				build.append(indent);
				build.append(INDENTATION);
				build.append("<");
				build.append(INPUT_TAG);
				build.append(" type=\"");
				build.append(signature.getInput()[i]);
				build.append("\"");
				build.append(" />\n");
			}
		}
		if(signature.getReturns()!=null) {
			build.append(indent);
			build.append(INDENTATION);
			build.append("<");
			build.append(RETURNS_TAG);
			build.append(" type=\"");
			build.append(signature.getReturns());
			build.append("\"");
			build.append(" />\n");
		}
		build.append(indent);
		build.append("</");
		build.append(signature.getClass().getName());
		build.append(">\n");
	}
	
	private static void invokatorsToXML(IHgraphNode node,ist.palcom.base.StringBuilder build,String indent)
	{
		if(node.getFuncFunc().getInvokators()==null) return;
		
		build.append(indent);
		build.append("<");
		build.append(INVOKATORS_TAG);
		build.append(">\n");
		
		for(int i=0;i<node.getFuncFunc().getInvokators().length;i++)
		{
			invokatorToXML(node.getFuncFunc().getInvokators()[i],build,indent + INDENTATION);
		}
		
		build.append(indent);
		build.append("</");
		build.append(INVOKATORS_TAG);
		build.append(">\n");
	}
	
	private static void invokatorToXML(Invokator invokator,ist.palcom.base.StringBuilder build,String indent)
	{
		build.append(indent);
		build.append("<");
		build.append(invokator.getClass().getName());
		build.append(" name=\"");
		build.append(invokator.getName());
		build.append("\" description=\"");
		build.append(invokator.getDescription());
		build.append("\"");		
		build.append(">\n");
		// Each log entry is a Value whose payload must be an HgraphEvent; the events are written
		// at the invokator's own indent.
		Iterator iter = invokator.getLogIterator();
		if(iter.hasNext()) 
		{
			String newIndent = indent + INDENTATION;
			
			build.append(indent);
			build.append("<");
			build.append(LOGS_TAG);
			build.append(">\n");
			
			while(iter.hasNext())
			{
				HgraphEvent event = (HgraphEvent)((Value)iter.next()).getValue();
				eventToXML(event,build,indent);
			}
			build.append("</");
			build.append(LOGS_TAG);
			build.append(">\n");
		}
		build.append(indent);
		build.append("</");
		build.append(invokator.getClass().getName());
		build.append(">\n");		
	}
	
	/**
	 * Writes one event with no leading indentation and returns it as a string.
	 */
	public static String eventToXML(HgraphEvent event)
	{
		ist.palcom.base.StringBuilder build = ist.palcom.base.StringBuilder.instantiate();
		eventToXML(event,build,"");
		return build.toString();
	}
	
	public static String valueToXML(Value value)
	{
		ist.palcom.base.StringBuilder build = ist.palcom.base.StringBuilder.instantiate();
		valueToXML(value,build);
		return build.toString();
	}
	
	/**
	 * Both paths must be non-null, since toString is called on them directly. The returncommand
	 * attribute appears only when set, and the event's value, if any, is nested one step deeper.
	 */
	private static void eventToXML(HgraphEvent event, ist.palcom.base.StringBuilder build, String indent)
	{
		build.append(indent);
		build.append("<");
		build.append(event.getClass().getName());
		build.append(" frompath=\"");
		build.append(event.getFromPath().toString());
		build.append("\" topath=\"");
		build.append(event.getToPath().toString());
		build.append("\" command=\"");
		build.append(event.getCommand());
		if(event.getReturnCommand()!=null) {
			build.append("\" returncommand=\"");
			build.append(event.getReturnCommand());
		}
		build.append("\">\n");
		
		if(event.getValue()!=null) {
			build.append(indent);
			build.append(INDENTATION);
			valueToXML(event.getValue(),build);
		}
		build.append(indent);
		build.append("</");
		build.append(event.getClass().getName());
		build.append(">\n");
	}
	
	private static void listenersToXML(IHgraphNode node,ist.palcom.base.StringBuilder build,String indent)
	{
		if(node.getFuncFunc().getListeners()==null) return;
		
		build.append(indent);
		build.append("<");
		build.append(LISTERNERS_TAG);
		build.append(">\n");
		
		for(int i=0;i<node.getFuncFunc().getListeners().length;i++)
		{
			listenerToXML(node.getFuncFunc().getListeners()[i],build,indent + INDENTATION);
		}
		
		build.append(indent);
		build.append("</");
		build.append(LISTERNERS_TAG);
		build.append(">\n");
	}
	
	/**
	 * Each listener is one self-closing element; String.valueOf makes a null return path appear as
	 * the text "null" rather than failing.
	 */
	private static void listenerToXML(Listener listener,ist.palcom.base.StringBuilder build,String indent)
	{
		build.append(indent);
		build.append("<");
		build.append(listener.getClass().getName());
		build.append(" name=\"");
		build.append(listener.getName());
		build.append("\" description=\"");
		build.append(listener.getDescription());
		build.append("\"");		
		build.append(" returnpath=\"");
		build.append(String.valueOf(listener.getReturnPath()));
		build.append("\"");
		build.append("/>\n");
	}
}
