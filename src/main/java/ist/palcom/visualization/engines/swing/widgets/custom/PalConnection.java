/*
 * Draws one hgraph connection as a curve between the windows at its two ends, on a component sized
 * to cover the whole main context. preInit stores the connection node and hangs a listener on it;
 * Is Alive set-value commands from that listener flip isAlive and repaint, which switches every
 * colour to a darkened shade. Each paint climbs from each logical end (pw1, pw2) to its outermost
 * minimized ancestor, then out to an enclosing window if the end's corner lies past its parent's
 * edge, and draws the curve and end dots there. setMainContext must come before postInit and any
 * paint; when a climb fails, both ends are looked up again among the connection's sibling device
 * windows.
 */
package ist.palcom.visualization.engines.swing.widgets.custom;

import ist.palcom.hgraph.AbstractListener;
import ist.palcom.hgraph.IHgraphNode;
import ist.palcom.hgraph.Path;
import ist.palcom.hgraph.Value;
import ist.palcom.visualization.engines.Widget;
import ist.palcom.visualization.engines.swing.PaintSurface;
import ist.palcom.visualization.engines.swing.SwingContextRepresentation;
import ist.palcom.visualization.engines.swing.utils.MouseListenable;
import ist.palcom.visualization.engines.swing.utils.SwingColorScheme;
import ist.palcom.visualization.hgraphproxy.ConnectionHgraphProxy;
import ist.palcom.visualization.hgraphproxy.DeviceWindowHgraphProxy;
import ist.palcom.visualization.hgraphproxy.ServiceWindowHgraphProxy;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.geom.CubicCurve2D;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * This class is responsible for connecting two PalWindow objects. it also takes care of the connection status, whether disconnected or alive.
 *
 */
public class PalConnection extends JComponent implements Widget, MouseListenable
{
  
  /**
   * The connection node given to preInit; it stays null when preInit gets another node type, and
   * the end-point lookup and its SID getters read it.
   */
  private ConnectionHgraphProxy con;  

  /**
   * The two logical ends, set through setPw1/setPw2 or replaced by getEndPoint when a climb
   * through their parent chain fails.
   */
  private PalWindow pw1;
  private PalWindow pw2;
  /**
   * Outermost minimized ancestor of each end, or the end itself when none is minimized, recomputed
   * on every paint.
   */
  private PalWindow biggestMinimizedPW1;
  private PalWindow biggestMinimizedPW2;
  /**
   * Windows the curve actually attaches to after biggestVisibleWindow; when one differs from its
   * logical end, a small plus mark is drawn on its dot.
   */
  private PalWindow actualPW1;
  private PalWindow actualPW2;

  private SwingContextRepresentation mainContext;

  /**
   * Offsets subtracted from every drawn point; zero until a paint sees mainContext.debug, then the
   * frame width and menubar height, and never reset here.
   */
  private int shiftX=0;
  private int shiftY=0;

  /**
   * Offsets from each attached window's top-left corner to its dot; every paint resets them and
   * then may move them to the right or bottom edge.
   */
  private int shiftPW1CornerX=0;
  private int shiftPW1CornerY=0;
  private int shiftPW2CornerX=0;
  private int shiftPW2CornerY=0;

  private boolean alreadyCalled=false;  
  
  // Indicates whether the connection is alive or not
  private boolean isAlive = true;
  
  
  // String Representation of the last heartbeat change
  private String heartbeat = "";
  // String Representation of the time of the last health change
  private String realTime = "";
  
  /**
   * Stores the connection node and registers a listener for changes to the connection status.
   */
  public void preInit(IHgraphNode node)  {

    // Other node kinds are ignored, so the paint-time lookups need a ConnectionHgraphProxy to have
    // been given here.
    if (node instanceof ConnectionHgraphProxy) { 
      con = (ConnectionHgraphProxy)node;
      // The listener is built with the connection's own path and attached to the node returned by
      // getFuncFunc.
      con.getFuncFunc().addListener(new PalConnectionListener (con.getPath()),null);
    }
    
  }
  
