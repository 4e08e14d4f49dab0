/*
 * One alternative within a list of service declarations, adding a priority string to a single
 * service declaration. The priority is written to and read from a priority XML attribute, parsed
 * into an int by getPriority, and appended to the inherited assembly label. Its three children are
 * service name, device use and service address, and copy or fullCopy duplicate the node shallowly
 * or deeply.
 */
package ist.palcom.resource.descriptor;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

public class AltServiceDecl extends SingleServiceDecl implements Cloneable {
    public void flushCache() {
        super.flushCache();
        getPriority_visited = false;
        getAssemblyLabel_visited = false;
    }
    /**
     * @apilevel internal
     */
    public Object clone() throws CloneNotSupportedException {
        AltServiceDecl node = (AltServiceDecl)super.clone();
        node.getPriority_visited = false;
        node.getAssemblyLabel_visited = false;
        return node;
    }
    
  /**
   * Clones the node, whose clone resets the visited flags, and gives it its own children array so
   * later setChild calls on the copy leave the original's array alone; the child nodes themselves
   * are shared.
   */
  public ASTNode copy() {
      try {
          AltServiceDecl node = (AltServiceDecl) clone();
          if(children != null) node.children = (ASTNode[]) children.clone();
          return node;
      } catch (CloneNotSupportedException e) {
    System.err.println("Error: Could not clone node of type " + 
       getClass().getName() + "!");
      }
      return null;
  }

  /**
   * Deep copy: each child, read without transformation, is itself fullCopied before being set on
   * the copy.
   */
  public ASTNode fullCopy() {
    AltServiceDecl res = (AltServiceDecl)copy();
    for(int i = 0; i < getNumChild(); i++) {
              ASTNode node = getChildNoTransform(i);
              if(node != null) {
          node = node.fullCopy();
              }
              res.setChild(node, i);
    }
    return res;
  }
    
    public String getTagName() { return "AltServiceDecl"; }
    
    public void writeXMLElementBody(KXmlSerializer serializer) throws IOException {

	// A null priority is serialized as "17"; getPrio itself stays null.
	String ps = getPrio();
	if (ps == null)
	    ps = "17"; // default priority when none is set
	
	serializer.attribute(null, "priority",  ps);
	super.writeXMLElementBody(serializer);
    }
  
    public void initializeFromElement(XmlPullParser parser) {
	// The priority attribute is null when absent; it is stored as given, unparsed.
	this.setPrio(parser.getAttributeValue(null, "priority"));
        super.initializeFromElement(parser);
    }
    
  public AltServiceDecl() {
    super();

    setChild(null, 0);
    setChild(null, 1);
    setChild(null, 2);

  }

  public AltServiceDecl(Identifier p0, DeviceUse p1, ServiceAddress p2, String p3) {
    setChild(p0, 0);
    setChild(p1, 1);
    setChild(p2, 2);
    setPrio(p3);
  }

  protected int numChildren() {
    return 3;
  }

  public void setServiceName(Identifier node) {
    setChild(node, 0);
  }

  public Identifier getServiceName() {
    return (Identifier)getChild(0);
  }

  public Identifier getServiceNameNoTransform() {
    return (Identifier)getChildNoTransform(0);
  }

  public void setDeviceUse(DeviceUse node) {
    setChild(node, 1);
  }

  public DeviceUse getDeviceUse() {
    return (DeviceUse)getChild(1);
  }

  public DeviceUse getDeviceUseNoTransform() {
    return (DeviceUse)getChildNoTransform(1);
  }

  public void setServiceAddress(ServiceAddress node) {
    setChild(node, 2);
  }

  public ServiceAddress getServiceAddress() {
    return (ServiceAddress)getChild(2);
  }

  public ServiceAddress getServiceAddressNoTransform() {
    return (ServiceAddress)getChildNoTransform(2);
  }

  private String tokenString_Prio;

  public void setPrio(String value) {
    tokenString_Prio = value;
  }

  public String getPrio() {
    return tokenString_Prio;
  }
  
  protected boolean getPriority_visited = false;
  public int getPriority() {
    if(getPriority_visited)
      throw new RuntimeException("Circular definition of attr: getPriority in class: ");
    getPriority_visited = true;
    int getPriority_value = getPriority_compute();
    getPriority_visited = false;
    return getPriority_value;
  }
  private int getPriority_compute() { 
	
	// Integer.parseInt throws NumberFormatException when the priority string is null or not a
	// decimal integer, so this needs a priority read from XML or set by setPrio.
	return Integer.parseInt(getPrio()); 
  }
  protected boolean getAssemblyLabel_visited = false;
  public String getAssemblyLabel() {
    if(getAssemblyLabel_visited)
      throw new RuntimeException("Circular definition of attr: getAssemblyLabel in class: ");
    getAssemblyLabel_visited = true;
    String getAssemblyLabel_value = getAssemblyLabel_compute();
    getAssemblyLabel_visited = false;
    return getAssemblyLabel_value;
  }
  /**
   * For example, an inherited label "printer" with priority "3" gives "printer [ priority 3]".
   */
  private String getAssemblyLabel_compute() { return super.getAssemblyLabel() + " [ priority " + getPriority() + "]"; }
}
