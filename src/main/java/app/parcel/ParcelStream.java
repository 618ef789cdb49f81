/*
 * Reads and writes tagged sections inside an Android Parcel. Each written section starts with an
 * int size placeholder and the tag, and closeSection back-patches the size once the section's
 * content is written. When reading, seekToTag walks section headers from scanPos, jumping by those
 * sizes, until a tag matches within the stream's bounds. fork opens a nested stream at the current
 * position that is bounded by the section just found.
 */
package app.parcel;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseIntArray;

public class ParcelStream extends ParcelDataAccess {
	public final Parcel parcel;
	public final int start;
	public final int end;
	public final String prefix;
	public final SparseIntArray sectionOffsets = new SparseIntArray();
	public int currentSection = -1;
	public int scanPos = 0;

	public ParcelStream(Parcel parcel, int start, int end, String prefix) {
		this.parcel = parcel;
		this.start = start;
		this.end = end;
		scanPos = start;
		this.prefix = prefix;
	}

	@Override
	public void closeSection() {
		if (currentSection >= 0) {
			int startPos = sectionOffsets.get(currentSection);
			int pos = parcel.dataPosition();
			parcel.setDataPosition(startPos);
			// The size spans from the header to here, including both header ints. A section
			// started at 100 and closed at 140 stores 40, so adding it to scanPos lands on the
			// next header.
			parcel.writeInt(pos - startPos);
			parcel.setDataPosition(pos);
		}
	}

	@Override
	public ParcelDataAccess fork() {
		// With no seek done yet, scanPos still equals start, so the child keeps the parent's end;
		// otherwise it stops at the end of the last section found.
		return new ParcelStream(parcel, parcel.dataPosition(), scanPos == start ? end : scanPos,
				prefix + "  ");
	}

	@Override
	public byte[] readBytes() {
		int pos = parcel.readInt();
		if (pos < 0)
			return null;
		// A negative length is how writeBytes records null.
		byte buf[] = new byte[pos];
		parcel.readByteArray(buf);
		return buf;
	}

	@Override
	public boolean seekToTag(int targetTag) {
		int pos = -1;
		// scanPos has already moved past a matching section, so the next seek resumes after it.
		while (scanPos < end && pos == -1) {
			parcel.setDataPosition(scanPos);
			int sectionSize = parcel.readInt();
			int tag = parcel.readInt();
			scanPos += sectionSize;
			if (tag == targetTag) {
				pos = parcel.dataPosition();
			}
		}
		if (pos == -1) {
			return false;
		}
		parcel.setDataPosition(pos);
		return true;
	}

	@Override
	public int readInt() {
		return parcel.readInt();
	}

	@Override
	public <T extends Parcelable> T readParcelable() {
		return parcel.readParcelable(ParcelStream.class.getClassLoader());
	}

	@Override
	public String readString() {
		return parcel.readString();
	}

	@Override
	public void startSection(int tag) {
		// Starting a section first closes the open one, so sections at one level follow each other
		// rather than nest.
		closeSection();
		currentSection = tag;
		sectionOffsets.put(tag, parcel.dataPosition());
		parcel.writeInt(0);
		parcel.writeInt(tag);
	}

	@Override
	public void writeBytes(byte buf[]) {
		if (buf != null) {
			parcel.writeInt(buf.length);
			parcel.writeByteArray(buf);
		} else {
			parcel.writeInt(-1);
		}
	}

	@Override
	public void writeInt(int i) {
		parcel.writeInt(i);
	}

	@Override
	public void writeParcelable(Parcelable parcelable) {
		parcel.writeParcelable(parcelable, 0);
	}

	@Override
	public void writeString(String string) {
		parcel.writeString(string);
	}


}
