/*
 * Builds and drives a monitoring window with a header, two sidebar headings and three tabs:
 * general, backup queue and statistics. buildContent assembles every component and prepares a
 * polling task that reloads the two queue panels once a second. show starts that task on a thread
 * only while no earlier polling thread is alive. The statistics tab is filled by updateStatistics,
 * both from the constructor (through refresh) and whenever the Reload button fires onAction,
 * turning each counter into grouped digits or a size string, or leaving "-" when the counter reads
 * -1.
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
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

public class MonitoringFrame extends BaseWindow {

	/**
	 * Tab captions in the order buildContent adds the tabs, so index 0 is the general tab, 1 the
	 * queue tab and 2 the statistics tab.
	 */
	public static final String[] tabTitles = new String[]{"Allgemein", "Backup Warteschlange", "Statistik"};
	private JTabbedPane tabbedPane;
	private JPanel panelGeneral;
	private JPanel panelQueue;
	private JPanel panelStatistics;
	private JLabel labelTitle;
	private JLabel labelStatus;
	private JLabel labelWarnings;
	private JTextField fieldBackupPerformed;
	private JTextField fieldBackupBytes;
	private JTextField fieldBackupFiles;
	private JTextField fieldRestorePerformed;
	private JTextField fieldRestoreBytes;
	private JTextField fieldRestoreFiles;
	private JTextField fieldDeletePerformed;
	private JButton buttonReload;
	/**
	 * Polling task created in buildContent and started by show; it captures the two queue panels
	 * built there.
	 */
	private Runnable queuePolling;
	/**
	 * Last thread started for queuePolling; show checks it so that at most one live poller is
	 * started by this frame.
	 */
	private Thread queuePollingThread;
	
	public MonitoringFrame() {
		super("uLinky BackupDrive - " + Messages.translate("gui.monitoring.title"), 850, 650);
		// updateStatistics writes to the statistics fields, which are only assigned in
		// buildContent, so that method must already have run before this call.
		refresh();
	}
	
	@Override
	public void onAction(ActionEvent e) {
		// Only the Reload button is handled; events from any other source are ignored.
		if(e.getSource() == buttonReload) {
			updateStatistics();
		}
	}
	
	@Override
	public void buildContent() {
		tabbedPane = new JTabbedPane();
		tabbedPane.setBounds(10, 65, 600, 475);
		frame.add(tabbedPane);
		frame.getContentPane().setBackground(Color.decode("#F4F5EF"));

		//panel header
		JPanel panel_header = new JPanel();
		panel_header.setBackground(Color.WHITE);
		// A null layout means every child keeps the exact bounds given to it, which is what all
		// the setBounds calls in this method depend on.
		panel_header.setLayout(null);
		panel_header.setBounds(0, 0, 850, 50);
		JLabel icon_field_glass = new JLabel(IconLoader.getIcon(2, 100, 100));
		// The 100-pixel icon starts at y -10 and extends below the 50-pixel header, so part of it
		// overlaps the area under the header.
		icon_field_glass.setBounds(720, -10, 100, 100);
		labelTitle = new JLabel("BackupDrive Monitoring");
		labelTitle.setBounds(10, 0, 550, 50);
		labelTitle.setFont(new Font("Arial", 20, 20));
		panel_header.add(labelTitle);

		//sidebar status
		JPanel panel_sidebar_status_head = new JPanel();
		panel_sidebar_status_head.setLayout(null);
		panel_sidebar_status_head.setBounds(650, 120, 200, 40);
		panel_sidebar_status_head.setBackground(Color.decode("#DFDFDF"));
		JLabel icon_status_shield = new JLabel(IconLoader.getIcon(12, 60, 60));
		// The icon sits at frame coordinates 650..710, over the left end of the status heading
		// panel that starts at x 650; the label inside the panel begins at 72, i.e. frame x 722,
		// so the text clears the icon.
		icon_status_shield.setBounds(650, 125, 60, 60);
		labelStatus = new JLabel("Status");
		labelStatus.setBounds(72, 5, 120, 30);
		labelStatus.setFont(new Font("Arial", 20, 20));
		panel_sidebar_status_head.add(labelStatus);

		//sidebar warnings
		JPanel panel_sidebar_warnings_head = new JPanel();
		panel_sidebar_warnings_head.setLayout(null);
		panel_sidebar_warnings_head.setBounds(650, 260, 200, 40);
		panel_sidebar_warnings_head.setBackground(Color.decode("#DFDFDF"));
		JLabel icon_warning = new JLabel(IconLoader.getIcon(7, 50, 50));
		// Same pattern as the status heading: the icon covers the left part of the panel and the
		// label at x 72 starts to its right.
		icon_warning.setBounds(655, 245, 50, 50);
		labelWarnings = new JLabel("Warnungen");
		labelWarnings.setBounds(72, 5, 120, 30);
		labelWarnings.setFont(new Font("Arial", 20, 20));
		panel_sidebar_warnings_head.add(labelWarnings);
		
		//panel general
		panelGeneral = new JPanel();
		panelGeneral.setLayout(null);
		panelGeneral.setBackground(Color.WHITE);
		tabbedPane.addTab(tabTitles[0], panelGeneral);
		
		//panel queue
		panelQueue = new JPanel();
		panelQueue.setLayout(null);
		panelQueue.setBackground(Color.WHITE);
		tabbedPane.addTab(tabTitles[1], panelQueue);

		//panel statistics
		panelStatistics = new JPanel();
		panelStatistics.setLayout(null);
		panelStatistics.setBackground(Color.WHITE);
		tabbedPane.addTab(tabTitles[2], panelStatistics);

		// The thread count is read once while the tab is built; the polling loop below reloads the
		// panels only, so this label keeps its initial number.
		JLabel label_threadlist = new JLabel("BackupThreads: "+BackupQueue.getTaskSlots().length);
			label_threadlist.setFont(new Font("Arial", 22, 22));
			label_threadlist.setBounds(10, 10, 500, 25);
			panelQueue.add(label_threadlist);
		BackupQueueDetailPanel threadlist = new BackupQueueDetailPanel();
			threadlist.setBounds(10, 45, 550, 100);
			panelQueue.add(threadlist);
		// Like the thread label, this queue length is captured once at build time and is not
		// updated by polling.
		JLabel label_backupjobqueue = new JLabel("Warteschlange: "+BackupQueue.getQueue().length);
			label_backupjobqueue.setFont(new Font("Arial", 22, 22));
			label_backupjobqueue.setBounds(10, 170, 500, 25);
			panelQueue.add(label_backupjobqueue);
		BackupQueuePanel queue = new BackupQueuePanel();
			queue.setBounds(10, 205, 550, 200);
			panelQueue.add(queue);

		// This polls once a second while the frame is shown; show() starts it. If either load
		// throws, the sleep is skipped, so after the stack trace the next attempt starts
		// immediately.
		queuePolling = new Runnable() {

			@Override
			public void run() {
				// The loop ends as soon as the frame is hidden or closed, which is why show has to
				// start a fresh thread each time the window is shown again.
				while(frame.isVisible()) {
					try {
						//reload both queue views every second
						threadlist.loadQueueDetails();
						queue.loadQueue();
						Thread.sleep(1000);
					}catch(InterruptedException e) {
						// An interrupt ends the poller outright instead of continuing the loop.
						return;
					}catch(Exception e) {
						e.printStackTrace();
					}
				}
			}
		};

		//statistics content
		buttonReload = new JButton("Reload");
		// Events from this button arrive in onAction, which compares the source against
		// buttonReload.
		buttonReload.addActionListener(this);
		buttonReload.setBounds(430, 20, 150, 30);
		buttonReload.setFont(new Font("Arial", 14, 14));
		buttonReload.setIconTextGap(10);
		// The icon is placed left of the text with a 10-pixel gap set just above.
		buttonReload.setIcon(IconLoader.getIcon(25, 16, 16));
		panelStatistics.add(buttonReload);
		Font font_title = new Font("Arial", 26, 26);
		// HTML in the label text is how the heading gets underlined; a plain string would show no
		// underline.
		JLabel label_backup = new JLabel("<html><u>Backup</u></html>");
		label_backup.setFont(font_title);
		label_backup.setBounds(20, 50, 150, 40);
		panelStatistics.add(label_backup);
		JLabel label_restore = new JLabel("<html><u>Restore</u></html>");
		label_restore.setFont(font_title);
		label_restore.setBounds(20, 200, 150, 40);
		panelStatistics.add(label_restore);
		JLabel label_delete = new JLabel("<html><u>Delete</u></html>");
		label_delete.setFont(font_title);
		label_delete.setBounds(20, 350, 150, 40);
		panelStatistics.add(label_delete);
		// These prefixes are shared by the backup, restore and delete rows, so each section shows
		// identical captions.
		String text_performed = "Ausgeführt: ";
		String text_transferred_bytes = "Bytes übertragen: ";
		String text_transferred_files = "Dateien übertragen: ";
		Font font_default = new Font("Arial", 14, 14);
		// A fixed-width font keeps the digits of the centred values aligned from one refresh to
		// the next.
		Font font_value = new Font("Courier New", 13, 13);
		JLabel label_backup_performed = new JLabel(text_performed);
		label_backup_performed.setFont(font_default);
		label_backup_performed.setBounds(80, 100, 200, 25);
		panelStatistics.add(label_backup_performed);
		JLabel label_backup_transferred_bytes = new JLabel(text_transferred_bytes);
		label_backup_transferred_bytes.setFont(font_default);
		label_backup_transferred_bytes.setBounds(80, 130, 200, 25);
		panelStatistics.add(label_backup_transferred_bytes);
		JLabel label_backup_transferred_files = new JLabel(text_transferred_files);
		label_backup_transferred_files.setFont(font_default);
		label_backup_transferred_files.setBounds(80, 160, 200, 25);
		panelStatistics.add(label_backup_transferred_files);
		this.fieldBackupPerformed = new JTextField();
		this.fieldBackupPerformed.setFont(font_value);
		this.fieldBackupPerformed.setBounds(300, 100, 200, 25);
		// Fields are read-only displays; their text is only ever set by updateStatistics.
		this.fieldBackupPerformed.setEditable(false);
		this.fieldBackupPerformed.setHorizontalAlignment(JTextField.CENTER);
		this.fieldBackupPerformed.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		panelStatistics.add(this.fieldBackupPerformed);
		this.fieldBackupBytes = new JTextField();
		this.fieldBackupBytes.setFont(font_value);
		this.fieldBackupBytes.setBounds(300, 130, 200, 25);
		this.fieldBackupBytes.setEditable(false);
		this.fieldBackupBytes.setHorizontalAlignment(JTextField.CENTER);
		this.fieldBackupBytes.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		panelStatistics.add(this.fieldBackupBytes);
		this.fieldBackupFiles = new JTextField();
		this.fieldBackupFiles.setFont(font_value);
		this.fieldBackupFiles.setBounds(300, 160, 200, 25);
		this.fieldBackupFiles.setEditable(false);
		this.fieldBackupFiles.setHorizontalAlignment(JTextField.CENTER);
		this.fieldBackupFiles.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		panelStatistics.add(this.fieldBackupFiles);
		JLabel label_restore_performed = new JLabel(text_performed);
		label_restore_performed.setFont(font_default);
		label_restore_performed.setBounds(80, 250, 200, 25);
		panelStatistics.add(label_restore_performed);
		JLabel label_restore_transferred_bytes = new JLabel(text_transferred_bytes);
		label_restore_transferred_bytes.setFont(font_default);
		label_restore_transferred_bytes.setBounds(80, 280, 200, 25);
		panelStatistics.add(label_restore_transferred_bytes);
		JLabel label_restore_transferred_files = new JLabel(text_transferred_files);
		label_restore_transferred_files.setFont(font_default);
		label_restore_transferred_files.setBounds(80, 310, 200, 25);
		panelStatistics.add(label_restore_transferred_files);
		this.fieldRestorePerformed = new JTextField();
		this.fieldRestorePerformed.setFont(font_value);
		this.fieldRestorePerformed.setBounds(300, 250, 200, 25);
		this.fieldRestorePerformed.setEditable(false);
		this.fieldRestorePerformed.setHorizontalAlignment(JTextField.CENTER);
		this.fieldRestorePerformed.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		panelStatistics.add(this.fieldRestorePerformed);
		this.fieldRestoreBytes = new JTextField();
		this.fieldRestoreBytes.setFont(font_value);
		this.fieldRestoreBytes.setBounds(300, 280, 200, 25);
		this.fieldRestoreBytes.setEditable(false);
		this.fieldRestoreBytes.setHorizontalAlignment(JTextField.CENTER);
		this.fieldRestoreBytes.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		panelStatistics.add(this.fieldRestoreBytes);
		this.fieldRestoreFiles = new JTextField();
		this.fieldRestoreFiles.setFont(font_value);
		this.fieldRestoreFiles.setBounds(300, 310, 200, 25);
		this.fieldRestoreFiles.setEditable(false);
		this.fieldRestoreFiles.setHorizontalAlignment(JTextField.CENTER);
		this.fieldRestoreFiles.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		panelStatistics.add(this.fieldRestoreFiles);
		// The delete section has only a performed count, with no byte or file rows.
		JLabel label_delete_performed = new JLabel(text_performed);
		label_delete_performed.setFont(font_default);
		label_delete_performed.setBounds(80, 400, 200, 25);
		panelStatistics.add(label_delete_performed);
		this.fieldDeletePerformed = new JTextField();
		this.fieldDeletePerformed.setFont(font_value);
		this.fieldDeletePerformed.setBounds(300, 400, 200, 25);
		this.fieldDeletePerformed.setEditable(false);
		this.fieldDeletePerformed.setHorizontalAlignment(JTextField.CENTER);
		this.fieldDeletePerformed.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		panelStatistics.add(this.fieldDeletePerformed);

		//add header & panels
		frame.add(icon_field_glass);
		frame.add(panel_header);
		frame.add(icon_status_shield);
		frame.add(panel_sidebar_status_head);
		frame.add(icon_warning);
		frame.add(panel_sidebar_warnings_head);
	}

	@Override
	public void show() {
		// The window is shown first so that frame.isVisible() is already true when the poller
		// starts; started earlier, the while condition would fail and the thread would exit at
		// once.
		super.show();
		// A closed or hidden frame ended the polling thread, so a new one is started.
		if(queuePollingThread == null || !queuePollingThread.isAlive()) {
			queuePollingThread = new Thread(queuePolling);
			queuePollingThread.start();
		}
	}

	@Override
	public void refresh() {
		this.updateStatistics();
	}
	
	public void updateStatistics() {
		// Every field is reset first, so a counter that now reads -1 shows "-" instead of the
		// value from the previous load.
		this.fieldBackupPerformed.setText("-");
		this.fieldBackupBytes.setText("-");
		this.fieldBackupFiles.setText("-");
		this.fieldRestorePerformed.setText("-");
		this.fieldRestoreBytes.setText("-");
		this.fieldRestoreFiles.setText("-");
		this.fieldDeletePerformed.setText("-");
		
		//get statistics data
		int backup_performed = Statistics.getInt("Backup", "performed_count");
		long backup_transferred_bytes = Statistics.getLong("Backup", "bytes_transferred");
		int backup_transferred_files = Statistics.getInt("Backup", "files_transferred");
		int restore_performed = Statistics.getInt("Restore", "performed_count");
		long restore_transferred_bytes = Statistics.getLong("Restore", "bytes_transferred");
		int restore_transferred_files = Statistics.getInt("Restore", "files_transferred");
		int delete_performed = Statistics.getInt("Delete", "performed_count");
		
		//create formatting
		DecimalFormat format = new DecimalFormat(",###");
		
		//update frame data
		String value;
		if(backup_performed != -1) {
			value = format.format(backup_performed);
			this.fieldBackupPerformed.setText(value);
		}
		if(backup_transferred_bytes != -1) {
			// Byte totals go through ByteFormat.formatSize with argument 3 instead of the digit
			// grouping used for the counts.
			value = ByteFormat.formatSize(backup_transferred_bytes, 3);
			this.fieldBackupBytes.setText(value);
		}
		if(backup_transferred_files != -1) {
			value = format.format(backup_transferred_files);
			this.fieldBackupFiles.setText(value);
		}
		if(restore_performed != -1) {
			value = format.format(restore_performed);
			this.fieldRestorePerformed.setText(value);
		}
		if(restore_transferred_bytes != -1) {
			value = ByteFormat.formatSize(restore_transferred_bytes, 3);
			this.fieldRestoreBytes.setText(value);
		}
		if(restore_transferred_files != -1) {
			value = format.format(restore_transferred_files);
			this.fieldRestoreFiles.setText(value);
		}
		// Delete has only this one counter, matching the single field built for it.
		if(delete_performed != -1) {
			value = format.format(delete_performed);
			this.fieldDeletePerformed.setText(value);
		}
	}

}
