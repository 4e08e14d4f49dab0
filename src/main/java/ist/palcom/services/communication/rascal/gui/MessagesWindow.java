/*
 * Builds a Swing frame that shows outgoing and incoming messages in two tables stacked in a
 * vertical split pane, each under a header row that holds a label and a pin toggle button. The two
 * table models are created as fields and returned by getters, so other code can reach the same
 * model instances these tables display. Pressing a pin button flips the matching flag, swaps its
 * icon between the pin_up and pin_down images, and passes the new state to that model's setPin.
 * The tables use two inner renderers that colour a cell's text green when column 3 of the same row
 * contains "datagram" and blue otherwise; the column-2 renderer also wraps its text and grows the
 * row to fit.
 */
package ist.palcom.services.communication.rascal.gui;

import ist.palcom.services.communication.rascal.gui.model.MessageSentTable;
import ist.palcom.services.communication.rascal.gui.model.MessagesReceivedTable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Shows all messages
 */

public class MessagesWindow extends JFrame {
	//Tables
	private MessagesReceivedTable receivedMessagesTable = new MessagesReceivedTable();
	private MessageSentTable sentMessagesTable = new MessageSentTable();
	
	/**
	 * Pin state of the outgoing table, changed only by sPinButton's listener; it starts false to
	 * match the pin_up icon the button is created with.
	 */
	private boolean sPinned = false;
	/**
	 * Pin state of the incoming table, changed only by rPinButton's listener, starting unpinned
	 * like the outgoing one.
	 */
	private boolean rPinned = false;
	
	public MessagesWindow () {
		// The whole window is built once here, but the frame is not made visible, so the caller
		// must show it.
		initGUI();
	}
	
