/*
 * Stores and reads profiles with their elements, profile groups, projects with their items,
 * project groups, colors, materials, addresses and settings through greenDAO, converting between
 * stored entities and the app's model objects with GarnotoHelpers. Each save method follows one
 * upsert rule: load by the model's id, update if a row exists, otherwise insert, then rebuild the
 * model from the entity so a newly assigned key reaches the caller. Methods open a new DaoSession
 * on the one writable database. Copy methods insert each new parent row before its children so the
 * children can point at its key, while delete methods remove child rows before the parent row.
 * Settings are pushed into GarnotoApplication.settings whenever they are saved or first created.
 */
package app.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import ch.obralix.garnoto.GarnotoApplication;
import ch.obralix.garnoto.entities.Address;
import ch.obralix.garnoto.entities.Color;
import ch.obralix.garnoto.entities.DaoMaster;
import ch.obralix.garnoto.entities.DaoSession;
import ch.obralix.garnoto.entities.Material;
import ch.obralix.garnoto.entities.Profile;
import ch.obralix.garnoto.entities.ProfileDao;
import ch.obralix.garnoto.entities.ProfileElement;
import ch.obralix.garnoto.entities.ProfileGroup;
import ch.obralix.garnoto.entities.Project;
import ch.obralix.garnoto.entities.ProjectDao;
import ch.obralix.garnoto.entities.ProjectGroup;
import ch.obralix.garnoto.entities.ProjectItem;
import ch.obralix.garnoto.entities.Settings;
import ch.obralix.garnoto.fragments.R;

import app.db.DbHelper;
import app.export.ItemTypeResolver;
import app.garnoto.helpers.GarnotoHelpers;
import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.query.QueryBuilder;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Used as a process-wide singleton through getInstance. The public static fields hold the
 * application context and the last database handle opened, and every instance shares them.
 */
public class ProjectRepository
{
    /**
     * Taken from GarnotoApplication.appContext by the constructor. openSession and the copy-of
     * labels read it, so the application context must be set before the first repository is built.
     */
    public static Context appContext;

    /**
     * Overwritten by every openSession call with the helper's writable database.
     */
    public static SQLiteDatabase database;

    /**
     * Created lazily by getInstance. saveSettings and getSettings go through it to reload the
     * application's settings.
     */
    public  static ProjectRepository instance;

    // One helper per repository; it keeps its writable database open for every session.
    private DbHelper helper;

    // constructors
    //
    public ProjectRepository()
    {
        // Every later openSession call builds its helper from this context.
        appContext = GarnotoApplication.appContext;
    }

    /**
     * Builds the repository on the first call and returns that same object on every later call.
     */
    public static ProjectRepository getInstance()
    {
        if (null == instance)
        {
            instance = new ProjectRepository();
        }

        return instance;
    }

    /**
     * Upsert: loads the row for aData.id, copies every field onto a fresh Address, then updates
     * when the row exists and inserts otherwise. The fresh entity carries all columns, so a field
     * left null in aData is written as null over the stored value. The result is rebuilt from the
     * entity and carries any key assigned on insert.
     */
    public AddressData saveAddress(AddressData aData)
    {
        // save address
        AbstractDao addressDao = openSession().getAddressDao();
        // The old row is loaded only to choose between update and insert; none of its values are
        // merged into itemNew.
        Address itemOld = (Address) addressDao.load(aData.id);
        Address itemNew = new Address();

        // details
        itemNew.setId(aData.id);
        itemNew.setName(aData.name);
        itemNew.setCompany(aData.company);
        itemNew.setStreet(aData.street);
        itemNew.setStreetNumber(aData.streetNumber);
        itemNew.setZipCode(aData.zipCode);
        itemNew.setCity(aData.city);
        itemNew.setEmail(aData.email);
        itemNew.setPhone(aData.phone);
        itemNew.setFax(aData.fax);

		// save
        if (itemOld != null)
		{
			addressDao.update(itemNew);
		}
		else
		{
			addressDao.insert(itemNew);
		}
		
		AddressData ret = GarnotoHelpers.toAddressModel(itemNew);

		return ret;
    }

    /**
     * Same upsert as saveAddress, for a color. The returned ColorInfo is filled from the entity
     * after saving, so its id is the stored key, including one assigned on insert.
     */
    public ColorInfo saveColor(ColorInfo aData)
    {
        // save color
        AbstractDao colorDao = openSession().getColorDao();
        Color colorOld = (Color) colorDao.load(aData.id);
        Color colorNew = new Color();

        // details
        colorNew.setId(aData.id);
        colorNew.setColorName(aData.name);

		// save
        if (colorOld != null)
		{
			colorDao.update(colorNew);
		}
		else
		{
			colorDao.insert(colorNew);
		}
		
		ColorInfo ret = new ColorInfo();
        ret.id = colorNew.getId();
        ret.name = colorNew.getColorName();

		return ret;
    }

    /**
     * Same upsert for a material, keyed by refId. The returned Reference carries the stored key
     * and name.
     */
    public Reference saveMaterial(Reference aData)
    {
        // save material
        AbstractDao materialDao = openSession().getMaterialDao();
        Material materialOld = (Material) materialDao.load(aData.refId);
        Material materialNew = new Material();

        // details
        materialNew.setId(aData.refId);
        materialNew.setMaterialName(aData.refName);

		// save
        if (materialOld != null)
		{
			materialDao.update(materialNew);
		}
		else
		{
			materialDao.insert(materialNew);
		}
		
		Reference ret = new Reference();
        ret.refId = materialNew.getId();
        ret.refName = materialNew.getMaterialName();

		return ret;
    }

