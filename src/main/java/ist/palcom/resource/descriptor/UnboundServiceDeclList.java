/*
 * Holds an ordered collection of UnboundServiceDecl nodes and maps it to and from XML. The
 * declarations are the children of a List node kept in child slot 0. In the XML form, an
 * UnboundServiceDeclList element wraps each declaration's own element, written in index order.
 * When parsing, each child element is appended through addChildFromXMLElement, so the list keeps
 * document order.
 */
package ist.palcom.resource.descriptor;

import ist.palcom.xml.XMLRepresentable;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

public class UnboundServiceDeclList extends ServiceData implements Cloneable {

	public void flushCache() {
		super.flushCache();
	}

	public Object clone() throws CloneNotSupportedException {
		UnboundServiceDeclList node = (UnboundServiceDeclList) super.clone();
		return node;
	}

	@SuppressWarnings({ "unchecked", "cast" })
	public ASTNode copy() {
		try {
			UnboundServiceDeclList node = (UnboundServiceDeclList) clone();
			// The copy gets its own child array but shares the same List node, so adding a
			// declaration through either object changes both; fullCopy duplicates the List.
			if (children != null)
				node.children = (ASTNode[]) children.clone();
			return node;
		} catch (CloneNotSupportedException e) {
		}
		System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
		return null;
	}

	public ASTNode fullCopy() {
		UnboundServiceDeclList res = (UnboundServiceDeclList) copy();
		for (int i = 0; i < getNumChild(); i++) {
			ASTNode node = getChildNoTransform(i);
			if (node != null) {
				node = node.fullCopy();
			}
			res.setChild(node, i);
		}
		return res;
	}

	@Override
	public String getTagName() {
		return "UnboundServiceDeclList";
	}

	@Override
	public void writeXMLElement(KXmlSerializer serializer) throws IOException {
		serializer.startTag(null, getTagName());
		// Declarations are written in list order, from index 0 to the last one.
		for (int i = 0; i < getNumUnboundServiceDecl(); i++) {
			getUnboundServiceDecl(i).writeXMLElement(serializer);
		}
		serializer.endTag(null, getTagName());
	}

	@Override
	public void initializeFromElement(XmlPullParser parser) {
	}

	@Override
	public void addChildFromXMLElement(XMLRepresentable child) {
		// Each parsed child is cast to UnboundServiceDecl and appended, so a child of any other
		// type throws ClassCastException.
		addUnboundServiceDecl((UnboundServiceDecl) child);
	}

	/**
	 * Initializes the child array to the correct size. Initializes the List
	 * child.
	 */
	public UnboundServiceDeclList() {
		// An empty List is installed so that the add, get and count methods work on a new object
		// without further setup.
		setChild(new List(), 0);
	}

	/**
	 * Initializes the child array to the correct size.
	 */
	public UnboundServiceDeclList(List p0) {
		// The given List becomes slot 0; when it is null, the add, get and count methods fail
		// until setUnboundServiceDeclList installs a List.
		setChild(p0, 0);
	}

	protected int numChildren() {
		return 1;
	}

	public void setUnboundServiceDeclList(List list) {
		setChild(list, 0);
	}

	public int getNumUnboundServiceDecl() {
		return getUnboundServiceDeclList().getNumChild();
	}

	public ist.palcom.resource.descriptor.UnboundServiceDecl getUnboundServiceDecl(int i) {
		return (ist.palcom.resource.descriptor.UnboundServiceDecl) getUnboundServiceDeclList().getChild(i);
	}

	public void addUnboundServiceDecl(ist.palcom.resource.descriptor.UnboundServiceDecl node) {
		List list = getUnboundServiceDeclList();
		// Appending places the node at index getNumChild of the List; for example, with two
		// declarations the new one goes to index 2.
		list.setChild(node, list.getNumChild());
	}

	public void setUnboundServiceDecl(ist.palcom.resource.descriptor.UnboundServiceDecl node, int i) {
		List list = getUnboundServiceDeclList();
		// Places the node at index i of the List, replacing any declaration already at that index.
		list.setChild(node, i);
	}

	public ist.palcom.resource.descriptor.List getUnboundServiceDeclList() {
		return (ist.palcom.resource.descriptor.List) getChild(0);
	}

	public ist.palcom.resource.descriptor.List getUnboundServiceDeclListNoTransform() {
		return (ist.palcom.resource.descriptor.List) getChildNoTransform(0);
	}
}
