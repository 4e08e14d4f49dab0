/*
 * Opens a jar file and lists every top-level class that loads and has a public method named main.
 * The user picks one and types arguments, and Save produces a ServiceDescription(path, class,
 * arguments). Construction only queues the window on the Swing event thread. getServiceDescription
 * blocks on obj until Save, closing or a jar-open failure sets disposed. When editing an existing
 * entry, className preselects that class and arguments pre-fills the text field.
 */
package ist.palcom.applicationlauncher;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

public class ClassChooser extends JFrame {
	private boolean disposed;
	private final Object obj = new Object();

	private ServiceDescription serviceDescriptions = null;
	private String path;
	/**
	 * When non-null, the matching class name is preselected in the list.
	 */
	private String cName;
	private String arguments;

	public ClassChooser(String path, String className, String arguments) {
		super("Choose main class");
		this.path = path;
		this.cName = className;
		this.arguments = arguments;
		drawGUI();
	}

	public ClassChooser(String path) {
		this(path, null, null);
	}

	private void drawGUI() {
		disposed = false;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				setDefaultCloseOperation(DISPOSE_ON_CLOSE);
				setAlwaysOnTop(true);
				setResizable(false);
				setMinimumSize(new Dimension(350, 300));
				JPanel panel = new JPanel();
				add(panel);
				panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

				DefaultListModel listModel = new DefaultListModel();
				File file = new File(path);
				JarFile jar = null;
				URLClassLoader ucl = null;
				try {
					jar = new JarFile(file);

					// The loader's parent is the context class loader, so classes in the jar can
					// resolve types already on the application's class path.
					ucl = new URLClassLoader(
							new URL[] { file.toURL() }, Thread
									.currentThread().getContextClassLoader());
				} catch (IOException e) {
					JOptionPane.showMessageDialog(null,
							"Could not open jar file!", "File not found",
							JOptionPane.ERROR_MESSAGE);
					// On failure the window is never shown; disposed is set so
					// getServiceDescription returns null.
					disposed = true;
					synchronized (obj) {
						obj.notifyAll();
					}
					return;
				}

				Enumeration<JarEntry> enumeration = jar.entries();
				// -1 means no entry matches cName; the list then falls back to selecting index 0.
				int selectedClass = -1;
				while (enumeration.hasMoreElements()) {
					JarEntry element = enumeration.nextElement();
					if (element.isDirectory())
						continue;
					String name = element.getName();

					// Names containing "$" are nested or anonymous classes and are skipped;
					// "com/x/Main.class" becomes "com.x.Main".
					if (name.endsWith(".class") && !name.contains("$")) {
						name = name.substring(0, name.indexOf(".class"));
						name = name.replaceAll("/", ".");

						Class c = null;
						try {
							// Initializing runs static initializers; any Exception or Error, such
							// as NoClassDefFoundError, just leaves the class out.
							c = Class.forName(name, true, ucl);
						} catch (Exception e) {
						} catch (Error err) {
						}

						if (c == null)
							continue;

						try {
							// getMethods includes inherited public methods and ignores the
							// signature, so each overload named main adds the class name once
							// more.
							for (Method m : c.getMethods()) {
								if (m.getName().equals("main")) {
									listModel.addElement(name);
									if ((cName != null) && cName.equals(name))
										selectedClass = listModel.getSize() - 1;
								}
							}
						} catch (Exception e) {
						} catch (Error e) {
						}
					}
				}

				final JList list = new JList(listModel);
				list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
				if (selectedClass != -1) {
					list.setSelectedIndex(selectedClass);
				} else {
					list.setSelectedIndex(0);
				}
				JScrollPane listScrollPanel = new JScrollPane(list);
				panel.add(listScrollPanel);

				JPanel argPanel = new JPanel();
				argPanel.setLayout(new BoxLayout(argPanel, BoxLayout.LINE_AXIS));
				JLabel argLabel = new JLabel("Argument(s):");
				argPanel.add(argLabel);
				final JTextField argField = new JTextField(20);
				if (arguments != null) {
					argField.setText(arguments);
				}
				// Caps the height so BoxLayout does not stretch the field vertically.
				argField.setMaximumSize(new Dimension(300, 25));
				argPanel.add(argField);
				panel.add(argPanel);

				JButton chooseButton = new JButton("Save");
				chooseButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent event) {
						// Null if nothing is selected, for example when the jar has no classes
						// with main.
						String selected = (String) list.getSelectedValue();
						serviceDescriptions = new ServiceDescription(path,
								selected, argField.getText());
						dispose();
						disposed = true;
						synchronized (obj) {
							obj.notifyAll();
						}
					}
				});

				JPanel buttonPanel = new JPanel();
				buttonPanel.setLayout(new BoxLayout(buttonPanel,
						BoxLayout.LINE_AXIS));
				buttonPanel.add(chooseButton);
				panel.add(buttonPanel);

				pack();
				setVisible(true);
			}
		});
	}

	/**
	 * Blocks until Save is pressed or the window is closed; an interrupt ends the wait and returns
	 * the result so far, possibly null.
	 */
	public ServiceDescription getServiceDescription() {
		try {
			while (!disposed) {
				synchronized (obj) {
					obj.wait();
				}
			}
		} catch (InterruptedException e) {
			System.err.println(e);
		}
		return serviceDescriptions;
	}

	/**
	 * Overridden so that closing the window also releases a caller blocked in
	 * getServiceDescription, which then returns null.
	 */
	public void dispose() {
		super.dispose();
		disposed = true;
		synchronized (obj) {
			obj.notifyAll();
		}
	}

}
