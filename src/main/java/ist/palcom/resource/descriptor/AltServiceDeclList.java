/*
 * Groups alternative service declarations under one declaration node, holding them as a List in
 * child 0. XML output wraps each AltServiceDecl element in the list's own tag, and parsing adds
 * each child element back as an alternative. Discovery listening and service lookup are forwarded
 * to every alternative, while getChildrenInPriorityOrder gives a sorted view for choosing between
 * them. Attributes are guarded by visited flags or per-argument visited sets that flushCache and
 * clone reset.
 */
package ist.palcom.resource.descriptor;

import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.resourceAddressing.ResourceAddressingManager;
import ist.palcom.xml.XMLRepresentable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

public class AltServiceDeclList extends AbstractServiceDecl implements Cloneable {
    public void flushCache() {
        super.flushCache();
        isAlternative_visited = false;
        getServiceAddr_visited = false;
        lookupService_AbstractResourceAddress_visited = new HashSet(4);
        lookupService_Identifier_visited = new HashSet(4);
        getAssemblyLabel_visited = false;
    }
    /**
     * @apilevel internal
     */
    public Object clone() throws CloneNotSupportedException {
        AltServiceDeclList node = (AltServiceDeclList)super.clone();
        node.isAlternative_visited = false;
        node.getServiceAddr_visited = false;
        // The clone gets its own sets; sharing the original's would let evaluations on the two
        // nodes see each other's in-progress arguments.
        node.lookupService_AbstractResourceAddress_visited = new HashSet(4);
        node.lookupService_Identifier_visited = new HashSet(4);
        node.getAssemblyLabel_visited = false;
        return node;
    }
    
  public ASTNode copy() {
      try {
          AltServiceDeclList node = (AltServiceDeclList) clone();
          // Gives the copy its own children array while the child nodes stay shared.
          if(children != null) node.children = (ASTNode[]) children.clone();
          return node;
      } catch (CloneNotSupportedException e) {
    System.err.println("Error: Could not clone node of type " + 
       getClass().getName() + "!");
      }
      return null;
  }

  public ASTNode fullCopy() {
    // Each child is fullCopied and set on the copy, so no child node is shared with the original.
    AltServiceDeclList res = (AltServiceDeclList)copy();
    for(int i = 0; i < getNumChild(); i++) {
              ASTNode node = getChildNoTransform(i);
              if(node != null) {
          node = node.fullCopy();
              }
              res.setChild(node, i);
    }
    return res;
  }
    
    public String getTagName() { return "AltServiceDeclList"; }
    
    public void writeXMLElement(KXmlSerializer serializer) throws IOException {
	serializer.startTag(null,getTagName());
	// No attributes are written; the element contains only the alternatives, in list order.
	for (int i = 0; i < getNumServiceDecl(); i++)
	    getServiceDecl(i).writeXMLElement(serializer);
	serializer.endTag(null, getTagName());
    }
    
    /**
     * Nothing to read: the list element has no attributes of its own.
     */
    public void initializeFromElement(XmlPullParser parser) {
    }
    
    public void addChildFromXMLElement(XMLRepresentable child) {
	// Each child element must be an AltServiceDecl; any other type throws ClassCastException here.
	addServiceDecl((AltServiceDecl)child);
    }
    
    public void listenForDiscovery(ResourceAddressingManager man, PalcomThread t, boolean active) {
	// Every alternative gets the same manager, thread and active flag.
	for (int i = 0; i < getNumServiceDecl(); i++)
	    getServiceDecl(i).listenForDiscovery(man, t, active);
    }
    
    /**
     * Insertion sort that leaves the declarations untouched and returns a new list. Each later
     * declaration goes in front of the first one already placed with a strictly higher priority
     * number, so equal priorities keep declaration order. For priorities 5, 2, 5, 1 the list grows
     * as [5], [2,5], [2,5,5], [1,2,5,5].
     */
    public ArrayList getChildrenInPriorityOrder() {
	ArrayList l = new ArrayList();
	if (getNumServiceDecl() > 0) 
	    l.add(getServiceDecl(0));

	for (int i = 1; i < getNumServiceDecl(); i++) {
	    AltServiceDecl asd = getServiceDecl(i);
	    boolean add = true;
	    AltServiceDecl tmp;
	    Iterator iter = l.iterator();
	    while (add && iter.hasNext()) {
		tmp = (AltServiceDecl) iter.next();
		if (asd.getPriority() < tmp.getPriority()) {
		    // The iterator is left as soon as this insert happens, so it never iterates over the
		    // modified list.
		    l.add(l.indexOf(tmp), asd);
		    add = false;
		}
	    }
	    // No placed declaration has a higher number, so this one goes last.
	    if (add) l.add(asd);
	}
	return l;
    }
    
