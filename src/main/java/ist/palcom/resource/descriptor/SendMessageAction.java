/*
 * Models an action that sends a named command with parameter values to a service, as a tree node
 * whose slot 0 is a list of Use values and whose slot 1 is a ServiceExp target. Reading XML sets
 * the command from the "command" attribute and routes each nested element by its type, and writing
 * emits the target before the parameters. The attributes getErrorList, getAssemblyLabel and av are
 * recomputed on every call, and each one is guarded by a visited flag against reentrant
 * evaluation. av, and the expected type this node reports for each parameter, depend on enclosing
 * nodes and on ci().
 */
package ist.palcom.resource.descriptor;

import ist.palcom.assemblies.SemanticError;
import ist.palcom.xml.XMLRepresentable;

import java.io.IOException;
import java.util.ArrayList;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

public class SendMessageAction extends ActionWithParams implements Cloneable {
  public void flushCache( )  {
    super.flushCache();
    // Only the reentrancy flags need resetting here, because none of this class's attributes store
    // a result.
    getErrorList_visited = false;
    getAssemblyLabel_visited = false;
    av_visited = false;
  }
  public Object clone( ) throws CloneNotSupportedException {
    SendMessageAction node = (SendMessageAction)super.clone();
    // A clone must not inherit a flag that is set while the original is mid-evaluation, or its
    // first call would falsely report a circular definition.
    node.getErrorList_visited = false;
    node.getAssemblyLabel_visited = false;
    node.av_visited = false;
    return node;
  }
  public ASTNode copy() {
    try { 
      SendMessageAction node = (SendMessageAction)clone(); 
      if(children != null) node.children = (ASTNode[])children.clone();
      return node;
   } catch (CloneNotSupportedException e) {
        System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
     }
    return null;
   }
  public ASTNode fullCopy() {
    SendMessageAction  res = (SendMessageAction) copy();
    for (int i = 0; i < getNumChild(); ++i) {
      ASTNode node = getChildNoTransform(i);
      if(node != null)
          node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
  public String getTagName() {
    return "SendMessageAction";
  }
  public void writeXMLElement(KXmlSerializer serializer) throws IOException {
    serializer.startTag(null, getTagName());
    serializer.attribute(null, "command", getCommand());
      // The target is written before the parameters; the reader tells the two apart by type rather
      // than position, so this order only fixes the output layout.
      getServiceExp().writeXMLElement(serializer);
      for(int i=0; i<getNumParamValue(); ++i) 
        getParamValue(i).writeXMLElement(serializer);
    serializer.endTag(null, getTagName()); 
  }
  public void initializeFromElement(XmlPullParser parser  ) {
    setCommand(parser.getAttributeValue(null, "command"));
  }
  public void addChildFromXMLElement(XMLRepresentable child) {
    // A ServiceExp element sets slot 1, so a second one is set into that same slot; anything else
    // is cast to Use and appended as a parameter.
    if(child instanceof ServiceExp) {  
      setServiceExp((ServiceExp)child);
    } else  {
    addParamValue((Use)child);
    }
  }
  public SendMessageAction() {
    super();
    
    setChild(new List(), 0);
    
    // The target slot stays null until a ServiceExp is supplied, so getServiceExp returns null on
    // a node built this way before XML reading or setServiceExp fills it.
    setChild(null, 1);
    
  }
  
  public SendMessageAction(String p0, List p1, ServiceExp p2) {
    setCommand(p0);
    setChild(p1, 0);
    setChild(p2, 1);
  }
  protected int numChildren() {
    return 2;
  }
  
  public void setCommand(String value) {
    tokenString_Command = (String)value;
  }
  private String tokenString_Command;
  public String getCommand() {
    return tokenString_Command;
  }
  
  public void setParamValueList(List list) {
    setChild(list, 0);
  }
  
  public int getNumParamValue() {
    return getParamValueList().getNumChild();
  }
  public Use getParamValue(int i) {
    return (Use)getParamValueList().getChild(i);
  }
  
  public void addParamValue(Use node) {
    List list = getParamValueList();
    list.setChild(node, list.getNumChild());
  }
  
  public void setParamValue(Use node, int i) {
    List list = getParamValueList();
    list.setChild(node, i);
  }
  public List getParamValueList() {
    return (List)getChild(0);
  }
  public List getParamValueListNoTransform() {
    return (List)getChildNoTransform(0);
  }
  
  public void setServiceExp(ServiceExp node) {
    setChild(node, 1);
  }
  public ServiceExp getServiceExp() {
    return (ServiceExp)getChild(1);
  }
  public ServiceExp getServiceExpNoTransform() {
    return (ServiceExp)getChildNoTransform(1);
  }
  protected boolean getErrorList_visited = false;
  public ArrayList getErrorList() {
    // Reentering while this same attribute of this node is still being computed means the
    // definition depends on itself, so it is reported as an exception instead of recursing without
    // end.
    if(getErrorList_visited) throw new RuntimeException("Circular definition of attr: getErrorList in class: ");
    getErrorList_visited = true;
    ArrayList getErrorList_value = getErrorList_compute();
      getErrorList_visited = false;
    return getErrorList_value;
  }
  private ArrayList getErrorList_compute() {
          ArrayList errors = new ArrayList();
    // Errors are gathered in a fixed order: first the target expression's own errors, then the
    // missing-connection warning, then those from the superclass.
    errors.addAll(errors.size(),getServiceExp().getErrorList());
// av() supplies the enclosing assembly version, which is asked for a connection from this service
// to the target; a null result means no connection is declared.
ConnectionDecl cd = av().lookupConnection(new ThisService(),getServiceExp());
if(cd==null) {
  errors.add(errors.size(),new SemanticError(SemanticError.TYPE_WARNING,"No connection declared to " + getServiceExp(),this));
}
    errors.addAll(errors.size(),super.getErrorList());
    return errors;
  }
  public String Define_String_expectedType(ASTNode caller, ASTNode child) {
      // Only children of the parameter list get an answer here, and the child's position selects a
      // param info from ci(); with two infos, index 1 yields that info's type and index 2 yields
      // "unknown". Other callers defer to the superclass.
      if(caller == getParamValueListNoTransform()) {
        int i = caller.getIndexOfChild(child);
        if(ci()!=null && ci().getNumParamInfo()>i) return ci().getParamInfo(i).getType();
        return "unknown";
      }
    return super.Define_String_expectedType(caller, child);
  }
  protected boolean getAssemblyLabel_visited = false;
  public String getAssemblyLabel() {
    if(getAssemblyLabel_visited) throw new RuntimeException("Circular definition of attr: getAssemblyLabel in class: ");
    getAssemblyLabel_visited = true;
    String getAssemblyLabel_value = getAssemblyLabel_compute();
      getAssemblyLabel_visited = false;
    return getAssemblyLabel_value;
  }
  private String getAssemblyLabel_compute() {
          String params = "";
    // With command "play", parameters labelled "a" and "b" and a target labelled "S", the result
    // is "send play(a, b) to S"; with no parameters it is "send play() to S".
    if(getNumParamValue()>0) {
      params = getParamValue(0).getAssemblyLabel();
      for(int i=1;i<getNumParamValue();i++) {
        params += ", "+getParamValue(i).getAssemblyLabel();
      }
    }
    return "send "+getCommand()+"("+params+") to "+getServiceExp().getAssemblyLabel();
  }
  protected boolean av_visited = false;
  public PRDAssemblyVer av() {
    if(av_visited) throw new RuntimeException("Circular definition of attr: av in class: ");
    av_visited = true;
    // This is an inherited attribute: the parent answers with this node as the caller, so the
    // value depends on where the action sits in the tree.
    PRDAssemblyVer av_value = getParent().Define_PRDAssemblyVer_av(this, null);
      av_visited = false;
    return av_value;
  }
}
