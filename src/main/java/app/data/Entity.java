/*
 * Shared contract of tree entries: id, display name, type code, folder flag and parent folder.
 */
package app.data;

public interface Entity {
    Long getId();
    String getName();
    int getType();
    boolean isFolder();
    Folder getParent();
}
