/*
 * Builds the main window and runs it. buildContent lays out a fixed-position frame with six
 * navigation buttons, info labels, a footer and a menu bar, and the menu items are filled in later
 * on the event thread. onAction routes every button and menu click by comparing the event source
 * against the static component fields. A clock thread, begun through startClock, redraws the clock
 * label about twice a second while the frame is visible, and show restarts it after hiding has let
 * it stop. Closing the window follows the "event.close" setting, which exits, hides, or asks and
 * can store the answer.
 */
package de.elrovik.backupdrive;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Extends BaseWindow, which supplies frame. Implementing Runnable lets startClock hand this same
 * instance to a new Thread as the clock loop.
 */
public class MainWindow extends BaseWindow implements Runnable {

	private static JMenuBar menuBar;
	private static JMenu menuHelp;
	private static JMenu menuSettings;
	private static JMenu menuWindow;
	private static JMenu menuBackup;
	private static JMenuItem menuItemAbout;
	private static JMenuItem menuItemCheckUpdates;
	private static JMenuItem menuItemChangelog;
	private static JMenuItem menuItemVisitWebsite;
	private static JMenuItem menuItemSupport;
	private static JMenuItem menuItemFeedback;
	private static JMenuItem menuItemClose;
	private static JMenuItem menuItemHide;
	private static JMenuItem menuItemBackupPlanner;
	private static JMenuItem menuItemBackupHistory;
	private static JMenuItem menuItemCreateBackup;
	private static JMenuItem menuItemRestoreBackup;
	private static JMenuItem menuItemDeleteBackup;
	private static JMenuItem menuItemEditSettings;
	private static JMenuItem menuItemStatistics;
	private static JMenuItem menuItemMonitoring;
	private static JPanel panelFooter;
	private static JButton buttonSettings;
	private static JButton buttonBackupPlanner;
	private static JButton buttonBackupHistory;
	private static JButton buttonCreateBackup;
	private static JButton buttonTools;
	private static JButton buttonStatistics;
	private static JLabel labelClock;
	private static JLabel labelVersion;
	private static JLabel labelSupport;

	/**
	 * Holds the live clock thread, or null once the loop has left through clockGoesOn. It is read
	 * and replaced only inside the synchronized startClock and clockGoesOn, which share this
	 * instance's lock.
	 */
	private static Thread clockThread;
	/**
	 * Read by the clock loop on every pass. stopClock clears it and startClock sets it.
	 */
	private static volatile boolean clockRunning = true;

	/**
	 * Pause between clock redraws. At 500 ms the label is rewritten about twice per second.
	 */
	private static final int CLOCK_INTERVAL_MS = 500;

	public MainWindow() {
		// Passes the title and a 625 by 430 frame size to BaseWindow. The absolute bounds in
		// buildContent are laid out for that size, for example the 625-wide footer at y 340.
		super("Acme BackupDrive", 625, 430);
	}

	@Override
	public void run() {
		// The loop runs while clockRunning is set. When the frame is found hidden, stopClock
		// clears the flag, so the thread does one last label update and sleep and then ends
		// instead of ticking in the background.
		while (clockGoesOn()) {
			if(!frame.isVisible())
				stopClock();
			// The full HTML is rebuilt on every pass rather than only the time, so a date change
			// at midnight shows on the next tick.
			labelClock.setText("<html><div style='text-align: right;'>" + TimeUtil.currentDate()
					+ " <br> <a style='font-size:30pt; font-weight:bold;'>" + TimeUtil.currentTime() + "</a></div></html>");
			try {
				// An interrupt only prints a trace, and the loop goes on to its next check. Only
				// clearing clockRunning ends the thread.
				Thread.sleep(CLOCK_INTERVAL_MS);
			} catch (InterruptedException e) { e.printStackTrace(); }
		}
	}

	/**
	 * The loop's check, under the lock of startClock: a thread that leaves clears clockThread first,
	 * so startClock never counts on a thread that is ending.
	 */
	private synchronized boolean clockGoesOn() {
		// Clearing the reference before returning false matters because a Thread object can't be
		// started twice. The next startClock then sees null and builds a fresh thread.
		if(!clockRunning)
			clockThread = null;
		return clockRunning;
	}

