/*
 * Keeps one node's references to its siblings and, for that node acting as a parent, a record of
 * which child refers to which other child by name. Adding or removing a reference on a child also
 * updates the parent's record through node.getNodeParent(), so the node needs a parent at that
 * time. The parent uses the record to carry a child's rename or replacement into the references
 * held by the children pointing at it. Both arrays start null and are replaced by a copy one entry
 * longer or shorter on each change.
 */
package ist.palcom.hgraph;

import ist.palcom.base.StringBuilder;

import java.util.Iterator;

public class SiblingFunc
{
	public static final String SIBLINGREFERENCES_TAG = "null.siblingreferences";
	public static final String CHILDSIBLINGREFERENCES_TAG = "null.childsiblingreferences";

	/**
	 * A node may hold several references with the same global name; only a repeated local name is
	 * refused.
	 */
	private SiblingReference[] siblingReferences;
	/**
	 * Used when this node is a parent: one (referer, referee) pair of child names per referring
	 * child and target, with no duplicate pairs.
	 */
	private ChildSiblingReference[] childSiblingReferenceMap;
	private IHgraphNode node;


	public SiblingFunc(IHgraphNode node)
	{
		this.node = node;
	}


	/**
	 * Called with a child's old and new name. Pairs with it as referer are renamed; for pairs with
	 * it as referee, each child named as the referer has its references' global names rewritten,
	 * then the pair is renamed. Example: pair (a, b), b renamed c: child a's references named b
	 * become c and the pair becomes (a, c).
	 */
	public int childSatName(String oldName, String newName)
	{
		if(childSiblingReferenceMap != null)
		{
			for(int i = 0; i < childSiblingReferenceMap.length; i++)
			{
				if(childSiblingReferenceMap[i].getReferer().equals(oldName))
					childSiblingReferenceMap[i].setReferer(newName);

				if(childSiblingReferenceMap[i].getReferee().equals(oldName))
				{
					if(node.hasChildNamed(childSiblingReferenceMap[i].getReferer()))
					{
						Iterator iter = node.getChildIterator();

						while(iter.hasNext())
						{
							IHgraphNode nn = (IHgraphNode) iter.next();

							if(nn.getNodeName().equals(childSiblingReferenceMap[i].getReferer()))
							{
								nn.getSiblingFunc().changeGlobalName(oldName, newName);
							}
						}
					}

					childSiblingReferenceMap[i].setReferee(newName);
				}
			}
		}

		return IHgraphNode.STATUS_OK;
	}


	/**
	 * Takes a child's name and the node now standing for it, or null. For null, pairs where that
	 * child is referer are dropped first; then each child referring to it has every reference with
	 * that global name pointed at ref, null included.
	 */
	public void updateChildSiblingReferences(String name, IHgraphNode ref)
	{
		if(childSiblingReferenceMap != null)
		{
			if(ref == null)
				recursiveRemoveReferences(name, 0);

			for(int i = 0; i < childSiblingReferenceMap.length; i++)
			{
				if(childSiblingReferenceMap[i].getReferee().equals(name))
				{
					if(node.hasChildNamed(childSiblingReferenceMap[i].getReferer()))
					{
						Iterator iter = node.getChildIterator();

						while(iter.hasNext())
						{
							IHgraphNode nn = (IHgraphNode) iter.next();

							if(nn.getNodeName().equals(childSiblingReferenceMap[i].getReferer()))
							{
								nn.getSiblingFunc().changeReference(name, ref);
							}
						}
					}
				}
			}
		}
	}


	/**
	 * An identical pair returns SIBLING_REFERENCE_ALREADY_EXISTS and leaves the map unchanged.
	 */
	public int addChildSiblingReference(String referer, String referee)
	{
		if(childSiblingReferenceMap == null)
		{
			childSiblingReferenceMap = new ChildSiblingReference[1];
			childSiblingReferenceMap[0] = new ChildSiblingReference(referer, referee);

			return IHgraphNode.STATUS_OK;
		}

		else
		{
			// check for duplicates
			for(int i = 0; i < childSiblingReferenceMap.length; i++)
			{
				if(childSiblingReferenceMap[i].getReferer().equals(referer) && childSiblingReferenceMap[i].getReferee().equals(referee))
					return IHgraphNode.SIBLING_REFERENCE_ALREADY_EXISTS;
			}

			ChildSiblingReference[] tmp = new ChildSiblingReference[childSiblingReferenceMap.length + 1];

			System.arraycopy(childSiblingReferenceMap, 0, tmp, 0, childSiblingReferenceMap.length);

			tmp[childSiblingReferenceMap.length] = new ChildSiblingReference(referer, referee);

			childSiblingReferenceMap = tmp;

			return IHgraphNode.STATUS_OK;
		}
	}


