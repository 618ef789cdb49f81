/*
 * Maps Settings entities to the SETTINGS table for greenDAO. It binds fields to statement
 * parameters on insert and update, and rebuilds entities from cursor rows. The two flags are
 * stored in NOT NULL integer columns as 1 or 0 and read back as true for any nonzero value, while
 * the id and user address id may be NULL. Unlike the other DAOs here, it keeps no session and
 * attaches none to its entities, since Settings has no session field.
 */
package ch.obralix.garnoto.entities;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "SETTINGS".
 */
public class SettingsDao extends AbstractDao<Settings, Long> {

    public static final String TABLENAME = "SETTINGS";

    /**
     * Properties of entity Settings.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * boolean.class rather than Boolean matches the NOT NULL columns and the primitive entity
         * fields.
         */
        public final static Property IsTapered = new Property(1, boolean.class, "isTapered", false, "IS_TAPERED");
        public final static Property IsMetric = new Property(2, boolean.class, "isMetric", false, "IS_METRIC");
        public final static Property UserAddressId = new Property(3, Long.class, "userAddressId", false, "USER_ADDRESS_ID");
    }

    public SettingsDao(DaoConfig config) {
        super(config);
    }

    /**
     * The session goes only to the base class; this DAO keeps no reference to it.
     */
    public SettingsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // IS_TAPERED and IS_METRIC are NOT NULL, which is why bindValues binds them
        // unconditionally.
        db.execSQL("CREATE TABLE " + constraint + "'SETTINGS' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'IS_TAPERED' INTEGER NOT NULL ," + // 1: isTapered
                "'IS_METRIC' INTEGER NOT NULL ," + // 2: isMetric
                "'USER_ADDRESS_ID' INTEGER);"); // 3: userAddressId
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SETTINGS'";
        db.execSQL(sql);
    }

    @Override
    public void bindValues(DatabaseStatement stmt, Settings entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        // The flags are always bound, never skipped, so an insert never leaves a NOT NULL column
        // empty; true becomes 1 and false becomes 0.
        stmt.bindLong(2, entity.getIsTapered() ? 1L: 0L);

        stmt.bindLong(3, entity.getIsMetric() ? 1L: 0L);

        Long userAddressId = entity.getUserAddressId();
        if (userAddressId != null) {
            stmt.bindLong(4, userAddressId);
        }
    }

    @Override
    public void bindValues(SQLiteStatement stmt, Settings entity) {
        // Same bindings as the DatabaseStatement overload; keep the two identical.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        stmt.bindLong(2, entity.getIsTapered() ? 1L: 0L);

        stmt.bindLong(3, entity.getIsMetric() ? 1L: 0L);

        Long userAddressId = entity.getUserAddressId();
        if (userAddressId != null) {
            stmt.bindLong(4, userAddressId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Settings readEntity(Cursor cursor, int offset) {
        Settings entity = new Settings(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getShort(offset + 1) != 0, // isTapered
            cursor.getShort(offset + 2) != 0, // isMetric
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // userAddressId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Settings entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // Same decoding as the constructing form, applied to an existing instance.
        entity.setIsTapered(cursor.getShort(offset + 1) != 0);
        entity.setIsMetric(cursor.getShort(offset + 2) != 0);
        entity.setUserAddressId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
    }

    @Override
    public Long updateKeyAfterInsert(Settings entity, long rowId) {
        // Writes the inserted rowid, which equals _id, back into the entity.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Settings entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Settings entity) {
        return entity.getId() != null;
    }

    @Override
    public boolean isEntityUpdateable() {
        return true;
    }

}
