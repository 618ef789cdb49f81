/*
 * A tree folder exposes its child folders and selectable entries, and takes a sort order and an
 * expansion state.
 */
package app.data;

import java.util.LinkedList;

public interface Folder extends Entity {
    LinkedList<? extends Folder> getSubfolders();
    LinkedList<? extends Selectable> getElements();
    void setOrder(int sortOrder);
    void setExpanded(boolean expanded);
}
