package ist.palcom.resource.descriptor;

import ist.palcom.debugging.DebugDispatcher;

import java.io.PrintStream;
import java.util.ArrayList;

/**
 * ASTNode is the common superclass of all AST nodes.
 * Children are accessed through the children array, and
 * getParent/setParent use the parent pointer.
 */
public class ASTNode implements Cloneable {
						
	/**
	 * Reset all attributes in this AST node.
	 * It will be recomputed next time it is accessed.
	 */
	public void flushCache() {
	// These flags only guard against re-entry. No attribute value is cached, so clearing them is
	// the only per-node attribute state reset here.
	getParentPRDAssemblyVer_visited = false;
getErrorList_visited = false;
getBrowserLabel_visited = false;
getAssemblyLabel_visited = false;
prettyPrintChildren_visited = false;
getPrettyString_visited = false;
getPrettyClosingString_visited = false;
encloseInBraces_visited = false;
getIndent_visited = false;
}
	/**
	 * Clone this node and reset its attribute visit flags.
	 */
	public Object clone() throws CloneNotSupportedException {
		// super.clone copies the flags, so a copy taken while an attribute is being evaluated
		// would reject its first access unless they are cleared.
		ASTNode node = (ASTNode)super.clone();

			node.getParentPRDAssemblyVer_visited = false;
node.getErrorList_visited = false;
node.getBrowserLabel_visited = false;
node.getAssemblyLabel_visited = false;
node.prettyPrintChildren_visited = false;
node.getPrettyString_visited = false;
node.getPrettyClosingString_visited = false;
node.encloseInBraces_visited = false;
node.getIndent_visited = false;
return node;
	}
	/**
	 * Create a shallow copy of this node with its own children array.
	 */
	public ASTNode copy() {
		try {
			// The clone is shallow. Cloning the array lets setChild on the copy leave the
			// original's array alone, but the child nodes themselves are still shared. Returns
			// null if cloning fails.
			ASTNode node = (ASTNode)clone();
			if(children != null) 
				node.children = (ASTNode[])children.clone();
			return node;
		}
		catch(CloneNotSupportedException e) {
			System.err.println("Error: Could not clone node of type " + 
					   getClass().getName() + "!");
		}
		return null;
	}
	/**
	 * Create a deep copy of the entire tree.
	 */
	public ASTNode fullCopy() {
		// setChild gives each copied child the new node as parent and index. Null slots stay null.
		ASTNode res = copy();
		for(int i = 0; i < getNumChild(); i++) {
			ASTNode node = getChildNoTransform(i);
			if(node != null) {
				node = node.fullCopy();
			}
			res.setChild(node, i);
		}
		return res;
	}
   public String getIDforEditing() {
      DebugDispatcher.debug("ASTNode.getIDforEditing():"+this, 256);
      return null;
   }
   public boolean updateIDfromEditor(String id) {
      DebugDispatcher.debug("ASTNode.updateIDfromEditor:"+this, 256);
      return false;
   }
   /**
    * Returns null rather than an empty array when there are no children.
    */
   public Object[] getChildArray() {
        int nc = getNumChild();
        if (nc > 0) {
           Object[] tmp = new Object[nc];
           for (int i=0;i<nc;i++) {
                tmp[i] = getChild(i);
            }
            return tmp;
        } else {
            return null;
        }
    }
   /**
    * Pre-order: this node is appended before its subtree, and children follow in index order.
    */
   public void addASTtoList(ArrayList l) {
     l.add(l.size(),this);
     for (int i=0; i<getNumChild(); i++) {
      getChild(i).addASTtoList(l);
   }
 }

 public void prettyprint(PrintStream s) {
     pp(s,"");
 }

