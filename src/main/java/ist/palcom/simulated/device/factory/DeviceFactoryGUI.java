/*
 * Shows a Swing window with a single-selection list of scenario names on the left and a read-only
 * device table on the right, both mirroring the state held in an AbstractDeviceFactory. Selecting
 * a list entry refills the table from the factory, and entry 0, "All devices", lists every device.
 * Each settled selection change in the list or the table recomputes which actions are enabled.
 * Every action exists twice, once in a menu-bar menu and once in a popup; both share one listener
 * and are found again by their label text. Selected devices are identified by parsing the ID
 * column back into DeviceID objects. The first column shows an "R" marker that is refreshed after
 * starts and stops and when a device window closes.
 */
package ist.palcom.simulated.device.factory;

import ist.palcom.resource.descriptor.DeviceID;
import ist.palcom.simulated.device.DeviceDescriptor;
import ist.palcom.simulated.device.SimulatedDeviceGUI;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

/**
 * A GUI that uses an {@link AbstractDeviceFactory} to create,
 * delete, and run simulated devices, and to organize them in scenarios.
 */
public class DeviceFactoryGUI {
    /**
     * These labels also act as lookup keys: setActionEnabled finds menu items by comparing their
     * text with these constants, so two actions given the same label would always be enabled and
     * disabled together.
     */
    private static final String ACTION_NEW_SCENARIO = "New scenario...";
    private static final String ACTION_DELETE_SCENARIO = "Delete this scenario...";
    private static final String ACTION_STOP_ALL_DEVICES_IN_SCENARIO = "Stop all devices in this scenario";
    private static final String ACTION_START_ALL_DEVICES_IN_SCENARIO = "Start all devices in this scenario";
    private static final String ACTION_NEW_DEVICE = "New device...";
    private static final String ACTION_DELETE_SELECTED_DEVICES = "Delete...";
    private static final String ACTION_ADD_SELECTED_DEVICES_TO_A_SCENARIO = "Add to a scenario...";
    private static final String ACTION_REMOVE_SELECTED_DEVICES_FROM_SCENARIO = "Remove from this scenario";
    private static final String ACTION_START_SELECTED_DEVICES = "Start";
    private static final String ACTION_STOP_SELECTED_DEVICES = "Stop";

    /**
     * Holds all device and scenario data; the list and the table are only views that are refilled
     * from it.
     */
    private AbstractDeviceFactory factory;

    private JFrame frame;
    /**
     * Entry 0 is the "All devices" entry added by putAllScenariosInList; the later entries are
     * scenario names that are passed straight to the factory.
     */
    private JList scenariosList;
    /**
     * The columns are running marker, name, ID string and type. Column 2 is read back by
     * getDeviceTableIndex and getSelectedDeviceIDs, so changing the column order breaks device
     * lookup and selection.
     */
    private JTable devicesTable;
    private JScrollPane devicesScrollPane;

    private JMenu scenarioMenu;
    private JMenu deviceMenu;
    private JPopupMenu scenarioPopup;
    private JPopupMenu devicePopup;

