/*
 * Sheet of rows, shown as a selectable tree entry of type 3. Its parent comes from
 * ProjectRepository.getProjectGroup, not getProfileGroup as for annotations, and is null when
 * parentId is null. Equality uses sheetId when both sides have one, else identity.
 */
package app.data;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class Sheet implements Serializable, Selectable {
	public Long sheetId;
	public Long parentId;
	public String title;
	public Date createdAt;
	public List<Row> rows;
	public boolean selected = false;

	@Override
	public void setSelected(boolean selected) { this.selected = selected; }

	@Override
	public boolean isSelected() { return this.selected; }

	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		// An unsaved sheet with a null sheetId equals only itself, so two unsaved copies differ.
		if (obj != null && obj instanceof Sheet) {
			Sheet other = (Sheet)obj;
			if (this.sheetId != null && other.sheetId != null) {
				result = this.sheetId.longValue() == other.sheetId.longValue();
			} else {
				if (this == obj) { result = true; }
			}
		}
		return result;
	}

	@Override
	public Long getId() { return this.sheetId; }

	@Override
	public Folder getParent() {
		Folder folder = null;
		if (this.parentId != null) {
			folder = ProjectRepository.getInstance().getProjectGroup(this.parentId);
		}
		return folder;
	}

	@Override
	public String getName() { return this.title; }

	@Override
	public int getType() { return 3; }

	@Override
	public boolean isFolder() { return false; }
}
