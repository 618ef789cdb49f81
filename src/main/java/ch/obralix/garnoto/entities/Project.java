package ch.obralix.garnoto.entities;

import org.greenrobot.greendao.DaoException;

import java.util.List;

/**
 * Persistent project entity.
 */
public class Project {

    private Long id;
    private java.util.Date lastModifiedDate;
    private String projectName;
    /**
     * Primitive, so it defaults to false with the no-argument and id-only constructors.
     */
    private boolean isFavorite;
    private Long parentProjectGroupId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ProjectDao myDao;

    /**
     * Null means not loaded. Changes to this list are never saved; update each ProjectItem
     * instead.
     */
    private List<ProjectItem> projectItem;

    public Project() {
    }

    public Project(Long id) {
        this.id = id;
    }

    public Project(Long id, java.util.Date lastModifiedDate, String projectName, boolean isFavorite, Long parentProjectGroupId) {
        this.id = id;
        this.lastModifiedDate = lastModifiedDate;
        this.projectName = projectName;
        this.isFavorite = isFavorite;
        this.parentProjectGroupId = parentProjectGroupId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session detaches the entity, after which delete, update and refresh throw.
        myDao = daoSession != null ? daoSession.getProjectDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public java.util.Date getLastModifiedDate() {
        return lastModifiedDate;
    }

    public void setLastModifiedDate(java.util.Date lastModifiedDate) {
        this.lastModifiedDate = lastModifiedDate;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public boolean getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    public Long getParentProjectGroupId() {
        return parentProjectGroupId;
    }

    public void setParentProjectGroupId(Long parentProjectGroupId) {
        this.parentProjectGroupId = parentProjectGroupId;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<ProjectItem> getProjectItem() {
        if (projectItem == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // Queried outside the lock. Under a race, only the first stored list is kept and
            // returned to all callers.
            List<ProjectItem> projectItemNew = daoSession.getProjectItemDao()._queryProject_ProjectItem(id);
            synchronized (this) {
                if(projectItem == null) {
                    projectItem = projectItemNew;
                }
            }
        }
        return projectItem;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetProjectItem() {
        // Call this after items are added to or moved from this project, since the cached list is
        // not refreshed automatically.
        projectItem = null;
    }

    /** Convenient call for {@link ProjectDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // An entity created with new and never loaded through or inserted via the DAO has no myDao
        // and fails here.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link ProjectDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Convenient call for {@link ProjectDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

}
