/*
 * Location settings for local transfers; only the mode is carried, and toString renders the object
 * through JsonUtil.
 */
package de.elrovik.backupdrive;

/**
 * No settings for local transfers required 
 */
public class LocalSettings implements TransferLocation {

    /**
     * Protocol
     */
    public static final TransferMode PROTOCOL = TransferMode.LOCAL;

	@Override
	public TransferMode getMode() {
		return PROTOCOL;
	}
	
    @Override
    public String toString() {
        return JsonUtil.toJson(this);
    }
}
