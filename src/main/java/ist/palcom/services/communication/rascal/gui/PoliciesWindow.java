package ist.palcom.services.communication.rascal.gui;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * PoliciesWindow
 * 
 * Shows all the policies in use
 * 
 */

public class PoliciesWindow extends JFrame {
	RascalActionHandler myHandler;
	
	public PoliciesWindow (RascalActionHandler actionHandler) {
		myHandler = actionHandler;
		initGUI();
	}
	
	/**
	 * Initializes all the window properties, textPane, buttons, listeners
	 */
	private void initGUI() {
		try {
		    this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

		    // Create the JEditorPane with the name and path of the file to show
			final JEditorPane editorPane = new JEditorPane();
			editorPane.setEditable(true);
			// Loaded as a classpath resource, so the shown text is whatever copy the class loader
			// finds first.
			final URL file = this.getClass().getResource("/ist/palcom/services/communication/rascal/ponder/rascalpolicies-ponder.xml");
			// A missing resource leaves the editor empty and only logs to stderr; the window still
			// opens.
			if (file != null) {
				try {
				    editorPane.setPage(file);
				} catch (IOException e) {
					System.err.println("Attempted to read a bad URL: " + file);
				}
			} else {
				System.err.println("Couldn't find file: rascalpolicies-ponder.xml");
			}
			
			//create the ScrollPane and add the JEditorPane to it
			JScrollPane editorScrollPane = new JScrollPane(editorPane);
			editorScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
			editorScrollPane.setPreferredSize(new Dimension(250, 145));
			editorScrollPane.setMinimumSize(new Dimension(10, 10));
			
			/**** Create buttons****/
			JButton save = new JButton( new ImageIcon(ClassLoader.getSystemResource("ist/palcom/services/communication/rascal/images/save.gif")));
			save.setMinimumSize(new Dimension(20,20));
			save.setPreferredSize(new Dimension(20,20));
			save.setMaximumSize(new Dimension(20,20)); 
			save.setToolTipText("Save the policies");
			save.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    try {
                    	// The save target is the file the resource URL points to, so it
                    	// only writes back when the resource sits as a plain file on disk, not
                    	// inside a jar. If the resource was not found, file is null and this
                    	// throws, which is caught and printed.
                    	OutputStream os = new BufferedOutputStream(new FileOutputStream(new File(file.toURI())));
            			Writer w = new OutputStreamWriter(os);
            			// write emits the editor's current text, edits included, since the pane is
            			// editable.
            			editorPane.write(w);
            			w.close();
            		} catch (Exception e) {
            			e.printStackTrace();
            		}
                }
            });
			
			JButton reload = new JButton( new ImageIcon(ClassLoader.getSystemResource("ist/palcom/services/communication/rascal/images/refresh.gif")));
			reload.setMinimumSize(new Dimension(20,20));
			reload.setPreferredSize(new Dimension(20,20));
			reload.setMaximumSize(new Dimension(20,20));
			reload.setToolTipText("Reload the policies");
			reload.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                	try {
                		// Reload does not reread the editor; it hands a reload request to the
                		// action handler, so unsaved edits are not applied.
                		myHandler.handleRascalAction(
						new RascalServiceActionEvent(
								RascalActionHandler.ACTION_RELOADPOLICIES,
                          		null,
								null));
					} catch (Exception e) {
						e.printStackTrace();
					}
                }
            });            
		
			//Create Panels to place the buttons on top of the window.
			JPanel headerPane = new JPanel();
			headerPane.setLayout(new BoxLayout(headerPane, BoxLayout.X_AXIS));
			headerPane.add(Box.createHorizontalGlue());
			headerPane.add(save);
			headerPane.add(reload);
	        			
	        //Add the component to the content pane
			JPanel windowPane = new JPanel();
	        windowPane.setLayout(new BoxLayout(windowPane, BoxLayout.Y_AXIS));
	        windowPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
	        windowPane.add(headerPane);
	        windowPane.add(editorScrollPane);
	        
	        this.add(windowPane);	        
	        
			this.setTitle("Policies Manager");
		    this.setMinimumSize(new Dimension(360,300) );
		    this.setPreferredSize(new Dimension(360,300) );
		    this.pack();
		}catch (Exception e) {
		    e.printStackTrace();
		}		
	}
	
}
