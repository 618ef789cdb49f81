package app.data;

/**
 * Pairs a local id with a remote id. New records start active and not dirty.
 */
public class SyncRecord {
	public Long localId;
	public Long remoteId;
	public boolean active = true;
	public boolean dirty = false;
}
