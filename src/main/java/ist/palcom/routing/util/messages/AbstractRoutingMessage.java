/*
 * Turns a generic Message into the matching routing message subtype. It reads the payload's
 * leading word, the text before the first space, and compares it with each subclass's type
 * constant.
 */
package ist.palcom.routing.util.messages;

import ist.palcom.mal.Message;

import java.util.Arrays;

public abstract class AbstractRoutingMessage extends Message {
    
    
  public AbstractRoutingMessage(byte[] information) {
    super(information);
  }
  
  public static AbstractRoutingMessage getRoutingMessage(Message message){
    byte[] data = new byte[message.getTotalLength()];
    message.write(data, 0);
    
    String s = "";
    int index = -1;
    // The payload is taken to be the last getDataLength() bytes of what write produces, so offset
    // skips the header bytes in front of it.
    int offset = message.getTotalLength() - message.getDataLength();
    
    for(int i=offset; i<data.length; i++){
      char c = (char)data[i];
      if(c==' '){
        break;
      }else{
        s += c;
      }
    }
    
    String msgType = s;
    
    if(DSDVRoutingMessage.type.equals(msgType)){
      return DSDVRoutingMessage.unmarshall(message);
    }
    else if(DSDVUpdateMessage.type.equals(msgType)){
      return DSDVUpdateMessage.unmarshall(message);
    }
    else if(SMURFFullAdvertisement.type.equals(msgType)){
      // The SMURF constructors receive only the bytes after the type word and its space, and they
      // put that prefix back themselves.
      return new SMURFFullAdvertisement(Arrays.copyOfRange(data, offset + s.length() + 1, data.length));
    }
    else if(SMURFUpdateAdvertisement.type.equals(msgType)){
      return new SMURFUpdateAdvertisement(Arrays.copyOfRange(data, offset + s.length() + 1, data.length));
    }
    else if(PongMessage.type.equals(msgType)){
      return PongMessage.unmarshall(message);
    }
    else if(BootstrapMessage.type.equals(msgType)){
      return BootstrapMessage.unmarshall(message);
    }
    else if(PingMessage.type.equals(msgType)){
      return PingMessage.unmarshall(message);
    }

    else{
      // An unknown or missing type word yields null rather than an exception.
      return null;
    }
  }

}
