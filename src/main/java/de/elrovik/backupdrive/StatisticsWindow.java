/*
 * Displays stored counters for backup, restore and delete runs: how many ran and, for backup and
 * restore, how many bytes and files were moved. buildContent lays out three titled sections, with
 * caption labels on the left and read-only value fields on the right, at fixed coordinates.
 * refresh reads each counter from Statistics by section and key and writes it into its field.
 * refresh runs at construction and again whenever the refresh button is pressed; the close button
 * only hides the window.
 */
package de.elrovik.backupdrive;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

public class StatisticsWindow extends BaseWindow {

	/**
	 * labelFont is shared by all caption labels and valueFont by all value fields. Courier New is
	 * monospaced, so digits in different counters line up at equal widths.
	 */
	public static final Font labelFont = new Font("Arial", 14, 14);
	public static final Font valueFont = new Font("Courier New", 13, 13);
	
	private JButton refreshButton;
	private JButton closeButton;
	private JTextField backupPerformedField;
	private JTextField backupBytesField;
	private JTextField backupFilesField;
	private JTextField restorePerformedField;
	private JTextField restoreBytesField;
	private JTextField restoreFilesField;
	private JTextField deletePerformedField;
	
	/**
	 * refresh writes into the value fields that buildContent creates, so the content must already
	 * exist when refresh is called here.
	 */
	public StatisticsWindow() {
		super(Messages.translate("gui.statistics.title"), 550, 500);

		this.refresh();
	}

	@Override
	public void onAction(ActionEvent e) {
		// Hiding keeps the instance and its field contents, so showing the window again displays
		// the last refreshed values.
		if (e.getSource()==closeButton) {
			hide();
		}
		if (e.getSource()==refreshButton) {
			refresh();
		}
	}

	@Override
	public void buildContent() {
		
		// The strip copies the content pane's background as it is now, before the next step turns
		// the content pane white. As a result the button row keeps the earlier default colour
		// while the rest of the window becomes white. Swapping these two steps would make the
		// strip white as well.
		JPanel panel_buttons = new JPanel();
		panel_buttons.setLayout(null);
		panel_buttons.setBackground(frame.getContentPane().getBackground());
		panel_buttons.setBounds(0, 430, 550, 40);
		frame.add(panel_buttons);

		frame.getContentPane().setBackground(Color.WHITE);
		
		refreshButton = new JButton(Messages.translate("gui.common.refresh"));
		refreshButton.addActionListener(this);
		refreshButton.setBounds(270, 8, 150, 25);
		refreshButton.setFont(new Font("Arial", 14, 14));
		refreshButton.setIconTextGap(10);
		refreshButton.setIcon(IconLoader.loadIcon(25, 14, 14));
		panel_buttons.add(refreshButton);

		closeButton = new JButton(Messages.translate("gui.common.close"));
		closeButton.addActionListener(this);
		closeButton.setBounds(430, 8, 100, 25);
		closeButton.setFont(new Font("Arial", 14, 14));
		panel_buttons.add(closeButton);

		// Section titles sit 150 pixels apart (y 30, 180 and 330). The first row of each section
		// is 50 pixels below its title, and each further row is 30 pixels lower.
		Font font_title = new Font("Arial", 26, 26);
		
		// JLabel renders text that starts with <html> as HTML, which is what underlines the
		// section title.
		JLabel label_backup = new JLabel("<html><u>" + Messages.translate("gui.statistics.category.backup") + "</u></html>");
		label_backup.setFont(font_title);
		label_backup.setBounds(20, 30, 150, 40);
		frame.add(label_backup);

		JLabel label_restore = new JLabel("<html><u>" + Messages.translate("gui.statistics.category.restore") + "</u></html>");
		label_restore.setFont(font_title);
		label_restore.setBounds(20, 180, 150, 40);
		frame.add(label_restore);

		JLabel label_delete = new JLabel("<html><u>" + Messages.translate("gui.statistics.category.delete") + "</u></html>");
		label_delete.setFont(font_title);
		label_delete.setBounds(20, 330, 150, 40);
		frame.add(label_delete);

		// The three caption texts are built once and reused in every section.
		String text_performed = Messages.translate("gui.statistics.executed") + ": ";
		String text_transferred_bytes = Messages.translate("gui.statistics.transferred.bytes") + ": ";
		String text_transferred_files = Messages.translate("gui.statistics.transferred.files") + ": ";
		
		JLabel label_backup_performed = new JLabel(text_performed);
		label_backup_performed.setFont(labelFont);
		label_backup_performed.setBounds(80, 80, 200, 25);
		frame.add(label_backup_performed);

		JLabel label_backup_transferred_bytes = new JLabel(text_transferred_bytes);
		label_backup_transferred_bytes.setFont(labelFont);
		label_backup_transferred_bytes.setBounds(80, 110, 200, 25);
		frame.add(label_backup_transferred_bytes);

		JLabel label_backup_transferred_files = new JLabel(text_transferred_files);
		label_backup_transferred_files.setFont(labelFont);
		label_backup_transferred_files.setBounds(80, 140, 200, 25);
		frame.add(label_backup_transferred_files);

		// A non-editable JTextField still lets the user select and copy its text but not change
		// it.
		backupPerformedField = new JTextField();
		backupPerformedField.setFont(valueFont);
		backupPerformedField.setBounds(300, 80, 200, 25);
		backupPerformedField.setEditable(false);
		backupPerformedField.setHorizontalAlignment(SwingConstants.CENTER);
		backupPerformedField.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		frame.add(backupPerformedField);

		backupBytesField = new JTextField();
		backupBytesField.setFont(valueFont);
		backupBytesField.setBounds(300, 110, 200, 25);
		backupBytesField.setEditable(false);
		backupBytesField.setHorizontalAlignment(SwingConstants.CENTER);
		backupBytesField.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		frame.add(backupBytesField);

		backupFilesField = new JTextField();
		backupFilesField.setFont(valueFont);
		backupFilesField.setBounds(300, 140, 200, 25);
		backupFilesField.setEditable(false);
		backupFilesField.setHorizontalAlignment(SwingConstants.CENTER);
		backupFilesField.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		frame.add(backupFilesField);

		// The restore rows repeat the backup layout shifted down by 150 pixels.
		JLabel label_restore_performed = new JLabel(text_performed);
		label_restore_performed.setFont(labelFont);
		label_restore_performed.setBounds(80, 230, 200, 25);
		frame.add(label_restore_performed);

		JLabel label_restore_transferred_bytes = new JLabel(text_transferred_bytes);
		label_restore_transferred_bytes.setFont(labelFont);
		label_restore_transferred_bytes.setBounds(80, 260, 200, 25);
		frame.add(label_restore_transferred_bytes);

		JLabel label_restore_transferred_files = new JLabel(text_transferred_files);
		label_restore_transferred_files.setFont(labelFont);
		label_restore_transferred_files.setBounds(80, 290, 200, 25);
		frame.add(label_restore_transferred_files);

		restorePerformedField = new JTextField();
		restorePerformedField.setFont(valueFont);
		restorePerformedField.setBounds(300, 230, 200, 25);
		restorePerformedField.setEditable(false);
		restorePerformedField.setHorizontalAlignment(SwingConstants.CENTER);
		restorePerformedField.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		frame.add(restorePerformedField);

		restoreBytesField = new JTextField();
		restoreBytesField.setFont(valueFont);
		restoreBytesField.setBounds(300, 260, 200, 25);
		restoreBytesField.setEditable(false);
		restoreBytesField.setHorizontalAlignment(SwingConstants.CENTER);
		restoreBytesField.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		frame.add(restoreBytesField);

		restoreFilesField = new JTextField();
		restoreFilesField.setFont(valueFont);
		restoreFilesField.setBounds(300, 290, 200, 25);
		restoreFilesField.setEditable(false);
		restoreFilesField.setHorizontalAlignment(SwingConstants.CENTER);
		restoreFilesField.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		frame.add(restoreFilesField);

		JLabel label_delete_performed = new JLabel(text_performed);
		label_delete_performed.setFont(labelFont);
		label_delete_performed.setBounds(80, 380, 200, 25);
		frame.add(label_delete_performed);

		deletePerformedField = new JTextField();
		deletePerformedField.setFont(valueFont);
		deletePerformedField.setBounds(300, 380, 200, 25);
		deletePerformedField.setEditable(false);
		deletePerformedField.setHorizontalAlignment(SwingConstants.CENTER);
		deletePerformedField.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		frame.add(deletePerformedField);
		
	}

