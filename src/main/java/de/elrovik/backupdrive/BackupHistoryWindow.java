package de.elrovik.backupdrive;

import java.awt.event.ActionEvent;

/**
 * Lists the backup records and exports one as a ZIP file.
 */
public class BackupHistoryWindow extends BaseWindow {

	public BackupHistoryWindow() {
		super(Messages.translate("gui.backuphistorywindow.title"), 550, 420);
	}

	@Override
	public void onAction(ActionEvent event) {}

	@Override
	public void buildContent() {}

	@Override
	public void refresh() {}
}
