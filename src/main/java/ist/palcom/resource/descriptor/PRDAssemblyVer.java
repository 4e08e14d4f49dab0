package ist.palcom.resource.descriptor;

import ist.palcom.xml.XMLRepresentable;

import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

/**
 * One version of an assembly: its devices, services, connections and event handler script. The
 * version parts of {@link PRDSecondOrderVersion} identify it: the creating part is the base
 * version shared by all versions of the assembly, the updating part is this version and the
 * previous part the version it was made from. In XML they are packed, with the version name,
 * into the version attribute as "base did;base n;previous did;previous n;name;did;n", e.g.
 * "urn:palcom://u1;232797;;;1.0;urn:palcom://u1;232797" for a first version.
 * 
 * @node PRDAssemblyVer : PRDSecondOrderVersion ::= <Format> <Name> <VersionName> <Released:boolean>
 *   Devices:DeviceDeclList Services:ServiceDeclList Connections:ConnectionDeclList
 *   EventHandlerScript [PRDServiceFMDescription];
 */
public class PRDAssemblyVer extends PRDSecondOrderVersion implements Cloneable {
  public void flushCache() {
    super.flushCache();
    lookupService_Identifier_visited = new HashSet(4);
    lookupVariable_String_visited = new HashSet(4);
    getErrorList_visited = false;
    getAssemblyLabel_visited = false;
  }
  public Object clone() throws CloneNotSupportedException {
    PRDAssemblyVer node = (PRDAssemblyVer)super.clone();
    node.lookupService_Identifier_visited = new HashSet(4);
    node.lookupVariable_String_visited = new HashSet(4);
    node.getErrorList_visited = false;
    node.getAssemblyLabel_visited = false;
    return node;
  }
  public ASTNode copy() {
    try {
      PRDAssemblyVer node = (PRDAssemblyVer)clone();
      if(children != null) node.children = (ASTNode[])children.clone();
      return node;
    } catch (CloneNotSupportedException e) {
    }
    System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
    return null;
  }
  public ASTNode fullCopy() {
    PRDAssemblyVer res = (PRDAssemblyVer)copy();
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
  public Object[] getChildArray() {
    // Only the devices, services, connections and script are listed. The version parts in slots 0
    // to 3 and the optional description are left out.
    return new Object[] {getDevices(), getServices(), getConnections(), getEventHandlerScript()};
  }

  /**
   * A version is related to another when both have the same base version.
   */
  public boolean isRelatedTo(PRDAssemblyVer av) {
    // Two versions count as related when their creating parts match.
    return PRDData.safeEqual(getBaseVersion(), av.getBaseVersion());
  }
  /**
   * av is an update of this version if it is related and was made from this version.
   */
  public boolean isUpdate(PRDAssemblyVer av) {
    // Example: if this updating part is u1;232798 and av's previous part is u1;232798, then av was
    // made from this version.
    return isRelatedTo(av) && PRDData.safeEqual(av.getPreviousVersionPart(), getUpdatingVersionPart());
  }
  public VersionPart getBaseVersion() {
    return getCreatingVersionPart();
  }

  /**
   * Reads a version part written as "did;n"; null when either half is missing or empty.
   */
  public static VersionPart parseVersionPart(String s) {
    // A limit of -1 keeps trailing empty fields, so "u1;" gives two fields, not one, and every
    // field keeps its position.
    String[] f = s == null ? new String[0] : s.split(";", -1);
    return versionPart(f, 0);
  }
  private static VersionPart versionPart(String[] f, int i) {
    if(f.length < i + 2 || f[i].length() == 0 || f[i + 1].length() == 0) return null;
    return new VersionPart(new DeviceID(f[i]), f[i + 1]);
  }
  private static String versionString(VersionPart vp) {
    // A null part is written as ";", which keeps two empty fields and so preserves the positions
    // of the fields after it.
    return vp == null ? ";" : vp.getDeviceID().getString() + ";" + vp.getServicePartID();
  }
  public String getVersionString() {
    return versionString(getCreatingVersionPart()) + ";" + versionString(getPreviousVersionPart())
      + ";" + (getVersionName() == null ? "" : getVersionName()) + ";" + versionString(getUpdatingVersionPart());
  }

  public String getTagName() {
    return "AssemblyInfo";
  }
  public void initializeFromElement(XmlPullParser parser) {
    setFormat(parser.getAttributeValue(null, "format"));
    setName(parser.getAttributeValue(null, "name"));
    // Only the exact text "true" sets released. A missing or different value gives false.
    setReleased("true".equals(parser.getAttributeValue(null, "released")));
    String version = parser.getAttributeValue(null, "version");
    // Without a version attribute the array is empty, so every part and the version name become
    // null.
    String[] f = version == null ? new String[0] : version.split(";", -1);
    setCreatingVersionPart(versionPart(f, 0));
    setPreviousVersionPart(versionPart(f, 2));
    setVersionName(f.length > 4 ? f[4] : null);
    setUpdatingVersionPart(versionPart(f, 5));
  }
  /**
   * Children are told apart by type, so their order in the XML does not matter.
   */
  public void addChildFromXMLElement(XMLRepresentable child) {
    // A child of any other type is ignored.
    if(child instanceof DeviceDeclList)
      setDevices((DeviceDeclList)child);
    else if(child instanceof ServiceDeclList)
      setServices((ServiceDeclList)child);
    else if(child instanceof ConnectionDeclList)
      setConnections((ConnectionDeclList)child);
    else if(child instanceof EventHandlerScript)
      setEventHandlerScript((EventHandlerScript)child);
    else if(child instanceof PRDServiceFMDescription)
      setPRDServiceFMDescription((PRDServiceFMDescription)child);
  }
  public void writeXMLElement(KXmlSerializer serializer) throws IOException {
    serializer.startTag(null, getTagName());
    serializer.attribute(null, "format", getFormat());
    serializer.attribute(null, "name", getName());
    serializer.attribute(null, "version", getVersionString());
    serializer.attribute(null, "released", String.valueOf(getReleased()));
    getDevices().writeXMLElement(serializer);
    getServices().writeXMLElement(serializer);
    getConnections().writeXMLElement(serializer);
    getEventHandlerScript().writeXMLElement(serializer);
    // The description is written only when the Opt holds one, matching the optional slot 8.
    if(hasPRDServiceFMDescription())
      getPRDServiceFMDescription().writeXMLElement(serializer);
    serializer.endTag(null, getTagName());
  }

  public PRDAssemblyVer() {
    super();
    // Slots 0 to 3 hold the version parts set by the superclass. The empty defaults in 4 to 7 let
    // writeXMLElement, getErrorList and pp work on a fresh version.
    setChild(new DeviceDeclList(), 4);
    setChild(new ServiceDeclList(), 5);
    setChild(new ConnectionDeclList(), 6);
    setChild(new EventHandlerScript(new VariableList(), new EventHandlerList()), 7);
    // An empty Opt means the version has no description.
    setChild(new Opt(), 8);
  }
  public PRDAssemblyVer(String p0, String p1, String p2, boolean p3, VersionPart p4, VersionPart p5,
      VersionPart p6, VersionPart p7, DeviceDeclList p8, ServiceDeclList p9, ConnectionDeclList p10,
      EventHandlerScript p11, Opt p12) {
    super(p4, p5, p6, p7);
    setFormat(p0);
    setName(p1);
    setVersionName(p2);
    setReleased(p3);
    setChild(p8, 4);
    setChild(p9, 5);
    setChild(p10, 6);
    setChild(p11, 7);
    setChild(p12, 8);
  }
  protected int numChildren() {
    return 9;
  }
  private String tokenString_Format;
  public void setFormat(String value) {
    tokenString_Format = value;
  }
  public String getFormat() {
    return tokenString_Format;
  }
  private String tokenString_Name;
  public void setName(String value) {
    tokenString_Name = value;
  }
  public String getName() {
    return tokenString_Name;
  }
  private String tokenString_VersionName;
  public void setVersionName(String value) {
    tokenString_VersionName = value;
  }
  public String getVersionName() {
    return tokenString_VersionName;
  }
  private boolean tokenboolean_Released;
  public void setReleased(boolean value) {
    tokenboolean_Released = value;
  }
  public boolean getReleased() {
    return tokenboolean_Released;
  }
  public void setDevices(DeviceDeclList node) {
    setChild(node, 4);
  }
  public DeviceDeclList getDevices() {
    return (DeviceDeclList)getChild(4);
  }
  public DeviceDeclList getDevicesNoTransform() {
    return (DeviceDeclList)getChildNoTransform(4);
  }
  public void setServices(ServiceDeclList node) {
    setChild(node, 5);
  }
  public ServiceDeclList getServices() {
    return (ServiceDeclList)getChild(5);
  }
  public ServiceDeclList getServicesNoTransform() {
    return (ServiceDeclList)getChildNoTransform(5);
  }
  public void setConnections(ConnectionDeclList node) {
    setChild(node, 6);
  }
  public ConnectionDeclList getConnections() {
    return (ConnectionDeclList)getChild(6);
  }
  public ConnectionDeclList getConnectionsNoTransform() {
    return (ConnectionDeclList)getChildNoTransform(6);
  }
  public void setEventHandlerScript(EventHandlerScript node) {
    setChild(node, 7);
  }
  public EventHandlerScript getEventHandlerScript() {
    return (EventHandlerScript)getChild(7);
  }
  public EventHandlerScript getEventHandlerScriptNoTransform() {
    return (EventHandlerScript)getChildNoTransform(7);
  }
  public void setPRDServiceFMDescriptionOpt(Opt opt) {
    setChild(opt, 8);
  }
  public boolean hasPRDServiceFMDescription() {
    // The description is present exactly when the Opt has a child.
    return getPRDServiceFMDescriptionOpt().getNumChild() != 0;
  }
  public PRDServiceFMDescription getPRDServiceFMDescription() {
    return (PRDServiceFMDescription)getPRDServiceFMDescriptionOpt().getChild(0);
  }
  public void setPRDServiceFMDescription(PRDServiceFMDescription node) {
    // Setting child 0 of the Opt makes the description present.
    getPRDServiceFMDescriptionOpt().setChild(node, 0);
  }
  public Opt getPRDServiceFMDescriptionOpt() {
    return (Opt)getChild(8);
  }
  public Opt getPRDServiceFMDescriptionOptNoTransform() {
    return (Opt)getChildNoTransform(8);
  }

  /**
   * The declared device named id, or null.
   */
  public DeviceDecl lookupDevice(Identifier id) {
    return getDevices().lookupDevice(id);
  }
  protected Set lookupService_Identifier_visited = new HashSet(4);
  /**
   * The service declared under the local name id, or null.
   * @attribute syn
   */
  public ServiceDecl lookupService(Identifier id) {
    Object _parameters = id;
    if(lookupService_Identifier_visited.contains(_parameters))
      throw new RuntimeException("Circular definition of attr: lookupService in class: ");
    lookupService_Identifier_visited.add(_parameters);
    // The guard is kept per id, so only a lookup that re-enters with the same id throws.
    ServiceDecl lookupService_Identifier_value = getServices().lookupService(id);
    lookupService_Identifier_visited.remove(_parameters);
    return lookupService_Identifier_value;
  }
  /**
   * The connection declared from prov to cust, or null.
   */
  public ConnectionDecl lookupConnection(ServiceExp cust, ServiceExp prov) {
    return getConnections().lookupConnection(cust, prov);
  }
  protected Set lookupVariable_String_visited = new HashSet(4);
  /**
   * The script variable named name, or null.
   * @attribute syn
   */
  public VariableDecl lookupVariable(String name) {
    Object _parameters = name;
    if(lookupVariable_String_visited.contains(_parameters))
      throw new RuntimeException("Circular definition of attr: lookupVariable in class: ");
    lookupVariable_String_visited.add(_parameters);
    VariableDecl lookupVariable_String_value = getEventHandlerScript().lookupVariable(name);
    lookupVariable_String_visited.remove(_parameters);
    return lookupVariable_String_value;
  }
  /**
   * Formats a service address with the name of the declared device in place of its device ID,
   * e.g. "device2/displayservice". An address of no declared device is given as it is.
   */
  public String lookupAndFormatAddress(ServiceAddress sa) {
    // Only addresses with a local SID are rewritten. Others, including null, go through
    // String.valueOf, and a null address becomes "null".
    if(sa != null && sa.hasLocalSID()) {
      LocalSID lsid = sa.getLocalSID();
      for(int i = 0; i < getDevices().getNumDeviceDecl(); i++) {
        DeviceDecl dd = getDevices().getDeviceDecl(i);
        // Devices without an address are skipped, and the first matching device gives the name.
        if(dd.getDeviceAddress() != null && dd.getDeviceAddress().matches(lsid.getDeviceID()))
          return dd.getNameID().getID() + "/" + lsid.getServicePartID();
      }
    }
    return String.valueOf(sa);
  }

  /**
   * Everything below a version belongs to that version.
   * @attribute inh
   */
  public PRDAssemblyVer Define_PRDAssemblyVer_av(ASTNode caller, ASTNode child) {
    // Nested nodes find the nearest enclosing version, because each version answers for its own
    // subtree.
    return this;
  }
  /**
   * @attribute inh
   */
  public PRDAssemblyVer getParentPRDAssemblyVer() {
    return this;
  }
  protected boolean getErrorList_visited = false;
  /**
   * The errors of the devices, services, connections and script, in that order. The version
   * parts are left out, since some of them may be null.
   * @attribute syn
   */
  public ArrayList getErrorList() {
    if(getErrorList_visited)
      throw new RuntimeException("Circular definition of attr: getErrorList in class: ");
    getErrorList_visited = true;
    ArrayList l = new ArrayList();
    // Slots 4 to 7 are devices, services, connections and script, in that order. The version parts
    // and the description are not asked for errors.
    for(int i = 4; i < 8; i++)
      l.addAll(l.size(), getChild(i).getErrorList());
    getErrorList_visited = false;
    return l;
  }
  /**
   * Prints like ASTNode.pp, leaving out the version parts, which may be null.
   */
  void pp(PrintStream ppStream, String indent) {
    ppStream.println(indent + getPrettyString() + " {");
    // The same slots as getErrorList: the version parts and the description are not printed.
    for(int i = 4; i < 8; i++)
      getChild(i).pp(ppStream, indent + getIndent());
    ppStream.println(indent + "}");
  }
  protected boolean getAssemblyLabel_visited = false;
  /**
   * Example: "Assembly Echodisplaytest 1.0".
   */
  public String getAssemblyLabel() {
    if(getAssemblyLabel_visited)
      throw new RuntimeException("Circular definition of attr: getAssemblyLabel in class: ");
    getAssemblyLabel_visited = true;
    // A null version name shows as null in the label.
    String getAssemblyLabel_value = "Assembly " + getName() + " " + getVersionName();
    getAssemblyLabel_visited = false;
    return getAssemblyLabel_value;
  }
}
