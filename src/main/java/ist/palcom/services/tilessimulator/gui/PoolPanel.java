/*
 * Draws the background, the tiles and the neighbour highlights, and turns mouse input into tile
 * moves and touch events. The tiles list also sets the stacking order: its last element is painted
 * on top and is hit first by firstMatch, and updated moves a tile to the end. While a tile is
 * pressed or dragged, addNeighborLines works out which tiles sit next to it, replaces its links in
 * Pool and records a green line to each neighbour. When SHOW_GRAPH is set, paint draws every Pool
 * link as an arrow between the tiles' port points.
 */
package ist.palcom.services.tilessimulator.gui;

import ist.palcom.device.IDeviceIO;
import ist.palcom.services.tilessimulator.services.OneTouchEvent;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

/**
 * Represent an active area on the grid, here the tiles can be moved around and
 * clicked on.
 * 
 */
public class PoolPanel extends JPanel implements MouseListener, MouseMotionListener {
	/**
	 * Half-transparent green, 40 pixels wide; it is drawn before the tile bodies, so the tiles
	 * cover the middle of each line.
	 */
	static final Color LINE_COLOR = new Color(0f,1f,0f,0.5f);
	static final BasicStroke LINE_STROKE = new BasicStroke(40);
	public boolean SHOW_GRAPH = false;
	/**
	 * Lets paint find the tile behind a link's interface id.
	 */
	Map<String, TilePeer> idToTilePeer = new HashMap<String, TilePeer>();
	/**
	 * Paint order, bottom to top.
	 */
	LinkedList<TilePeer> tiles;
	/**
	 * Lines from the pressed tile to its current neighbours; these are cleared on release.
	 */
	LinkedList<Line2D.Double> lines = new LinkedList<Line2D.Double>();
	/**
	 * Size the cached background was last scaled to; any other size causes a rescale.
	 */
	Dimension lastDim;
	
	Cursor normalCursor = new Cursor(Cursor.DEFAULT_CURSOR);
	Cursor waitingCursor = new Cursor(Cursor.WAIT_CURSOR);
	/**
	 * Offset of the press point from the tile's origin, so dragging keeps the tile under the
	 * cursor at the same spot.
	 */
	int mx, my;
	/**
	 * Tile size in pixels, used for the tile centres and for the neighbour distance test.
	 */
	int w = 150;
	TilePeer pressed;
	BufferedImage background;
	BufferedImage unScaledBackground;

	public PoolPanel() {
		setPreferredSize(new Dimension(800, 600));
		tiles = new LinkedList<TilePeer>();
		addMouseListener(this);
		addMouseMotionListener(this);
	}

	/**
	 * Reads the image once, then rescales only when the panel size changes. For example, resizing
	 * from 800x600 to 1024x768 rescales once, and later paints at 1024x768 reuse that result.
	 */
	private BufferedImage getBackground(Dimension dim) {
		if (unScaledBackground == null) {
			setCursor(waitingCursor);
			String filename = "imgs/water4.jpg";
			System.out.print("Loading: " + filename + "...");
			try {
				Image tmp = ImageIO.read(this.getClass().getResource(filename));
				unScaledBackground = new BufferedImage(tmp.getWidth(null), tmp
						.getHeight(null), BufferedImage.TYPE_INT_RGB);
				Graphics2D g2 = unScaledBackground.createGraphics();
				g2.drawImage(tmp, 0, 0, null);
			} catch (IOException e) {
				e.printStackTrace();
			}
			setCursor(normalCursor);
			System.out.println("done!");
		}
		if (!dim.equals(lastDim)) {
			System.out.print("Scaling background...");
			setCursor(waitingCursor);
			lastDim = dim;
			int w = (int) lastDim.getWidth(), h = (int) lastDim.getHeight();
			background = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			Graphics2D g2 = background.createGraphics();
			g2.drawImage(unScaledBackground.getScaledInstance(w, h,
					Image.SCALE_SMOOTH), 0, 0, null);
			setCursor(normalCursor);
			System.out.println("done!");
		}
		return background;
	}

	public void addTilePeer(TilePeer t) {
		// Adding a tile that is already present does nothing.
		if (!tiles.contains(t)) {
			tiles.add(t);
			idToTilePeer.put(t.getTile().getIRInterfaceID(), t);
			updated(t);
		}
	}

	public void removeTilePeer(TilePeer t) {
		if (tiles.contains(t)) {
			tiles.remove(t);
			idToTilePeer.remove(t.getTile().getIRInterfaceID());
			repaint();
		}
	}

	public void updated(TilePeer t) {
		// Moving the tile to the end draws it on top and makes it the first hit; callers have
		// already added t, so the list is not empty here.
		if (t != tiles.getLast()) {
			tiles.remove(t);
			tiles.addLast(t);
		}
		repaint();

	}

	protected void close() {
		// Loops over a copy so the loop is not disturbed if closing a tile changes the list.
		for (TilePeer t : (LinkedList<TilePeer>) tiles.clone()) {
			t.close();
		}
	}

	public TilePeer firstMatch(MouseEvent e) {
		// Walks from the end, topmost first, so where tiles overlap the click goes to the one
		// drawn on top.
		ListIterator<TilePeer> it = tiles.listIterator(tiles.size());
		while (it.hasPrevious()) {
			TilePeer t = it.previous();
			if (t.contains(e.getX(), e.getY())) {
				return t;
			}
		}
		return null;
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);
		Graphics2D g2 = (Graphics2D) g;
		g2.drawImage(getBackground(getSize()), 0, 0, null);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		// LEDs first, then the neighbour lines, then the tile bodies, so the tiles cover both.
		for (TilePeer t : tiles) {
			t.paintLeds(g2);
		}
		
