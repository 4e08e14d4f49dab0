package ist.palcom.resource.descriptor;

import java.util.ArrayList;

/**
 * A parameter of a command: its ParamInfo (child 0) and the data it carries.
 * @node Param : ControlItem ::= Info:ParamInfo <data:byte[]>;
 */
public class Param extends ControlItem implements Cloneable {
  public void flushCache() {
    super.flushCache();
  }
  public Object clone() throws CloneNotSupportedException {
    Param node = (Param)super.clone();
    return node;
  }
  public ASTNode copy() {
      try {
        Param node = (Param)clone();
        // Object.clone copies fields shallowly, so the copy and the original share the same data
        // array.
        if(children != null) node.children = (ASTNode[])children.clone();
        return node;
      } catch (CloneNotSupportedException e) {
      }
      System.err.println("Error: Could not clone node of type " + getClass().getName() + "!");
      return null;
  }
  public ASTNode fullCopy() {
    Param res = (Param)copy();
    for(int i = 0; i < getNumChild(); i++) {
      ASTNode node = getChildNoTransform(i);
      if(node != null) node = node.fullCopy();
      res.setChild(node, i);
    }
    return res;
  }
  public Param(String id, String type) {
    this(new ParamInfo(id, type));
  }
  public Param(String id, String type, byte[] data) {
    this(new ParamInfo(id, type));
    // The data is set after the info, so the Param is complete before the caller sees it.
    setData(data);
  }
  public PRDData getInfoAsInfo() {
    return getInfo();
  }
  public boolean isAboutTheSameEntityAs(PRDData data) {
    // Identity comes from the info alone; the data is ignored.
    return getInfo().isAboutTheSameEntityAs(data);
  }
  /**
   * The data goes last in the list and its index becomes the info's dataRef.
   */
  public void setDataRefsAndAddDataToList(ArrayList dataList) {
    // The size taken before the add equals the index of the element added. For example, with 2
    // entries already present, dataRef becomes 2 and the data lands at index 2.
    getInfo().setDataRef(dataList.size());
    dataList.add(getData());
  }
  /**
   * A dataRef outside the array (-1 when none was written) leaves the data as it is.
   */
  public void setDataAccordingToDataRefs(byte[][] data) {
    int ref = getInfo().getDataRef();
    // The bounds check also rejects negative refs, so an unset ref leaves the current data.
    if (ref >= 0 && ref < data.length) {
      setData(data[ref]);
    }
  }
  public Param() {
    // The info starts null; getInfo-based methods fail until setInfo is called.
    setChild(null, 0);
  }
  public Param(ParamInfo p0) {
    setChild(p0, 0);
  }
  protected int numChildren() {
    return 1;
  }
  public void setInfo(ParamInfo node) {
    setChild(node, 0);
  }
  public ParamInfo getInfo() {
    return (ParamInfo)getChild(0);
  }
  public ParamInfo getInfoNoTransform() {
    return (ParamInfo)getChildNoTransform(0);
  }
  private byte[] tokenbyte_data;
  public void setData(byte[] value) {
    tokenbyte_data = value;
  }
  public byte[] getData() {
    return tokenbyte_data;
  }
}
