/*
 * Puts the program icon into the desktop system tray with a single-click show/hide toggle and a
 * popup menu for show/hide, creating, restoring and deleting backups, and exit. All menu clicks go
 * through the one actionPerformed. The constructor builds everything and registers the icon last,
 * so if registration fails it throws and no handler exists. Launcher keeps the result in
 * Launcher.systemTray. Notifications appear only when notification.enabled is "true".
 */
package de.elrovik.backupdrive;

import java.awt.AWTException;
import java.awt.Font;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class SystemTrayHandler implements ActionListener {

	/**
	 * The bold font marks the show/hide and exit entries.
	 */
	public static final Font menuFont = new Font("Arial", Font.BOLD, 12);
	
	public TrayIcon trayIcon;
	private MenuItem exitItem;
	private MenuItem showHideItem;
	private MenuItem createBackupItem;
	private MenuItem restoreBackupItem;
	private MenuItem deleteBackupItem;
	
	public SystemTrayHandler(Image icon) throws AWTException{
		trayIcon = new TrayIcon(icon);
		trayIcon.setToolTip("Examplesoft BackupDrive");
		// Scales the image to fit the tray slot.
		trayIcon.setImageAutoSize(true);
		trayIcon.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Only single clicks react. A visible main window hides the shown windows, the same
				// as the show/hide entry.
				if(e.getClickCount() == 1){
					/* Linksklick auf das SystemTray Icon */
					if(WindowManager.getWindow(MainWindow.class).isShown()){
						/* BackupDrive ist bereits sichtbar vorhanden, also die Fenster ausblenden */
						WindowManager.hideShownWindows();
					}else{
						/* BackupDrive ist nicht sichtbar, also sichtbar machen */
						WindowManager.getWindow(MainWindow.class).show();
					}
					
				}
			}
			
		});
		
		PopupMenu popup_menu = new PopupMenu();
		
		/* Row 1 */
		showHideItem = new MenuItem(Messages.translate("gui.common.show")+" / "+Messages.translate("gui.common.hide"));
		showHideItem.setFont(menuFont);
		// Every item shares this object as its listener, and actionPerformed tells them apart by
		// the event source.
		showHideItem.addActionListener(this);
		
		/* Row 2 */
		createBackupItem = new MenuItem(Messages.translate("gui.main.menu.backup.create"));
		createBackupItem.addActionListener(this);
		
		restoreBackupItem = new MenuItem(Messages.translate("gui.main.menu.backup.restore"));
		restoreBackupItem.addActionListener(this);
		
		deleteBackupItem = new MenuItem(Messages.translate("gui.main.menu.backup.delete"));
		deleteBackupItem.addActionListener(this);
		
		/* Row 3 */
		exitItem = new MenuItem(Messages.translate("gui.common.exit"));
		exitItem.setFont(menuFont);
		exitItem.addActionListener(this);
		
		popup_menu.add(showHideItem);
		popup_menu.addSeparator();
		popup_menu.add(createBackupItem);
		popup_menu.add(restoreBackupItem);
		popup_menu.add(deleteBackupItem);
		popup_menu.addSeparator();
		popup_menu.add(exitItem);

		trayIcon.setPopupMenu(popup_menu);
		// SystemTray.add throws AWTException when no tray is present, and getSystemTray throws
		// UnsupportedOperationException when the platform has no tray support. Launcher catches
		// both as Exception.
		SystemTray.getSystemTray().add(trayIcon);
	}

	/** Zeigt eine Nachricht auf den SystemTray am BackupDrive-Icon an.
	 * 
	 * @param title
	 * @param text
	 * @param messageType
	 */
	public void showNotification(String title, String text, TrayIcon.MessageType messageType){
		String settingEnabled = Settings.getSetting(Settings.notificationEnabled);
		// The check is null-safe and ignores case, so "TRUE" also enables notifications.
		if(settingEnabled != null && settingEnabled.equalsIgnoreCase("true")){
			trayIcon.displayMessage(title, text, messageType);
		}
	}

	/** Gibt das Tray-Icon zurück */
	public Image getImage(){
		return trayIcon.getImage();
	}

	/** Setzt das Tray-Icon */
	public void setImage(Image icon){
		trayIcon.setImage(icon);
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		// The source is compared by reference to each stored item, and a click matches at most one
		// of them.
		if(event.getSource() == exitItem){
			/* Beenden geklickt */
			System.exit(0);
		}
		if(event.getSource() == showHideItem){
			/* Öffnen/Schließen geklickt */
			if(WindowManager.getWindow(MainWindow.class).isShown()){
				WindowManager.hideShownWindows();
			}else{
				WindowManager.getWindow(MainWindow.class).show();
			}
		}
		if(event.getSource() == createBackupItem){
			// The create entry opens the direct-backup window through WindowManager.
			WindowManager.getWindow(DirectBackupWindow.class).show();
		}
		if(event.getSource() == restoreBackupItem){
			// Each click creates a new selection window. The task type decides between restore and
			// delete mode.
			new BackupSelectionWindow(TransmissionTaskType.RESTORE).show();
        }
		if(event.getSource() == deleteBackupItem){
			new BackupSelectionWindow(TransmissionTaskType.DELETE).show();
		}
	}
	
}
