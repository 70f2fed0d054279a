/*
 * Builds and runs the settings dialog: a category list on the left switches between four panels of
 * controls (general, logging, email, display), with a Save/Cancel bar below. buildContent creates
 * every component with absolute bounds and ends by calling refresh, which copies stored values
 * from Settings into the controls; show calls refresh again each time the window opens. Save runs
 * saveSettings, which writes each control back under its key, persists the file, reloads settings
 * and language, then offers a restart. The language combo and languageBoxFiles are parallel lists
 * filled together in refresh, and the test-mail button sends a mail on a background thread.
 */
package de.elrovik.backupdrive;

import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Buttons and mail radios register this window as their action listener, and onAction tells them
 * apart by event source; the category list reports to valueChanged.
 */
public class SettingsWindow extends BaseWindow implements ListSelectionListener {

	private static final Logger log = LogManager.getLogger();

	/**
	 * Key handed to Crypto for both encrypting the mail password in saveSettings and decrypting it
	 * in refresh, so both directions use the same value.
	 */
	public static final String cryptKey = Settings.secretKey;

	public static final Font buttonFont = new Font("Arial", 13, 13);
	public static final Font labelFont = new Font("Arial", 14, 14);
	public static final Font comboFont = new Font("Arial", 14, 14);
	public static final Font checkBoxFont = new Font("Arial", 14, 14);
	public static final Font radioFont = new Font("Arial", 14, 14);

	/**
	 * Order matters: list entry i shows panels[i], so index 0 is general, 1 logging, 2 email and 3
	 * display throughout buildContent. The labels are translated once, when the class is first
	 * loaded.
	 */
	public static final String[] categories = { Messages.translate("gui.settings.category.general"), Messages.translate("gui.settings.category.logging"), Messages.translate("gui.settings.category.email"), Messages.translate("gui.settings.category.display") };
	/**
	 * One panel per category, all stacked at the same bounds; showCategory keeps exactly one
	 * visible.
	 */
	private JPanel[] panels;

	private JPanel bottomPanel;
	private JButton saveButton;
	private JButton cancelButton;

	private JList<String> categoryList;

	// Basis-Settings
	private JComboBox<String> languageBox;
	/**
	 * The file of each languageBox entry, at the same index. Set in refresh only: buildContent calls
	 * it before field initialisers run.
	 */
	private List<File> languageBoxFiles;

	/**
	 * Entries are added in a fixed order whose indexes refresh and saveSettings map to the stored
	 * close-event values.
	 */
	private JComboBox<String> closeEventBox;

	// Mail-Settings
	private JTextField smtpServerField;
	private JTextField usernameField;
	private JPasswordField passwordField;
	private JButton downloadLanguagesButton;
	private JButton sendTestMailButton;
	/**
	 * Shown and set indeterminate only while a test mail is being prepared or sent.
	 */
	private JProgressBar progressBar;

	private JCheckBox autostartCheckBox;
	private JCheckBox autostartHiddenCheckBox;

	private JCheckBox autoDeleteCheckBox;

	// Logging-Settings
	private JCheckBox loggingGeneralCheckBox;
	private JCheckBox loggingDetailedCheckBox;
	private JCheckBox deleteNonFailedCheckBox;

	// Mail
	private JCheckBox mailActiveCheckBox;

	// Display
	private JCheckBox notificationTrayCheckBox;

	private JSpinner deleteAfterDaysSpinner;
	private JRadioButton binaryRadio;
	private JRadioButton decimalRadio;

	// Mail
	private JRadioButton providedServerRadio;
	private JRadioButton ownProviderRadio;
	/**
	 * Holds the server, username and password labels and fields so updateMailFieldsEnabled can
	 * toggle them all at once.
	 */
	private JPanel mailPanel;

	public SettingsWindow() {
		// Title and the 625 x 430 frame size go to BaseWindow; the bounds set in buildContent
		// assume this width.
		super("Vendora BackupDrive - " + Messages.translate("gui.settings.title"), 625, 430);
	}

