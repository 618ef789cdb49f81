package ch.obralix.garnoto.entities;

import org.greenrobot.greendao.DaoException;

import java.util.List;

/**
 * Entity mapped to table "PROFILE_GROUP".
 */
public class ProfileGroup {

    private Long id;
    private String profileGroupName;
    private java.util.Date lastModifiedDate;
    /**
     * A child group points to its parent here. The parent's getProfileGroups finds children by
     * matching this value against its own id.
     */
    private Long parentProfileGroupId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ProfileGroupDao myDao;

    /**
     * Null means not loaded yet. The reset methods set these back to null to force a new query.
     */
    private List<ProfileGroup> profileGroups;
    private List<Profile> profiles;

    public ProfileGroup() {
    }

    public ProfileGroup(Long id) {
        this.id = id;
    }

    public ProfileGroup(Long id, String profileGroupName, java.util.Date lastModifiedDate, Long parentProfileGroupId) {
        this.id = id;
        this.profileGroupName = profileGroupName;
        this.lastModifiedDate = lastModifiedDate;
        this.parentProfileGroupId = parentProfileGroupId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity, so delete, update and refresh then throw.
        myDao = daoSession != null ? daoSession.getProfileGroupDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getProfileGroupName() {
        return profileGroupName;
    }

    public void setProfileGroupName(String profileGroupName) {
        this.profileGroupName = profileGroupName;
    }

    public java.util.Date getLastModifiedDate() {
        return lastModifiedDate;
    }

    public void setLastModifiedDate(java.util.Date lastModifiedDate) {
        this.lastModifiedDate = lastModifiedDate;
    }

    public Long getParentProfileGroupId() {
        return parentProfileGroupId;
    }

    public void setParentProfileGroupId(Long parentProfileGroupId) {
        this.parentProfileGroupId = parentProfileGroupId;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<ProfileGroup> getProfileGroups() {
        if (profileGroups == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // The query runs outside the lock, so two threads may both query. Only the first
            // result is stored, and every caller gets that same list.
            List<ProfileGroup> profileGroupsNew = daoSession.getProfileGroupDao()._queryProfileGroup_ProfileGroups(id);
            synchronized (this) {
                if(profileGroups == null) {
                    profileGroups = profileGroupsNew;
                }
            }
        }
        return profileGroups;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetProfileGroups() {
        // Call this after changing a child's parent id, because the cached list is not updated by
        // that change.
        profileGroups = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Profile> getProfiles() {
        if (profiles == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            List<Profile> profilesNew = daoSession.getProfileDao()._queryProfileGroup_Profiles(id);
            synchronized (this) {
                if(profiles == null) {
                    profiles = profilesNew;
                }
            }
        }
        return profiles;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetProfiles() {
        profiles = null;
    }

    /** Convenient call for {@link ProfileGroupDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link ProfileGroupDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Convenient call for {@link ProfileGroupDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

}
