/*
 * Holds a full SMURF advertisement: a sequence, a reluctance value, a C value, and lists of
 * one-hop neighbours and MPRs as SMURFNode entries. Its data is "SMURFFullAdvertisement " followed
 * by '$'-terminated fields: sequence$reluctance$neighbourCount$mprCount$C$, then each neighbour
 * address, then each MPR address. The byte constructor parses that field text, and every setter
 * rebuilds the data through updateMessage so it matches the fields.
 */
package ist.palcom.routing.util.messages;

import ist.palcom.collections.Link;
import ist.palcom.collections.LinkedList;
import ist.palcom.resource.descriptor.URL;
import ist.palcom.routing.util.SMURFNode;

public class SMURFFullAdvertisement extends AbstractRoutingMessage{

  public static final String type = "SMURFFullAdvertisement";
  private LinkedList oneHopNeighbours = new LinkedList();
  private LinkedList MPRs = new LinkedList();
  private String sequence = "0";
  private String reluctanceValue = "0";
  private int numberOf1HopNeighbours = 0;
  private int numberOfMPRs = 0;
  private String C = "none";

  /**
   * Each field must end with '$'; a missing one makes indexOf return -1 and substring throw.
   * Example: "3$0$2$1$x$a$b$c$" gives sequence "3", reluctance "0", C "x", neighbours from a and
   * b, and one MPR from c.
   */
  public SMURFFullAdvertisement(byte[] information){
    super((type + " " + new String(information)).getBytes());
    String messageContent = new String(information);
    sequence = messageContent.substring(0, messageContent.indexOf('$'));
    messageContent=messageContent.substring(messageContent.indexOf('$') + 1);
    reluctanceValue = messageContent.substring(0, messageContent.indexOf('$'));
    messageContent=messageContent.substring(messageContent.indexOf('$') + 1);
    numberOf1HopNeighbours= Integer.parseInt(messageContent.substring(0, messageContent.indexOf('$')));
    messageContent=messageContent.substring(messageContent.indexOf('$') + 1);
    numberOfMPRs= Integer.parseInt(messageContent.substring(0, messageContent.indexOf('$')));
    messageContent=messageContent.substring(messageContent.indexOf('$') + 1);
    C=messageContent.substring(0, messageContent.indexOf('$'));
    messageContent=messageContent.substring(messageContent.indexOf('$') + 1);
    for(int i=0; i<numberOf1HopNeighbours;i++){
      // insertFirst reverses the order, so neighbours a then b end up with b first, and
      // updateMessage would write them back as b$a$.
      oneHopNeighbours.insertFirst(new SMURFNode(new URL(messageContent.substring(0, messageContent.indexOf('$')))));
      messageContent=messageContent.substring(messageContent.indexOf('$') + 1);
    }
    for(int i=0;i<numberOfMPRs;i++){
      MPRs.insertFirst(new SMURFNode(new URL(messageContent.substring(0, messageContent.indexOf('$')))));
      messageContent=messageContent.substring(messageContent.indexOf('$') + 1);
    }
  }

  private void updateMessage(){
    String informationString = sequence+"$";
    informationString += reluctanceValue +"$";
    // Counts come from the current list sizes, not from the parsed count fields, which no setter
    // updates.
    informationString += oneHopNeighbours.getSize()+"$";
    informationString += MPRs.getSize()+"$";
    informationString += C+"$";
    informationString += addressesOf(oneHopNeighbours);
    informationString += addressesOf(MPRs);
    setData((type + " " + informationString).getBytes());
  }

  /**
   * Walks the list from its first link, appending each node's address followed by '$'; it is
   * package-visible, so SMURFUpdateAdvertisement reuses it.
   */
  static String addressesOf(LinkedList nodes){
    String s = "";
    for(Link node = nodes.getFirst(); node != null; node = node.getNext()){
      s += ((SMURFNode)node).getAddress()+"$";
    }
    return s;
  }
  
  public String getC() {
    return C;
  }

  public void setC(String c) {
    C = c;
    updateMessage();
  }

  /**
   * Returns the field itself; edits to that list do not reach the message data until a setter
   * calls updateMessage.
   */
  public LinkedList getMPRs() {
    return MPRs;
  }

  public void setMPRs(LinkedList mprs) {
    MPRs = mprs;
    updateMessage();
  }

  public LinkedList getOneHopNeighbours() {
    return oneHopNeighbours;
  }

  public void setOneHopNeighbours(LinkedList oneHopNeighbours) {
    this.oneHopNeighbours = oneHopNeighbours;
    updateMessage();
  }

  public String getReluctanceValue() {
    return reluctanceValue;
  }

  public void setReluctanceValue(String reluctanceValue) {
    this.reluctanceValue = reluctanceValue;
    updateMessage();
  }

  public String getSequence() {
    return sequence;
  }

  public void setSequence(String sequence) {
    this.sequence = sequence;
    updateMessage();
  }
}