 /**
  * The header is printed only when the pretty string is non-empty. Children are indented one
  * getIndent further. With the default four spaces, a grandchild of the printed node gets eight
  * spaces.
  */
 void pp(PrintStream ppStream, String indent) {

     if (getPrettyString().length()>0) {
         ppStream.print(indent+getPrettyString());
         if (encloseInBraces()) {
               ppStream.print(" {");
          }
         ppStream.println();
       }
		
     if (prettyPrintChildren()) {
        for (int i=0;i<getNumChild();i++) {
              getChild(i).pp(ppStream, indent+getIndent());
           }
        }
     // The closing brace uses this node's indent and is printed even when the header line was
     // skipped.
     if (encloseInBraces()) {
         ppStream.println(indent+"}");
      }
  }
/**
 * Flush cached attributes in this node and its whole subtree.
 */
public void resetTree() {
		// Children are flushed before this node, and null slots are skipped.
		for(int i=0;i<getNumChild();i++)
	     if(getChild(i)!=null) getChild(i).resetTree();
        flushCache();
}

 /** 
 * Remove the child at the given position from this node.
 */
public void removeChild(int i) {
    	// An index at or past the array length is ignored silently. A negative index throws when
    	// children[i] is read.
    	if (children != null && children.length > i) {
    		ASTNode node = children[i];
    		// Allocate new children array.
    		ASTNode c[] = new ASTNode[children.length - 1];
    		// Copy children of old array to new array, except node.
    		if (i > 0)
    			System.arraycopy(children, 0, c, 0, i);
    		// Shifts the tail left by one. Example: length 4, i = 1 gives a new length of 3, and
    		// two elements are copied from index 2 to index 1.
    		System.arraycopy(children, i + 1, c, i, c.length - i);
    		// Update children reference.
    		children = c;
    		
    		// Children after i keep their old cached childIndex. getIndexOfChild notices the
    		// mismatch and rescans.
    		numChildren--;
    	
    		// The removed node keeps its parent pointer. Only its cached index is invalidated.
    		if(node != null)
    			node.childIndex = -1;
    		// Dropping the array lets the next setChild allocate it fresh.
    		if (numChildren == 0) {
    			children = null;
    		}	
    		
    	}
    }
/**
 * Returns false if there is no parent or this node is not among its children.
 */
public boolean remove() {
	ASTNode p = getParent();
	if(p != null) {
		int idx = p.getIndexOfChild(this);
		if(idx >= 0) {
			parent.removeChild(idx);
			return true;
		}
	}	
	return false;
	}
  	 /**
  	* Cache position of child in parent's child array.
  	*/
  	private int childIndex;
   	/**
   	* Parent pointer.
   	*/
  	protected ASTNode parent;
  	 /**
   	* Children.
   	*/
   	protected ASTNode[] children;
  	/** 
   	* Number of children.
   	*/
    protected int numChildren;
  	/** 
   	* Retrieve a child node.
   	* @attribute TreeOperation
   	* @apilevel internal
   	*/
	public ASTNode getChild(int i) {
		return getChildNoTransform(i);
	}
	/** 
	 * Retrieve the position of existing children of this node.
	 * This method is a complement to the getChild method.
	 * @param node for which the position is to be retrieved
	 * @return index of node or -1 if used for a node that is not a child of this node
	 * @apilevel internal
	 */
	public int getIndexOfChild(ASTNode node) {
        // The cached index is trusted only if that slot still holds this very node. Otherwise a
        // linear scan finds the node and refreshes the cache.
        if (node != null && node.childIndex >= 0 && node.childIndex < getNumChild() &&
            node == getChildNoTransform(node.childIndex)) {
            return node.childIndex;
        }
        for (int i = 0; i < getNumChild(); i++) {
            if (getChildNoTransform(i) == node) {
                node.childIndex = i;
                return i;
            }
        }
        return -1;
    }
	/** 
	 * Add a child node.
	 * @param node to be added after the exisiting nodes
	 * @attribute TreeOperation
	 * @apilevel internal
	 */
	public void addChild(ASTNode node) {
		setChild(node, getNumChild());
	}
	/** 
	 * Retrieve a child. This method does not invoke AST transformations.
	 * @param i the index of the child to retrieve
	 * @return the child node at the given index
	 * @attribute TreeOperation
	 * @apilevel low-level
	 */
	public ASTNode getChildNoTransform(int i) {
		// Reads the raw array without checking numChildren. Slots between numChildren and the
		// array length hold null.
		return children[i];
	}
	 /** 
   	 * Retrieve the number of children. This method does not trigger rewrites.
   	 * @apilevel low-level
   	 */
	protected int numChildren() {
		// Subclasses override this to hide children from getNumChild and every traversal built on
		// it.
		return numChildren;
	}
		
