/*
 * Drives a tile's LEDs from an incoming setled command whose text parameter lists one integer per
 * LED. ActionThread parses those integers into the state array and calls updateLEDs, which pushes
 * each state to the tile and repaints it. Blinking works by toggling on periodic events, which
 * updateLEDs enables while any LED blinks and disables once none does. start schedules the thread
 * before starting the service, and stop terminates it first.
 */
package ist.palcom.services.tilessimulator.services;

import ist.palcom.device.DeviceContext;
import ist.palcom.discovery.CommandEvent;
import ist.palcom.palcomthreads.Event;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.palcomthreads.PeriodicEvent;
import ist.palcom.resource.descriptor.Command;
import ist.palcom.resource.descriptor.DeviceID;
import ist.palcom.resource.descriptor.LocalSID;
import ist.palcom.resource.descriptor.Param;
import ist.palcom.resource.descriptor.ServiceID;
import ist.palcom.resource.descriptor.ServiceInstanceID;
import ist.palcom.resource.descriptor.ServiceProxy;
import ist.palcom.services.AbstractService;
import ist.palcom.services.tilessimulator.Tile;

import java.io.IOException;
import java.util.StringTokenizer;

public class LEDService extends AbstractService{

  private Tile tile;

  private ActionThread actionThread;

  public static int BLINK_INTERVAL = 50;
  /**
   * Mirrors whether periodic events are on, so updateLEDs switches them only when blinking starts
   * or stops.
   */
  private boolean periodicEventsEnabled = false;

  public static enum LedState {
    OFF,
    ON,
    BLINK,
    UNDEFINED;

    /**
     * Maps 0, 1 and 2 to OFF, ON and BLINK; any other value gives UNDEFINED, which updateLEDs
     * leaves untouched.
     */
    static LedState fromInt(int i) {
      switch (i) {
        case 0:
          return OFF;
        case 1:
          return ON;
        case 2:
          return BLINK;
      }
      return UNDEFINED;
    }
  }

  /**
   * One state per LED of the tile, indexed by LED number.
   */
  private LedState[] state = new LedState[] {LedState.OFF,LedState.OFF,LedState.OFF,LedState.OFF};

  public LEDService(DeviceContext context, Tile tile) throws IOException {
    super(
            context,
            "LEDService",               //serviceType
            true,                       //wireless
            false,                      //encryption
            (byte)0x31,                 //version
            "P1",                       //authURL
            false,                      //logicallyClosed
            "1",                        //serviceCompleteness
            "Controls the LEDs on the tile",
            createServiceProxy(),
            new LocalSID(context.getDeviceInfo().getDeviceID(),
                         context.getNewLocalSIDString()));

    ServiceID ledServiceID = new ServiceID(
            new DeviceID("X:1"), //devicetype
            "TF45", //ttfinitaiveID
            new DeviceID("X:1"), //ontology
            "TF45", //taxonomy ID
            null, null, null, null);
    setServiceInstanceID(new ServiceInstanceID(
            context.getDeviceInfo().getDeviceID(), //device
            ledServiceID,
            context.getNewInstanceNumber(ledServiceID)));

    this.tile = tile;

    actionThread = new ActionThread();
    // Makes incoming commands for this proxy reach ActionThread as CommandEvents through
    // waitEvent.
    getServiceProxy().addInCommandReceiver(actionThread);

  }

  public void start() throws IOException {
    context.getScheduler().scheduleThread(actionThread);
    super.start();
  }

  public void stop() throws IOException {
    actionThread.terminate();
    super.stop();
  }

  public static ServiceProxy createServiceProxy() {
    ServiceProxy sd = new ServiceProxy("leds");
    Command setLed = new Command("setled","in");
    // The parameter starts out with empty text.
    Param setLedParam = new Param("text","text/plain","".getBytes());
    setLed.addParamAndInfo(setLedParam);
    sd.addControlItemAndInfo(setLed);
    return sd;
  }

  private class ActionThread extends PalcomPriorityThread {
    public void run() {
      for (;;) {
        Event event = waitEvent();
        if (event instanceof CommandEvent) {
          CommandEvent ce = (CommandEvent)event;
          if ("setled".equals(ce.getCommand().getID())) {
            Param setLedParam = ce.getCommand().getParam("text");
            String cmd = new String(setLedParam.getData());
            StringTokenizer tk = new StringTokenizer(cmd);
            // Tokens fill LEDs from index 0: "1 0 2" sets LED 0 ON, LED 1 OFF and LED 2 BLINK and
            // leaves the rest as they were. Parsing stops once getLEDCount values are read, and a
            // non-numeric token makes parseInt throw.
            int i = 0;
            while ( tk.hasMoreTokens() ) {
              state[i++] = LedState.fromInt(Integer.parseInt(tk.nextToken()));
              if ( i>=tile.getLEDCount() ) break;
            }
            updateLEDs();
            continue;
          }
          else {
            // Any other command ID, like any unknown event type, throws and ends the thread's run.
            throw new RuntimeException("Command not understood");
          }
        }
        else if ( event instanceof PeriodicEvent ) {
          // Each periodic tick flips every blinking LED once, so a full on and off cycle takes two
          // intervals.
          updateLEDs();
          continue;
        }
        else {
          throw new RuntimeException("Event not understood: "
              + event.getClass().getName());
        }
      }
    }
  }

  private void updateLEDs() {
    boolean someonesBlinking = false;
    for (int i=0; i<state.length; i++) {
      switch(state[i]) {
        case OFF:
          tile.setLed(i, false);
          break;
        case ON:
          tile.setLed(i, true);
          break;
        case BLINK:
          tile.setLed(i, !tile.getLed(i));
          someonesBlinking = true;
          break;
      }
    }
    if ( someonesBlinking != periodicEventsEnabled ) {
      if ( someonesBlinking ) {
        actionThread.enablePeriodicEvents(BLINK_INTERVAL);
        periodicEventsEnabled = true;
      }
      else {
        actionThread.disablePeriodicEvents();
        periodicEventsEnabled = false;
      }
    }
    // One repaint after all LEDs are set.
    tile.repaint();
  }

}
