/*
 * Turns XML strings into hgraph nodes, Value objects and NodeHgraphProxy trees using a kXML pull
 * parser, and otherwise acts as an ordinary hgraph node by delegating the IHgraphNode methods to a
 * wrapped HgraphNode. Each public entry point wraps the string in a byte stream, advances to the
 * root start tag and hands the parser to a recursive element reader. The readers share only the
 * parser's position: they expect it on an element's start tag and normally return with it on that
 * element's end tag, so callers step on with nextTag. Parser and I/O failures surface as
 * XMLException.
 */
package ist.palcom.visualization.manager;

import ist.palcom.hgraph.FuncFunc;
import ist.palcom.hgraph.HgraphNode;
import ist.palcom.hgraph.IHgraphNode;
import ist.palcom.hgraph.Path;
import ist.palcom.hgraph.SiblingFunc;
import ist.palcom.hgraph.Value;
import ist.palcom.hgraph.ValueFunc;
import ist.palcom.visualization.hgraphproxy.NodeHgraphProxy;
import ist.palcom.xml.XMLException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * A class creating different types of nodes from XML. It is made the
 * sibling of the nodes that use it (e.g. the visualization manager).
 */
public class TypeManager implements IHgraphNode
{
	/**
	 * Backing node for the delegated IHgraphNode methods; its path is also passed as the caller
	 * path when parsed nodes get their names.
	 */
	private HgraphNode _node = new HgraphNode("Type Manager");
	
	/**
	 * Takes an element out of XML and makes a Value instance out of it, complete with name and value.
	 * @param xml The XML holding the Value.
	 * @return The Value stored in the XML.
	 * @throws XMLException If there's a problem with the conversion, e.g., wrong XML or problems
	 * with XML parsing.
	 */
	public Value valueFromXML(String xml)
		throws XMLException
	{				
		// A fresh parser per call, so concurrent or nested calls never share parser state.
		XmlPullParser xpp = new KXmlParser();
		
		try
		{			
			// getBytes uses the platform default charset, and the null encoding passed to setInput
			// leaves encoding detection to the parser.
			InputStream xmlStream = new ByteArrayInputStream(xml.getBytes(),0,xml.getBytes().length);
			try {
				xpp.setInput(xmlStream,null);
			} catch (XmlPullParserException e) {
				throw new XMLException(e);
			}

			// nextTag skips the prolog and whitespace and lands on the root start tag, or throws
			// if it finds other content first.
			xpp.nextTag();
			// The name attribute may be absent, giving a Value with a null name.
			Value value = new Value(xpp.getAttributeValue("","name"),null);
			String valueType = xpp.getAttributeValue("","valuetype");
			
			// The valuetype attribute picks the conversion, e.g. valuetype="java.lang.Integer"
			// value="42" yields the Integer 42, while an unknown type keeps the raw value string.
			if(valueType == null)
			{
				// No valuetype set => null value
			}
			else if(valueType.equals(IHgraphNode.class.getName()))
			{
				// A node-typed Value carries its node as the first child element, so the parser
				// moves onto it before recursing.
				xpp.nextTag();
				value.setValue(nodeFromElement(xpp));
			}
			else if(valueType.equals(Integer.class.getName()))
			{
				// parseInt throws an unchecked NumberFormatException, not wrapped as XMLException,
				// when the attribute is missing or not numeric.
				value.setValue(Integer.parseInt(xpp.getAttributeValue("","value")));
			}
			else
			{
				value.setValue(xpp.getAttributeValue("","value"));
			}
			
			return value;
		}
		catch(XmlPullParserException e)
		{
			throw new XMLException(e);
		}
		catch(IOException e)
		{
			throw new XMLException(e);
		}
	}

	/**
	 * Returns the node described by the root element, or null when that element's class cannot be
	 * loaded, accessed or is not an IHgraphNode.
	 */
	public IHgraphNode fromXML(String xml)
		throws XMLException
	{
		XmlPullParser xpp = new KXmlParser();
		
		try
		{
			InputStream xmlStream = new ByteArrayInputStream(xml.getBytes(),0,xml.getBytes().length);
			try {
				xpp.setInput(xmlStream,null);
			} catch (XmlPullParserException e) {
				throw new XMLException(e);
			}

			xpp.nextTag();

			IHgraphNode result = nodeFromElement(xpp);
			return result;
		}
		catch(XmlPullParserException e)
		{
			throw new XMLException(e);
		}
		catch(IOException e)
		{
			throw new XMLException(e);
		}
	}
	