	private int removeChildSiblingReference(String referer, String referee)
	{
		if(childSiblingReferenceMap == null)
			return IHgraphNode.SIBLING_REFERENCE_NONEXISTENT;

		for(int i = 0; i < childSiblingReferenceMap.length; i++)
		{
			if(childSiblingReferenceMap[i].getReferer().equals(referer) && childSiblingReferenceMap[i].getReferee().equals(referee))
			{
				// Removing the last pair resets the map to null, the same state as before any pair
				// was added.
				if(childSiblingReferenceMap.length == 1)
				{
					childSiblingReferenceMap = null;
					return IHgraphNode.STATUS_OK;
				}

				ChildSiblingReference[] tmp = new ChildSiblingReference[childSiblingReferenceMap.length - 1];

				System.arraycopy(childSiblingReferenceMap, 0, tmp, 0, i);
				System.arraycopy(childSiblingReferenceMap, i + 1, tmp, i, childSiblingReferenceMap.length - i - 1);

				childSiblingReferenceMap = tmp;

				return IHgraphNode.STATUS_OK;
			}
		}

		return IHgraphNode.SIBLING_REFERENCE_NONEXISTENT;
	}


	/**
	 * Stores ref, then registers (this node's name, ref's global name) with the parent. A ref
	 * reusing a local name already held is refused; refs without a local name are never checked.
	 * The parent's duplicate-pair result is ignored, so a second reference to the same sibling
	 * still returns STATUS_OK.
	 */
	public int addSiblingReference(SiblingReference ref)
	{
		if(siblingReferences == null)
		{
			siblingReferences = new SiblingReference[1];
			siblingReferences[0] = ref;
		}

		else
		{
			if(ref.hasLocalName())
			{
				for(int i = 0; i < siblingReferences.length; i++)
				{
					if(siblingReferences[i].hasLocalName() && siblingReferences[i].getLocalName().equals(ref.getLocalName()))
					{
						return IHgraphNode.SIBLING_ALREADY_EXISTS;
					}
				}
			}

			SiblingReference[] tmp = new SiblingReference[siblingReferences.length + 1];

			System.arraycopy(siblingReferences, 0, tmp, 0, siblingReferences.length);

			tmp[siblingReferences.length] = ref;

			siblingReferences = tmp;
		}

		node.getNodeParent().getSiblingFunc().addChildSiblingReference(node.getNodeName(), ref.getGlobalName());

		return IHgraphNode.STATUS_OK;
	}


	public int removeSiblingReference(String name)
	{
		return removeSiblingReference(getSiblingReferenceObject(name));
	}


	public int removeSiblingReference(SiblingReference ref)
	{
		if(siblingReferences == null || ref == null)
		{
			return IHgraphNode.SIBLING_NONEXISTENT;
		}

		for(int i = 0; i < siblingReferences.length; i++)
		{
			if(siblingReferences[i].equals(ref))
			{
				SiblingReference[] tmp = new SiblingReference[siblingReferences.length - 1];

				System.arraycopy(siblingReferences, 0, tmp, 0, i);
				System.arraycopy(siblingReferences, i + 1, tmp, i, siblingReferences.length - i - 1);

				siblingReferences = tmp;

				// The parent's pair is kept while another reference with the same global name
				// remains, so it goes only with the last reference to that sibling.
				for(int j = 0; j < siblingReferences.length; j++)
				{
					if(siblingReferences[j].getGlobalName().equals(ref.getGlobalName()))
					{
						return IHgraphNode.STATUS_OK;
					}
				}

				node.getNodeParent().getSiblingFunc().removeChildSiblingReference(node.getNodeName(), ref.getGlobalName());

				return IHgraphNode.STATUS_OK;
			}
		}

		return IHgraphNode.SIBLING_NONEXISTENT;
	}


	/**
	 * Returns the first entry in array order matching name, testing each entry's local name before
	 * its global name.
	 */
	private SiblingReference getSiblingReferenceObject(String name)
	{
		if(siblingReferences == null)
			return null;

		for(int i = 0; i < siblingReferences.length; i++)
		{
			if(siblingReferences[i].hasLocalName() && siblingReferences[i].getLocalName().equals(name))
				return siblingReferences[i];

			if(siblingReferences[i].getGlobalName().equals(name))
				return siblingReferences[i];
		}

		return null;
	}


