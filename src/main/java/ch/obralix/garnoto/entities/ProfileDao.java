/*
 * Maps Profile objects to the PROFILE table for greenDAO: it creates and drops the table, binds
 * entity fields to statement parameters, rebuilds entities from cursor rows and manages the key.
 * Every step depends on one column order, the ordinals in Properties, which createTable, both
 * bindValues variants and both readEntity variants must follow. Entities the DAO loads or inserts
 * are handed the session in attachEntity, which enables their lazy relations. It also serves the
 * parent-id lookup that a group entity uses to list its profiles.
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
 * DAO for table "PROFILE".
 */
public class ProfileDao extends AbstractDao<Profile, Long> {

    public static final String TABLENAME = "PROFILE";

    /**
     * Properties of entity Profile.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal is the column's position in createTable and its cursor offset in
         * readEntity, and the bind index in bindValues is ordinal + 1 because statement parameters
         * start at 1.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ProfileName = new Property(1, String.class, "profileName", false, "PROFILE_NAME");
        public final static Property CreatedDate = new Property(2, java.util.Date.class, "createdDate", false, "CREATED_DATE");
        public final static Property LastModifiedDate = new Property(3, java.util.Date.class, "lastModifiedDate", false, "LAST_MODIFIED_DATE");
        public final static Property IsFavorite = new Property(4, boolean.class, "isFavorite", false, "IS_FAVORITE");
        public final static Property IsComplete = new Property(5, boolean.class, "isComplete", false, "IS_COMPLETE");
        public final static Property IsMutable = new Property(6, boolean.class, "isMutable", false, "IS_MUTABLE");
        public final static Property IsMetric = new Property(7, boolean.class, "isMetric", false, "IS_METRIC");
        public final static Property IsTapered = new Property(8, Boolean.class, "isTapered", false, "IS_TAPERED");
        public final static Property ParentProfileGroupId = new Property(9, Long.class, "parentProfileGroupId", false, "PARENT_PROFILE_GROUP_ID");
        public final static Property Note = new Property(10, String.class, "note", false, "NOTE");
        public final static Property ColorSide = new Property(11, int.class, "colorSide", false, "COLOR_SIDE");
    }

    /**
     * Stays null when the one-argument constructor is used, so entities attached by such a DAO get
     * no session and cannot use their relations.
     */
    private DaoSession daoSession;

    /**
     * Built on the first call to _queryProfileGroup_Profiles and reused afterwards, so the SQL is
     * compiled only once per DAO.
     */
    private Query<Profile> profileGroup_ProfilesQuery;

    public ProfileDao(DaoConfig config) {
        super(config);
    }

