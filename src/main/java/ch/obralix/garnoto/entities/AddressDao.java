/*
 * greenDAO data access object mapping Address to the ADDRESS table. The static createTable and
 * dropTable issue the DDL, bindValues copies an entity into an insert or update statement, and
 * readEntity and readKey rebuild it from a cursor row. All of them rely on one fixed column order,
 * 0 id through 9 fax, with statement parameters at that index plus one. Each instance gets its
 * DaoConfig and session from DaoSession, and the AbstractDao base drives these callbacks.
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
 * DAO for table "ADDRESS".
 */
public class AddressDao extends AbstractDao<Address, Long> {

    /**
     * Must equal the quoted table name in createTable and dropTable, which repeat it as a literal.
     */
    public static final String TABLENAME = "ADDRESS";

    /**
     * Properties of entity Address.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 9 are the column positions that readEntity's offsets assume, and
         * bindValues binds at ordinal plus one. The true flag marks id as the primary key stored
         * in column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Company = new Property(2, String.class, "company", false, "COMPANY");
        public final static Property Street = new Property(3, String.class, "street", false, "STREET");
        public final static Property StreetNumber = new Property(4, String.class, "streetNumber", false, "STREET_NUMBER");
        public final static Property ZipCode = new Property(5, String.class, "zipCode", false, "ZIP_CODE");
        public final static Property City = new Property(6, String.class, "city", false, "CITY");
        public final static Property Email = new Property(7, String.class, "email", false, "EMAIL");
        public final static Property Phone = new Property(8, String.class, "phone", false, "PHONE");
        public final static Property Fax = new Property(9, String.class, "fax", false, "FAX");
    }

    public AddressDao(DaoConfig config) {
        super(config);
    }

    public AddressDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists the statement reads CREATE TABLE IF NOT EXISTS, so running it on an
        // existing schema does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT lets SQLite pick a new row id when id is left NULL. Every other column is
        // nullable TEXT with no uniqueness, so duplicate addresses are stored as separate rows.
        db.execSQL("CREATE TABLE " + constraint + "'ADDRESS' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'NAME' TEXT," + // 1: name
                "'COMPANY' TEXT," + // 2: company
                "'STREET' TEXT," + // 3: street
                "'STREET_NUMBER' TEXT," + // 4: streetNumber
                "'ZIP_CODE' TEXT," + // 5: zipCode
                "'CITY' TEXT," + // 6: city
                "'EMAIL' TEXT," + // 7: email
                "'PHONE' TEXT," + // 8: phone
                "'FAX' TEXT);"); // 9: fax
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // IF EXISTS keeps a missing table from raising an error in execSQL.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ADDRESS'";
        db.execSQL(sql);
    }

    @Override
    public void bindValues(DatabaseStatement stmt, Address entity) {
        // A null field skips its bind below. Clearing first makes that parameter NULL; otherwise a
        // statement that bound an earlier entity would keep that entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id leaves parameter 1 unbound, so on insert SQLite assigns the key.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        // Each field binds at its column index plus one; for example name, column 1, binds
        // parameter 2, and fax, column 9, binds parameter 10.
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String company = entity.getCompany();
        if (company != null) {
            stmt.bindString(3, company);
        }

        String street = entity.getStreet();
        if (street != null) {
            stmt.bindString(4, street);
        }

        String streetNumber = entity.getStreetNumber();
        if (streetNumber != null) {
            stmt.bindString(5, streetNumber);
        }

        String zipCode = entity.getZipCode();
        if (zipCode != null) {
            stmt.bindString(6, zipCode);
        }

        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(7, city);
        }

        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(8, email);
        }

        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(9, phone);
        }

        String fax = entity.getFax();
        if (fax != null) {
            stmt.bindString(10, fax);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload, but for the platform SQLiteStatement. The
     * two overloads must stay identical or rows would differ by statement type.
     */
    @Override
    public void bindValues(SQLiteStatement stmt, Address entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String company = entity.getCompany();
        if (company != null) {
            stmt.bindString(3, company);
        }

        String street = entity.getStreet();
        if (street != null) {
            stmt.bindString(4, street);
        }

        String streetNumber = entity.getStreetNumber();
        if (streetNumber != null) {
            stmt.bindString(5, streetNumber);
        }

        String zipCode = entity.getZipCode();
        if (zipCode != null) {
            stmt.bindString(6, zipCode);
        }

        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(7, city);
        }

        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(8, email);
        }

        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(9, phone);
        }

        String fax = entity.getFax();
        if (fax != null) {
            stmt.bindString(10, fax);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the row, so a joined query can place them
        // after another entity's; column 0 is _id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Address readEntity(Cursor cursor, int offset) {
        // isNull is checked before each getter, so a NULL column becomes a null field rather than
        // whatever the cursor's getter yields for NULL. Example: at offset 0, a row whose EMAIL is
        // NULL gives an Address with email null.
        Address entity = new Address(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // company
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // street
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // streetNumber
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // zipCode
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // city
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // email
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // phone
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // fax
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Address entity, int offset) {
        // Refresh form: overwrites every field of an existing instance in place, setting null for
        // NULL columns, instead of creating a new object.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCompany(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setStreet(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setStreetNumber(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setZipCode(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCity(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setEmail(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setPhone(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setFax(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
    }

    @Override
    public Long updateKeyAfterInsert(Address entity, long rowId) {
        // Stores the row id SQLite chose, so hasKey becomes true and later updates target that
        // row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Address entity) {
        // Returns null for a null entity, unlike hasKey, which dereferences it.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Address entity) {
        // A non-null id is what marks the entity as stored. A null entity throws here, since it is
        // dereferenced.
        return entity.getId() != null;
    }

    @Override
    public boolean isEntityUpdateable() {
        // Returning true allows the base class to update existing ADDRESS rows in place.
        return true;
    }

}