    /**
     * Same upsert rule. Fields are paired by this mapping, not by name: selected is stored as
     * IsFavorite. toProfileModel must read each field back from the column it is stored in.
     */
    public Annotation saveProfile(Annotation aModel)
    {
        // save profile
        AbstractDao profileDao = openSession().getProfileDao();
        // As in the other save methods, the stored row only decides update or insert. Every column
        // is then written from aModel.
        Profile profileOld = (Profile) profileDao.load(aModel.elementId);
        Profile profileNew = new Profile();

        // details
        profileNew.setId(aModel.elementId);
        profileNew.setProfileName(aModel.label);
        profileNew.setCreatedDate(aModel.createdAt);
        profileNew.setLastModifiedDate(aModel.modifiedAt);
        profileNew.setIsFavorite(aModel.selected);
        profileNew.setIsComplete(aModel.getComplete());
        profileNew.setIsMutable(aModel.mutable);
        profileNew.setIsMetric(aModel.metric);
        profileNew.setIsTapered(aModel.tapered);
        profileNew.setParentProfileGroupId(aModel.folderId);
        profileNew.setNote(aModel.note);
        profileNew.setColorSide(aModel.colorSide);

        // save
        if (profileOld != null)
        {
            profileDao.update(profileNew);
        }
        else
        {
            profileDao.insert(profileNew);
        }

        // return with id set
        return GarnotoHelpers.toProfileModel(profileNew);
    }

    /**
     * Upsert for one profile element, keyed by pointId; profileId links it to its owning profile.
     * After saving, the parent profile is loaded in the same session and refreshed.
     */
    public Point2 saveProfileElement(Point2 model)
    {
        // save profile element
        DaoSession session = openSession();
        AbstractDao dao = session.getProfileElementDao();
        ProfileElement itemOld = (ProfileElement) dao.load(model.pointId);
        ProfileElement itemNew = new ProfileElement();

        // details
        itemNew.setType(model.kind.ordinal());
        itemNew.setId(model.pointId);
        itemNew.setProfileId(model.profileId);

        itemNew.setSortOrder(model.sortOrder);
        itemNew.setNodeAngle(model.nodeAngle);

        itemNew.setNodeDimension(model.nodeDimension);
        itemNew.setNodeDimensionRear(model.nodeDimensionRear);
        itemNew.setNodeIsEndingDimension(model.endingDimension);

        itemNew.setRadius(model.radius);
        itemNew.setRadiusAngle(model.radiusAngle);
        itemNew.setRadiusNumSegments(model.radiusSegments);

        itemNew.setInitialPixelInputRatio(model.pixelInputRatio);

        itemNew.setViewX(model.viewX);
        itemNew.setViewY(model.viewY);
        itemNew.setViewRadius(model.viewRadius);

        itemNew.setHemSize(model.hemSize);
        itemNew.setHemType(model.hemType);

        // save
        if (itemOld != null)
        {
            dao.update(itemNew);
        }
        else
        {
            dao.insert(itemNew);
        }

        // return with id set
        Point2 modelNew = GarnotoHelpers.toProfileElementModel(itemNew);

        // refresh parent
        //
        AbstractDao relDao = session.getProfileDao();
        // The parent is looked up in the session that did the save, and refresh reloads its
        // columns from the database. If no profile has this id, the element is still saved and
        // only the refresh is skipped.
        Profile itemParent = (Profile) relDao.load(model.profileId);
        if (itemParent != null)
        {
            relDao.refresh(itemParent);
        }

        return modelNew;
    }

    /**
     * Upsert for a profile group. parentId is the key of the enclosing group; null means the group
     * has no parent group.
     */
    public ElementFolder saveProfileGroup(ElementFolder aModel)
    {
        // save profile group
        AbstractDao profileGroupDao = openSession().getProfileGroupDao();
        ProfileGroup profileGroupOld = (ProfileGroup) profileGroupDao.load(aModel.folderId);
        ProfileGroup profileGroupNew = new ProfileGroup();

        // details
        profileGroupNew.setId(aModel.folderId);
        profileGroupNew.setProfileGroupName(aModel.name);
        profileGroupNew.setLastModifiedDate(aModel.modifiedAt);
        profileGroupNew.setParentProfileGroupId(aModel.parentId);

        // save
        if (profileGroupOld != null)
        {
            profileGroupDao.update(profileGroupNew);
        }
        else
        {
            profileGroupDao.insert(profileGroupNew);
        }

        // return with id set
        ElementFolder elementsNew = GarnotoHelpers.toProfileGroupModel(profileGroupNew);

        return elementsNew;
    }

    /**
     * Upsert for a project. The model's createdAt is written to the LastModifiedDate column and
     * selected to IsFavorite, so toProjectModel must read them back from those columns.
     */
    public Sheet saveProject(Sheet aModel)
    {
        // save project
        AbstractDao projectDao = openSession().getProjectDao();
        Project projectOld = (Project) projectDao.load(aModel.sheetId);
        Project projectNew = new Project();

        // details
        projectNew.setId(aModel.sheetId);
        projectNew.setProjectName(aModel.title);
        projectNew.setLastModifiedDate(aModel.createdAt);
        projectNew.setIsFavorite(aModel.selected);
        projectNew.setParentProjectGroupId(aModel.parentId);

        // save
        if (projectOld != null)
        {
            projectDao.update(projectNew);
        }
        else
        {
            projectDao.insert(projectNew);
        }

        // return with id set
        Sheet ret = GarnotoHelpers.toProjectModel(projectNew);

        return ret;
    }