    public ProfileDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Booleans become INTEGER 0/1 and dates become INTEGER milliseconds. Only the nullable
        // Java types (String, Date, Boolean, Long) have nullable columns; primitives get NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "'PROFILE' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'PROFILE_NAME' TEXT," + // 1: profileName
                "'CREATED_DATE' INTEGER," + // 2: createdDate
                "'LAST_MODIFIED_DATE' INTEGER," + // 3: lastModifiedDate
                "'IS_FAVORITE' INTEGER NOT NULL ," + // 4: isFavorite
                "'IS_COMPLETE' INTEGER NOT NULL ," + // 5: isComplete
                "'IS_MUTABLE' INTEGER NOT NULL ," + // 6: isMutable
                "'IS_METRIC' INTEGER NOT NULL ," + // 7: isMetric
                "'IS_TAPERED' INTEGER," + // 8: isTapered
                "'PARENT_PROFILE_GROUP_ID' INTEGER," + // 9: parentProfileGroupId
                "'NOTE' TEXT," + // 10: note
                "'COLOR_SIDE' INTEGER NOT NULL );"); // 11: colorSide
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist fails in SQLite.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PROFILE'";
        db.execSQL(sql);
    }

    @Override
    public void bindValues(DatabaseStatement stmt, Profile entity) {
        // Statements are reused between entities, and null fields below are skipped instead of
        // bound. Without clearing, a value left from the previous entity would be written; cleared
        // parameters are sent as NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // A null id leaves parameter 1 NULL, so the AUTOINCREMENT key assigns a new row id on
            // insert.
            stmt.bindLong(1, id);
        }

        String profileName = entity.getProfileName();
        if (profileName != null) {
            stmt.bindString(2, profileName);
        }

        java.util.Date createdDate = entity.getCreatedDate();
        if (createdDate != null) {
            // Stored as milliseconds since the epoch from Date.getTime, the same value readEntity
            // passes to new Date(long).
            stmt.bindLong(3, createdDate.getTime());
        }

        java.util.Date lastModifiedDate = entity.getLastModifiedDate();
        if (lastModifiedDate != null) {
            stmt.bindLong(4, lastModifiedDate.getTime());
        }

        // Primitive flag: true binds 1 and false binds 0, so this column is never NULL.
        stmt.bindLong(5, entity.getIsFavorite() ? 1L: 0L);

        stmt.bindLong(6, entity.getIsComplete() ? 1L: 0L);

        stmt.bindLong(7, entity.getIsMutable() ? 1L: 0L);

        stmt.bindLong(8, entity.getIsMetric() ? 1L: 0L);

        Boolean isTapered = entity.getIsTapered();
        if (isTapered != null) {
            // Only a non-null value is bound; null leaves the column NULL, which readEntity keeps
            // apart from false (0).
            stmt.bindLong(9, isTapered ? 1L: 0L);
        }

        Long parentProfileGroupId = entity.getParentProfileGroupId();
        if (parentProfileGroupId != null) {
            stmt.bindLong(10, parentProfileGroupId);
        }

        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(11, note);
        }

        // colorSide is primitive, so it is always bound, with 0 as the default for a new Profile.
        stmt.bindLong(12, entity.getColorSide());
    }

    @Override
    public void bindValues(SQLiteStatement stmt, Profile entity) {
        // Same binding as the DatabaseStatement variant, for a raw SQLiteStatement; the two must
        // list the same columns in the same order.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String profileName = entity.getProfileName();
        if (profileName != null) {
            stmt.bindString(2, profileName);
        }

        java.util.Date createdDate = entity.getCreatedDate();
        if (createdDate != null) {
            stmt.bindLong(3, createdDate.getTime());
        }

        java.util.Date lastModifiedDate = entity.getLastModifiedDate();
        if (lastModifiedDate != null) {
            stmt.bindLong(4, lastModifiedDate.getTime());
        }

        stmt.bindLong(5, entity.getIsFavorite() ? 1L: 0L);

        stmt.bindLong(6, entity.getIsComplete() ? 1L: 0L);

        stmt.bindLong(7, entity.getIsMutable() ? 1L: 0L);

        stmt.bindLong(8, entity.getIsMetric() ? 1L: 0L);

        Boolean isTapered = entity.getIsTapered();
        if (isTapered != null) {
            stmt.bindLong(9, isTapered ? 1L: 0L);
        }

        Long parentProfileGroupId = entity.getParentProfileGroupId();
        if (parentProfileGroupId != null) {
            stmt.bindLong(10, parentProfileGroupId);
        }

        String note = entity.getNote();
        if (note != null) {
            stmt.bindString(11, note);
        }

        stmt.bindLong(12, entity.getColorSide());
    }

    @Override
    public void attachEntity(Profile entity) {
        super.attachEntity(entity);
        // The entity gets this DAO's session, so its getElements and active methods work; with a
        // null session they throw DaoException.
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row, so a row holding several
        // entities' columns can be read. Column offset + 0 is _id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Profile readEntity(Cursor cursor, int offset) {
        // Nullable columns are tested with isNull before reading. NOT NULL flags are read with
        // getShort != 0, so any non-zero value counts as true.
        Profile entity = new Profile(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // profileName
            cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)), // createdDate
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // lastModifiedDate
            cursor.getShort(offset + 4) != 0, // isFavorite
            cursor.getShort(offset + 5) != 0, // isComplete
            cursor.getShort(offset + 6) != 0, // isMutable
            cursor.getShort(offset + 7) != 0, // isMetric
            cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0, // isTapered
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // parentProfileGroupId
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // note
            cursor.getInt(offset + 11) // colorSide
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Profile entity, int offset) {
        // In-place variant for refresh: it overwrites every field, the id included, so the
        // instance matches the stored row.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setProfileName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCreatedDate(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setLastModifiedDate(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setIsFavorite(cursor.getShort(offset + 4) != 0);
        entity.setIsComplete(cursor.getShort(offset + 5) != 0);
        entity.setIsMutable(cursor.getShort(offset + 6) != 0);
        entity.setIsMetric(cursor.getShort(offset + 7) != 0);
        entity.setIsTapered(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
        entity.setParentProfileGroupId(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setNote(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setColorSide(cursor.getInt(offset + 11));
    }

    @Override
    public Long updateKeyAfterInsert(Profile entity, long rowId) {
        // rowId is the value SQLite assigned, for example 7 for the seventh insert into a fresh
        // table; it becomes the id and is returned as the key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Profile entity) {
        // Returns null both for a null entity and for an entity not yet inserted.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Profile entity) {
        // True once the entity has an id, either set by the caller or copied in by
        // updateKeyAfterInsert.
        return entity.getId() != null;
    }

    @Override
    public boolean isEntityUpdateable() {
        // Allows update and refresh, which rely on readEntity(Cursor, Profile, int) and the key.
        return true;
    }

    /** Internal query to resolve a to-many relationship. */
    public List<Profile> _queryProfileGroup_Profiles(Long parentProfileGroupId) {
        // The lock ensures the shared query is built only once even when several threads call at
        // the same time.
        synchronized (this) {
            if (profileGroup_ProfilesQuery == null) {
                QueryBuilder<Profile> queryBuilder = queryBuilder();
                // eq(null) only creates the parameter slot; the real parent id is supplied below
                // through setParameter(0, ...).
                queryBuilder.where(Properties.ParentProfileGroupId.eq(null));
                profileGroup_ProfilesQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives each thread its own copy, so setting the parameter here does not
        // change a query another thread is running.
        Query<Profile> query = profileGroup_ProfilesQuery.forCurrentThread();
        query.setParameter(0, parentProfileGroupId);
        return query.list();
    }

}