	/**
	 * Reads one node element whose tag name is a fully qualified class name, e.g.
	 * <ist.palcom.hgraph.HgraphNode name="a">, instantiates that class and fills it from the
	 * recognised sections inside.
	 */
	private IHgraphNode nodeFromElement(XmlPullParser xpp)
		throws XMLException
	{
		try
		{
			if(xpp.getEventType() != XmlPullParser.START_TAG)
				throw new XMLException("Must be at start tag of element when calling nodeFromElement.");
			
			String tagName = xpp.getName();
			
			IHgraphNode node = null;
			
			// Instantiate the node...
			try
			{
				// Loaded without running static initialisers; initialisation happens at
				// newInstance.
				Class classDefinition = Class.forName(tagName, false, TypeManager.class.getClassLoader());
				if(!IHgraphNode.class.isAssignableFrom(classDefinition))
					return null;
		        // Needs an accessible no-argument constructor; abstract classes and interfaces
		        // raise InstantiationException and fall into the placeholder branch below.
		        Object object = classDefinition.newInstance();
		        
				if(!(object instanceof IHgraphNode))
					return null;

				node = (IHgraphNode)object;
				
				// Set the name of the node, if it has one.
				String name = xpp.getAttributeValue("","name");
				if(name != null)
					node.setNodeName(name,getPath());				
			}
			catch (InstantiationException e)
			{
				e.printStackTrace();
				// Placeholder for a class that cannot be instantiated: it keeps the name, marks
				// itself UNINSTANTIATED and records the real tag name, and its body is still
				// parsed below.
				HgraphNode nn = new HgraphNode();
				String name = xpp.getAttributeValue("","name");
				if(name != null)
					nn.setNodeName(name,getPath());
				nn.getValueFunc().addValue(new Value("type manager: comments", "UNINSTANTIATED"),getPath());
				nn.getValueFunc().addValue(new Value("type manager: real type", tagName),getPath());
				node = nn;
			}
			catch (IllegalAccessException e)
			{
				e.printStackTrace();
				// Consumes the whole subtree so the caller's loop resumes after this element.
				skipElement(xpp);
				return null;
			}
			catch (ClassNotFoundException e)
			{
				e.printStackTrace();
				skipElement(xpp);
				return null;
			}
			
			// Parse the XML
			xpp.nextTag();

			
			// Runs once per child element and stops on this element's own end tag.
			while(xpp.getEventType() == XmlPullParser.START_TAG)
			{
				// These sections are skipped whole; skipElement stops on their end tag and nextTag
				// moves to the next sibling or the closing tag.
				if(xpp.getName().equals("XNodeHandlers") || xpp.getName().equals("XNodeInvokators") || xpp.getName().equals("XNodeListeners"))
				{
					// Not handled yet.
					skipElement(xpp);
					xpp.nextTag();
				}				
				else if(xpp.getName().equals("XNodeValues"))
				{
					xpp.nextTag();					
					// Each entry is an element; the loop ends when nextTag reaches the XNodeValues
					// end tag.
					while(!xpp.getName().equals("XNodeValues"))
					{
						String name = xpp.getAttributeValue("","name");
						String valueType = xpp.getAttributeValue("","valuetype");
						if (valueType != null) {
							// There was valuetype set.
							if (valueType.equals(String.class.getName())) {
								// Name and value
								String value = xpp.getAttributeValue("","value");
								node.getValueFunc().addValue(new Value(name,value),null);							
							} else if (valueType.equals(Integer.class.getName())) {
								// Name and Integer value
								String value = xpp.getAttributeValue("","value");
								node.getValueFunc().addValue(
										new Value(name,Integer.parseInt(value)),null);
							} else if(valueType.equals(IHgraphNode.class.getName())) {
								// Name and a IHNode value.
								xpp.nextTag();
								// The nested node element sits inside the entry; the recursion
								// returns on that node's end tag, so the two nextTag calls below
								// still land correctly.
								node.getValueFunc().addValue(new Value(name,nodeFromElement(xpp)),null);
							} else {
								String value = xpp.getAttributeValue("","value");
								node.getValueFunc().addValue(new Value(name,value),null);
							}
						} else {
							// There was no valuetype set => null value
							node.getValueFunc().addValue(new Value(name,null),null);
						}
						
						// The first nextTag reaches the entry's end tag, the second the next
						// entry's start tag or the section's end tag.
						xpp.nextTag();
						xpp.nextTag();
					}
					// Steps past the XNodeValues end tag to the next section or the node's end
					// tag.
					xpp.nextTag();
				}
				else if(xpp.getName().equals("XNodeChildren"))
				{
					xpp.nextTag();					
					while(!xpp.getName().equals("XNodeChildren"))
					{
						// Children listed here are not parsed recursively; each becomes a proxy
						// holding only its name and path attributes.
						NodeHgraphProxy tmpP = new NodeHgraphProxy();
						String name = xpp.getAttributeValue("","name");
						String path = xpp.getAttributeValue("","path");
						if (name != null) {
							tmpP.setNodeName(name, null);
						}
						if (path != null) { 
							tmpP.setPPath(path, null);
						}
						node.addNodeChild(tmpP, null);
						
						xpp.nextTag();
						xpp.nextTag();
					}
					xpp.nextTag();
				}
				else if(xpp.getName().equals("XNodeInvokatorLogs") || xpp.getName().equals("XNodeSignatureInputs") ||
						xpp.getName().equals("XNodeSignatureOutputs"))
				{
					// Not handled yet.
					skipElement(xpp);
					xpp.nextTag();
				}
				else
				{
					// Any other element is read as a nested node; a null result is dropped and its
					// element is not added.
					IHgraphNode child = nodeFromElement(xpp);
					if(child != null)
						node.addNodeChild(child,null);
					
					xpp.nextTag();
				}
			}

			return node;
		}
		catch(XmlPullParserException e)
		{
			throw new XMLException(e);
		}
		catch(IOException e)
		{
			throw new XMLException(e);
		}
	}

