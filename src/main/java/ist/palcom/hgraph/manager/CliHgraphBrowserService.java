/*
 * A console browser that lets a user walk and edit the graph held by a remote hgraph manager by
 * typing commands on standard input. The console thread turns each line into one outgoing PalCom
 * command, records which request is outstanding in pendingEvent and sets its pending flag.
 * CommandThread receives the incoming "return value" and "return live view" commands, prints them,
 * and, for a successful cd, moves currentPath to pendingPath. Both threads share currentPath,
 * pendingPath, pendingEvent and the console thread's pending flag. start must run before any
 * connection is reported, because connectionCreated uses the console thread that start creates.
 */
package ist.palcom.hgraph.manager;

import ist.palcom.connections.Connection;
import ist.palcom.device.DeviceContext;
import ist.palcom.device.GenericDevice;
import ist.palcom.discovery.CommandEvent;
import ist.palcom.palcomthreads.PalcomPriorityThread;
import ist.palcom.resource.descriptor.Command;
import ist.palcom.resource.descriptor.DeviceID;
import ist.palcom.resource.descriptor.LocalSID;
import ist.palcom.resource.descriptor.Param;
import ist.palcom.resource.descriptor.ServiceID;
import ist.palcom.resource.descriptor.ServiceInstanceID;
import ist.palcom.resource.descriptor.ServiceProxy;
import ist.palcom.services.AbstractService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/*
 * A small command line browser service used to scan the hgraph manager.
 */
public class CliHgraphBrowserService extends AbstractService {

    /**
     * Null until start runs; connectionCreated and CommandThread both reach the console thread
     * through this field.
     */
    protected CliThread cliThread;
    private CommandThread commandThread;
    /**
     * The browse path shown as the prompt and sent with most commands; "##" is the root, and
     * relative cd targets and ".." are worked out from it.
     */
    private String currentPath = "##";
    /**
     * Target of the cd now in flight; it becomes currentPath only when the reply text is exactly
     * "true".
     */
    private String pendingPath = "";
    /**
     * Name of the request awaiting a reply, with the empty string meaning none; CommandThread uses
     * it to decide how to handle the next "return value".
     */
    private String pendingEvent = "";
    

    /**
     * Passes the proxy from createServiceProxy and a LocalSID made from this device's ID and a
     * fresh local SID string to the base service.
     */
    public CliHgraphBrowserService(DeviceContext deviceContext) throws IOException {
        super(deviceContext, "Cli Hgraph Browser service", true, true, (byte) 49, "P1",
                true, "1", "Cli hgraph browser service", createServiceProxy("clihgraphbrowserservice"),
                new LocalSID(deviceContext.getDeviceInfo().getDeviceID(),
                        deviceContext.getNewLocalSIDString()));
        // A ServiceID built from fixed values; its instance number below comes from the device
        // context, so each construction asks the context for a new one.
        ServiceID serviceID = new ServiceID(
                new DeviceID("X:1"),
                "TF23",
                new DeviceID("X:1"),
                "TF23",
                null, null, null, null);
        this.setServiceInstanceID(new ServiceInstanceID(deviceContext.getDeviceInfo().getDeviceID(), serviceID, deviceContext.getNewInstanceNumber(serviceID)));
    }

    /**
     * Order matters: the reply thread is scheduled and registered for incoming commands before the
     * console thread can send anything, so the first reply has a receiver.
     */
    @Override
    public void start() throws IOException {
        super.start();
        this.commandThread = new CommandThread();
        this.context.getScheduler().scheduleThread(this.commandThread);
        this.getServiceProxy().addInCommandReceiver(this.commandThread);
        this.cliThread = new CliThread();
        this.cliThread.start();
    }

    /**
     * Only the scheduled command thread is killed; the console thread keeps running until it reads
     * end of input.
     */
    @Override
    public void stop() {
        this.context.getScheduler().kill(this.commandThread);
        
    }
    
    /**
     * Reads cliThread, so this is only valid after start has created it.
     */
    @Override
    protected void connectionCreated(Connection conn) {
        // The first connection flips the connected flag on; later connections leave it set.
        if (!this.cliThread.connected)
            this.cliThread.toggleConnected();
    }
    