    /**
     * Upsert for a project group, the same as saveProfileGroup but for project folders. parentId
     * names the enclosing project group.
     */
    public SheetFolder saveProjectGroup(SheetFolder aModel)
    {
        // save project group
        AbstractDao projectGroupDao = openSession().getProjectGroupDao();
        ProjectGroup projectGroupOld = (ProjectGroup) projectGroupDao.load(aModel.folderId);
        ProjectGroup projectGroupNew = new ProjectGroup();

        // details
        projectGroupNew.setId(aModel.folderId);
        projectGroupNew.setProjectGroupName(aModel.name);
        projectGroupNew.setLastModifiedDate(aModel.modifiedAt);
        projectGroupNew.setParentProjectGroupId(aModel.parentId);

        // save
        if (projectGroupOld != null)
        {
            projectGroupDao.update(projectGroupNew);
        }
        else
        {
            projectGroupDao.insert(projectGroupNew);
        }

        // return with id set
        SheetFolder elementsNew = GarnotoHelpers.toProjectGroupModel(projectGroupNew);

        return elementsNew;
    }

    /**
     * Same upsert rule for a project item; projectId is the owning project.
     */
    public Row saveProjectItem(Row item)
    {
        // save project item
        DaoSession session = openSession();
        AbstractDao dao = session.getProjectItemDao();
        ProjectItem itemOld = (ProjectItem) dao.load(item.rowId);
        ProjectItem itemNew = new ProjectItem();

        // details
        itemNew.setId(item.rowId);
        itemNew.setAddedDate(item.date);
        itemNew.setLength(item.length);
        itemNew.setMaterial(item.material);
        itemNew.setQuantity(item.quantity);
        itemNew.setThickness(item.thickness);
        itemNew.setProjectId(item.projectId);
        itemNew.setColor(item.color);

        // A null profileId leaves ProfileId at the new entity's default instead of calling the
        // setter.
        if (null != item.profileId)
        {
            itemNew.setProfileId(item.profileId);
        }

        // save
        if (itemOld != null)
        {
            dao.update(itemNew);
        }
        else
        {
            dao.insert(itemNew);
        }

        // return with id set
        Row modelNew = GarnotoHelpers.toProjectItemModel(itemNew);

        // refresh parent
        //
        AbstractDao relDao = session.getProjectDao();
        // A row whose projectId names no project is still saved; only the refresh is skipped.
        Project itemParent = (Project) relDao.load(item.projectId);
        if (itemParent != null)
        {
            relDao.refresh(itemParent);
        }

        return modelNew;
    }

    /**
     * Upsert for the settings row. The returned model comes from the saved entity, while
     * GarnotoApplication.settings is reread from the database through getSettings.
     */
    public SyncRecord saveSettings(SyncRecord aModel)
    {
        // save settings
        AbstractDao settingsDao = openSession().getSettingsDao();
        Settings settingsOld = (Settings) settingsDao.load(aModel.id);
        Settings settingsNew = new Settings();

        // details
        settingsNew.setId(aModel.id);
        settingsNew.setIsTapered(aModel.tapered);
        settingsNew.setIsMetric(aModel.metric);
        settingsNew.setUserAddressId(aModel.addressId);

        // save
        if (settingsOld != null)
        {
            settingsDao.update(settingsNew);
        }
        else
        {
            settingsDao.insert(settingsNew);
        }

        // return with id set
        SyncRecord ret = GarnotoHelpers.toSettingsModel(settingsNew);

        // Reload the settings into the application.
        Context context = GarnotoApplication.appContext;
        GarnotoApplication.settings = getInstance().getSettings();

        return ret;
    }

    // Project repository
    //

    public final LinkedList<Folder> flattenTree(LinkedList<? extends Folder> roots, int depth)
    {
        // Depth is raised before use, so a top-level call with depth 0 marks the roots with order
        // 1. Example: roots A (with child B) and C, depth 0, give the list A, B, C with orders 1,
        // 2, 1; each folder is followed by all of its descendants.
        depth++;
        LinkedList<Folder> allFolders = new LinkedList<Folder>();

        for (Folder folder : roots)
        {
            // setOrder changes the folders that were passed in; the returned list holds those same
            // objects.
            folder.setOrder(depth);
            allFolders.add(folder);

            // getSubfolders must not return null. An empty list ends the recursion for that
            // branch.
            LinkedList<? extends Folder> subfolders = folder.getSubfolders();
            allFolders.addAll(flattenTree(subfolders, depth));
        }

        return allFolders;
    }