	/**
	 * Same lookup as getSiblingReferenceObject, but returns the referenced node, which is null
	 * once cleared.
	 */
	public IHgraphNode getSiblingReference(String name)
	{
		if(siblingReferences == null)
			return null;

		for(int i = 0; i < siblingReferences.length; i++)
		{
			if(siblingReferences[i].hasLocalName() && siblingReferences[i].getLocalName().equals(name))
				return siblingReferences[i].getRef();

			if(siblingReferences[i].getGlobalName().equals(name))
				return siblingReferences[i].getRef();
		}

		return null;
	}


	public Object getSiblingReferenceFromLocalName(String name)
	{
		if(siblingReferences == null)
			return null;

		for(int i = 0; i < siblingReferences.length; i++)
		{
			if(siblingReferences[i].hasLocalName() && siblingReferences[i].getLocalName().equals(name))
				return siblingReferences[i].getRef();
		}

		return null;
	}


	/**
	 * Unlike the other lookups, returns the SiblingReference entry itself rather than its node.
	 */
	public Object getSiblingReferenceFromGlobalName(String name)
	{
		if(siblingReferences == null)
			return null;

		for(int i = 0; i < siblingReferences.length; i++)
		{
			if(siblingReferences[i].getGlobalName().equals(name))
				return siblingReferences[i];
		}

		return null;
	}


	/**
	 * Removes every pair whose referer is name, rescanning from the start after each removal.
	 * Example: [(a,b),(c,a),(a,d)] with name a gives [(c,a)]. Removing the only pair leaves a
	 * zero-length array, not null.
	 */
	private int recursiveRemoveReferences(String name, int startindex)
	{
		for(int i = 0; i < childSiblingReferenceMap.length; i++)
		{
			if(childSiblingReferenceMap[i].getReferer().equals(name))
			{
				ChildSiblingReference[] tmp = new ChildSiblingReference[childSiblingReferenceMap.length - 1];

				System.arraycopy(childSiblingReferenceMap, 0, tmp, 0, i);
				System.arraycopy(childSiblingReferenceMap, i + 1, tmp, i, childSiblingReferenceMap.length - i - 1);

				childSiblingReferenceMap = tmp;
				return recursiveRemoveReferences(name, i);
			}
		}


		return IHgraphNode.STATUS_OK;
	}


	/**
	 * Private, yet called on other children's SiblingFunc from updateChildSiblingReferences, which
	 * Java allows within the same class.
	 */
	private int changeReference(String globalName, IHgraphNode newRef)
	{
		if(siblingReferences == null)
			return IHgraphNode.SIBLING_NONEXISTENT;

		for(int i = 0; i < siblingReferences.length; i++)
		{
			if(siblingReferences[i].getGlobalName().equals(globalName))
				siblingReferences[i].setRef(newRef);
		}

		return IHgraphNode.STATUS_OK;
	}


	/**
	 * Reached from the parent's childSatName; rewrites the global name of every matching entry and
	 * leaves local names unchanged.
	 */
	private int changeGlobalName(String oldName, String newName)
	{
		if(siblingReferences == null)
			return IHgraphNode.SIBLING_NONEXISTENT;

		for(int i = 0; i < siblingReferences.length; i++)
		{
			if(siblingReferences[i].getGlobalName().equals(oldName))
				siblingReferences[i].setGlobalName(newName);
		}

		return IHgraphNode.STATUS_OK;
	}


	/**
	 * Empty string only while the array is null; an emptied array still yields the wrapping
	 * element.
	 */
	public String siblingReferencesToXML()
	{
		if(siblingReferences == null)
			return "";

		StringBuilder build = StringBuilder.instantiate();

		build.append("<");
		build.append(SIBLINGREFERENCES_TAG);
		build.append(">\n");

		for(int i = 0; i < siblingReferences.length; i++)
			build.append(siblingReferences[i].toXML());

		build.append("</");
		build.append(SIBLINGREFERENCES_TAG);
		build.append(">\n");

		return build.toString();
	}


	public String childSiblingReferenceMapToXML()
	{
		if(childSiblingReferenceMap == null)
			return "";

		StringBuilder build = StringBuilder.instantiate();

		build.append("<");
		build.append(CHILDSIBLINGREFERENCES_TAG);
		build.append(">\n");

		for(int i = 0; i < childSiblingReferenceMap.length; i++)
			build.append(childSiblingReferenceMap[i].toXML());

		build.append("</");
		build.append(CHILDSIBLINGREFERENCES_TAG);
		build.append(">\n");

		return build.toString();
	}
}
