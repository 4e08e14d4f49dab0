/*
 * Abstract PRDData subtype with no fields or child nodes. It only passes flushCache and clone on
 * to the superclass.
 */
package ist.palcom.resource.descriptor;

/**
 * Functional metadata
 */
public abstract class PRDFunctionalMetadata extends PRDData implements
    Cloneable {
    public void flushCache() {
        super.flushCache();
    }

    public Object clone() throws CloneNotSupportedException {
        PRDFunctionalMetadata node = (PRDFunctionalMetadata) super.clone();
        return node;
    }

    /**
     * @apilevel low-level
     */
    protected int numChildren() {
        return 0;
    }
}