	/**
	 * Skips the current element and its whole subtree: from <a> at depth 1 it ignores the end tag
	 * of a nested <b> at depth 2 and stops on </a> back at depth 1, or at end of document.
	 */
	private void skipElement(XmlPullParser xpp)
		throws XmlPullParserException, IOException
	{
		int depth = xpp.getDepth();
		int type = xpp.next();
		while(type != XmlPullParser.END_DOCUMENT && !(type == XmlPullParser.END_TAG && xpp.getDepth() == depth))
			type = xpp.next();
	}

	/**
	 * Same input handling as fromXML, but the root element always becomes a NodeHgraphProxy
	 * whatever its tag name.
	 */
	public NodeHgraphProxy nodeHgraphProxyFromXML(String xml)
	throws XMLException
	{
				XmlPullParser xpp = new KXmlParser();

				try
				{
					InputStream xmlStream = new ByteArrayInputStream(xml.getBytes(),0,xml.getBytes().length);
					try {
						xpp.setInput(xmlStream,null);
					} catch (XmlPullParserException e) {
						throw new XMLException(e);
					}
					xpp.nextTag();
					NodeHgraphProxy result = nodeHgraphProxyFromElement(xpp);
					return result;
				}
				catch(XmlPullParserException e)
				{
					throw new XMLException(e);
				}
				catch(IOException e)
				{
					throw new XMLException(e);
				}
	}
			
	/**
	 * Builds a proxy from the root element's name and path attributes, reading values and children
	 * the same way nodeFromElement does.
	 */
	private NodeHgraphProxy nodeHgraphProxyFromElement(XmlPullParser xpp)
	throws XMLException
	{
		try
		{
			if(xpp.getEventType() != XmlPullParser.START_TAG)
				throw new XMLException("Must be at start tag of element when calling nodeFromElement.");
			
			NodeHgraphProxy prox = new NodeHgraphProxy();
			String proxName = xpp.getAttributeValue("","name");
			String proxPath = xpp.getAttributeValue("","path");
			if (proxName != null) {
				prox.setNodeName(proxName, null);
			}
			if (proxPath != null) {
				prox.setPPath(proxPath, null);
			}
			
			xpp.nextTag();
			while(xpp.getEventType() == XmlPullParser.START_TAG)
			{
				if(xpp.getName().equals("XNodeValues"))
				{
					xpp.nextTag();					
					while(!xpp.getName().equals("XNodeValues"))
					{
						String name = xpp.getAttributeValue("","name");
						String valueType = xpp.getAttributeValue("","valuetype");
						if (valueType != null) {
							// There was valuetype set.
							if (valueType.equals(String.class.getName())) {
								// Name and value
								String value = xpp.getAttributeValue("","value");
								prox.getValueFunc().addValue(new Value(name,value),null);							
							} else if (valueType.equals(Integer.class.getName())) {
								// Name and Integer value
								String value = xpp.getAttributeValue("","value");
								prox.getValueFunc().addValue(
										new Value(name,Integer.parseInt(value)),null);
							} else if(valueType.equals(IHgraphNode.class.getName())) {
								// Name and a IHNode value.
								xpp.nextTag();
								// A node-typed value still goes through nodeFromElement, so its
								// tag name must be a loadable class.
								prox.getValueFunc().addValue(new Value(name,nodeFromElement(xpp)),null);
							} else {
								String value = xpp.getAttributeValue("","value");
								prox.getValueFunc().addValue(new Value(name,value),null);
							}
						} else {
							// There was no valuetype set => null value
							prox.getValueFunc().addValue(new Value(name,null),null);
						}
						xpp.nextTag();
						xpp.nextTag();
					}
					xpp.nextTag();
				}
				else if(xpp.getName().equals("XNodeChildren"))
				{
					xpp.nextTag();					
					while(!xpp.getName().equals("XNodeChildren"))
					{
						NodeHgraphProxy tmpP = new NodeHgraphProxy();
						String name = xpp.getAttributeValue("","name");
						String path = xpp.getAttributeValue("","path");
						if (name != null) {
							tmpP.setNodeName(name, null);
						}
						if (path != null) { 
							tmpP.setPPath(path, null);
						}
						prox.addNodeChild(tmpP, null);
						xpp.nextTag();
						xpp.nextTag();
					}
					xpp.nextTag();
				}
				else
				{
					// Every other section, nested node elements included, is skipped, so the proxy
					// holds only values and child stubs.
					skipElement(xpp);
					xpp.nextTag();
				}
			}
			

			return prox;
		}
		catch(XmlPullParserException e)
		{
			throw new XMLException(e);
		}
		catch(IOException e)
		{
			throw new XMLException(e);
		}
	}
	///////////	
	// IHgraphNode
	public String getNodeName() {
		// This and the methods below forward unchanged to the backing node.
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