  public AltServiceDeclList() {
    super();

    setChild(new List(), 0);

  }

  public AltServiceDeclList(List p0) {
    setChild(p0, 0);
  }

  protected int numChildren() {
    return 1;
  }

  public void setServiceDeclList(List list) {
    setChild(list, 0);
  }

  public int getNumServiceDecl() {
    return getServiceDeclList().getNumChild();
  }

  public AltServiceDecl getServiceDecl(int i) {
    return (AltServiceDecl)getServiceDeclList().getChild(i);
  }

  public void addServiceDecl(AltServiceDecl node) {
    List list = getServiceDeclList();
    list.setChild(node, list.getNumChild());
  }

  public void setServiceDecl(AltServiceDecl node, int i) {
    List list = getServiceDeclList();
    list.setChild(node, i);
  }

  public List getServiceDeclList() {
    return (List)getChild(0);
  }

  public List getServiceDeclListNoTransform() {
    return (List)getChildNoTransform(0);
  }

  protected boolean getServiceAddr_visited = false;
  public ServiceAddress getServiceAddr() {
    if(getServiceAddr_visited)
      throw new RuntimeException("Circular definition of attr: getServiceAddr in class: ");
    getServiceAddr_visited = true;
    ServiceAddress getServiceAddr_value = getServiceAddr_compute();
    getServiceAddr_visited = false;
    return getServiceAddr_value;
  }
  /**
   * Not meaningful for a group: prints a message and returns a new empty ServiceAddress rather
   * than null.
   */
  private ServiceAddress getServiceAddr_compute() {  
	System.err.println("AltServiceDeclList: getServiceAddress() not applicable!");
	return new ServiceAddress(); }
  protected boolean isAlternative_visited = false;
  public boolean isAlternative() {
    if(isAlternative_visited)
      throw new RuntimeException("Circular definition of attr: isAlternative in class: ");
    isAlternative_visited = true;
    boolean isAlternative_value = isAlternative_compute();
    isAlternative_visited = false;
    return isAlternative_value;
  }
  private boolean isAlternative_compute() { return true; }
  /**
   * @apilevel internal
   */
  protected Set lookupService_AbstractResourceAddress_visited = new HashSet(4);
  public AbstractServiceDecl lookupService(AbstractResourceAddress sa) {
    Object _parameters = sa;
    // Recursion with the same argument throws; different arguments may be evaluated at the same
    // time, since the set is keyed by argument.
    if(lookupService_AbstractResourceAddress_visited.contains(_parameters))
      throw new RuntimeException("Circular definition of attr: lookupService in class: ");
    lookupService_AbstractResourceAddress_visited.add(_parameters);
    AbstractServiceDecl lookupService_AbstractResourceAddress_value = lookupService_compute(sa);
    lookupService_AbstractResourceAddress_visited.remove(_parameters);
    return lookupService_AbstractResourceAddress_value;
  }
  private AbstractServiceDecl lookupService_compute(AbstractResourceAddress sa) { 
	
      AbstractServiceDecl d;
      // Alternatives are searched in declaration order, not priority order, and the first non-null
      // match wins; null means none matched.
      for (int i = 0; i < getNumServiceDecl(); i++){
	  d = getServiceDecl(i).lookupService(sa);
	  if (d != null) return d;
      }
      return null;
  }
  /**
   * @apilevel internal
   */
  protected Set lookupService_Identifier_visited = new HashSet(4);
  public AbstractServiceDecl lookupService(Identifier id) {
    Object _parameters = id;
    if(lookupService_Identifier_visited.contains(_parameters))
      throw new RuntimeException("Circular definition of attr: lookupService in class: ");
    lookupService_Identifier_visited.add(_parameters);
    AbstractServiceDecl lookupService_Identifier_value = lookupService_compute(id);
    lookupService_Identifier_visited.remove(_parameters);
    return lookupService_Identifier_value;
  }
  private AbstractServiceDecl lookupService_compute(Identifier id) {
	
      AbstractServiceDecl d;
      // Same first-match search as the address lookup, keyed by identifier.
      for (int i = 0; i < getNumServiceDecl(); i++) {
	  d = getServiceDecl(i).lookupService(id);
	  if (d != null) return d;
      }
      return null;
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
  private String getAssemblyLabel_compute() { return "Alternative declarations"; }
}
