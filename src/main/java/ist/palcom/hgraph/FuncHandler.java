/*
 * Lets other nodes change a node's handlers, invokators and listeners by sending events to it.
 * handle checks the command name and the runtime type of the event's value together. It logs the
 * event through the inherited ring buffer only when both fit, then calls the matching add or
 * remove method on the node's FuncFunc. The event's source path is passed along, so the resulting
 * listener notification names the requester.
 */
package ist.palcom.hgraph;

public class FuncHandler extends AbstractHandler {
    public static final String name = "Functionality Handler";
    public static final String description = "Handles node functionality assets: Handlers, Invokators and Listeners";
    private Signature[] handlerSignatures;

    public static final String CMD_ADDLISTENER = "cmd_addlistener";
    public static final String CMD_ADDHANDLER = "cmd_addhandler";
    public static final String CMD_ADDINVOKATOR = "cmd_addinvokator";
    public static final String CMD_REMOVEINVOKATOR = "cmd_removeinvokator";
    public static final String CMD_REMOVELISTENER = "cmd_removelistener";
    public static final String CMD_REMOVEHANDLER = "cmd_removehandler";

    private HgraphNode node;
    /** Creates a new instance of FuncHandler */
    public FuncHandler(HgraphNode node) {
        super(name,description);
        this.node = node;
        // Six signatures, one per accepted command, each with a single parameter type: the object
        // to add, or a String name for a removal.
        handlerSignatures = new Signature[6];
        handlerSignatures[0] = new Signature(new String[] {"Listener"},CMD_ADDLISTENER,"");
        handlerSignatures[1] = new Signature(new String[] {"Invokator"},CMD_ADDINVOKATOR,"");
        handlerSignatures[2] = new Signature(new String[] {"Handler"},CMD_ADDHANDLER,"");
        handlerSignatures[3] = new Signature(new String[] {"String"},CMD_REMOVEHANDLER,"");
        handlerSignatures[4] = new Signature(new String[] {"String"},CMD_REMOVEINVOKATOR,"");
        handlerSignatures[5] = new Signature(new String[] {"String"},CMD_REMOVELISTENER,"");        
    }

 
    
    public Signature[] getSignatures(){
    	return handlerSignatures;
    }
    
    /**
     * @param event HgraphEvent
     */
    public void handle(HgraphEvent event) {
        // An event whose command is unknown or whose value has the wrong type falls through every
        // branch and is neither logged nor applied. Removal by name drops every entry carrying
        // that name.
        if(event.getCommand().equals(CMD_ADDLISTENER)&&(event.getValue().getValue() instanceof Listener)){
            super.handle(event);
            // The from path was set by FuncFunc.invoke to the sending node's path before the event
            // reached this handler.
            node.getFuncFunc().addListener((Listener)event.getValue().getValue(),event.getFromPath());
        }else{
            if(event.getCommand().equals(CMD_ADDHANDLER)&&(event.getValue().getValue() instanceof Handler)){
                super.handle(event);
                node.getFuncFunc().addHandler((Handler)event.getValue().getValue(),event.getFromPath());
            }else{
                if(event.getCommand().equals(CMD_ADDINVOKATOR)&&(event.getValue().getValue() instanceof Invokator)){
                    super.handle(event);
                    node.getFuncFunc().addInvokator((Invokator)event.getValue().getValue(),event.getFromPath());
                }else{
                    if(event.getCommand().equals(CMD_REMOVEINVOKATOR)&&(event.getValue().getValue() instanceof String)){
                        super.handle(event);
                        node.getFuncFunc().removeInvokator((String)event.getValue().getValue(),event.getFromPath());
                    }else{
                        if(event.getCommand().equals(CMD_REMOVELISTENER)&&(event.getValue().getValue() instanceof String)){
                            super.handle(event);
                            node.getFuncFunc().removeListener((String)event.getValue().getValue(),event.getFromPath());
                        }else{
                            if(event.getCommand().equals(CMD_REMOVEHANDLER)&&(event.getValue().getValue() instanceof String)){
                                super.handle(event);
                                node.getFuncFunc().removeHandler((String)event.getValue().getValue(),event.getFromPath());
                            }
                        }
                    }
                }
            }
        }

    }
}
