/*
 * Ponder2 managed object that turns policy commands into RASCAL control actions. The factory
 * creates an instance and initialises it, which sets up the liveness map and then runs execute.
 * execute copies the named command's XML attributes into a shared map. The matching private method
 * parses them and sends an AdaptContentAction, MMRestartAction or SetBearerAction through a new
 * SendAction. technologiesAlive persists across selectMM calls, so the bearer chosen depends on
 * every liveness report seen so far.
 */
package ist.palcom.services.communication.rascal.ponder;

import com.twicom.qdparser.Element;
import com.twicom.qdparser.TaggedElement;

import ist.palcom.services.communication.rascal.ponder.common.action.AdaptContentAction;
import ist.palcom.services.communication.rascal.ponder.common.action.MMRestartAction;
import ist.palcom.services.communication.rascal.ponder.common.action.SetBearerAction;
import ist.palcom.services.communication.rascal.ponder.common.service.SendAction;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.ponder2.ManagedObject;
import net.ponder2.ManagedObjectFactory;
import net.ponder2.Result;

/** Template for Ponder2 Managed Objects **/
public class RascalMO extends ManagedObject
{
  
    public static class Factory implements ManagedObjectFactory
    {
	/**
	 * Each command yields a fresh RascalMO that is already initialised from that same command.
	 */
	public ManagedObject create(TaggedElement command, Result result)
	{
	    ManagedObject mo = new RascalMO();
	    mo.initialise(command, result);
	    return mo;
	}
    }
    
    private Map createAttribute = new HashMap();
    private Map useAttribute = new HashMap();
    /**
     * Scratch map from attribute name to raw string, cleared at the start of each execute so
     * values never carry over from one command to the next.
     */
    private Map attribute = new HashMap();
    /**
     * Set by initialise and cleared by executeSetup, so the first executeSetup after creation
     * skips initialOperation.
     */
    boolean initialOpCalled = false;
    
    /******************************************************
       INITIALIZATION AND EXECUTION PROPER METHODS
    *******************************************************/
    
    /*
      Executed once, after object has been created
    */
    public void initialise(TaggedElement xml, Result result)
    {
	// create is true here, so technologiesAlive exists before any selectMM command can use it.
	initialOperation(true, xml, result);
	initialOpCalled = true;
	
	for(Iterator c = xml.iterator(); c.hasNext(); ){
	    Element element = (Element)c.next();
	    if ( element instanceof TaggedElement)  {
		attribute.clear();
		TaggedElement command = (TaggedElement)element;
		command.getName();
	    }
	}
	execute(xml, result);
    }
    
    /*
      Executed once, after object has been created, in the case
      of information being included in an execute command
    */
    public boolean executeSetup(TaggedElement xml, Result result)
    {
	// Calls initialOperation only when initialise has not; with create false it leaves
	// technologiesAlive untouched.
	if (!initialOpCalled)
	    initialOperation(false, xml, result);
	initialOpCalled = false;
	return(true);
    }
    
    /*
      Executed any time an event occurs
    */
    public boolean execute(TaggedElement xml, TaggedElement command, Result result)
    {
	// An unknown operation name falls through every branch and still returns true.
	attribute.clear();
	String operation = command.getName();
	
	// Each required attribute is stored under its own name, and the use method reads it back from
	// the map.
	if( operation.equals("setVideoQuality") )  {
	    String att = command.getAttribute("framerate");
	    if( att == null) result.error("RascalMO: setVideoQuality requires attribute 'framerate'");
	    attribute.put("framerate", att);
				  
	    att = command.getAttribute("frameHeight");
	    if( att == null) result.error("RascalMO: setVideoQuality requires attribute 'frameHeight'");
	    attribute.put("frameHeight", att);
				  
	    att = command.getAttribute("frameWidth");
	    if( att == null) result.error("RascalMO: setVideoQuality requires attribute 'frameWidth'");
	    attribute.put("frameWidth", att);
				  
	    att = command.getAttribute("compression");
	    if( att == null) result.error("RascalMO: setVideoQuality requires attribute 'compression'");
	    attribute.put("compression", att);
				  
	    useOperationSetVideoQuality(xml, command, result);
	} else if( operation.equals("mmRestart") )  {
	    String att = command.getAttribute("interface");
	    if( att == null) result.error("RascalMO: mmRestart requires attribute 'interface'");
	    attribute.put("interface", att);
				  
	    att = command.getAttribute("wakeup");
	    if( att == null) result.error("RascalMO: mmRestart requires attribute 'wakeup'");
	    attribute.put("wakeup", att);
				  
	    useOperationMmRestart(xml, command, result);
	} else if( operation.equals("selectMM") )  {
	    String att = command.getAttribute("alive");
	    if( att == null) result.error("RascalMO: selectMM requires attribute 'alive'");
	    attribute.put("alive", att);
				  
	    att = command.getAttribute("preferredTech");
	    if( att == null) result.error("RascalMO: selectMM requires attribute 'preferredTech'");
	    attribute.put("preferredTech", att);
				  
	    att = command.getAttribute("interface");		
	    if( att != null)  // This is an optional attribute in this operation.
		attribute.put("interface", att);
				  
	    useOperationSelectMM(xml, command, result);
	}
	return(true);
    }
    
