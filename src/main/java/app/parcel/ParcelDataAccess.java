/*
 * Declares only abstract methods, so all behaviour lives in subclasses. Each read method for ints,
 * strings, byte arrays and parcelables has a matching write, next to the section, tag and fork
 * operations.
 */
package app.parcel;

import android.os.Parcelable;

/**
 * Tagged sections of values read and written in order; ParcelStream keeps them in a Parcel.
 */
public abstract class ParcelDataAccess {
	public abstract void closeSection();

	public abstract ParcelDataAccess fork();

	public abstract byte[] readBytes();

	public abstract boolean seekToTag(int targetTag);

	public abstract int readInt();

	public abstract <T extends Parcelable> T readParcelable();

	public abstract String readString();

	public abstract void startSection(int tag);

	public abstract void writeBytes(byte buf[]);

	public abstract void writeInt(int i);

	public abstract void writeParcelable(Parcelable parcelable);

	public abstract void writeString(String string);
}