    /**
     * Creates one unnamed, non-favourite project with no parent group. Then, for each given
     * profile, it makes a copy that is not mutable, in the same folder and with the same label,
     * and a project item with null length, material, quantity, thickness and color that points at
     * that copy. Returns the project after a final saveProject.
     */
    public Sheet createProjectFromProfiles(List<Annotation> models)
    {
        Date dateNow = new Date();

        // create new project
        //
        AbstractDao projectDao = openSession().getProjectDao();
        // The id is null here, so the insert branch is the one expected to run. Insert assigns the
        // key that modelProject then carries.
        Project projectOld = (Project) projectDao.load(null);
        Project projectNew = new Project();

        // details
        projectNew.setId(null);
        projectNew.setProjectName(null);
        projectNew.setLastModifiedDate(dateNow);
        projectNew.setIsFavorite(false);
        projectNew.setParentProjectGroupId(null);

        // save
        if (projectOld != null)
        {
            projectDao.update(projectNew);
        }
        else
        {
            projectDao.insert(projectNew);
        }

        // modelProject holds the new project's key; each item below uses it as its project id.
        Sheet modelProject = GarnotoHelpers.toProjectModel(projectNew);

        // Copy each profile into its own folder and create a project item for each copy.
        for (Annotation modelProjectItem : models)
        {
            // profile
            //
            Annotation modelProfileCopy = copyProfile(modelProjectItem, modelProjectItem.folderId, false);

            // project item
            //
            Long folderId = modelProject.sheetId;
            // folderId is the new project's key, not a folder. profileId is the copy's key, so the
            // item refers to the copy rather than the source profile, and later edits of the
            // source do not reach the item.
            Long profileId = modelProfileCopy.elementId;
            Date addedDate = new Date();

            DaoSession session = openSession();
            AbstractDao dao = session.getProjectItemDao();
            ProjectItem itemOld = (ProjectItem) dao.load(null);
            ProjectItem itemNew = new ProjectItem();

            // details
            itemNew.setId(null);
            itemNew.setAddedDate(addedDate);
            itemNew.setLength(null);
            itemNew.setMaterial(null);
            itemNew.setQuantity(null);
            itemNew.setThickness(null);
            itemNew.setProjectId(folderId);
            itemNew.setColor(null);

            if (null != profileId)
            {
                itemNew.setProfileId(profileId);
            }

            // save
            if (itemOld != null)
            {
                dao.update(itemNew);
            }
            else
            {
                dao.insert(itemNew);
            }

            GarnotoHelpers.toProjectItemModel(itemNew);

            // refresh parent
            //
            AbstractDao relDao = session.getProjectDao();
            Project itemParent = (Project) relDao.load(folderId);
            if (itemParent != null)
            {
                relDao.refresh(itemParent);
            }
        }

        // saveProject finds the row inserted above and takes the update branch. It rewrites the
        // same fields and returns a model rebuilt from the entity.
        return saveProject(modelProject);
    }

    /**
     * Deletes a profile's elements one at a time, then the profile row by key, then both cached
     * images stored for its id. A null profile is ignored, so deleteProjectItem can pass an item
     * that has no profile. No project item is changed here.
     */
    public final void deleteProfile(Profile profile)
    {
        if (profile == null)
        {
            return;
        }

        // get relation
        AbstractDao profileDao = openSession().getProfileDao();

        // remove elements
        for (ProfileElement element : profile.getElements())
        {
            if (element == null)
            {
                continue;
            }

            openSession().getProfileElementDao().delete(element);
        }

        // The element rows are removed first, so none is left pointing at a profile key that no
        // longer exists.
        profileDao.deleteByKey(profile.getId());

        // remove cached images
        Long idElement = profile.getId();
        // Both cached image variants for the id are removed, the same two that copyProfile copies.
        GarnotoHelpers.deleteCachedImage(idElement, false);
        GarnotoHelpers.deleteCachedImage(idElement, true);
    }

    /**
     * Recursive: this group's profiles, then each subgroup, then the group row, so children are
     * deleted before their parent. Hidden profile copies of project rows stay with their rows.
     * Recursion depth equals the nesting depth of groups.
     */
    public final void deleteProfileGroup(ProfileGroup group)
    {
        if (group == null)
        {
            return;
        }

        // get relations
        AbstractDao groupDao = openSession().getProfileGroupDao();

        // remove profiles
        for (Profile profile : group.getProfiles())
        {
            // A profile whose IsMutable is false is not deleted. It keeps its ParentProfileGroupId
            // even after the group row is removed below.
            if (profile.getIsMutable())
                deleteProfile(profile);
        }

        // remove subfolders
        for (ProfileGroup subfolder : group.getProfileGroups())
        {
            deleteProfileGroup(subfolder);
        }

        groupDao.deleteByKey(group.getId());
    }

    /**
     * Deletes every item of the project through deleteProjectItem, each together with its profile,
     * then the project row. A null project is ignored.
     */
    public final void deleteProject(Project project)
    {
        if (project == null)
        {
            return;
        }

        // get relations
        AbstractDao projectDao = openSession().getProjectDao();

        // remove project items
        for (ProjectItem item : project.getProjectItem())
        {
            deleteProjectItem(item);
        }

        projectDao.deleteByKey(project.getId());
    }

    /**
     * Deletes the group's projects, then its subgroups recursively, then the group row, so every
     * child row goes before its parent. A null group is ignored.
     */
    public final void deleteProjectGroup(ProjectGroup group)
    {
        if (group == null)
        {
            return;
        }

        // get relations
        AbstractDao groupDao = openSession().getProjectGroupDao();

        // remove projects
        for (Project project : group.getProjects())
        {
            deleteProject(project);
        }

        // remove subfolders
        for (ProjectGroup subfolder : group.getProjectGroups())
        {
            deleteProjectGroup(subfolder);
        }

        groupDao.deleteByKey(group.getId());
    }

    /**
     * Deletes the item's profile together with that profile's elements and cached images, then the
     * item row. A null item is ignored. If getProfile returns null, deleteProfile skips it and
     * only the item row is removed.
     */
    public final void deleteProjectItem(ProjectItem item)
    {
        if (item == null)
        {
            return;
        }

        // get relations
        AbstractDao itemDao = openSession().getProjectItemDao();

        // remove profile
        Profile profile = item.getProfile();
        deleteProfile(profile);

        // remove project item
        itemDao.deleteByKey(item.getId());
    }

