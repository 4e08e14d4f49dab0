/*
 * Sink whose consume does nothing, so every command delivered here is dropped.
 */
package ist.palcom.services.communication.rascal.mal;

import jade.core.Sink;
import jade.core.VerticalCommand;

public class CommandTargetSink implements Sink {

  public void consume(VerticalCommand cmd) {
  }  

}