    /**
     * Loops forever on the scheduler's event queue; each event is cast to CommandEvent and matched
     * on its command ID, and IDs other than the two handled ones are dropped.
     */
    private class CommandThread extends PalcomPriorityThread {
        @Override
        public void run() {
            while (true) {
                // Blocks until the proxy delivers an incoming command.
                CommandEvent event = (CommandEvent) this.waitEvent();
                //**************RETURN VALUE**************
                
                if (event.getCommand().getID().equals("return value")) {
                    byte[] output = event.getCommand().getParam("return value").getData();
                    // A reply without data is ignored and pending is left set, so the console
                    // waits until its timeout.
                    if (output != null) {
                        System.out.println();
                        //**************RETURNVALUE OF DIR**************
                        if (pendingEvent.equals("dir")) {
                            pendingEvent = "";
                            System.out.println(new String(output));
                            cliThread.togglePending();
                        }
                        //**************RETURNVALUE OF CD**************
                        else if (pendingEvent.equals("cd")) {
                            pendingEvent = "";
                            // The manager validates the path; any reply other than the exact text
                            // "true" leaves currentPath unchanged.
                            if (new String(output).equals("true")) {
                                currentPath = pendingPath;
                            } else {
                                System.out.println("Error: could not find dir");
                            }  
                            // Clearing pending lets the console thread leave its wait loop and
                            // show the prompt again.
                            cliThread.togglePending();
                        } 
                        //**************RETURNVALUE OF SETNAME**************
                        else if (pendingEvent.equals("setname")) {
                            pendingEvent = "";
                            System.out.println(new String(output));
                            cliThread.togglePending();
                        } 
                        else if (pendingEvent.equals("set live view")) {
                            pendingEvent = "";
                            System.out.println(new String(output));
                            cliThread.togglePending();
                        }
                        else if (pendingEvent.equals("unset live view")) {
                            pendingEvent = "";
                            System.out.println(new String(output));
                            cliThread.togglePending();
                        }
                        //**************RETURNVALUE OF NEWNODE**************
                        else if (pendingEvent.equals("newnode")) {
                            pendingEvent = "";
                            System.out.println(new String(output));
                            cliThread.togglePending();
                        }
                        //**************RETURNVALUE OF REMOVENODE**************
                        else if (pendingEvent.equals("removenode")) {
                            pendingEvent = "";
                            System.out.println(new String(output));
                            cliThread.togglePending();
                        } 
                        //**************UNKNOWN**************
                        else {
                            // pending is not cleared here, so an unmatched reply never releases a
                            // waiting prompt; the console's timeout does that.
                            System.out.println("Unprovoked event");
                        }
                    }
                } 
                
                //**************RETURN VALUE LIVE VIEW**************
                
                else if (event.getCommand().getID().equals("return live view")) {
                    // Missing parameter data is printed as the text "null" instead of failing.
                    byte[] path = event.getCommand().getParam("path").getData();
                    byte[] command = event.getCommand().getParam("command").getData();
                    byte[] value = event.getCommand().getParam("value").getData();
                    System.out.println("Live view on " + (path == null ? null : new String(path))
                            + " updated: " + (command == null ? null : new String(command)) + ":");
                    System.out.println(value == null ? null : new String(value));
                }
            }
        }
    }

    /**
     * Reads one line at a time and sends at most one command before waiting for its reply or a
     * timeout, so pendingEvent always names a single request.
     */
    private class CliThread extends Thread {
        /**
         * Set when a command is sent and cleared by the reply handler, the timeout or RESET; the
         * prompt is not shown while it is set.
         */
        private boolean pending = false;
        private int pendingCtr = 0;
        private boolean connected = false;

        /**
         * Flips instead of setting, so each caller must know the current state: the console flips
         * it on before sending, and the reply path flips it off.
         */
        public void togglePending() {
            if (pending)
                pending = false;
            else
                pending = true;
        }
        
        public void toggleConnected() {
            if (connected)
                connected = false;
            else
                connected = true;
        }
        
        @Override
        public void run() {
            
            // Standard input is wrapped once for the life of the thread; closing it ends the loop
            // through the null check after readLine.
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    System.in));
            
