/*
 * Mutable entity with a nullable Long id and one material name. MaterialDao fills and persists it;
 * a null id means the row is not yet inserted, and no field is checked.
 */
package ch.obralix.garnoto.entities;

/**
 * Entity mapped to table "MATERIAL".
 */
public class Material {

    private Long id;
    private String materialName;

    public Material() {
    }

    public Material(Long id) {
        this.id = id;
    }

    public Material(Long id, String materialName) {
        this.id = id;
        this.materialName = materialName;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMaterialName() {
        return materialName;
    }

    public void setMaterialName(String materialName) {
        this.materialName = materialName;
    }

}