	/**
	 * A new thread is made only when none exists or the old one has died. Example: hide, then show
	 * within one 500 ms sleep. startClock finds the old thread still alive, so it only sets the
	 * flag again, and that same loop goes on instead of a second one starting.
	 */
	public synchronized void startClock() {
		if(clockThread == null || !clockThread.isAlive()) {
			clockThread = new Thread(this);
			clockThread.setName("MainWindow - Clock");
		}
		// Set before the start check, so the first clockGoesOn call of the new or surviving thread
		// returns true.
		clockRunning = true;
		// Thread.start throws IllegalThreadStateException on a thread already started, so a live
		// thread is only reused here.
		if(!clockThread.isAlive())
			clockThread.start();
	}

	// stops the clock loop
	public void stopClock() {
		// Only clears the volatile flag, without interrupting. The loop notices at its next
		// clockGoesOn check, up to one 500 ms sleep later. run also calls this from the clock
		// thread itself.
		clockRunning = false;
	}
	
	@Override
	public void show() {
		// The frame must be visible before startClock. A loop started while the frame is still
		// hidden would stop itself on its first pass.
		frame.setVisible(true);
		// The flag is false only after stopClock, so show on a window whose clock is already
		// ticking leaves the thread alone.
		if(!clockRunning)
			startClock();
	}

	@Override
	public void onAction(ActionEvent e) {
		// Each check compares identity with a static field, and each component is a distinct
		// object, so an event matches at most one branch. Menu item fields stay null until the
		// deferred task in buildContent has run.
		if (e.getSource() == buttonBackupHistory)
			WindowManager.getWindow(BackupHistoryWindow.class).show();
		if (e.getSource() == buttonBackupPlanner)
			WindowManager.getWindow(BackupJobsWindow.class).show();
		// The Tools button opens MonitoringFrame, while the monitoring menu item further down
		// opens MonitoringWindow.
		if (e.getSource() == buttonTools)
			WindowManager.getWindow(MonitoringFrame.class).show();
		if (e.getSource() == buttonStatistics)
			WindowManager.getWindow(StatisticsWindow.class).show();
		if (e.getSource() == buttonCreateBackup)
			WindowManager.getWindow(DirectBackupWindow.class).show();
		if (e.getSource() == buttonSettings)
			WindowManager.getWindow(SettingsWindow.class).show();
		if (e.getSource() == menuItemAbout) {
			try {
				// The address comes from a translated message key. Desktop.getDesktop throws
				// UnsupportedOperationException where browsing isn't supported, and new URL throws
				// MalformedURLException (an IOException) for a bad value, so both land in the
				// dialog below.
				Desktop.getDesktop()
						.browse(new URL(
								Messages.translate("backupdrive.url.about"))
										.toURI());
			} catch (IOException | URISyntaxException | UnsupportedOperationException e1) {
				// The error dialog has no parent and shows the exception's simple class name
				// followed by its message.
				JOptionPane.showMessageDialog(null, e1.getClass()
						.getSimpleName() + ": " + e1.getMessage(),
						Messages.translate("text.error"),
						JOptionPane.ERROR_MESSAGE);
			}
		}
		// Same browse-or-report steps as the about item, using the main site key.
		if (e.getSource() == menuItemVisitWebsite) {
			try {
				Desktop
						.getDesktop()
						.browse(new URL(Messages.translate("backupdrive.url"))
								.toURI());
			} catch (IOException | URISyntaxException | UnsupportedOperationException e1) {
				JOptionPane.showMessageDialog(null, e1.getClass()
						.getSimpleName() + ": " + e1.getMessage(),
						Messages.translate("text.error"),
						JOptionPane.ERROR_MESSAGE);
			}
		}
		// Same pattern with the support key, which labelSupport also displays.
		if (e.getSource() == menuItemSupport) {
			try {
				Desktop.getDesktop()
						.browse(new URL(
								Messages.translate("backupdrive.url.support"))
										.toURI());
			} catch (IOException | URISyntaxException | UnsupportedOperationException e1) {
				JOptionPane.showMessageDialog(null, e1.getClass()
						.getSimpleName() + ": " + e1.getMessage(),
						Messages.translate("text.error"),
						JOptionPane.ERROR_MESSAGE);
			}
		}
		if (e.getSource() == menuItemFeedback) {
			try {
				Desktop.getDesktop()
						.browse(new URL(
								Messages.translate("backupdrive.url.feedback"))
										.toURI());
			} catch (IOException | URISyntaxException | UnsupportedOperationException e1) {
				JOptionPane.showMessageDialog(null, e1.getClass()
						.getSimpleName() + ": " + e1.getMessage(),
						Messages.translate("text.error"),
						JOptionPane.ERROR_MESSAGE);
			}
		}
		if (e.getSource() == menuItemCheckUpdates)
			UpdateChecker.searchForUpdates(true);
		// Same pattern again, with the changelog key.
		if (e.getSource() == menuItemChangelog) {
			try {
				Desktop.getDesktop()
						.browse(new URL(
								Messages.translate("backupdrive.url.changelog"))
										.toURI());
			} catch (IOException | URISyntaxException | UnsupportedOperationException e1) {
				JOptionPane.showMessageDialog(null, e1.getClass()
						.getSimpleName() + ": " + e1.getMessage(),
						Messages.translate("text.error"),
						JOptionPane.ERROR_MESSAGE);
			}
		}
		if (e.getSource() == menuItemEditSettings)
			WindowManager.getWindow(SettingsWindow.class).show();
		if (e.getSource() == menuItemStatistics)
			WindowManager.getWindow(StatisticsWindow.class).show();
		if (e.getSource() == menuItemMonitoring)
			WindowManager.getWindow(MonitoringWindow.class).show();
		// hide comes from BaseWindow. Once the frame is invisible, the clock loop stops itself on
		// its next pass.
		if (e.getSource() == menuItemHide)
			hide();
		// Ends the JVM at once with status 0, skipping the "event.close" setting that the window's
		// close button consults.
		if (e.getSource() == menuItemClose)
			System.exit(0);
		if (e.getSource() == menuItemBackupPlanner)
			WindowManager.getWindow(BackupJobsWindow.class).show();
		if (e.getSource() == menuItemBackupHistory)
			WindowManager.getWindow(BackupHistoryWindow.class).show();
		if (e.getSource() == menuItemCreateBackup)
			WindowManager.getWindow(DirectBackupWindow.class).show();
		if (e.getSource() == menuItemRestoreBackup) {
			// A new selection window is built on each click rather than fetched from
			// WindowManager. The task type picks restore or delete.
			BackupSelectionWindow window = new BackupSelectionWindow(TransmissionTaskType.RESTORE);
			window.show();
		}
		if (e.getSource() == menuItemDeleteBackup) {
			BackupSelectionWindow window = new BackupSelectionWindow(TransmissionTaskType.DELETE);
			window.show();
		}
	}