  /**
   * This method returns the PalWindow of the specified Device id and service Name
   * @param devicePart The device id
   * @param servicePart The service name
   * @return the matching PalWindow, or null if none is found
   */
  private PalWindow getEndPoint(String devicePart, String servicePart) {	
    // Candidates are the connection's siblings; with no parent there is nothing to search and null
    // is returned.
    if (con.getNodeParent()!=null) {
        
        Iterator iter = con.getNodeParent().getChildIterator();
        
        while (iter.hasNext()) {
          IHgraphNode node = (IHgraphNode)iter.next();
          
          // Only device windows whose id equals devicePart are opened; other siblings are skipped.
          if ((node instanceof DeviceWindowHgraphProxy)&&((DeviceWindowHgraphProxy)node).getDeviceID().equals(devicePart)) {
        	  
        	// A matching device without a child of that name ends the whole search with null, even
        	// if a later sibling has the same id.
        	if (node.hasChildNamed(servicePart)) {
        	  Iterator iter2 = node.getChildIterator();
        	  
              while (iter2.hasNext()) {            
                IHgraphNode node2 = (IHgraphNode)iter2.next();
                if (node2.getNodeName().equals(servicePart)) {
                	// A child with the right name counts only if it is a service window proxy that
                	// already has a widget; otherwise the scan moves on.
                	if ( (node2 instanceof ServiceWindowHgraphProxy)&&((ServiceWindowHgraphProxy) node2).getWidget()!=null) {
                		// The widget is cast to PalWindow, so a service widget of any other type
                		// throws ClassCastException.
                		return (PalWindow)((ServiceWindowHgraphProxy)node2).getWidget();
                	}
                }  
              }
        	}
        	else {
        	  return null;
        	}
          }
        }    	    		
    }
    return null;
  }
  
  /**
   * It changes the status of the isAlive variable
   * @param sisAlive the new status (true or false)
   */
  private void isAliveChanged (String sisAlive){
	  
	  // Only the exact string true marks the link alive; any other text, including True, marks it
	  // dead, and null throws.
	  if (sisAlive.equals("true")){
		  isAlive = true;
	  }
	  else {
		  isAlive = false;
	  }
	    
	  // The next paint then picks the normal or darkened colours.
	  validate();
      repaint();
  }
  
  /**
   * It changes the heartbeat value
   * @param sheartbeat new heartbeat value
   */
  private void heartbeatChanged (String sheartbeat){
	  
	  // Changes real time in which the connection health changed
	  realTime = ((Integer)GregorianCalendar.getInstance().get(Calendar.HOUR_OF_DAY)).toString()+":"+((Integer)GregorianCalendar.getInstance().get(Calendar.MINUTE)).toString()+":"+((Integer)GregorianCalendar.getInstance().get(Calendar.SECOND)).toString();
	  // Changes last heartbeat value
	  heartbeat = realTime+"     ("+sheartbeat+")";

	  // Hours, minutes and seconds are joined without zero padding, so 9:05:07 becomes 9:5:7, and
	  // heartbeat becomes that time, five spaces and the value in brackets.
	  validate();
      repaint();
  }
  
  /**
   * Ties hgraph commands on the connection node to this component's liveness state.
   */
  private class PalConnectionListener extends AbstractListener{

	    private static final String description = "Listens for changes to the status of the connection";
	    private static final String name = "Connectio status Listener";

	    public PalConnectionListener (Path callbackPath){
	      super(name, description, callbackPath);
	    }


	    /**
	     * Only cmd_setvalue commands for a value named Is Alive are acted on, and that value must
	     * be a String; every other command or value name is ignored.
	     */
	    public void trigger (String CMD, Value triggerValue, Path callerPath)
	    {
	      //handle setValue commands
	      if (CMD.equals("cmd_setvalue"))
	      {
	        if (triggerValue.getName().equals("Is Alive"))
	        {
	        	isAliveChanged((String)triggerValue.getValue());
	        }
	       
	      }
	    }

	  }
  
  /**
   * Sizes the component to the main context and makes it visible.
   */
  public void postInit(){
    
    // Covering the whole main context lets the curve reach windows anywhere in it; paintComponent
    // repeats this sizing on every paint.
    setSize (mainContext.getWidth(), mainContext.getHeight());
    setVisible(true);

    
  }
  
  /**
   * 
   * @param cont
   * @return The main context in which the PalWindow objects are present
   */
  private SwingContextRepresentation getMainContext (Container cont){
		// Climbs one parent per call and returns the first ancestor that is a
		// SwingContextRepresentation, never cont itself; the chain must contain one.
		if (cont.getParent() instanceof SwingContextRepresentation){
			return (SwingContextRepresentation) cont.getParent();
		}
		else{
			return getMainContext (cont.getParent());
		}
	}