	/** 
	 * Retrieve the number of children.
	 * @attribute TreeOperation
	 * @return number of children in the AST node
	 * @apilevel internal
	 */
    public int getNumChild() {
    	return numChildren();
	}
	
	/**
	 * Set a child and update its parent and child index.
	 */
	public void setChild(ASTNode node, int i) {
		// The first allocation is sized exactly i + 1.
		if(children == null) {
			children = new ASTNode[i + 1];
		}
		else if (i >= children.length) {
            // Growth doubles the requested index. Example: length 2 and i = 5 give a new length of
            // 10.
            ASTNode c[] = new ASTNode[i << 1];
            System.arraycopy(children, 0, c, 0, children.length);
            children = c;
        }
		children[i] = node;
		// Setting past the end leaves null gaps. Example: 2 children and setChild(x, 5) give
		// numChildren 6, with slots 2 to 4 null.
		if (i >= numChildren) {
			numChildren = i+1;
		}
		// A replaced child keeps its old parent and index.
		if(node != null) {
  			node.setParent(this);
  			node.childIndex = i;
  		}
	}
	/**
	 * Insert a child at a position shifting all existing nodes.
	 * @param node to be inserted
	 * @param i the position
	 * @attribute TreeOperation
	 * @apilevel internal
	 */
	public void insertChild(ASTNode node, int i) {
		if(children == null) {
			children = new ASTNode[i + 1];
			children[i] = node;
		}
		else {
			// The array grows by exactly one per insert. i must not exceed the current array
			// length, or arraycopy throws.
			ASTNode c[] = new ASTNode[children.length + 1];
			System.arraycopy(children, 0, c, 0, i);
			c[i] = node;
			if (i < children.length) {
				// Shifted children keep stale cached indices, which getIndexOfChild detects and
				// rescans.
				System.arraycopy(children, i, c, i + 1, children.length - i);
			}
			children = c;
		}
		numChildren++;
		if(node != null) {
  			node.setParent(this);
  			node.childIndex = i;
  		}
	}
 
	/**
	 * @return the parent node
	 */
	public ASTNode getParent() {
		return parent;
	}
	/**
	 * Set parent pointer.
	 * @apilevel low-level
	 */
	public void setParent(ASTNode node) {
		parent = node;
	}
	public static boolean generatedWithCircularEnabled = true;

	public static boolean generatedWithCacheCycle = true;

	public static boolean generatedWithComponentCheck = false;
	
	/**
	 * True while this tree is involved in a circular evaluation.
	 */
	public static boolean IN_CIRCLE = false;
	/**
	 * Holds the change state of the current circle iteration. True means a child
	 * attribute has changed value.
	 */
	public static boolean CHANGE = false;
	/**
	 * True while evaluating an iteration after a fixed point so that cache can be
	 * transfered regardless of change.
	 */
	public static boolean LAST_CYCLE = false;

	public static boolean RESET_CYCLE = false;
	
	/**
	 * RESET_CYCLE is not cleared here.
	 */
	public static void reset() {
		IN_CIRCLE = false;
		CHANGE = false;
		LAST_CYCLE = false;
	}

