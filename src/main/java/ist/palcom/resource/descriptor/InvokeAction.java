/*
 * InvokeAction is an action that invokes a named command with an ordered list of Use parameter
 * values kept in a List at child slot 0. It writes an InvokeAction element with a "command"
 * attribute and one nested element per parameter. When parsing, the command comes from the
 * attribute and each nested child is appended as a parameter through addChildFromXMLElement.
 * getAssemblyLabel renders the call as text. Define_String_expectedType answers, for each
 * parameter, the type declared for that position by the command description found through av(),
 * which is asked of the parent.
 */
package ist.palcom.resource.descriptor;

import ist.palcom.xml.XMLRepresentable;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

public class InvokeAction extends ActionWithParams implements Cloneable {
  public void flushCache() {
    super.flushCache();
    getAssemblyLabel_visited = false;
    // Both re-entry guards are reset so either attribute can be evaluated again.
    av_visited = false;
  }
  public Object clone() throws CloneNotSupportedException  {
    InvokeAction node = (InvokeAction)super.clone();
    node.getAssemblyLabel_visited = false;
    node.av_visited = false;
    return node;
  }
  public ASTNode copy() {
      try {
          InvokeAction node = (InvokeAction)clone();
          if(children != null) node.children = (ASTNode[])children.clone();
          return node;
      } catch (CloneNotSupportedException e) {
      }
      System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
      return null;
  }
  public ASTNode fullCopy() {
    InvokeAction res = (InvokeAction)copy();
    // Each child is replaced by its own full copy, so the result gets a separate parameter List
    // instead of the one copy() shares.
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      // Prevent NPE when full copying AST's that have been rewritten
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
	public String getTagName(){return "InvokeAction";}
	
	public void writeXMLElement(KXmlSerializer serializer) throws IOException{
		serializer.startTag(null, getTagName());
		serializer.attribute(null,"command", getCommand());
		for(int i=0;i<getNumParamValue();i++)
			getParamValue(i).writeXMLElement(serializer);
		serializer.endTag(null, getTagName());
	}

	public void initializeFromElement(XmlPullParser parser){
		setCommand(parser.getAttributeValue(null,"command"));
	}
	
	public void addChildFromXMLElement(XMLRepresentable child){
		// Every nested element is cast to Use, so a nested element of any other kind throws
		// ClassCastException.
		addParamValue((Use)child);
	}      
  public InvokeAction() {
    super();

    // An empty List is put in slot 0 so parameters can be appended straight away.
    setChild(new List(), 0);
  }

  public InvokeAction(String p0, List p1) {
    setCommand(p0);
    setChild(p1, 0);
  }
  /** @apilevel low-level 
   */
  protected int numChildren() {
    return 1;
  }
  /** @apilevel internal 
   */
  private String tokenString_Command;

  /** @apilevel internal 
   */
  public void setCommand(String value) {
    tokenString_Command = (String) value;
  }

  public String getCommand() {
    return tokenString_Command;
  }

  /** @apilevel internal 
   */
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
    // The node is appended at index equal to the current count; with two parameters, the new one
    // lands at index 2.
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
  /** @apilevel internal 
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

  private String getAssemblyLabel_compute() {  
  	String params="";
  	// Labels are joined with ", ": command "play" with parameters labelled "a" and "b" gives
  	// "invoke play(a, b)", and with no parameters "invoke play()".
  	if(getNumParamValue()>0){	
  		params=getParamValue(0).getAssemblyLabel();
  		for(int i=1;i<getNumParamValue();i++){
  			params+=", "+getParamValue(i).getAssemblyLabel();
  		}
  	}
  	return "invoke "+getCommand()+"("+params+")";
  }

  /** @apilevel internal 
   */
  protected boolean av_visited = false;

    public PRDAssemblyVer av() {
      if(av_visited)
        throw new RuntimeException("Circular definition of attr: av in class: ");
      av_visited = true;
      // av is an inherited value: the parent is asked, with this node as the caller, which
      // assembly version applies.
      PRDAssemblyVer av_value = getParent().Define_PRDAssemblyVer_av(this, null);
        av_visited = false;
      return av_value;
    }
  public String Define_String_expectedType(ASTNode caller, ASTNode child) {
      // Only children of this node's parameter list are answered here; any other caller goes to
      // the superclass.
      if (caller == getParamValueListNoTransform()) {		
	    
          // The child's position picks the matching parameter description, so the second Use gets
          // the type of parameter index 1.
          int i=caller.getIndexOfChild(child);
	    	CommandInfo ci=null;
	    	if(av().hasPRDServiceFMDescription()){
	    		ci=(CommandInfo)av().getPRDServiceFMDescription().lookupCommand(getCommand());
	    	}
	    	// "unknown" results when there is no service description or the command lookup returns
	    	// null.
	    	if(ci!=null){
	        	return ci.getParamInfo(i).getType();
	    	} 
	        return "unknown";
  	  }
      else {      return super.Define_String_expectedType(caller, child);
  }    }
}