  /**
   * Returns the biggest mimimized window component. It is a recursive method.
   * On a NullPointerException the end points are looked up again, a repaint is asked for when both
   * are found anew, and null is returned.
   * @param comp1
   * @param comp2
   * @return
   */
  public JPanel biggestMimimizedWindow (JPanel comp1, JPanel comp2){
	try{
		// Reaching a window that sits directly on the PaintSurface ends the climb and returns the
		// last minimized window seen, or the start window if none was.
		if (comp1.getParent() instanceof PaintSurface){
			return comp2;
		}
		
		else if(((PalWindow)comp1.getParent().getParent()).isMinimized()){
			// Windows nest two container levels apart, so the grandparent is the enclosing window;
			// a minimized one becomes both the next step and the new result. Example: C inside B
			// inside A, only B minimized: (C,C) to (B,B) to (A,B), returning B.
			return biggestMimimizedWindow((JPanel)comp1.getParent().getParent(), (JPanel)comp1.getParent().getParent());
		}
		else{
			return biggestMimimizedWindow((JPanel)comp1.getParent().getParent(), comp2);
		}
    }
	catch(NullPointerException ex){
		// A null end or a parent chain that stops before the PaintSurface lands here.
		PalWindow oldPW1 = pw1;
		PalWindow oldPW2 = pw2;
		pw1 = this.getEndPoint(con.getLocalSID1Dev(), con.getLocalSID1Ser());
		pw2 = this.getEndPoint(con.getLocalSID2Dev(), con.getLocalSID2Ser());
		System.out.println("NPX");
		// Ends found only now are drawn by a paint of their own, which nothing else asks for.
		if (pw1!=null&&pw2!=null&&(pw1!=oldPW1||pw2!=oldPW2)){
			// Repainting only when an end changed avoids a paint loop when the lookup returns the
			// same windows whose chain just failed.
			repaint();
		}
		// Null tells paintComponent to draw nothing on this paint.
		return null;
	}
	
  }
  
  /**
   * Returns the biggest visible window component (the topmost) for a specific PalWindow object.
   * It is a recursive method.
   * @param containerComp
   * @param returnComp
   * @return
   */
  public JPanel biggestVisibleWindow(JPanel containerComp, JPanel returnComp){
	  // At a top-level window the climb stops, and returnComp is the window to attach to.
	  if (containerComp.getParent() instanceof PaintSurface){
		  return returnComp;
	  }
	  else if (isInside (returnComp, containerComp)){
		  // While returnComp's corner is within the enclosing window's limits, the climb goes on
		  // to check the next level out.
		  return biggestVisibleWindow((JPanel)containerComp.getParent().getParent(), returnComp);
	  }
	  // Otherwise the corner lies past the right or bottom limit, so the attachment moves out to
	  // returnComp's own enclosing window and the same level is checked again.
	  return biggestVisibleWindow(containerComp, (JPanel)returnComp.getParent().getParent());
  }
  
  /**
   * Checks whether a window is inside another or not.
   * @param comp1 
   * @param comp2
   * @return
   */
  public boolean isInside (JPanel comp1, JPanel comp2){
	   // Compares comp1's top-left corner on screen with comp2's grandparent, less a 30 pixel
	   // margin: a grandparent at x 100 with width 200 gives a limit of 270, so a corner at 280 is
	   // outside. Only the right and bottom limits are tested, and the components must be showing
	   // for getLocationOnScreen.
	   if (comp1.getLocationOnScreen().x <= (comp2.getParent().getParent().getLocationOnScreen().x+comp2.getParent().getParent().getWidth()-30) && comp1.getLocationOnScreen().y <= (comp2.getParent().getParent().getLocationOnScreen().y+comp2.getParent().getParent().getHeight()-30)){
		  return true;
	  }
	  else{
		  return false;
	  }
  }
  