	@Override
	public void buildContent() {
		panelFooter = new JPanel();
		panelFooter.setBackground(Color.WHITE);
		// A null layout means every child needs explicit bounds. The footer spans the full 625
		// width from y 340 down to y 381.
		panelFooter.setLayout(null);
		panelFooter.setBounds(0, 340, 625, 41);
		try {
			// An IOException while reading the image leaves the footer without the logo, and
			// nothing is shown or logged.
			JLabel label_ulinkylogo = new JLabel(new ImageIcon(ImageIO.read(ClassLoader.getSystemResource("ulinky_logo.jpg"))));
			label_ulinkylogo.setBounds(530, 5, 80, 30);
			panelFooter.add(label_ulinkylogo);
		} catch(IOException e2) {}
		JLabel label_copyright = new JLabel("© 2019 acme.example - All Rights reserved");
		label_copyright.setFont(new Font("Arial", Font.PLAIN, 13));
		label_copyright.setBounds(10, 10, 300, 20);
		panelFooter.add(label_copyright);

		// Menus are created and added here in Backup, Settings, Window, Help order. The deferred
		// task below fills them with items.
		menuBar = new JMenuBar();
			menuHelp = new JMenu(Messages.translate("gui.main.menu.help"));
			menuSettings = new JMenu(Messages.translate("gui.main.menu.settings"));
			menuWindow = new JMenu(Messages.translate("gui.main.menu.window"));
			menuBackup = new JMenu(Messages.translate("gui.main.menu.backup"));
			menuBar.add(menuBackup);
			menuBar.add(menuSettings);
			menuBar.add(menuWindow);
			menuBar.add(menuHelp);
		
		buttonSettings = new JButton(Messages.translate("gui.main.settings"));
		buttonSettings.setBounds(20, 260, 170, 35);
		buttonSettings.addActionListener(this);
		buttonSettings.setFont(new Font("Arial", Font.PLAIN, 14));
		buttonSettings.setIcon(IconLoader.loadIcon(29, 23, 23));
		buttonSettings.setIconTextGap(15);
		buttonSettings.setHorizontalAlignment(SwingConstants.LEFT);

		buttonBackupPlanner = new JButton(Messages.translate("gui.main.backupplanner"));
		// Buttons stack from y 30 in steps of 45 (30, 75, 120, 165), then in steps of 50 to
		// statistics at 215 and settings at 260. Settings is built first but placed last.
		buttonBackupPlanner.setBounds(20, 30, 170, 35);
		buttonBackupPlanner.addActionListener(this);
		buttonBackupPlanner.setFont(new Font("Arial", Font.PLAIN, 14));
		buttonBackupPlanner.setIcon(IconLoader.loadIcon(19, 23, 23));
		buttonBackupPlanner.setIconTextGap(15);
		buttonBackupPlanner.setHorizontalAlignment(SwingConstants.LEFT);

		buttonBackupHistory = new JButton(Messages.translate("gui.main.backuphistory"));
		buttonBackupHistory.setBounds(20, 75, 170, 35);
		buttonBackupHistory.addActionListener(this);
		buttonBackupHistory.setFont(new Font("Arial", Font.PLAIN, 14));
		buttonBackupHistory.setIcon(IconLoader.loadIcon(43, 23, 23));
		buttonBackupHistory.setIconTextGap(15);
		buttonBackupHistory.setHorizontalAlignment(SwingConstants.LEFT);

		buttonCreateBackup = new JButton(Messages.translate("gui.main.directbackup"));
		buttonCreateBackup.setBounds(20, 120, 170, 35);
		buttonCreateBackup.addActionListener(this);
		buttonCreateBackup.setFont(new Font("Arial", Font.PLAIN, 14));
		// The only button with a 20 px icon. The others use 23 px, and left alignment with a 15 px
		// gap keeps the icons in one column.
		buttonCreateBackup.setIcon(IconLoader.loadIcon(34, 20, 20));
		buttonCreateBackup.setIconTextGap(15);
		buttonCreateBackup.setHorizontalAlignment(SwingConstants.LEFT);

		buttonTools = new JButton(Messages.translate("gui.main.tools"));
		buttonTools.setBounds(20, 165, 170, 35);
		buttonTools.addActionListener(this);
		buttonTools.setFont(new Font("Arial", Font.PLAIN, 14));
		buttonTools.setIcon(IconLoader.loadIcon(2, 23, 23));
		buttonTools.setIconTextGap(15);
		buttonTools.setHorizontalAlignment(SwingConstants.LEFT);

		buttonStatistics = new JButton(Messages.translate("gui.main.statistics"));
		buttonStatistics.setBounds(20, 215, 170, 35);
		buttonStatistics.addActionListener(this);
		buttonStatistics.setFont(new Font("Arial", Font.PLAIN, 14));
		buttonStatistics.setIcon(IconLoader.loadIcon(26, 23, 23));
		buttonStatistics.setIconTextGap(15);
		buttonStatistics.setHorizontalAlignment(SwingConstants.LEFT);

		// Captured in a local because inside the anonymous Runnable, this would mean the Runnable
		// rather than the window.
		ActionListener listener = this;
		// The menu items, their listeners and icons are built later on the event thread, so the rest
		// of the content does not wait for them. The menus stay empty until then.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				menuItemAbout = new JMenuItem(Messages.translate("gui.main.menu.help.about"));
				menuItemCheckUpdates = new JMenuItem(Messages.translate("gui.main.menu.help.checkupdates"));
				menuItemChangelog = new JMenuItem(Messages.translate("gui.main.menu.help.changelog"));
				menuItemVisitWebsite = new JMenuItem(Messages.translate("gui.main.menu.help.visitwebsite"));
				menuItemSupport = new JMenuItem(Messages.translate("gui.main.menu.help.support"));
				menuItemFeedback = new JMenuItem(Messages.translate("gui.main.menu.help.feedback"));
				menuItemHide = new JMenuItem(Messages.translate("gui.main.menu.window.hide"));
				menuItemClose = new JMenuItem(Messages.translate("gui.main.menu.window.close"));
				menuItemBackupPlanner = new JMenuItem(Messages.translate("gui.main.backupplanner"));
				menuItemBackupHistory = new JMenuItem(Messages.translate("gui.main.backuphistory"));
				menuItemCreateBackup = new JMenuItem(Messages.translate("gui.main.menu.backup.create"));
				menuItemRestoreBackup = new JMenuItem(Messages.translate("gui.main.menu.backup.restore"));
				menuItemDeleteBackup = new JMenuItem(Messages.translate("gui.main.menu.backup.delete"));
				menuItemEditSettings = new JMenuItem(Messages.translate("gui.main.menu.settings.edit"));
				menuItemStatistics = new JMenuItem(Messages.translate("gui.main.menu.settings.statistics"));
				menuItemMonitoring = new JMenuItem(Messages.translate("gui.main.menu.settings.monitoring"));
				
				menuItemAbout.addActionListener(listener);
				menuItemCheckUpdates.addActionListener(listener);
				menuItemChangelog.addActionListener(listener);
				menuItemVisitWebsite.addActionListener(listener);
				menuItemSupport.addActionListener(listener);
				menuItemFeedback.addActionListener(listener);
				menuItemHide.addActionListener(listener);
				menuItemClose.addActionListener(listener);
				menuItemBackupPlanner.addActionListener(listener);
				menuItemBackupHistory.addActionListener(listener);
				menuItemCreateBackup.addActionListener(listener);
				menuItemRestoreBackup.addActionListener(listener);
				menuItemDeleteBackup.addActionListener(listener);
				menuItemEditSettings.addActionListener(listener);
				menuItemStatistics.addActionListener(listener);
				menuItemMonitoring.addActionListener(listener);

				// Visit website, hide and close are the only items left without an icon.
				menuItemAbout.setIcon(IconLoader.loadIcon(41, 16, 16));
				menuItemCheckUpdates.setIcon(IconLoader.loadIcon(6, 16, 16));
				menuItemChangelog.setIcon(IconLoader.loadIcon(26, 16, 16));
				menuItemSupport.setIcon(IconLoader.loadIcon(57, 16, 16));
				menuItemFeedback.setIcon(IconLoader.loadIcon(39, 16, 16));
				menuItemBackupPlanner.setIcon(IconLoader.loadIcon(19, 16, 16));
				menuItemBackupHistory.setIcon(IconLoader.loadIcon(43, 16, 16));
				menuItemCreateBackup.setIcon(IconLoader.loadIcon(43, 16, 16));
				menuItemRestoreBackup.setIcon(IconLoader.loadIcon(36, 16, 16));
				menuItemDeleteBackup.setIcon(IconLoader.loadIcon(58, 16, 16));
				menuItemEditSettings.setIcon(IconLoader.loadIcon(29, 16, 16));
				menuItemStatistics.setIcon(IconLoader.loadIcon(26, 16, 16));
				menuItemMonitoring.setIcon(IconLoader.loadIcon(2, 16, 16));

				// Add order sets display order: website, feedback, support, a separator, then
				// about, updates and changelog.
				menuHelp.add(menuItemVisitWebsite);
				menuHelp.add(menuItemFeedback);
				menuHelp.add(menuItemSupport);
				menuHelp.addSeparator();
				menuHelp.add(menuItemAbout);
				menuHelp.add(menuItemCheckUpdates);
				menuHelp.add(menuItemChangelog);

				menuWindow.add(menuItemHide);
				menuWindow.add(menuItemClose);
				
				menuBackup.add(menuItemBackupPlanner);
				menuBackup.add(menuItemBackupHistory);
				menuBackup.addSeparator();
				menuBackup.add(menuItemCreateBackup);
				menuBackup.add(menuItemRestoreBackup);
				menuBackup.add(menuItemDeleteBackup);
			
				menuSettings.add(menuItemEditSettings);
				menuSettings.add(menuItemStatistics);
				menuSettings.add(menuItemMonitoring);
			}
		});
		
		labelVersion = new JLabel("<html><div align=right><b><u>Acme BackupDrive</u></b><br><i>Version 1.2.0</i></div></html>");
		// With 150 px width from x 450, the right-aligned text ends at x 600.
		labelVersion.setBounds(450, 200, 150, 50);
		labelVersion.setHorizontalAlignment(SwingConstants.RIGHT);
		labelVersion.setFont(new Font("Arial", Font.PLAIN, 14));
		labelVersion.setForeground(Color.DARK_GRAY);

		labelSupport = new JLabel("<html><div align=right>" + Messages.translate("backupdrive.mail.support") + "<br>" + Messages.translate("backupdrive.url.support").replace("http://", "").replace("https://", "") + "</div></html>");
		labelSupport.setBounds(420, 280, 180, 50);
		labelSupport.setHorizontalAlignment(SwingConstants.RIGHT);
		labelSupport.setFont(new Font("Arial", Font.PLAIN, 14));
		labelSupport.setForeground(Color.DARK_GRAY);

		// Stays empty until the clock thread's first pass sets its text.
		labelClock = new JLabel();
		labelClock.setFont(new Font("Arial", Font.PLAIN, 22));
		labelClock.setBounds(400, 30, 185, 60);
		labelClock.setHorizontalAlignment(SwingConstants.RIGHT);

		// Started before the label is added and before the frame is shown. If the first pass finds
		// the frame hidden, the loop stops itself, and show brings it back through startClock.
		startClock();
		
		// menuBar already holds its four menus at this point. Their items appear once the deferred
		// task has run.
		frame.setJMenuBar(menuBar);
		frame.add(panelFooter);
		frame.add(buttonSettings);
		frame.add(buttonBackupPlanner);
		frame.add(buttonBackupHistory);
		frame.add(buttonCreateBackup);
		frame.add(buttonTools);
		frame.add(buttonStatistics);
		frame.add(labelVersion);
		frame.add(labelSupport);
		frame.add(labelClock);
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				// Read on every close, so a value stored by the dialog below takes effect on the
				// next close. Null, or any value other than close, hide or ask, exits like close.
				String setting = Settings.getSetting("event.close");
				if(setting != null && setting.equals("close"))
					System.exit(0);
				else if(setting != null && setting.equals("hide"))
					MainWindow.this.hide();
				else if(setting != null && setting.equals("ask")) {
					// A two-row grid puts the question above the checkbox inside a plain yes/no
					// dialog.
					JPanel p = new JPanel(new GridLayout(2, 0));
					JLabel message = new JLabel(Messages.translate("gui.main.dialog.runinbackground"));
					message.setFont(new Font(message.getFont().getFontName(), Font.PLAIN, 14));
					JCheckBox notAskAgain = new JCheckBox(Messages.translate("gui.dialog.dontaskagain"));
					p.add(message);
					p.add(notAskAgain);
					int response = JOptionPane.showConfirmDialog(null, p, "BackupDrive", JOptionPane.YES_NO_OPTION, JOptionPane.PLAIN_MESSAGE);
					// Yes keeps the program running with the window hidden. With the checkbox
					// ticked, "hide" is stored first, so later closes skip this dialog.
					if(response == JOptionPane.YES_OPTION) {
						if(notAskAgain.isSelected()) {
							Settings.setSetting("event.close", "hide");
							try {
								// A failed save only prints the trace, and the window is hidden
								// anyway.
								Settings.saveFile();
							} catch (IOException e1) {
								e1.printStackTrace();
							}
						}
						MainWindow.this.hide();
					} else {
						// Any other response, No or dismissing the dialog, exits. With the
						// checkbox ticked, "close" is stored first.
						if(notAskAgain.isSelected()) {
							Settings.setSetting("event.close", "close");
							try {
								Settings.saveFile();
							} catch (IOException e1) {
								e1.printStackTrace();
							}
						}
						System.exit(0);
					}
					
				} else
					System.exit(0);
			}
		});
	}

	/**
	 * Left empty: the clock keeps itself current on its own thread, and no other content here is
	 * reloaded.
	 */
	@Override
	public void refresh() {}

}
