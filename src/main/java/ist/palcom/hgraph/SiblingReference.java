/*
 * Links a node to one sibling: an optional local alias fixed at construction, a global name copied
 * from the sibling's node name, and the sibling node itself. SiblingFunc later rewrites the global
 * name or the node when the parent reports a rename or a replacement.
 */
package ist.palcom.hgraph;

import ist.palcom.base.StringBuilder;

public class SiblingReference
{
	private final String localName;
	private String globalName;
	private IHgraphNode siblingRef;


	public SiblingReference(IHgraphNode siblingRef)
	{
		// A snapshot: a later rename of the sibling reaches this field only through setGlobalName.
		this.globalName = siblingRef.getNodeName();
		this.siblingRef = siblingRef;
		this.localName = null;
	}


	public SiblingReference(String localName, IHgraphNode siblingRef)
	{
		this.localName = localName;
		this.siblingRef = siblingRef;
		this.globalName = siblingRef.getNodeName();
	}


	public boolean hasLocalName()
	{
		if(localName != null)
			return true;

		return false;
	}


	public String getLocalName()
	{
		return localName;
	}


	public String getGlobalName()
	{
		return globalName;
	}


	public IHgraphNode getRef()
	{
		return siblingRef;
	}


	public void setGlobalName(String globalName)
	{
		this.globalName = globalName;
	}


	public void setRef(IHgraphNode ref)
	{
		this.siblingRef = ref;
	}


	/**
	 * The element name is this class's fully qualified name; ref shows the sibling's hashCode, or
	 * null once cleared.
	 */
	public String toXML()
	{
		StringBuilder build = StringBuilder.instantiate();

		build.append("<");
		build.append(this.getClass().getName());

		if(localName != null)
		{
			build.append(" localname=\"");
			build.append(localName);
			build.append("\"");
		}
		
		build.append(" globalname=\"");
		build.append(globalName);
		build.append("\" ref=\"");

		if(siblingRef == null)
			build.append("null");
		else
			build.append(siblingRef.hashCode());

		build.append("\"/>\n");

		return build.toString();
	}
}
