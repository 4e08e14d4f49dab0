/*
 * Represents a stream control item whose single child, a StreamInfo, supplies everything it
 * reports. Its info, direction, stream type and whether it concerns the same entity as a given
 * PRDData are all delegated to that child. It adds no data entries to a list and takes none back.
 */
package ist.palcom.resource.descriptor;

import java.util.ArrayList;

public class Stream extends ControlItem implements Cloneable {
  public void flushCache() {
    super.flushCache();
  }
  public Object clone() throws CloneNotSupportedException {
    Stream node = (Stream)super.clone();
    return node;
  }
  public ASTNode copy() {
    try {
      Stream node = (Stream)clone();
      if(children != null) node.children = (ASTNode[])children.clone();
      return node;
    } catch (CloneNotSupportedException e) {
    }
    System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
    return null;
  }
  public ASTNode fullCopy() {
    Stream res = (Stream)copy();
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
  /**
   * This returns the same StreamInfo, typed as PRDData.
   */
  public PRDData getInfoAsInfo() {
  	return getInfo();
  }
  
  /**
   * Both accessors read the child on each call, so they throw NullPointerException while no
   * StreamInfo is set, as after the no-argument constructor.
   */
  public String getDirection() {return getInfo().getDirection();}
  public String getType() {return getInfo().getStreamType();}
  
  public boolean isAboutTheSameEntityAs(PRDData data) {
  	return getInfo().isAboutTheSameEntityAs(data);
  }
  
  // A stream adds no data entries to the list.
  public void setDataRefsAndAddDataToList(ArrayList dataList) {
  }
  
  // A stream takes over no read data.
  public void setDataAccordingToDataRefs(byte[][] data) {
  }
  
  public Stream() {
    setChild(null, 0);
  }
  public Stream(StreamInfo p0) {
    setChild(p0, 0);
  }
  protected int numChildren() {
    return 1;
  }
  public void setInfo(StreamInfo node) {
    setChild(node, 0);
  }
  public StreamInfo getInfo() {
    return (StreamInfo)getChild(0);
  }
  public StreamInfo getInfoNoTransform() {
    return (StreamInfo)getChildNoTransform(0);
  }
}
