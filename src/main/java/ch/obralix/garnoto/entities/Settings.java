/*
 * Holds the values of the SETTINGS row: two flags, isTapered and isMetric, and an optional user
 * address id. SettingsDao reads and binds these fields in constructor order. The flags are
 * primitives, so they default to false and can never be null.
 */
package ch.obralix.garnoto.entities;

/**
 * Entity mapped to table "SETTINGS".
 */
public class Settings {

    private Long id;
    /**
     * Primitive booleans match the table's NOT NULL columns for these flags.
     */
    private boolean isTapered;
    private boolean isMetric;
    private Long userAddressId;

    public Settings() {
    }

    public Settings(Long id) {
        this.id = id;
    }

    public Settings(Long id, boolean isTapered, boolean isMetric, Long userAddressId) {
        this.id = id;
        this.isTapered = isTapered;
        this.isMetric = isMetric;
        this.userAddressId = userAddressId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public boolean getIsTapered() {
        return isTapered;
    }

    public void setIsTapered(boolean isTapered) {
        this.isTapered = isTapered;
    }

    public boolean getIsMetric() {
        return isMetric;
    }

    public void setIsMetric(boolean isMetric) {
        this.isMetric = isMetric;
    }

    public Long getUserAddressId() {
        return userAddressId;
    }

    public void setUserAddressId(Long userAddressId) {
        this.userAddressId = userAddressId;
    }

}
