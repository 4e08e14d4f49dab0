/*
 * Info is the abstract base for childless info nodes. Its XML hooks are defaults: writing only
 * prints a warning and reading does nothing. getAddress has a re-entry guard, but its computation
 * always throws an Error, so a subclass has to override getAddress itself.
 */
package ist.palcom.resource.descriptor;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

public abstract class Info extends AbstractXMLRepresentable implements Cloneable {
  public void flushCache() {
    super.flushCache();
    getAddress_visited = false;
  }
  public Object clone() throws CloneNotSupportedException  {
    Info node = (Info)super.clone();
    node.getAddress_visited = false;
    return node;
  }
	public String getTagName(){
		// The default tag is the fully qualified class name, for example
		// ist.palcom.resource.descriptor.Info for a direct subclass that doesn't override it.
		return this.getClass().getName();
	}
	
	public void writeXMLElement(KXmlSerializer serializer) throws IOException{
		System.err.println("Warning! Info.writeXMLElement should be overridden in "+this.getClass().getName());
	}
	
	public void initializeFromElement(XmlPullParser parser){
	}
  public Info() {
    super();

  }
  /** @apilevel low-level 
   */
  protected int numChildren() {
    return 0;
  }
  /** @apilevel internal 
   */
  protected boolean getAddress_visited = false;

    public AbstractResourceAddress getAddress() {
      if(getAddress_visited)
        throw new RuntimeException("Circular definition of attr: getAddress in class: ");
      // If the computation throws, the flag is never cleared, so a second call reports a circular
      // definition instead of the Error.
      getAddress_visited = true;
      AbstractResourceAddress getAddress_value = getAddress_compute();
        getAddress_visited = false;
      return getAddress_value;
    }

  private AbstractResourceAddress getAddress_compute() {  
  	throw new Error("Info.getAddress must be specialized");
  }

}
