/*
 * Carries a DSDV table update from a sender as the payload "update <senderURN> <senderSelector>
 * <table>". The table text comes from marshall() and is read back through DSDVTable.unmarshall.
 */
package ist.palcom.routing.util.messages;

import ist.palcom.mal.Message;
import ist.palcom.resource.descriptor.Selector;
import ist.palcom.resource.descriptor.URN;
import ist.palcom.routing.util.DSDVTable;

public class DSDVUpdateMessage extends AbstractRoutingMessage {
  
  public static final String type = "update";
  
  private DSDVTable update;
  private URN dsdvSenderURN;
  private Selector dsdvSenderSelector;

  public DSDVUpdateMessage(URN dsdvSenderURN, Selector dsdvSenderSelector, DSDVTable update){
    super((type+" "+dsdvSenderURN+" "+dsdvSenderSelector+" "+update.marshall()).getBytes());
    this.dsdvSenderURN = dsdvSenderURN;
    this.dsdvSenderSelector = dsdvSenderSelector;
    this.update = update;
  }
  
  public URN getDSDVSenderURN(){
    return dsdvSenderURN;
  }
  
  public Selector getDSDVSenderSelector(){
    return dsdvSenderSelector;
  }
  
  public DSDVTable getUpdateDSDVTable(){
    return update;
  }
  
  public static DSDVUpdateMessage unmarshall(Message message) throws IllegalArgumentException {
    byte[] data = new byte[message.getTotalLength()];
    message.write(data, 0);
    
    String tmpData = "";
    String msgtype = "";
    String senderURN = "";
    String senderSelector = "";
    String dsdvTable = "";
    
    int offset = message.getTotalLength() - message.getDataLength();
    
    for(int i=offset; i<data.length; i++){
      char tmp = (char)data[i];
      // The first three spaces end the type, URN and selector tokens. Any later space is dropped
      // rather than appended, so the table text reaches DSDVTable.unmarshall with its spaces
      // removed.
      if(tmp==' '){
        if(msgtype.length()==0){
          msgtype = tmpData;
          tmpData = "";
        }
        else if(senderURN.length()==0){
          senderURN = tmpData;
          tmpData = "";
        }
        else if(senderSelector.length()==0){
          senderSelector = tmpData;
          tmpData = "";
        }
      }
      else{
        tmpData += tmp;
      }
    }
    
    // Whatever follows the third space becomes the table; with fewer spaces, the fields not yet
    // reached stay empty strings.
    dsdvTable = tmpData;
    
    // Only the type token is checked before the message is built, and a mismatch throws.
    if(msgtype.startsWith(type)){
      
      DSDVTable table = DSDVTable.unmarshall(dsdvTable);
      
      return new DSDVUpdateMessage(new URN(senderURN), new Selector(senderSelector), table);
      
    }
    else{
      throw new IllegalArgumentException("Input message was not an UpdateMessage");
    }
  }
}