    /******************************************************
       INIT and USE TO IMPLEMENT POLICY OPERATIONS
    *******************************************************/
    
    
    private void initialOperation(boolean create, TaggedElement xml, Result result)
    {
	if(create) {
	    // Only the creating call allocates the map, so later setup calls keep the liveness already
	    // recorded.
	    technologiesAlive = new HashMap();
	}
    }
	
    private void useOperationSetVideoQuality(TaggedElement xml, TaggedElement command, Result result) 
    {
	// Getting values from XML
	String attFramerate = (String) attribute.get("framerate");
    	String attFrameHeight = (String) attribute.get("frameHeight") ;
    	String attFrameWidth = (String) attribute.get("frameWidth") ;
    	String attCompression = (String) attribute.get("compression") ;
    	
    	// All four values must parse as numbers: framerate "15" and compression "0.5" give 15 and
    	// 0.5f, while a non-numeric value throws NumberFormatException.
    	int framerate = Integer.parseInt(attFramerate);
    	float compression = Float.parseFloat(attCompression) ;
    	int frameHeight = Integer.parseInt(attFrameHeight) ;
    	int frameWidth = Integer.parseInt(attFrameWidth) ;
    	
    	AdaptContentAction adapt = new AdaptContentAction(framerate, compression, frameHeight, frameWidth);
	// A new SendAction is created for every dispatch.
	new SendAction().doIt(adapt);
    }
    
    private void useOperationMmRestart(TaggedElement xml, TaggedElement command, Result result) 
    {
	String attInterface = (String) attribute.get("interface");
	String attWakeup = (String) attribute.get("wakeup");
	// wakeup must be a decimal integer, so "30" gives 30; the interface string is passed through
	// unchanged.
	int wakeupTime = Integer.parseInt(attWakeup) ;
	
	MMRestartAction restartAction = new MMRestartAction(attInterface, wakeupTime) ;
	new SendAction().doIt(restartAction);
    }
    
    /**
     * Maps a technology name to its last reported alive string; only the exact value "true" counts
     * as alive.
     */
    Map technologiesAlive ;
    private void useOperationSelectMM(TaggedElement xml, TaggedElement command, Result result) 
    {
	String attAlive = (String) attribute.get("alive");
	String attPreferredTech = (String) attribute.get("preferredTech");
	String attInterface = (String) attribute.get("interface");
	SetBearerAction preferred = null ;
		
	// Saves into a temporary assoc to understand what is alive and what is not
	if (attInterface != null)
	    technologiesAlive.put(attInterface, attAlive);
		
	// The preferred technology wins whenever its latest report is "true".
	String alive = (String)technologiesAlive.get(attPreferredTech);
	if (alive != null && alive.equals("true")) {
	    preferred = new SetBearerAction(attPreferredTech);
	} else {
	    // Otherwise each alive technology overwrites preferred, so the last one in HashMap
	    // iteration order is kept. For example, {wlan=false, bt=true} with preferredTech wlan
	    // yields SetBearerAction("bt").
	    for (Iterator i = technologiesAlive.keySet().iterator(); i.hasNext(); ) {
		String key = (String)i.next() ;
		alive = (String)technologiesAlive.get(key);
		if (alive != null && alive.equals("true"))
		    preferred = new SetBearerAction(key);
	    }
	}
	// If no technology is alive, no action is sent.
	if (preferred != null) {
	    new SendAction().doIt(preferred);
	}
    }
    
}
