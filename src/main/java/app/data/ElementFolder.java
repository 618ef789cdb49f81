/*
 * Nestable folder of annotations, reported through the Folder interface as type 2, with its own
 * annotations, child folders, parent id, expansion state and sort order. Equality uses folderId
 * when both sides have one, else identity. getParent resolves parentId through
 * ProjectRepository.getProfileGroup and gives null at the top level.
 */
package app.data;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedList;

public class ElementFolder implements Serializable, Folder {
	public Long folderId;
	public String name;
	public LinkedList<Annotation> elements;
	public LinkedList<ElementFolder> subfolders;
	public Long parentId;
	public Date modifiedAt;
	public boolean expanded;
	public int order;
	
	/**
	 * Returns the field itself, so changes to the returned list change this folder; SheetFolder
	 * instead returns a copy.
	 */
	@Override
	public LinkedList<? extends Folder> getSubfolders() { return this.subfolders; }

	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		if (obj != null && obj instanceof ElementFolder) {
			ElementFolder other = (ElementFolder)obj;
			if (this.folderId != null && other.folderId != null) {
				result = this.folderId.longValue() == other.folderId.longValue();
			} else {
				if (this == obj) { result = true; }
			}
		}
		return result;
	}

	@Override
	public int getType() { return 2; }

	@Override
	public boolean isFolder() { return true; }

	@Override
	public Long getId() { return folderId; }

	@Override
	public String getName() { return this.name; }

	@Override
	public Folder getParent() {
		Folder folder = null;
		if (this.parentId != null) {
			folder = ProjectRepository.getInstance().getProfileGroup(this.parentId);
		}
		return folder;
	}

	@Override
	public void setOrder(int order) { this.order = order; }

	@Override
	public void setExpanded(boolean expanded) { this.expanded = expanded; }

	@Override
	public LinkedList<? extends Selectable> getElements() { return this.elements; }
}
