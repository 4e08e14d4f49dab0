/*
 * Builds a "Services Inspector" frame with two stacked tables: offered services, backed by a
 * SharedServicesTable that is given the action handler, and accessible services, backed by an
 * AccessibleServicesTable. The constructor creates both models before laying out the frame, and
 * the getters return those same model instances so callers can change the tables' content. The
 * LocalDevice argument is not kept.
 */
package ist.palcom.services.communication.rascal.gui;

import ist.palcom.services.communication.rascal.core.util.LocalDevice;
import ist.palcom.services.communication.rascal.gui.model.AccessibleServicesTable;
import ist.palcom.services.communication.rascal.gui.model.SharedServicesTable;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumn;

public class ServicesWindow extends JFrame {

	private SharedServicesTable offeredServicesTable;
	private AccessibleServicesTable accessibleServicesTable;

	public ServicesWindow(LocalDevice mySelf, RascalActionHandler actionHandler) {
		super();

		this.offeredServicesTable = new SharedServicesTable(actionHandler);
		this.accessibleServicesTable = new AccessibleServicesTable();

		initGUI();
	}

	private void initGUI() {
		try {
			// Closing the inspector disposes only this frame.
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);

			JTable oTable = new JTable(offeredServicesTable);
			// Only one offered-service row can be selected at a time.
			oTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			oTable.setPreferredScrollableViewportSize(new Dimension(300, 70));

			TableColumn column = null;
			// Sets widths 90, 90 and 120 for the first three columns; a model with fewer columns
			// makes getColumn throw, which the catch below prints, leaving the frame unfinished.
			for (int i = 0; i < 3; i++) {
				column = oTable.getColumnModel().getColumn(i);
				if (i == 0) {
					column.setPreferredWidth(90);
				} else if (i == 1) {
					column.setPreferredWidth(90);
				} else if (i == 2) {
					column.setPreferredWidth(120);
				}
			}

			JTable aTable = new JTable(accessibleServicesTable);
			aTable.setPreferredScrollableViewportSize(new Dimension(300, 70));

			for (int i = 0; i < 3; i++) {
				column = aTable.getColumnModel().getColumn(i);
				if (i == 0) {
					column.setPreferredWidth(90);
				} else if (i == 1) {
					column.setPreferredWidth(90);
				} else if (i == 2) {
					column.setPreferredWidth(120);
				}
			}

			//Create the scroll pane and add the table to it.
			JScrollPane oScrollPane = new JScrollPane(oTable);
			// In a BoxLayout, children line up only when they share the same X alignment, so each
			// label and scroll pane is set to left.
			oScrollPane.setAlignmentX(LEFT_ALIGNMENT);

			JLabel label1 = new JLabel("Offered Services");
			label1.setAlignmentX(LEFT_ALIGNMENT);
			label1.setLabelFor(oTable);

			//Create the scroll pane and add the table to it.
			JScrollPane aScrollPane = new JScrollPane(aTable);
			aScrollPane.setAlignmentX(LEFT_ALIGNMENT);

			JLabel label2 = new JLabel("Accessible Services");
			label2.setAlignmentX(LEFT_ALIGNMENT);
			label2.setLabelFor(aTable);

			JPanel windowPane = new JPanel();
			windowPane.setLayout(new BoxLayout(windowPane, BoxLayout.Y_AXIS));

			windowPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

			windowPane.add(label1);
			windowPane.add(oScrollPane);
			// Adds a fixed 10-pixel gap between the two sections.
			windowPane.add(Box.createRigidArea(new Dimension(0, 10)));
			windowPane.add(label2);
			windowPane.add(aScrollPane);

			getContentPane().add(windowPane);
			setTitle("Services Inspector");
			// The frame is sized from the two 300x70 viewports, the labels and the 10-pixel
			// border.
			pack();

		} catch (Exception e) {
			// Any layout error is only printed; the constructor still returns the frame.
			e.printStackTrace();
		}
	}

    public SharedServicesTable getOfferedServicesTable() {
        return offeredServicesTable;
    }

    public AccessibleServicesTable getAccessibleServicesTable() {
        return accessibleServicesTable;
    }
}
