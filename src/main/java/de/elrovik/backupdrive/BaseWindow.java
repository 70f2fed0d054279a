/*
 * Base for the app's fixed-size, absolutely laid out Swing windows, each wrapping one JFrame. The
 * constructor sizes the frame, configures it, then calls the subclass's buildContent, and logs how
 * long this took. Actions routed through actionPerformed reach the subclass's onAction. Any
 * exception there becomes a saved crash report shown in its own window.
 */
package de.elrovik.backupdrive;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;

import javax.swing.JFrame;
import javax.swing.UIManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class BaseWindow implements ActionListener {

	public JFrame frame;
	private static final Logger LOGGER = LogManager.getLogger();
	/**
	 * Milliseconds timestamp taken when frame configuration ends, just before buildContent runs.
	 */
	protected long initTime;
	
	public BaseWindow(String title, int width, int height) {
		
		long time_start = System.currentTimeMillis();
		
		frame = new JFrame();
		frame.setTitle(title);
		frame.setSize(width, height);
		
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		
		// Swing calls windowClosing when the user closes the window, before DISPOSE_ON_CLOSE
		// disposes the frame.
		frame.addWindowListener(new WindowAdapter() { // Methoden von WindowAdapter überschreiben
			@Override
			public void windowClosing(WindowEvent e) {
				System.gc();
				LOGGER.debug("Call System.gc() to free memory");
			}
		});
		
	    configureFrame(); // Erstmal allgemeine Fenster-Dinge konfigurieren
	    
	    // buildContent runs inside this constructor, before any subclass field initializers or
	    // constructor body, so it can only rely on state set up here.
	    buildContent(); // Dann den Inhalt erstellen
	    
	    long time_end = System.currentTimeMillis();
	    
	    LOGGER.debug("Window \"" + title + "\" initalized! [" + (time_end - time_start) + " ms]");
	}
	
	private void configureFrame() {
		frame.setLayout(null); // Absolute Positionierung von Elementen
		// Centering uses the size set in the constructor, so the size must already be set when
		// this runs.
		frame.setLocationRelativeTo(null); // Fenster zentriert
	    frame.setResizable(false);
	    frame.setIconImage(BackupDrive.icon);
	    
	    try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName()); // Nimmt das Look And Feel des Systems an
		} catch(Exception e) {
			System.err.println(e.getMessage());
		}
	    
	    initTime = System.currentTimeMillis();
	}
	
	public abstract void buildContent(); // Elemente erstellen
	
	public abstract void refresh();
	
	public abstract void onAction(ActionEvent e);
	
	public void show() { // Zeigt Fenster
		frame.setVisible(true);
	}
	
	public void hide() {
		frame.setVisible(false);
	}

	public boolean isShown() {
		return frame.isVisible();
	}
	
	public JFrame getFrame() { // Gibt das Rahmen-Objekt zurück, z.B um weitere Listener zu registrieren
		return frame;
	}
	
	public void setTitle(String title) {
		frame.setTitle(title);
	}
	
	public String getTitle() {
		return frame.getTitle();
	}
	
	public void setIconImage(Image icon) { // Setzt das Icon des Fensters
		frame.setIconImage(icon);
	}
	
	public Image getIconImage() {
		return frame.getIconImage();
	}
	
	public void setSize(int width, int height) {
		frame.setSize(width, height);
	}
	
	public Dimension getSize() {
		return frame.getSize();
	}

	/**
	 * Components that register this window as their listener land here. No exception from onAction
	 * reaches the event thread. A failure to save the crash report is ignored, and its window is
	 * still shown.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		try {
			onAction(e);
		} catch(Exception ex) {
			CrashReport crashReport = new CrashReport(ex);
			try {
				crashReport.saveToFile();
			} catch (IOException e1) {
				
			}
			CrashReportWindow crashReportWindow = new CrashReportWindow(crashReport);
			crashReportWindow.show();
		}
		
	}
}