    /**
     * Inserts a new profile from the source's fields, copies every source element under the new
     * key, copies both cached images and saves the profile again. isNewProfile sets the mutable
     * flag and decides whether the copy-of prefix may be added. createdAt is not copied from the
     * source.
     */
    public final Annotation copyProfile(Annotation modelSourceProfile, Long folderId, boolean isNewProfile)
    {
        Annotation modelNewProfile = new Annotation();

        if (isNewProfile)
        {
            // The prefix is added only for a mutable copy that lands in the source's own folder.
            // Example: a source in folder 5 with target 5 gets the copy_of resource text before
            // its label, while target 7 keeps the label; a source with no folder and a null target
            // also gets the prefix.
            if (
                    (modelSourceProfile.folderId == null && folderId == null)
                    ||(folderId != null && folderId.equals(modelSourceProfile.folderId))
                    )
            {
                modelNewProfile.label = appContext.getResources().getString(R.string.copy_of) + modelSourceProfile.label;
            }
            else
            {
                modelNewProfile.label = modelSourceProfile.label;
            }
        }
        else
        {
            modelNewProfile.label = modelSourceProfile.label;
        }

        modelNewProfile.modifiedAt = new Date();
        // The target folder, which may differ from the source's folder.
        modelNewProfile.folderId = folderId;

        modelNewProfile.setComplete(modelSourceProfile.getComplete());
        modelNewProfile.selected = modelSourceProfile.selected;
        // A copy made for a project row (isNewProfile false) is stored as not mutable, so
        // listRootProfiles and deleteProfileGroup skip it.
        modelNewProfile.mutable = isNewProfile;
        modelNewProfile.tapered = modelSourceProfile.tapered;
        modelNewProfile.metric = modelSourceProfile.metric;

        modelNewProfile.note = modelSourceProfile.note;
        modelNewProfile.colorSide = modelSourceProfile.colorSide;

        // This first save inserts the profile, so its new key exists before any element refers to
        // it.
        modelNewProfile = saveProfile(modelNewProfile);

        // element
        //
        for (Point2 modelSourceElement : modelSourceProfile.points)
        {
            // modelSourceProfile.points must not be null. Each element gets a null id so it is
            // inserted as a new row under the copy's key; sort order and geometry are copied
            // unchanged.
            Long profileId = modelNewProfile.elementId;

            // save profile element
            DaoSession session = openSession();
            AbstractDao dao = session.getProfileElementDao();
            ProfileElement itemOld = (ProfileElement) dao.load(null);
            ProfileElement itemNew = new ProfileElement();

            // details
            itemNew.setType(modelSourceElement.kind.ordinal());
            itemNew.setId(null);
            itemNew.setProfileId(profileId);
            itemNew.setSortOrder(modelSourceElement.sortOrder);
            itemNew.setNodeAngle(modelSourceElement.nodeAngle);
            itemNew.setNodeDimension(modelSourceElement.nodeDimension);
            itemNew.setNodeDimensionRear(modelSourceElement.nodeDimensionRear);
            itemNew.setNodeIsEndingDimension(modelSourceElement.endingDimension);
            itemNew.setRadius(modelSourceElement.radius);
            itemNew.setRadiusAngle(modelSourceElement.radiusAngle);
            itemNew.setRadiusNumSegments(modelSourceElement.radiusSegments);
            itemNew.setInitialPixelInputRatio(modelSourceElement.pixelInputRatio);
            itemNew.setViewX(modelSourceElement.viewX);
            itemNew.setViewY(modelSourceElement.viewY);
            itemNew.setViewRadius(modelSourceElement.viewRadius);
            itemNew.setHemSize(modelSourceElement.hemSize);
            itemNew.setHemType(modelSourceElement.hemType);

            // save
            if (itemOld != null)
            {
                dao.update(itemNew);
            }
            else
            {
                dao.insert(itemNew);
            }

            GarnotoHelpers.toProfileElementModel(itemNew);

            // refresh parent
            //
            AbstractDao relDao = session.getProfileDao();
            Profile itemParent = (Profile) relDao.load(profileId);
            if (itemParent != null)
            {
                relDao.refresh(itemParent);
            }
        }

        // The cached images are copied from the source key to the new key for both variants.
        GarnotoHelpers.copyCachedImage(modelSourceProfile.elementId, modelNewProfile.elementId, false);
        GarnotoHelpers.copyCachedImage(modelSourceProfile.elementId, modelNewProfile.elementId, true);

        // save again
        modelNewProfile = saveProfile(modelNewProfile);

        return modelNewProfile;
    }

