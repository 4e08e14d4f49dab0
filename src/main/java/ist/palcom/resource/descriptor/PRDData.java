package ist.palcom.resource.descriptor;

import ist.palcom.hgraph.HgraphNode;
import ist.palcom.hgraph.Path;

import java.io.IOException;

import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;

/**
 * Root of the descriptor nodes. Each node is mirrored by an hgraph node, named after its tag until a
 * setter renames it, holding the values the setters put there; List and Opt children register
 * their nodes as children of the mirror.
 */
public abstract class PRDData extends AbstractXMLRepresentable implements Cloneable {
  /**
   * Created before any subclass constructor runs, so setters called from constructors can use it.
   */
  protected HgraphNode _node = new HgraphNode(getClass().getName().substring(getClass().getName().lastIndexOf('.') + 1));

  public void flushCache() {
    super.flushCache();
  }
  public Object clone() throws CloneNotSupportedException {
    PRDData node = (PRDData)super.clone();
    // The clone gets a fresh hgraph node that carries only the name. Its setters then update its
    // own mirror rather than the original's, and values already stored are not copied.
    node._node = new HgraphNode(_node.getNodeName());
    return node;
  }
  /**
   * Null-tolerant: two nulls count as equal, one null never does.
   */
  public static boolean safeEqual(Object o1, Object o2) {
    if(o1 == null && o2 == null) return true;
    else if(o1 == null || o2 == null) return false;
    else return o1.equals(o2);
  }
  public String getNodeName() {
    return _node.getNodeName();
  }
  public int addNodeChild(PRDData child, Path callerPath) {
    return _node.addNodeChild(child._node, callerPath);
  }
  public int removeNodeChild(String name, Path callerPath) {
    return _node.removeNodeChild(name, callerPath);
  }
  /**
   * True when both describe the same thing, possibly in different versions. Subclasses with an
   * identity (a LocalSID, a DeviceID) compare only that.
   */
  public boolean isAboutTheSameEntityAs(PRDData data) {
    // By default identity is full equality. Subclasses narrow this to the field that identifies
    // them.
    return equals(data);
  }
  /**
   * The LocalSID this information is about; null for information about no service or list.
   */
  public LocalSID getLocalSID() {
    return null;
  }
  public void initializeFromElement(XmlPullParser parser) {
  }
  public void writeAttributes(KXmlSerializer serializer) throws IOException {
  }
  protected void writeStartTagAndAttributes(KXmlSerializer serializer) throws IOException {
    // Subclasses call this before writing children, since attributes can only follow the start
    // tag.
    serializer.startTag(null, getTagName());
    writeAttributes(serializer);
  }
  public PRDData() {
    super();
  }
  protected int numChildren() {
    return 0;
  }
}
