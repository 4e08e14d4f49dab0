package ist.palcom.resource.descriptor;

import ist.palcom.assemblies.Assembly;
import ist.palcom.xml.XMLFactory;
import ist.palcom.xml.XMLRepresentable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.kxml2.io.KXmlSerializer;

/**
 * Base for descriptor nodes that write themselves as XML; equality and toString both go through
 * that written form.
 */
public abstract class AbstractXMLRepresentable extends ASTNode implements Cloneable, XMLRepresentable {
    public void flushCache() {
        super.flushCache();
        getBrowserLabel_visited = false;
    }
    /**
     * @apilevel internal
     */
    public Object clone() throws CloneNotSupportedException {
        AbstractXMLRepresentable node = (AbstractXMLRepresentable)super.clone();
        // A clone starts with the guard cleared, so copying a node mid-evaluation does not make
        // the copy report a circular definition.
        node.getBrowserLabel_visited = false;
        return node;
    }
  
  public boolean equals(Object o) {
    if (o instanceof AbstractXMLRepresentable) {
      AbstractXMLRepresentable a = (AbstractXMLRepresentable)o;
      // Both nodes are fully serialized, DTD header included, on every call; nodes are equal only
      // if every written attribute and child matches.
      String meAsString = new String(getXMLData());
      String aAsString = new String(a.getXMLData());
      return meAsString.equals(aAsString);
    }
    return false;
  }

    public void addToAssembly(Assembly a) {
	System.out.println("addToAssembly not implemented for " + this);
    }
    
    public void removeFromAssembly(Assembly a) {
	System.out.println("removeFromAssembly not implemented for " + this);
    }
    
    /**
     * Get the XML data corresponding to this AST node, including DTD reference.
     * @return an array of bytes of the XML representation.
     */
    public byte[] getXMLData()
    { return getXMLData(true); }
    
    /**
     * Get the XML data corresponding to this AST node.
     * @param includeDTD whether to include definition of the DTD of this XML
     * @return an array of bytes of the XML representation.
     */
    public byte[] getXMLData(boolean includeDTD) {
	try {
	    ByteArrayOutputStream resultStream = new ByteArrayOutputStream();
	    KXmlSerializer serializer = new KXmlSerializer();

	    // set output stream
	    serializer.setOutput(resultStream, null);
	    // Indentation is on, so whitespace is part of the bytes that equals compares.
	    serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
	    
	    // Doc type string <? ....>
	    if (includeDTD) {
		serializer.startDocument("ISO-8859-1", null);
		// Yields <!DOCTYPE AltServiceDecl SYSTEM "..."> for an AltServiceDecl, with the root
		// element named by getTagName.
		serializer.docdecl(" " + getTagName() + " SYSTEM \"" + XMLFactory.DTD + "\"");
	    }
	    // write data
	    this.writeXMLElement(serializer);
	    
	    // endDocument flushes the serializer; without it the byte array can miss buffered output.
	    serializer.endDocument();
	    return resultStream.toByteArray();
	} 
	catch(IOException e) {
	    // Wrapped unchecked so equals and toString need not declare IOException.
	    throw new RuntimeException("getXMLData: "+e);
	}
    }
    
    public void addChildFromXMLElement(XMLRepresentable child) { /* do nothing */ }
    
    /**
     * Get a string representation of the object, this is the same as the XML representation of the object.
     */
    public String toString() { return new String(getXMLData()); }
    
    // ------------------------------------------------------------------------------------------------
    // abstract methods
    // ------------------------------------------------------------------------------------------------
    
    /**
     * Get the name of the XML tag used to represent the object.
     * @return a String with the XML tag name.
     */
    public abstract String getTagName();
    protected int numChildren() {
    return 0;
  }
  /**
   * @apilevel internal
   */
  protected boolean getBrowserLabel_visited = false;
  public String getBrowserLabel() {
    // Throws if the attribute re-enters itself. The flag is cleared only on normal return; if the
    // compute step throws, it stays set until flushCache.
    if(getBrowserLabel_visited)
      throw new RuntimeException("Circular definition of attr: getBrowserLabel in class: ");
    getBrowserLabel_visited = true;
    String getBrowserLabel_value = getBrowserLabel_compute();
    getBrowserLabel_visited = false;
    return getBrowserLabel_value;
  }
  private String getBrowserLabel_compute() {  return getTagName(); }
}
