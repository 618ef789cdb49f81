/*
 * Represents one drawn profile as a selectable tree entry, holding its id, owning folder id,
 * label, ordered points and drawing flags. Equality and getId both rest on elementId. getParent
 * looks the owning folder up through the ProjectRepository singleton on every call and returns
 * null when folderId is null.
 */
package app.data;

import android.annotation.SuppressLint;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedList;

@SuppressLint("SimpleDateFormat")
public class Annotation implements Serializable, Selectable {
	public Long elementId;
	public Long folderId;
	public String label;
	public LinkedList<Point2> points;
	public Boolean tapered;
	public String note; 
	public Date createdAt;
	public Date modifiedAt;
	public boolean selected = false;
    public boolean complete;
    public boolean mutable = true;
    public boolean metric = true;
    public int colorSide;

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean isSelected() { return selected; }
    /**
     * Two instances with elementId 7 are equal whatever their other fields hold; if either id is
     * null, only the same instance is equal.
     */
    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj != null && obj instanceof Annotation) {
            Annotation other = (Annotation)obj;
            if (elementId != null && other.elementId != null) {
                result = elementId.longValue() == other.elementId.longValue();
            } else {
                if (this == obj) { result = true; }
            }
        }
        return result;
    }

    @Override
    public Long getId() { return elementId; }

    @Override
    public String getName() { return label; }

    @Override
    public Folder getParent() {
        Folder folder = null;
        if (folderId != null) {
            folder = ProjectRepository.getInstance().getProfileGroup(folderId);
        }
        return folder;
    }

    /**
     * 1 is this class's type code; ElementFolder returns 2, Sheet 3 and SheetFolder 4.
     */
    @Override
    public int getType() { return 1; }

    @Override
    public boolean isFolder() { return false; }

    public void setComplete(Boolean complete) { this.complete = complete; }
    public Boolean getComplete() { return this.complete; }
}