    /**
     * Deep copy of a profile group under folderIdParent; a null source returns null. The new group
     * row is inserted first so its key can be the parent of the copied profiles and subgroups.
     */
    public ElementFolder copyProfileGroup(ElementFolder modelSourceGroup, Long folderIdParent)
    {
        if (modelSourceGroup == null)
        {
            return null;
        }

        String profileGroupName;

        // Same prefix rule as in copyProfile. Nested profiles and subgroups are copied into the
        // new group, whose fresh key differs from their source parent, so in practice only the top
        // group gains the prefix.
        if (
                (modelSourceGroup.parentId == null && folderIdParent == null)
                        || (folderIdParent != null && folderIdParent.equals(modelSourceGroup.parentId))
                )
        {
            profileGroupName = appContext.getResources().getString(R.string.copy_of) + modelSourceGroup.name;
        }
        else
        {
            profileGroupName = modelSourceGroup.name;
        }

        Date dateNow = new Date();

        // save profile group
        AbstractDao profileGroupDao = openSession().getProfileGroupDao();
        ProfileGroup profileGroupOld = (ProfileGroup) profileGroupDao.load(null);
        ProfileGroup profileGroupNew = new ProfileGroup();

        // details
        profileGroupNew.setId(null);
        profileGroupNew.setProfileGroupName(profileGroupName);
        profileGroupNew.setLastModifiedDate(dateNow);
        profileGroupNew.setParentProfileGroupId(folderIdParent);

        // save
        if (profileGroupOld != null)
        {
            profileGroupDao.update(profileGroupNew);
        }
        else
        {
            profileGroupDao.insert(profileGroupNew);
        }

        // return with id set
        ElementFolder modelNewGroup = GarnotoHelpers.toProfileGroupModel(profileGroupNew);

        // profiles
        for (Annotation modelSourceProfile : modelSourceGroup.elements)
        {
            // These copies are mutable (isNewProfile true), even when the source profile was not.
            copyProfile(modelSourceProfile, modelNewGroup.folderId, true);
        }

        // subfolders
        for (ElementFolder modelSourceSubfolder : modelSourceGroup.subfolders)
        {
            copyProfileGroup(modelSourceSubfolder, modelNewGroup.folderId);
        }

        // The final save updates the row inserted above and returns its model.
        return saveProfileGroup(modelNewGroup);
    }

    /**
     * Deep copy of a project under folderIdParent, with the same copy-of naming rule as the
     * groups. modelSourceProject must not be null, and every row's profileId must name an existing
     * profile: getProfile returns null otherwise and copyProfile dereferences it.
     */
    public Sheet copyProject(Sheet modelSourceProject, Long folderIdParent)
    {
        // The title gets the copy-of prefix only when the target parent equals the source's
        // parent, both null included. The favourite flag is carried over from the source.
        String title;
        if (
                (modelSourceProject.parentId == null && folderIdParent == null)
                        || (folderIdParent != null && folderIdParent.equals(modelSourceProject.parentId))
                )
        {
            title = appContext.getResources().getString(R.string.copy_of) + modelSourceProject.title;
        }
        else
        {
            title = modelSourceProject.title;
        }

        Date dateNow = new Date();
        boolean isFavorite = modelSourceProject.selected;

        // save project
        AbstractDao projectDao = openSession().getProjectDao();
        Project projectOld = (Project) projectDao.load(null);
        Project projectNew = new Project();

        // details
        projectNew.setId(null);
        projectNew.setProjectName(title);
        projectNew.setLastModifiedDate(dateNow);
        projectNew.setIsFavorite(isFavorite);
        projectNew.setParentProjectGroupId(folderIdParent);

        // save
        if (projectOld != null)
        {
            projectDao.update(projectNew);
        }
        else
        {
            projectDao.insert(projectNew);
        }

        // return with id set
        Sheet modelNewProject = GarnotoHelpers.toProjectModel(projectNew);

        // project items and profiles
        for (Row modelProjectItem : modelSourceProject.rows)
        {
            Long folderId = modelNewProject.sheetId;
            Date addedDate = new Date();
            Double length = modelProjectItem.length;
            String material = modelProjectItem.material;
            Integer quantity = modelProjectItem.quantity;
            Double thickness = modelProjectItem.thickness;
            String color = modelProjectItem.color;
            // Each row's profile is looked up by id and copied, so the new row references its own
            // copy. Deleting either project later leaves the other project's profiles in place.
            Annotation modelProfileSource = getProfile(modelProjectItem.profileId);
            // The profile copy stays in the source profile's folder, keeps its label and is stored
            // with visible false. A row without a stored profile is copied without one.
            Annotation modelProfileNew = modelProfileSource == null ? null : copyProfile(modelProfileSource, modelProfileSource.folderId, false);
            Long profileId = modelProfileNew == null ? null : modelProfileNew.elementId;

            // save project item
            DaoSession session = openSession();
            AbstractDao dao = session.getProjectItemDao();
            ProjectItem itemOld = (ProjectItem) dao.load(null);
            ProjectItem itemNew = new ProjectItem();

            // details
            itemNew.setId(null);
            itemNew.setAddedDate(addedDate);
            itemNew.setLength(length);
            itemNew.setMaterial(material);
            itemNew.setQuantity(quantity);
            itemNew.setThickness(thickness);
            itemNew.setProjectId(folderId);
            itemNew.setColor(color);

            if (null != profileId)
            {
                itemNew.setProfileId(profileId);
            }

            // save
            if (itemOld != null)
            {
                dao.update(itemNew);
            }
            else
            {
                dao.insert(itemNew);
            }

            GarnotoHelpers.toProjectItemModel(itemNew);

            // refresh parent
            //
            AbstractDao relDao = session.getProjectDao();
            Project itemParent = (Project) relDao.load(folderId);
            if (itemParent != null)
            {
                relDao.refresh(itemParent);
            }
        }

        // The project row already exists, so saveProject updates it and returns a fresh model.
        return saveProject(modelNewProject);
    }

