/*
 * Base for service declarations: subclasses must supply discovery listening, the alternative flag
 * and the service address, and may override the default attributes here. writeXMLElement frames
 * whatever writeXMLElementBody emits between tags named by getTagName. Each attribute guards
 * against re-entry with a visited flag or, for lookupService, a per-overload set of arguments in
 * progress, which flushCache and clone reset. The defaults for lookups and errors print a notice
 * to standard output and return null or an empty list, while getLocalName is resolved by the
 * ancestors.
 */
package ist.palcom.resource.descriptor;

import ist.palcom.palcomthreads.PalcomThread;
import ist.palcom.resourceAddressing.ResourceAddressingManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.kxml2.io.KXmlSerializer;

public abstract class AbstractServiceDecl extends PRDData implements Cloneable {
	public void flushCache() {
		super.flushCache();
	// lookupService_AbstractResourceAddress_visited declared in AbstractServiceDecl
	lookupService_AbstractResourceAddress_visited = new HashSet(4);
	// lookupService_Identifier_visited declared in AbstractServiceDecl
	lookupService_Identifier_visited = new HashSet(4);
	// getErrorList_visited declared in AbstractServiceDecl
	getErrorList_visited = false;
	// getLocalName_visited declared in AbstractServiceDecl
	getLocalName_visited = false;
	}
/**
 * The visited sets are replaced, not cleared, because the shallow Object.clone would otherwise
 * leave the clone sharing them with the original.
 */
public Object clone() throws CloneNotSupportedException {
		AbstractServiceDecl node = (AbstractServiceDecl)super.clone();
	// lookupService_AbstractResourceAddress_visited declared in AbstractServiceDecl
	node.lookupService_AbstractResourceAddress_visited = new HashSet(4);
	// lookupService_Identifier_visited declared in AbstractServiceDecl
	node.lookupService_Identifier_visited = new HashSet(4);
	// getErrorList_visited declared in AbstractServiceDecl
	node.getErrorList_visited = false;
	// getLocalName_visited declared in AbstractServiceDecl
	node.getLocalName_visited = false;
return node;
	}
	/**
	 * Empty by default, so a subclass that does not override it serializes as an empty element.
	 */
	public void writeXMLElementBody(KXmlSerializer serializer)
    			throws IOException { }
    
	public void writeXMLElement(KXmlSerializer serializer)
	 		throws IOException {
	 	serializer.startTag(null,getTagName());
    	writeXMLElementBody(serializer);
     	serializer.endTag(null,getTagName());
    }

    public abstract void listenForDiscovery(ResourceAddressingManager manager, PalcomThread thread, boolean isAlternative);
    
    public void validateAddress(
            ResourceAddressingManager m
        ) {
            System.err.println("WARNING: AbstractServiceDecl.validateAddress should be overridden in " + getClass().getName());
        }
	
        protected int numChildren(){
            return 0;
        }

        public abstract boolean isAlternative();
        public abstract ServiceAddress getServiceAddr();

        /**
         * Separate sets per overload let lookupService by address and by Identifier each be in
         * progress at once; only a repeat of the same argument, by equals, throws.
         */
        protected Set lookupService_AbstractResourceAddress_visited = new HashSet(4);
    @SuppressWarnings({"unchecked", "cast"})
    public AbstractServiceDecl lookupService(AbstractResourceAddress sa) {
		Object _parameters = sa;
		if (lookupService_AbstractResourceAddress_visited.contains(_parameters)) {
      throw new RuntimeException(
        "Circular definition of attr: lookupService in class: ");
    }
    lookupService_AbstractResourceAddress_visited.add(_parameters);
		AbstractServiceDecl lookupService_AbstractResourceAddress_value = lookupService_compute(sa);
		lookupService_AbstractResourceAddress_visited.remove(_parameters);
		return lookupService_AbstractResourceAddress_value;
		}

    private AbstractServiceDecl lookupService_compute(AbstractResourceAddress sa)  {
            System.out.println("AbstractServiceDecl.lookup("+sa+") not implemented");
            return null;
        }

        protected Set lookupService_Identifier_visited = new HashSet(4);
    @SuppressWarnings({"unchecked", "cast"})
    public AbstractServiceDecl lookupService(Identifier id) {
		Object _parameters = id;
		if (lookupService_Identifier_visited.contains(_parameters)) {
      throw new RuntimeException(
        "Circular definition of attr: lookupService in class: ");
    }
    lookupService_Identifier_visited.add(_parameters);
		AbstractServiceDecl lookupService_Identifier_value = lookupService_compute(id);
		lookupService_Identifier_visited.remove(_parameters);
		return lookupService_Identifier_value;
		}

    private AbstractServiceDecl lookupService_compute(Identifier id)  {
            System.out.println("AbstractServiceDecl.lookupService(Identifier) not implemented");
            return null;
        }

        /**
         * Hides ASTNode's field of the same name, so this class's flushCache and clone reset it
         * themselves. Because getErrorList is overridden here, the children's errors are not
         * collected.
         */
        protected boolean getErrorList_visited = false;
    @SuppressWarnings({"unchecked", "cast"})
    public ArrayList getErrorList() {
		if (getErrorList_visited) {
      throw new RuntimeException(
        "Circular definition of attr: getErrorList in class: ");
    }
    getErrorList_visited = true;
		ArrayList getErrorList_value = getErrorList_compute();
		getErrorList_visited = false;
		return getErrorList_value;
		}

    private ArrayList getErrorList_compute()  {
            System.out.println("AbstractServiceDecl.getErrorList not implemented");
            return new ArrayList();
        }

        protected boolean getLocalName_visited = false;
    @SuppressWarnings({"unchecked", "cast"})
    public Identifier getLocalName() {
		if (getLocalName_visited) {
      throw new RuntimeException(
        "Circular definition of attr: getLocalName in class: ");
    }
    getLocalName_visited = true;
		// Inherited attribute: the parent is asked with this node as caller and a null child, and
		// ASTNode's default forwards upward. For a declaration D under P under G, P.Define(D,
		// null) calls G.Define(P, D), and so on until an ancestor overrides it. With no parent
		// this throws a NullPointerException.
		Identifier getLocalName_value = getParent().Define_Identifier_getLocalName(this, null);
		getLocalName_visited = false;
		return getLocalName_value;
		}

}
