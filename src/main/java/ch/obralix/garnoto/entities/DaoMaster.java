/*
 * Entry point of the greenDAO schema. The static helpers create or drop all ten tables, and
 * constructing a DaoMaster registers each DAO class so that its config appears in daoConfigMap.
 * newSession then builds a DaoSession from that map, so any new DAO must be added to
 * createAllTables, dropAllTables and the constructor.
 */
package ch.obralix.garnoto.entities;

import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 2): knows all DAOs.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Handed to the base class with the database as the version number this set of tables belongs
     * to.
     */
    public static final int SCHEMA_VERSION = 2;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // IF NOT EXISTS applies table by table, so with ifNotExists true a partly created schema
        // is completed rather than failing on the first existing table.
        AddressDao.createTable(db, ifNotExists);
        ColorDao.createTable(db, ifNotExists);
        MaterialDao.createTable(db, ifNotExists);
        ProfileDao.createTable(db, ifNotExists);
        ProfileElementDao.createTable(db, ifNotExists);
        ProfileGroupDao.createTable(db, ifNotExists);
        ProjectDao.createTable(db, ifNotExists);
        ProjectGroupDao.createTable(db, ifNotExists);
        ProjectItemDao.createTable(db, ifNotExists);
        SettingsDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        AddressDao.dropTable(db, ifExists);
        ColorDao.dropTable(db, ifExists);
        MaterialDao.dropTable(db, ifExists);
        ProfileDao.dropTable(db, ifExists);
        ProfileElementDao.dropTable(db, ifExists);
        ProfileGroupDao.dropTable(db, ifExists);
        ProjectDao.dropTable(db, ifExists);
        ProjectGroupDao.dropTable(db, ifExists);
        ProjectItemDao.dropTable(db, ifExists);
        SettingsDao.dropTable(db, ifExists);
    }

    public DaoMaster(SQLiteDatabase db) {
        // Wraps the platform database in greenDAO's StandardDatabase so both constructors share
        // one path.
        this(new StandardDatabase(db));
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Registering builds each DAO's DaoConfig, which DaoSession looks up by class. A DAO left
        // out here makes that lookup return null, and the session constructor then throws.
        registerDaoClass(AddressDao.class);
        registerDaoClass(ColorDao.class);
        registerDaoClass(MaterialDao.class);
        registerDaoClass(ProfileDao.class);
        registerDaoClass(ProfileElementDao.class);
        registerDaoClass(ProfileGroupDao.class);
        registerDaoClass(ProjectDao.class);
        registerDaoClass(ProjectGroupDao.class);
        registerDaoClass(ProjectItemDao.class);
        registerDaoClass(SettingsDao.class);
    }

    public DaoSession newSession() {
        // Defaults to session identity scope: within one session, the same row loaded twice yields
        // the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
