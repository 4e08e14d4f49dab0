/*
 * Declares a service by a class name together with a ServiceInstanceID, and maps that declaration
 * to and from XML. The class name is a string field. The instance ID is child slot 0.
 * writeXMLElement produces an element named UnboundServiceDecl with a "class" attribute and the
 * instance ID's element nested inside it. On reading, initializeFromElement takes the class name
 * from that attribute, and addChildFromXMLElement stores the nested child as the instance ID.
 */
package ist.palcom.resource.descriptor;

import ist.palcom.xml.XMLRepresentable;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

public class UnboundServiceDecl extends ServiceData implements Cloneable {

	/**
	 * The value written to and read from the "class" XML attribute.
	 */
	private String tokenString_ClassName;

	public void flushCache() {
		super.flushCache();
	}

	public Object clone() throws CloneNotSupportedException {
		UnboundServiceDecl node = (UnboundServiceDecl) super.clone();
		return node;
	}

	@SuppressWarnings({ "unchecked", "cast" })
	public ASTNode copy() {
		try {
			UnboundServiceDecl node = (UnboundServiceDecl) clone();
			// The copy gets its own child array but shares the ServiceInstanceID node; fullCopy
			// duplicates that node.
			if (children != null)
				node.children = (ASTNode[]) children.clone();
			return node;
		} catch (CloneNotSupportedException e) {
		}
		System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
		return null;
	}

	public ASTNode fullCopy() {
		UnboundServiceDecl res = (UnboundServiceDecl) copy();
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
		return "UnboundServiceDecl";
	}

	@Override
	public void writeXMLElement(KXmlSerializer serializer) throws IOException {
		serializer.startTag(null, getTagName());
		serializer.attribute(null, "class", getClassName());
		// The instance ID must be set before writing; it is serialised as a nested element between
		// the start and end tags.
		getServiceInstanceID().writeXMLElement(serializer);
		serializer.endTag(null, getTagName());
	}

	@Override
	public void initializeFromElement(XmlPullParser parser) {
		// Only the "class" attribute is read here; the instance ID arrives separately through
		// addChildFromXMLElement.
		setClassName(parser.getAttributeValue(null, "class"));
	}

	@Override
	public void addChildFromXMLElement(XMLRepresentable child) {
		// Any child element is cast to ServiceInstanceID, so a child of another type throws
		// ClassCastException. A second child replaces the first, because slot 0 is overwritten.
		setServiceInstanceID((ServiceInstanceID) child);
	}

	/**
	 * Initializes the child array to the correct size.
	 */
	public UnboundServiceDecl() {
		setChild(null, 0);
	}

	/**
	 * Initializes the child array to the correct size.
	 */
	public UnboundServiceDecl(ServiceInstanceID p0, String p1) {
		setChild(p0, 0);
		setClassName(p1);
	}

	protected int numChildren() {
		return 1;
	}

	public void setServiceInstanceID(ServiceInstanceID node) {
		setChild(node, 0);
	}

	public ServiceInstanceID getServiceInstanceID() {
		return (ServiceInstanceID) getChild(0);
	}

	public ServiceInstanceID getServiceInstanceIDNoTransform() {
		return (ServiceInstanceID) getChildNoTransform(0);
	}

	public void setClassName(String value) {
		tokenString_ClassName = value;
	}

	public String getClassName() {
		return tokenString_ClassName;
	}
}
