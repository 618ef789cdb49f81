/*
 * Holds one PROJECT_GROUP row and, once attached to a session, resolves two child lists: groups
 * from ProjectGroupDao and projects from ProjectDao, both looked up by this group's id. Each list
 * is loaded on first access, cached on the instance, and cleared by its own reset method.
 * Relations and delete, update and refresh need an attached session and otherwise throw
 * DaoException. Cached lists are not refreshed by refresh(), so callers must reset them when rows
 * change.
 */
package ch.obralix.garnoto.entities;

import org.greenrobot.greendao.DaoException;

import java.util.List;

/**
 * Entity mapped to table "PROJECT_GROUP".
 */
public class ProjectGroup {

    private Long id;
    private String projectGroupName;
    private java.util.Date lastModifiedDate;
    /**
     * Nullable id of another group; ProjectDao uses the same kind of field for projects, and
     * ProjectGroup lists use it to find children.
     */
    private Long parentProjectGroupId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ProjectGroupDao myDao;

    /**
     * Null means "not loaded"; set by getProjectGroups and cleared by resetProjectGroups.
     */
    private List<ProjectGroup> projectGroups;
    /**
     * Null means "not loaded"; set by getProjects and cleared by resetProjects.
     */
    private List<Project> projects;

    public ProjectGroup() {
    }

    public ProjectGroup(Long id) {
        this.id = id;
    }

    public ProjectGroup(Long id, String projectGroupName, java.util.Date lastModifiedDate, Long parentProjectGroupId) {
        this.id = id;
        this.projectGroupName = projectGroupName;
        this.lastModifiedDate = lastModifiedDate;
        this.parentProjectGroupId = parentProjectGroupId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Without a session myDao is null too, so the active methods then throw.
        myDao = daoSession != null ? daoSession.getProjectGroupDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getProjectGroupName() {
        return projectGroupName;
    }

    public void setProjectGroupName(String projectGroupName) {
        this.projectGroupName = projectGroupName;
    }

    public java.util.Date getLastModifiedDate() {
        return lastModifiedDate;
    }

    public void setLastModifiedDate(java.util.Date lastModifiedDate) {
        this.lastModifiedDate = lastModifiedDate;
    }

    public Long getParentProjectGroupId() {
        return parentProjectGroupId;
    }

    public void setParentProjectGroupId(Long parentProjectGroupId) {
        this.parentProjectGroupId = parentProjectGroupId;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<ProjectGroup> getProjectGroups() {
        if (projectGroups == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // The query runs without the lock; if two threads race, only the first result is kept
            // and both callers receive that same list.
            List<ProjectGroup> projectGroupsNew = daoSession.getProjectGroupDao()._queryProjectGroup_ProjectGroups(id);
            synchronized (this) {
                if(projectGroups == null) {
                    projectGroups = projectGroupsNew;
                }
            }
        }
        return projectGroups;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetProjectGroups() {
        // Only the cached reference is dropped; lists already handed out stay as they were.
        projectGroups = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Project> getProjects() {
        if (projects == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // ProjectDao returns the projects whose PARENT_PROJECT_GROUP_ID equals this group's
            // id; a group not yet inserted has no id to match.
            List<Project> projectsNew = daoSession.getProjectDao()._queryProjectGroup_Projects(id);
            synchronized (this) {
                if(projects == null) {
                    projects = projectsNew;
                }
            }
        }
        return projects;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetProjects() {
        // The next getProjects call queries again, which picks up projects moved into or out of
        // this group.
        projects = null;
    }

    /** Convenient call for {@link ProjectGroupDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Deletes only this group's row; the loop shown here touches no child groups or projects.
        myDao.delete(this);
    }

    /** Convenient call for {@link ProjectGroupDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Writes the current field values back to the row with this id.
        myDao.update(this);
    }

    /** Convenient call for {@link ProjectGroupDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Reloads the fields from the database; both cached child lists stay until they are reset.
        myDao.refresh(this);
    }

}
