/*
 * Builds the editor window for one backup job and turns its input back into a job. buildContent
 * lays out five tabs with absolute bounds, plus a save button. loadBackupJob copies an existing
 * job into those widgets, and buildBackupJob reads them back through a BackupJobEditor, returning
 * null at the first field that fails. onAction handles the four buttons and the transmission combo
 * box. Saving first offers to add a timestamp placeholder to the target path, then builds and
 * stores the job, reloads all jobs and shows the job list. Background threads create the source
 * file chooser and blink highlighted fields, so the volatile chooser field and the synchronized
 * highlight list are shared with them.
 */
package de.elrovik.backupdrive;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class BackupJobWindow extends BaseWindow {
	
	private static final Logger logger = LogManager.getLogger();
	
	/**
	 * The second argument is passed as the font style and the third as the point size.
	 */
	private static final Font titleFont = new Font("Arial", 22, 22);
	private static final Font sectionFont = new Font("Arial", 17, 17);
	private static final Font labelFont = new Font("Arial", 12, 12);
	private static final Font checkBoxFont = new Font("Arial", 15, 15);
	
	/**
	 * The order fixes the combo box indices: updateTransmissionPanels, buildBackupJob and
	 * loadBackupJob all treat index 0 as local and index 1 as FTP.
	 */
	private static final String[] transmissionModes = {"Local", "FTP"};
	/**
	 * Translated once when the class loads. The order must match the tab indices used elsewhere: 1
	 * is data and 2 is transmission, as selected by buildBackupJob and
	 * appendTimestampToTargetPath.
	 */
	private static final String[] tabTitles = {Messages.translate("gui.backupjob.tab.general"), Messages.translate("gui.backupjob.tab.data"), Messages.translate("gui.backupjob.tab.transmission"), Messages.translate("gui.backupjob.tab.timesettings"), Messages.translate("gui.backupjob.tab.notification")};
	
	/**
	 * Set only by loadBackupJob and stays null for a new job; buildBackupJob reads it to keep the
	 * loaded job's file name.
	 */
	private BackupJob backupJob = null;
	
	private JTabbedPane tabbedPane;
	
	private JPanel generalPanel;
	private JPanel dataPanel;
	private JPanel transmissionPanel;
	private JPanel timePanel;
	private JPanel notificationPanel;
	private JPanel ftpPanel;
	private JPanel localPanel;
	private JPanel routinePanel;
	
	private JLabel generalTabLabel;
	private JLabel dataTabLabel;
	private JLabel transmissionTabLabel;
	private JLabel timeTabLabel;
	private JLabel notificationTabLabel;
	private JLabel targetVariableLabel;
	private JLabel targetChooseLabel;
	private JLabel subjectVariableLabel;
	private JLabel messageVariableLabel;
	
	private JButton saveButton;
	private JButton addButton;
	private JButton removeButton;
	private JButton editButton;
	
	private JTextField nameField;
	private JTextField targetPathField;
	private JTextField ftpHostField;
	private JTextField ftpUserField;
	private JTextField sendToField;
	private JTextField subjectField;
	private JPasswordField ftpPasswordField;
	
	private JComboBox<String> transmissionModeBox;
	
	private JList<String> sourceList;
	
	private JCheckBox activeCheckBox;
	private JCheckBox notificationActiveBox;
	private JCheckBox attachLogCheckBox;
	private JCheckBox ftpPassiveBox;
		
	private DateTimeRowPanel timeSettings;
	private DurationPanel repeatChooser;
	
	private JRadioButton errorRadio;
	private JRadioButton alwaysRadio;
	
	private JTextArea messageArea;
	private JTextArea descriptionArea;

	/**
	 * Written by a background thread started in buildContent and read on the event thread by the
	 * add, remove and edit actions, which return early while it is still null; volatile makes the
	 * finished chooser visible across threads.
	 */
	private volatile JFileChooser fileChooser;
	
	/**
	 * Components currently blinking. It is touched by the event thread and by each blink thread,
	 * hence the synchronized wrapper.
	 */
	private List<Component> highlightedComponents = Collections.synchronizedList(new ArrayList<>());	
	
	/**
	 * Opens an empty editor; no job is loaded, so backupJob stays null and saving produces a job
	 * without a preset file name.
	 */
	public BackupJobWindow() {
		super("uLinky BackupDrive - " + Messages.translate("gui.backupjob.title"), 550, 400);
		initHook();
		refresh();
	}
	
	/**
	 * Fills the widgets from the given job before initHook and refresh run. loadBackupJob writes
	 * into fields that buildContent creates, so those must already exist at this point.
	 */
	public BackupJobWindow(BackupJob backupJob) {
		super("uLinky BackupDrive - " + Messages.translate("gui.backupjob.title"), 550, 400);
		loadBackupJob(backupJob);
		initHook();
		refresh();
	}
	
	/**
	 * Creates every widget and places it by absolute pixel bounds, since each panel uses a null
	 * layout; the frame itself holds only the 520x320 tab pane and the save button beneath it at y
	 * 335.
	 */
	@Override
	public void buildContent() {
		tabbedPane = new JTabbedPane();
		tabbedPane.setBounds(10, 10, 520, 320);
		
		generalPanel = new JPanel(); generalPanel.setLayout(null); generalPanel.setBackground(Color.WHITE);
		generalTabLabel = new JLabel(tabTitles[0]); generalTabLabel.setFont(titleFont); generalTabLabel.setBounds(15, 15, 250, 25); generalPanel.add(generalTabLabel);
		
		dataPanel = new JPanel(); dataPanel.setLayout(null); dataPanel.setBackground(Color.WHITE);
		dataTabLabel = new JLabel(tabTitles[1]); dataTabLabel.setFont(titleFont); dataTabLabel.setBounds(15, 15, 250, 25); dataPanel.add(dataTabLabel);
		
		transmissionPanel = new JPanel(); transmissionPanel.setLayout(null); transmissionPanel.setBackground(Color.WHITE);
		transmissionTabLabel = new JLabel(tabTitles[2]); transmissionTabLabel.setFont(titleFont); transmissionTabLabel.setBounds(15, 15, 250, 25); transmissionPanel.add(transmissionTabLabel);
		
		timePanel = new JPanel(); timePanel.setLayout(null); timePanel.setBackground(Color.WHITE);
		timeTabLabel = new JLabel(tabTitles[3]); timeTabLabel.setFont(titleFont); timeTabLabel.setBounds(15, 15, 250, 25); timePanel.add(timeTabLabel);
		
		notificationPanel = new JPanel(); notificationPanel.setLayout(null); notificationPanel.setBackground(Color.WHITE);
		notificationTabLabel = new JLabel(tabTitles[4]); notificationTabLabel.setFont(titleFont); notificationTabLabel.setBounds(15, 15, 250, 25); notificationPanel.add(notificationTabLabel);
				
		// Tab order here gives the indices 0 to 4 that the rest of the class selects by number.
		tabbedPane.addTab(tabTitles[0], generalPanel);
		tabbedPane.addTab(tabTitles[1], dataPanel);
		tabbedPane.addTab(tabTitles[2], transmissionPanel);
		tabbedPane.addTab(tabTitles[3], timePanel);
		tabbedPane.addTab(tabTitles[4], notificationPanel);
		
		saveButton = new JButton(Messages.translate("gui.common.save")); saveButton.setBounds(410, 335, 120, 25); saveButton.addActionListener(this);
		
		
		// Elemente im "General"-Panel
		JLabel label_name = new JLabel(Messages.translate("gui.backupjob.name") + ":"); label_name.setFont(labelFont); label_name.setBounds(25, 50, 100, 25); generalPanel.add(label_name);
		
		nameField = new JTextField(); nameField.setBounds(25, 75, 200, 25); generalPanel.add(nameField);
		
		activeCheckBox = new JCheckBox(Messages.translate("gui.backupjob.active")); activeCheckBox.setFont(checkBoxFont); activeCheckBox.setBackground(Color.WHITE); activeCheckBox.setBounds(25, 110, 150, 30); generalPanel.add(activeCheckBox);
		
		JLabel label_general_description = new JLabel(Messages.translate("gui.backupjob.description") + ":"); label_general_description.setFont(labelFont); label_general_description.setBounds(250, 50, 100, 25); generalPanel.add(label_general_description);		
		// The bounds on the text area are overridden by the scroll pane that wraps it on the next
		// line; the pane's bounds are the ones that place it.
		descriptionArea = new JTextArea(); descriptionArea.setFont(new Font(descriptionArea.getFont().getFontName(), 12, 12)); descriptionArea.setBounds(250, 75, 240, 160);
		
		JScrollPane scrollpane_textbox_description = new JScrollPane(descriptionArea); scrollpane_textbox_description.setBounds(250, 75, 240, 160); scrollpane_textbox_description.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED)); generalPanel.add(scrollpane_textbox_description);
		
		
		// Elemente im "Daten"-Panel
		sourceList = new JList<>(new DefaultListModel()); sourceList.setBounds(15, 50, 470, 190); sourceList.setBackground(Color.decode("#FAFAFA"));
		
		// The list uses a raw DefaultListModel, which the action handlers and loadBackupJob cast
		// to DefaultListModel<String> to add, remove and replace paths.
		JScrollPane scrollpane_list_source = new JScrollPane(sourceList); scrollpane_list_source.setBounds(15, 50, 470, 190); dataPanel.add(scrollpane_list_source);
		
		addButton = new JButton(Messages.translate("gui.backupjob.source.add")); addButton.setBounds(15, 250, 100, 25); addButton.addActionListener(this); dataPanel.add(addButton);
		removeButton = new JButton(Messages.translate("gui.backupjob.source.remove")); removeButton.setBounds(125, 250, 100, 25); removeButton.addActionListener(this); dataPanel.add(removeButton);
		editButton = new JButton(Messages.translate("gui.backupjob.source.edit")); editButton.setBounds(235, 250, 100, 25); editButton.addActionListener(this); dataPanel.add(editButton);
		
		
		// Builds the chooser off the event thread and publishes it only once fully configured;
		// until then the add, remove and edit buttons do nothing.
		new Thread(new Runnable() {
			@Override
			public void run() {
				JFileChooser chooser = new JFileChooser();
				chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
				fileChooser = chooser;
			}
		}).start();
	
		
		// Elemente im "Übertragungsart"-Panel
		JLabel label_mode = new JLabel(Messages.translate("gui.backupjob.transmission.mode") + ":"); label_mode.setFont(labelFont); label_mode.setBounds(25, 50, 100, 25); transmissionPanel.add(label_mode);
		// Items are added before this window registers as listener, so filling the box does not
		// trigger onAction.
		transmissionModeBox = new JComboBox<>(); transmissionModeBox.setFont(labelFont); transmissionModeBox.setBounds(25, 75, 100, 25);
		
		for (String mode : transmissionModes) {
			transmissionModeBox.addItem(mode);
		}
		
		transmissionModeBox.addActionListener(this);
		transmissionPanel.add(transmissionModeBox);
		
		
		JLabel label_target_path = new JLabel(Messages.translate("gui.backupjob.transmission.targetdirectory") + ":"); label_target_path.setFont(labelFont); label_target_path.setBounds(150, 50, 100, 25); transmissionPanel.add(label_target_path);
		// The extra right inset of 50 pixels keeps typed text clear of the two icon labels placed
		// inside the field at x 295 and x 320 of its 345-pixel width.
		targetPathField = new JTextField(); targetPathField.setBounds(150, 75, 345, 25); targetPathField.setBorder(BorderFactory.createCompoundBorder(targetPathField.getBorder(), BorderFactory.createEmptyBorder(2, 2, 2, 50))); transmissionPanel.add(targetPathField);
		targetVariableLabel = new JLabel(IconLoader.loadIcon(4, 20, 20)); targetVariableLabel.setBounds(320, 3, 20, 20); targetVariableLabel.setCursor(new Cursor(Cursor.HAND_CURSOR)); targetVariableLabel.setToolTipText(Messages.translate("text.insertvariable"));
		// Inserts the chosen variable at the caret instead of replacing the text. For example,
		// with text "/data" and the caret at 5, choosing "{timestamp}" gives "/data{timestamp}"
		// and moves the caret to 5 + 11 = 16.
		targetVariableLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				VariableSelectDialog dialog = new VariableSelectDialog();
				dialog.addDefaultVariables();
				dialog.showDialog();
				String result = dialog.getSelectedVariable();
				// A null result means the dialog closed without a choice, and the field stays
				// unchanged.
				if(result != null) {
					int pos_cursor = targetPathField.getCaretPosition();
					StringBuilder sb = new StringBuilder(targetPathField.getText());
					sb.insert(pos_cursor, result);
					targetPathField.setText(sb.toString());
					// Without this the caret would jump after setText; placing it after the insert
					// lets the user keep typing there.
					targetPathField.setCaretPosition(pos_cursor+result.length());
				}		
			}
		});
		targetPathField.add(targetVariableLabel);
		
		targetChooseLabel = new JLabel(IconLoader.loadIcon(26, 18, 18)); targetChooseLabel.setBounds(295, 3, 20, 20); targetChooseLabel.setCursor(new Cursor(Cursor.HAND_CURSOR)); targetChooseLabel.setToolTipText(Messages.translate("gui.common.choose"));
		// Browses for a single directory and replaces the whole field with its absolute path; a
		// cancelled dialog or a null selection leaves the text as it was.
		targetChooseLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				JFileChooser fc = new JFileChooser();
				
				fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				fc.setMultiSelectionEnabled(false);
				fc.setDialogType(JFileChooser.SAVE_DIALOG);
				fc.setDialogType(JFileChooser.CUSTOM_DIALOG);
				
				// The dialog is opened without a parent component.
				int response = fc.showSaveDialog(null);
				if(response == JFileChooser.APPROVE_OPTION) {
					File target = fc.getSelectedFile();
					if(target != null) {
						targetPathField.setText(target.getAbsolutePath());
					}
				}
			}
		});
		targetPathField.add(targetChooseLabel);
		
		
		JSeparator seperator_transmission_1 = new JSeparator(); seperator_transmission_1.setBounds(15, 120, 490, 2); transmissionPanel.add(seperator_transmission_1);
		
		// The FTP and local panels share the same bounds and are shown one at a time by
		// updateTransmissionPanels.
		ftpPanel = new JPanel(); ftpPanel.setLayout(null); ftpPanel.setBackground(Color.WHITE); ftpPanel.setBounds(15, 130, 490, 150); transmissionPanel.add(ftpPanel);
		JLabel image_transmission_ftp = new JLabel(IconLoader.loadIcon(31, 48, 48)); image_transmission_ftp.setBounds(435, 5, 48, 48); ftpPanel.add(image_transmission_ftp);
		
		JLabel label_transmission_ftp_hostname = new JLabel(Messages.translate("gui.backupjob.transmission.ftp.hostname") + ":"); label_transmission_ftp_hostname.setFont(labelFont); label_transmission_ftp_hostname.setBounds(10, 15, 100, 20); ftpPanel.add(label_transmission_ftp_hostname);
		JLabel label_transmission_ftp_username = new JLabel(Messages.translate("gui.backupjob.transmission.ftp.username") + ":"); label_transmission_ftp_username.setFont(labelFont); label_transmission_ftp_username.setBounds(10, 45, 100, 20); ftpPanel.add(label_transmission_ftp_username);
		JLabel label_transmission_ftp_password = new JLabel(Messages.translate("gui.backupjob.transmission.ftp.password") + ":"); label_transmission_ftp_password.setFont(labelFont); label_transmission_ftp_password.setBounds(10, 75, 100, 20); ftpPanel.add(label_transmission_ftp_password);
		
		ftpHostField = new JTextField(); ftpHostField.setBounds(120, 15, 150, 20); ftpPanel.add(ftpHostField);
		ftpUserField = new JTextField(); ftpUserField.setBounds(120, 45, 150, 20); ftpPanel.add(ftpUserField);
		ftpPasswordField = new JPasswordField(); ftpPasswordField.setBounds(120, 75, 150, 20); ftpPanel.add(ftpPasswordField);
		
		// Hidden at start because the combo box starts at index 0, local mode, and the local panel
		// is visible by default.
		ftpPanel.setVisible(false);
		
		ftpPassiveBox = new JCheckBox(Messages.translate("gui.backupjob.transmission.ftp.usepassive")); ftpPassiveBox.setBackground(Color.WHITE); ftpPassiveBox.setFont(labelFont); ftpPassiveBox.setBounds(310, 75, 170, 20); ftpPanel.add(ftpPassiveBox);
		
		localPanel = new JPanel(); localPanel.setLayout(null); localPanel.setBackground(Color.WHITE); localPanel.setBounds(15, 130, 490, 150); transmissionPanel.add(localPanel);
		JLabel image_transmission_local = new JLabel(IconLoader.loadIcon(30, 48, 48)); image_transmission_local.setBounds(435, 5, 48, 48); localPanel.add(image_transmission_local);
		
		
		// Elemente im "Zeiteinstellungen"-Panel
		JLabel image_timesettings = new JLabel(IconLoader.loadIcon(3, 48, 48)); image_timesettings.setBounds(460, 5, 48, 48); timePanel.add(image_timesettings);
		
		JSeparator seperator_timesettings_1 = new JSeparator(); seperator_timesettings_1.setBounds(15, 80, 490, 2); timePanel.add(seperator_timesettings_1);
		
		routinePanel = new JPanel(); routinePanel.setLayout(null); routinePanel.setBackground(Color.WHITE); routinePanel.setBounds(15, 90, 490, 190); timePanel.add(routinePanel);
		
		
		JLabel label_timesettings_routine = new JLabel(Messages.translate("gui.backupjob.routinebackup")); label_timesettings_routine.setFont(sectionFont); label_timesettings_routine.setBounds(5, 0, 200, 25); routinePanel.add(label_timesettings_routine);

		JLabel label_timesettings_date = new JLabel(Messages.translate("time.date")); label_timesettings_date.setFont(labelFont); label_timesettings_date.setBounds(20, 30, 100, 25); routinePanel.add(label_timesettings_date);
		JLabel label_timesettings_time = new JLabel(Messages.translate("time.timeofday")); label_timesettings_time.setFont(labelFont); label_timesettings_time.setBounds(278, 30, 100, 25); routinePanel.add(label_timesettings_time);		
		
		// Only the location is set here, so DateTimeRowPanel keeps its own size.
		timeSettings = new DateTimeRowPanel(); timeSettings.setLocation(15, 50); routinePanel.add(timeSettings);
		
		JLabel label_timesettings_repeat = new JLabel(Messages.translate("gui.backupjob.repeat")); label_timesettings_repeat.setFont(sectionFont); label_timesettings_repeat.setBounds(5, 110, 200, 25); routinePanel.add(label_timesettings_repeat);
	
		// The repeat interval that buildBackupJob saves comes from this panel as milliseconds.
		repeatChooser = new DurationPanel(); repeatChooser.setBounds(20, 150, 160, 30); repeatChooser.setBackground(Color.WHITE); routinePanel.add(repeatChooser);
		
	
		// Elemente im "Benachrichtigungen"-Panel
		JLabel image_notification = new JLabel(IconLoader.loadIcon(46, 32, 32)); image_notification.setBounds(460, 12, 32, 32); notificationPanel.add(image_notification);
		
		notificationActiveBox = new JCheckBox(Messages.translate("gui.backupjob.active")); notificationActiveBox.setFont(checkBoxFont); notificationActiveBox.setBackground(Color.WHITE); notificationActiveBox.setBounds(25, 60, 150, 25);
		notificationPanel.add(notificationActiveBox);
		
		JLabel label_sendto = new JLabel(Messages.translate("gui.backupjob.sendto") + ":"); label_sendto.setFont(labelFont); label_sendto.setBounds(25, 110, 110, 25); notificationPanel.add(label_sendto);
		sendToField = new JTextField(); sendToField.setBounds(25, 135, 180, 25); notificationPanel.add(sendToField);
		
		JLabel label_sendat = new JLabel(Messages.translate("gui.backupjob.sendat") + ":"); label_sendat.setFont(labelFont); label_sendat.setBounds(25, 180, 110, 25); notificationPanel.add(label_sendat);
		errorRadio = new JRadioButton(Messages.translate("gui.backupjob.error")); errorRadio.setBackground(Color.WHITE); errorRadio.setFont(checkBoxFont); errorRadio.setBounds(35, 205, 120, 25); notificationPanel.add(errorRadio);
		alwaysRadio = new JRadioButton(Messages.translate("gui.backupjob.always")); alwaysRadio.setBackground(Color.WHITE); alwaysRadio.setFont(checkBoxFont); alwaysRadio.setBounds(35, 230, 120, 25); notificationPanel.add(alwaysRadio);
		
		// The group keeps the two radio buttons mutually exclusive. Neither is selected at start,
		// which buildBackupJob maps to sendOn 0 until loadBackupJob selects one.
		ButtonGroup buttongroup_sendat = new ButtonGroup();
		buttongroup_sendat.add(errorRadio);
		buttongroup_sendat.add(alwaysRadio);
		
		JLabel label_subject = new JLabel(Messages.translate("gui.backupjob.subject") + ":"); label_subject.setFont(labelFont); label_subject.setBounds(250, 50, 240, 25); notificationPanel.add(label_subject);
		// The right inset of 25 leaves room for the variable icon placed at x 215 inside the
		// 240-pixel field.
		subjectField = new JTextField(); subjectField.setBorder(BorderFactory.createCompoundBorder(subjectField.getBorder(), BorderFactory.createEmptyBorder(2, 2, 2, 25))); subjectField.setBounds(250, 75, 240, 25); notificationPanel.add(subjectField);
		subjectVariableLabel = new JLabel(IconLoader.loadIcon(4, 20, 20)); subjectVariableLabel.setBounds(215, 2, 20, 20);
		subjectVariableLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
		subjectVariableLabel.setToolTipText(Messages.translate("text.insertvariable"));
		// Same caret insertion as for the target path, but the dialog also offers the notification
		// placeholders before the default ones.
		subjectVariableLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				VariableSelectDialog dialog = new VariableSelectDialog();
				dialog.addVariables(Placeholders.notificationPlaceholders);
				dialog.addDefaultVariables();
				dialog.showDialog();
				String result = dialog.getSelectedVariable();
				if(result != null) {
					int pos_cursor = subjectField.getCaretPosition();
					StringBuilder sb = new StringBuilder(subjectField.getText());
					sb.insert(pos_cursor, result);
					subjectField.setText(sb.toString());
					subjectField.setCaretPosition(pos_cursor+result.length());
				}			
			}
		});
		subjectField.add(subjectVariableLabel);
		
		JLabel label_message = new JLabel(Messages.translate("gui.backupjob.message") + ":"); label_message.setFont(labelFont); label_message.setBounds(250, 110, 240, 25); notificationPanel.add(label_message);
		
		messageArea = new JTextArea(); messageArea.setFont(new Font(messageArea.getFont().getFontName(), 12, 12)); messageArea.setBounds(250, 135, 240, 100);
		
		JScrollPane scrollpane_textbox_notification_message = new JScrollPane(messageArea); scrollpane_textbox_notification_message.setBounds(250, 134, 240,100); scrollpane_textbox_notification_message.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED)); notificationPanel.add(scrollpane_textbox_notification_message);
		// This icon sits on the panel just right of the message scroll pane at x 492, not inside
		// the text area as the other two icons sit inside their fields.
		messageVariableLabel = new JLabel(IconLoader.loadIcon(4, 20, 20)); messageVariableLabel.setBounds(492, 135, 20, 20); messageVariableLabel.setCursor(new Cursor(Cursor.HAND_CURSOR)); messageVariableLabel.setToolTipText(Messages.translate("text.insertvariable"));
		messageVariableLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				VariableSelectDialog dialog = new VariableSelectDialog();
				dialog.addVariables(Placeholders.notificationPlaceholders);
				dialog.addDefaultVariables();
				dialog.showDialog();
				String result = dialog.getSelectedVariable();
				if(result != null) {
					int pos_cursor = messageArea.getCaretPosition();
					StringBuilder sb = new StringBuilder(messageArea.getText());
					sb.insert(pos_cursor, result);
					messageArea.setText(sb.toString());
					messageArea.setCaretPosition(pos_cursor+result.length());
				}		
			}
		});
		notificationPanel.add(messageVariableLabel);
		
		attachLogCheckBox = new JCheckBox(Messages.translate("gui.backupjob.attachlogfile")); attachLogCheckBox.setFont(checkBoxFont); attachLogCheckBox.setBackground(Color.WHITE); attachLogCheckBox.setBounds(250, 240, 200, 25);
		notificationPanel.add(attachLogCheckBox);
		
		
		// Only the tab pane and save button go on the frame; all other widgets hang off the tab
		// panels.
		frame.add(tabbedPane);
		frame.add(saveButton);
	}

	/**
	 * Dispatches on the event source; each branch compares against one widget, so at most one
	 * branch runs per event.
	 */
	@Override
	public void onAction(ActionEvent e) {
		
		if(e.getSource() == saveButton) {
			
			// Runs before buildBackupJob so that a placeholder the user agrees to add is already
			// in the field when the path is read.
			appendTimestampToTargetPath();
			BackupJob job = buildBackupJob();
			// A null job means a field failed validation; the window stays open so the user can
			// correct it.
			if(job == null) {
				logger.warn("BackupJob from input-window is null!");
				return;
			}
			
			try {
				BackupJobStorage.saveJob(job);
			}
			catch(Exception ex) {
				logger.error("Failed to save backupjob \"" + job.getName() + "\" (" + job.getFileName() + ")", ex);
				CrashReport crashreport = new CrashReport(ex);
				try {
					crashreport.saveToFile();
				} catch (IOException e1) {
				}
				CrashReportWindow crashreportwindow = new CrashReportWindow(crashreport);
				crashreportwindow.show();
				
			}
			
			// Reloading after the save lets the job manager pick up the stored job before the job
			// list window is shown.
			hide(); BackupJobManager.loadJobs();
			WindowManager.getWindow(BackupJobsWindow.class).show();
		}
		if(e.getSource() == addButton) {
			// The chooser is built on a background thread; a click before it exists is ignored.
			if(fileChooser == null) {
				return;
			}
			
			// A fresh approval appends the chosen absolute path, and nothing checks for
			// duplicates.
			int returnVal = fileChooser.showOpenDialog(frame);
			
			if(returnVal == JFileChooser.APPROVE_OPTION) {
				String selected_path = fileChooser.getSelectedFile().getAbsolutePath();
				System.out.println("You chose to open this file: " + selected_path);
				((DefaultListModel<String>) sourceList.getModel()).addElement(selected_path);
			}  
		}
		if(e.getSource() == removeButton) {
			
			// Removing does not use the chooser, but this branch still waits until it exists, like
			// add and edit.
			if(fileChooser == null) {
				return;
			}
			
			if(sourceList.getSelectedIndices().length != 0) {
				// Each pass removes the lowest selected index; the list shifts the remaining
				// selection down. For example, with rows 1 and 3 selected, row 1 goes first, the
				// old row 3 becomes selected row 2, and the next pass removes it and ends the
				// loop.
				while(sourceList.getSelectedIndices().length != 0) {
					((DefaultListModel<String>) sourceList.getModel()).removeElementAt(sourceList.getSelectedIndex());
				}
				
			}
			else {
				System.err.println("Kein Pfad ausgewählt!");
			}
		}
		if(e.getSource() == editButton) {
			if(fileChooser == null) {
				return;
			}
			// Editing needs exactly one selected row; none or several only print a message to
			// standard error.
			if(sourceList.getSelectedIndices().length == 1) {
				int index = sourceList.getSelectedIndex();
				
				// Pre-selects the current path so the chooser opens at it. On approval the row is
				// replaced in place at the same index, which keeps the list order.
				fileChooser.setSelectedFile(new File(sourceList.getSelectedValue()));
			
				int returnVal = fileChooser.showOpenDialog(frame);
				
				if(returnVal == JFileChooser.APPROVE_OPTION) {
					String selected_path = fileChooser.getSelectedFile().getAbsolutePath();
					System.out.println("You chose to open this file: " + selected_path);
					((DefaultListModel<String>) sourceList.getModel()).set(index, selected_path);
				}  
			}
			else if(sourceList.getSelectedIndices().length == 0){
				System.err.println("Kein Pfad ausgewählt!");
			}
			else {
				System.err.println("Es darf nur ein Pfad zum bearbeiten ausgewählt werden!");
			}
		}
		// Changing the mode only swaps which settings panel is visible; the values in the hidden
		// panel are kept.
		if(e.getSource() == transmissionModeBox) {
			updateTransmissionPanels();
		}
		
	}
	
	/**
	 * When the target path has no placeholder, this switches to the transmission tab and asks
	 * whether to add "{timestamp}" as a last path segment, keeping the path's own separator style.
	 * Answering no leaves the path unchanged, and saving continues either way.
	 */
	private void appendTimestampToTargetPath() {
		String path_targetdirectory = targetPathField.getText();
		
		if(!Placeholders.containsPlaceholder(path_targetdirectory)) {
			tabbedPane.setSelectedIndex(2);
			int result = JOptionPane.showConfirmDialog(frame, Messages.translate("gui.backupjob.dialog.addvariabletotargetpath"), Messages.translate("text.warning"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
			
			if(result == JOptionPane.YES_OPTION) {
				
				// A trailing separator is reused, so "/data/" becomes "/data/{timestamp}/" and
				// "D:\\bak\\" becomes "D:\\bak\\{timestamp}\\".
				if(path_targetdirectory.endsWith("/")) {
					path_targetdirectory += "{timestamp}/";
				}
				else if(path_targetdirectory.endsWith("\\")) {
					path_targetdirectory += "{timestamp}\\";
				}
				else {
					// Without a trailing separator, the separator detected in the path is used.
					// For example, "/data/bak" becomes "/data/bak/{timestamp}/". If detection
					// returns NUL, as for a bare name, the platform File.separator is used
					// instead.
					char separator = PathUtils.detectSeparator(path_targetdirectory);
					if(separator==PathUtils.NUL) {
						path_targetdirectory += File.separator + "{timestamp}" + File.separator;
					}
					else {
						path_targetdirectory += separator + "{timestamp}" + separator;
					}
				}
				targetPathField.setText(path_targetdirectory);
			}
		}
	}
	
	
	/**
	 * Called by both constructors after the content is built.
	 */
	public void initHook() {}
	
	
	/**
	 * Called by both constructors after initHook.
	 */
	@Override
	public void refresh() {}
	
	
	/**
	 * Keeps the visible settings panel in step with the combo box: index 0 shows the local panel
	 * and 1 the FTP panel. Any other index only prints an error and leaves the panels as they
	 * were.
	 */
	private void updateTransmissionPanels() {	
		if(transmissionModeBox.getSelectedIndex() == 0) {
			localPanel.setVisible(true);
			ftpPanel.setVisible(false);
		}
		else if(transmissionModeBox.getSelectedIndex() == 1) {
			localPanel.setVisible(false);
			ftpPanel.setVisible(true);
		}
		else {
			System.err.println("Unknow transmission-mode selected!");
		}
		
		// The browse icon on the target field opens a local directory chooser, so it is shown only
		// in local mode.
		if(transmissionModeBox.getSelectedIndex() == 0) {
			targetChooseLabel.setVisible(true);
		}
		else {
			targetChooseLabel.setVisible(false);
		}
	}
	
	/**
	 * Assembles a new job field by field through a BackupJobEditor, which validates and sets
	 * values and can highlight this window's widgets. Each failure returns null at once, so later
	 * fields are not checked. For validateField, 0 aborts, 1 stores the field text, and any other
	 * result stores null for that property.
	 */
	public BackupJob buildBackupJob() {
		
		// Always starts from a new BackupJob, so nothing from the loaded job carries over except
		// the file name copied below.
		BackupJobEditor editor = new BackupJobEditor(new BackupJob(), this);

		// Keeping the loaded job's file name lets the saved result be tied to the same stored job
		// instead of a new one.
		if(backupJob != null) {
			editor.setFileName(backupJob.getFileName());
		}
		
		editor.setEnabled(activeCheckBox.isSelected());
		
		// validateField: 0 = invalid input, 1 = valid input
		int response = 0;
		// Required; 2 to 64 letters, digits, underscores, whitespace or hyphens. "Daily backup"
		// passes, while "a" is too short and "a.b" fails on the dot.
		response = editor.validateField(nameField, "^[0-9a-zA-Z_\\s-]{2,64}$", true);
		if(response == 0) {
			return null;
		}
		else if(response == 1) {
			editor.job.setName(nameField.getText());
		}
		else {
			editor.job.setName(null);
		}
		
		// The text holds no '=' or '#' and at most 1024 parts: word characters closed by one other
		// character, the last part maybe by none. The quantifiers are possessive and never backtrack.
		response = editor.validateField(descriptionArea, "^(?!\\z)(?:\\w*+[^\\w=#]){0,1023}+(?:\\w*+[^\\w=#]|\\w++)?$", false);
		if(response == 0) {
			return null;
		}
		else if(response == 1) {
			editor.job.setDescription(descriptionArea.getText());
		}
		else {
			editor.job.setDescription(null);
		}
		
		// Every list row is copied in display order; an empty list is passed on too and left for
		// setSourceList to judge.
		PathList list = new PathList();
		for(int i=0; i<sourceList.getModel().getSize(); i++) {
			String path = ((DefaultListModel<String>) sourceList.getModel()).elementAt(i);
			list.addPath(path);
		}
		if(!editor.setSourceList(list)) {
			try {
				// The list's parent is a scroll viewport, not a tab, so highlightComponent cannot
				// switch to the data tab itself; this explicit switch does.
				tabbedPane.setSelectedIndex(1);
			}
			catch(Exception ex) {}
			highlightComponent(sourceList);
			return null;
		}
		
		// The target path is checked by the editor; on failure the field blinks and its
		// transmission tab is brought forward by highlightComponent.
		if(!editor.setBackupDir(targetPathField.getText())) {
			highlightComponent(targetPathField);
			return null;
		}
		
		TransferLocation td = null;
		
		// The switch has no default, so an index other than 0 or 1 leaves td null for
		// setTransmissionData.
		switch(transmissionModeBox.getSelectedIndex()) {
			case 0:
				td = new LocalSettings();
				break;
			case 1:
				FtpSettings ftpSettings = new FtpSettings();
				// Each FTP field is required and takes 1 to 128 characters of any kind except line
				// terminators. Any result other than 0 stores the text.
				response = editor.validateField(ftpHostField, "^.{1,128}$", true);
				if(response == 0) {
					return null;
				}
				else {
					ftpSettings.hostPort = ftpHostField.getText();
				}
				response = editor.validateField(ftpUserField, "^.{1,128}$", true);
				if(response == 0) {
					return null;
				}
				else {
					ftpSettings.username = ftpUserField.getText();
				}
				response = editor.validateField(ftpPasswordField, "^.{1,128}$", true);
				if(response == 0) {
					return null;
				}
				else {
					ftpSettings.password = ftpPasswordField.getText();
				}
				ftpSettings.passive = ftpPassiveBox.isSelected();
				td = ftpSettings;
				break;
		}
		
		// On rejection all three FTP fields blink, whichever mode is selected. Their parent is the
		// FTP panel rather than a tab, so the tab is not switched.
		if(!editor.setTransmissionData(td)) {
			highlightComponent(ftpHostField);
			highlightComponent(ftpPasswordField);
			highlightComponent(ftpUserField);
			return null;
		}
		
		//NextExecution
		editor.job.setNextExecution(timeSettings.getTimeMillis());
		editor.job.setRepeatInterval(repeatChooser.getMillis());
		
		
		
		//Einstellungen für Benachrichtigungen
		editor.setNotificationEnabled(notificationActiveBox.isSelected());
		// The notification flags are stored before the notification fields are validated, on the
		// same editor.
		editor.setAppendLog(attachLogCheckBox.isSelected());
		
		// 0 = none, 1 = on error, 2 = always
		byte sendOn = 0;
		// With neither radio selected, which is the state of a new window, sendOn is 0.
		if(errorRadio.isSelected()) {
			sendOn = 1;
		}
		else if(alwaysRadio.isSelected()) {
			sendOn = 2;
		}
		else {
			sendOn = 0;
		}
		editor.setSendOn(sendOn);
		
		// When notifications are off, the receiver, subject and message fields are validated as
		// optional.
		boolean notification_required = notificationActiveBox.isSelected();
		
		response = editor.validateField(sendToField, "([\\w-\\.]+)@((?:[\\w]+\\.)+)([a-zA-Z]{2,8})", notification_required);
		if(response == 0) {
			return null;
		}
		else if(response == 1) {
			editor.job.setNotificationReceiver(sendToField.getText());
		}
		else {
			editor.job.setNotificationReceiver(null);
		}
		
		// An optional run of word characters followed by 3 to 64 characters that are neither '='
		// nor '#'. "Weekly report" passes, while "a=b" fails.
		response = editor.validateField(subjectField, "^[\\w]*[^=#]{3,64}$", notification_required);
		if(response == 0) {
			return null;
		}
		else if(response == 1) {
			editor.job.setNotificationSubject(subjectField.getText());
		}
		else {
			editor.job.setNotificationSubject(null);
		}
		
		// As for the description, with at most 4096 runs.
		response = editor.validateField(messageArea, "^(?!\\z)(?:\\w*+[^\\w=#]){0,4095}+(?:\\w*+[^\\w=#]|\\w++)?$", notification_required);
		if(response == 0) {
			return null;
		}
		else if(response == 1) {
			editor.job.setNotificationMessage(messageArea.getText());
		}
		else {
			editor.job.setNotificationMessage(null);
		}
		
		// Only reached when every check passed; the editor returns the job it filled.
		return editor.getJob();
	}
	
	
	/**
	 * Copies every stored property into the widgets and keeps the job reference for
	 * buildBackupJob. Source paths are appended to the list model without clearing it first.
	 */
	public void loadBackupJob(BackupJob backupJob) {
		this.backupJob = backupJob;
		
		String name = backupJob.getName();
		
		if(name != null) {
			nameField.setText(backupJob.getName());
		}
		else {
			nameField.setText(Messages.translate("gui.backupjob.default.name"));
		}
		
		activeCheckBox.setSelected(backupJob.isEnabled());
		
		// A null description or the literal text "null" both show as an empty area; the receiver,
		// subject and message below are treated the same way.
		if(backupJob.getDescription() == null || backupJob.getDescription().equals("null")) {
			descriptionArea.setText("");
		}
		else {
			descriptionArea.setText(backupJob.getDescription());
		}
		
		// Files are listed by absolute path, so a relative stored path shows as resolved against
		// the working directory.
		PathList sourcefilelist = backupJob.getSourceList();
		if(sourcefilelist != null) {
			File[] files = backupJob.getSourceList().getFiles();
			
			if(files != null) {
				for(File file : files) {
					String path = file.getAbsolutePath();
					((DefaultListModel<String>) sourceList.getModel()).addElement(path);
				}
			}
		}
		
		// The mode decides the combo index; for FTP the location is cast to FtpSettings to fill
		// the four FTP widgets. A null location leaves local mode and its panel in place.
		if(backupJob.getLocation() != null) {
			switch(backupJob.getLocation().getMode()) {
			case LOCAL:
				transmissionModeBox.setSelectedIndex(0);
				break;
			case FTP:
				transmissionModeBox.setSelectedIndex(1);
				
				FtpSettings ftpSettings = (FtpSettings) backupJob.getLocation();
				ftpHostField.setText(ftpSettings.hostPort);
				ftpUserField.setText(ftpSettings.username);
				ftpPasswordField.setText(ftpSettings.password);
				ftpPassiveBox.setSelected(ftpSettings.passive);
				break;
			}
			// Called directly so the panels match the mode just set, not the earlier selection.
			updateTransmissionPanels();
		}
		
		// The target path comes from getBackupDir(), while the description area is filled from
		// getDescription().
		targetPathField.setText(backupJob.getBackupDir());
		
		
		// The time widgets take the stored millisecond values directly.
		timeSettings.setTimeMillis(backupJob.getNextExecution());
		repeatChooser.setMillis(backupJob.getRepeatInterval());
		notificationActiveBox.setSelected(backupJob.isNotificationEnabled());
		attachLogCheckBox.setSelected(backupJob.isAppendLog());
		
		if(backupJob.getNotificationReceiver() != null && !backupJob.getNotificationReceiver().equals("null")) {
			sendToField.setText(backupJob.getNotificationReceiver());
		}
		
		if(backupJob.getNotificationSubject() != null && !backupJob.getNotificationSubject().equals("null")) {
			subjectField.setText(backupJob.getNotificationSubject());
		}
		
		if(backupJob.getNotificationMessage() != null && !backupJob.getNotificationMessage().equals("null")) {
			messageArea.setText(backupJob.getNotificationMessage());
		}
		
		// 1 = on error, 2 = always
		switch(backupJob.getSendOn()) {
			// Selecting a radio inside the group clears the other one.
			case 1:
				errorRadio.setSelected(true);
				break;
			case 2:
				alwaysRadio.setSelected(true);
				break;
			// Any other stored value, 0 included, selects the error option, so saving again stores
			// 1.
			default:
				errorRadio.setSelected(true);
				break;
		}
		
	}
	
	/**
	 * Makes a component blink for about 2 seconds and tries to bring its tab forward. A repeat
	 * request for a component still listed is ignored, so concurrent blinks on one widget cannot
	 * mix up its saved background.
	 */
	public void highlightComponent(Component comp) {		
		if(highlightedComponents.contains(comp)) {
			return;
		}
		else {
			highlightedComponents.add(comp);
		}

		// With these values the loop runs 2 * 1000 / 200 = 10 times, changing the color every 200
		// milliseconds.
		final int time = 2;	//seconds
		final int speed = 200;	//ms between every color change
		final Color[] color = {Color.decode("#FFBF00"), Color.decode("#FACC2E")};
		// Captured before blinking starts so the thread can restore the exact background
		// afterwards.
		final Color color_old = comp.getBackground();

		try {
			// setSelectedComponent throws for a component that is not itself a tab. Most fields
			// sit deeper, like the list in its scroll pane or the FTP fields in their panel, and
			// the empty catch ignores that case.
			tabbedPane.setSelectedComponent(comp.getParent());
		}
		catch(Exception e) {
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				int c = 0;
				for(int i=0; i<(time*1000)/speed; i++) {
					// c is incremented before use, so the colors run color[1], color[0], color[1]
					// and so on, wrapping back to 0 once past the last index.
					c++;
					if(c >  color.length-1) {
						c = 0;
					}
					comp.setBackground(color[c]);
					try {
						Thread.sleep(speed);
					} catch (InterruptedException e) {
					}
				}
				// The original background comes back after the last step; an interrupted sleep
				// only shortens that step.
				comp.setBackground(color_old);
				
				try {
					// Waits another 500 milliseconds before the component leaves the list, so a
					// new highlight request in that time is still ignored.
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
				
				highlightedComponents.remove(comp);
			}
		}).start();
	}
}