		g2.setStroke(LINE_STROKE);
		g2.setColor(LINE_COLOR);
		for (Line2D.Double l : lines) {
			g2.draw(l);
		}
		
		for (TilePeer t : tiles) {
			t.paint(g2);
		}

		if (SHOW_GRAPH) {
			g2.setColor(Color.CYAN);
			g2.setStroke(new BasicStroke(3));
			// Every link is stored once per direction, so each connected pair gets an arrow each
			// way, each ending in a dot at its target port.
			for (Map.Entry<EndPoint, EndPoint> l: Pool.getInstance().getLinks().entrySet()) {
				Point2D from = idToTilePeer.get(l.getKey().iid).getPoint(l.getKey().port);
				Point2D to =  idToTilePeer.get(l.getValue().iid).getPoint(l.getValue().port);
				g2.draw(getArrow(from, to));
			}
		}
	}

	public void mousePressed(MouseEvent e) {
		TilePeer t = firstMatch(e);
		if (t == null)
			return;
		// Right button or ctrl shows the tile as pressed; a plain left press only drags it.
		if (e.getButton() == MouseEvent.BUTTON3
				|| (e.getModifiers() & MouseEvent.CTRL_MASK) != 0) {
			t.setPressed(true);
		}
		mx = e.getX() - t.getX();
		my = e.getY() - t.getY();
		pressed = t;
		// Relinks the tile right away, before any drag happens.
		addNeighborLines(pressed);
		updated(t);
	}

	public void mouseReleased(MouseEvent e) {
		if (pressed != null) {
			pressed.setPressed(false);
			TilePeer t = pressed;
			pressed = null;
			lines.clear();
			updated(t);
		}
	}

	public void mouseDragged(MouseEvent e) {
		if (pressed != null) {
			pressed.setX(e.getX() - mx);
			pressed.setY(e.getY() - my);
			addNeighborLines(pressed);
			updated(pressed);
		}
	}

	/**
	 * Only the given tile's links are dropped and rebuilt, with one link per neighbour that
	 * qualifies.
	 */
	public void addNeighborLines(TilePeer tt) {
		lines.clear();
		String ttInterfaceID = tt.getIRInterfaceID();
		Pool pool = Pool.getInstance();
		pool.clearLinks(ttInterfaceID);
		for (TilePeer t : tiles) {
			if (t != tt) {
				String tInterfaceID = t.getIRInterfaceID();
				Line2D.Double l = new Line2D.Double(tt.getX() + w / 2, tt
						.getY()
						+ w / 2, t.getX() + w / 2, t.getY() + w / 2);
				double ll = lineLength(l);
				double threshold = 20;
				// A neighbour qualifies when the distance between centres is strictly between w
				// and w+20 and the centres line up within 20 in x or in y. Example: with w=150 and
				// centres at (100,100) and (260,105), the distance is about 160.08 and the y
				// difference is 5, so the else branch links tt's port 1 to t's port 3.
				if (   ll < (w + threshold) 
					&& ll > w
				    &&   (Math.abs(l.x1 - l.x2) < threshold
					   || Math.abs(l.y1 - l.y2) < threshold)) {
					lines.add(l);
					if (Math.abs(l.x1 - l.x2) < threshold) {
						// A smaller y means tt is above t, so tt's side 2 meets t's side 0.
						if (l.y1 - l.y2 < 0) {
							pool.addLink(ttInterfaceID, 2, tInterfaceID, 0);
						} else {
							pool.addLink(ttInterfaceID, 0, tInterfaceID, 2);
						}
					} else {
						if (l.x1 - l.x2 < 0) {
							pool.addLink(ttInterfaceID, 1, tInterfaceID, 3);
						} else {
							pool.addLink(ttInterfaceID, 3, tInterfaceID, 1);
						}
					}
				}
			}
		}
	}

	public Shape getArrow(Point2D from, Point2D to)
	{
		GeneralPath p =	new GeneralPath();
		p.append(new Line2D.Float(from, to), false);
		// A dot of radius 5 marks the arrow's end at the target port.
		p.append(new Ellipse2D.Float((float)to.getX()-5,(float)to.getY()-5,10,10),false);
		return p;
	}

	private static double lineLength(Line2D.Double l) {
		double xx = l.x1 - l.x2;
		double yy = l.y1 - l.y2;
		return Math.sqrt(xx * xx + yy * yy);
	}

	/**
	 * A right click or ctrl click sends a OneTouchEvent to the tile's device IO, if it has one.
	 */
	public void mouseClicked(MouseEvent e) {
		if (e.getButton() == MouseEvent.BUTTON3
				|| (e.getModifiers() & MouseEvent.CTRL_MASK) != 0) {
			TilePeer t = firstMatch(e);
			if (t == null)
				return;
			IDeviceIO dio = t.tile.getDeviceContext().getDeviceIO();
			if (dio != null) {
				dio.putInEvent(new OneTouchEvent());
			}
		}
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	/**
	 * Any mouse move with no button held ends the drag state.
	 */
	public void mouseMoved(MouseEvent e) {
		pressed = null;
	}

	/**
	 * Returns the live list, which also supplies the choices in the gateway dialog.
	 */
	public LinkedList<TilePeer> getTiles() {
		return tiles;
	}

}
