/*
 * Holds the last segment of a URN as a single string token and has no child nodes. URN reads this
 * text when it prints itself, and it moves the text into the parent path when createSubUrn builds
 * a deeper address. Copies made with copy or fullCopy share the same string token.
 */
package ist.palcom.resource.descriptor;

public class URNLeaf extends ASTNode implements Cloneable {

	private String tokenString_String;

	public URNLeaf() {
		super();
    }

	public URNLeaf(String p0) {
		setString(p0);
	}

	public void flushCache() {
		super.flushCache();
	}
	public Object clone() throws CloneNotSupportedException {
		URNLeaf node = (URNLeaf)super.clone();
		return node;
	}
	@SuppressWarnings({"unchecked", "cast"})  
	public ASTNode copy() {
		try {
			URNLeaf node = (URNLeaf) clone();
			// The copy gets its own child array, but any child nodes are shared with the original.
			if(children != null) node.children = (ASTNode[]) children.clone();
			return node;
		} catch (CloneNotSupportedException e) {
		}
		System.err.println("Error: Could not clone node of type " +  getClass().getName() + "!");
		return null;
	}
	public ASTNode fullCopy() {
		URNLeaf res = (URNLeaf) copy();
		for (int i = 0; i < getNumChild(); i++) {
			ASTNode node = getChildNoTransform(i);
			if (node != null) {
				node = node.fullCopy();
			}
			res.setChild(node, i);
		}
		return res;
	}
	protected int numChildren() {
		return 0;
	}
	public void setString(String value) {
		tokenString_String = value;
	}
	public String getString() {
		return tokenString_String;
	}
}
