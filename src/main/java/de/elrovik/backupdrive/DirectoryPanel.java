/*
 * Panel with a labelled text field holding a target directory path and a button that opens a
 * folder-only chooser. A chosen folder's absolute path is written into the field. setDirectory and
 * getDirectory read and write the field's text directly.
 */
package de.elrovik.backupdrive;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class DirectoryPanel extends JPanel {
	
	private static final long serialVersionUID = 1450390984174184221L;
	/**
	 * Owner of the chooser dialog, so the dialog opens over this frame.
	 */
	private JFrame parentFrame;
	private JTextField directoryField;
	private JFileChooser fileChooser;
	
	public DirectoryPanel(JFrame parentFrame) {
		
		// Set parent field
		this.parentFrame = parentFrame;
		
		// Initialize directory
		directoryField = new JTextField();
		directoryField.setBounds(10, 30, 331, 25);
		directoryField.setColumns(10);
		
		setLayout(null); // Absolute Positionierung
		
		 // Label für das directory_field
		JLabel label_directory_target = new JLabel(Messages.translate("gui.transmissiondatapanel.targetdirectory"));
		label_directory_target.setBounds(10, 11, 75, 14);
		add(label_directory_target);
		
		add(directoryField); // Textfeld für Verzeichnis hinzufügen
		
		// Inititalize filechooser
		fileChooser = new JFileChooser();
		fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY); // Nur ordner
		
		// Button um das Dateiauswahl-Feld auszuwählen
		JButton button_choose = new JButton("Auswählen");
		button_choose.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				chooseDirectory();
				
			}
		});
		button_choose.setBounds(351, 30, 89, 25);
		add(button_choose);
	}
	
	public void chooseDirectory() {
		// Only a non-empty field sets the start folder. The chooser then opens in the typed
		// directory, and otherwise keeps its own current directory.
		if(directoryField.getText().length() > 0)
			fileChooser.setCurrentDirectory(new File(directoryField.getText()));
		// Blocks until the modal dialog is closed.
		int returnVal = fileChooser.showOpenDialog(parentFrame);
		if(returnVal == JFileChooser.APPROVE_OPTION) { // User hat Verzeichnis ausgewählt
			// Cancel or an error leaves the field unchanged.
			directoryField.setText(fileChooser.getSelectedFile().getAbsolutePath());
		}
	}
	
	public void setDirectory(String directory) {
		directoryField.setText(directory);
	}
	
	/**
	 * Returns the raw text, which the user may have typed. It need not name an existing directory.
	 */
	public String getDirectory() {
		return directoryField.getText();
	}
}