	protected boolean getParentPRDAssemblyVer_visited = false;

/**
	 * @attribute inh
	 * @aspect NewbeeCompileChecks
	 */
  @SuppressWarnings({"unchecked", "cast"})
  public PRDAssemblyVer getParentPRDAssemblyVer() {
		// Every attribute follows this pattern. A flag is set around the computation, and any
		// re-entry on the same node before it finishes throws. Values are recomputed on every
		// call.
		if (getParentPRDAssemblyVer_visited) {
      throw new RuntimeException("Circular definition of attr: getParentPRDAssemblyVer in class: ");
    }
    getParentPRDAssemblyVer_visited = true;
		PRDAssemblyVer getParentPRDAssemblyVer_value = getParentPRDAssemblyVer_compute();
		getParentPRDAssemblyVer_visited = false;
		return getParentPRDAssemblyVer_value;
		}
private PRDAssemblyVer getParentPRDAssemblyVer_compute() {
    // Inherited by walking up the parent chain. At the root the result is null.
    ASTNode parent = getParent();if(parent!=null) return parent.getParentPRDAssemblyVer(); return null; 
  }

protected boolean getErrorList_visited = false;

/**
	 * @attribute syn
	 * @aspect NewbeeCompileChecks
	 */
  @SuppressWarnings({"unchecked", "cast"})
  public ArrayList getErrorList() {
		if (getErrorList_visited) {
      throw new RuntimeException("Circular definition of attr: getErrorList in class: ");
    }
    getErrorList_visited = true;
		ArrayList getErrorList_value = getErrorList_compute();
		getErrorList_visited = false;
		return getErrorList_value;
		}
private ArrayList getErrorList_compute() {
        // Concatenates the children's error lists in child order. A leaf yields an empty list.
        ArrayList l = new ArrayList();
        for (int i=0; i<getNumChild(); i++) {
  				l.addAll(l.size(),getChild(i).getErrorList());
			}
        return l;
      }

protected boolean getBrowserLabel_visited = false;

/**
	 * @attribute syn
	 * @aspect PalcomBrowser
	 */
  @SuppressWarnings({"unchecked", "cast"})
  public String getBrowserLabel() {
		if (getBrowserLabel_visited) {
      throw new RuntimeException("Circular definition of attr: getBrowserLabel in class: ");
    }
    getBrowserLabel_visited = true;
		String getBrowserLabel_value = getBrowserLabel_compute();
		getBrowserLabel_visited = false;
		return getBrowserLabel_value;
		}
private String getBrowserLabel_compute() {
        // Defaults to the fully qualified class name. The assembly label and pretty string fall
        // back to it, so pp prints class names unless a subclass overrides them.
        return getClass().getName();
    }

protected boolean getAssemblyLabel_visited = false;

/**
	 * @attribute syn
	 * @aspect PalcomWriter
	 */
  @SuppressWarnings({"unchecked", "cast"})
  public String getAssemblyLabel() {
		if (getAssemblyLabel_visited) {
      throw new RuntimeException("Circular definition of attr: getAssemblyLabel in class: ");
    }
    getAssemblyLabel_visited = true;
		String getAssemblyLabel_value = getAssemblyLabel_compute();
		getAssemblyLabel_visited = false;
		return getAssemblyLabel_value;
		}
private String getAssemblyLabel_compute() {
        return getBrowserLabel();
    }

protected boolean prettyPrintChildren_visited = false;

/**
	 * @attribute syn
	 * @aspect PalcomWriter
	 */
  @SuppressWarnings({"unchecked", "cast"})
  public boolean prettyPrintChildren() {
		if (prettyPrintChildren_visited) {
      throw new RuntimeException("Circular definition of attr: prettyPrintChildren in class: ");
    }
    prettyPrintChildren_visited = true;
		boolean prettyPrintChildren_value = prettyPrintChildren_compute();
		prettyPrintChildren_visited = false;
		return prettyPrintChildren_value;
		}
private boolean prettyPrintChildren_compute() { return true; }

protected boolean getPrettyString_visited = false;

/**
	 * @attribute syn
	 * @aspect PalcomWriter
	 */
  @SuppressWarnings({"unchecked", "cast"})
  public String getPrettyString() {
		if (getPrettyString_visited) {
      throw new RuntimeException("Circular definition of attr: getPrettyString in class: ");
    }
    getPrettyString_visited = true;
		String getPrettyString_value = getPrettyString_compute();
		getPrettyString_visited = false;
		return getPrettyString_value;
		}
private String getPrettyString_compute() { return getAssemblyLabel(); }

protected boolean getPrettyClosingString_visited = false;

/**
	 * @attribute syn
	 * @aspect PalcomWriter
	 */
  @SuppressWarnings({"unchecked", "cast"})
  public String getPrettyClosingString() {
		if (getPrettyClosingString_visited) {
      throw new RuntimeException("Circular definition of attr: getPrettyClosingString in class: ");
    }
    getPrettyClosingString_visited = true;
		String getPrettyClosingString_value = getPrettyClosingString_compute();
		getPrettyClosingString_visited = false;
		return getPrettyClosingString_value;
		}
private String getPrettyClosingString_compute() { return ""; }

protected boolean encloseInBraces_visited = false;

/**
	 * @attribute syn
	 * @aspect PalcomWriter
	 */
  @SuppressWarnings({"unchecked", "cast"})
  public boolean encloseInBraces() {
		if (encloseInBraces_visited) {
      throw new RuntimeException("Circular definition of attr: encloseInBraces in class: ");
    }
    encloseInBraces_visited = true;
		boolean encloseInBraces_value = encloseInBraces_compute();
		encloseInBraces_visited = false;
		return encloseInBraces_value;
		}
private boolean encloseInBraces_compute() { return false; }

protected boolean getIndent_visited = false;

/**
	 * @attribute syn
	 * @aspect PalcomWriter
	 */
  @SuppressWarnings({"unchecked", "cast"})
  public String getIndent() {
		if (getIndent_visited) {
      throw new RuntimeException("Circular definition of attr: getIndent in class: ");
    }
    getIndent_visited = true;
		String getIndent_value = getIndent_compute();
		getIndent_visited = false;
		return getIndent_value;
		}
/**
 * Four spaces per nesting level.
 */
private String getIndent_compute() { return "    "; }

