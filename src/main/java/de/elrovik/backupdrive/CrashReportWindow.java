/*
 * Shows the details of a CrashReport, namely its full text, the exception's class name and its
 * message, and offers to exit or restart the application. A checkbox, selected by default, decides
 * whether the report is sent before either choice. The constructor stores the report and then
 * calls refresh, which fills the text area and labels that buildContent created. Closing the
 * window goes through the same path as the close button.
 */
package de.elrovik.backupdrive;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.URISyntaxException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class CrashReportWindow extends BaseWindow {

	/**
	 * This report is read by refresh, so it must be assigned before refresh is called.
	 */
	public final CrashReport crashReport;
	
	private static final Font buttonFont = new Font("Arial", 13, 13);
	private static final Font textFont = new Font("Arial", 15, 15);
	
	private JButton closeButton;
	private JButton restartButton;
	private JCheckBox sendCheckBox;
	private JTextArea detailsArea;
	private JLabel errorLabel;
	private JLabel descriptionLabel;
	
	
	public CrashReportWindow(CrashReport crashReport) {
		super("uLinky BackupDrive - " + Messages.translate("gui.crashreport.title"), 600, 430);
		this.crashReport = crashReport;
		refresh();
	}
	

	@Override
	public void onAction(ActionEvent event) {
		if (event.getSource() == this.closeButton) {
			// The report is sent before System.exit, because nothing runs after the exit. A failed
			// send is printed and does not stop the exit.
			sendReportIfAllowed();
			System.exit(0);
		}
		if (event.getSource() == this.restartButton) {
			sendReportIfAllowed();
			try {
				// If the restart fails, the error is only printed and the crash window stays open.
				BackupDrive.restart();
			} catch (IOException | URISyntaxException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	private void sendReportIfAllowed() {
		if (this.sendCheckBox.isSelected()) {
			try {
				crashReport.sendReport();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	@Override
	public void buildContent() {
		
		JLabel label_crashreport = new JLabel(Messages.translate("gui.crashreport.message"));
		label_crashreport.setBounds(20 ,20, 500, 40);
		label_crashreport.setFont(new Font("Arial", 32, 32));

		JLabel label_icon = new JLabel(IconLoader.getIcon(13, 100, 100));
		label_icon.setBounds(470, 30, 100, 100);
		
		errorLabel = new JLabel();
		errorLabel.setBounds(20, 75, 450, 20);
		errorLabel.setFont(textFont);
		this.frame.add(errorLabel);
		
		descriptionLabel = new JLabel();
		descriptionLabel.setBounds(20, 105, 450, 20);
		descriptionLabel.setFont(textFont);
		this.frame.add(descriptionLabel);
		
		sendCheckBox = new JCheckBox(Messages.translate("gui.crashreport.sendpermission"));
		// Sending is opt-out, since the box starts checked.
		sendCheckBox.setSelected(true);
		sendCheckBox.setBounds(20, 360, 200, 30);
		sendCheckBox.setFocusable(false);
		
		closeButton = new JButton(Messages.translate("gui.crashreport.close"));
		closeButton.setBounds(260, 360, 130, 30);
		closeButton.setFont(buttonFont);
		closeButton.setFocusable(false);
		closeButton.addActionListener(this);
		
		restartButton = new JButton(Messages.translate("gui.crashreport.restart"));
		restartButton.setBounds(410, 360, 170, 30);
		restartButton.setFont(buttonFont);
		restartButton.addActionListener(this);
		// With restart as the default button, pressing Enter restarts the application.
		this.frame.getRootPane().setDefaultButton(restartButton);
		restartButton.requestFocus(true);
		
		detailsArea = new JTextArea();
		detailsArea.setBounds(15, 150, 560, 180);
		detailsArea.setEditable(false);
		detailsArea.setFont(new Font("Courier New", 12, 12));
		// Line wrapping together with the scroll pane's disabled horizontal bar means long report
		// lines wrap instead of scrolling sideways.
		detailsArea.setLineWrap(true);
		
		JScrollPane view_crashreport = new JScrollPane(detailsArea);
		view_crashreport.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		view_crashreport.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		view_crashreport.setBounds(15, 150, 560, 180);
		
		this.frame.add(sendCheckBox);
		this.frame.add(closeButton);
		this.frame.add(restartButton);
		this.frame.add(view_crashreport);
		this.frame.add(label_crashreport);
		this.frame.add(label_icon);
		
		// Closing the window acts like the close button
		this.frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent event) {
            	closeButton.doClick();
            }
		});
	}
	
	@Override
	public void refresh() {
		this.detailsArea.setText(crashReport.buildReport());
		this.errorLabel.setText(Messages.translate("gui.crashreport.error") + ": " + crashReport.exception.getClass().getSimpleName());
		// An exception with no message shows as "null" here, because string concatenation turns a
		// null reference into "null".
		this.descriptionLabel.setText(Messages.translate("gui.crashreport.description") + ": " + crashReport.exception.getMessage());
	}

}
