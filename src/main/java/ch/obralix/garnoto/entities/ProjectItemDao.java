/*
 * Maps ProjectItem entities to the PROJECT_ITEM table for greenDAO. bindValues turns an entity
 * into statement parameters on insert and update, readKey and readEntity turn a cursor row back
 * into an entity, and updateKeyAfterInsert writes the new row id into it. The column order is
 * fixed in four places that must agree: the Properties ordinals, the CREATE TABLE statement, the
 * 1-based bind indexes and the 0-based cursor offsets. _queryProject_ProjectItem lists every item
 * whose PROJECT_ID matches a project, reusing one query built on first use. Entities attached
 * through a DAO built with a session receive that session, which enables their profile lookup and
 * self-update methods.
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
 * DAO for table "PROJECT_ITEM".
 */
public class ProjectItemDao extends AbstractDao<ProjectItem, Long> {

    public static final String TABLENAME = "PROJECT_ITEM";

    /**
     * Properties of entity ProjectItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal n is read at cursor offset + n and bound at index n + 1; for example, Color at
         * ordinal 8 is read at offset + 8 and bound at 9.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property AddedDate = new Property(1, java.util.Date.class, "addedDate", false, "ADDED_DATE");
        public final static Property Length = new Property(2, Double.class, "length", false, "LENGTH");
        public final static Property Material = new Property(3, String.class, "material", false, "MATERIAL");
        public final static Property Quantity = new Property(4, Integer.class, "quantity", false, "QUANTITY");
        public final static Property Thickness = new Property(5, Double.class, "thickness", false, "THICKNESS");
        /**
         * ProfileId is the link ProjectItem.getProfile follows; ProjectId links the row to its
         * project and drives the to-many query.
         */
        public final static Property ProfileId = new Property(6, Long.class, "profileId", false, "PROFILE_ID");
        public final static Property ProjectId = new Property(7, Long.class, "projectId", false, "PROJECT_ID");
        public final static Property Color = new Property(8, String.class, "color", false, "COLOR");
    }

    /**
     * Null when the single-argument constructor is used; attachEntity then passes null to each
     * entity, which leaves it detached.
     */
    private DaoSession daoSession;

    /**
     * Cached per DAO and shared by all threads; see _queryProject_ProjectItem.
     */
    private Query<ProjectItem> project_ProjectItemQuery;

    public ProjectItemDao(DaoConfig config) {
        super(config);
    }

    public ProjectItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // ifNotExists adds IF NOT EXISTS, so the call does nothing when the table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // REAL holds length and thickness; INTEGER holds the ids, the quantity and the date as
        // epoch milliseconds; only _id carries a constraint.
        db.execSQL("CREATE TABLE " + constraint + "'PROJECT_ITEM' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'ADDED_DATE' INTEGER," + // 1: addedDate
                "'LENGTH' REAL," + // 2: length
                "'MATERIAL' TEXT," + // 3: material
                "'QUANTITY' INTEGER," + // 4: quantity
                "'THICKNESS' REAL," + // 5: thickness
                "'PROFILE_ID' INTEGER," + // 6: profileId
                "'PROJECT_ID' INTEGER," + // 7: projectId
                "'COLOR' TEXT);"); // 8: color
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PROJECT_ITEM'";
        db.execSQL(sql);
    }

    @Override
    public void bindValues(DatabaseStatement stmt, ProjectItem entity) {
        // The statement is reused, and null fields skip their bind, so clearing first is what
        // makes them NULL instead of the previous entity's values.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // An unbound id on insert lets SQLite choose the next AUTOINCREMENT key.
            stmt.bindLong(1, id);
        }

        java.util.Date addedDate = entity.getAddedDate();
        if (addedDate != null) {
            // The date is stored as getTime() milliseconds; for example, 1000 ms after the epoch
            // is stored as 1000 and read back as new Date(1000).
            stmt.bindLong(2, addedDate.getTime());
        }

        Double length = entity.getLength();
        if (length != null) {
            stmt.bindDouble(3, length);
        }

        String material = entity.getMaterial();
        if (material != null) {
            stmt.bindString(4, material);
        }

        Integer quantity = entity.getQuantity();
        if (quantity != null) {
            // The Integer quantity is widened to long for binding, and readEntity narrows it back
            // with getInt.
            stmt.bindLong(5, quantity);
        }

        Double thickness = entity.getThickness();
        if (thickness != null) {
            stmt.bindDouble(6, thickness);
        }

        Long profileId = entity.getProfileId();
        if (profileId != null) {
            stmt.bindLong(7, profileId);
        }

        Long projectId = entity.getProjectId();
        if (projectId != null) {
            stmt.bindLong(8, projectId);
        }

        String color = entity.getColor();
        if (color != null) {
            stmt.bindString(9, color);
        }
    }

    @Override
    public void bindValues(SQLiteStatement stmt, ProjectItem entity) {
        // Mirrors the DatabaseStatement overload parameter for parameter; a change to one must be
        // made in the other.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        java.util.Date addedDate = entity.getAddedDate();
        if (addedDate != null) {
            stmt.bindLong(2, addedDate.getTime());
        }

        Double length = entity.getLength();
        if (length != null) {
            stmt.bindDouble(3, length);
        }

        String material = entity.getMaterial();
        if (material != null) {
            stmt.bindString(4, material);
        }

        Integer quantity = entity.getQuantity();
        if (quantity != null) {
            stmt.bindLong(5, quantity);
        }

        Double thickness = entity.getThickness();
        if (thickness != null) {
            stmt.bindDouble(6, thickness);
        }

        Long profileId = entity.getProfileId();
        if (profileId != null) {
            stmt.bindLong(7, profileId);
        }

        Long projectId = entity.getProjectId();
        if (projectId != null) {
            stmt.bindLong(8, projectId);
        }

        String color = entity.getColor();
        if (color != null) {
            stmt.bindString(9, color);
        }
    }

    @Override
    public void attachEntity(ProjectItem entity) {
        super.attachEntity(entity);
        // Without this, the entity's getProfile, delete, update and refresh would throw
        // DaoException.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns, found at offset.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public ProjectItem readEntity(Cursor cursor, int offset) {
        // Each argument checks isNull first so NULL columns become nulls rather than 0 or 0.0; the
        // argument order must match the constructor's parameter list.
        ProjectItem entity = new ProjectItem(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)), // addedDate
            cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2), // length
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // material
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // quantity
            cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5), // thickness
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // profileId
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // projectId
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // color
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ProjectItem entity, int offset) {
        // Overwrites every field of the existing instance, setting to null each field whose column
        // is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAddedDate(cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)));
        entity.setLength(cursor.isNull(offset + 2) ? null : cursor.getDouble(offset + 2));
        entity.setMaterial(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setQuantity(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setThickness(cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5));
        entity.setProfileId(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setProjectId(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setColor(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
    }

    @Override
    public Long updateKeyAfterInsert(ProjectItem entity, long rowId) {
        // The insert's rowId equals _id because _id is an INTEGER PRIMARY KEY.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ProjectItem entity) {
        // Returns null for a null entity; hasKey, by contrast, requires a non-null entity.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ProjectItem entity) {
        return entity.getId() != null;
    }

    @Override
    public boolean isEntityUpdateable() {
        return true;
    }

    /** Internal query to resolve a to-many relationship. */
    public List<ProjectItem> _queryProject_ProjectItem(Long projectId) {
        // Only the lazy build is synchronized, which stops two threads from creating the query
        // twice; listing runs outside the lock.
        synchronized (this) {
            if (project_ProjectItemQuery == null) {
                QueryBuilder<ProjectItem> queryBuilder = queryBuilder();
                // The null is a placeholder that the per-call setParameter(0, ...) replaces.
                queryBuilder.where(Properties.ProjectId.eq(null));
                project_ProjectItemQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives each thread its own query copy, so setting the parameter on one
        // thread cannot change another thread's query.
        Query<ProjectItem> query = project_ProjectItemQuery.forCurrentThread();
        query.setParameter(0, projectId);
        return query.list();
    }

}
