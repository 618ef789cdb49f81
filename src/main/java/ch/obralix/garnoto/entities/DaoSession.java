/*
 * Holds one DAO per entity for a database, each built from its own copy of the master's DaoConfig
 * with an identity scope of the requested type. The constructor clones and initialises the
 * configs, creates the DAOs with this session, then registers each under its entity class so the
 * base session's generic methods can route to it. clear empties every identity cache, and the
 * getters return the fixed DAO instances.
 */
package ch.obralix.garnoto.entities;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * {@inheritDoc}
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session config copies that own the identity caches. Keeping them as fields is what lets
     * clear reach them.
     */
    private final DaoConfig addressDaoConfig;
    private final DaoConfig colorDaoConfig;
    private final DaoConfig materialDaoConfig;
    private final DaoConfig profileDaoConfig;
    private final DaoConfig profileElementDaoConfig;
    private final DaoConfig profileGroupDaoConfig;
    private final DaoConfig projectDaoConfig;
    private final DaoConfig projectGroupDaoConfig;
    private final DaoConfig projectItemDaoConfig;
    private final DaoConfig settingsDaoConfig;

    /**
     * Created once in the constructor; every getter call returns the same instance.
     */
    private final AddressDao addressDao;
    private final ColorDao colorDao;
    private final MaterialDao materialDao;
    private final ProfileDao profileDao;
    private final ProfileElementDao profileElementDao;
    private final ProfileGroupDao profileGroupDao;
    private final ProjectDao projectDao;
    private final ProjectGroupDao projectGroupDao;
    private final ProjectItemDao projectItemDao;
    private final SettingsDao settingsDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps identity caches separate per session, since initialising the master's
        // shared config would make sessions share one cache. A DAO missing from daoConfigMap makes
        // get return null and clone throw.
        addressDaoConfig = daoConfigMap.get(AddressDao.class).clone();
        // IdentityScopeType.None creates no cache, while Session gives a per-session cache keyed
        // by id.
        addressDaoConfig.initIdentityScope(type);

        colorDaoConfig = daoConfigMap.get(ColorDao.class).clone();
        colorDaoConfig.initIdentityScope(type);

        materialDaoConfig = daoConfigMap.get(MaterialDao.class).clone();
        materialDaoConfig.initIdentityScope(type);

        profileDaoConfig = daoConfigMap.get(ProfileDao.class).clone();
        profileDaoConfig.initIdentityScope(type);

        profileElementDaoConfig = daoConfigMap.get(ProfileElementDao.class).clone();
        profileElementDaoConfig.initIdentityScope(type);

        profileGroupDaoConfig = daoConfigMap.get(ProfileGroupDao.class).clone();
        profileGroupDaoConfig.initIdentityScope(type);

        projectDaoConfig = daoConfigMap.get(ProjectDao.class).clone();
        projectDaoConfig.initIdentityScope(type);

        projectGroupDaoConfig = daoConfigMap.get(ProjectGroupDao.class).clone();
        projectGroupDaoConfig.initIdentityScope(type);

        projectItemDaoConfig = daoConfigMap.get(ProjectItemDao.class).clone();
        projectItemDaoConfig.initIdentityScope(type);

        settingsDaoConfig = daoConfigMap.get(SettingsDao.class).clone();
        settingsDaoConfig.initIdentityScope(type);

        // Configs are initialised before this point because each DAO takes its config, scope
        // included, when it is constructed.
        addressDao = new AddressDao(addressDaoConfig, this);
        colorDao = new ColorDao(colorDaoConfig, this);
        materialDao = new MaterialDao(materialDaoConfig, this);
        profileDao = new ProfileDao(profileDaoConfig, this);
        profileElementDao = new ProfileElementDao(profileElementDaoConfig, this);
        profileGroupDao = new ProfileGroupDao(profileGroupDaoConfig, this);
        projectDao = new ProjectDao(projectDaoConfig, this);
        projectGroupDao = new ProjectGroupDao(projectGroupDaoConfig, this);
        projectItemDao = new ProjectItemDao(projectItemDaoConfig, this);
        settingsDao = new SettingsDao(settingsDaoConfig, this);

        // Keying each DAO by entity class is how the base session routes insert, update, load and
        // delete calls for that class.
        registerDao(Address.class, addressDao);
        registerDao(Color.class, colorDao);
        registerDao(Material.class, materialDao);
        registerDao(Profile.class, profileDao);
        registerDao(ProfileElement.class, profileElementDao);
        registerDao(ProfileGroup.class, profileGroupDao);
        registerDao(Project.class, projectDao);
        registerDao(ProjectGroup.class, projectGroupDao);
        registerDao(ProjectItem.class, projectItemDao);
        registerDao(Settings.class, settingsDao);
    }

    public void clear() {
        // Drops only cached objects; stored rows are untouched, and later loads read fresh from
        // the database.
        addressDaoConfig.clearIdentityScope();
        colorDaoConfig.clearIdentityScope();
        materialDaoConfig.clearIdentityScope();
        profileDaoConfig.clearIdentityScope();
        profileElementDaoConfig.clearIdentityScope();
        profileGroupDaoConfig.clearIdentityScope();
        projectDaoConfig.clearIdentityScope();
        projectGroupDaoConfig.clearIdentityScope();
        projectItemDaoConfig.clearIdentityScope();
        settingsDaoConfig.clearIdentityScope();
    }

    public AddressDao getAddressDao() {
        return addressDao;
    }

    public ColorDao getColorDao() {
        return colorDao;
    }

    public MaterialDao getMaterialDao() {
        return materialDao;
    }

    public ProfileDao getProfileDao() {
        return profileDao;
    }

    public ProfileElementDao getProfileElementDao() {
        return profileElementDao;
    }

    public ProfileGroupDao getProfileGroupDao() {
        return profileGroupDao;
    }

    public ProjectDao getProjectDao() {
        return projectDao;
    }

    public ProjectGroupDao getProjectGroupDao() {
        return projectGroupDao;
    }

    public ProjectItemDao getProjectItemDao() {
        return projectItemDao;
    }

    public SettingsDao getSettingsDao() {
        return settingsDao;
    }

}
