/*
 * Singleton window holding the PoolPanel plus an options bar that is hidden until the O key
 * toggles it. It keeps a two-way map of port-to-port links between tiles and a map from interface
 * id to device IO, so getLink can find the device on the other side of a given port. PoolPanel
 * rebuilds a moved tile's links through clearLinks and then addLink. main starts one TilePeer
 * device thread per tile name and shows the window.
 */
package ist.palcom.services.tilessimulator.gui;

import ist.palcom.device.IDeviceIO;
import ist.palcom.resource.descriptor.DeviceID;
import ist.palcom.services.tilessimulator.Tile;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Singleton window showing the pool, in which the tiles can be moved around and
 * clicked on.
 * 
 */
public class Pool extends JFrame {
	/**
	 * Created on the first call to getInstance and reused after that.
	 */
	private static Pool instance;

	private final PoolPanel poolPanel;
	private JPanel optionsPanel;
	
	/**
	 * Each link is stored in both directions, so a lookup from either end finds the other end.
	 */
	private Map<EndPoint, EndPoint> links = new HashMap<EndPoint, EndPoint>();
	/**
	 * getLink uses this to turn the far endpoint's interface id into the device IO to deliver to.
	 */
	private Map<String,IDeviceIO> deviceIOs = new HashMap<String,IDeviceIO>(); 
	
	/**
	 * Set by the Debug check box; debug prints only while this is true.
	 */
	public static boolean DEBUG = false;
	
	/**
	 * Tile that currently has the single gateway; choosing another tile first detaches the gateway
	 * from this one.
	 */
	private Tile hasGateway = null;

	private Pool() {
		setTitle("Pool");

		Container cp = getContentPane();
		poolPanel = new PoolPanel();
		cp.add(poolPanel, BorderLayout.CENTER);
		
		optionsPanel = new JPanel();
		final JCheckBox connectivity = new JCheckBox("Show graph", false);
		connectivity.setFocusable(false);
		connectivity.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				poolPanel.SHOW_GRAPH = connectivity.isSelected();
				Pool.this.repaint();
			}
		});
		optionsPanel.add(connectivity);
		
		final JCheckBox debug = new JCheckBox("Debug", false);
		debug.setFocusable(false);
		debug.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				DEBUG = debug.isSelected();
				Pool.this.repaint();
			}
		});
		optionsPanel.add(debug);
		
		JButton attachGateway = new JButton("Add IR/UDP Gateway");
		attachGateway.setFocusable(false);
		attachGateway.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The choices are the panel's TilePeer objects, so the result is cast to TilePeer;
				// a null result means the dialog was cancelled.
				Object res = JOptionPane.showInputDialog(poolPanel, "Which tile should the gateway communicate with?", "Select a tile", JOptionPane.QUESTION_MESSAGE, null, poolPanel.getTiles().toArray(), null);
				if (res != null) {
					if (hasGateway != null) {
						hasGateway.detachGateway();
					}
					hasGateway = ((TilePeer)res).tile;
					hasGateway.attachGateway();
				}
			}
		});
		optionsPanel.add(attachGateway);
		
		
		cp.add(optionsPanel, BorderLayout.SOUTH);
		optionsPanel.setVisible(false);
		
		KeyAdapter ka = new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_O) {
					optionsPanel.setVisible(!optionsPanel.isVisible());
				}
			}
		};
		addKeyListener(ka);
		// The check boxes and the button are not focusable, so focus stays on the frame or this
		// panel and the O key still reaches the listener.
		optionsPanel.addKeyListener(ka);
		
		pack();
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// Closing the window closes every tile peer through the panel before the frame is
				// disposed.
				poolPanel.close();
			}
		});
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
	}

	/**
	 * Returns an instance of this singleton class
	 */
	public static Pool getInstance() {
		if (instance == null) {
			instance = new Pool();
		}
		return instance;
	}
	
	/**
	 * Ports 0 to 3 are the four sides. For each side, this removes the link and also the reverse
	 * entry stored under the far endpoint, so no one-way entry is left behind.
	 */
	public void clearLinks(String iid) {
		for (int i = 0; i < 4; i++) {
			EndPoint ep = links.remove(new EndPoint(iid,i));
			if (ep != null) {
				links.remove(ep);
			}
		}
	}
	
	/**
	 * Example: addLink("a",1,"b",3) stores a:1→b:3 and b:3→a:1; a later link from the same
	 * endpoint replaces the earlier one.
	 */
	public void addLink(String fromIID, int fromPort, String toIID, int toPort) {
		EndPoint from = new EndPoint(fromIID,fromPort);
		EndPoint to = new EndPoint(toIID,toPort);
		links.put(from,to);
		links.put(to,from);
	}

	public void addTilePeer(TilePeer t) {
		poolPanel.addTilePeer(t);
	}
	
	public void registerDeviceIO(String iid, IDeviceIO t) {
		deviceIOs.put(iid, t);
	}

	/**
	 * Returns null when the port has no link; otherwise it returns whatever device IO was
	 * registered for the far tile's id.
	 */
	public IDeviceIO getLink(String fromIID, int port) {
		
		EndPoint to = links.get(new EndPoint(fromIID,port));
		if (to == null) {
			return null;
		}
		return deviceIOs.get(to.iid);
	}

	public void removeTilePeer(TilePeer t) {
		poolPanel.removeTilePeer(t);
		// The frame is disposed once the last tile is removed.
		if (poolPanel.tiles.isEmpty()) {
			dispose();
		}
	}

	/**
	 * Returns the direction in which a signal from another tile travels if it comes from 'i'.
	 * If it came from north, the direction would be 2 (south) as we are on the south side of
	 * the other tile.
	 */
	public static int reverseDir(int i) {
		// Sides are numbered clockwise, 0 north to 3 west, so adding 2 gives the opposite side: 3
		// gives 5 % 4 = 1.
		return (i + 2) % 4;
	}
	
	/**
	 * Returns the live map, which PoolPanel reads when drawing the graph.
	 */
	protected Map<EndPoint, EndPoint> getLinks() {
		return links;
	}
	
	public static void main(String[] args) throws Exception {
		// With no arguments the four-fish scenario runs; otherwise the first argument names the
		// assembler tile and each further argument names another tile.
		if (args.length == 0) {
			fishScenario();
		} else {
			TilePeer t = new TilePeer(new DeviceID("X:AssemblerTile"));
			t.setName(args[0]);
			// Each tile's device runs on its own thread.
			Thread thread = new Thread(t.getDevice());
			thread.start();
			
			for (int i = 1; i < args.length; i++) {
				t = new TilePeer(new DeviceID("X:Tile_" + i));
				t.setName(args[i]);
				thread = new Thread(t.getDevice());
				thread.start();
			}
			Pool.getInstance().setVisible(true);
		}
	}
	
	public static void fishScenario() {
		TilePeer t = new TilePeer(new DeviceID("X:assembler"));
		t.setName("assembler");
		Thread thread = new Thread(t.getDevice());
		thread.start();
		
		int fishCount = 4;
		for (int i = 1; i <= fishCount; i++) {
			t = new TilePeer(new DeviceID("X:Tile_" + i));
			t.setName("fish" + i);
			thread = new Thread(t.getDevice());
			thread.start();
		}
		Pool.getInstance().setVisible(true);
	}

	public static void debug(String m) {
		if (DEBUG) {
			System.out.println(m);
		}
	}
}
