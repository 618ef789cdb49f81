/*
 * Opens the app's SQLite database at schema version 2, creating every greenDAO table on a fresh
 * install and applying migration steps on upgrade. onUpgrade runs migrations[i-1] for each i from
 * oldVersion to newVersion-1, so the entry at index n moves the schema from version n+1 to n+2.
 * Downgrades are only logged.
 */
package app.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import ch.obralix.garnoto.entities.DaoMaster;

import org.greenrobot.greendao.database.StandardDatabase;

public class DbHelper extends SQLiteOpenHelper {

    // one migration step per schema version, starting at version 1 -> 2
    public static final Migration[] migrations = new Migration[] {
            new Migration() {
                @Override
                public void onMigrate(SQLiteDatabase db) {
                    // Each statement has its own try, so a statement that fails, for example
                    // because the column already exists, is logged and the rest still run.
                    try {
                        Log.d("J-Bend db-Migration", "ALTER TABLE PROFILE ADD COLUMN COLOR_SIDE INTEGER NOT NULL DEFAULT 0");
                        // The default gives existing rows a value, since SQLite refuses a NOT NULL
                        // column added without one.
                        db.execSQL("ALTER TABLE PROFILE ADD COLUMN COLOR_SIDE INTEGER NOT NULL DEFAULT 0;");
                    } catch (SQLException e) {
                        Log.d("J-Bend db-Migration", e.getMessage());
                    }
                    try {
                        String sql = "ALTER TABLE PROJECT_ITEM ADD COLUMN COLOR TEXT;";
                        Log.d("J-Bend db-Migration", sql);
                        db.execSQL(sql);
                    } catch (SQLException e) {
                        Log.d("J-Bend db-Migration", e.getMessage());
                    }
                    try {
                        String sql = "CREATE TABLE IF NOT EXISTS 'COLOR' ('_id' INTEGER PRIMARY KEY AUTOINCREMENT ,'COLOR_NAME' TEXT);";
                        Log.d("J-Bend db-Migration", sql);
                        db.execSQL(sql);
                    } catch (SQLException e) {
                        Log.d("J-Bend db-Migration", e.getMessage());
                    }
                    try {
                        Log.d("J-Bend db-Migration", "ALTER TABLE PROFILE_ELEMENT ADD COLUMN HEM_SIZE REAL NOT NULL DEFAULT 0");
                        db.execSQL("ALTER TABLE PROFILE_ELEMENT ADD COLUMN HEM_SIZE REAL NOT NULL DEFAULT 0;");
                    } catch (SQLException e) {
                        Log.d("J-Bend db-Migration", e.getMessage());
                    }
                    try {
                        Log.d("J-Bend db-Migration", "ALTER TABLE PROFILE_ELEMENT ADD COLUMN HEM_TYPE INTEGER NOT NULL DEFAULT 0");
                        db.execSQL("ALTER TABLE PROFILE_ELEMENT ADD COLUMN HEM_TYPE INTEGER NOT NULL DEFAULT 0;");
                    } catch (SQLException e) {
                        Log.d("J-Bend db-Migration", e.getMessage());
                    }
                }
            }
    };

    public DbHelper(Context context, String dbName, SQLiteDatabase.CursorFactory cursorFactory) {
        // The cursorFactory argument is not used, and null is passed on. Version 2 is what makes
        // databases at version 1 reach onUpgrade.
        super(context, dbName, null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The false flag is greenDAO's ifNotExists option, which fits because onCreate runs only
        // for a new database.
        DaoMaster.createAllTables(new StandardDatabase(db), false);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i("J-Bend db-Migration", "onUpgrade oldVersion: " + oldVersion + " newVersion: " + newVersion );
        for(int i = oldVersion; i < newVersion; i++){
            // From 1 to 2 the loop runs once, with i=1, and calls migrations[0]; the array needs
            // newVersion-1 entries or the index goes past its end.
            migrations[(i-1)].onMigrate(db);
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Overriding this stops SQLiteOpenHelper's default exception on downgrade, and no schema
        // change happens.
        Log.i("J-Bend db-Migration", "onDowngrade oldVersion: " + oldVersion + " newVersion: " + newVersion );
    }

    public static abstract class Migration {
        public abstract void onMigrate(final SQLiteDatabase db);
    }

}
