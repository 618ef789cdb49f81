/*
 * Maps ProjectGroup entities to and from the PROJECT_GROUP SQLite table for greenDAO's
 * AbstractDao. The base class calls bindValues on insert and update, calls readKey and readEntity
 * when loading cursor rows, and calls updateKeyAfterInsert to write the new row id back. Four
 * things share one column order and must change together: the Properties ordinals, the CREATE
 * TABLE statement, the 1-based bind indexes and the 0-based cursor offsets. Groups form a tree
 * through PARENT_PROJECT_GROUP_ID, and _queryProjectGroup_ProjectGroups lists the direct children
 * of one group using a query built once per DAO. When the DAO is created with a DaoSession, it
 * hands that session to every entity it attaches.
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
 * DAO for table "PROJECT_GROUP".
 */
public class ProjectGroupDao extends AbstractDao<ProjectGroup, Long> {

    public static final String TABLENAME = "PROJECT_GROUP";

    /**
     * Properties of entity ProjectGroup.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is the column's position read by readEntity at offset + ordinal, and one
         * less than its bind index; Id is the primary key, mapped to "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ProjectGroupName = new Property(1, String.class, "projectGroupName", false, "PROJECT_GROUP_NAME");
        public final static Property LastModifiedDate = new Property(2, java.util.Date.class, "lastModifiedDate", false, "LAST_MODIFIED_DATE");
        /**
         * Holds the id of the enclosing group, or null for a group at the root; it is the column
         * the child query filters on.
         */
        public final static Property ParentProjectGroupId = new Property(3, Long.class, "parentProjectGroupId", false, "PARENT_PROJECT_GROUP_ID");
    }

    /**
     * Stays null when the single-argument constructor is used, so entities attached then receive a
     * null session.
     */
    private DaoSession daoSession;

    /**
     * The child query, built lazily under the DAO's lock and reused for every parent id.
     */
    private Query<ProjectGroup> projectGroup_ProjectGroupsQuery;

    public ProjectGroupDao(DaoConfig config) {
        super(config);
    }

    public ProjectGroupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS 'PROJECT_GROUP', so
        // running it against an existing schema does nothing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT keeps SQLite from reusing the id of a deleted row, and the date is stored
        // as INTEGER epoch milliseconds.
        db.execSQL("CREATE TABLE " + constraint + "'PROJECT_GROUP' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'PROJECT_GROUP_NAME' TEXT," + // 1: projectGroupName
                "'LAST_MODIFIED_DATE' INTEGER," + // 2: lastModifiedDate
                "'PARENT_PROJECT_GROUP_ID' INTEGER);"); // 3: parentProjectGroupId
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PROJECT_GROUP'";
        db.execSQL(sql);
    }

    @Override
    public void bindValues(DatabaseStatement stmt, ProjectGroup entity) {
        // The statement is reused, and a null field skips its bind, so without clearing it would
        // keep the previous entity's value instead of becoming NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // A null id leaves parameter 1 unbound, which is NULL, and SQLite then assigns the
            // next AUTOINCREMENT key on insert.
            stmt.bindLong(1, id);
        }

        String projectGroupName = entity.getProjectGroupName();
        if (projectGroupName != null) {
            stmt.bindString(2, projectGroupName);
        }

        java.util.Date lastModifiedDate = entity.getLastModifiedDate();
        if (lastModifiedDate != null) {
            // Stored as Date.getTime() milliseconds; readEntity rebuilds it with new Date(long).
            stmt.bindLong(3, lastModifiedDate.getTime());
        }

        Long parentProjectGroupId = entity.getParentProjectGroupId();
        if (parentProjectGroupId != null) {
            stmt.bindLong(4, parentProjectGroupId);
        }
    }

    @Override
    public void bindValues(SQLiteStatement stmt, ProjectGroup entity) {
        // Binds exactly as the DatabaseStatement overload does, for the platform SQLiteStatement;
        // the two must stay in step.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String projectGroupName = entity.getProjectGroupName();
        if (projectGroupName != null) {
            stmt.bindString(2, projectGroupName);
        }

        java.util.Date lastModifiedDate = entity.getLastModifiedDate();
        if (lastModifiedDate != null) {
            stmt.bindLong(3, lastModifiedDate.getTime());
        }

        Long parentProjectGroupId = entity.getParentProjectGroupId();
        if (parentProjectGroupId != null) {
            stmt.bindLong(4, parentProjectGroupId);
        }
    }

    @Override
    public void attachEntity(ProjectGroup entity) {
        super.attachEntity(entity);
        // Gives the entity this DAO's session so its session-dependent methods can work.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row; the key is the first of
        // them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ProjectGroup readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first so SQL NULL becomes a Java null rather than 0
        // or a date at the epoch.
        ProjectGroup entity = new ProjectGroup(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // projectGroupName
            cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)), // lastModifiedDate
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // parentProjectGroupId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ProjectGroup entity, int offset) {
        // Refills an existing instance in place, in the same column order as the constructing
        // form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setProjectGroupName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLastModifiedDate(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setParentProjectGroupId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
    }

    @Override
    public Long updateKeyAfterInsert(ProjectGroup entity, long rowId) {
        // rowId is the SQLite rowid of the insert, which for an INTEGER PRIMARY KEY column is the
        // _id itself.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ProjectGroup entity) {
        // Returns null for a null entity, whereas hasKey dereferences its argument.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ProjectGroup entity) {
        return entity.getId() != null;
    }

    @Override
    public boolean isEntityUpdateable() {
        return true;
    }

    /** Internal query to resolve a to-many relationship. */
    public List<ProjectGroup> _queryProjectGroup_ProjectGroups(Long parentProjectGroupId) {
        // Locking only the build stops two threads from creating and assigning the query at once;
        // forCurrentThread then gives each thread its own copy so setParameter calls do not
        // interfere.
        synchronized (this) {
            if (projectGroup_ProjectGroupsQuery == null) {
                QueryBuilder<ProjectGroup> queryBuilder = queryBuilder();
                // eq(null) is a placeholder condition whose value is supplied on each call as
                // parameter 0.
                queryBuilder.where(Properties.ParentProjectGroupId.eq(null));
                projectGroup_ProjectGroupsQuery = queryBuilder.build();
            }
        }
        Query<ProjectGroup> query = projectGroup_ProjectGroupsQuery.forCurrentThread();
        // For example, parent id 7 yields the groups whose PARENT_PROJECT_GROUP_ID equals 7.
        query.setParameter(0, parentProjectGroupId);
        return query.list();
    }

}
