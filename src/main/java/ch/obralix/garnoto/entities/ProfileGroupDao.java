/*
 * Maps ProfileGroup objects to four-column PROFILE_GROUP rows through greenDAO, storing dates as
 * epoch milliseconds and nesting groups through a parent id column. It keeps the DaoSession it was
 * built with and hands it to each entity it attaches, which is what lets ProfileGroup load its
 * child lists and delete, update or refresh itself. _queryProfileGroup_ProfileGroups serves the
 * child-group lookup with one cached query.
 */
package ch.obralix.garnoto.entities;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

/**
 * DAO for table "PROFILE_GROUP".
 */
public class ProfileGroupDao extends AbstractDao<ProfileGroup, Long> {

    public static final String TABLENAME = "PROFILE_GROUP";

    /**
     * Properties of entity ProfileGroup.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ProfileGroupName = new Property(1, String.class, "profileGroupName", false, "PROFILE_GROUP_NAME");
        /**
         * Declared as a Date, though the column holds an INTEGER of epoch milliseconds.
         */
        public final static Property LastModifiedDate = new Property(2, java.util.Date.class, "lastModifiedDate", false, "LAST_MODIFIED_DATE");
        /**
         * Points to another row of this same table, forming the group tree.
         */
        public final static Property ParentProfileGroupId = new Property(3, Long.class, "parentProfileGroupId", false, "PARENT_PROFILE_GROUP_ID");
    }

    /**
     * Given to every attached entity in attachEntity; stays null when the single-argument
     * constructor is used.
     */
    private DaoSession daoSession;

    /**
     * Built once on first use and guarded by synchronizing on this DAO.
     */
    private Query<ProfileGroup> profileGroup_ProfileGroupsQuery;

    /**
     * Without a session, entities attached by this DAO get a null session, and their relation
     * getters and delete/update/refresh throw DaoException.
     */
    public ProfileGroupDao(DaoConfig config) {
        super(config);
    }

    public ProfileGroupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The column order must match the Property ordinals used for binding and reading.
        db.execSQL("CREATE TABLE " + constraint + "'PROFILE_GROUP' (" +
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'PROFILE_GROUP_NAME' TEXT," + // 1: profileGroupName
                "'LAST_MODIFIED_DATE' INTEGER," + // 2: lastModifiedDate
                "'PARENT_PROFILE_GROUP_ID' INTEGER);"); // 3: parentProfileGroupId
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PROFILE_GROUP'";
        db.execSQL(sql);
    }

    @Override
    public void bindValues(DatabaseStatement stmt, ProfileGroup entity) {
        // Clears values from the previous use of this statement so null fields below become NULL
        // instead of stale values.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String profileGroupName = entity.getProfileGroupName();
        if (profileGroupName != null) {
            stmt.bindString(2, profileGroupName);
        }

        java.util.Date lastModifiedDate = entity.getLastModifiedDate();
        if (lastModifiedDate != null) {
            // The date is stored as its getTime() milliseconds; readEntity rebuilds it with new
            // Date(long).
            stmt.bindLong(3, lastModifiedDate.getTime());
        }

        Long parentProfileGroupId = entity.getParentProfileGroupId();
        if (parentProfileGroupId != null) {
            stmt.bindLong(4, parentProfileGroupId);
        }
    }

    /**
     * Must stay identical in mapping to the DatabaseStatement overload above.
     */
    @Override
    public void bindValues(SQLiteStatement stmt, ProfileGroup entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String profileGroupName = entity.getProfileGroupName();
        if (profileGroupName != null) {
            stmt.bindString(2, profileGroupName);
        }

        java.util.Date lastModifiedDate = entity.getLastModifiedDate();
        if (lastModifiedDate != null) {
            stmt.bindLong(3, lastModifiedDate.getTime());
        }

        Long parentProfileGroupId = entity.getParentProfileGroupId();
        if (parentProfileGroupId != null) {
            stmt.bindLong(4, parentProfileGroupId);
        }
    }

    @Override
    public void attachEntity(ProfileGroup entity) {
        super.attachEntity(entity);
        // Runs after the superclass attach so that each entity coming from this DAO gets the
        // session it needs to resolve relations.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long getKey(ProfileGroup entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ProfileGroup entity) {
        // A group without an id has not been inserted yet.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ProfileGroup readEntity(Cursor cursor, int offset) {
        // Nullable columns are checked with isNull so NULL becomes null; a non-null date column
        // becomes a new Date from its millisecond value.
        ProfileGroup entity = new ProfileGroup(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // profileGroupName
            cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)), // lastModifiedDate
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // parentProfileGroupId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ProfileGroup entity, int offset) {
        // Refreshes all four fields of an existing entity in place, using the same column order as
        // the constructor call above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setProfileGroupName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLastModifiedDate(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setParentProfileGroupId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    public Long updateKeyAfterInsert(ProfileGroup entity, long rowId) {
        // Stores the SQLite-assigned row id in the entity after an insert with a null id.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "profileGroups" to-many relationship of ProfileGroup. */
    public List<ProfileGroup> _queryProfileGroup_ProfileGroups(Long parentProfileGroupId) {
        // Synchronized only for building the cached query; later calls skip the build.
        synchronized (this) {
            if (profileGroup_ProfileGroupsQuery == null) {
                QueryBuilder<ProfileGroup> queryBuilder = queryBuilder();
                // eq(null) reserves the single parameter that is set to the parent id on each
                // call.
                queryBuilder.where(Properties.ParentProfileGroupId.eq(null));
                profileGroup_ProfileGroupsQuery = queryBuilder.build();
            }
        }
        // Each thread gets its own query copy, so the parameter set next cannot affect another
        // thread's query.
        Query<ProfileGroup> query = profileGroup_ProfileGroupsQuery.forCurrentThread();
        query.setParameter(0, parentProfileGroupId);
        // Returns the groups whose parent column equals the given id;
        // ProfileGroup.getProfileGroups passes its own id here.
        return query.list();
    }

}
