/*
 * Represents a reply that hands back a selector for a service part, stored as two children: the
 * LocalSID in slot 0 and the Selector in slot 1. It is read from and written to a "SelA" element,
 * whose "ls" attribute holds the service part id and whose "s" attribute holds the selector
 * string.
 */
package ist.palcom.resource.descriptor;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

/**
 * Gives a selector that can be used to specify a resource 
 * instance on the next request to the same service.
 * @node SelectorReply : Reply ::=  <LocalSID:LocalSID> <Selector:Selector> ;
 */

public class SelectorReply extends Reply    implements Cloneable {
  
  
  
  public void flushCache() {
    super.flushCache();  
  }
  public Object clone() throws CloneNotSupportedException {
    SelectorReply node = (SelectorReply) super.clone();
    return node;
  }
  public ASTNode copy() {
      try {
          SelectorReply node = (SelectorReply) clone();
          if(children != null) node.children = (ASTNode[]) children.clone();
          return node;
      } catch (CloneNotSupportedException e) {
      }
      System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
      return null;
  }
  public ASTNode fullCopy() {
    SelectorReply res = (SelectorReply) copy();
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
  public String getTagName()
  {
  	return "SelA";
  }
  
  /**
   * Both children are always created, even when an attribute is absent, in which case that child
   * wraps null.
   */
  public void initializeFromElement(XmlPullParser parser)
  {
  	this.setLocalSID(new LocalSID(null, parser.getAttributeValue(null, "ls")));
	this.setSelector(new Selector(parser.getAttributeValue(null, "s")));
  }
  
  public void writeXMLElement(KXmlSerializer serializer) throws IOException
  {
    serializer.startTag(null, getTagName());
    // Only a missing child causes its attribute to be skipped; a child that is present is written
    // with whatever string it holds.
    if (this.getLocalSID() != null)
    {
    	serializer.attribute(null, "ls", this.getLocalSID().getServicePartID());
    }
    if (this.getSelector() != null)
    {
    	serializer.attribute(null, "s", this.getSelector().getString());
    }
    serializer.endTag(null, getTagName());
  }
  
  /**
   * Both slots start as null, so the getters return null until the children are set.
   */
  public SelectorReply() {
    super();

    setChild(null, 0);
    setChild(null, 1);
  }
  public SelectorReply(LocalSID LocalSID, Selector Selector) {
    super();

    setChild(LocalSID, 0);
    setChild(Selector, 1);
  }
  /**
   * Two child slots, matching the LocalSID and Selector positions used by the accessors.
   */
  protected int numChildren() {
    return 2;
  }
  public void setLocalSID(LocalSID node) {
    setChild(node, 0);
  }
  public LocalSID getLocalSID() {
    return (LocalSID) getChild(0);
  }
  public LocalSID getLocalSIDNoTransform() {
    return (LocalSID) getChildNoTransform(0);
  }
  public void setSelector(Selector node) {
    setChild(node, 1);
  }
  public Selector getSelector() {
    return (Selector) getChild(1);
  }
  public Selector getSelectorNoTransform() {
    return (Selector) getChildNoTransform(1);
  }
}
