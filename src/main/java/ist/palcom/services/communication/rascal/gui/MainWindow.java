/*
 * Builds the main window: a fixed-size frame with three buttons that open the services, policies
 * and messages windows, plus two icon labels that show ad-hoc and infrastructure connection
 * status. The constructor wraps the given UE handler in one RascalActionHandler, which the
 * services and policies windows share. initGUI lays out and shows the frame, then creates the
 * three child windows. Other code reaches the labels and child windows through the getters;
 * GuiUpdater, for example, swaps the status icons and fills the service and message tables.
 */
package ist.palcom.services.communication.rascal.gui;

import ist.palcom.services.communication.rascal.core.util.LocalDevice;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * <p>
 * The main window of RASCAL
 * </p>
 * 
 */

public class MainWindow extends JFrame {
 
	/**
	 * These three fields stay null until the end of initGUI, so the getters return null before the
	 * constructor has finished.
	 */
	ServicesWindow servicesWindow;

	PoliciesWindow policiesWindow;

	MessagesWindow messagesWindow;

	// The action handler that handles the UEs
	private RascalActionHandler actionHandler;	
	
	private LocalDevice mySelf;

	private JComponent infraField;

	private JComponent adHocField;

	/**
	 * Construct the main window
	 * 
	 * @param ueHandler the UE handler
	 */
	public MainWindow(LocalDevice mySelf, GuiUEHandler ueHandler) {
		
		// create the action handler to handle the UEs
		actionHandler = new RascalActionHandler(ueHandler);
		
		// This must be assigned before initGUI runs, because the services window is built from it
		// there.
		this.mySelf = mySelf;
						
		// Creates the GUI.
		initGUI();
	}

	/**
	 * This method initialises the GUI.
	 */
	private void initGUI() {

		JButton servicesButton = new JButton(
				"<html><center>Services</center></html>", new ImageIcon(
						ClassLoader.getSystemResource("ist/palcom/services/communication/rascal/images/services.gif")));
		servicesButton.setAlignmentX(0.5f);
		servicesButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		servicesButton.setHorizontalTextPosition(SwingConstants.CENTER);
		// Setting the minimum, preferred and maximum sizes to the same 110x60 keeps BoxLayout from
		// stretching or shrinking the button, and the 0.5 X alignment centres it in the vertical
		// column.
		servicesButton.setMinimumSize(new Dimension(110, 60));
		servicesButton.setPreferredSize(new Dimension(110, 60));
		servicesButton.setMaximumSize(new Dimension(110, 60));
		servicesButton.setToolTipText("Services Inspector");

		JButton policiesButton = new JButton(
				"<html><center>Policies</center></html>", new ImageIcon(
						ClassLoader.getSystemResource("ist/palcom/services/communication/rascal/images/policies.gif")));
		policiesButton.setAlignmentX(0.5f);
		policiesButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		policiesButton.setHorizontalTextPosition(SwingConstants.CENTER);
		policiesButton.setMinimumSize(new Dimension(110, 60));
		policiesButton.setPreferredSize(new Dimension(110, 60));
		policiesButton.setMaximumSize(new Dimension(110, 60));
		policiesButton.setToolTipText("Policies Manager");

		JButton messagesButton = new JButton(
				"<html><center>Messages</center></html>", new ImageIcon(
						ClassLoader.getSystemResource("ist/palcom/services/communication/rascal/images/messages.gif")));
		messagesButton.setAlignmentX(0.5f);
		messagesButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		messagesButton.setHorizontalTextPosition(SwingConstants.CENTER);
		messagesButton.setMinimumSize(new Dimension(110, 60));
		messagesButton.setPreferredSize(new Dimension(110, 60));
		messagesButton.setMaximumSize(new Dimension(110, 60));
		messagesButton.setToolTipText("Messages Inspector");

		// Each listener reads its window field only when clicked, so it can be attached here even
		// though the windows are created further down.
		servicesButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				servicesWindow.setVisible(true);
			}
		});

		policiesButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				policiesWindow.setVisible(true);
			}
		});

		messagesButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				messagesWindow.setVisible(true);
			}
		});

		// Ad-hoc starts red and infrastructure starts green; GuiUpdater later replaces these icons
		// with green or red according to the reported status.
		adHocField = new JLabel(new ImageIcon(ClassLoader
				.getSystemResource("ist/palcom/services/communication/rascal/images/red.gif"))); // default
		infraField = new JLabel(new ImageIcon(ClassLoader
				.getSystemResource("ist/palcom/services/communication/rascal/images/green.gif"))); // default

		JLabel ad_hocLabel = new JLabel("Ad-Hoc");
		ad_hocLabel.setLabelFor(adHocField);

		JLabel infrLabel = new JLabel("Infrastructure");
		infrLabel.setLabelFor(infraField);

		// The left column holds the captions and the right column holds the icons, and both add
		// the ad-hoc row first so the rows line up.
		JPanel leftPane = new JPanel();
		leftPane.setLayout(new BoxLayout(leftPane, BoxLayout.Y_AXIS));
		leftPane.add(ad_hocLabel);
		leftPane.add(infrLabel);

		JPanel rightPane = new JPanel();
		rightPane.setLayout(new BoxLayout(rightPane, BoxLayout.Y_AXIS));
		rightPane.add(adHocField);
		rightPane.add(infraField);

		/* Populate the main pane */
		JPanel windowPane = new JPanel();
		windowPane.setLayout(new BoxLayout(windowPane, BoxLayout.PAGE_AXIS));
		windowPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		JPanel connectionPane = new JPanel();
		connectionPane.setLayout(new BoxLayout(connectionPane,
				BoxLayout.LINE_AXIS));
		connectionPane.add(leftPane);
		connectionPane.add(Box.createRigidArea(new Dimension(10, 0)));
		connectionPane.add(rightPane);

		windowPane.add(servicesButton);
		windowPane.add(Box.createRigidArea(new Dimension(0, 10)));
		windowPane.add(policiesButton);
		windowPane.add(Box.createRigidArea(new Dimension(0, 10)));
		windowPane.add(messagesButton);
		windowPane.add(Box.createRigidArea(new Dimension(0, 10)));
		windowPane.add(connectionPane);
		this.getContentPane().add(windowPane);

		// pack sizes the frame to the fixed button sizes and spacing; resizing is turned off so
		// that layout stays as built.
		setResizable(false);
		setTitle("RASCAL");
		pack();
		this.setVisible(true);

		// The child windows are built after the frame is already visible.
		servicesWindow = new ServicesWindow(mySelf, actionHandler);
		policiesWindow = new PoliciesWindow(actionHandler);
		messagesWindow = new MessagesWindow();

	}

	/**
	 * Unload the GUI
	 */
	public void takeDownGui() {
		// Only this frame is hidden; nothing here closes or hides the child windows.
		this.setVisible(false);
	}

	public JLabel getInfraField() {
		// initGUI stores a JLabel in both status fields, so this cast and the one in getAdHocField
		// match what the fields hold.
		return (JLabel)infraField;
	}

	public JLabel getAdHocField() {
		return (JLabel)adHocField;
	}

	public PoliciesWindow getPoliciesWindow() {
		return policiesWindow;
	}

	public MessagesWindow getMessagesWindow() {
		return messagesWindow;
	}

	
	public ServicesWindow getServicesWindow() {
		return servicesWindow;
	}

}
