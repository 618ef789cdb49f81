/*
 * Maps Project objects to the PROJECT table for greenDAO. The column order set by Properties is
 * shared by createTable, both bindValues variants and both readEntity variants. Rows go in through
 * bindValues and come back through readEntity, and updateKeyAfterInsert writes the assigned row id
 * back into the entity. Loaded or inserted entities receive the session in attachEntity.
 * _queryProjectGroup_Projects lists the projects that have a given parent group id, which
 * ProjectGroup.getProjects uses.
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
 * DAO for table "PROJECT".
 */
public class ProjectDao extends AbstractDao<Project, Long> {

    public static final String TABLENAME = "PROJECT";

    /**
     * Properties of entity Project.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal is the column position and cursor offset; the bind index is the ordinal + 1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property LastModifiedDate = new Property(1, java.util.Date.class, "lastModifiedDate", false, "LAST_MODIFIED_DATE");
        public final static Property ProjectName = new Property(2, String.class, "projectName", false, "PROJECT_NAME");
        public final static Property IsFavorite = new Property(3, boolean.class, "isFavorite", false, "IS_FAVORITE");
        public final static Property ParentProjectGroupId = new Property(4, Long.class, "parentProjectGroupId", false, "PARENT_PROJECT_GROUP_ID");
    }

    /**
     * Null when built with the one-argument constructor, in which case attached projects get no
     * session.
     */
    private DaoSession daoSession;

    /**
     * Compiled once, on the first lookup by parent group id, and then reused.
     */
    private Query<Project> projectGroup_ProjectsQuery;

    public ProjectDao(DaoConfig config) {
        super(config);
    }

    public ProjectDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Five columns in ordinal order. Only IS_FAVORITE is NOT NULL, because it maps to a
        // primitive boolean; the date is stored as INTEGER milliseconds.
        db.execSQL("CREATE TABLE " + constraint + "'PROJECT' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'LAST_MODIFIED_DATE' INTEGER," + // 1: lastModifiedDate
                "'PROJECT_NAME' TEXT," + // 2: projectName
                "'IS_FAVORITE' INTEGER NOT NULL ," + // 3: isFavorite
                "'PARENT_PROJECT_GROUP_ID' INTEGER);"); // 4: parentProjectGroupId
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, SQLite fails if the table does not exist.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PROJECT'";
        db.execSQL(sql);
    }

    @Override
    public void bindValues(DatabaseStatement stmt, Project entity) {
        // Clearing is required because null fields below are skipped; otherwise a reused statement
        // would keep the previous project's values.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // A null id leaves the parameter NULL, so AUTOINCREMENT assigns the key.
            stmt.bindLong(1, id);
        }

        java.util.Date lastModifiedDate = entity.getLastModifiedDate();
        if (lastModifiedDate != null) {
            // Milliseconds from Date.getTime, turned back into a Date by readEntity.
            stmt.bindLong(2, lastModifiedDate.getTime());
        }

        String projectName = entity.getProjectName();
        if (projectName != null) {
            stmt.bindString(3, projectName);
        }

        // Always bound, true as 1 and false as 0.
        stmt.bindLong(4, entity.getIsFavorite() ? 1L: 0L);

        Long parentProjectGroupId = entity.getParentProjectGroupId();
        if (parentProjectGroupId != null) {
            // A null parent leaves the column NULL, and such a project is not found by
            // _queryProjectGroup_Projects for any non-null group id.
            stmt.bindLong(5, parentProjectGroupId);
        }
    }

    @Override
    public void bindValues(SQLiteStatement stmt, Project entity) {
        // Mirror of the DatabaseStatement variant for raw SQLiteStatement; both must keep the same
        // indexes.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        java.util.Date lastModifiedDate = entity.getLastModifiedDate();
        if (lastModifiedDate != null) {
            stmt.bindLong(2, lastModifiedDate.getTime());
        }

        String projectName = entity.getProjectName();
        if (projectName != null) {
            stmt.bindString(3, projectName);
        }

        stmt.bindLong(4, entity.getIsFavorite() ? 1L: 0L);

        Long parentProjectGroupId = entity.getParentProjectGroupId();
        if (parentProjectGroupId != null) {
            stmt.bindLong(5, parentProjectGroupId);
        }
    }

    @Override
    public void attachEntity(Project entity) {
        super.attachEntity(entity);
        // Gives the Project its session, which is what lets its own DAO-backed methods work.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns, found at offset in the cursor row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Project readEntity(Cursor cursor, int offset) {
        // Arguments follow column order; a NULL in a nullable column becomes null, and IS_FAVORITE
        // is true for any non-zero value.
        Project entity = new Project(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)), // lastModifiedDate
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // projectName
            cursor.getShort(offset + 3) != 0, // isFavorite
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4) // parentProjectGroupId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Project entity, int offset) {
        // Used to refresh an existing instance; every field, the id included, is replaced from the
        // row.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLastModifiedDate(cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)));
        entity.setProjectName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setIsFavorite(cursor.getShort(offset + 3) != 0);
        entity.setParentProjectGroupId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
    }

    @Override
    public Long updateKeyAfterInsert(Project entity, long rowId) {
        // The SQLite row id becomes both the entity's id and the returned key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Project entity) {
        // Null for a null entity or for one that has not been inserted yet.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Project entity) {
        // True once an id is set, whether by the caller or after insert.
        return entity.getId() != null;
    }

    @Override
    public boolean isEntityUpdateable() {
        // Allows update and refresh for projects.
        return true;
    }

    /** Internal query to resolve a to-many relationship. */
    public List<Project> _queryProjectGroup_Projects(Long parentProjectGroupId) {
        // The lock guards only the one-time build of the shared query.
        synchronized (this) {
            if (projectGroup_ProjectsQuery == null) {
                QueryBuilder<Project> queryBuilder = queryBuilder();
                // eq(null) creates the parameter slot that setParameter(0, ...) fills below.
                queryBuilder.where(Properties.ParentProjectGroupId.eq(null));
                projectGroup_ProjectsQuery = queryBuilder.build();
            }
        }
        // The per-thread copy keeps concurrent callers from overwriting each other's parameter
        // before list() runs.
        Query<Project> query = projectGroup_ProjectsQuery.forCurrentThread();
        query.setParameter(0, parentProjectGroupId);
        return query.list();
    }

}
