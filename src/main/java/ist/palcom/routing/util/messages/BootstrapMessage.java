/*
 * Builds and parses the "boot" message, whose payload is the text "boot <urn> <selector>" carrying
 * a routing URN and selector. The constructor writes that text as the message data, and unmarshall
 * reads it back from a received Message.
 */
package ist.palcom.routing.util.messages;

import ist.palcom.mal.Message;
import ist.palcom.resource.descriptor.Selector;
import ist.palcom.resource.descriptor.URN;

public class BootstrapMessage extends AbstractRoutingMessage {
  public static final String type = "boot";
  private URN routingURN;
  private Selector routingSelector;

  public BootstrapMessage(URN routingURN, Selector routingSelector){
    super((type+" "+routingURN+" "+routingSelector).getBytes());
    this.routingURN = routingURN;
    this.routingSelector = routingSelector;
  }
  
  public URN getRoutingURN(){
    return routingURN;
  }
  
  public Selector getRoutingSelector(){
    return routingSelector;
  }
  
  public static BootstrapMessage unmarshall(Message message) throws IllegalArgumentException {
    byte[] data = new byte[message.getTotalLength()];
    message.write(data, 0);
    
    String s = "";
    // Offset marks where the payload starts within the written bytes, and each payload byte
    // becomes one char.
    int offset = message.getTotalLength() - message.getDataLength();
    
    for(int i=offset; i<data.length; i++){
      s += (char)data[i];
    }
    
    if(s.startsWith(type)){
      int i = s.indexOf(" ");
      i++;
      // The URN runs from just after the first space to the second space; without a second space
      // the payload has no selector and is rejected.
      int j = s.indexOf(" ", i);
      if(j < 0){
        throw new IllegalArgumentException("Input message was not a BootstrapMessage");
      }
      URN newRoutingURN = new URN(s.substring(i, j));
      j++;
      // Everything after the second space, spaces included, becomes the selector.
      Selector newRoutingSelector = new Selector(s.substring(j));
      
      return new BootstrapMessage(newRoutingURN, newRoutingSelector);
      
    }
    else{
      throw new IllegalArgumentException("Input message was not a BootstrapMessage");
    }
  }
}