    /**
     * Builds the components, creates the menus, fills the scenario list, shows the frame and then
     * selects "All devices". The order matters: createMenus must run before any enableActions
     * call, because that call walks the menus and popups built there.
     */
    public DeviceFactoryGUI(AbstractDeviceFactory factory) {
        this.factory = factory;

        frame = new JFrame("Device factory");
        // Closing the window only disposes the frame; nothing here stops the devices that were
        // started from it.
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                frame.dispose();
            }
        });

        scenariosList = new JList(new DefaultListModel());
        scenariosList.addListSelectionListener(new ScenarioSelectionListener());
        scenariosList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JScrollPane scenariosScrollpane = new JScrollPane(scenariosList);

        // Overriding isCellEditable makes every cell read-only, which keeps the ID strings in
        // column 2 exactly as written so they can be parsed back into DeviceID objects.
        devicesTable = new JTable(new DefaultTableModel() {
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        });
        getDevicesTableModel().addColumn("");
        getDevicesTableModel().addColumn("Device name");
        getDevicesTableModel().addColumn("Device ID");
        getDevicesTableModel().addColumn("Device type");
        // The column with the empty header holds only "" or "R", so it is capped at 20 pixels;
        // getColumn finds it by that empty header.
        devicesTable.getColumn("").setMaxWidth(20);
        devicesTable.setPreferredScrollableViewportSize(new Dimension(800, 600));
        // A listener on the selection model, so each change to the row selection updates the
        // enabled state of the device actions.
        devicesTable.getSelectionModel().addListSelectionListener(new DeviceSelectionListener());
        devicesTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        devicesScrollPane = new JScrollPane(devicesTable);

        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, scenariosScrollpane, devicesScrollPane);

        frame.getContentPane().add(splitPane);

        // Must come before putAllScenariosInList and setSelectedIndex, because the selection event
        // calls enableActions, which needs the menu fields to be set.
        createMenus();
        putAllScenariosInList();

        frame.pack();
        frame.setVisible(true);

        // Selecting index 0 fires ScenarioSelectionListener, which loads every device into the
        // table; the direct enableActions call then sets the menus for the resulting selection.
        scenariosList.setSelectedIndex(0);
        enableActions();
    }

    /**
     * Returns the {@link DefaultListModel} for the scenarios list.
     */
    private DefaultListModel getScenariosListModel() {
        return (DefaultListModel) scenariosList.getModel();
    }

    /**
     * Inserts all scenario names in the scenario list.
     * The first item in the list will be "All devices".
     */
    private void putAllScenariosInList() {
        // Clearing first means repeated calls do not duplicate entries. Adding "All devices" first
        // means list index i+1 holds factory scenario i; for example, factory scenario 0 appears
        // at list index 1.
        getScenariosListModel().clear();
        getScenariosListModel().addElement("All devices");
        for (int i = 0; i < factory.getNumberOfScenarios(); i++) {
            String name = factory.getScenarioName(i);
            getScenariosListModel().addElement(name);
        }
    }

    /**
     * Returns the {@link DefaultTableModel} for the devices table.
     */
    private DefaultTableModel getDevicesTableModel() {
        return (DefaultTableModel) devicesTable.getModel();
    }

    /**
     * Inserts all devices in the devices table.
     */
    private void putAllDevicesInTable() {
        // Empties the table before refilling it, so rows from the previous view are dropped.
        getDevicesTableModel().setRowCount(0);
        for (int i = 0; i < factory.getNumberOfDevices(); i++) {
            addDeviceToTable(factory.getDeviceDescriptor(i));
        }
    }

    /**
     * Inserts devices for a specific scenario in the devices table.
     * 
     * @param scenarioName
     *            The scenario name
     */
    private void putDevicesForScenarioInTable(String scenarioName) {
        // The table is emptied only after the iterator has been obtained. IDs for which the
        // factory returns no descriptor are skipped, so no row is shown for them.
        Iterator<DeviceID> i = factory.getDeviceIDIterator(scenarioName);
        getDevicesTableModel().setRowCount(0);
        while (i.hasNext()) {
            DeviceID deviceID = i.next();
            DeviceDescriptor deviceDescriptor = factory.getDeviceDescriptor(deviceID);
            if (deviceDescriptor != null) {
                addDeviceToTable(deviceDescriptor);
            }
        }
    }

    /**
     * Adds a device to the devices table.
     * 
     * @param descriptor
     *            The descriptor for the device to add
     */
    private void addDeviceToTable(DeviceDescriptor descriptor) {
        // The values follow the column order. The marker is taken from the factory when the row is
        // inserted and is only updated later by showDeviceRunningStatus or by a refill.
        getDevicesTableModel().addRow(new String[] { getDeviceRunningStatusIndicator(descriptor.deviceID), descriptor.name, descriptor.deviceID.toString(),
                descriptor.type });

    }

    /**
     * Returns the table index for a device in the devices table.
     * 
     * @param deviceID
     *            The device ID of the device in question
     * @return The table index
     */
    private int getDeviceTableIndex(DeviceID deviceID) {
        // A linear search that compares column 2 with the ID's string form. It returns -1 when the
        // device is not in the current view, for example when it belongs to a scenario other than
        // the one selected.
        DefaultTableModel model = getDevicesTableModel();
        for (int i = 0; i < model.getRowCount(); i++) {
            String id = (String) model.getValueAt(i, 2);
            if (id.equals(deviceID.toString())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the most recent running status indicator for a device.
     * This is "" if the device is not running and "R" if it is.
     * 
     * @param deviceID
     *            The device ID of the device in question
     */
    private String getDeviceRunningStatusIndicator(DeviceID deviceID) {
        // Asks the factory each time it is called; the table cell keeps the old value until it is
        // written again.
        if (factory.deviceIsRunning(deviceID)) {
            return "R";
        }
        return "";
    }

    /**
     * Update the running status indicator for the specified device in the
     * devices table.
     * 
     * @param deviceID
     *            The device ID of the device in question
     */
    private void showDeviceRunningStatus(DeviceID deviceID) {
        // A device that is not shown in the current table is ignored, so its new status appears
        // only when the table is next refilled.
        int index = getDeviceTableIndex(deviceID);
        if (index != -1) {
            getDevicesTableModel().setValueAt(getDeviceRunningStatusIndicator(deviceID), index, 0);
        }
    }

    /**
     * Rebuilds a DeviceID from the ID string in column 2 of each selected row, in the ascending
     * order returned by getSelectedRows. It returns an empty array when no row is selected.
     */
    private DeviceID[] getSelectedDeviceIDs() {
        int[] selectedIndices = devicesTable.getSelectedRows();
        DeviceID[] deviceIDs = new DeviceID[selectedIndices.length];
        for (int i = 0; i < selectedIndices.length; i++) {
            deviceIDs[i] = new DeviceID((String) getDevicesTableModel().getValueAt(selectedIndices[i], 2));
        }
        return deviceIDs;
    }

    /**
     * Creates all menus and menu listeners.
     */
    private void createMenus() {
        JMenuBar menuBar = new JMenuBar();
        frame.setJMenuBar(menuBar);

        scenarioMenu = new JMenu("Scenario");
        menuBar.add(scenarioMenu);

        deviceMenu = new JMenu("Device");
        menuBar.add(deviceMenu);

        scenarioPopup = new JPopupMenu();
        // Each popup has its own listener instance, created with the popup it should open.
        scenariosList.addMouseListener(new PopupListener(scenarioPopup));

        devicePopup = new JPopupMenu();
        devicesTable.addMouseListener(new PopupListener(devicePopup));
        // The scroll pane also gets the device popup, so a right-click in the empty area below the
        // last row still opens it.
        devicesScrollPane.addMouseListener(new PopupListener(devicePopup));

        /* Scenario menu */
        addScenarioAction(ACTION_NEW_SCENARIO, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                createNewScenario();
            }
        });
        addScenarioAction(ACTION_DELETE_SCENARIO, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                deleteSelectedScenario();
            }
        });
        // Separators are added to the menu and its popup together, which keeps the item positions
        // in the two containers alike.
        addScenarioSeparator();
        addScenarioAction(ACTION_START_ALL_DEVICES_IN_SCENARIO, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                startAllDevicesInSelectedScenario();
            }
        });
        addScenarioAction(ACTION_STOP_ALL_DEVICES_IN_SCENARIO, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                stopAllDevicesInSelectedScenario();
            }
        });

        /* Device menu */
        addDeviceAction(ACTION_NEW_DEVICE, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                createNewDevice();
            }
        });
        addDeviceAction(ACTION_DELETE_SELECTED_DEVICES, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                deleteSelectedDevices();
            }
        });
        addDeviceSeparator();
        addDeviceAction(ACTION_START_SELECTED_DEVICES, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                startSelectedDevices();
            }
        });
        addDeviceAction(ACTION_STOP_SELECTED_DEVICES, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                stopSelectedDevices();
            }
        });
        addDeviceSeparator();
        addDeviceAction(ACTION_ADD_SELECTED_DEVICES_TO_A_SCENARIO, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addSelectedDevicesToAScenario();
            }
        });
        addDeviceAction(ACTION_REMOVE_SELECTED_DEVICES_FROM_SCENARIO, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                removeSelectedDevicesFromSelectedScenario();
            }
        });
    }

    /**
     * Adds a new action to the scenario menu and scenario popup.
     * 
     * @param action
     *            The action name
     * @param listener
     *            The action listener
     */
    private void addScenarioAction(String action, ActionListener listener) {
        // Two JMenuItem instances are needed because a Swing component can have only one parent.
        // Both get the same listener, so the menu entry and the popup entry run identical code.
        JMenuItem menuItem = new JMenuItem(action);
        menuItem.addActionListener(listener);
        scenarioMenu.add(menuItem);

        menuItem = new JMenuItem(action);
        menuItem.addActionListener(listener);
        scenarioPopup.add(menuItem);
    }

    /**
     * Adds a separator in the scenario menu and scenario popup.
     */
    private void addScenarioSeparator() {
        scenarioMenu.addSeparator();
        scenarioPopup.addSeparator();
    }

    /**
     * Adds a separator in the device menu and device popup.
     */
    private void addDeviceSeparator() {
        // Adds one separator to each of the two device containers, keeping them alike.
        deviceMenu.addSeparator();
        devicePopup.addSeparator();
    }

    /**
     * Adds a new action to the device menu and device popup.
     * 
     * @param action
     *            The action name
     * @param listener
     *            The action listener
     */
    private void addDeviceAction(String action, ActionListener listener) {
        // Same pattern as addScenarioAction: one item for the menu bar and a second item for the
        // popup, both sharing one listener.
        JMenuItem menuItem = new JMenuItem(action);
        menuItem.addActionListener(listener);
        deviceMenu.add(menuItem);

        menuItem = new JMenuItem(action);
        menuItem.addActionListener(listener);
        devicePopup.add(menuItem);
    }

    /**
     * Sets the availability of a specific action.
     * 
     * @param action
     *            The action name
     * @param enabled
     *            Is the action enabled?
     */
    private void setActionEnabled(String action, boolean enabled) {
        // Searches all four containers, not only the ones the action was added to; because the
        // labels are unique, only the matching items change.
        setActionEnabled(action, enabled, scenarioMenu);
        setActionEnabled(action, enabled, deviceMenu);
        setActionEnabled(action, enabled, scenarioPopup);
        setActionEnabled(action, enabled, devicePopup);
    }

    /**
     * Sets the availability of a specific action in a menu.
     * 
     * @param action
     *            The action name
     * @param enabled
     *            Is the action enabled?
     * @param menu
     *            The menu to change
     */
    private void setActionEnabled(String action, boolean enabled, JMenu menu) {
        // JMenu keeps its items in its popup, so getMenuComponent is used here instead of
        // getComponent.
        for (int i = 0; i < menu.getMenuComponentCount(); i++) {
            // The instanceof check skips separators, which are not JMenuItem instances.
            if (menu.getMenuComponent(i) instanceof JMenuItem) {
                JMenuItem menuItem = (JMenuItem) menu.getMenuComponent(i);
                if (menuItem.getText().equals(action)) {
                    menuItem.setEnabled(enabled);
                }
            }
        }
    }

    /**
     * Sets the availability of a specific action in a popup menu.
     * 
     * @param action
     *            The action name
     * @param enabled
     *            Is the action enabled?
     * @param popup
     *            The popup menu to change
     */
    private void setActionEnabled(String action, boolean enabled, JPopupMenu popup) {
        // JPopupMenu holds its items directly, so getComponent is used here.
        for (int i = 0; i < popup.getComponentCount(); i++) {
            if (popup.getComponent(i) instanceof JMenuItem) {
                JMenuItem menuItem = (JMenuItem) popup.getComponent(i);
                if (menuItem.getText().equals(action)) {
                    menuItem.setEnabled(enabled);
                }
            }
        }
    }

    /**
     * Updates the availability of all actions, based on the current selection.
     */
    private void enableActions() {
        // getSelectedIndex returns -1 when nothing is selected and 0 for "All devices"; neither is
        // a real scenario, so the scenario actions are disabled in both cases. For example, with
        // the list ["All devices", "Lab"] and "Lab" selected, the index is 1, and delete, start
        // all and stop all are enabled.
        int selectedScenarioIndex = scenariosList.getSelectedIndex();
        boolean allDevicesScenarioSelected = selectedScenarioIndex == 0;
        setActionEnabled(ACTION_NEW_SCENARIO, true);
        setActionEnabled(ACTION_DELETE_SCENARIO, !allDevicesScenarioSelected && selectedScenarioIndex != -1);
        setActionEnabled(ACTION_START_ALL_DEVICES_IN_SCENARIO, !allDevicesScenarioSelected && selectedScenarioIndex != -1);
        setActionEnabled(ACTION_STOP_ALL_DEVICES_IN_SCENARIO, !allDevicesScenarioSelected && selectedScenarioIndex != -1);

        // The device actions depend only on the number of selected rows, not on which rows are
        // selected.
        int selectedDeviceRowCount = devicesTable.getSelectedRowCount();
        setActionEnabled(ACTION_DELETE_SELECTED_DEVICES, selectedDeviceRowCount > 0);
        setActionEnabled(ACTION_START_SELECTED_DEVICES, selectedDeviceRowCount > 0);
        setActionEnabled(ACTION_STOP_SELECTED_DEVICES, selectedDeviceRowCount > 0);
        // Adding to a scenario also needs at least one scenario in the factory, matching the check
        // in addSelectedDevicesToAScenario. Remove is disabled only while index 0 is selected.
        setActionEnabled(ACTION_ADD_SELECTED_DEVICES_TO_A_SCENARIO, selectedDeviceRowCount > 0 && factory.getNumberOfScenarios() > 0);
        setActionEnabled(ACTION_REMOVE_SELECTED_DEVICES_FROM_SCENARIO, selectedDeviceRowCount > 0 && !allDevicesScenarioSelected);
    }

    /**
     * Asks the user for a name for a new scenario and creates the scenario, if
     * possible.
     */
    private void createNewScenario() {
        // showInputDialog returns null when the user cancels, and nothing happens in that case.
        String name = JOptionPane.showInputDialog(frame, "Please enter a scenario name.", "New scenario", JOptionPane.QUESTION_MESSAGE);
        if (name != null) {
            if (factory.scenarioExists(name)) {
                JOptionPane.showMessageDialog(frame, "A scenario with the name " + name + " already exixts.", "New scenario", JOptionPane.ERROR_MESSAGE);
            } else {
                // The new name is appended to the end of the list; the current selection and the
                // table are left unchanged.
                factory.createScenario(name);
                getScenariosListModel().addElement(name);
            }
        }
    }

    /**
     * Asks the user for confirmation and then deletes the selected scenario.
     */
    private void deleteSelectedScenario() {
        // The index check stops "All devices" from being deleted even if the handler runs while it
        // is selected.
        if (scenariosList.getSelectedIndex() > 0) {
            String name = (String) scenariosList.getSelectedValue();
            if (name != null) {
                int answer = JOptionPane.showConfirmDialog(frame, "Are you sure you want to delete the scenario named " + name + "?", "Delete scenario",
                        JOptionPane.YES_NO_OPTION);
                if (answer == JOptionPane.YES_OPTION) {
                    factory.deleteScenario(name);
                    // Reselecting index 0 after the removal fires the selection listener, which
                    // reloads all devices and recomputes the actions.
                    getScenariosListModel().remove(scenariosList.getSelectedIndex());
                    scenariosList.setSelectedIndex(0);
                }
            }
        }
    }

    /**
     * Starts all devices in the selected scenario.
     */
    private void startAllDevicesInSelectedScenario() {
        // A DeviceFactoryException ends the loop. Devices after the failing one are not started,
        // and those started before it keep running.
        if (scenariosList.getSelectedIndex() > 0) {
            String name = (String) scenariosList.getSelectedValue();
            Iterator<DeviceID> iterator = factory.getDeviceIDIterator(name);
            try {
                while (iterator.hasNext()) {
                    DeviceID deviceID = iterator.next();
                    startDevice(deviceID);
                }
            } catch (DeviceFactoryException e) {
                JOptionPane.showMessageDialog(frame, e.getMessage());
            }
        }
    }

    /**
     * Stops all devices in the selected scenario.
     */
    private void stopAllDevicesInSelectedScenario() {
        if (scenariosList.getSelectedIndex() > 0) {
            String name = (String) scenariosList.getSelectedValue();
            Iterator<DeviceID> iterator = factory.getDeviceIDIterator(name);
            // Unlike the start loop, a failed stop is reported for that device and the loop
            // continues; the status cell is refreshed whether or not the stop succeeded.
            while (iterator.hasNext()) {
                DeviceID deviceID = iterator.next();
                try {
                    factory.stopDevice(deviceID);
                } catch (IOException e) {
                    JOptionPane.showMessageDialog(frame, e.toString(), "Stop device", JOptionPane.ERROR_MESSAGE);
                }
                showDeviceRunningStatus(deviceID);
            }
        }
    }

    /**
     * Creates a new device. The user is asked for the device type and name.
     */
    private void createNewDevice() {
        // The ID is obtained before either dialog so that it can be shown in the name prompt. If
        // the user cancels, the ID is not used.
        DeviceID deviceID = factory.getNewDeviceID();
        String nl = System.getProperty("line.separator");

        // A null type means the user cancelled, an error occurred or no types are registered; in
        // each case no device is created.
        String type = askForDeviceType();
        if (type != null) {
            String name = JOptionPane.showInputDialog(frame, "Your new device will get the following device ID: " + deviceID + "." + nl + nl
                    + "What is the device name?", "New device", JOptionPane.QUESTION_MESSAGE);

            if (name != null) {
                DeviceDescriptor descriptor = new DeviceDescriptor(deviceID);
                descriptor.name = name;
                descriptor.type = type;
                factory.createDevice(descriptor);
                // If "All devices" is shown, the new row is appended directly. Otherwise,
                // switching to index 0 reloads the full table, which includes the new device. The
                // device is not added to the previously selected scenario.
                if (scenariosList.getSelectedIndex() == 0) {
                    addDeviceToTable(descriptor);
                } else {
                    scenariosList.setSelectedIndex(0);
                }
            }
        }
    }

    /**
     * Asks the user for confirmation and then deletes all selected devices.
     */
    private void deleteSelectedDevices() {
        DeviceID[] deviceIDs = getSelectedDeviceIDs();
        if (deviceIDs.length > 0) {
            // Uses the singular wording for one device and a count for several, for example
            // "delete the 3 selected devices".
            int answer = JOptionPane.showConfirmDialog(frame, deviceIDs.length == 1 ? "Are you sure you want to delete the selected device?"
                    : "Are you sure you want to delete the " + deviceIDs.length + " selected devices?", "Delete", JOptionPane.YES_NO_OPTION);
            if (answer == JOptionPane.YES_OPTION) {
                // All factory deletions run before any row is removed. An IOException skips the
                // remaining deletions and leaves every selected row in the table.
                try {
                    for (int i = 0; i < deviceIDs.length; i++) {
                        factory.deleteDevice(deviceIDs[i]);
                    }
                    // Removing a row shifts the later rows up and keeps their selection, so
                    // repeatedly removing the first selected row removes exactly the selected
                    // rows. For example, with rows 2 and 5 selected, row 2 is removed, row 5
                    // becomes row 4 and is still selected, and it is removed next.
                    while (devicesTable.getSelectedRowCount() > 0) {
                        getDevicesTableModel().removeRow(devicesTable.getSelectedRows()[0]);
                    }
                } catch (IOException e) {
                    JOptionPane.showMessageDialog(frame, e.toString(), "Delete device", JOptionPane.ERROR_MESSAGE);
                }
            }
        }
    }

    /**
     * Asks the user for a scenario name, and then adds all selected devices to
     * that scenario.
     */
    private void addSelectedDevicesToAScenario() {
        // Repeats the condition used by enableActions, because the combo box below needs at least
        // one name.
        if (factory.getNumberOfScenarios() == 0) {
            JOptionPane.showMessageDialog(frame, "There are no scenarios. Create one first.", "Add device to scenario", JOptionPane.ERROR_MESSAGE);
        } else {
            DeviceID[] deviceIDs = getSelectedDeviceIDs();
            if (deviceIDs.length > 0) {
                /**
                 * Get the current scenarios.
                 */
                String[] scenarioNames = new String[factory.getNumberOfScenarios()];
                for (int i = 0; i < scenarioNames.length; i++) {
                    scenarioNames[i] = factory.getScenarioName(i);
                }
                /**
                 * Show a combo box where the user can choose a scenario.
                 */
                String scenarioName = (String) JOptionPane.showInputDialog(frame, "Scenario:", "Add to scenario", JOptionPane.QUESTION_MESSAGE, null,
                        scenarioNames, scenarioNames[0]);

                // The result is null on cancel. If the chosen scenario is the one shown, the table
                // is not refreshed until it is selected again.
                if (scenarioName != null) {
                    for (int i = 0; i < deviceIDs.length; i++) {
                        factory.addDeviceToScenario(deviceIDs[i], scenarioName);
                    }
                }
            }
        }
    }

    /**
     * Removes selected devices from the selected scenario.
     */
    private void removeSelectedDevicesFromSelectedScenario() {
        DeviceID[] deviceIDs = getSelectedDeviceIDs();
        if (deviceIDs.length > 0) {
            // Only a real scenario (index > 0) can lose devices. The rows are then removed from
            // the view, but the devices still exist in the factory.
            if (scenariosList.getSelectedIndex() > 0) {
                String scenarioName = (String) scenariosList.getSelectedValue();
                for (int i = 0; i < deviceIDs.length; i++) {
                    factory.removeDeviceFromScenario(deviceIDs[i], scenarioName);
                }
                while (devicesTable.getSelectedRowCount() > 0) {
                    getDevicesTableModel().removeRow(devicesTable.getSelectedRows()[0]);
                }
            }
        }
    }

    /**
     * Asks the user for the simulated device type.
     */
    private String askForDeviceType() {
        try {
            // An IOException from the factory is shown to the user, and null is returned.
            List<String> classNames = factory.getDeviceGUIClassNames();
            if (classNames.isEmpty()) {
                JOptionPane.showMessageDialog(frame, "There are no registered device GUI types.");
                return null;
            }
            // The names are offered in a combo box with the first one preselected; the dialog
            // returns null on cancel.
            String selectedClassName = (String) JOptionPane.showInputDialog(frame, "Device type:", "New device", JOptionPane.QUESTION_MESSAGE, null, classNames.toArray(),
                    classNames.get(0));
            /* Only accept one of the registered class names */
            for (int i = 0; i < classNames.size(); i++) {
                // The dialog's result is mapped back to an entry of the registered list; any value
                // that matches none of them gives null.
                if (classNames.get(i).equals(selectedClassName))
                    return classNames.get(i);
            }
            return null;
        } catch (IOException e) {
            JOptionPane.showMessageDialog(frame, e.toString());

        }
        return null;
    }

    /**
     * Runs a single device.
     * 
     * @param deviceID
     *            The device ID of the device in question
     */
    private void startDevice(DeviceID deviceID) throws DeviceFactoryException {
        // startDevice may return null; then no window listener is attached, but the status cell is
        // refreshed either way. The listener updates the marker when that device's window is
        // closed.
        SimulatedDeviceGUI device = factory.startDevice(deviceID);
        if (device != null) {
            device.getGUI().addWindowListener(new DeviceWindowListener(deviceID));
            device.getGUI().requestFocus();
        }
        showDeviceRunningStatus(deviceID);
    }

    /**
     * Starts all currently selected devices.
     */
    private void startSelectedDevices() {
        // As in startAllDevicesInSelectedScenario, the first DeviceFactoryException stops the
        // remaining starts and shows its message.
        try {
            DeviceID[] deviceIDs = getSelectedDeviceIDs();
            for (int i = 0; i < deviceIDs.length; i++) {
                startDevice(deviceIDs[i]);
            }
        } catch (DeviceFactoryException e) {
            JOptionPane.showMessageDialog(frame, e.getMessage());
        }
    }

    /**
     * Stops all selected devices.
     */
    private void stopSelectedDevices() {
        DeviceID[] deviceIDs = getSelectedDeviceIDs();
        if (deviceIDs.length > 0) {
            for (int i = 0; i < deviceIDs.length; i++) {
                try {
                    factory.stopDevice(deviceIDs[i]);
                } catch (IOException e) {
                    JOptionPane.showMessageDialog(frame, e.toString(), "Stop device", JOptionPane.ERROR_MESSAGE);
                }
                // The status cell is refreshed even after a failed stop, so it shows what the
                // factory now reports.
                showDeviceRunningStatus(deviceIDs[i]);
            }
        }
    }

    private class PopupListener extends MouseAdapter {
        private JPopupMenu popup;

        PopupListener(JPopupMenu popup) {
            this.popup = popup;
        }

        /**
         * Both the press and the release are checked because platforms differ in which of these
         * events is the popup trigger.
         */
        public void mousePressed(MouseEvent e) {
            maybeShowPopup(e);
        }

        public void mouseReleased(MouseEvent e) {
            maybeShowPopup(e);
        }

        private void maybeShowPopup(MouseEvent e) {
            if (e.isPopupTrigger()) {
                popup.show(e.getComponent(), e.getX(), e.getY());
            }
        }
    }

    private class ScenarioSelectionListener implements ListSelectionListener {
        public void valueChanged(ListSelectionEvent e) {
            // Events that arrive while the selection is still adjusting are ignored, so the table
            // is reloaded only once for each settled selection.
            if (e.getValueIsAdjusting()) {
                return;
            }
            int index = scenariosList.getSelectedIndex();
            // An index of -1, when nothing is selected, leaves the table as it is but still
            // recomputes the actions.
            if (index == 0) {
                putAllDevicesInTable();
            } else if (index > 0) {
                String scenarioName = (String) scenariosList.getSelectedValue();
                putDevicesForScenarioInTable(scenarioName);
            }
            enableActions();
        }
    }

    private class DeviceSelectionListener implements ListSelectionListener {
        public void valueChanged(ListSelectionEvent e) {
            if (e.getValueIsAdjusting()) {
                return;
            }
            enableActions();
        }
    }

    /**
     * Listens to the device's own window; closing that window refreshes the marker for the stored
     * device ID.
     */
    private class DeviceWindowListener extends WindowAdapter {
        private DeviceID deviceID;

        DeviceWindowListener(DeviceID deviceID) {
            this.deviceID = deviceID;
        }

        /**
         * windowClosed fires after the window has been disposed; at that point the marker is
         * re-read from the factory.
         */
        public void windowClosed(WindowEvent e) {
            showDeviceRunningStatus(deviceID);
        }
    }
}
