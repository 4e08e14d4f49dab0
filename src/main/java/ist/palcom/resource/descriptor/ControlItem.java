package ist.palcom.resource.descriptor;

import java.io.IOException;
import java.util.ArrayList;

import org.kxml2.io.KXmlSerializer;

/**
 * An item of a service's control interface (Group, Command, Param, Stream), the dynamic
 * counterpart of a ControlInfo: the info describes it and the item holds its state.
 */
public abstract class ControlItem extends PRDData implements Cloneable {
  public void flushCache() {
    super.flushCache();
  }
  public Object clone() throws CloneNotSupportedException {
    ControlItem node = (ControlItem)super.clone();
    return node;
  }
  /**
   * The info describing this item.
   */
  public abstract PRDData getInfoAsInfo();
  public String getID() {
    // The info must be a ControlInfo; any other PRDData here fails the cast.
    return ((ControlInfo)getInfoAsInfo()).getID();
  }
  public String getHelp() {
    return ((ControlInfo)getInfoAsInfo()).getHelp();
  }
  public void setHelp(String help) {
    ((ControlInfo)getInfoAsInfo()).setHelp(help);
  }
  /**
   * This item if it has the given id, otherwise null; containers also search their items.
   */
  public ControlItem findItem(String id) {
    // The argument must not be null. An item whose own id is null never matches.
    if (id.equals(getID())) {
      return this;
    }
    return null;
  }
  /**
   * The command among this item and its items that has the id and direction of the given one.
   */
  public Command findMatchingCommand(Command command) {
    // Items that contain no commands keep this null result. Containers and commands override it.
    return null;
  }
  /**
   * Appends the data of the parameters below this item to the list and stores each one's index
   * as its info's dataRef.
   */
  public abstract void setDataRefsAndAddDataToList(ArrayList dataList);
  /**
   * Gives the parameters below this item the data their dataRef points at.
   */
  public abstract void setDataAccordingToDataRefs(byte[][] data);
  /**
   * Items are XML through their infos; the item itself writes its info.
   */
  public String getTagName() {
    // Tag and XML both come from the info, so an item and its info serialize the same way.
    return getInfoAsInfo().getTagName();
  }
  public void writeXMLElement(KXmlSerializer serializer) throws IOException {
    getInfoAsInfo().writeXMLElement(serializer);
  }
  public ControlItem() {
    super();
  }
  protected int numChildren() {
    return 0;
  }
}
