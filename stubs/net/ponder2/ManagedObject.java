/*
 * Stand-in for net.ponder2.ManagedObject of the Ponder2 policy engine (not served by any package
 * registry). The engine itself, an interpreter, is not rebuilt: this class only lets a managed
 * object be created through its factory and be handed commands.
 */
package net.ponder2;

import java.util.Iterator;

import com.twicom.qdparser.Element;
import com.twicom.qdparser.TaggedElement;

public abstract class ManagedObject {

	public void initialise(TaggedElement xml, Result result) {
	}

	public boolean executeSetup(TaggedElement xml, Result result) {
		return true;
	}

	public boolean execute(TaggedElement xml, TaggedElement command, Result result) {
		return true;
	}

	/**
	 * Runs the setup of xml, then each child element of xml as a command, in order.
	 */
	public boolean execute(TaggedElement xml, Result result) {
		boolean ok = executeSetup(xml, result);
		for (Iterator i = xml.iterator(); i.hasNext();) {
			Element e = (Element) i.next();
			if (e instanceof TaggedElement)
				ok &= execute(xml, (TaggedElement) e, result);
		}
		return ok;
	}
}
