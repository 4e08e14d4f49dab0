/*
 * Paints a rounded, shadowed Swing window for a device node of the hgraph and keeps it tied to
 * that node. preInit must run first: it reads the name, alive flag, version and ID from a
 * DeviceWindowHgraphProxy and registers a listener so later 'Is Alive' value changes reach the
 * window. Painting has three passes. paintComponent draws the frame via paintWindow and then the
 * header text. Swing then paints the inner panel. Finally paintChildren draws over that panel,
 * adding a right-hand stripe and, when the device is not alive, a dark overlay.
 */
package ist.palcom.visualization.engines.swing.widgets.custom;

import ist.palcom.hgraph.AbstractListener;
import ist.palcom.hgraph.IHgraphNode;
import ist.palcom.hgraph.Path;
import ist.palcom.hgraph.Value;
import ist.palcom.visualization.engines.swing.SwingVisualizationEngine;
import ist.palcom.visualization.engines.swing.utils.SwingColorScheme;
import ist.palcom.visualization.hgraphproxy.DeviceWindowHgraphProxy;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.util.GregorianCalendar;

public class PalDeviceWindow extends PalWindow {
    private static final long serialVersionUID = 1L;

    private String heartbeat = "";

    private String version = "";

    private String realTime = "";

    private String id = "";
    private DeviceWindowHgraphProxy win;

    public PalDeviceWindow() {
        // The 63-pixel top inset keeps the inner panel below the header that paintComponent draws
        // (title baseline at y 17, version at 35, ID at 55); the other sides get 27.
        gridBagConstraints.insets = new Insets(63, 27, 27, 27);
        gridBagLayout.setConstraints(innerPanel, gridBagConstraints);
    }

    public void setTitle(String string) {
        super.setTitle("Device: " + string, this);
    }

    public void preInit(IHgraphNode node) {
        super.preInit(node);
        // Fields are filled only for a DeviceWindowHgraphProxy; any other node still gets a sized,
        // resizable, toggled and visible window, but its title, version and ID stay empty strings.
        if (node instanceof DeviceWindowHgraphProxy) {
            win = (DeviceWindowHgraphProxy) node;
            setTitle(win.getName());
            isAlive = win.getIsAlive();
            version = win.getDeviceVersion();
            id = win.getDeviceID();
            // The listener gets this node's own path as its callback path, and its trigger feeds
            // 'Is Alive' updates back into this window.
            win.getFuncFunc().addListener(
                    new PalDeviceWindowListener(win.getPath()), null);
            // Repaints the parent at once with its current Graphics instead of waiting for a
            // queued repaint.
            getParent().update(getParent().getGraphics());
        }
        setSize(new Dimension(400, 200));
        // set specific stuff
        setResizable(true);
        // Flips the minimized state inherited from PalWindow, so the starting state depends on
        // what the superclass set before this call.
        doToggleMinimized();
        setVisible(true);
    }

    public void paintWindow(Graphics g) {
        Color oldColor = g.getColor();
        // window
        g.setColor(Color.BLACK);
        // Three stacked round rectangles form the frame: a black one shifted 2 px right and down
        // as a shadow, one in color 5 at the origin, and one in color 2 at 1,1 with a 16 px
        // corner, which leaves a thin color-5 border.
        g.fillRoundRect(2, 2, getSize().width - 2, getSize().height - 2, 18,
                18);
        g.setColor(SwingColorScheme.getColor(5));
        g.fillRoundRect(0, 0, getSize().width - 2, getSize().height - 2, 18, 18);
        g.setColor(SwingColorScheme.getColor(2));
        g.fillRoundRect(1, 1, getSize().width - 2, getSize().height - 2, 16, 16);
        // close marker and separate it from shade
        g.setColor(SwingColorScheme.getColor(5));
        // The marker is two opposite 90-degree wedges of one circle; the minimized angles (315/135
        // instead of 225/45) turn the pair by 90 degrees.
        if (!minimized) {
            g.fillArc(5, 5, markerDiam, markerDiam, 225, 90);
            g.fillArc(5, 5, markerDiam, markerDiam, 45, 90);
        } else {
            g.fillArc(5, 5, markerDiam, markerDiam, 315, 90);
            g.fillArc(5, 5, markerDiam, markerDiam, 135, 90);
        }

        // separator
        g.drawLine(5 + markerDiam + 5, 6 + markerDiam, getSize().width
                - markerDiam - 5 - 5, 6 + markerDiam);
        // window title
        g.setFont(SwingVisualizationEngine.defaultLargeBoldFont);
        g.drawString(title, 5 + markerDiam + 5, 17);

        g.setFont(SwingVisualizationEngine.defaultFont);

        // draw resize markers if resizing is allowed
        Stroke oldStroke = ((Graphics2D) g).getStroke();

        // store previous stroke and set new BasicStroke
        ((Graphics2D) g).setStroke(new BasicStroke(3));
        g.setColor(SwingColorScheme.getColor(2));

        // The resize marker is a filled circle in the bottom-right corner with two 3 px lines
        // forming an L; offset 2 moves their corner 2 px right and down from the circle centre,
        // e.g. with markerDiam 14 on a 400x200 window the corner lands at (390, 190).
        if (resizable) {
            g.setColor(SwingColorScheme.getColor(5));
            g.fillOval(getSize().width - 5 - markerDiam, getSize().height - 5
                    - markerDiam, markerDiam, markerDiam);
            g.setColor(SwingColorScheme.getColor(2));

            ((Graphics2D) g).setStroke(new BasicStroke(3));
            int offset = 2;
            g.drawLine(getSize().width - 5 - markerDiam / 2 + offset,
                    getSize().height - 5 - markerDiam,
                    getSize().width - 5 - markerDiam / 2 + offset,
                    getSize().height - 5 - markerDiam / 2 + offset);
            g.drawLine(getSize().width - 5 - markerDiam,
                    getSize().height - 5 - markerDiam / 2 + offset,
                    getSize().width - 5 - markerDiam / 2 + offset,
                    getSize().height - 5 - markerDiam / 2 + offset);
            g.setColor(oldColor);
        }
        // restore old stroke
        ((Graphics2D) g).setStroke(oldStroke);
    }