	/**
	 * Initializes all the window properties, tables, buttons, listeners
	 */
	private void initGUI() {
		// Any exception while building, such as a model with fewer than four columns, is only
		// printed, so the constructor still returns a frame that may be partly built.
		try {
		    this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

		    TableColumn column = null;
		    
			// Outgoing messages Table
			JTable sTable = new JTable(sentMessagesTable);
			
			//Set columns widths and renderers
			for (int i=0;i<4;i++) {
				// Columns come from the view's column model, so the model must supply at least
				// four; columns 0, 1 and 3 get the colouring renderer and column 2 gets the
				// wrapping one, with widths as preferences the table may scale.
				column = sTable.getColumnModel().getColumn(i);
		    	if (i == 0) {
		    		column.setPreferredWidth(100);
					column.setCellRenderer(new ColoredTableCellRenderer());
				}
				if (i == 1) {
					column.setPreferredWidth(70);
					column.setCellRenderer(new ColoredTableCellRenderer());
				}
				if (i == 2) {
					column.setPreferredWidth(130);
					column.setCellRenderer(new MyCellRenderer());
				}
				if (i == 3) {
					column.setPreferredWidth(70);
					column.setCellRenderer(new ColoredTableCellRenderer());
				}
			}

			// Incoming messages Table
			JTable rTable = new JTable(receivedMessagesTable);
			// Only the incoming table gets this 300 by 70 viewport hint; the outgoing table keeps
			// the JTable default.
			rTable.setPreferredScrollableViewportSize(new Dimension(300, 70));
			for (int i=0;i<4;i++) {
				column = rTable.getColumnModel().getColumn(i);
		    	if (i == 0) {
		    		column.setPreferredWidth(100);
					column.setCellRenderer(new ColoredTableCellRenderer());
				}
				else if (i == 1) {
					column.setPreferredWidth(70);
					column.setCellRenderer(new ColoredTableCellRenderer());
				}
				else if (i == 2) {
					column.setPreferredWidth(130);
					column.setCellRenderer(new MyCellRenderer());
				}
				if (i == 3) {
					column.setPreferredWidth(70);
					column.setCellRenderer(new ColoredTableCellRenderer());
				}
			}

			/**** Create buttons****/
			final JButton sPinButton = new JButton( new ImageIcon(ClassLoader.getSystemResource("ist/palcom/services/communication/rascal/images/pin_up.gif")));
			sPinButton.setMinimumSize(new Dimension(20,20));
			sPinButton.setPreferredSize(new Dimension(20,20));
            sPinButton.setMaximumSize(new Dimension(20,20));
            sPinButton.setToolTipText("Pin Outgoing Messages Table");
			sPinButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Each press flips the state: unpinned goes to pinned with the pin_down icon,
                    // pinned goes back with pin_up, and the model is told the new value on every
                    // press.
                    if (!sPinned) {
                    	 sPinned = true;
                    	 sPinButton.setIcon(new ImageIcon(ClassLoader.getSystemResource("ist/palcom/services/communication/rascal/images/pin_down.gif")));
                    	 sentMessagesTable.setPin(true);
                    } else {
                    	sPinned = false;
                		sPinButton.setIcon(new ImageIcon(ClassLoader.getSystemResource("ist/palcom/services/communication/rascal/images/pin_up.gif")));
                		sentMessagesTable.setPin(false);
                    }
                }
            });
			
			final JButton rPinButton = new JButton( new ImageIcon(ClassLoader.getSystemResource("ist/palcom/services/communication/rascal/images/pin_up.gif")));
			rPinButton.setMinimumSize(new Dimension(20,20));
			rPinButton.setPreferredSize(new Dimension(20,20));
			rPinButton.setMaximumSize(new Dimension(20,20)); 
            rPinButton.setToolTipText("Pin Incoming Messages Table");
			// Same toggle as the outgoing button, but it drives rPinned and the received table's
			// model.
			rPinButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (!rPinned) {
                    	 rPinned = true;
                    	 rPinButton.setIcon(new ImageIcon(ClassLoader.getSystemResource("ist/palcom/services/communication/rascal/images/pin_down.gif")));
                    	 receivedMessagesTable.setPin(true);
                    } else {
                    	rPinned = false;
                		rPinButton.setIcon(new ImageIcon(ClassLoader.getSystemResource("ist/palcom/services/communication/rascal/images/pin_up.gif")));
                		receivedMessagesTable.setPin(false);
                    }
                }
            });
			
			//Create the scroll pane and add the tables to it
			JScrollPane sScrollPane = new JScrollPane(sTable);
			JScrollPane rScrollPane = new JScrollPane(rTable);
			
			// Create Labels to replace headers
			JLabel label1 = new JLabel("Outgoing Messages");	
			JLabel label2 = new JLabel("Incoming Message");	

	        //Add the component to the content pane
			JPanel windowPane = new JPanel();
	        // The layout nests as window pane, then split pane, then a top and a bottom panel,
	        // each holding a header row above its table's scroll pane.
	        windowPane.setLayout(new BoxLayout(windowPane, BoxLayout.Y_AXIS));
	        windowPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

	        JPanel sleftPane = new JPanel();
	        sleftPane.setLayout(new BoxLayout(sleftPane, BoxLayout.Y_AXIS));
	        sleftPane.add(label1);
			JPanel srightPane = new JPanel();
			srightPane.setLayout(new BoxLayout(srightPane, BoxLayout.Y_AXIS));
			srightPane.add(sPinButton);
			JPanel sHeaderPane = new JPanel();
			sHeaderPane.setLayout(new BoxLayout(sHeaderPane, BoxLayout.X_AXIS));
			sHeaderPane.add(sleftPane);
			// The glue takes the spare width, so the label stays left and the pin button sits at
			// the right edge.
			sHeaderPane.add(Box.createHorizontalGlue());
			sHeaderPane.add(srightPane);
			JPanel rleftPane = new JPanel();
	        rleftPane.setLayout(new BoxLayout(rleftPane, BoxLayout.Y_AXIS));
	        rleftPane.add(label2);
			JPanel rrightPane = new JPanel();
			rrightPane.setLayout(new BoxLayout(rrightPane, BoxLayout.Y_AXIS));
			rrightPane.add(rPinButton);
			JPanel rHeaderPane = new JPanel();
			rHeaderPane.setLayout(new BoxLayout(rHeaderPane, BoxLayout.X_AXIS));
			rHeaderPane.add(rleftPane);
			rHeaderPane.add(Box.createHorizontalGlue());
			rHeaderPane.add(rrightPane);
			//Add the scroll panes to the window
			JPanel panelTop = new JPanel();
	        panelTop.setLayout(new BoxLayout(panelTop, BoxLayout.Y_AXIS));
	        panelTop.add(sHeaderPane);
	        // One-pixel vertical gap between each header row and its table.
	        panelTop.add(Box.createRigidArea(new Dimension(0,1)));
	        panelTop.add(sScrollPane);
	        
	        JScrollPane containerTop = new JScrollPane();	        
	        containerTop.add(panelTop);
	        
	        JPanel panelBottom = new JPanel();
	        panelBottom.setLayout(new BoxLayout(panelBottom, BoxLayout.Y_AXIS));
	        panelBottom.add(rHeaderPane);	        
	        panelBottom.add(Box.createRigidArea(new Dimension(0,1)));
	        panelBottom.add(rScrollPane);
	        
	        JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
	        									  panelTop,
	        									  panelBottom);
	        // One-touch expansion adds arrows on the divider that collapse either table in a
	        // single click.
	        splitPane.setOneTouchExpandable(true);
	        // The divider starts 150 pixels from the top of the split pane, giving the outgoing
	        // table that height at first.
	        splitPane.setDividerLocation(150);
	        windowPane.add(splitPane);
	        	        
	        this.getContentPane().add(windowPane);	        		

            this.setTitle("Messages Inspector");
		    this.setMinimumSize(new Dimension(360,300) );
		    this.setPreferredSize(new Dimension(360,300));
		    // pack sizes the frame to its 360 by 300 preferred size, which is also the minimum, so
		    // the window cannot be shrunk below its starting size.
		    this.pack();
		}catch (Exception e) {
		    e.printStackTrace();
		}		
	}
	
	public MessageSentTable getSentMessagesTable() {
	    return sentMessagesTable;
	}
	
	public MessagesReceivedTable getReceivedMessagesTable() {
	    return receivedMessagesTable;
	}
	
	
	/**
	 * Renderer for column 2: a word-wrapping text area whose row height follows the wrapped text.
	 */
	class MyCellRenderer extends JTextArea
	  implements TableCellRenderer {

	  public MyCellRenderer() {
	    setLineWrap(true);
	    setWrapStyleWord(true);
	  }

	  public Component getTableCellRendererComponent(
	                       JTable table, Object value, 
	                       boolean isSelected, boolean hasFocus,
	                       int row, int column) {
	    setText(value.toString());
	    // Setting the width to the column's current width first makes getPreferredSize report the
	    // height of the text wrapped at that width; a text that wraps to three lines in a
	    // 130-pixel column yields about three line heights.
	    setSize(table.getColumnModel().getColumn(column).getWidth(),getPreferredSize().height);
	    // The height is changed only when it differs, because setRowHeight makes the table lay out
	    // and repaint again, which calls this renderer again.
	    if (table.getRowHeight(row) != getPreferredSize().height) {
	    	table.setRowHeight(row, getPreferredSize().height);
	    }	    
	    //Get the Channel Type value to pick the text colour
	    String s = table.getModel().getValueAt(row,3).toString();
	    // Column 3 is read from the model with the view row index, so view and model rows must
	    // line up; a value containing "datagram" anywhere gives green, anything else blue.
	    if (s.indexOf("datagram") >= 0) {
	    	setForeground(Color.green);
	    } else {
	    	setForeground(Color.blue);
	    }
	    
	    return this;
	  }
	}
	
	class ColoredTableCellRenderer extends DefaultTableCellRenderer {
        
       /**
        * Lets the default renderer draw the cell, with its selection and focus look, then
        * overrides only the foreground using the same column-3 rule as the wrapping renderer.
        */
       public Component getTableCellRendererComponent(JTable table,
                   Object value, boolean selected, boolean focused, int row, int col) {
                 
           // Let the table draw the cell(s) using default code
           Component comp =
               super.getTableCellRendererComponent(table, value, selected, focused, row, col);         
                 
           //Get the Channel Type value to pick the text colour
           String s = table.getModel().getValueAt(row,3).toString();
               
           if (s.indexOf("datagram") >= 0) {
                comp.setForeground(Color.green);
           } else {
                comp.setForeground(Color.blue);
           }
           // The returned component is this renderer itself, reused for every cell, so the
           // foreground must be set on each call, as both branches above do.
           return comp;
        }
   }
}
