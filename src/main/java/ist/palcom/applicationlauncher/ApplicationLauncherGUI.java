/*
 * Builds a fixed-size Swing window with two sections. The upper section lists bookmarked service
 * jars that can be launched through reflection. The lower section has a dropdown of assembly
 * description files that can be started locally or sent to a chosen remote assembly manager.
 * Bookmarks live in one static object that is read from a serialized "bookmarks" file in the
 * working directory when the window is constructed, and rewritten after most changes. main queues
 * the window on the event thread and, in parallel, creates and runs the launcher device whose
 * service the "Start at" button uses.
 */
package ist.palcom.applicationlauncher;

import ist.palcom.assembly.commandline.CommandLineAssembler;
import ist.palcom.resource.descriptor.DeviceID;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;

/**
 * All state and helpers are static; the constructor only loads preferences and builds the window.
 */
public class ApplicationLauncherGUI {
	
	/**
	 * The window size is fixed, and several panel sizes are derived from it; for example, the
	 * service list height is 500 - 230 = 270.
	 */
	private static final int frameWidth = 750;
	private static final int frameHeight = 500;
	
	private static JFrame frame;
	private static JPanel panel;
	/**
	 * Shared by every handler; it is set by loadPreferences before any component reads it, and it
	 * is written out by savePreferences.
	 */
	private static Bookmarks bookmarks;

	/**
	 * Assigned on the main thread in main and read by the "Start at" handler.
	 */
	private static AssemblyLauncherDevice device;
	
