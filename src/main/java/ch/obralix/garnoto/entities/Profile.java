/*
 * Holds the values of one PROFILE row and, once ProfileDao has attached it through
 * __setDaoSession, gives access to its elements and to delete, update and refresh operations. The
 * element list is fetched from ProfileElementDao on the first getElements call and then cached on
 * the instance until resetElements clears it. An instance must be attached first: created with new
 * and never passed through the DAO, both the relation and the active operations throw
 * DaoException. Setters change memory only, and update() writes the whole row back.
 */
package ch.obralix.garnoto.entities;

import org.greenrobot.greendao.DaoException;

import java.util.List;

/**
 * Entity mapped to table "PROFILE".
 */
public class Profile {

    /**
     * Stays null until the row is inserted; ProfileDao.updateKeyAfterInsert then copies the row id
     * here, and ProfileDao.hasKey treats null as "not yet stored".
     */
    private Long id;
    private String profileName;
    private java.util.Date createdDate;
    private java.util.Date lastModifiedDate;
    /**
     * These four primitive flags always hold a value, false by default, and ProfileDao stores them
     * as 0/1 in NOT NULL columns.
     */
    private boolean isFavorite;
    private boolean isComplete;
    private boolean isMutable;
    private boolean isMetric;
    /**
     * Boxed, unlike the other flags, so a third state, null, survives a round trip: ProfileDao
     * leaves the column NULL and reads NULL back as null, not false.
     */
    private Boolean isTapered;
    /**
     * Nullable link that ProfileDao._queryProfileGroup_Profiles matches against when it lists
     * profiles by parent id.
     */
    private Long parentProfileGroupId;
    private String note;
    private int colorSide;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ProfileDao myDao;

    /**
     * Null means "not loaded yet"; getElements fills it and resetElements empties it again.
     */
    private List<ProfileElement> elements;

    public Profile() {
    }

    public Profile(Long id) {
        this.id = id;
    }

    /**
     * Arguments follow the column order of ProfileDao.Properties, which is how
     * ProfileDao.readEntity builds an instance from a cursor row.
     */
    public Profile(Long id, String profileName, java.util.Date createdDate, java.util.Date lastModifiedDate, boolean isFavorite, boolean isComplete, boolean isMutable, boolean isMetric, Boolean isTapered, Long parentProfileGroupId, String note, int colorSide) {
        this.id = id;
        this.profileName = profileName;
        this.createdDate = createdDate;
        this.lastModifiedDate = lastModifiedDate;
        this.isFavorite = isFavorite;
        this.isComplete = isComplete;
        this.isMutable = isMutable;
        this.isMetric = isMetric;
        this.isTapered = isTapered;
        this.parentProfileGroupId = parentProfileGroupId;
        this.note = note;
        this.colorSide = colorSide;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also nulls myDao, so detaching an entity makes delete, update and refresh
        // throw DaoException.
        myDao = daoSession != null ? daoSession.getProfileDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getProfileName() {
        return profileName;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public java.util.Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(java.util.Date createdDate) {
        this.createdDate = createdDate;
    }

    public java.util.Date getLastModifiedDate() {
        return lastModifiedDate;
    }

    public void setLastModifiedDate(java.util.Date lastModifiedDate) {
        this.lastModifiedDate = lastModifiedDate;
    }

    public boolean getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    public boolean getIsComplete() {
        return isComplete;
    }

    public void setIsComplete(boolean isComplete) {
        this.isComplete = isComplete;
    }

    public boolean getIsMutable() {
        return isMutable;
    }

    public void setIsMutable(boolean isMutable) {
        this.isMutable = isMutable;
    }

    public boolean getIsMetric() {
        return isMetric;
    }

    public void setIsMetric(boolean isMetric) {
        this.isMetric = isMetric;
    }

    public Boolean getIsTapered() {
        return isTapered;
    }

    public void setIsTapered(Boolean isTapered) {
        this.isTapered = isTapered;
    }

    public Long getParentProfileGroupId() {
        return parentProfileGroupId;
    }

    public void setParentProfileGroupId(Long parentProfileGroupId) {
        this.parentProfileGroupId = parentProfileGroupId;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getColorSide() {
        return colorSide;
    }

    public void setColorSide(int colorSide) {
        this.colorSide = colorSide;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<ProfileElement> getElements() {
        // Double-checked loading: the query runs outside the lock, and only the assignment is
        // guarded. If two threads race, the first list stored wins and the other result is
        // dropped, so every caller gets the same list instance.
        if (elements == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // Loads the elements for this profile's current id, so the result reflects the
            // database at this moment and not any later changes.
            List<ProfileElement> elementsNew = daoSession.getProfileElementDao()._queryProfile_Elements(id);
            synchronized (this) {
                if(elements == null) {
                    elements = elementsNew;
                }
            }
        }
        return elements;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetElements() {
        // Lists that callers already hold are not touched; only the next getElements call runs the
        // query again.
        elements = null;
    }

    /** Convenient call for {@link ProfileDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // myDao comes from the same session as daoSession, so the entity is handled by the DAO
        // that loaded or inserted it.
        myDao.delete(this);
    }

    /** Convenient call for {@link ProfileDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Writes every current field value back to the row with this id.
        myDao.update(this);
    }

    /** Convenient call for {@link ProfileDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Overwrites all fields from the stored row, discarding unsaved changes in memory; the
        // cached elements list is left as it is.
        myDao.refresh(this);
    }

}
