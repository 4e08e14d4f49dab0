/*
 * Action node carrying a command string and an ordered list of Use parameters held as child 0. The
 * parameter accessors all go through that list, the expectedType equation answers "unknown" for
 * anything inside it, and getErrorList walks the same list to report undeclared or mistyped
 * parameters. ci is taken from the parent, and visited flags that flushCache and clone clear guard
 * both attributes.
 */
package ist.palcom.resource.descriptor;

import ist.palcom.assemblies.SemanticError;

import java.util.ArrayList;

public abstract class ActionWithParams extends Action implements Cloneable {
    public void flushCache() {
        super.flushCache();
        getErrorList_visited = false;
        ci_visited = false;
    }
    /**
     * @apilevel internal
     */
    public Object clone() throws CloneNotSupportedException {
        ActionWithParams node = (ActionWithParams)super.clone();
        node.getErrorList_visited = false;
        node.ci_visited = false;
        return node;
    }
    /**
     * Returns null, not an empty array, when there are no parameters.
     */
    public Object[] getChildArray() { return (getNumParamValue() > 0) ? getParamValueList().getChildArray() : null; }

  public ActionWithParams() {
    super();

    // Starts with an empty List so the parameter accessors work on a default-built node.
    setChild(new List(), 0);

  }

  public ActionWithParams(String p0, List p1) {
    setCommand(p0);
    setChild(p1, 0);
  }

  protected int numChildren() {
    return 1;
  }

  private String tokenString_Command;

  public void setCommand(String value) {
    tokenString_Command = value;
  }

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

    public String Define_String_expectedType(ASTNode caller, ASTNode child) {
	// Children of the parameter list get "unknown" as expected type; any other caller is answered
	// by the parent, with this node passed as its caller.
	if(caller == getParamValueListNoTransform()){
	    caller.getIndexOfChild(child);
	    return "unknown";
	}
	else {
	    return getParent().Define_String_expectedType(this, caller);
	}
    }
  /**
   * @apilevel internal
   */
  protected boolean getErrorList_visited = false;
  public ArrayList getErrorList() {
    if(getErrorList_visited)
      throw new RuntimeException("Circular definition of attr: getErrorList in class: ");
    getErrorList_visited = true;
    ArrayList getErrorList_value = getErrorList_compute();
    getErrorList_visited = false;
    return getErrorList_value;
  }
  /**
   * A single parameter can yield both entries. For example, parameter 1 named x that is declared
   * but has actual type int where string is expected adds only the warning "Type mismatch for
   * param 1:x[int] != string".
   */
  private ArrayList getErrorList_compute() {  
	 ArrayList l = new ArrayList();
	 try {
        for(int i = 0; i < getNumParamValue(); i++){
            if(!getParamValue(i).isDeclared()){
                l.add(l.size(), new SemanticError(SemanticError.TYPE_ERROR,
                		getParamValue(i).getUseName() + " undeclared", this));
            }
            if(getParamValue(i).typeError()){
                l.add(l.size(),
                		new SemanticError(SemanticError.TYPE_WARNING,
                				"Type mismatch for param " + i + ":" 
        						+ getParamValue(i).getUseName() + "[" 
                                + getParamValue(i).actualType() + "] != " 
        						+ getParamValue(i).expectedType(), this));
            }
        }
	}
        catch (NullPointerException e) {
		 // A NullPointerException anywhere in the loop ends the scan; the errors found so far are
		 // still returned.
		 e.printStackTrace();
	}
        return l;
	}
  /**
   * @apilevel internal
   */
  protected boolean ci_visited = false;
  public CommandInfo ci() {
    if(ci_visited)
      throw new RuntimeException("Circular definition of attr: ci in class: ");
    ci_visited = true;
    // The command info comes from the enclosing node's equation, which is told this node is
    // asking.
    CommandInfo ci_value = getParent().Define_CommandInfo_ci(this, null);
    ci_visited = false;
    return ci_value;
  }
}
