/*
 * Holds the connection settings for an FTP target and splits hostPort into the host and port that
 * the connection code uses.
 */
package de.elrovik.backupdrive;

import org.apache.commons.net.ftp.FTP;

/**
 * Settings for File-Transfer with FTP-Server
 */
public class FtpSettings implements TransferLocation {

    /**
     * Connection protocol
     */
    public static final TransferMode PROTOCOL = TransferMode.FTP;

    /**
     * Host/Port of FTP-Server
     */
    public String hostPort;

    /**
     * Specify whether to use passive-mode or active-mode
     */
    public boolean passive;

    /**
     * FTP-Login (username/password)
     */
    public String username, password;

    /**
     * Takes the text before the first colon, so "host:21" gives "host"; without a colon the whole
     * string is the host.
     */
    public String getHost() {
        String host_port = hostPort;
        String server_host = null;
        if (host_port.contains(":")) {
            server_host = host_port.split(":")[0];
        } else {
            server_host = host_port;
        }
        return server_host;
    }

    /**
     * Falls back to the standard FTP port when there is no colon, and "host:2121" gives 2121. A
     * non-numeric part after the colon makes Integer.valueOf throw NumberFormatException.
     */
    public int getPort() {
        String host_port = hostPort;
        int port = FTP.DEFAULT_PORT;
        if (host_port.contains(":")) {
            port = Integer.valueOf(host_port.split(":")[1]);
        }
        return port;
    }

	@Override
	public TransferMode getMode() {
		return PROTOCOL;
	}
	
    @Override
    public String toString() {
        return JsonUtil.toJson(this);
    }
}