    /**
     * Deep copy of a project group in the same order as copyProfileGroup: insert the new group,
     * copy its projects and subgroups under the new key, then save the group again. A null source
     * returns null.
     */
    public SheetFolder copyProjectGroup(SheetFolder modelSourceGroup, Long folderIdParent)
    {
        if (modelSourceGroup == null)
        {
            return null;
        }

        String projectGroupName;

        if (
                (modelSourceGroup.parentId == null && folderIdParent == null)
                        || (folderIdParent != null && folderIdParent.equals(modelSourceGroup.parentId))
                )
        {
            projectGroupName = appContext.getResources().getString(R.string.copy_of) + modelSourceGroup.name;
        }
        else
        {
            projectGroupName = modelSourceGroup.name;
        }

        Date dateNow = new Date();

        // save project group
        AbstractDao projectGroupDao = openSession().getProjectGroupDao();
        ProjectGroup projectGroupOld = (ProjectGroup) projectGroupDao.load(null);
        ProjectGroup projectGroupNew = new ProjectGroup();

        // details
        projectGroupNew.setId(null);
        projectGroupNew.setProjectGroupName(projectGroupName);
        projectGroupNew.setLastModifiedDate(dateNow);
        projectGroupNew.setParentProjectGroupId(folderIdParent);

        // save
        if (projectGroupOld != null)
        {
            projectGroupDao.update(projectGroupNew);
        }
        else
        {
            projectGroupDao.insert(projectGroupNew);
        }

        // return with id set
        SheetFolder modelNewGroup = GarnotoHelpers.toProjectGroupModel(projectGroupNew);

        // projects
        for (Sheet modelSourceProject : modelSourceGroup.sheets)
        {
            // The new group's freshly assigned key does not match a source project's parentId, so
            // the copied projects keep their titles.
            copyProject(modelSourceProject, modelNewGroup.folderId);
        }

        // subfolders
        for (SheetFolder modelSourceSubfolder : modelSourceGroup.subfolders)
        {
            copyProjectGroup(modelSourceSubfolder, modelNewGroup.folderId);
        }

        return saveProjectGroup(modelNewGroup);
    }

    /*
    * Get all colors from database and return them as list.
    *
    * @return The colors info data list.
    */
    public LinkedList<ColorInfo> getAllColors()
    {
        // get relation
        AbstractDao colorDao = openSession().getColorDao();

        // get colors
        List<Color> list = colorDao.loadAll();
        LinkedList<ColorInfo> ret = new LinkedList<ColorInfo>();
        // An empty table gives an empty list, never null.
        for (Color item : list)
        {
            ColorInfo itemOut = new ColorInfo();
            itemOut.id = item.getId();
            itemOut.name = item.getColorName();

            ret.add(itemOut);
        }

        return ret;
    }

    /**
     * Maps every material row to a Reference of id and name, in loadAll order; an empty table
     * gives an empty list.
     */
    public LinkedList<Reference> getAllMaterials()
    {
        // get relation
        AbstractDao materialDao = openSession().getMaterialDao();

        // get materials
        List<Material> list = materialDao.loadAll();
        LinkedList<Reference> ret = new LinkedList<Reference>();
        for (Material item : list)
        {
            Reference itemOut = new Reference();
            itemOut.refId = item.getId();
            itemOut.refName = item.getMaterialName();

            ret.add(itemOut);
        }

        return ret;
    }

    /**
     * Returns mutable profiles that belong to no group, favourites first and then the most
     * recently modified first. The IsMutable filter leaves out the copies owned by project rows.
     */
    public LinkedList<Annotation> listRootProfiles()
    {
        // get relation
        AbstractDao dao = openSession().getProfileDao();

        // get dto
        LinkedList<Annotation> ret = new LinkedList<Annotation>();
        QueryBuilder qb = dao.queryBuilder();

        qb.where(
                ProfileDao.Properties.IsMutable.eq(Boolean.TRUE),
                ProfileDao.Properties.ParentProfileGroupId.isNull()
        );

        qb.orderDesc(ProfileDao.Properties.IsFavorite);
        qb.orderDesc(ProfileDao.Properties.LastModifiedDate);
        List<Profile> list = (List<Profile>) qb.build().list();

        for (Profile item : list)
        {
            Annotation items = GarnotoHelpers.toProfileModel(item);
            ret.add(items);
        }

        return ret;
    }

    /**
     * Returns projects without a group, favourites first, then the most recently modified first.
     * Unlike listRootProfiles, there is no further filter.
     */
    public LinkedList<Sheet> listRootProjects()
    {
        // get relation
        AbstractDao dao = openSession().getProjectDao();

        // get dto
        LinkedList<Sheet> ret = new LinkedList<Sheet>();
        QueryBuilder qb = dao.queryBuilder();

        qb.where(
                ProjectDao.Properties.ParentProjectGroupId.isNull()
        );

        qb.orderDesc(ProjectDao.Properties.IsFavorite);
        qb.orderDesc(ProjectDao.Properties.LastModifiedDate);
        List<Project> list = (List<Project>) qb.build().list();

        for (Project item : list)
        {
            Sheet items = GarnotoHelpers.toProjectModel(item);
            ret.add(items);
        }

        return ret;
    }

    /**
     * Returns null when no profile has this id; copyProject uses that to copy a row without a
     * profile.
     */
    public Annotation getProfile(Long id)
    {
        // get relation
        AbstractDao dao = openSession().getProfileDao();

        // get dto
        Profile modelOld = (Profile) dao.load(id);

        if (modelOld == null)
        {
            return null;
        }

        Annotation ret = GarnotoHelpers.toProfileModel(modelOld);

        return ret;
    }