    public void paintComponent(Graphics g) {
        ((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        // Antialiasing is set before paintWindow so the frame's rounded shapes are smoothed as
        // well as the text.
        paintWindow(g);
        // if not minimized, fill body of the window
        if (!isMinimized()) {
            // maximise/minimise marker
            g.setColor(SwingColorScheme.getColor(5));
            g.fillOval(getSize().width - 5 - markerDiam, 5, markerDiam,
                    markerDiam);
            g.setColor(SwingColorScheme.getColor(2));
            g.setFont(SwingVisualizationEngine.defaultLargeBoldFont);
            g.drawString("H", getSize().width - markerDiam - 2, 18);

            // version
            g.setColor(SwingColorScheme.getColor(5));
            g.setFont(SwingVisualizationEngine.defaultFont);
            FontMetrics fm = getFontMetrics(SwingVisualizationEngine.defaultFont);
            // The label's pixel width in the default font is where the italic value starts, so
            // each value follows its label directly.
            int offsetX = fm.stringWidth("Device Version: ");
            g.drawString("Device Version: ", 5 + markerDiam + 5, 35);
            g
                    .setFont(SwingVisualizationEngine.defaultItalicsFont);
            g.drawString(version, 5 + markerDiam + 5 + offsetX, 35);

            // id
            g.setFont(SwingVisualizationEngine.defaultFont);
            FontMetrics fm2 = getFontMetrics(SwingVisualizationEngine.defaultFont);
            int offset2X = fm2.stringWidth("ID: ");
            g.drawString("ID: ", 5 + markerDiam + 5, 55);

            g
                    .setFont(SwingVisualizationEngine.defaultItalicsFont);

            g.drawString(id, 5 + markerDiam + 5 + offset2X, 55);

            // draw separating line
            g.drawLine(5 + markerDiam + 5, 5 + markerDiam + 37, getSize().width
                    - markerDiam - 5 - 5, 5 + markerDiam + 37);
        }
    }

    private String getVersion() {
        return version;
    }

    public void paintChildren(Graphics g) {
        super.paintChildren(g);
        // if not minimized, fill body of the window
        if (!isMinimized()) {
            // column stripe + separator
            g.setColor(SwingColorScheme.getColor(2));
            // Drawn after super.paintChildren, so this 25 px strip, running from y 25 to 25 px
            // above the bottom, covers whatever the inner panel painted in that right-hand column.
            g
                    .fillRect(getSize().width - markerDiam - 10, 25, 25,
                            getSize().height - 50);
            ((Graphics2D) g).setStroke(new BasicStroke(1));
            g.setColor(Color.BLACK);
            g.drawLine(getSize().width, 15, getSize().width,
                    getSize().height - 30);
        }
        // The overlay is painted last, over the children too, whether or not the window is
        // minimized; alpha 190 of 255 dims the window but leaves it faintly visible.
        if (!isAlive) {
            // semitransparent overlay
            Color oldColor = g.getColor();
            g.setColor(new Color(0, 0, 0, 190));
            g.fillRoundRect(0, 0, getSize().width, getSize().height, 18, 18);
            g.setColor(oldColor);

        }
    }

    public String getLastSeen() {
        return heartbeat;
    }

    // listen on device status and update the alive state
    private class PalDeviceWindowListener extends AbstractListener {

        private final static String description = "Listens for changes to the status of the device";

        private final static String name = "device Listener";

        public PalDeviceWindowListener(Path callbackPath) {
            super(name, description, callbackPath);
        }

        public void trigger(String command, Value value, Path callerPath) {
            // Only cmd_setvalue commands whose value is named 'Is Alive' are handled, and their
            // value is cast to String.
            if (command.equals("cmd_setvalue")) {
                if (value.getName().equals("Is Alive")) {
                    isAliveChanged((String) value.getValue());
                }
            }
        }

    }

    private void heartbeatChanged(String sheartbeat) {
        String hours = GregorianCalendar.getInstance().get(
                GregorianCalendar.HOUR_OF_DAY)
                + "";
        if (hours.length() == 1) {
            hours = "0" + hours;
        }
        String minutes = GregorianCalendar.getInstance().get(
                GregorianCalendar.MINUTE)
                + "";
        if (minutes.length() == 1) {
            minutes = "0" + minutes;
        }
        String seconds = GregorianCalendar.getInstance().get(
                GregorianCalendar.SECOND)
                + "";
        if (seconds.length() == 1) {
            seconds = "0" + seconds;
        }
        realTime = hours + ":" + minutes + ":" + seconds;
        heartbeat = realTime + "     (" + sheartbeat + ")";
        validate();
        repaint();
    }
}
