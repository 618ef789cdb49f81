/*
 * Entity that a list can mark as selected and read the mark back from.
 */
package app.data;

public interface Selectable extends Entity {
    void setSelected(boolean selected);
    boolean isSelected();
}
