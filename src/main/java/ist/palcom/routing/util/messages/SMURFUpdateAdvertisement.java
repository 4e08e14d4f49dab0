/*
 * Holds an incremental SMURF advertisement, laid out like the full one but with a third list of
 * lost nodes. Its data is "SMURFUpdateAdvertisement " followed by
 * sequence$reluctance$neighbourCount$mprCount$lostCount$C$, then the '$'-terminated addresses of
 * neighbours, MPRs and lost nodes in that order. One constructor builds the message from values
 * and the other parses received field text. Each setter rewrites the data through updateMessage.
 */
package ist.palcom.routing.util.messages;

import ist.palcom.collections.LinkedList;
import ist.palcom.resource.descriptor.URL;
import ist.palcom.routing.util.SMURFNode;

public class SMURFUpdateAdvertisement extends AbstractRoutingMessage{

  public static final String type = "SMURFUpdateAdvertisement";
  private String sequence="0";
  private String reluctanceValue="0";
  private int numberOf1HopNeighbours;
  private int numberOfMPRs;
  private int numberOfLost;
  private String C="none";
  private LinkedList oneHopNeighbours= new LinkedList();
  private LinkedList lost = new LinkedList();
  private LinkedList MPRs = new LinkedList();


  public SMURFUpdateAdvertisement(String sequence, String reluctnaceValue, String C, LinkedList oneHopNeighbours, LinkedList MPRs, LinkedList lost){
    // The data set here is replaced by updateMessage at the end of this constructor, once every
    // field is assigned.
    super(type.getBytes());
    this.sequence = sequence;
    this.reluctanceValue = reluctnaceValue;
    this.C = C;
    this.oneHopNeighbours = oneHopNeighbours;
    this.MPRs = MPRs;
    this.lost = lost;
    // This call must come after the assignments, since it reads the fields and the list sizes.
    updateMessage();
  }

  /**
   * Expects the text after the type word and its space, as AbstractRoutingMessage supplies it.
   * Example: "5$1$1$0$1$c$a$z$" gives sequence "5", reluctance "1", C "c", neighbour a, no MPRs
   * and lost node z.
   */
  public SMURFUpdateAdvertisement(byte[] information){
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
    // The three counts decide how many addresses each loop below takes, so they must match the
    // addresses that follow; a non-numeric count makes Integer.parseInt throw.
    numberOfLost= Integer.parseInt(messageContent.substring(0, messageContent.indexOf('$')));
    messageContent=messageContent.substring(messageContent.indexOf('$') + 1);
    C=messageContent.substring(0, messageContent.indexOf('$'));
    messageContent=messageContent.substring(messageContent.indexOf('$') + 1);
    for(int i=0; i<numberOf1HopNeighbours;i++){
      oneHopNeighbours.insertFirst(new SMURFNode(new URL(messageContent.substring(0, messageContent.indexOf('$')))));
      messageContent=messageContent.substring(messageContent.indexOf('$') + 1);
    }
    for(int i=0;i<numberOfMPRs;i++){
      MPRs.insertFirst(new SMURFNode(new URL(messageContent.substring(0, messageContent.indexOf('$')))));
      messageContent=messageContent.substring(messageContent.indexOf('$') + 1);
    }
    // Like the other lists, insertFirst leaves the lost nodes in reverse of their order in the
    // text.
    for(int i=0;i<numberOfLost;i++){
      lost.insertFirst(new SMURFNode(new URL(messageContent.substring(0, messageContent.indexOf('$')))));
      messageContent=messageContent.substring(messageContent.indexOf('$') + 1);
    }
  }

  private void updateMessage(){
    String informationString = sequence+"$";
    informationString += reluctanceValue +"$";
    informationString += oneHopNeighbours.getSize()+"$";
    informationString += MPRs.getSize()+"$";
    // Counts are taken from the list sizes at write time; the numberOf fields, set only by
    // parsing, are not consulted.
    informationString += lost.getSize()+"$";
    informationString += C+"$";
    informationString += SMURFFullAdvertisement.addressesOf(oneHopNeighbours);
    informationString += SMURFFullAdvertisement.addressesOf(MPRs);
    // Lost addresses come last, matching the order in which the parsing constructor reads them.
    informationString += SMURFFullAdvertisement.addressesOf(lost);
    setData((type + " " + informationString).getBytes());
  }
  
  public String getC() {
    return C;
  }

  public void setC(String c) {
    C = c;
    updateMessage();
  }

  /**
   * Returns the live list; changes to it reach the message data only after a setter runs.
   */
  public LinkedList getLost() {
    return lost;
  }

  public void setLost(LinkedList lost) {
    this.lost = lost;
    updateMessage();
  }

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
