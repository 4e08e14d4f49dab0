package ist.palcom.resource.descriptor;

import ist.palcom.xml.XMLRepresentable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

/**
 * A Second-order data record which gathers {@link PRDAssemblyVer}s
 * so that they can be treated as a single entity.
 * 
 * @aspect PRD1
 */
public class PRDAssemblyD extends PRDSecondOrder implements Cloneable {
  public PRDAssemblyD() {
    super();
    // BaseVersion starts as null, so it must be set before isRelatedTo or writeXMLElement, which
    // both call methods on it.
    setChild(null, 0);
    setChild(new List(), 1);
  }
  /**
   * @apilevel internal
   */
  public PRDAssemblyD(String p0, String p1, VersionPart p2, List p3) {
    setFormat(p0);
    setName(p1);
    setChild(p2, 0);
    setChild(p3, 1);
  }
  /**
   * @apilevel internal
   */
  protected int numChildren() {
    return 2;
  }
  /** @apilevel internal 
   */
  public void flushCache() {
    super.flushCache();
    getAssemblyLabel_visited = false;
  }
  /** @apilevel internal 
   */
  public Object clone() throws CloneNotSupportedException {
    PRDAssemblyD node = (PRDAssemblyD)super.clone();
    node.getAssemblyLabel_visited = false;
    return node;
  }
  /** @apilevel internal 
   */
  public ASTNode copy() {
      try {
          PRDAssemblyD node = (PRDAssemblyD) clone();
          if(children != null) node.children = (ASTNode[]) children.clone();
          return node;
      } catch (CloneNotSupportedException e) {
      }
      System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
      return null;
  }
  /** @apilevel internal 
   */
  public ASTNode fullCopy() {
    PRDAssemblyD res = (PRDAssemblyD)copy();
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = (ASTNode)getChildNoTransform(i);
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
  /**
   * <p>A PRDAssemblyD is about the same entity as another if they
   * have the same reference.</p>
   * @return <code>true</code> if info is this object.
   * @ast method 
   */
  public boolean isAboutTheSameEntityAs(PRDData info) {
  	System.out.println("Warning! PRDAssemblyD.isAboutTheSameEntityAs only does reference comparison");
  	// Identity only: two groups with equal contents are still different entities.
  	return info == this; // reference compare!
  }
  /**
   * @apilevel internal
   */
  public Object[] getChildArray() {
    return getPRDAssemblyVerList().getChildArray();
  }
  /**
   * It is convenient to construct a PRDAssemblyD object from a single
   * PRDAssemblyVer object.
   * @ast method 
   */
  public PRDAssemblyD(PRDAssemblyVer initialVer)
  {
  	// Format, name and base version are taken from the initial version, so later related versions
  	// pass addVersion's check.
  	this(initialVer.getFormat(), initialVer.getName(), 
  			initialVer.getBaseVersion(), new List());
  	addPRDAssemblyVer(initialVer);
  }
  /**
   * Creates a single PRDAssemblyD object without any PRDAssemblyVers.
   * @param format
   * @ast method 
   */
  public PRDAssemblyD(String format) {
  	this();
  	// Name stays null, so the first addVersion adopts that version's name and base version.
  	setFormat(format);
  }
  public static String tsStr() {
  	// The system time as a decimal string.
  	return "" + ist.palcom.base.System.instance().time();
  }
  /**
   * Determines if a PRDAssemblyVer is related to
   * this version(ID) object.
   * 
   * @param av
   * @return
   * @ast method 
   */
  public boolean isRelatedTo(PRDAssemblyVer av) {
  	return getBaseVersion().equals(av.getBaseVersion());
  }
  /**
   * Determines if another PRDAssemblyD has the same base version.
   * @param ad
   * @return
   * @ast method 
   */
  public boolean isRelatedTo(PRDAssemblyD ad) {
  	return getBaseVersion().equals(ad.getBaseVersion());
  }
  /**
   * Tries to add the specified version to this version group. Only
   * adds if it is related to the existing versions, or if this group
   * has no versions and no name yet.
   * 
   * @ast method 
   */
  public boolean addVersion(PRDAssemblyVer av) {
  	// The format must be non-null. A mismatch throws rather than returning false, unlike the other
  	// rejections.
  	if (!getFormat().equals(av.getFormat())) {
  		throw new IllegalArgumentException("addVersion: Format mismatch");
  	}
  	if (getNumPRDAssemblyVer() > 0) {
  		// Relatedness is tested against the first version's base version, not against this group's
  		// own BaseVersion.
  		if (getPRDAssemblyVer(0).isRelatedTo(av)) {
  			// No duplicate check here, so the same version can be added twice.
  			addPRDAssemblyVer(av);
  			return true;
  		}
  		else {
  			return false;
  		}
  	}
  	else if (getName() == null || "".equals(getName())){
  		setName(av.getName());
  		setBaseVersion(av.getBaseVersion());
  		addPRDAssemblyVer(av);
  		return true;
  	}
  	else {
  		return false;
  	}
  }
  /**
   * Determines if the specified version is related and has not been added.
   * 
   * @param av
   * @return
   * @ast method 
   */
  public boolean isNewVersion(PRDAssemblyVer av) {
  	if (!isRelatedTo(av)) {
  		return false;
  	}
  	// Presence is decided by equals, not identity.
  	if (hasPRDAssemblyVer(av)) {
  		return false;
  	}
  	return true;
  }
  /**
   * Determines if the specified version has not been added and is an
   * update of any of the contained versions.
   * 
   * @param av
   * @return
   * @ast method 
   */
  public boolean isUpdate(PRDAssemblyVer av) {
  	// Relatedness is not checked here; it is left to each contained version's isUpdate.
  	if (hasPRDAssemblyVer(av)) {
  		return false;
  	}
  	for (int i = 0; i < getNumPRDAssemblyVer(); i++) {
  		PRDAssemblyVer tmp = getPRDAssemblyVer(i);
  		if (tmp.isUpdate(av))
  			return true;
  	}
  	return false;
  }
  /**
   * Convenience method.
   * @param av
   * @return
   * @ast method 
   */
  public boolean updateIfNewer(PRDAssemblyVer av) {
  	boolean result = isUpdate(av);
  	if (result) {
  		// The result reports isUpdate, not whether addVersion accepted the version; addVersion can
  		// still throw on a format mismatch.
  		addVersion(av);
  	}
  	return result;
  }
  /**
   * Determines if the specified version has been added.
   * 
   * @param av
   * @return
   * @ast method 
   */
  public boolean hasPRDAssemblyVer(PRDAssemblyVer av) {
  	for (int i = 0; i < getNumPRDAssemblyVer(); i++) {
  		PRDAssemblyVer tmp = getPRDAssemblyVer(i);
  		if (av.equals(tmp))
  			return true;
  	}
  	return false;
  }
  /**
   * Returns a diff: the (new) versions ad has that this lacks
   * @param ad
   * @return
   * @ast method 
   */
  public java.util.List diffAdded(PRDAssemblyD ad) {
  	ArrayList al = new ArrayList();
  	// An unrelated group yields an empty list rather than an error.
  	if (isRelatedTo(ad)) {
  		for (int i = 0; i < ad.getNumPRDAssemblyVer(); i++) {
  			PRDAssemblyVer av = ad.getPRDAssemblyVer(i);
  			if (!hasPRDAssemblyVer(av)) {
  				al.add(av);
  			}
  		}
  	}
    return al;
  }
  /**
   * Merges all new versions from ad
   * @param ad
   * @ast method 
   */
  public void mergeAddedVersionsFrom(PRDAssemblyD ad) {
  	java.util.List diff = diffAdded(ad);
  	Iterator iter = diff.iterator();
  	while (iter.hasNext()) {
  		PRDAssemblyVer av = (PRDAssemblyVer)iter.next();
  		// Each version goes through addVersion, so it is checked against this group's first
  		// version.
  		addVersion(av);
  	}
  }
  /**
   * Writes the format and name attributes of a
   * {@link ist.palcom.resource.descriptor.PRDAssemblyD} to XML.
   * @ast method 
   */
  public void writeAttributes(KXmlSerializer serializer) throws IOException {
  	serializer.attribute(null, "format", getFormat());
  	serializer.attribute(null, "name", getName());
  }
  /**
   * Get the XML tag name for the PRDAssemblyD XML element representation.
   * @return the XML tag name for the PRDAssemblyD XML element representation.
   * @ast method 
   */
  public String getTagName() {
  	return "AssemblyDescriptor";
  }
  /**
   * Populate a {@link ist.palcom.resource.descriptor.PRDAssemblyD}'s attributes from an XML element.
   * @param the {@link org.xmlpull.v1.XmlPullParser} that will parse the XML representation.
   * @ast method 
   */
  public void initializeFromElement(XmlPullParser parser) {
  	setFormat(parser.getAttributeValue(null, "format"));
  	setName(parser.getAttributeValue(null, "name"));
  }
  /**
   * Initialize children for the {@link PRDAssemblyD} from their XML representations.
   * @param the serialized child object.
   * @ast method 
   */
  public void addChildFromXMLElement(XMLRepresentable child) {
    // Children are matched by type, so their order in the XML does not matter. Any other child
    // type is ignored.
    if (child instanceof PRDAssemblyVer) {
            addPRDAssemblyVer((PRDAssemblyVer)child);
    }
    else if (child instanceof VersionPart) {
    	setBaseVersion((VersionPart)child);
    }
  }
  /**
   * Serialize a {@link ist.palcom.resource.descriptor.PRDAssemblyD} into XML
   * @ast method 
   */
  public void writeXMLElement(KXmlSerializer serializer) throws IOException {
    serializer.startTag(null, getTagName());
  	writeAttributes(serializer);
  	// The base version is written before the versions.
  	getBaseVersion().writeXMLElement(serializer);
  	for (int i = 0; i < getNumPRDAssemblyVer(); i++) {
  		PRDAssemblyVer aInfo = getPRDAssemblyVer(i);
      	aInfo.writeXMLElement(serializer);
  	}
    serializer.endTag(null, getTagName());
  }
  /** @apilevel internal 
   */
  public void setFormat(String value) {
    tokenString_Format = value;
  }
  /** @apilevel internal 
   */
  private String tokenString_Format;
  /**
   * Getter for Format
   * @apilevel high-level
   */
  public String getFormat() {
    return tokenString_Format;
  }
  /**
   * Setter for Name
   * @apilevel high-level
   */
  public void setName(String value) {
    tokenString_Name = value;
  }
  /** @apilevel internal 
   */
  private String tokenString_Name;
  /**
   * Getter for Name
   * @apilevel high-level
   */
  public String getName() {
    return tokenString_Name;
  }
  /**
   * Setter for BaseVersion
   * @apilevel high-level
   */
  public void setBaseVersion(VersionPart node) {
    setChild(node, 0);
  }
  /**
   * Getter for BaseVersion
   * @apilevel high-level
   */
  public VersionPart getBaseVersion() {
    return (VersionPart)getChild(0);
  }
  /**
   * Retrieves the BaseVersion child node without
   * triggering rewrites.
   * @apilevel high-level
   */
  public VersionPart getBaseVersionNoTransform() {
    return (VersionPart)getChildNoTransform(0);
  }
  /**
   * Setter for PRDAssemblyVerList
   * @apilevel high-level
   */
  public void setPRDAssemblyVerList(List list) {
    setChild(list, 1);
  }
  /**
   * @return number of children in PRDAssemblyVerList
   * @apilevel high-level
   */
  public int getNumPRDAssemblyVer() {
    return getPRDAssemblyVerList().getNumChild();
  }
  /**
   * Getter for a child in the list PRDAssemblyVerList
   * @apilevel high-level
   */
  public PRDAssemblyVer getPRDAssemblyVer(int i) {
    return (PRDAssemblyVer)getPRDAssemblyVerList().getChild(i);
  }
  /**
   * Add element to PRDAssemblyVerList
   * @apilevel high-level
   */
  public void addPRDAssemblyVer(PRDAssemblyVer node) {
    List list = getPRDAssemblyVerList();
    list.setChild(node, list.getNumChild());
  }
  /**
   * Setter for a child in the list PRDAssemblyVerList
   * @apilevel high-level
   */
  public void setPRDAssemblyVer(PRDAssemblyVer node, int i) {
      List list = getPRDAssemblyVerList();
      list.setChild(node, i);
  }
  /**
   * Getter for PRDAssemblyVerList
   * @apilevel high-level
   */
  public List getPRDAssemblyVerList() {
    return (List)getChild(1);
  }
  /**
   * Retrieves the PRDAssemblyVerList list without
   * triggering rewrites.
   * @apilevel high-level
   */
  public List getPRDAssemblyVerListNoTransform() {
    return (List)getChildNoTransform(1);
  }
  /**
   * String representation for Assemblies is its name.
   * @attribute syn
   * @aspect Templates
   */
  protected boolean getAssemblyLabel_visited = false;
  public String getAssemblyLabel() {
    if(getAssemblyLabel_visited)
      throw new RuntimeException("Circular definition of attr: getAssemblyLabel in class: ");
    getAssemblyLabel_visited = true;
    String getAssemblyLabel_value = getAssemblyLabel_compute();
    getAssemblyLabel_visited = false;
    return getAssemblyLabel_value;
  }
  /** @apilevel internal 
   */
  private String getAssemblyLabel_compute() {
  	return getName();
  }
  /**
   * Versions in the PRDAssemblyVerList have no parent service;
   * other callers are delegated to the parent.
   * @attribute inh
   * @aspect Templates
   */
  public Service Define_Service_parentService(ASTNode _callerNode, ASTNode _childNode) {
    // Versions in the list get a null parent service; any other caller is answered by the parent.
    if(_callerNode == getPRDAssemblyVerListNoTransform()) {
      int index = _callerNode.getIndexOfChild(_childNode); 
    {
    		return null;
    	}
    }
    else {
      return getParent().Define_Service_parentService(this, _callerNode);
    }
  }
}