            String cmd;
            try {
                while (true) {
                    // Polls once a second until connectionCreated sets connected; later
                    // connection events leave it set.
                    if (!connected) {
                        System.out.println("Waiting for connection...");
                        try {
							sleep(1000);
						} catch (InterruptedException e) {
						}
                        continue;
                    }
                    // Waits at most about 11 polls of 500 ms (pendingCtr 0 to 10), roughly 5.5 s,
                    // then prints a timeout, clears pending and pendingEvent and shows the prompt;
                    // a late reply is then reported as unprovoked.
                    while (pending) {
                        if (pendingCtr <= 10) {
                            try {
                                pendingCtr++;
                                sleep(500);
                            } catch (InterruptedException e) {
                            }
                        } else {
                            System.out.println();
                            System.out.println("Command timed out!");
                            pendingCtr = 0;
                            pendingEvent = "";
                            pending = false;
                            break;
                        }
                    }

                    // Resets the counter after a reply arrives early, so the next command gets the
                    // full wait.
                    pendingCtr = 0;
                    System.out.print(currentPath);
                    System.out.print(" > ");
                    cmd = reader.readLine();
                    // End of input stops the console thread without sending anything.
                    if (cmd == null)
                        return;

                    //**************CD**************
                    if (cmd.startsWith("cd ") && !cmd.equals("cd ")) {
                        this.togglePending();
                        pendingEvent = "cd";
                        //cd {path} will change the local browse path for the user,
                        //but the hgraphmanager will validate the action as a return value
                        String path = cmd.substring(3);

                        //**************COMPLETE PATH**************
                        //"#elva#outputs" "#elva" "#outputs"
                        if (path.startsWith("#")) {
                            // A path starting with "#" is taken as absolute and sent unchanged.
                            pendingPath = path;
                        } else {
                            //**************GO UP**************
                            if (path.equals("..")) {
                                //follow tree up
                                String[] sPath = currentPath.split("#");
                                // Worked example for "##elva#outputs": split gives ["", "",
                                // "elva", "outputs"], i is 2, j is 3, the loop adds nothing and
                                // sPath[2] is appended, giving "##elva". For "#elva" split gives
                                // two elements, so the error is printed instead.
                                if (!currentPath.equals("##") &&
                                        !(currentPath.startsWith("##") && sPath.length == 2) &&
                                        !(currentPath.startsWith("#") && sPath.length == 2)) {
                                    // i skips the empty elements that the leading "#" or "##"
                                    // produce; j indexes the last name, and a trailing "#" moves
                                    // it back one more.
                                    int i = 0;
                                    int j = sPath.length-1;
                                    if (currentPath.startsWith("##")) {
                                        pendingPath = "##";
                                        i=2;
                                    } else if (currentPath.startsWith("#")) {
                                        pendingPath = "#";
                                        i=1;
                                    }
                                    // For "##elva#" split drops the trailing empty element, giving
                                    // ["", "", "elva"]; j becomes 1 and sPath[0], which is empty,
                                    // is appended, so the parent is "##".
                                    if (currentPath.endsWith("#"))
                                        j-=1;
                                    // Copies every name except the last, each followed by "#"; for
                                    // "##a#b#c" this builds "##a#" and then appends "b".
                                    for (int ii = i; ii < j-1; ii++) {
                                        pendingPath += sPath[ii];
                                        pendingPath += "#";
                                    }
                                    pendingPath += sPath[j-1];
                                } else 
                                    System.out.println("Error: could not find dir");
                            } else if (currentPath.equals("##") || currentPath.endsWith("#")) {
                                // The root and any path ending in "#" already end with a
                                // separator, so "##" plus "elva" gives "##elva".
                                pendingPath = currentPath + path;
                            } else {
                                 // Otherwise a separator is added: "##elva" plus "outputs" gives
                                 // "##elva#outputs".
                                 pendingPath = currentPath + "#" + path;
                            }
                        }
                        // Sent even after the ".." error message, in which case pendingPath keeps
                        // whatever value it already had.
                        Command outCmd = (Command) getServiceProxy().findItem("cd");
                        outCmd.getParam("directory path").setData(
                                pendingPath.getBytes());
                        outCmd.invoke();

                    //**************DIR**************    
                    } else if (cmd.equals("dir")) {
                        this.togglePending();
                        pendingEvent = "dir";
                        Command outCmd = (Command) getServiceProxy().findItem(
                                "dir");
                        outCmd.getParam("directory path").setData(
                                currentPath.getBytes());
                        outCmd.invoke();
        
                    //**************DIR FULL**************
                    } else if (cmd.equals("dirfull")) {
                        this.togglePending();
                        // All three listing variants share pendingEvent "dir", because their
                        // replies are handled the same way: printed and pending cleared.
                        pendingEvent = "dir";
                        Command outCmd = (Command) getServiceProxy().findItem(
                                "dir full");
                        outCmd.getParam("directory path").setData(
                                currentPath.getBytes());
                        outCmd.invoke();
                        
                    //**************DIR RECURSIVELY**************
                    } else if (cmd.equals("dirrecursively")) {
                        this.togglePending();
                        pendingEvent = "dir";
                        Command outCmd = (Command) getServiceProxy().findItem(
                                "dir recursively");
                        outCmd.getParam("directory path").setData(
                                currentPath.getBytes());
                        outCmd.invoke();
                        
                    //******************NEW NODE******************
                     } else if (cmd.startsWith("newnode ")) {
                        this.togglePending();
                        // Everything after "newnode " is the name, spaces included; "newnode "
                        // alone sends an empty name.
                        String name = cmd.substring(8);
                        pendingEvent = "newnode";
                        Command outCmd = (Command) getServiceProxy().findItem(
                                "new node");
                        outCmd.getParam("directory path").setData(
                                currentPath.getBytes());
                        outCmd.getParam("node name").setData(name.getBytes());
                        outCmd.invoke();
                        
                     //******************SET LIVE VIEW******************
                     } else if (cmd.startsWith("set live view ")) {
                        this.togglePending();
                        // Only currentPath is sent with this command; the text after the prefix is
                        // read into newPath, which is not passed to the command.
                        String newPath = cmd.substring(14);
                        pendingEvent = "set live view";
                        Command outCmd = (Command) getServiceProxy().findItem(
                                "set live view");
                        outCmd.getParam("directory path").setData(
                                currentPath.getBytes());
                        outCmd.invoke();
                        
                    //******************UNSET LIVE VIEW******************
                     } else if (cmd.startsWith("unset live view ")) {
                        this.togglePending();
                        String newPath = cmd.substring(16);
                        pendingEvent = "unset live view";
                        Command outCmd = (Command) getServiceProxy().findItem(
                                "unset live view");
                        outCmd.getParam("directory path").setData(
                                currentPath.getBytes());
                        outCmd.invoke();
                        
                     //******************REMOVE NODE******************
                     } else if (cmd.startsWith("removenode ")) {
                        this.togglePending();
                        String name = cmd.substring(11);
                        pendingEvent = "removenode";
                        Command outCmd = (Command) getServiceProxy().findItem(
                                "remove node");
                        outCmd.getParam("directory path").setData(
                                currentPath.getBytes());
                        outCmd.getParam("node name").setData(name.getBytes());
                        outCmd.invoke();
                        
                    //**************SETNAME**************
                    } else if (cmd.startsWith("setname ")) {
                        // Splitting on single spaces means exactly two names with one space
                        // between each token; extra words or doubled spaces print help and send
                        // nothing.
                        String[] sPath = cmd.split(" ");
                        if (sPath.length == 3) {
                            this.togglePending();
                            String oldName = sPath[1];
                            String newName = sPath[2];
                            pendingEvent = "setname";
                            Command outCmd = (Command) getServiceProxy().findItem(
                                    "set name");
                            outCmd.getParam("directory path").setData(
                                    currentPath.getBytes());
                            outCmd.getParam("old name").setData(oldName.getBytes());
                            outCmd.getParam("new name").setData(newName.getBytes());
                            outCmd.invoke();
                        } else
                            printHelp();
                        
                    //**************SET TO DEFAULT**************
                    } else if (cmd.equals("RESET")) {
                        // pending is always false at this point, because the wait loop above has
                        // ended, so the two toggles leave it false; only the path and request
                        // state are reset, and nothing is sent.
                        this.togglePending();
                        currentPath = "##";
                        pendingPath = "";
                        pendingEvent = "";
                        pendingCtr = 0;
                        this.togglePending();
                        
                    //**************PRINT THE HELP**************
                    } else
                        printHelp();

                }
            } catch (IOException e) {
                System.err.println("IO error when reading from stdin.");
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Shown for unrecognised input and malformed setname lines; the live view commands are not
     * listed.
     */
    private void printHelp() {
        System.out.println("Valid commands are:");
        System.out.println(" RESET\t\tResets cli browser to point to root with no pending commands");
        System.out.println(" cd <path>\t\tCall directory");
        System.out.println(" dir\t\tList directory contents");
        System.out.println(" dirfull\t\tList full directory contents");
        System.out.println(" dirrecursively\t\tList directory contents recursively");
        System.out.println(" newnode <name>\t\tCreate and add new node named <name>");
        System.out.println(" removenode <name>\t\tRemove node named <name>");
        System.out.println(" setname <oldname> <newname>\t\tSets name of <oldname> to <newname>");
    }

    /**
     * Declares nine "out" commands, which the console fills and invokes by ID through findItem,
     * and two "in" commands, which the reply thread reads by parameter name; those IDs and names
     * must match the strings used elsewhere in this class.
     */
    private static ServiceProxy createServiceProxy(String id) {
        ServiceProxy tmp = new ServiceProxy(id);

        Command cd = new Command("cd", "out");
        cd.addParamAndInfo(new Param("directory path", "text/plain"));
        Command dir = new Command("dir", "out");
        dir.addParamAndInfo(new Param("directory path", "text/plain"));
        Command dirFull = new Command("dir full", "out");
        dirFull.addParamAndInfo(new Param("directory path", "text/plain"));
        Command setLiveView = new Command("set live view", "out");
        setLiveView.addParamAndInfo(new Param("directory path", "text/plain"));
        Command unsetLiveView = new Command("unset live view", "out");
        unsetLiveView.addParamAndInfo(new Param("directory path", "text/plain"));
        Command dirRecursively = new Command("dir recursively", "out");
        dirRecursively.addParamAndInfo(new Param("directory path", "text/plain"));
        Command newNode = new Command("new node", "out");
        newNode.addParamAndInfo(new Param("directory path", "text/plain"));
        newNode.addParamAndInfo(new Param("node name", "text/plain"));
        Command removeNode = new Command("remove node", "out");
        removeNode.addParamAndInfo(new Param("directory path", "text/plain"));
        removeNode.addParamAndInfo(new Param("node name", "text/plain"));
        Command setName = new Command("set name", "out");
        setName.addParamAndInfo(new Param("directory path", "text/plain"));
        setName.addParamAndInfo(new Param("old name", "text/plain"));
        setName.addParamAndInfo(new Param("new name", "text/plain"));
        // Replies to all out commands share it and are told apart by pendingEvent; live view
        // updates come in "return live view".
        Command returnValue = new Command("return value", "in");
        // The reply body is read as raw bytes and turned into a String with the platform charset.
        returnValue.addParamAndInfo(new Param("return value", "text/plain"));
        // Pushed updates carry the watched path, the command that changed it and the new value,
        // all printed without touching pending.
        Command returnLiveView = new Command("return live view", "in");
        returnLiveView.addParamAndInfo(new Param("path", "text/plain"));
        returnLiveView.addParamAndInfo(new Param("command", "text/plain"));
        returnLiveView.addParamAndInfo(new Param("value", "text/plain"));

        tmp.addControlItemAndInfo(setLiveView);
        tmp.addControlItemAndInfo(unsetLiveView);
        tmp.addControlItemAndInfo(cd);
        tmp.addControlItemAndInfo(dir);
        tmp.addControlItemAndInfo(dirRecursively);
        tmp.addControlItemAndInfo(dirFull);
        tmp.addControlItemAndInfo(newNode);
        tmp.addControlItemAndInfo(removeNode);
        tmp.addControlItemAndInfo(setName);
        tmp.addControlItemAndInfo(returnValue);
        tmp.addControlItemAndInfo(returnLiveView);

        return tmp;
    }

    /**
     * Builds a standalone device, registers the service at device level and starts it before
     * running the device; stop is only reached after genDev.run() returns.
     */
    public static void main(String[] args) {
        try {
            DeviceID deviceID = new DeviceID("X:clihgraphbrowserdevice");
            GenericDevice genDev = new GenericDevice(deviceID, "cliHgraphBrowserDevice");
            CliHgraphBrowserService service = new CliHgraphBrowserService(genDev.getDeviceContext());
            genDev.getDeviceContext().addServiceAtDeviceLevel(service);
            service.start();
            genDev.run();
            service.stop();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
