/*
 * Stand-in for com.twicom.qdparser.TaggedElement, an XML element with a name, attributes and
 * child elements (library not served by any package registry). Own code, only the members the
 * project calls, plus what is needed to build an element.
 */
package com.twicom.qdparser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TaggedElement extends Element {

	private String name;
	private Map attributes = new HashMap();
	private List children = new ArrayList();

	public TaggedElement(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getAttribute(String key) {
		return (String) attributes.get(key);
	}

	public void setAttribute(String key, String value) {
		attributes.put(key, value);
	}

	public void add(Element child) {
		children.add(child);
	}

	/** Iterates over the child elements in document order. */
	public Iterator iterator() {
		return children.iterator();
	}
}