  /**
   * It draws the connection.
   */
  public void paintComponent (Graphics g){

	  // Sizing again on each paint keeps the component matching the main context after that
	  // context is resized.
	  setSize (mainContext.getWidth(), mainContext.getHeight());

    // Every paint first resets the dot offsets to the top-left corner, with one set of values for
    // Mac OS X and another for all other systems.
    if (System.getProperty("os.name").equals("Mac OS X")){
    	shiftPW1CornerX=4;
    	shiftPW1CornerY=4;
    	shiftPW2CornerX=4;
    	shiftPW2CornerY=4;
    }
    else{
    	shiftPW1CornerX=-3;
    	shiftPW1CornerY=-2;
    	shiftPW2CornerX=-3;
    	shiftPW2CornerY=-2;
    }

	  // A null from either climb means an end could not be placed, and nothing is drawn on this
	  // paint.
	  biggestMinimizedPW1 = (PalWindow)this.biggestMimimizedWindow(pw1, pw1);
	  biggestMinimizedPW2 = (PalWindow)this.biggestMimimizedWindow(pw2, pw2);
	  if (biggestMinimizedPW1!=null&&biggestMinimizedPW2!=null){
	  	actualPW1 = (PalWindow)this.biggestVisibleWindow(biggestMinimizedPW1, biggestMinimizedPW1);
	  	actualPW2 = (PalWindow)this.biggestVisibleWindow(biggestMinimizedPW2, biggestMinimizedPW2);

	  	((Graphics2D)g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
	

	  	// The old stroke and colour are saved for restoring at the end; the curve and marks use a
	  	// 2 pixel stroke.
	  	Stroke oldStroke = ((Graphics2D)g).getStroke();
	  	((Graphics2D)g).setStroke(new BasicStroke(2.0f));
	  	Color oldColor = g.getColor();

	  	if (System.getProperty("os.name").equals("Mac OS X")){

	  		// A window whose x lies more than half the other window's width to its left moves its
	  		// dot to its right edge. Example: PW1 at x 100, PW2 at x 400 with width 200: 100 <
	  		// 300, so PW1's offset becomes width + 2. The y tests do the same for the bottom edge.
	  		if (actualPW1.getLocationOnScreen().x<(actualPW2.getLocationOnScreen().x-actualPW2.getWidth()/2)){
	  			shiftPW1CornerX=actualPW1.getWidth()+2;
	  		}
	  		if (actualPW1.getLocationOnScreen().y<(actualPW2.getLocationOnScreen().y-actualPW2.getHeight()/2)){
	  			shiftPW1CornerY=actualPW1.getHeight()+2;
	  		}
	  		if (actualPW2.getLocationOnScreen().x<(actualPW1.getLocationOnScreen().x-actualPW1.getWidth()/2)){
	  			shiftPW2CornerX=actualPW2.getWidth()+2;
	  		}
	  		if (actualPW2.getLocationOnScreen().y<(actualPW1.getLocationOnScreen().y-actualPW1.getHeight()/2)){
	  			shiftPW2CornerY=actualPW2.getHeight()+3;
	  		}
	  	}

	  	else{

		  	// The same edge choice as on Mac OS X, with inset offsets.
		  	if (actualPW1.getLocationOnScreen().x<(actualPW2.getLocationOnScreen().x-actualPW2.getWidth()/2)){
		  		shiftPW1CornerX=actualPW1.getWidth()-6;
		  	}
		  	if (actualPW1.getLocationOnScreen().y<(actualPW2.getLocationOnScreen().y-actualPW2.getHeight()/2)){
		  		shiftPW1CornerY=actualPW1.getHeight()-4;
		  	}
	  		if (actualPW2.getLocationOnScreen().x<(actualPW1.getLocationOnScreen().x-actualPW1.getWidth()/2)){
	  			shiftPW2CornerX=actualPW2.getWidth()-4;
	  		}
	  		if (actualPW2.getLocationOnScreen().y<(actualPW1.getLocationOnScreen().y-actualPW1.getHeight()/2)){
	  			shiftPW2CornerY=actualPW2.getHeight()-3;
	  		}
	  	}

	  	// Screen positions become component coordinates by subtracting the main context location
	  	// and the debug shifts, then adding each dot offset.
	  	Point c1 = new Point (actualPW1.getLocationOnScreen().x - mainContext.getLocation().x - shiftX + shiftPW1CornerX, actualPW1.getLocationOnScreen().y - shiftY - mainContext.getLocation().y + shiftPW1CornerY);
	  	Point c2 = new Point (actualPW2.getLocationOnScreen().x - mainContext.getLocation().x - shiftX + shiftPW2CornerX, actualPW2.getLocationOnScreen().y - shiftY - mainContext.getLocation().y + shiftPW2CornerY);
	  	double dist = c1.distance(c2);

	  	// midPoint and dist place the curve's control points.
	  	Point midPoint = calcMidPoint (actualPW1.getLocationOnScreen().x - mainContext.getLocation().x - shiftX + shiftPW1CornerX, actualPW1.getLocationOnScreen().y - shiftY - mainContext.getLocation().y + shiftPW1CornerY,
	  			actualPW2.getLocationOnScreen().x - mainContext.getLocation().x - shiftX + shiftPW2CornerX, actualPW2.getLocationOnScreen().y - shiftY - mainContext.getLocation().y + shiftPW2CornerY);

	  	// These shifts are set after c1, c2 and midPoint are computed, so those keep the previous
	  	// paint's values, while the curve and dots below use the new ones.
	  	if (mainContext.debug){
	  		shiftY=mainContext.windowMenubarHeight;
		   	shiftX=mainContext.windowFrameWidth;
	  	}

	  	// Colour 5 draws the curve, the outer rings and the plus marks, darkened when the link is
	  	// not alive.
	  	if(!isAlive){
	  		Color darkerIconTextColor = darkenColor(SwingColorScheme.getColor(5));
	  		g.setColor(darkerIconTextColor);
	  	}
	  	else{
	  		g.setColor(SwingColorScheme.getColor(5));
	  	}

	  	// The control points sit dist/10 on either side of the midpoint, mirrored according to
	  	// which end lies further right, giving an S-shaped bend. Example: c1 (300,100), c2
	  	// (100,100): dist 200, midpoint (200,100), controls (180,80) and (220,120).
	  	if (c1.x>c2.x){
	  		CubicCurve2D cubicconnection = new CubicCurve2D.Double (actualPW1.getLocationOnScreen().x -shiftX - mainContext.getLocation().x + shiftPW1CornerX, actualPW1.getLocationOnScreen().y - shiftY - mainContext.getLocation().y + shiftPW1CornerY, midPoint.x - dist/10, midPoint.y - dist/10,
	  				midPoint.x + dist/10, midPoint.y + dist/10, actualPW2.getLocationOnScreen().x - shiftX - mainContext.getLocation().x + shiftPW2CornerX, actualPW2.getLocationOnScreen().y - shiftY - mainContext.getLocation().y + shiftPW2CornerY);
	  		// The curve is skipped whenever the first attached window is a PalAccompliceWindow;
	  		// the second end's kind does not affect it.
	  		if (!(actualPW1 instanceof PalAccompliceWindow)){		
	  			((Graphics2D)g).draw(cubicconnection);
	  		}
	  	}
	  	else{
	  		CubicCurve2D cubicconnection = new CubicCurve2D.Double (actualPW1.getLocationOnScreen().x - shiftX -mainContext.getLocation().x + shiftPW1CornerX, actualPW1.getLocationOnScreen().y - shiftY - mainContext.getLocation().y + shiftPW1CornerY, midPoint.x + dist/10, midPoint.y - dist/10,
	  				midPoint.x - dist/10, midPoint.y + dist/10, actualPW2.getLocationOnScreen().x - shiftX - mainContext.getLocation().x + shiftPW2CornerX, actualPW2.getLocationOnScreen().y - shiftY - mainContext.getLocation().y + shiftPW2CornerY);
	  		if(!(actualPW1 instanceof PalAccompliceWindow)){
	  			((Graphics2D)g).draw(cubicconnection);
	  		}
	  	}

	  	// Connection
	  	if(!isAlive){
	  		Color darkerIconTextColor = darkenColor(SwingColorScheme.getColor(5));
	  		g.setColor(darkerIconTextColor);
	  	}
	  	else{
	  		g.setColor(SwingColorScheme.getColor(5));
	  	}
		if (!(actualPW1 instanceof PalAccompliceWindow)){	
	  		// Outer ring: a 13 pixel disc roughly centred on the dot position.
	  		g.fillOval (actualPW1.getLocationOnScreen().x - 7 - mainContext.getLocation().x - shiftX + shiftPW1CornerX, actualPW1.getLocationOnScreen().y - 7 - mainContext.getLocation().y - shiftY + shiftPW1CornerY, 13, 13);
	  	}
	  	
	  	// Inner color of the end point depends on the kind of window
	  	if(actualPW1 instanceof PalDeviceWindow){
	  		// Fill colour follows the window kind: 2 for device, 3 for service and 4 for assembly
	  		// windows; other kinds keep colour 5 from the ring.
	  		if(!isAlive){
			  	Color darkerIconTextColor = darkenColor(SwingColorScheme.getColor(2));
		  		g.setColor(darkerIconTextColor);
		  	}
			else{
				g.setColor(SwingColorScheme.getColor(2));
			}
		}		
		if (actualPW1 instanceof PalServiceWindow){
			if(!isAlive){
			  	Color darkerIconTextColor = darkenColor(SwingColorScheme.getColor(3));
		  		g.setColor(darkerIconTextColor);
		  	}
			else{
				g.setColor(SwingColorScheme.getColor(3));
			}
		}
		if (actualPW1 instanceof PalAssemblyWindow){
			if(!isAlive){
			  	Color darkerIconTextColor = darkenColor(SwingColorScheme.getColor(4));
		  		g.setColor(darkerIconTextColor);
		  	}
			else{
				g.setColor(SwingColorScheme.getColor(4));
			}
		}
		if (!(actualPW1 instanceof PalAccompliceWindow)){	
	  		// An 11 pixel disc inside the ring; a window of no listed kind gets the ring colour
	  		// here, so its dot looks solid.
	  		g.fillOval (actualPW1.getLocationOnScreen().x - 6 - mainContext.getLocation().x - shiftX + shiftPW1CornerX, actualPW1.getLocationOnScreen().y - 6 - mainContext.getLocation().y - shiftY + shiftPW1CornerY, 11, 11);
	  	}

	  	// An attached window that is not the logical end means the end was replaced by a minimized
	  	// or enclosing window.
	  	if (actualPW1!=pw1&&!(actualPW1 instanceof PalAccompliceWindow)){
	  		if(!isAlive){
	  			Color darkerIconTextColor = darkenColor(SwingColorScheme.getColor(5));
		  		g.setColor(darkerIconTextColor);
		  	}
			else{
				g.setColor(SwingColorScheme.getColor(5));
			}
	  		// Arrow corresponding to Service Connection
	  		g.drawLine(actualPW1.getLocationOnScreen().x - 1 - mainContext.getLocation().x - shiftX + shiftPW1CornerX, actualPW1.getLocationOnScreen().y - 4 - mainContext.getLocation().y - shiftY + shiftPW1CornerY, actualPW1.getLocationOnScreen().x - 1 - mainContext.getLocation().x - shiftX + shiftPW1CornerX, actualPW1.getLocationOnScreen().y + 2 - mainContext.getLocation().y - shiftY + shiftPW1CornerY);
	  		// Both strokes are 7 pixels long and cross one pixel up and left of the dot position.
	  		g.drawLine(actualPW1.getLocationOnScreen().x - 4 - mainContext.getLocation().x - shiftX + shiftPW1CornerX, actualPW1.getLocationOnScreen().y - 1 - mainContext.getLocation().y - shiftY + shiftPW1CornerY, actualPW1.getLocationOnScreen().x + 2 - mainContext.getLocation().x - shiftX + shiftPW1CornerX, actualPW1.getLocationOnScreen().y - 1 - mainContext.getLocation().y - shiftY + shiftPW1CornerY);
	  		g.setColor(oldColor);
	  	}
	  	
	  	// The second end repeats the ring, fill and mark steps using actualPW2 and pw2.
	  	if(!isAlive){
  			Color darkerIconTextColor = darkenColor(SwingColorScheme.getColor(5));
	  		g.setColor(darkerIconTextColor);
	  	}
		else{
				g.setColor(SwingColorScheme.getColor(5));
		}
	  	
		if (!(actualPW2 instanceof PalAccompliceWindow)){	
	  		g.fillOval (actualPW2.getLocationOnScreen().x - 7 - mainContext.getLocation().x - shiftX + shiftPW2CornerX, actualPW2.getLocationOnScreen().y - 7 - mainContext.getLocation().y - shiftY + shiftPW2CornerY, 13, 13);
	  	}
		
		if (actualPW2 instanceof PalDeviceWindow){
	  		if(!isAlive){
	  			Color darkerIconTextColor = darkenColor(SwingColorScheme.getColor(2));
		  		g.setColor(darkerIconTextColor);
		  	}
			else{
				g.setColor(SwingColorScheme.getColor(2));
			}
		}		
		if (actualPW2 instanceof PalServiceWindow){
			if(!isAlive){
	  			Color darkerIconTextColor = darkenColor(SwingColorScheme.getColor(3));
		  		g.setColor(darkerIconTextColor);
		  	}
			else{
				g.setColor(SwingColorScheme.getColor(3));
			}
		}
		if (actualPW2 instanceof PalAssemblyWindow){
			if(!isAlive){
	  			Color darkerIconTextColor = darkenColor(SwingColorScheme.getColor(4));
		  		g.setColor(darkerIconTextColor);
		  	}
			else{
				g.setColor(SwingColorScheme.getColor(4));
			}
		}
	  	if (!(actualPW2 instanceof PalAccompliceWindow)){	
	  		g.fillOval (actualPW2.getLocationOnScreen().x - 6 - mainContext.getLocation().x - shiftX + shiftPW2CornerX, actualPW2.getLocationOnScreen().y - 6 - mainContext.getLocation().y - shiftY + shiftPW2CornerY, 11, 11);
	  	}
  	  
  	if (actualPW2!=pw2&&!(actualPW2 instanceof PalAccompliceWindow)){
  		  if(!isAlive){
  	  			Color darkerIconTextColor = darkenColor(SwingColorScheme.getColor(5));
  		  		g.setColor(darkerIconTextColor);
  		  	}
  			else{
  				g.setColor(SwingColorScheme.getColor(5));
  			}
  		g.drawLine(actualPW2.getLocationOnScreen().x -1 - mainContext.getLocation().x - shiftX + shiftPW2CornerX, actualPW2.getLocationOnScreen().y - 4 - mainContext.getLocation().y - shiftY + shiftPW2CornerY, actualPW2.getLocationOnScreen().x -1 - mainContext.getLocation().x - shiftX + shiftPW2CornerX, actualPW2.getLocationOnScreen().y + 2 - mainContext.getLocation().y - shiftY + shiftPW2CornerY);
  		g.drawLine(actualPW2.getLocationOnScreen().x -4 - mainContext.getLocation().x - shiftX + shiftPW2CornerX, actualPW2.getLocationOnScreen().y -1 - mainContext.getLocation().y - shiftY + shiftPW2CornerY, actualPW2.getLocationOnScreen().x + 2 - mainContext.getLocation().x - shiftX + shiftPW2CornerX, actualPW2.getLocationOnScreen().y - 1 - mainContext.getLocation().y - shiftY + shiftPW2CornerY);
  	}
    
  	// Colour and stroke are put back so later painting on the same Graphics sees them unchanged.
  	g.setColor(oldColor);

  	((Graphics2D)g).setStroke(oldStroke);
	  
	}

  }
 
  public Point calcMidPoint (int x1, int y1, int x2, int y2){
	  // Integer division truncates before Math.round, so any half is dropped: x values 3 and 6
	  // give 4.
	  Point result = new Point (Math.round((x1+x2)/2),Math.round((y1+y2)/2));
	  return result;
  }
  
  /**
   * These callbacks have empty bodies, so the connection reacts to no mouse events and has no
   * minimize toggle.
   */
  public void doMouseClicked (Point p){
	  
  }

  public void doMouseDragged (Point p){
	  
  }
  
  /**
   * It makes darker a specified color.
   * @param c the original color.
   * @return A darker color.
   */
  public Color darkenColor (Color c){
	  // Each darker() scales red, green and blue by 0.7 with truncation, so a channel of 200 falls
	  // to 140, 98, 68 and then 47.
	  return c.darker().darker().darker().darker();
  }
  
  public void doMousePressed (Point p){
	  
  }
  
  public void doMouseReleased (Point p){
	  
  }

  public void doToggleMinimized() {
  }

  public void doMouseMoved(Point point) {
  }

	public PalWindow getPw1() {
		return pw1;
	}

	/**
	 * A paint whose climb fails may later replace this end through getEndPoint.
	 */
	public void setPw1(PalWindow pw1) {
		this.pw1 = pw1;
	}

	public PalWindow getPw2() {
		return pw2;
	}

	public void setPw2(PalWindow pw2) {
		this.pw2 = pw2;
	}

	public SwingContextRepresentation getMainContext() {
		return mainContext;
	}

	/**
	 * Must be set before postInit or any paint, since both read its size, and paints also read its
	 * location and debug fields.
	 */
	public void setMainContext(SwingContextRepresentation mainContext) {
		this.mainContext = mainContext;
	}
}
