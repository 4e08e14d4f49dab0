/*
 * Serves as the abstract base for uses of data values. It keeps each computed attribute behind a
 * visited flag that throws on re-entrant evaluation. clone and flushCache reset all of these
 * flags. In this base class, isDeclared is false, actualType is "unknown" and the use name is
 * empty. expectedType comes from the parent through Define_String_expectedType, and typeError
 * compares it with actualType.
 */
package ist.palcom.resource.descriptor;

import ist.palcom.discovery.CommandEvent;

public abstract class Use extends PRDData implements Cloneable {

	public void flushCache() {
		super.flushCache();
		isDeclared_visited = false;
		typeError_visited = false;
		actualType_visited = false;
		getUseName_visited = false;
		expectedType_visited = false;
	}

	public Object clone() throws CloneNotSupportedException {
		Use node = (Use) super.clone();
		node.isDeclared_visited = false;
		node.typeError_visited = false;
		node.actualType_visited = false;
		node.getUseName_visited = false;
		node.expectedType_visited = false;
		return node;
	}

	public byte[] getValue(CommandEvent env) {
		// This default only reports that the subclass has no override and returns null, so a
		// caller receives no value bytes.
		System.out.println("******Use.getValue() should be overridden in " + this.getClass());
		return null;
	}

	protected int numChildren() {
		// A use has no child nodes.
		return 0;
	}

	protected boolean isDeclared_visited = false;

	public boolean isDeclared() {
		if (isDeclared_visited) {
			throw new RuntimeException("Circular definition of attr: isDeclared in class: ");
		}
		isDeclared_visited = true;
		boolean isDeclared_value = isDeclared_compute();
		isDeclared_visited = false;
		return isDeclared_value;
	}

	private boolean isDeclared_compute() {
		return false;
	}

	protected boolean typeError_visited = false;

	public boolean typeError() {
		if (typeError_visited) {
			throw new RuntimeException("Circular definition of attr: typeError in class: ");
		}
		typeError_visited = true;
		boolean typeError_value = typeError_compute();
		typeError_visited = false;
		return typeError_value;
	}

	private boolean typeError_compute() {
		// The actual type is always "unknown" here, so the result is false only when the parent
		// reports "unknown" as the expected type. A null expected type makes the result true.
		return !actualType().equals(expectedType());
	}

	protected boolean actualType_visited = false;

	public String actualType() {
		if (actualType_visited) {
			throw new RuntimeException("Circular definition of attr: actualType in class: ");
		}
		actualType_visited = true;
		String actualType_value = actualType_compute();
		actualType_visited = false;
		return actualType_value;
	}

	private String actualType_compute() {
		return "unknown";
	}

	protected boolean getUseName_visited = false;

	public String getUseName() {
		if (getUseName_visited) {
			throw new RuntimeException("Circular definition of attr: getUseName in class: ");
		}
		getUseName_visited = true;
		String getUseName_value = getUseName_compute();
		getUseName_visited = false;
		return getUseName_value;
	}

	private String getUseName_compute() {
		return "";
	}

	protected boolean expectedType_visited = false;

	public String expectedType() {
		if (expectedType_visited) {
			throw new RuntimeException("Circular definition of attr: expectedType in class: ");
		}
		expectedType_visited = true;
		// This node passes itself as the caller, which lets the parent choose the expected type
		// according to which child asks.
		String expectedType_value = getParent().Define_String_expectedType(this, null);
		expectedType_visited = false;
		return expectedType_value;
	}
}