 /**
   	 * @attribute inh
   	 */
  	public CommandInfo Define_CommandInfo_ci(ASTNode caller, ASTNode child) {
    		// Passes the request to the parent, with this node as caller and the original caller
    		// as child. An ancestor must answer; a node with no parent ends in a
    		// NullPointerException.
    		return getParent().Define_CommandInfo_ci(this, caller);
  	}
  
 /**
   	 * @attribute inh
   	 */
  	public PRDAssemblyVer Define_PRDAssemblyVer_av(ASTNode caller, ASTNode child) {
    		return getParent().Define_PRDAssemblyVer_av(this, caller);
  	}
  
 /**
   	 * @attribute inh
   	 */
  	public Universe Define_Universe_universe(ASTNode caller, ASTNode child) {
    		return getParent().Define_Universe_universe(this, caller);
  	}
  
 /**
   	 * @attribute inh
   	 */
  	public AbstractResourceAddress Define_AbstractResourceAddress_custServiceAddress(ASTNode caller, ASTNode child) {
    		return getParent().Define_AbstractResourceAddress_custServiceAddress(this, caller);
  	}
  
 /**
   	 * @attribute inh
   	 */
  	public Identifier Define_Identifier_getLocalName(ASTNode caller, ASTNode child) {
    		return getParent().Define_Identifier_getLocalName(this, caller);
  	}
  
 /**
   	 * @attribute inh
   	 */
  	public Service Define_Service_inhProv(ASTNode caller, ASTNode child, Connection c) {
    		return getParent().Define_Service_inhProv(this, caller, c);
  	}
  
 /**
   	 * @attribute inh
   	 */
  	public NetworkNode Define_NetworkNode_lookup(ASTNode caller, ASTNode child, Object addr) {
    		return getParent().Define_NetworkNode_lookup(this, caller, addr);
  	}
  
 /**
   	 * @attribute inh
   	 */
  	public String Define_String_expectedType(ASTNode caller, ASTNode child) {
    		return getParent().Define_String_expectedType(this, caller);
  	}
  
 /**
   	 * @attribute inh
   	 */
  	public Service Define_Service_parentService(ASTNode caller, ASTNode child) {
    		return getParent().Define_Service_parentService(this, caller);
  	}
  
 /**
   	 * @attribute inh
   	 */
  	public AbstractResourceAddress Define_AbstractResourceAddress_provServiceAddress(ASTNode caller, ASTNode child) {
    		return getParent().Define_AbstractResourceAddress_provServiceAddress(this, caller);
  	}
  
 /**
   	 * @attribute inh
   	 */
  	public Device Define_Device_parentDevice(ASTNode caller, ASTNode child) {
    		return getParent().Define_Device_parentDevice(this, caller);
  	}
  
 /**
   	 * @attribute inh
   	 */
  	public Service Define_Service_inhCust(ASTNode caller, ASTNode child, Connection c) {
    		return getParent().Define_Service_inhCust(this, caller, c);
  	}
  
}