	/* *** MAIN *** */
    public static void main(String[] args) {
        //Schedule a job for the event-dispatching thread:
        //creating and showing this application's GUI.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                new ApplicationLauncherGUI();
            }
        });
        
		try{
			// The device is built after the GUI job is queued, so the window and the device start
			// independently; any failure is only printed.
			device = new AssemblyLauncherDevice(new DeviceID("X:application_launcher"));
			device.run();
		} catch (Exception e){ e.printStackTrace(); System.err.println(e); }
         
    }
	
    public ApplicationLauncherGUI(){
    	// Preferences must load first because createAndShowGUI reads bookmarks to fill the
    	// dropdown and the service list.
    	loadPreferences();
        createAndShowGUI();
    }
    
    @SuppressWarnings("restriction")
	private void loadPreferences(){
    	// A missing file is silently ignored and leaves bookmarks unset; read and class errors are
    	// printed, and Errors are swallowed.
    	try {
    		FileInputStream fis = new FileInputStream("bookmarks");
    	    ObjectInputStream InStream = new ObjectInputStream(fis);
    	    bookmarks = (Bookmarks)InStream.readObject();
    	} catch (FileNotFoundException e){
    	} catch (IOException e) {
			System.err.println(e);
		} catch (ClassNotFoundException e) {
			System.err.println(e);
		} catch (Error e){}
    	// Falls back to empty bookmarks so later code can dereference the object without checks.
    	if (bookmarks == null)
    		bookmarks = new Bookmarks();
    }
    
    /**
     * Serializes the whole bookmarks object over the "bookmarks" file; failures are printed and
     * the in-memory state is kept.
     */
    private static void savePreferences(){
        try {
        	FileOutputStream fos = new FileOutputStream("bookmarks");
    		ObjectOutputStream OutStream = new ObjectOutputStream(fos);
    		OutStream.writeObject(bookmarks);
    		OutStream.flush();
        } catch (FileNotFoundException e){
			System.err.println(e);
		} catch (IOException e) {
			System.err.println(e);
		}
    }
    
    /* *** ALL *** */
    private static void createAndShowGUI() {
        frame = new JFrame("PalCom Application Launcher");
        // Equal minimum, maximum and preferred sizes plus setResizable(false) pin the window at
        // 750 by 500.
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setMinimumSize(new Dimension(frameWidth, frameHeight));
        frame.setMaximumSize(new Dimension(frameWidth, frameHeight));
        frame.setPreferredSize(new Dimension(frameWidth, frameHeight));
        frame.setResizable(false);

        // A transparent main panel draws an image behind its children; because it is not opaque,
        // the super call paints the children without filling over the image.
        panel = new JPanel() {
            final ImageIcon background = new ImageIcon("");
            Image image = background.getImage();
            { setOpaque(false); }
            @Override public void paintComponent(Graphics g) {
                g.drawImage(image, 0, 0, this);
                super.paintComponent(g);
            }
        };
        frame.add(panel);
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        // Services are added first, so they appear above the assembly section in the vertical box
        // layout.
        loadServiceGUI();
        loadAssemblyGUI();

        frame.pack();
        frame.setVisible(true);
    }
    
    /* *** ASSEMBLY *** */
    private static void loadAssemblyGUI(){
        JPanel assemblyPanel = new JPanel(new GridLayout(1, 1), false);
        // The 130 pixel height cap leaves the rest of the vertical space to the services section.
        assemblyPanel.setMaximumSize(new Dimension(frameWidth + 50, 130));
        TitledBorder assemblyTitle = BorderFactory.createTitledBorder("Assembly");
        assemblyPanel.setBorder(assemblyTitle);
        panel.add(assemblyPanel);

        JPanel contentPanel = new JPanel();
        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
        assemblyPanel.add(contentPanel);

        JPanel browsePanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
        contentPanel.add(browsePanel);

        JLabel label = new JLabel("Assembly file:");
        label.setFont(new Font("Arial", Font.PLAIN, 12));
        browsePanel.add(label);
        
        final JFileChooser fc = new JFileChooser();
        fc.setFileFilter(new FileFilter() {
			@Override
			public boolean accept(File f) {
				// Directories are accepted so the user can navigate; only names ending in .ass are
				// listed as files.
				if (f.isDirectory() || f.getName().endsWith(".ass"))
					return true;
				else
					return false;
			}
			@Override
			public String getDescription() {
				return "Assembly description (.ass)";
			}
        });
        
        // Index 0 is a blank entry and index 1 the browse command; saved assembly paths follow
        // from index 2 in stored order.
        final JComboBox dropdown = new JComboBox();
        dropdown.setPreferredSize(new Dimension(frameWidth - 150, 20));
        dropdown.addItem("");
        dropdown.addItem("Browse assembly file...");
        for (String s : bookmarks.getAssemblyBookmarks()){
        	dropdown.addItem(s);
        }
        dropdown.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent arg0) {
				JComboBox combo = (JComboBox)arg0.getSource();
				String cmd = (String)combo.getSelectedItem();
				// Only the browse entry reacts; picking any other entry just sets the selection
				// that the buttons read.
				if (cmd.equals("Browse assembly file...")){
					int returnVal = fc.showOpenDialog(frame);
		            if (returnVal == JFileChooser.APPROVE_OPTION) {
		                File file = fc.getSelectedFile();
		                // A path already in the list is not added twice; the selection falls back
		                // to the blank entry instead.
		                for (int i = 0; i < dropdown.getItemCount(); i++){
		                	String selected = (String)dropdown.getItemAt(i);
		                	if (selected.equals(file.getAbsolutePath())){
		                		dropdown.setSelectedIndex(0);
		                		return;
		                	}
		                }
		                
		                bookmarks.getAssemblyBookmarks().add(file.getAbsolutePath());
		                dropdown.addItem(file.getAbsolutePath());
		                // Selecting the new item fires this listener again, but it is not the
		                // browse entry, so nothing more happens.
		                dropdown.setSelectedItem(file.getAbsolutePath());
		                savePreferences();
		            }
				}
			}
        });
        browsePanel.add(dropdown);
        
        JPanel startPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        contentPanel.add(startPanel);
        
        JButton delete = new JButton("Remove");
        delete.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent arg0) {
				String selected = (String)dropdown.getSelectedItem();
				// The blank and browse entries are not bookmarks and cannot be removed.
				if (selected.length() == 0 || selected.startsWith("Browse assembly file"))
					return;
				// The dropdown shows the blank entry after the removal.
				dropdown.setSelectedIndex(0);
				
				dropdown.removeItem(selected);
				bookmarks.getAssemblyBookmarks().remove(selected);
			}
        });
        startPanel.add(delete);
        
        
        JButton start = new JButton("Start");
        start.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent arg0) {
				final String selected = (String)dropdown.getSelectedItem();
				// Only a non-empty selection starts an assembly.
				if (selected.length() > 0){
					System.out.println("Starting assembly: " + selected);
					// The assembler runs on its own thread so the event thread stays responsive;
					// exceptions are only printed.
					new Thread(){
						public void run(){
							try {							
								new CommandLineAssembler(new String[]{selected});
							} catch (Exception e) {
								System.err.println(e);
							}
						}
					}.start();
				}
			}
        	
        });
        startPanel.add(start);
        JButton start_at = new JButton("Start at");
        start_at.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent arg0) {
				final String selected = (String)dropdown.getSelectedItem();
				// The chooser and the upload run off the event thread. If the chooser returns
				// null, nothing is loaded.
				new Thread(){
					public void run(){
						// The chooser is built from the device's current list of assembly
						// managers, and the dropdown text is uploaded as the assembly file to the
						// chosen manager's service.
						AssemblyManagerChooser amc = new AssemblyManagerChooser(device.getAssemblyManagerList());
						AssemblyDescription choosen = amc.getAssemblyDescription();
						if (choosen != null)
							device.loadAssembly(choosen.getServiceLocalSID(), selected);
					}
				}.start();
			}
        });
        startPanel.add(start_at);
    }
    
    /* *** SERVICE *** */
    private static void loadServiceGUI(){
        JPanel servicePanel = new JPanel(new GridLayout(1, 1), false);
        servicePanel.setOpaque(false);
        // The height cap is 500 - 165 = 335 pixels for the services box.
        servicePanel.setMaximumSize(new Dimension(frameWidth + 50, frameHeight - 165));
        
        TitledBorder serviceTitle = BorderFactory.createTitledBorder("Services");
        servicePanel.setBorder(serviceTitle);
        panel.add(servicePanel);
        
        JPanel contentPanel = new JPanel();
        contentPanel.setOpaque(false);
        contentPanel.setAlignmentX(0);
        contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
        servicePanel.add(contentPanel);
        
        //FileChooser for new service
        final JFileChooser fc = new JFileChooser();
        fc.setFileFilter(new FileFilter() {
			@Override
			public boolean accept(File f) {
				if (f.isDirectory() || f.getName().endsWith(".jar"))
					return true;
				else
					return false;
			}
			@Override
			public String getDescription() {
				return "JAR (.jar)";
			}
        });
        // The chooser starts from the last path recorded in bookmarks by New Service.
        fc.setCurrentDirectory(new File(bookmarks.getServicePath()));
/*
 *   This panel holds the list of bookmarked services, each with a check-box
 */

        final JPanel checkBoxButtonPanel = new JPanel();
        checkBoxButtonPanel.setOpaque(false);
        checkBoxButtonPanel.setLayout(new BoxLayout(checkBoxButtonPanel, BoxLayout.Y_AXIS));
        // Fills the rows from bookmarks before the panel is wrapped in the scroll pane.
        updateBookmarkedServices(checkBoxButtonPanel);

        JScrollPane listScrollPanel = new JScrollPane(checkBoxButtonPanel);
        listScrollPanel.setPreferredSize(new Dimension(frameWidth, frameHeight - 230));
        listScrollPanel.setBorder(BorderFactory.createEmptyBorder());
        contentPanel.add(listScrollPanel);
        
        JPanel startPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        contentPanel.add(startPanel);
        
        JButton newservice = new JButton("New Service");
        newservice.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// The file dialog and the class chooser both run on a separate thread.
				new Thread(){
					public void run(){
						int returnVal = fc.showOpenDialog(frame);
			            if (returnVal == JFileChooser.APPROVE_OPTION) {
			                File file = fc.getSelectedFile();
			                // The chosen jar path is recorded as the next start location even if
			                // the class choice is later cancelled.
			                bookmarks.setServicePath(fc.getSelectedFile().getAbsolutePath());
			                
			                //open class chooser
			                ClassChooser cc = new ClassChooser(file.getAbsolutePath());
			                ServiceDescription sd = cc.getServiceDescription();
			                if (sd == null)
			                	return;
			                bookmarks.getServiceBookmarks().add(sd);
			                
			                //add jar file to list
			                updateBookmarkedServices(checkBoxButtonPanel);
			                savePreferences();
			            }
					}
				}.start();
			}
        });
        startPanel.add(newservice);
        
        JLabel space = new JLabel("");
        // A 140 pixel spacer separates New Service from the other buttons.
        space.setPreferredSize(new Dimension(140, 10));
        startPanel.add(space);
        
        JButton delete = new JButton("Remove");
        delete.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// Each row is a panel whose first child is a check box named with its bookmark ID;
				// rows are matched to bookmarks by parsing that name.
				Component components[] = checkBoxButtonPanel.getComponents();
				int i = 0;
				for (Component c : components){
					JPanel p = (JPanel)c;
					JCheckBox box = (JCheckBox)p.getComponent(0);
					if (box.isSelected()){
						// i tracks the row's current index in the live panel. It is decremented on
						// removal so that, after the i++ below, it points at the row that slid
						// into place; for example, with three rows where the first two are
						// checked, index 0 is removed twice.
						checkBoxButtonPanel.remove(i--);
						checkBoxButtonPanel.revalidate();
						checkBoxButtonPanel.repaint();
						// Only the first bookmark with a matching ID is removed; the loop stops
						// right after the removal.
						for (ServiceDescription sd : bookmarks.getServiceBookmarks()){
							if (Integer.parseInt(box.getName()) == sd.getID()){
								bookmarks.getServiceBookmarks().remove(sd);
								break;
							}
						}
					}
					i++;
				}
				// Saved once after all checked rows are handled, even when none was checked.
				savePreferences();
			}
        });
        startPanel.add(delete);
        
        JButton edit = new JButton("Edit");
        edit.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// Runs off the event thread because the class chooser is shown from here.
				new Thread(){
					public void run(){
						Component components[] = checkBoxButtonPanel.getComponents();
						int i = 0;
						for (Component c : components){
							JPanel p = (JPanel)c;
							JCheckBox box = (JCheckBox)p.getComponent(0);
							if (box.isSelected()){
								for (ServiceDescription sd : bookmarks.getServiceBookmarks()){
									if (Integer.parseInt(box.getName()) == sd.getID()){
										// The chooser is pre-filled with the bookmark's jar, class
										// and arguments; only the class name and arguments are
										// copied back, so the jar stays the same.
										ClassChooser cc = new ClassChooser(sd.getJarFile(), sd.getClassName(), sd.getArguments());
										ServiceDescription s = cc.getServiceDescription();
										// Cancelling returns from the whole run, so later checked
										// rows are not edited.
										if (s == null)
											return;
										sd.setClassName(s.getClassName());
										sd.setArguments(s.getArguments());
										
										updateBookmarkedServices(checkBoxButtonPanel);
										savePreferences();
										break;
									}
								}
							}
							i++;
						}
					}
				}.start();
			}
        });
        startPanel.add(edit);
        
        JButton start = new JButton("Start");
        start.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// For each checked row, the matching bookmark's jar is loaded in a new
				// URLClassLoader whose parent is the current context class loader.
				Component components[] = checkBoxButtonPanel.getComponents();
				int i = 0;
				for (Component c : components){
					JPanel p = (JPanel)c;
					JCheckBox box = (JCheckBox)p.getComponent(0);
					if (box.isSelected()){
						for (ServiceDescription sd : bookmarks.getServiceBookmarks()){
							if (Integer.parseInt(box.getName()) == sd.getID()){
								//execute service
								File file = new File(sd.getJarFile());
								URLClassLoader loader = null;
				                try {
				                	loader = new URLClassLoader(new URL[]{file.toURL()}, Thread.currentThread().getContextClassLoader());	
				            	} catch (IOException e1) {
				            		JOptionPane.showMessageDialog(null, "Could not open jar file!"
									    , "File not found", JOptionPane.ERROR_MESSAGE );
				                	return;
				                }
				                try {
				               		// With initialize set to true, forName runs the class's static
				               		// initializers.
				               		final Class mainClass = Class.forName(sd.getClassName(), true, loader);
				               		Class[] mainArgType = { (new String[0]).getClass() };
				               		// Looks up a public main(String[]) method on the loaded class.
				               		final Method m = mainClass.getMethod("main", mainArgType);
									String args[] = null;
				               		// Arguments are split on single spaces, so "-p 80" becomes
				               		// ["-p", "80"]; an empty string becomes an empty array rather
				               		// than split's single blank element.
				               		if (sd.getArguments().length() > 0)
				               			args = sd.getArguments().split(" ");
				               		else
				               			args = new String[0];
				               		final Object argsArray[] = new Object[] {args}; // the argument array passed to main
				        				
			                			// Each main runs on its own thread so a long-running
			                			// service does not block the event thread or the next
			                			// launch.
			                			new Thread(){
				        					public void run(){
				        						try {
													// null target: main is static
													m.invoke(null, argsArray);
												} catch (InvocationTargetException e) {
						                			// Exceptions thrown inside main arrive wrapped in
						                			// InvocationTargetException.
						                			e.printStackTrace();
						                			System.err.println(e);
												} catch (IllegalAccessException e) {
						                			System.err.println(e);
												}
				        					}
				        				}.start();
				        			
								} catch (ClassNotFoundException e) {
				                	// Each error dialog returns from the handler, so the remaining
				                	// checked rows are not started.
				                	JOptionPane.showMessageDialog(null, "Could not find class: " + sd.getClassName() + " in jar file"
									    , "File not found", JOptionPane.ERROR_MESSAGE );
				                	return;
								} catch (NoSuchMethodException e) {
									JOptionPane.showMessageDialog(null, "Class has no main method!"
										    , "No Such Method Exception", JOptionPane.ERROR_MESSAGE );
				                	return;
								}
								// Stops at the first bookmark whose ID matches this row.
								break;
							}
						}
					}
					i++;
				}
			}
        });
        startPanel.add(start);
	}
    
    /**
     * Rebuilds the list from scratch, one row per service bookmark: a check box named by its ID,
     * the jar file name, the class name and the arguments in italics.
     */
    private static void updateBookmarkedServices(JPanel checkBoxButtonPanel){
    	checkBoxButtonPanel.removeAll();
    	
    	for (ServiceDescription sd : bookmarks.getServiceBookmarks()){
    		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
    		buttonPanel.setOpaque(false);
    		buttonPanel.setMaximumSize(new Dimension(frameWidth, 30));
    		JCheckBox button = new JCheckBox();
    		button.setName(sd.getID() + "");
    		buttonPanel.add(button);
    		String jarFile = sd.getJarFile();
    		// Keeps only the text after the last backslash, so C:\svc\a.jar shows as a.jar; a path
    		// without a backslash gives -1 + 1 = 0 and is shown whole.
    		int jarIndex = jarFile.lastIndexOf("\\");
    		jarFile = jarFile.substring(jarIndex + 1);
    		JLabel jarLabel = new JLabel(jarFile);
    		buttonPanel.add(jarLabel);
    		JLabel classLabel = new JLabel(sd.getClassName());
    		buttonPanel.add(classLabel);
    		JLabel argLabel = new JLabel(sd.getArguments());
    		argLabel.setFont(new Font("", Font.ITALIC, 12));
    		buttonPanel.add(argLabel);
    		checkBoxButtonPanel.add(buttonPanel);
    	}
    	
		// Revalidate and repaint are needed because the children changed after the panel was
		// displayed.
		checkBoxButtonPanel.revalidate();
		checkBoxButtonPanel.repaint();
    	
    }
    
}
