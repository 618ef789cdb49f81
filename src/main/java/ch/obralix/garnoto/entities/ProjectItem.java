/*
 * Holds one PROJECT_ITEM row as plain fields: dimensions, material, quantity and colour, plus
 * links to a profile and a project. ProjectItemDao reads and binds these fields. Once attached to
 * a DaoSession, the entity loads its Profile lazily and deletes, updates or refreshes itself
 * through ProjectItemDao. While detached, those calls throw DaoException.
 */
package ch.obralix.garnoto.entities;

import org.greenrobot.greendao.DaoException;

/**
 * Entity mapped to table "PROJECT_ITEM".
 */
public class ProjectItem {

    /**
     * Null until the first insert, when ProjectItemDao.updateKeyAfterInsert writes the new row id
     * back.
     */
    private Long id;
    private java.util.Date addedDate;
    /**
     * Boxed types let each column be NULL: ProjectItemDao leaves a null field unbound and reads a
     * NULL column back as null.
     */
    private Double length;
    private String material;
    private Integer quantity;
    private Double thickness;
    /**
     * profileId is the key getProfile follows; projectId is the column ProjectItemDao's to-many
     * query filters on.
     */
    private Long profileId;
    private Long projectId;
    private String color;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ProjectItemDao myDao;

    private Profile profile;
    /**
     * Records which profileId the cached profile was loaded for, so that changing profileId forces
     * a fresh load.
     */
    private Long profile__resolvedKey;

    public ProjectItem() {
    }

    public ProjectItem(Long id) {
        this.id = id;
    }

    /**
     * Parameter order follows the table's column order, which ProjectItemDao.readEntity relies on.
     */
    public ProjectItem(Long id, java.util.Date addedDate, Double length, String material, Integer quantity, Double thickness, Long profileId, Long projectId, String color) {
        this.id = id;
        this.addedDate = addedDate;
        this.length = length;
        this.material = material;
        this.quantity = quantity;
        this.thickness = thickness;
        this.profileId = profileId;
        this.projectId = projectId;
        this.color = color;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, after which delete, update and refresh throw.
        myDao = daoSession != null ? daoSession.getProjectItemDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public java.util.Date getAddedDate() {
        return addedDate;
    }

    public void setAddedDate(java.util.Date addedDate) {
        this.addedDate = addedDate;
    }

    public Double getLength() {
        return length;
    }

    public void setLength(Double length) {
        this.length = length;
    }

    public String getMaterial() {
        return material;
    }

    public void setMaterial(String material) {
        this.material = material;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public Double getThickness() {
        return thickness;
    }

    public void setThickness(Double thickness) {
        this.thickness = thickness;
    }

    public Long getProfileId() {
        return profileId;
    }

    public void setProfileId(Long profileId) {
        this.profileId = profileId;
    }

    public Long getProjectId() {
        return projectId;
    }

    public void setProjectId(Long projectId) {
        this.projectId = projectId;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    /** To-one relationship, resolved on first access. */
    public Profile getProfile() {
        Long __key = this.profileId;
        // Reloads when nothing is cached yet or when profileId has changed since the last load;
        // for example, with the cache loaded for 5 and profileId now 8, profile 8 is loaded.
        if (profile__resolvedKey == null || !profile__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ProfileDao targetDao = daoSession.getProfileDao();
            // The load runs outside the lock, and only the paired assignment is synchronized, so
            // profile and its key are always set together.
            Profile profileNew = targetDao.load(__key);
            synchronized (this) {
                profile = profileNew;
                profile__resolvedKey = __key;
            }
        }
        return profile;
    }

    /** Convenient call for {@link ProjectItemDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // myDao is set only through __setDaoSession, so an instance built with new stays detached
        // until a DAO attaches it.
        myDao.delete(this);
    }

    /** Convenient call for {@link ProjectItemDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Convenient call for {@link ProjectItemDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

}