	@Override
	public void refresh() {
		
		// Every field is reset to "-" first, so a counter that comes back as -1 shows a dash
		// instead of the value left from an earlier refresh.
		backupPerformedField.setText("-");
		backupBytesField.setText("-");
		backupFilesField.setText("-");
		restorePerformedField.setText("-");
		restoreBytesField.setText("-");
		restoreFilesField.setText("-");
		deletePerformedField.setText("-");
		
		// Counters are looked up by section name and key. Only the byte totals are read as long;
		// the counts are read as int.
		int backup_performed = Statistics.getInt("Backup", "performed_count");
		long backup_transferred_bytes = Statistics.getLong("Backup", "bytes_transferred");
		int backup_transferred_files = Statistics.getInt("Backup", "files_transferred");
		int restore_performed = Statistics.getInt("Restore", "performed_count");
		long restore_transferred_bytes = Statistics.getLong("Restore", "bytes_transferred");
		int restore_transferred_files = Statistics.getInt("Restore", "files_transferred");
		int delete_performed = Statistics.getInt("Delete", "performed_count");
		
		// The pattern groups digits in threes using the default locale's grouping separator; for
		// example, 1234567 becomes "1,234,567" in an English locale.
		DecimalFormat format = new DecimalFormat(",###");
		// A field is written only when its counter is not -1. Any other value, including 0, is
		// formatted and shown.
		if (backup_performed != -1) {
			backupPerformedField.setText(format.format(backup_performed));
		}
		if (backup_transferred_bytes != -1) {
			// Byte totals go through ByteFormat with 3 as its second argument, not through the
			// grouping pattern used for the counts.
			backupBytesField.setText(ByteFormat.format(backup_transferred_bytes, 3));
		}
		if (backup_transferred_files != -1) {
			backupFilesField.setText(format.format(backup_transferred_files));
		}
		
		if (restore_performed != -1) {
			restorePerformedField.setText(format.format(restore_performed));
		}
		if (restore_transferred_bytes != -1) {
			restoreBytesField.setText(ByteFormat.format(restore_transferred_bytes, 3));
		}
		if (restore_transferred_files != -1) {
			restoreFilesField.setText(format.format(restore_transferred_files));
		}
		
		if (delete_performed != -1) {
			deletePerformedField.setText(format.format(delete_performed));
		}
	}

}
