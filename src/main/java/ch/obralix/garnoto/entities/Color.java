/*
 * Mutable entity with a nullable Long id and one colour name. ColorDao reads and writes it, and a
 * null id marks a colour not yet inserted.
 */
package ch.obralix.garnoto.entities;

/**
 * Entity mapped to table "COLOR".
 */
public class Color {

    private Long id;
    private String colorName;

    public Color() {
    }

    public Color(Long id) {
        this.id = id;
    }

    public Color(Long id, String colorName) {
        this.id = id;
        this.colorName = colorName;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getColorName() {
        return colorName;
    }

    public void setColorName(String colorName) {
        this.colorName = colorName;
    }

}
