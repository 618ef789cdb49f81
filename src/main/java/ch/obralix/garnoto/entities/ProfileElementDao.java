/*
 * Maps ProfileElement objects to rows of the 17-column PROFILE_ELEMENT SQLite table through
 * greenDAO's AbstractDao. Properties fixes each field's column position, and createTable, both
 * bindValues overloads and both readEntity methods rely on that one order: field ordinal n is
 * statement parameter n+1 and cursor column offset+n. Nullable boxed fields become SQL NULL by
 * being left unbound, while the three primitive fields are always written and sit in NOT NULL
 * columns. _queryProfile_Elements lists the elements carrying a given PROFILE_ID, reusing one
 * lazily built query.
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
 * DAO for table "PROFILE_ELEMENT".
 */
public class ProfileElementDao extends AbstractDao<ProfileElement, Long> {

    public static final String TABLENAME = "PROFILE_ELEMENT";

    /**
     * Properties of entity ProfileElement.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first Property argument is the ordinal that the bind and read code use as a
         * position, so reordering these entries without changing createTable, bindValues and
         * readEntity together would shift every value into the wrong column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Type = new Property(1, Integer.class, "type", false, "TYPE");
        public final static Property SortOrder = new Property(2, Integer.class, "sortOrder", false, "SORT_ORDER");
        public final static Property NodeAngle = new Property(3, Double.class, "nodeAngle", false, "NODE_ANGLE");
        public final static Property NodeDimension = new Property(4, Double.class, "nodeDimension", false, "NODE_DIMENSION");
        public final static Property NodeDimensionRear = new Property(5, Double.class, "nodeDimensionRear", false, "NODE_DIMENSION_REAR");
        /**
         * Declared with primitive boolean.class, matching the NOT NULL column and the
         * unconditional bind below.
         */
        public final static Property NodeIsEndingDimension = new Property(6, boolean.class, "nodeIsEndingDimension", false, "NODE_IS_ENDING_DIMENSION");
        public final static Property RadiusAngle = new Property(7, Double.class, "radiusAngle", false, "RADIUS_ANGLE");
        public final static Property Radius = new Property(8, Double.class, "radius", false, "RADIUS");
        public final static Property RadiusNumSegments = new Property(9, Integer.class, "radiusNumSegments", false, "RADIUS_NUM_SEGMENTS");
        public final static Property ViewX = new Property(10, Integer.class, "viewX", false, "VIEW_X");
        public final static Property ViewY = new Property(11, Integer.class, "viewY", false, "VIEW_Y");
        public final static Property ViewRadius = new Property(12, Double.class, "viewRadius", false, "VIEW_RADIUS");
        public final static Property InitialPixelInputRatio = new Property(13, Double.class, "initialPixelInputRatio", false, "INITIAL_PIXEL_INPUT_RATIO");
        /**
         * HemSize and HemType are primitive, so their columns are NOT NULL and they are never
         * skipped when binding.
         */
        public final static Property HemSize = new Property(14, double.class, "hemSize", false, "HEM_SIZE");
        public final static Property HemType = new Property(15, int.class, "hemType", false, "HEM_TYPE");
        /**
         * Holds the owning profile's id; _queryProfile_Elements filters on this column.
         */
        public final static Property ProfileId = new Property(16, Long.class, "profileId", false, "PROFILE_ID");
    }

    /**
     * Built on first use inside _queryProfile_Elements and then reused for every later call;
     * guarded by synchronizing on this DAO.
     */
    private Query<ProfileElement> profile_ElementsQuery;

    public ProfileElementDao(DaoConfig config) {
        super(config);
    }

    /**
     * The session is passed only to the superclass; this DAO keeps no session field of its own.
     */
    public ProfileElementDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it
        // against a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Column order here must equal the Property ordinals; _id as INTEGER PRIMARY KEY
        // AUTOINCREMENT lets SQLite assign the key when no id is bound.
        db.execSQL("CREATE TABLE " + constraint + "'PROFILE_ELEMENT' (" +
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'TYPE' INTEGER," + // 1: type
                "'SORT_ORDER' INTEGER," + // 2: sortOrder
                "'NODE_ANGLE' REAL," + // 3: nodeAngle
                "'NODE_DIMENSION' REAL," + // 4: nodeDimension
                "'NODE_DIMENSION_REAR' REAL," + // 5: nodeDimensionRear
                "'NODE_IS_ENDING_DIMENSION' INTEGER NOT NULL ," + // 6: nodeIsEndingDimension
                "'RADIUS_ANGLE' REAL," + // 7: radiusAngle
                "'RADIUS' REAL," + // 8: radius
                "'RADIUS_NUM_SEGMENTS' INTEGER," + // 9: radiusNumSegments
                "'VIEW_X' INTEGER," + // 10: viewX
                "'VIEW_Y' INTEGER," + // 11: viewY
                "'VIEW_RADIUS' REAL," + // 12: viewRadius
                "'INITIAL_PIXEL_INPUT_RATIO' REAL," + // 13: initialPixelInputRatio
                "'HEM_SIZE' REAL NOT NULL ," + // 14: hemSize
                "'HEM_TYPE' INTEGER NOT NULL ," + // 15: hemType
                "'PROFILE_ID' INTEGER);"); // 16: profileId
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PROFILE_ELEMENT'";
        db.execSQL(sql);
    }

    /**
     * SQLite parameters are 1-based, so each value goes to its Property ordinal plus one; for
     * example HemSize, ordinal 14, is bound at index 15.
     */
    @Override
    public void bindValues(DatabaseStatement stmt, ProfileElement entity) {
        // Statements can be reused across entities, so old bindings are cleared first; otherwise a
        // null field would silently keep the previous entity's value instead of becoming NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id is left unbound, inserting NULL into _id so SQLite generates a new row id; a
        // set id is written as given.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(2, type);
        }

        Integer sortOrder = entity.getSortOrder();
        if (sortOrder != null) {
            stmt.bindLong(3, sortOrder);
        }

        Double nodeAngle = entity.getNodeAngle();
        if (nodeAngle != null) {
            stmt.bindDouble(4, nodeAngle);
        }

        Double nodeDimension = entity.getNodeDimension();
        if (nodeDimension != null) {
            stmt.bindDouble(5, nodeDimension);
        }

        Double nodeDimensionRear = entity.getNodeDimensionRear();
        if (nodeDimensionRear != null) {
            stmt.bindDouble(6, nodeDimensionRear);
        }
        // The boolean is stored as 1 for true and 0 for false, which readEntity turns back with
        // getShort(...) != 0.
        stmt.bindLong(7, entity.getNodeIsEndingDimension() ? 1L: 0L);

        Double radiusAngle = entity.getRadiusAngle();
        if (radiusAngle != null) {
            stmt.bindDouble(8, radiusAngle);
        }

        Double radius = entity.getRadius();
        if (radius != null) {
            stmt.bindDouble(9, radius);
        }

        Integer radiusNumSegments = entity.getRadiusNumSegments();
        if (radiusNumSegments != null) {
            stmt.bindLong(10, radiusNumSegments);
        }

        Integer viewX = entity.getViewX();
        if (viewX != null) {
            stmt.bindLong(11, viewX);
        }

        Integer viewY = entity.getViewY();
        if (viewY != null) {
            stmt.bindLong(12, viewY);
        }

        Double viewRadius = entity.getViewRadius();
        if (viewRadius != null) {
            stmt.bindDouble(13, viewRadius);
        }

        Double initialPixelInputRatio = entity.getInitialPixelInputRatio();
        if (initialPixelInputRatio != null) {
            stmt.bindDouble(14, initialPixelInputRatio);
        }
        // No null check here: hemSize and hemType are primitives and always have a value, matching
        // their NOT NULL columns.
        stmt.bindDouble(15, entity.getHemSize());
        stmt.bindLong(16, entity.getHemType());

        Long profileId = entity.getProfileId();
        if (profileId != null) {
            stmt.bindLong(17, profileId);
        }
    }

    /**
     * Same mapping as the DatabaseStatement overload, for Android's own SQLiteStatement; any
     * column change has to be made in both.
     */
    @Override
    public void bindValues(SQLiteStatement stmt, ProfileElement entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(2, type);
        }

        Integer sortOrder = entity.getSortOrder();
        if (sortOrder != null) {
            stmt.bindLong(3, sortOrder);
        }

        Double nodeAngle = entity.getNodeAngle();
        if (nodeAngle != null) {
            stmt.bindDouble(4, nodeAngle);
        }

        Double nodeDimension = entity.getNodeDimension();
        if (nodeDimension != null) {
            stmt.bindDouble(5, nodeDimension);
        }

        Double nodeDimensionRear = entity.getNodeDimensionRear();
        if (nodeDimensionRear != null) {
            stmt.bindDouble(6, nodeDimensionRear);
        }
        stmt.bindLong(7, entity.getNodeIsEndingDimension() ? 1L: 0L);

        Double radiusAngle = entity.getRadiusAngle();
        if (radiusAngle != null) {
            stmt.bindDouble(8, radiusAngle);
        }

        Double radius = entity.getRadius();
        if (radius != null) {
            stmt.bindDouble(9, radius);
        }

        Integer radiusNumSegments = entity.getRadiusNumSegments();
        if (radiusNumSegments != null) {
            stmt.bindLong(10, radiusNumSegments);
        }

        Integer viewX = entity.getViewX();
        if (viewX != null) {
            stmt.bindLong(11, viewX);
        }

        Integer viewY = entity.getViewY();
        if (viewY != null) {
            stmt.bindLong(12, viewY);
        }

        Double viewRadius = entity.getViewRadius();
        if (viewRadius != null) {
            stmt.bindDouble(13, viewRadius);
        }

        Double initialPixelInputRatio = entity.getInitialPixelInputRatio();
        if (initialPixelInputRatio != null) {
            stmt.bindDouble(14, initialPixelInputRatio);
        }
        stmt.bindDouble(15, entity.getHemSize());
        stmt.bindLong(16, entity.getHemType());

        Long profileId = entity.getProfileId();
        if (profileId != null) {
            stmt.bindLong(17, profileId);
        }
    }

    @Override
    public Long getKey(ProfileElement entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(ProfileElement entity) {
        // An entity without an id counts as not yet inserted.
        return entity.getId() != null;
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block in the cursor, at offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ProfileElement readEntity(Cursor cursor, int offset) {
        // Arguments follow the column order; each nullable column is tested with isNull first so a
        // SQL NULL stays null in the entity instead of being read as a number.
        ProfileElement entity = new ProfileElement(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // type
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // sortOrder
            cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3), // nodeAngle
            cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4), // nodeDimension
            cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5), // nodeDimensionRear
            cursor.getShort(offset + 6) != 0, // nodeIsEndingDimension
            cursor.isNull(offset + 7) ? null : cursor.getDouble(offset + 7), // radiusAngle
            cursor.isNull(offset + 8) ? null : cursor.getDouble(offset + 8), // radius
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // radiusNumSegments
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // viewX
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // viewY
            cursor.isNull(offset + 12) ? null : cursor.getDouble(offset + 12), // viewRadius
            cursor.isNull(offset + 13) ? null : cursor.getDouble(offset + 13), // initialPixelInputRatio
            cursor.getDouble(offset + 14), // hemSize
            cursor.getInt(offset + 15), // hemType
            cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16) // profileId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ProfileElement entity, int offset) {
        // Overwrites every field of an existing entity from the cursor row, in the same column
        // order as the constructor call above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setType(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setSortOrder(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setNodeAngle(cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3));
        entity.setNodeDimension(cursor.isNull(offset + 4) ? null : cursor.getDouble(offset + 4));
        entity.setNodeDimensionRear(cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5));
        // Read without an isNull check because the column is NOT NULL; any nonzero value means
        // true.
        entity.setNodeIsEndingDimension(cursor.getShort(offset + 6) != 0);
        entity.setRadiusAngle(cursor.isNull(offset + 7) ? null : cursor.getDouble(offset + 7));
        entity.setRadius(cursor.isNull(offset + 8) ? null : cursor.getDouble(offset + 8));
        entity.setRadiusNumSegments(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setViewX(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setViewY(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setViewRadius(cursor.isNull(offset + 12) ? null : cursor.getDouble(offset + 12));
        entity.setInitialPixelInputRatio(cursor.isNull(offset + 13) ? null : cursor.getDouble(offset + 13));
        entity.setHemSize(cursor.getDouble(offset + 14));
        entity.setHemType(cursor.getInt(offset + 15));
        entity.setProfileId(cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16));
     }
    
    /** @inheritdoc */
    @Override
    public Long updateKeyAfterInsert(ProfileElement entity, long rowId) {
        // Copies the row id SQLite assigned into the entity, so an element inserted with a null id
        // and given row id 5 ends up with id 5.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public boolean isEntityUpdateable() {
        // Rows of this entity may be changed through update.
        return true;
    }
    
    /** Internal query to resolve the to-many relationship of a Profile to its elements. */
    public List<ProfileElement> _queryProfile_Elements(Long profileId) {
        // Only the lazy build is synchronized; once the query exists, callers skip straight to the
        // per-thread copy.
        synchronized (this) {
            if (profile_ElementsQuery == null) {
                QueryBuilder<ProfileElement> queryBuilder = queryBuilder();
                // eq(null) only reserves a parameter slot; the real profile id is filled in per
                // call below.
                queryBuilder.where(Properties.ProfileId.eq(null));
                profile_ElementsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread hands each thread its own query instance, so setting the parameter on
        // one thread does not change another thread's query.
        Query<ProfileElement> query = profile_ElementsQuery.forCurrentThread();
        // Index 0 is the only parameter, the PROFILE_ID placeholder from the where clause.
        query.setParameter(0, profileId);
        return query.list();
    }

}
