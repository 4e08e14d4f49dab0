/*
 * Draws one simulated tile and keeps its screen position, pressed state and picture. The
 * constructor places the peer at a random spot, creates its Tile with the device ID and registers
 * the peer with the Pool singleton, which the peer also asks to repaint and leaves on close.
 * Pictures come from a cache shared by all peers and are chosen through setName. Until setImage
 * runs, img is null and h is zero, so painting needs a picture first and hit tests see no height.
 */
package ist.palcom.services.tilessimulator.gui;

import ist.palcom.device.AbstractDevice;
import ist.palcom.resource.descriptor.DeviceID;
import ist.palcom.services.tilessimulator.Tile;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.swing.JFrame;

public class TilePeer {

  TileImage img;

  int x,y;

  /**
   * Tile width, shared by all peers; it sizes both sides of cached pictures and bounds the
   * horizontal hit test.
   */
  static double w = 157;

  /**
   * Height of the current picture, taken in setImage; zero before then.
   */
  private double h;

  private boolean pressed = false;

  /**
   * Picture cache keyed by the name passed to getImage, shared across all peers.
   */
  static Map<String,TileImage> tileImages = new HashMap<String,TileImage>();

  static String[] imgNames = {
    "puzzle1",
    "puzzle2",
    "puzzle3"
  };

  Font f = new Font("Helvetica", Font.BOLD, 15);

  private static Random rand = new Random();

  private static String[] imgTypes = {"png", "jpg", "jpeg"};
  
  Tile tile;

  public TilePeer(DeviceID deviceID) {
    // With w at 157 the remainders give x in 0..642 and y in 0..442, so the tile starts inside an
    // 800 by 600 area.
    setPos(Math.abs(rand.nextInt())%(800-(int)w), Math.abs(rand.nextInt())%(600-(int)w));
    init(deviceID);
  }

  protected void init(DeviceID deviceID) {
    tile = new Tile(deviceID, this);
    Pool.getInstance().addTilePeer(this);
  }

  public void setPos(int x, int y) {
    this.x = x;
    this.y = y;
  }


  public void repaint() {
    Pool.getInstance().repaint();
  }

  public void paintLeds(Graphics g) {
    Graphics2D g2 = (Graphics2D) g;
    // LED 0 is drawn above the tile, 2 below, 1 at the right and 3 at the left, matching
    // getPoint's side numbering.
    if (tile.getLed(0)) g2.drawImage(img.getHori(), x-30, y-40, null);
    if (tile.getLed(2)) g2.drawImage(img.getHori(), x-30, y+105, null);
    if (tile.getLed(1)) g2.drawImage(img.getVert(), x+100, y-30, null);
    if (tile.getLed(3)) g2.drawImage(img.getVert(), x-40, y-30, null);         
  }

  public void paint(Graphics g) {
    Graphics2D g2 = (Graphics2D) g;
    if (pressed) {
      g2.drawImage(img.getPressedImg(), x,y, null);
    }
    else {
      g2.drawImage(img.getImg(), x,y, null);
    }
    if (Pool.DEBUG) {
      g2.setFont(f);
      g2.setColor(Color.green);
      g2.drawString(tile.getName(), x+5, y+113);
      g2.setColor(Color.RED);
      g2.drawString(tile.getDeviceID().toString(), x+5, y+130);
      g2.setColor(Color.BLUE);
      g2.drawString(tile.getIRInterfaceID(), x+5, y+147);
    }
  }

  /**
   *
   * @param dir the side of the tile [0:top, 1:right, 2:bottom, 3:left]
   * @return start point for line
   */
  public Point2D getPoint(int dir) {
    // Each side point is the centre offset 72 plus or minus 70: dir 0 gives (x+72, y+2), 1 gives
    // (x+142, y+72), 2 gives (x+72, y+142), 3 gives (x+2, y+72).
    return new Point2D.Float(x+72+(dir%2)*(dir-2)*-70, y+72+((dir+1)%2)*(dir-1)*70);
  }

  public boolean contains(int px, int py) {
    // Bounds are inclusive; while h is still zero only points on row y match.
    return ( x <= px ) && (px <= x+w) && ( y <= py ) && (py <= y+h);
  }

  public void setPressed(boolean pressed) {
    this.pressed = pressed;
  }

  public boolean pressed() {
    return pressed;
  }

  public void setImage(TileImage image) {
    img = image;
    h = img.getHeight();
  }

  /**
   * Returns the cached image for the name, creating it from the single character
   * or loading it from the image resources. Falls back to a random puzzle image.
   * @param name
   */
  private TileImage getImage(String name) {
    if ( tileImages.containsKey(name) ) return tileImages.get(name);
    // A one-character name gets a picture built from that character instead of a file.
    if ( name.length() == 1 ) {
      TileImage tileImage = new TileImage(w, w, 10, name.charAt(0));
      tileImages.put(name, tileImage);
      return tileImage;
    }
    URL url = null;
    String filename = null;
    for (String ending: imgTypes) {
      filename = "imgs/"+name+"."+ending;
      System.out.print("Looking for: "+filename+"... ");
      url = getClass().getResource(filename);
      System.out.println(url != null ? "found!" : "not found");
      if ( url != null ) break;
    }
    if ( url != null ) {
      System.out.print("Loading: "+filename+"...");
      TileImage tileImage = new TileImage(w, w, 10, filename);
      System.out.println("done!");
      tileImages.put(name, tileImage);
      return tileImage;
    }
    else {
      // The fallback is cached under the puzzle name, not the requested one, so asking again for
      // the same missing name repeats the search and may pick another puzzle.
      return getImage(imgNames[(int)(imgNames.length * Math.random())]);
    }
  }

  public int getX() {
    return x;
  }
  
  public int getY() {
    return y;
  }

  public void setX(int x) {
    this.x = x;
  }

  public void setY(int y) {
    this.y = y;
  }

  public String getIRInterfaceID() {
    return tile.getIRInterfaceID();
  }

  public void setName(String name) {
    // An unchanged name returns early and keeps the current picture.
    if ( name.equals(getName()) ) return;
    tile.setName(name);
    setImage(getImage(name));
  }

  public AbstractDevice getDevice() {
    return tile;
  }

  public String getName() {
    return tile.getName();
  }

  public JFrame getGUI() {
    return Pool.getInstance();
  }

  public Tile getTile() {
    return tile;
  }

  public void close() {
    Pool.getInstance().removeTilePeer(this);
    tile.stop();
  }

  @Override
  public String toString() {
    return getName();
  }
}
