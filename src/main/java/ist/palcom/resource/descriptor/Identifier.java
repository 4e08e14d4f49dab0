/*
 * Identifier is a childless AST node that holds one ID string. The ID is read from and written to
 * the "id" attribute of an Identifier XML element. The node compares by that ID and uses it as its
 * editable text, its string form and its assembly label. getAssemblyLabel sets a visited flag
 * while it computes, so a re-entrant call fails instead of recursing. clone and flushCache clear
 * that flag, so a copy or a reset node starts with no evaluation in progress.
 */
package ist.palcom.resource.descriptor;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

public class Identifier extends PRDData implements Cloneable {
  public void flushCache() {
    super.flushCache();
    // Clearing the flag here lets getAssemblyLabel run again after an earlier evaluation left it
    // set.
    getAssemblyLabel_visited = false;
  }
  public Object clone() throws CloneNotSupportedException  {
    Identifier node = (Identifier)super.clone();
    node.getAssemblyLabel_visited = false;
    return node;
  }
  public ASTNode copy() {
      try {
          Identifier node = (Identifier)clone();
          // The copy is shallow: only the children array is duplicated, so the copy can replace
          // its own slots without touching the original's array, while the child nodes stay
          // shared.
          if(children != null) node.children = (ASTNode[])children.clone();
          return node;
      } catch (CloneNotSupportedException e) {
      }
      System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
      return null;
  }
  public ASTNode fullCopy() {
    Identifier res = (Identifier)copy();
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      // Prevent NPE when full copying AST's that have been rewritten
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
    /**
     * checks whether the identifiers are equal, i.e. it's ID is the same
     */
    public boolean equals(Identifier other) {
        // A null other gives true only when this ID is null as well; a null own ID with a non-null
        // other gives false, even if the other's ID is also null.
        if(other == null || getID() ==  null)
            return getID() ==  null && other == null;
        return getID().equals(other.getID());
    }
    
    @Override
    public String getIDforEditing(){
    	return getID();
    }
    
    @Override
    public boolean updateIDfromEditor(String id){
    	// Returns whether the ID changed, so the editor can tell a real edit from re-entering the
    	// same text.
    	if(!getID().equals(id)){
    		setID(id);
    		return true;
    	}else return false;
    }

	@Override
	public String toString(){
		return getID();
	}

	public String getTagName(){return "Identifier";}
	
	public void writeXMLElement(KXmlSerializer serializer) throws IOException{
		serializer.startTag(null, getTagName());
		serializer.attribute(null,"id", getID());
		serializer.endTag(null, getTagName());
	}

	public void initializeFromElement(XmlPullParser parser){
		setID(parser.getAttributeValue(null,"id"));
	}
  public Identifier() {
    super();

  }

  public Identifier(String p0) {
    setID(p0);
  }
  /** @apilevel low-level 
   */
  protected int numChildren() {
    return 0;
  }
  /** @apilevel internal 
   */
  private String tokenString_ID;

  /** @apilevel internal 
   */
  public void setID(String value) {
    tokenString_ID = (String) value;
  }

  public String getID() {
    return tokenString_ID;
  }

  /** @apilevel internal 
   */
  protected boolean getAssemblyLabel_visited = false;

    public String getAssemblyLabel() {
      // The flag is set only while the value is being computed, so finding it set means the
      // computation has come back into itself.
      if(getAssemblyLabel_visited)
        throw new RuntimeException("Circular definition of attr: getAssemblyLabel in class: ");
      getAssemblyLabel_visited = true;
      String getAssemblyLabel_value = getAssemblyLabel_compute();
        // The flag is cleared only on a normal return; if the computation throws, it stays set
        // until flushCache runs.
        getAssemblyLabel_visited = false;
      return getAssemblyLabel_value;
    }

  private String getAssemblyLabel_compute() {  return getID();  }
}
