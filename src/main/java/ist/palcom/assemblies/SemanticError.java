package ist.palcom.assemblies;

import ist.palcom.resource.descriptor.ASTNode;

/**
 * An error or warning that the assembly AST reports through getErrorList, with the node it
 * concerns.
 */
public class SemanticError {
	/**
	 * toString prints "Error: " only for TYPE_ERROR. Any other value, for example 5, prints
	 * "Warning: ".
	 */
	public static final int TYPE_ERROR = 0;
	public static final int TYPE_WARNING = 1;

	private int type;
	private String message;
	private ASTNode node;

	public SemanticError(int type, String message, ASTNode node) {
		this.type = type;
		this.message = message;
		this.node = node;
	}

	public int getType() {
		return type;
	}

	public String getMessage() {
		return message;
	}

	public ASTNode getNode() {
		return node;
	}

	public String toString() {
		return (type == TYPE_ERROR ? "Error: " : "Warning: ") + message;
	}
}
