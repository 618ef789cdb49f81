/*
 * greenDAO mapping between Material and the MATERIAL table, with columns _id (0) and MATERIAL_NAME
 * (1); statement parameters are the column index plus one. The AbstractDao base calls bindValues
 * on insert and update, readEntity when loading rows and updateKeyAfterInsert after an insert.
 * DaoMaster calls the static createTable and dropTable.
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
 * DAO for table "MATERIAL".
 */
public class MaterialDao extends AbstractDao<Material, Long> {

    /**
     * Must equal the quoted name in createTable and dropTable, which repeat it as a literal.
     */
    public static final String TABLENAME = "MATERIAL";

    /**
     * Properties of entity Material.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property MaterialName = new Property(1, String.class, "materialName", false, "MATERIAL_NAME");
    }

    public MaterialDao(DaoConfig config) {
        super(config);
    }

    public MaterialDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Without ifNotExists, running this on an existing table makes execSQL throw. Names are
        // nullable and not unique.
        db.execSQL("CREATE TABLE " + constraint + "'MATERIAL' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'MATERIAL_NAME' TEXT);"); // 1: materialName
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, a missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MATERIAL'";
        db.execSQL(sql);
    }

    @Override
    public void bindValues(DatabaseStatement stmt, Material entity) {
        // A null materialName skips its bind, and only this clear turns that parameter into NULL
        // on a reused statement.
        stmt.clearBindings();

        Long id = entity.getId();
        // Leaving id unbound on insert lets AUTOINCREMENT choose the key.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String materialName = entity.getMaterialName();
        if (materialName != null) {
            stmt.bindString(2, materialName);
        }
    }

    /**
     * Platform-statement twin of the overload above; the two must bind identically.
     */
    @Override
    public void bindValues(SQLiteStatement stmt, Material entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String materialName = entity.getMaterialName();
        if (materialName != null) {
            stmt.bindString(2, materialName);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Material readEntity(Cursor cursor, int offset) {
        // Example: a row (7, NULL) at offset 0 gives Material(7L, null).
        Material entity = new Material(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // materialName
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Material entity, int offset) {
        // Overwrites both fields in place, so an existing instance reflects the row exactly, nulls
        // included.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setMaterialName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
    }

    @Override
    public Long updateKeyAfterInsert(Material entity, long rowId) {
        // Write-back of the id from the insert; afterwards hasKey is true.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Material entity) {
        // Null-tolerant lookup, unlike hasKey below.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Material entity) {
        // Dereferences entity, so a null entity throws here while getKey returns null for it.
        return entity.getId() != null;
    }

    @Override
    public boolean isEntityUpdateable() {
        return true;
    }

}
