/*
 * greenDAO data access object mapping Color to the two-column COLOR table, _id at column 0 and
 * COLOR_NAME at column 1, with statement parameters one higher. The static createTable and
 * dropTable issue DDL for DaoMaster. bindValues writes an entity into a statement, readEntity
 * rebuilds it from a cursor starting at offset, and updateKeyAfterInsert records the new row id.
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
 * DAO for table "COLOR".
 */
public class ColorDao extends AbstractDao<Color, Long> {

    public static final String TABLENAME = "COLOR";

    /**
     * Properties of entity Color.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ColorName = new Property(1, String.class, "colorName", false, "COLOR_NAME");
    }

    public ColorDao(DaoConfig config) {
        super(config);
    }

    public ColorDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // A null id lets AUTOINCREMENT assign a fresh key. COLOR_NAME is nullable TEXT with no
        // uniqueness, so the same name can be stored twice.
        db.execSQL("CREATE TABLE " + constraint + "'COLOR' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'COLOR_NAME' TEXT);"); // 1: colorName
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // IF EXISTS is added only when asked; without it, dropping a missing table makes execSQL
        // fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'COLOR'";
        db.execSQL(sql);
    }

    @Override
    public void bindValues(DatabaseStatement stmt, Color entity) {
        // Cleared first because a null colorName skips its bind; a reused statement would
        // otherwise keep the previous colour's name.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String colorName = entity.getColorName();
        if (colorName != null) {
            stmt.bindString(2, colorName);
        }
    }

    /**
     * Twin of the DatabaseStatement overload for the platform statement type; both must bind the
     * same parameters.
     */
    @Override
    public void bindValues(SQLiteStatement stmt, Color entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String colorName = entity.getColorName();
        if (colorName != null) {
            stmt.bindString(2, colorName);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Color readEntity(Cursor cursor, int offset) {
        // NULL columns become null fields. offset lets these two columns sit after other columns
        // in a joined row.
        Color entity = new Color(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // colorName
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Color entity, int offset) {
        // Overwrites both fields of an existing instance, nulls included, so it matches the row
        // exactly.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setColorName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    public Long updateKeyAfterInsert(Color entity, long rowId) {
        // Writes back the row id from the insert, so hasKey turns true and later updates hit that
        // row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Color entity) {
        // Tolerates a null entity and returns null, whereas hasKey dereferences entity.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Color entity) {
        return entity.getId() != null;
    }

    @Override
    public boolean isEntityUpdateable() {
        return true;
    }

}
