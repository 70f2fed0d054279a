package de.elrovik.backupdrive;

import java.awt.Image;

import javax.swing.ImageIcon;

/**
 * Loads the numbered icons ("icons/&lt;id&gt;.png" on the class path) scaled to a size.
 */
public class IconLoader {

	public static ImageIcon loadIcon(int id, int width, int height) {
		ImageIcon icon = new ImageIcon(IconLoader.class.getResource("/icons/" + id + ".png"));
		return new ImageIcon(icon.getImage().getScaledInstance(width, height, Image.SCALE_SMOOTH));
	}

	public static ImageIcon getIcon(int id, int width, int height) {
		return loadIcon(id, width, height);
	}
}
