/*
 * Nestable folder of sheets, reported as type 4, that resolves its parent through
 * ProjectRepository.getProjectGroup. Equality matches folderId when both are set, else identity.
 * getElements hands out the sheets list itself, while getSubfolders builds a copy.
 */
package app.data;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedList;

public class SheetFolder implements Serializable, Folder {
	public Long folderId;
	public String name;
	public LinkedList<Sheet> sheets;
	public LinkedList<SheetFolder> subfolders;
	public Long parentId;
	public Date modifiedAt;
	public boolean expanded;

    /**
     * Copying widens the list to LinkedList<Folder>; a null subfolders field makes the loop throw
     * NullPointerException.
     */
    @Override
    public LinkedList<? extends Folder> getSubfolders() {
        LinkedList<Folder> lst = new LinkedList<Folder>();
        for (SheetFolder f : subfolders) { lst.add(f); }
        return lst;
    }

	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		if (obj != null && obj instanceof SheetFolder) {
			SheetFolder other = (SheetFolder)obj;
			if (this.folderId != null && other.folderId != null) {
				result = this.folderId.longValue() == other.folderId.longValue();
			} else {
				if (this == obj) { result = true; }
			}
		}
		return result;
	}

	@Override
	public int getType() { return 4; }

	@Override
	public boolean isFolder() { return true; }

	@Override
	public Long getId() { return folderId; }

	@Override
	public String getName() { return name; }

	@Override
	public Folder getParent() {
		Folder folder = null;
		if (this.parentId != null) {
			folder = ProjectRepository.getInstance().getProjectGroup(this.parentId);
		}
		return folder;
	}

	/**
	 * Sheet folders keep no sort order, so this call does nothing.
	 */
	@Override
	public void setOrder(int sortOrder) {}

	@Override
	public void setExpanded(boolean expanded) { this.expanded = expanded; }

	@Override
	public LinkedList<? extends Selectable> getElements() { return this.sheets; }
}
