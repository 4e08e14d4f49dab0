/*
 * Shows the device names of discovered AssemblyDescription entries in an always-on-top Swing
 * window and hands the chosen one to a caller blocked in getAssemblyDescription. drawGUI builds
 * the window later on the Swing event thread. The Start button and dispose both set the disposed
 * flag and call notifyAll on obj, which ends the caller's wait loop. The list index maps directly
 * back to assemblyList, so that list must not change while the window is open.
 */
package ist.palcom.applicationlauncher;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

public class AssemblyManagerChooser extends JFrame {
	/**
	 * Set once the window is gone; the wait loop checks it again after every wakeup.
	 */
	private boolean disposed;
	private final Object obj = new Object();
	private AssemblyDescription assemblyDescriptions = null;
	private LinkedList<AssemblyDescription> assemblyList;

	public AssemblyManagerChooser(LinkedList<AssemblyDescription> assemblyList) {
		super("Choose AssemblyManager");
		this.assemblyList = assemblyList;
		drawGUI();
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

				for (AssemblyDescription ad : assemblyList) {
					listModel.addElement(ad.getDeviceName());
				}

				// Always 0, so the first entry is preselected; with an empty model
				// setSelectedIndex has no effect and nothing is selected.
				int selectedClass = 0;
						

				final JList list = new JList(listModel);
				list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
				if (selectedClass != -1) {
					list.setSelectedIndex(selectedClass);
				} else {
					list.setSelectedIndex(0);
				}
				JScrollPane listScrollPanel = new JScrollPane(list);
				panel.add(listScrollPanel);

				JButton chooseButton = new JButton("Start");
				chooseButton.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent event) {
							// With an empty list nothing is selected, so no description is
							// returned.
							int index = list.getSelectedIndex();
							assemblyDescriptions = index >= 0 ? assemblyList.get(index) : null;
						// dispose() already sets the flag and notifies; the following lines repeat
						// that work.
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
	 * Closing the window with the title bar button disposes it, so this call then returns null.
	 */
	public AssemblyDescription getAssemblyDescription() {
		try {
			// The flag is tested before each wait, so a choice made before this call returns at
			// once without waiting.
			while (!disposed) {
				synchronized (obj) {
					obj.wait();
				}
			}
		} catch (InterruptedException e) {
			System.err.println(e);
		}
		return assemblyDescriptions;
	}

	/**
	 * Overridden so that closing through DISPOSE_ON_CLOSE also wakes the caller waiting in
	 * getAssemblyDescription.
	 */
	public void dispose() {
		super.dispose();
		disposed = true;
		synchronized (obj) {
			obj.notifyAll();
		}
	}

}
