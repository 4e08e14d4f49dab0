package ist.palcom.hgraph;

/**
 * A named value held by a node's ValueFunc, or carried by an HgraphEvent.
 */
public class Value {

	private String name;
	private Object value;

	public Value(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}

	/**
	 * Only the value can change; the name stays fixed for the life of the object.
	 */
	public void setValue(Object value) {
		this.value = value;
	}

	public String toString() {
		// For example, a name "x" with the value 5 prints as "x=5".
		return name + "=" + value;
	}
}
