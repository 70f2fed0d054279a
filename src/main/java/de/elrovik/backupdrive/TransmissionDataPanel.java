/*
 * Form for a backup's transfer target: a target directory plus an FTP host, username and password,
 * each with a translated label. Every component is placed with absolute pixel bounds under a null
 * layout, so moving or resizing a field means editing its bounds by hand. Values go in and out
 * only through the paired setters and getters, which read and write the field text directly.
 */
package de.elrovik.backupdrive;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public class TransmissionDataPanel extends JPanel {
	private static final long serialVersionUID = 1450390984174184221L;
	
	private JFrame parentFrame;
	
	private JTextField directoryField;
	private JTextField hostField;
	private JTextField usernameField;
	private JPasswordField passwordField;
	
	public TransmissionDataPanel(JFrame parentFrame) {
		this.parentFrame = parentFrame;
		
		directoryField = new JTextField();
		// The directory field spans x 10 to 429, just below its label at y 11.
		directoryField.setBounds(10, 30, 419, 25);
		directoryField.setColumns(10);
		
		// With a null layout each child appears only where its setBounds puts it, so a child added
		// without bounds has zero size and stays invisible.
		setLayout(null);
		
		JLabel label_directory_target = new JLabel(Messages.translate("gui.transmissiondatapanel.targetdirectory"));
		label_directory_target.setBounds(10, 11, 75, 14);
		add(label_directory_target);
		
		add(directoryField);
		
		// The host, username and password rows live in a nested panel, so their bounds are
		// relative to panel_ftp, not to this panel. Labels sit at x 0 and fields at x 80.
		JPanel panel_ftp = new JPanel();
		// The nested panel is 301 pixels wide, so the fields at x 80 with width 200 end at 280 and
		// fit inside it.
		panel_ftp.setBounds(10, 66, 301, 85);
		add(panel_ftp);
		panel_ftp.setLayout(null);
		
		JLabel label_ftphost = new JLabel(Messages.translate("gui.transmissiondatapanel.ftp.host"));
		label_ftphost.setBounds(0, 11, 80, 14);
		panel_ftp.add(label_ftphost);
		
		JLabel label_username = new JLabel(Messages.translate("gui.transmissiondatapanel.ftp.username"));
		label_username.setBounds(0, 36, 80, 14);
		panel_ftp.add(label_username);
		
		JLabel label_password = new JLabel(Messages.translate("gui.transmissiondatapanel.ftp.password"));
		label_password.setBounds(0, 61, 80, 14);
		panel_ftp.add(label_password);
		
		hostField = new JTextField();
		hostField.setBounds(80, 8, 200, 20);
		panel_ftp.add(hostField);
		hostField.setColumns(10);
		
		usernameField = new JTextField();
		usernameField.setBounds(80, 33, 200, 20);
		panel_ftp.add(usernameField);
		usernameField.setColumns(10);
		
		passwordField = new JPasswordField();
		passwordField.setBounds(80, 58, 200, 20);
		panel_ftp.add(passwordField);
		passwordField.setColumns(10);
	}
	
	public void setTargetDirectory(String directory) {
		directoryField.setText(directory);
	}
	public String getTargetDirectory() {
		return directoryField.getText();
	}

	public void setFtpHost(String host) {
		hostField.setText(host);
	}
	public String getFtpHost() {
		return hostField.getText();
	}

	public void setFtpUsername(String username) {
		usernameField.setText(username);
	}
	public String getFtpUsername() {
		return usernameField.getText();
	}
	public void setFtpPassword(String password) {
		// The password is kept only as the field's text. The getter below reads it back from
		// there.
		passwordField.setText(password);
	}
	/**
	 * getText on a JPasswordField is deprecated in favour of getPassword's char array. The
	 * annotation silences that warning, and the password is returned as an ordinary String.
	 */
	@SuppressWarnings("deprecation")
	public String getFtpPassword() {
		return passwordField.getText();
	}
}