    /**
     * Returns null when no group has this id, otherwise the model built by toProfileGroupModel.
     */
    public ElementFolder getProfileGroup(Long id)
    {
        // get relation
        AbstractDao dao = openSession().getProfileGroupDao();

        // get dto
        ProfileGroup modelOld = (ProfileGroup) dao.load(id);

        if (modelOld == null)
        {
            return null;
        }

        ElementFolder ret = GarnotoHelpers.toProfileGroupModel(modelOld);

        return ret;
    }

    /**
     * Returns null when no project has this id.
     */
    public Sheet getProject(Long id)
    {
        // get relation
        AbstractDao dao = openSession().getProjectDao();

        // get dto
        Project modelOld = (Project) dao.load(id);

        if (modelOld == null)
        {
            return null;
        }

        Sheet ret = GarnotoHelpers.toProjectModel(modelOld);

        return ret;
    }

    /**
     * Returns null when no project group has this id.
     */
    public SheetFolder getProjectGroup(Long id)
    {
        // get relation
        AbstractDao dao = openSession().getProjectGroupDao();

        // get dto
        ProjectGroup modelOld = (ProjectGroup) dao.load(id);

        if (modelOld == null)
        {
            return null;
        }

        SheetFolder ret = GarnotoHelpers.toProjectGroupModel(modelOld);

        return ret;
    }

    /**
     * Returns null when no project item has this id.
     */
    public Row getProjectItem(Long id)
    {
        // get relation
        AbstractDao dao = openSession().getProjectItemDao();

        // get dto
        ProjectItem modelOld = (ProjectItem) dao.load(id);

        if (modelOld == null)
        {
            return null;
        }

        Row ret = GarnotoHelpers.toProjectItemModel(modelOld);

        return ret;
    }

    /**
     * Returns the first settings row that loadAll yields. If none is stored, it inserts defaults
     * (not tapered, metric, no user address) and returns their model.
     */
    public SyncRecord getSettings()
    {
        SyncRecord ret = null;

        // get relation
        AbstractDao dao = openSession().getSettingsDao();

        // get dto
        List<Settings> list = dao.loadAll();

        // An empty result means no settings row exists yet, so the defaults below are created.
        if (list != null && list.size() > 0)
        {
            Settings modelOld = list.get(0);
            ret = GarnotoHelpers.toSettingsModel(modelOld);
        }
        else
        {
            // create default settings
            AbstractDao settingsDao = openSession().getSettingsDao();
            Settings settingsOld = (Settings) settingsDao.load(null);
            Settings settingsNew = new Settings();

            // details
            settingsNew.setId(null);
            settingsNew.setIsTapered(false);
            settingsNew.setIsMetric(true);
            settingsNew.setUserAddressId(null);

            // save
            if (settingsOld != null)
            {
                settingsDao.update(settingsNew);
            }
            else
            {
                settingsDao.insert(settingsNew);
            }

            ret = GarnotoHelpers.toSettingsModel(settingsNew);

            // Reload the settings into the application.
            Context context = GarnotoApplication.appContext;
            // The nested getSettings call now finds the inserted row and takes the first branch,
            // which leaves GarnotoApplication.settings alone; only this outer call sets it.
            GarnotoApplication.settings = getInstance().getSettings();
        }

        return ret;
    }

    // Shared
    //

    public final DaoSession openSession()
    {
        // The helper is made on the first call; later calls get its database that is still open.
        if (helper == null)
            helper = new DbHelper(appContext, "garnoto-db", null);
        // Each call builds a new DaoMaster and returns a new session on that database. Each
        // session has its own identity scope, so entities loaded through different calls are
        // separate objects.
        database = helper.getWritableDatabase();

        DaoMaster daoMaster = new DaoMaster(database);

        return daoMaster.newSession();
    }
    
    /**
     * Returns false when folderId is the id of descendant or of any folder below it, true
     * otherwise. The search is depth-first and stops at the first match. Both descendant's id and
     * folderId must be non-null, because both are unboxed. Example: folder 3 has child 4, which
     * has child 9; folderId 9 gives false and folderId 5 gives true.
     */
    public boolean isNotSelfOrDescendant(Folder descendant, Long folderId)
    {
    	if (descendant.getId().longValue() == folderId.longValue())
    	{
    		return false;
    	}
    	
        boolean ret = true;

    	for (Folder subfolder : descendant.getSubfolders())
    	{
    		ret = isNotSelfOrDescendant(subfolder, folderId);
            if (!ret)
            {
                break;
            }
    	}

    	return ret;
    }

    /**
     * Saves a model according to the kind ItemTypeResolver returns for its type: 0 profile, 1
     * profile group, 2 project, 3 project group. The result is the saved model with its key set.
     * Any other kind returns the input unchanged without saving. The model's runtime class must
     * match the cast for its kind.
     */
    public final Entity convertNode(Entity aModel)
    {
        int kind = ItemTypeResolver.resolve(aModel.getType());
        switch (kind)
        {
            case 0:
            {
                aModel = saveProfile((Annotation)aModel);
            }
            break;


            case 1:
            {
                aModel = saveProfileGroup((ElementFolder) aModel);
            }
            break;

            case 2:
            {
                aModel = saveProject((Sheet)aModel);
            }
            break;

            case 3:
            {
                aModel = saveProjectGroup((SheetFolder)aModel);
            }
            break;
        }

        return aModel;
    }
}