	/**
	 * Creates every component and places it with fixed pixel bounds (null layouts). It must finish
	 * by calling refresh, because refresh reads and writes nearly every field created here.
	 */
	@Override
	public void buildContent() {
		frame.getContentPane().setBackground(Color.WHITE);

		bottomPanel = new JPanel();
		// With a null layout each child needs explicit bounds; the bar starts at y=360, directly
		// below the category list and panels, which are 360 tall.
		bottomPanel.setLayout(null);
		bottomPanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.decode("#D7D4D4")));
		bottomPanel.setBounds(0, 360, 625, 41);

		saveButton = new JButton(Messages.translate("gui.common.save"));
		saveButton.setBounds(460, 5, 150, 30);
		saveButton.setFont(buttonFont);
		saveButton.addActionListener(this);
		saveButton.setIconTextGap(10);
		saveButton.setIcon(IconLoader.getIcon(55, 16, 16));

		cancelButton = new JButton(Messages.translate("gui.common.cancel"));
		cancelButton.setBounds(300, 5, 150, 30);
		cancelButton.setFont(buttonFont);
		cancelButton.addActionListener(this);

		bottomPanel.add(saveButton);
		bottomPanel.add(cancelButton);

		// Categories
		categoryList = new JList<String>();
		categoryList.setBounds(0, 0, 200, 360);
		categoryList.setBackground(Color.decode("#E8E7E7"));
		categoryList.setFont(new Font("Arial", 15, 15));
		categoryList.setSelectionBackground(Color.decode("#50B1EE"));
		categoryList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		categoryList.setFixedCellHeight(25);
		categoryList.setBorder(new CompoundBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, Color.decode("#D7D4D4")), BorderFactory.createEmptyBorder(5, 5, 5, 0)));

		DefaultListModel<String> list_model = new DefaultListModel<String>();
		for (String category : categories) {
			list_model.addElement(category);
		}
		categoryList.setModel(list_model);
		// Index 0 is selected before the listener is added, so no valueChanged fires during
		// building; panels[0] is made visible separately after the loop.
		categoryList.setSelectedIndex(0);
		categoryList.addListSelectionListener(this);

		// Panels

		panels = new JPanel[categories.length];

		// Each panel sits right of the 200-pixel category list: x=200 plus width 425 gives 625,
		// the full frame width.
		for (int i = 0; i < categories.length; i++) {
			String category = categories[i];

			JPanel panel = new JPanel();
			panel.setLayout(null);
			panel.setBackground(Color.WHITE);
			panel.setBounds(200, 0, 425, 360);
			panel.setVisible(false);

			JLabel title = new JLabel("<html><u><b>" + category + "</b></u></html>");
			title.setFont(new Font("Arial", 24, 24));
			title.setBounds(10, 15, 300, 30);
			panel.add(title);

			panels[i] = panel;
			frame.add(panel);
		}
		panels[0].setVisible(true);

		// Panel 1
		JLabel label_language = new JLabel(Messages.translate("gui.settings.language") + ":");
		label_language.setBounds(20, 75, 100, 20);
		label_language.setFont(labelFont);

		languageBox = new JComboBox<String>();
		languageBox.setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 5));
		languageBox.setFont(comboFont);
		languageBox.setBounds(20, 100, 150, 30);

		downloadLanguagesButton = new JButton("Download Languages");
		downloadLanguagesButton.setBounds(230, 100, 170, 30);
		downloadLanguagesButton.addActionListener(this);
		downloadLanguagesButton.setIcon(IconLoader.getIcon(22, 15, 15));
		downloadLanguagesButton.setIconTextGap(10);
		downloadLanguagesButton.setHorizontalAlignment(SwingConstants.LEFT);

		JLabel label_autostart = new JLabel(Messages.translate("gui.settings.autostart") + ":");
		label_autostart.setBounds(20, 180, 100, 20);
		label_autostart.setFont(labelFont);

		autostartCheckBox = new JCheckBox(Messages.translate("gui.settings.autostart.general"));
		autostartCheckBox.setBounds(20, 205, 300, 25);
		autostartCheckBox.setFont(checkBoxFont);
		autostartCheckBox.setBackground(Color.WHITE);

		autostartHiddenCheckBox = new JCheckBox(Messages.translate("gui.settings.autostart.background"));
		autostartHiddenCheckBox.setBounds(20, 230, 200, 25);
		autostartHiddenCheckBox.setFont(checkBoxFont);
		autostartHiddenCheckBox.setBackground(Color.WHITE);

		panels[0].add(label_language);
		panels[0].add(languageBox);
		panels[0].add(downloadLanguagesButton);

		panels[0].add(label_autostart);
		panels[0].add(autostartCheckBox);
		panels[0].add(autostartHiddenCheckBox);

		// Panel 2
		loggingGeneralCheckBox = new JCheckBox(Messages.translate("gui.settings.logging.general"));
		loggingGeneralCheckBox.setBounds(20, 75, 380, 20);
		loggingGeneralCheckBox.setFont(checkBoxFont);
		loggingGeneralCheckBox.setBackground(Color.WHITE);

		loggingDetailedCheckBox = new JCheckBox(Messages.translate("gui.settings.logging.detailed"));
		loggingDetailedCheckBox.setBounds(20, 110, 380, 20);
		loggingDetailedCheckBox.setFont(checkBoxFont);
		loggingDetailedCheckBox.setBackground(Color.WHITE);

		deleteNonFailedCheckBox = new JCheckBox(Messages.translate("gui.settings.logging.deletenonfailed"));
		deleteNonFailedCheckBox.setBounds(50, 145, 350, 20);
		deleteNonFailedCheckBox.setFont(checkBoxFont);
		deleteNonFailedCheckBox.setBackground(Color.WHITE);

		autoDeleteCheckBox = new JCheckBox(Messages.translate("gui.settings.logging.autodelete"));
		autoDeleteCheckBox.setBounds(20, 275, 380, 25);
		autoDeleteCheckBox.setFont(checkBoxFont);
		autoDeleteCheckBox.setBackground(Color.WHITE);

		JLabel label_logging_after_days = new JLabel(Messages.translate("gui.settings.logging.deleteafterdays"));
		label_logging_after_days.setBounds(45, 310, 250, 20);
		label_logging_after_days.setBackground(Color.WHITE);

		// Starts at 14 days and allows 1 to 365 in steps of 1; refresh overwrites the value when a
		// stored one exists.
		deleteAfterDaysSpinner = new JSpinner(new SpinnerNumberModel(14, 1, 365, 1));
		deleteAfterDaysSpinner.setBackground(Color.WHITE);
		deleteAfterDaysSpinner.setBounds(75, 310, 40, 20);

		panels[1].add(loggingGeneralCheckBox);
		panels[1].add(loggingDetailedCheckBox);
		panels[1].add(deleteNonFailedCheckBox);
		panels[1].add(autoDeleteCheckBox);
		panels[1].add(label_logging_after_days);
		panels[1].add(deleteAfterDaysSpinner);

		// Panel 3 - E-Mail

		mailActiveCheckBox = new JCheckBox(Messages.translate("gui.settings.mail.active"));
		mailActiveCheckBox.setBounds(15, 60, 210, 25);
		mailActiveCheckBox.setBackground(Color.WHITE);
		mailActiveCheckBox.setFont(checkBoxFont);

		sendTestMailButton = new JButton(Messages.translate("gui.settings.mail.sendtestmail"));
		sendTestMailButton.setBounds(260, 60, 150, 25);
		sendTestMailButton.addActionListener(this);

		progressBar = new JProgressBar();
		progressBar.setBounds(230, 60, 25, 25);
		progressBar.setVisible(false);

		// Radiobuttons
		ownProviderRadio = new JRadioButton(Messages.translate("gui.settings.mail.ownprovider"));
		ownProviderRadio.setBorder(BorderFactory.createLineBorder(Color.RED));
		ownProviderRadio.setFont(radioFont);
		ownProviderRadio.setBackground(Color.WHITE);
		ownProviderRadio.setBounds(20, 125, 150, 25);
		ownProviderRadio.addActionListener(this);

		providedServerRadio = new JRadioButton(Messages.translate("gui.settings.mail.ulinkymailserver"));
		providedServerRadio.setBorder(BorderFactory.createLineBorder(Color.RED));
		providedServerRadio.setFont(radioFont);
		providedServerRadio.setBackground(Color.WHITE);
		providedServerRadio.setBounds(200, 125, 150, 25);
		providedServerRadio.addActionListener(this);
		// Provided server is the default choice until refresh loads the stored mail.ownprovider
		// flag.
		providedServerRadio.setSelected(true);

		// Grouping makes the two provider radios mutually exclusive.
		ButtonGroup buttongroup_mailserverprovider = new ButtonGroup();
		buttongroup_mailserverprovider.add(ownProviderRadio);
		buttongroup_mailserverprovider.add(providedServerRadio);

		JSeparator seperator = new JSeparator();
		seperator.setBounds(15, 155, 350, 5);

		// Textfields

		mailPanel = new JPanel();
		mailPanel.setBackground(Color.WHITE);
		mailPanel.setBounds(15, 165, 260, 180);
		mailPanel.setLayout(null);

		String[] mail_labels = { Messages.translate("gui.settings.mail.smtp-server"), Messages.translate("gui.settings.mail.username"), Messages.translate("gui.settings.mail.password") };

		for (int i = 0; i < mail_labels.length; i++) {
			String text = mail_labels[i];

			JLabel label = new JLabel(text + ":");
			// Labels step down 60 pixels each: y = 5, 65, 125 for i = 0, 1, 2.
			label.setBounds(5, 5 + (i * 60), 100, 20);
			label.setFont(labelFont);
			mailPanel.add(label);
		}

		// Each field sits 20 pixels under its label (25, 85, 145), matching the 60-pixel step of
		// the label loop.
		smtpServerField = new JTextField();
		smtpServerField.setBounds(5, 25, 250, 30);
		smtpServerField.setFont(new Font("Arial", 14, 14));

		usernameField = new JTextField();
		usernameField.setBounds(5, 85, 250, 30);
		usernameField.setFont(new Font("Arial", 14, 14));

		passwordField = new JPasswordField();
		passwordField.setBounds(5, 145, 250, 30);
		passwordField.setFont(new Font("Arial", 14, 14));

		mailPanel.add(smtpServerField);
		mailPanel.add(usernameField);
		mailPanel.add(passwordField);

		panels[2].add(mailActiveCheckBox);
		panels[2].add(sendTestMailButton);
		panels[2].add(progressBar);
		panels[2].add(providedServerRadio);
		panels[2].add(ownProviderRadio);
		panels[2].add(seperator);
		panels[2].add(mailPanel);

		// Panel 4

		// File-Size display format
		JLabel label_filesize = new JLabel(Messages.translate("gui.settings.display.filesize") + ":");
		label_filesize.setBounds(20, 75, 100, 20);
		label_filesize.setFont(labelFont);

		String[] display_types = { Messages.translate("gui.settings.display.filesize.binary"), Messages.translate("gui.settings.display.filesize.decimal") };
		// The array starts with whatever the two fields hold before this point; the loop replaces
		// each slot with the new button, and the fields are then read back from the slots.
		JRadioButton[] display_types_radiobuttons = { binaryRadio, decimalRadio };
		String[] display_types_example = { "32 GiB", "32 GB" };

		for (int i = 0; i < display_types.length; i++) {
			String type = display_types[i];

			JRadioButton radiobutton = new JRadioButton(type);
			// Rows step by 25 pixels: the binary radio at y=100 and the decimal radio at y=125,
			// each with its example label beside it.
			radiobutton.setBounds(35, 100 + (i * 25), 120, 25);
			radiobutton.setFont(radioFont);
			radiobutton.setBackground(Color.WHITE);

			JLabel label = new JLabel("<html><i>" + display_types_example[i] + "</i></html>");
			label.setBounds(160, 100 + (i * 25), 100, 20);
			label.setForeground(Color.decode("#1BA5DC"));
			label.setFont(labelFont);

			display_types_radiobuttons[i] = radiobutton;
			panels[3].add(radiobutton);
			panels[3].add(label);
		}

		binaryRadio = display_types_radiobuttons[0];
		decimalRadio = display_types_radiobuttons[1];

		ButtonGroup button_group_filesizedisplay = new ButtonGroup();
		button_group_filesizedisplay.add(binaryRadio);
		button_group_filesizedisplay.add(decimalRadio);

		// Notification - Tray

		JLabel label_notificationtray = new JLabel(Messages.translate("gui.settings.display.notificationtray") + ":");
		label_notificationtray.setBounds(20, 175, 250, 20);
		label_notificationtray.setFont(labelFont);

		notificationTrayCheckBox = new JCheckBox(Messages.translate("gui.settings.display.notificationtray.enabled"));
		notificationTrayCheckBox.setBounds(20, 200, 250, 25);
		notificationTrayCheckBox.setFont(checkBoxFont);
		notificationTrayCheckBox.setBackground(Color.WHITE);

		JLabel label_closeevent = new JLabel(Messages.translate("gui.settings.display.closeevent") + ":");
		label_closeevent.setBounds(20, 250, 250, 20);
		label_closeevent.setFont(labelFont);

		closeEventBox = new JComboBox<String>();
		closeEventBox.setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 5));
		closeEventBox.setFont(comboFont);
		closeEventBox.setBounds(20, 275, 200, 30);
		// Index 0 is ask, 1 is exit (stored as close) and 2 is hide; refresh and saveSettings
		// depend on this order.
		closeEventBox.addItem(Messages.translate("gui.common.ask"));
		closeEventBox.addItem(Messages.translate("gui.common.exit"));
		closeEventBox.addItem(Messages.translate("gui.common.hide"));

		panels[3].add(label_filesize);
		panels[3].add(label_notificationtray);
		panels[3].add(notificationTrayCheckBox);
		panels[3].add(label_closeevent);
		panels[3].add(closeEventBox);

		frame.add(bottomPanel);
		frame.add(categoryList);
		// Fills the newly built controls with the stored values.
		refresh();
	}

	/**
	 * Copies stored values into every control; for most keys a missing setting leaves the control
	 * as it was. Decryption errors are caught here, so the rest of the controls still load.
	 */
	@Override
	public void refresh() {
		// The combo and languageBoxFiles are rebuilt together: a file whose language.name cannot
		// be read gets no entry and no slot, so index i in both always refers to the same file.
		languageBox.removeAllItems();
		languageBoxFiles = new ArrayList<>();
		File[] files = LanguageManager.languageFiles;
		if (files != null) {
			for (File langfile : files) {
				String languageName = LanguageDictionary.readValueFromFile(langfile, "language.name");
				if (languageName != null) {
					languageBox.addItem(languageName);
					languageBoxFiles.add(langfile);
				}
			}
		}

		// Selection happens only when a language setting exists, and it matches entry names
		// case-insensitively against the loaded dictionary's language name; with no match the
		// combo keeps its default selection.
		String language_file = Settings.getSetting("language");
		if (language_file != null) {
			for (int i = 0; i < languageBox.getItemCount(); i++) {
				String itemName = languageBox.getItemAt(i);
				if (itemName.equalsIgnoreCase(LanguageManager.getCurrentDictionary().getLanguageName())) {
					languageBox.setSelectedIndex(i);
				}
			}
		}

		// Mail
		loadRadioButton(ownProviderRadio, "mail.ownprovider");
		// Runs after the stored provider choice is applied, so the mail fields are enabled only
		// when the own-provider radio ends up selected.
		updateMailFieldsEnabled();

		loadCheckBox(mailActiveCheckBox, "mail.enabled");
		loadTextField(smtpServerField, "mail.smtpserver");
		loadTextField(usernameField, "mail.username");
		// A failure while decrypting the password is only printed, and the settings loaded below
		// are unaffected.
		try {
			loadEncryptedTextField(passwordField, "mail.password", cryptKey);
		} catch (Exception e) {
			e.printStackTrace();
		}

		loadCheckBox(loggingGeneralCheckBox, "logging.general");
		loadCheckBox(loggingDetailedCheckBox, "logging.detailed");
		loadCheckBox(deleteNonFailedCheckBox, "logging.deletenonfailed");

		loadCheckBox(autoDeleteCheckBox, "logging.autodelete");
		// The day count is stored as text; when present it is parsed with Integer.valueOf before
		// being put into the spinner.
		String content = Settings.getSetting("logging.autodelete.days");
		if (content != null) {
			deleteAfterDaysSpinner.setValue(Integer.valueOf(content));
		}

		// Autostart
		loadCheckBox(autostartCheckBox, "autostart.enabled");
		loadCheckBox(autostartHiddenCheckBox, "autostart.hidden");

		// Filesize display format
		String filesize_setting = Settings.getSetting("display.filesize.format");
		// Only the exact value decimal selects decimal; a missing or any other value falls back to
		// binary.
		if ((filesize_setting != null) && (filesize_setting.equals("decimal"))) {
			decimalRadio.setSelected(true);
		} else {
			binaryRadio.setSelected(true);
		}

		loadCheckBox(notificationTrayCheckBox, "notification.enabled");

		// Maps the stored close action to the combo order: close to index 1, hide to 2, anything
		// else to 0 (ask).
		switch (Settings.getSettingAsString("event.close")) {
		case "close":
			closeEventBox.setSelectedIndex(1);
			break;

		case "hide":
			closeEventBox.setSelectedIndex(2);
			break;

		default:
			closeEventBox.setSelectedIndex(0);
			break;
		}

	}

	@Override
	public void show() {
		// The stored values are loaded on every show, so changes left by Cancel are dropped.
		refresh();
		super.show();
	}

	/**
	 * Writes every control back under the same keys refresh reads, then saves the file, reloads
	 * Settings and reloads the language. Any exception is thrown to the caller.
	 */
	private void saveSettings() throws Exception {
		int lng_index = languageBox.getSelectedIndex();
		// Stores the selected file's name, not the language name shown; with nothing selected the
		// literal text null is stored.
		if (lng_index != -1) {
			// Files without a language name have no entry, so the file is looked up by entry.
			Settings.setSetting("language", languageBoxFiles.get(lng_index).getName());
		} else {
			Settings.setSetting("language", "null");
		}

		saveCheckBox(autostartCheckBox, "autostart.enabled");
		if (autostartHiddenCheckBox.isSelected()) {
			Settings.setSetting("autostart.hidden", "true");
		} else {
			Settings.setSetting("autostart.hidden", "false");
		}

		// When autostart is wanted, an existing entry is removed first and then created again with
		// the current hidden flag, so a change to the hidden option alone still takes effect.
		if (autostartCheckBox.isSelected()) {
			if (Autostart.isAutostartEnabled()) {
				Autostart.setAutostart(false, false);
			}

			Autostart.setAutostart(true, autostartHiddenCheckBox.isSelected());

		} else {
			if (Autostart.isAutostartEnabled()) {
				Autostart.setAutostart(false, false);
			}
		}

		// Only the own-provider radio is saved; the provided-server choice is implied when this is
		// false.
		saveRadioButton(ownProviderRadio, "mail.ownprovider");

		saveCheckBox(mailActiveCheckBox, "mail.enabled");
		saveTextField(smtpServerField, "mail.smtpserver");
		saveTextField(usernameField, "mail.username");
		// The password is encrypted with cryptKey before it reaches Settings, matching
		// loadEncryptedTextField in refresh.
		saveEncryptedTextField(passwordField, "mail.password", cryptKey);

		saveCheckBox(loggingGeneralCheckBox, "logging.general");
		saveCheckBox(loggingDetailedCheckBox, "logging.detailed");
		saveCheckBox(deleteNonFailedCheckBox, "logging.deletenonfailed");

		saveCheckBox(autoDeleteCheckBox, "logging.autodelete");
		// The spinner's number model holds Integer values, so the cast matches and the value is
		// stored as decimal text, e.g. 14 becomes "14".
		int value = (Integer) deleteAfterDaysSpinner.getValue();
		String str_value = String.valueOf(value);
		Settings.setSetting("logging.autodelete.days", str_value);

		// Filesize display format
		if (binaryRadio.isSelected()) {
			Settings.setSetting("display.filesize.format", "binary");
		} else {
			Settings.setSetting("display.filesize.format", "decimal");
		}

		saveCheckBox(notificationTrayCheckBox, "notification.enabled");
		// Inverse of the mapping in refresh: index 1 stores close, 2 stores hide, and index 0 or
		// no selection stores ask.
		int closeevent_index = closeEventBox.getSelectedIndex();
		if (closeevent_index != -1) {
			Settings.setSetting("event.close", "");

			switch (closeevent_index) {
			case 1:
				Settings.setSetting("event.close", "close");
				break;

			case 2:
				Settings.setSetting("event.close", "hide");
				break;

			default:
				Settings.setSetting("event.close", "ask");
				break;
			}
		} else {
			Settings.setSetting("event.close", "ask");
		}

		// Reloading right after saving keeps the in-memory settings equal to the file, and
		// loadLanguage then applies the chosen language.
		Settings.saveFile();
		Settings.load();
		LanguageManager.loadLanguage();
	}

	@Override
	public void onAction(ActionEvent e) {
		if (e.getSource() == saveButton) {
			try {

				// A failure inside saveSettings is reported through a crash report, but
				// execution still continues to the restart question and closes the window.
				try {
					// The new settings are written before the restart question, so a restart
					// starts with them.
					saveSettings();
				} catch (Exception ex) {
					CrashReport cr = new CrashReport(ex);
					cr.saveToFile();

					CrashReportWindow crw = new CrashReportWindow(cr);
					crw.show();
				}

				// Yes restarts the application; in both cases the window is hidden afterwards.
				int response = JOptionPane.showConfirmDialog(frame, Messages.translate("gui.settings.dialog.restart"), Messages.translate("gui.settings.title"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
				if (response == JOptionPane.YES_OPTION) {
					BackupDrive.restart();
				}
				this.hide();
			} catch (Exception e1) {
				// Reached by failures outside saveSettings, such as in the dialog or the restart;
				// the error is logged and shown with its type and message.
				log.error("Failed to save settings: " + e1.getMessage());

				JOptionPane.showMessageDialog(null, Messages.translate("gui.settings.dialog.savefailed") + "\n\n" + e1.getClass().getSimpleName() + "\n" + e1.getMessage(), Messages.translate("text.error"), JOptionPane.ERROR_MESSAGE);
			}
		}

		if (e.getSource() == cancelButton) {
			this.hide();
		}

		if (e.getSource() == downloadLanguagesButton) {
			try {
				// Opens the languages page in the system browser; a missing desktop browse action,
				// an I/O error or a bad URI is reported in a dialog.
				Desktop.getDesktop().browse(new URL("http://www.vendora.example/backupdrive/download#languages").toURI());
			} catch (IOException | URISyntaxException | UnsupportedOperationException e1) {
				JOptionPane.showMessageDialog(null, e1.getMessage(), Messages.translate("text.error"), JOptionPane.ERROR_MESSAGE);
				e1.printStackTrace();
			}
		}

		if (e.getSource() == sendTestMailButton) {
			// Sending runs on a separate thread so the event thread stays responsive during the
			// mail exchange.
			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					// Components and dialogs are changed on the event thread only.
					SwingUtilities.invokeLater(() -> {
						progressBar.setVisible(true);
						progressBar.setIndeterminate(true);
						sendTestMailButton.setEnabled(false);
					});
					// The server choice and credentials are read once, at the start, and these
					// copies are used for the mail.
					boolean own_mailserver = ownProviderRadio.isSelected();
					String own_hostname = smtpServerField.getText();
					String own_username = usernameField.getText();
					String own_password = String.valueOf(passwordField.getPassword());

					// This first value is replaced by the dialog result below.
					String receiver = usernameField.getText();
					String receiverPlaceholder = "";
					// The username is proposed as receiver only when longer than 5 characters: a
					// 6-character username is proposed, while "abc" leaves the input empty.
					if (own_username != null) {
						if (own_username.length() > 5) {
							receiverPlaceholder = own_username;
						}
					}

					// The one-element array carries the dialog result out of the lambda;
					// invokeAndWait makes this thread wait until the dialog has closed.
					String[] input = { null };
					String placeholder = receiverPlaceholder;
					try {
						SwingUtilities.invokeAndWait(() -> input[0] = JOptionPane.showInputDialog(Messages.translate("gui.settings.mail.testmail.input.receiver") + ":", placeholder));
					} catch (InterruptedException | InvocationTargetException e1) {
						// If the wait fails, input[0] is still null and the run ends like a
						// cancelled dialog.
						e1.printStackTrace();
					}
					receiver = input[0];

					// A null receiver means the dialog was cancelled, so the busy state is undone
					// and nothing is sent.
					if (receiver == null) {
						SwingUtilities.invokeLater(() -> {
							progressBar.setIndeterminate(false);
							progressBar.setVisible(false);
							sendTestMailButton.setEnabled(true);
						});
						return;
					}

					String subject = Messages.translate("gui.settings.mail.testmail.subject");
					String text = Messages.translate("gui.settings.mail.testmail.text");

					Mail mail = new Mail(receiver, subject, text);
					// Host, username and password are passed only for an own server; for the
					// provided server they are passed as null.
					if (own_mailserver) {
						mail.setSettings(true, own_mailserver, own_hostname, own_username, own_password);
					} else {
						mail.setSettings(true, own_mailserver, null, null, null);
					}

					// Success and failure each report in a dialog, and both then reach the reset
					// below, which shows the button again and hides the progress bar.
					try {
						mail.send();
						SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(null, Messages.translate("gui.settings.mail.testmail.succeed"), "BackupDrive", JOptionPane.INFORMATION_MESSAGE));
					} catch (Exception e1) {
						e1.printStackTrace();
						SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(null, Messages.translate("gui.settings.mail.testmail.failed") + "\n\n" + e1.getClass().getSimpleName() + "\n" + e1.getMessage(), Messages.translate("text.error"), JOptionPane.ERROR_MESSAGE));
					}

					SwingUtilities.invokeLater(() -> {
						progressBar.setIndeterminate(false);
						progressBar.setVisible(false);
						sendTestMailButton.setEnabled(true);
					});
				}
			});
			thread.start();
		}

		// Either provider radio re-evaluates which mail fields are enabled.
		if ((e.getSource() == providedServerRadio) || (e.getSource() == ownProviderRadio)) {
			updateMailFieldsEnabled();
		}

	}

	/**
	 * Every child of mailPanel, including the three labels, is enabled only while the own-provider
	 * radio is selected; called from refresh and from both radio clicks.
	 */
	private void updateMailFieldsEnabled() {
		if (ownProviderRadio.isSelected()) {
			for (Component c : mailPanel.getComponents()) {
				c.setEnabled(true);
			}
		} else {
			for (Component c : mailPanel.getComponents()) {
				c.setEnabled(false);
			}
		}
	}

	/**
	 * The list index maps directly to the panel index, as set up by the categories order.
	 */
	@Override
	public void valueChanged(ListSelectionEvent e) {
		// Events fired while the selection is still adjusting are ignored, so the panel switches
		// once per settled selection.
		// A cleared selection (-1, e.g. after a ctrl-click) keeps the shown panel.
		if (!e.getValueIsAdjusting() && categoryList.getSelectedIndex() != -1) {
			showCategory(categoryList.getSelectedIndex());
		}
	}

	/**
	 * Hides every panel, then shows the one at id; id comes from the list selection, so it lies
	 * between 0 and 3.
	 */
	private void showCategory(int id) {
		for (JPanel panel : panels) {
			panel.setVisible(false);
		}

		panels[id].setVisible(true);
	}

	// Utils
	private void saveCheckBox(JCheckBox checkbox, String key) {
		// Stores true or false as text, the form loadCheckBox reads back.
		if (checkbox.isSelected()) {
			Settings.setSetting(key, "true");
		} else {
			Settings.setSetting(key, "false");
		}
	}

	/**
	 * A missing key leaves the box unchanged; only the exact text true checks it, and any other
	 * stored value unchecks it.
	 */
	private void loadCheckBox(JCheckBox checkbox, String key) {
		String content = Settings.getSetting(key);
		if (content != null) {
			if (content.equals("true")) {
				checkbox.setSelected(true);
			} else {
				checkbox.setSelected(false);
			}
		}

	}

	/**
	 * Same true/false text encoding as saveCheckBox.
	 */
	private void saveRadioButton(JRadioButton radiobutton, String key) {
		if (radiobutton.isSelected()) {
			Settings.setSetting(key, "true");
		} else {
			Settings.setSetting(key, "false");
		}
	}

	/**
	 * A missing key leaves the radio unchanged; true selects it, and any other stored value calls
	 * setSelected(false).
	 */
	private void loadRadioButton(JRadioButton radiobutton, String key) {
		String content = Settings.getSetting(key);
		if (content != null) {
			if (content.equals("true")) {
				radiobutton.setSelected(true);
			} else {
				radiobutton.setSelected(false);
			}
		}
	}

	/**
	 * Empty text is stored as the literal text null, which loadTextField turns back into an empty
	 * field.
	 */
	private void saveTextField(JTextField textbox, String key) {
		String content = textbox.getText();
		if ((content != null) && (!content.equals(""))) {
			Settings.setSetting(key, content);
		} else {
			Settings.setSetting(key, "null");
		}
	}

	/**
	 * Both a missing key and the stored text null give an empty field, so an empty field saved and
	 * loaded stays empty.
	 */
	public void loadTextField(JTextField textbox, String key) {
		String content = Settings.getSetting(key);
		if ((content != null) && (!content.equals("null"))) {
			textbox.setText(content);
		} else {
			textbox.setText("");
		}
	}

	/**
	 * The text is always encrypted first; the literal text null is stored only when the encrypted
	 * result has length zero, otherwise the encrypted text is stored.
	 */
	private void saveEncryptedTextField(JTextField textbox, String key, String cryptKey) throws Exception {
		String content = Crypto.encrypt(textbox.getText(), cryptKey);

		if (content.length() > 0) {
			Settings.setSetting(key, content);
		} else {
			Settings.setSetting(key, "null");
		}
	}

	/**
	 * A missing key or the text null clears the field; otherwise the stored value is decrypted
	 * with cryptKey, and a decryption exception propagates to the caller.
	 */
	public void loadEncryptedTextField(JTextField textbox, String key, String cryptKey) throws Exception {
		String content = Settings.getSetting(key);
		if ((content != null) && (!content.equals("null"))) {
			textbox.setText(Crypto.decrypt(content, cryptKey));
		} else {
			textbox.setText("");
		}
	}

}
