package app.data;

/**
 * The app settings: the linked address and the metric and tapered defaults. New records start
 * metric and not tapered.
 */
public class SyncRecord {
	public Long addressId;
	public Long id;
	public boolean metric = true;
	public boolean tapered = false;
}
