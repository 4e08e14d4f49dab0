/*
 * Stand-in for net.ponder2.ManagedObjectFactory of the Ponder2 policy engine (not served by any
 * package registry): creates a managed object from its creating XML element.
 */
package net.ponder2;

import com.twicom.qdparser.TaggedElement;

public interface ManagedObjectFactory {

	ManagedObject create(TaggedElement command, Result result);
}
