// Stand-in for Windows: BackupDrive runs only on Windows (BackupDrive.checkPlatform). This
// launcher first brings up the JVM's Linux parts that read os.name when they load (graphics
// environment, toolkit, fonts, process launcher, sockets), then names the OS "Windows 10" and starts the
// program's own main. Run it as: java -cp BackupDrive.jar stubs/windows/WindowsHost.java [args]
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;

public class WindowsHost {

	public static void main(String[] args) throws Exception {
		GraphicsEnvironment.getLocalGraphicsEnvironment();
		if (!GraphicsEnvironment.isHeadless()) Toolkit.getDefaultToolkit();
		new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics()
				.getFontMetrics(new Font(Font.DIALOG, Font.PLAIN, 12)).stringWidth("BackupDrive");
		Class.forName("java.lang.ProcessImpl");
		java.nio.channels.SocketChannel.open().close(); // socket options, chosen by OS name
		System.setProperty("os.name", "Windows 10");
		de.elrovik.backupdrive.BackupDrive.main(args);
	}
}
