package app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ch.obralix.garnoto.entities.AddressDao;
import ch.obralix.garnoto.entities.Color;
import ch.obralix.garnoto.entities.DaoMaster;
import ch.obralix.garnoto.entities.DaoSession;
import ch.obralix.garnoto.entities.MaterialDao;
import ch.obralix.garnoto.entities.Profile;
import ch.obralix.garnoto.entities.ProfileElement;
import ch.obralix.garnoto.entities.ProfileGroup;
import ch.obralix.garnoto.entities.ProfileGroupDao;
import ch.obralix.garnoto.entities.Project;
import ch.obralix.garnoto.entities.ProjectDao;
import ch.obralix.garnoto.entities.ProjectGroupDao;
import ch.obralix.garnoto.entities.ProjectItem;
import ch.obralix.garnoto.entities.SettingsDao;

import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Job 16: a new database gets schema version 2, a version-1 database is upgraded by DbHelper's
 * migration.
 */
@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {

    /**
     * Shared by DbHelper and createVersion1Database, so the seeded version-1 file is the very file
     * the helper then opens and upgrades.
     */
    private static final String DB_NAME = "garnoto-db";

    /**
     * Robolectric's application serves both as the Context for DbHelper and for resolving the
     * database path.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Assigned only once a test opens the helper, so it is still null in tearDown if a test fails
     * before that point.
     */
    private DbHelper helper;

    @After
    public void tearDown() {
        if (helper != null) {
            helper.close();
        }
    }

    @Test
    public void newDatabaseGetsSchemaVersion2AndStoresRelatedRows() {
        helper = new DbHelper(app, DB_NAME, null);
        // No file exists yet, so opening it for writing creates every table and stamps the current
        // version.
        SQLiteDatabase db = helper.getWritableDatabase();

        assertEquals(2, db.getVersion());
        // Each table name doubles as the assertion message, so a failure names the table that is
        // missing.
        for (String table : Arrays.asList("ADDRESS", "COLOR", "MATERIAL", "PROFILE", "PROFILE_ELEMENT",
                "PROFILE_GROUP", "PROJECT", "PROJECT_GROUP", "PROJECT_ITEM", "SETTINGS")) {
            assertTrue(table, tableExists(db, table));
        }

        // The inserts run in dependency order because greenDAO sets the generated id on the entity
        // at insert: the group id feeds the profile, and the profile and project ids feed the
        // element and the item.
        DaoSession session = new DaoMaster(db).newSession();
        ProfileGroup group = new ProfileGroup(null, "Roof", new Date(), null);
        session.getProfileGroupDao().insert(group);
        // The ninth argument is null and the last is 1; the assertions below expect exactly these
        // values back from getIsTapered and getColorSide.
        Profile profile = new Profile(null, "Eave", new Date(), new Date(), true, true, true, true, null,
                group.getId(), "note", 1);
        session.getProfileDao().insert(profile);
        session.getProfileElementDao().insert(new ProfileElement(null, 0, 1, 90.0, 25.0, null, false,
                null, null, null, 10, 20, null, 1.5, 12.0, 2, profile.getId()));
        Project project = new Project(null, new Date(), "Order", false, null);
        session.getProjectDao().insert(project);
        session.getProjectItemDao().insert(new ProjectItem(null, new Date(), 2000.0, "Copper", 3, 0.6,
                profile.getId(), project.getId(), "Red"));

        // a fresh session reads the rows back through the relations the repository walks
        DaoSession fresh = new DaoMaster(db).newSession();
        // A new session starts with an empty identity scope, so the entities come back from SQLite
        // rather than the first session's cache, and getProfiles and getElements resolve through
        // the parent-id columns.
        Profile stored = fresh.getProfileGroupDao().load(group.getId()).getProfiles().get(0);
        assertEquals("Eave", stored.getProfileName());
        // IS_TAPERED is a nullable column, so a null stored there reads back as null and not as
        // false.
        assertNull(stored.getIsTapered());
        assertEquals(1, stored.getColorSide());
        ProfileElement element = stored.getElements().get(0);
        assertEquals(12.0, element.getHemSize(), 0.0);
        assertEquals(2, element.getHemType());
        // The item is reached through the project's to-many relation, and its profile through the
        // to-one relation on PROFILE_ID.
        ProjectItem item = fresh.getProjectDao().load(project.getId()).getProjectItem().get(0);
        assertEquals("Red", item.getColor());
        assertEquals(profile.getId(), item.getProfile().getId());
    }

    @Test
    public void version1DatabaseIsUpgradedKeepingItsRows() {
        // Rows go in as raw SQL because the entity classes expect the version-2 columns, which
        // this file does not have yet.
        SQLiteDatabase old = createVersion1Database();
        // The ids 7, 3, 5 and 9 are explicit so the rows can be loaded by key after the upgrade;
        // IS_METRIC 0 and IS_TAPERED 1 are checked later as false and true.
        old.execSQL("INSERT INTO PROFILE (_id, PROFILE_NAME, IS_FAVORITE, IS_COMPLETE, IS_MUTABLE, IS_METRIC,"
                + " IS_TAPERED) VALUES (7, 'Ridge', 1, 1, 1, 0, 1)");
        old.execSQL("INSERT INTO PROFILE_ELEMENT (_id, TYPE, SORT_ORDER, NODE_DIMENSION,"
                + " NODE_IS_ENDING_DIMENSION, PROFILE_ID) VALUES (3, 1, 0, 42.5, 0, 7)");
        old.execSQL("INSERT INTO PROJECT (_id, PROJECT_NAME, IS_FAVORITE) VALUES (5, 'Barn', 0)");
        old.execSQL("INSERT INTO PROJECT_ITEM (_id, MATERIAL, QUANTITY, PROFILE_ID, PROJECT_ID)"
                + " VALUES (9, 'Zinc', 4, 7, 5)");
        // Closing releases the file, so DbHelper opens it afresh, sees version 1 and runs its
        // upgrade instead of creating the schema.
        old.close();

        helper = new DbHelper(app, DB_NAME, null);
        SQLiteDatabase db = helper.getWritableDatabase();
        assertEquals(2, db.getVersion());
        assertTrue(tableExists(db, "COLOR"));

        DaoSession session = new DaoMaster(db).newSession();
        Profile profile = session.getProfileDao().load(7L);
        assertEquals("Ridge", profile.getProfileName());
        assertFalse(profile.getIsMetric());
        assertTrue(profile.getIsTapered());
        // Rows that existed before the upgrade take the defaults of the added columns: 0 for the
        // colour side, hem size and hem type, and null for the item colour.
        assertEquals(0, profile.getColorSide());
        ProfileElement element = profile.getElements().get(0);
        assertEquals(42.5, element.getNodeDimension(), 0.0);
        assertEquals(0.0, element.getHemSize(), 0.0);
        assertEquals(0, element.getHemType());
        ProjectItem item = session.getProjectItemDao().load(9L);
        assertEquals("Zinc", item.getMaterial());
        assertEquals(Integer.valueOf(4), item.getQuantity());
        assertNull(item.getColor());

        // the new colour column and table take values
        item.setColor("Blue");
        // Both checks read through new sessions, so the values must come from the new column and
        // table and not from this session's cache.
        session.getProjectItemDao().update(item);
        Color color = new Color(null, "Blue");
        session.getColorDao().insert(color);
        List<Color> colors = new DaoMaster(db).newSession().getColorDao().loadAll();
        assertEquals("Blue", colors.get(0).getColorName());
        assertEquals("Blue", new DaoMaster(db).newSession().getProjectItemDao().load(9L).getColor());
    }

    @Test
    public void migrationStepsThatFailAreSkippedAndTheRestStillRun() {
        // a version-1 database that already holds the COLOR_SIDE column: the first step fails,
        // the later ones still add the other columns and the COLOR table
        SQLiteDatabase old = createVersion1Database();
        // The column that the migration's first step adds already exists, so that step's ALTER
        // fails as a duplicate column.
        old.execSQL("ALTER TABLE PROFILE ADD COLUMN COLOR_SIDE INTEGER NOT NULL DEFAULT 0;");
        old.close();

        helper = new DbHelper(app, DB_NAME, null);
        SQLiteDatabase db = helper.getWritableDatabase();

        // Even with that step failing, the version reaches 2 and every later step's column and
        // table are present.
        assertEquals(2, db.getVersion());
        assertTrue(tableExists(db, "COLOR"));
        assertTrue(columnExists(db, "PROJECT_ITEM", "COLOR"));
        assertTrue(columnExists(db, "PROFILE_ELEMENT", "HEM_SIZE"));
        assertTrue(columnExists(db, "PROFILE_ELEMENT", "HEM_TYPE"));
    }

    /**
     * The version-1 schema as the migration implies it: the version-2 tables without
     * PROFILE.COLOR_SIDE, PROJECT_ITEM.COLOR, PROFILE_ELEMENT.HEM_SIZE/HEM_TYPE and COLOR.
     */
    private SQLiteDatabase createVersion1Database() {
        // The path comes from Context.getDatabasePath, the same lookup the helper uses; mkdirs is
        // needed because the databases folder may not exist before any helper has run.
        File path = app.getDatabasePath(DB_NAME);
        path.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(path, null);
        // StandardDatabase adapts the Android database to greenDAO's Database interface, which
        // createTable takes; false omits IF NOT EXISTS.
        Database wrapped = new StandardDatabase(db);
        AddressDao.createTable(wrapped, false);
        MaterialDao.createTable(wrapped, false);
        ProfileGroupDao.createTable(wrapped, false);
        ProjectDao.createTable(wrapped, false);
        ProjectGroupDao.createTable(wrapped, false);
        SettingsDao.createTable(wrapped, false);
        // PROFILE, PROFILE_ELEMENT and PROJECT_ITEM are written out by hand because their entity
        // DAOs would create the version-2 columns.
        db.execSQL("CREATE TABLE 'PROFILE' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT ,'PROFILE_NAME' TEXT,"
                + "'CREATED_DATE' INTEGER,'LAST_MODIFIED_DATE' INTEGER,'IS_FAVORITE' INTEGER NOT NULL ,"
                + "'IS_COMPLETE' INTEGER NOT NULL ,'IS_MUTABLE' INTEGER NOT NULL ,'IS_METRIC' INTEGER NOT NULL ,"
                + "'IS_TAPERED' INTEGER,'PARENT_PROFILE_GROUP_ID' INTEGER,'NOTE' TEXT);");
        db.execSQL("CREATE TABLE 'PROFILE_ELEMENT' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT ,'TYPE' INTEGER,"
                + "'SORT_ORDER' INTEGER,'NODE_ANGLE' REAL,'NODE_DIMENSION' REAL,'NODE_DIMENSION_REAR' REAL,"
                + "'NODE_IS_ENDING_DIMENSION' INTEGER NOT NULL ,'RADIUS_ANGLE' REAL,'RADIUS' REAL,"
                + "'RADIUS_NUM_SEGMENTS' INTEGER,'VIEW_X' INTEGER,'VIEW_Y' INTEGER,'VIEW_RADIUS' REAL,"
                + "'INITIAL_PIXEL_INPUT_RATIO' REAL,'PROFILE_ID' INTEGER);");
        db.execSQL("CREATE TABLE 'PROJECT_ITEM' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT ,'ADDED_DATE' INTEGER,"
                + "'LENGTH' REAL,'MATERIAL' TEXT,'QUANTITY' INTEGER,'THICKNESS' REAL,'PROFILE_ID' INTEGER,"
                + "'PROJECT_ID' INTEGER);");
        // The stored version of 1 is what makes the helper upgrade this file instead of creating
        // it.
        db.setVersion(1);
        // The database is returned still open; callers insert into it and must close it before
        // constructing the helper.
        return db;
    }

    private static boolean tableExists(SQLiteDatabase db, String table) {
        // The table name is bound as a parameter, and moveToFirst is true exactly when
        // sqlite_master holds a matching table row.
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?",
                new String[] {table})) {
            return c.moveToFirst();
        }
    }

    private static boolean columnExists(SQLiteDatabase db, String table, String column) {
        try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (c.moveToNext()) {
                if (column.equals(c.getString(c.getColumnIndexOrThrow("name")))) {
                    return true;
                }
            }
            return false;
        }
    }
}
