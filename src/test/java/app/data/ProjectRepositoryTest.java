/*
 * Checks the repository's rules under Robolectric against the SQLite database of the test
 * application, one rule per test. Saving updates by id or inserts, and copies get the copy-of
 * prefix only in the same parent. Copying a profile or project group duplicates everything below
 * it, including elements, rows, profile copies and cached images. Deleting a group removes its
 * subtree and cached images, a group cannot move into its own subtree, root lists put favourites
 * first and then the newest, and settings start as one row mirrored in GarnotoApplication. Data is
 * built with the AppTestSupport helpers, and row counts are read straight from the DAOs through
 * session().
 */
package app.data;

import static ch.obralix.garnoto.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.export.TokenType;
import app.garnoto.helpers.GarnotoHelpers;
import ch.obralix.garnoto.GarnotoApplication;
import ch.obralix.garnoto.entities.DaoSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * The repository rules the list, project and settings screens rest on, on the real SQLite
 * database that GarnotoApplication's context opens.
 */
@RunWith(RobolectricTestRunner.class)
public class ProjectRepositoryTest {

    /**
     * JUnit creates a new test instance per test method, so each test gets its own repository from
     * freshRepository.
     */
    private final ProjectRepository repository = freshRepository();
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void saveUpdatesTheRowWithTheModelsIdAndInsertsOtherwise() {
        Annotation profile = profile("Eave", null, false, 1000);
        assertTrue(profile.elementId != null);
        // Captured to check at the end that every later repository call kept using this same open
        // connection.
        SQLiteDatabase opened = ProjectRepository.database;

        profile.label = "Ridge";
        profile.selected = true;
        profile.colorSide = 2;
        profile.tapered = true;
        // profile already has an id, so this save must update that row rather than insert one,
        // which is why the profile count stays 1.
        Annotation saved = repository.saveProfile(profile);

        assertEquals(profile.elementId, saved.elementId);
        Annotation loaded = repository.getProfile(profile.elementId);
        assertEquals("Ridge", loaded.label);
        assertTrue(loaded.selected);
        assertEquals(2, loaded.colorSide);
        assertTrue(loaded.tapered);
        assertEquals(1, session().getProfileDao().count());

        Reference steel = new Reference();
        steel.refName = "Steel";
        // steel has no id, so this save inserts it and returns the stored model with its id;
        // saving it again after the rename updates the same row.
        steel = repository.saveMaterial(steel);
        steel.refName = "Copper";
        repository.saveMaterial(steel);
        // The empty Reference is a second insert, giving two materials with the renamed one first.
        repository.saveMaterial(new Reference());
        assertEquals(2, repository.getAllMaterials().size());
        assertEquals("Copper", repository.getAllMaterials().getFirst().refName);
        // every call worked on the one connection the repository opened
        assertSame(opened, ProjectRepository.database);
        assertTrue(opened.isOpen());
    }

    @Test
    public void copiesAreNamedCopyOfOnlyInTheSameParent() {
        // copyOf is joined to the name with no separator, so Roof becomes copyOf + "Roof".
        String copyOf = context.getString(ch.obralix.garnoto.fragments.R.string.copy_of);
        ElementFolder roof = group("Roof", null);
        ElementFolder wall = group("Wall", null);
        Annotation eave = profile("Eave", roof.folderId, false, 1000);

        // Roof already sits at the root (null), so a copy there is prefixed; a copy into Wall
        // keeps the plain name.
        assertEquals(copyOf + "Roof", repository.copyProfileGroup(roof, null).name);
        assertEquals("Roof", repository.copyProfileGroup(roof, wall.folderId).name);
        assertEquals(copyOf + "Eave", repository.copyProfile(eave, roof.folderId, true).label);
        assertEquals("Eave", repository.copyProfile(eave, wall.folderId, true).label);

        // a copy made for a project row keeps the label and is hidden from the group's list
        Annotation rowCopy = repository.copyProfile(eave, roof.folderId, false);
        assertEquals("Eave", rowCopy.label);
        assertFalse(repository.getProfile(rowCopy.elementId).mutable);
        // The list holds the earlier prefixed copy and the original Eave; the copy placed in Wall
        // and the hidden row copy are both absent.
        assertEquals(Arrays.asList(copyOf + "Eave", "Eave"), labels(repository.getProfileGroup(roof.folderId).elements));

        Sheet barn = project("Barn", null, false, 1000);
        // Projects and project groups follow the same rule: a copy at the root is prefixed, and a
        // copy into Farm is not.
        assertEquals(copyOf + "Barn", repository.copyProject(barn, null).title);
        SheetFolder farm = projectGroup("Farm", null);
        assertEquals("Barn", repository.copyProject(barn, farm.folderId).title);
        assertEquals(copyOf + "Farm", repository.copyProjectGroup(farm, null).name);
    }

    @Test
    public void copyingAProfileGroupCopiesItsProfilesElementsImagesAndSubgroups() throws IOException {
        ElementFolder roof = group("Roof", null);
        ElementFolder gutter = group("Gutter", roof.folderId);
        Annotation eave = profileWithElements("Eave", roof.folderId);
        profile("Hook", gutter.folderId, false, 1000);
        // Writes a labelled cached image for Eave so the copy's image file can be checked for
        // existence and length.
        File image = cachedImage(eave.elementId, true);

        ElementFolder copy = repository.copyProfileGroup(repository.getProfileGroup(roof.folderId), null);

        ElementFolder loaded = repository.getProfileGroup(copy.folderId);
        Annotation eaveCopy = loaded.elements.getFirst();
        assertEquals("Eave", eaveCopy.label);
        // The copy is a new profile row, not a relink of the original.
        assertNotEquals(eave.elementId, eaveCopy.elementId);
        assertEquals(2, eaveCopy.points.size());
        Point2 node = eaveCopy.points.get(1);
        assertEquals(TokenType.NODE, node.kind);
        // viewY 20 is 20 * 1 from profileWithElements' second point, and the dimension, angle and
        // hem values are the ones set there for i == 1.
        assertEquals(Integer.valueOf(20), node.viewY);
        assertEquals(25.0, node.nodeDimension, 0.0);
        assertEquals(90.0, node.nodeAngle, 0.0);
        assertEquals(12.0, node.hemSize, 0.0);
        assertEquals(2, node.hemType);
        assertTrue(GarnotoHelpers.getCachedImageFile(context, eaveCopy.elementId, true).exists());
        // Equal lengths (4 bytes) show the file content was copied under the new id, not just an
        // empty file created.
        assertEquals(image.length(), GarnotoHelpers.getCachedImageFile(context, eaveCopy.elementId, true).length());

        ElementFolder gutterCopy = loaded.subfolders.getFirst();
        assertEquals("Gutter", gutterCopy.name);
        assertNotEquals(gutter.folderId, gutterCopy.folderId);
        assertEquals("Hook", gutterCopy.elements.getFirst().label);
        // the source tree is untouched
        assertEquals(1, repository.getProfileGroup(roof.folderId).subfolders.size());
    }

    @Test
    public void copyingAProjectCopiesItsRowsEachWithItsOwnProfile() {
        Annotation eave = profileWithElements("Eave", null);
        // Creating the project gives its row a profile copy with its own id, as the next assertion
        // checks.
        Sheet barn = repository.createProjectFromProfiles(Collections.singletonList(eave));
        Row row = barn.rows.get(0);
        assertNotEquals(eave.elementId, row.profileId);
        // The saved values reappear later as length, material, quantity, thickness and colour on
        // the copied row.
        saveRow(row, 2000.0, "Zinc", 4, 0.6, "Red");
        SheetFolder farm = projectGroup("Farm", null);
        barn.parentId = farm.folderId;
        barn.title = "Barn";
        // Moving the project into Farm means copying Farm must carry the project and its row
        // along.
        repository.saveProject(barn);

        SheetFolder farmCopy = repository.copyProjectGroup(repository.getProjectGroup(farm.folderId), null);

        Sheet barnCopy = repository.getProjectGroup(farmCopy.folderId).sheets.getFirst();
        assertEquals("Barn", barnCopy.title);
        Row rowCopy = barnCopy.rows.get(0);
        assertEquals(2000.0, rowCopy.length, 0.0);
        assertEquals("Zinc", rowCopy.material);
        assertEquals(Integer.valueOf(4), rowCopy.quantity);
        assertEquals(0.6, rowCopy.thickness, 0.0);
        assertEquals("Red", rowCopy.color);
        // The copied row points to another new profile copy, not the source row's one; that copy
        // keeps both points and stays immutable.
        assertNotEquals(row.profileId, rowCopy.profileId);
        Annotation profileCopy = repository.getProfile(rowCopy.profileId);
        assertEquals(2, profileCopy.points.size());
        assertFalse(profileCopy.mutable);

        // a row without a profile is copied without one
        Row bare = new Row();
        bare.projectId = barn.sheetId;
        bare.material = "Copper";
        repository.saveProjectItem(bare);
        Sheet barnCopy2 = repository.copyProject(repository.getProject(barn.sheetId), null);
        List<Row> rows = repository.getProject(barnCopy2.sheetId).rows;
        assertEquals(2, rows.size());
        // The assertions expect rows back in insertion order, so index 1 is the bare row.
        assertEquals("Copper", rows.get(1).material);
        assertNull(rows.get(1).profileId);
    }

    @Test
    public void deletingGroupsRemovesEverythingBelowWithTheCachedImages() throws IOException {
        ElementFolder roof = group("Roof", null);
        ElementFolder gutter = group("Gutter", roof.folderId);
        Annotation eave = profileWithElements("Eave", roof.folderId);
        Annotation hook = profile("Hook", gutter.folderId, false, 1000);
        File labelled = cachedImage(hook.elementId, true);
        File plain = cachedImage(hook.elementId, false);
        Annotation kept = profile("Kept", null, false, 1000);
        // a project made from a grouped profile keeps its row's profile copy, which stays in that group
        Sheet order = repository.createProjectFromProfiles(Collections.singletonList(hook));

        // The group is passed as the entity loaded straight from its DAO, not as an ElementFolder.
        repository.deleteProfileGroup(session().getProfileGroupDao().load(roof.folderId));

        assertNull(repository.getProfileGroup(roof.folderId));
        assertNull(repository.getProfileGroup(gutter.folderId));
        assertNull(repository.getProfile(eave.elementId));
        assertNull(repository.getProfile(hook.elementId));
        // No profile elements remain at all, which includes Eave's two points.
        assertEquals(0, session().getProfileElementDao().count());
        assertFalse(labelled.exists());
        assertFalse(plain.exists());
        assertEquals(kept.elementId, repository.getProfile(kept.elementId).elementId);
        assertEquals("Hook", repository.getProfile(order.rows.get(0).profileId).label);

        // a project group takes its projects, their rows and the rows' profile copies with it
        SheetFolder farm = projectGroup("Farm", null);
        SheetFolder shed = projectGroup("Shed", farm.folderId);
        Sheet barn = repository.createProjectFromProfiles(Collections.singletonList(kept));
        barn.parentId = shed.folderId;
        repository.saveProject(barn);
        order.parentId = farm.folderId;
        repository.saveProject(order);

        // Farm holds order directly and Shed holds barn, so the deletion must recurse into the
        // subgroup.
        repository.deleteProjectGroup(session().getProjectGroupDao().load(farm.folderId));

        assertNull(repository.getProjectGroup(shed.folderId));
        assertNull(repository.getProject(barn.sheetId));
        assertNull(repository.getProjectItem(barn.rows.get(0).rowId));
        assertNull(repository.getProfile(barn.rows.get(0).profileId));
        assertNull(repository.getProfile(order.rows.get(0).profileId));
        // Only Kept is left: both row copies went with their projects, and Roof's profiles were
        // already gone.
        assertEquals(1, session().getProfileDao().count());
    }

    @Test
    public void aGroupCannotMoveIntoItselfOrBelowItself() {
        ElementFolder roof = group("Roof", null);
        ElementFolder gutter = group("Gutter", roof.folderId);
        ElementFolder hook = group("Hook", gutter.folderId);
        ElementFolder wall = group("Wall", null);
        // tree is Roof loaded with its subgroups, which isNotSelfOrDescendant walks.
        ElementFolder tree = repository.getProfileGroup(roof.folderId);

        // Moving Roof into itself, Gutter or Hook is refused, while Wall lies outside the tree.
        assertFalse(repository.isNotSelfOrDescendant(tree, roof.folderId));
        assertFalse(repository.isNotSelfOrDescendant(tree, gutter.folderId));
        assertFalse(repository.isNotSelfOrDescendant(tree, hook.folderId));
        assertTrue(repository.isNotSelfOrDescendant(tree, wall.folderId));
        // The check is directional: Roof is not within Hook's subtree, so it returns true.
        assertTrue(repository.isNotSelfOrDescendant(repository.getProfileGroup(hook.folderId), roof.folderId));
    }

    @Test
    public void rootListsShowFavouritesFirstThenTheNewest() {
        // As the expected list shows, the third argument marks a favourite and the fourth orders
        // by newest: Favourite comes first despite 2000, then Newer at 3000, then Old at 1000.
        Annotation old = profile("Old", null, false, 1000);
        Annotation newer = profile("Newer", null, false, 3000);
        Annotation favourite = profile("Favourite", null, true, 2000);
        // Grouped and Hidden are favourites with the largest values, yet neither is listed: a
        // grouped profile and an immutable one are both excluded from the root list.
        profile("Grouped", group("Roof", null).folderId, true, 4000);
        Annotation hidden = profile("Hidden", null, true, 5000);
        hidden.mutable = false;
        repository.saveProfile(hidden);

        assertEquals(Arrays.asList("Favourite", "Newer", "Old"), labels(repository.listRootProfiles()));

        project("A", null, false, 1000);
        project("B", null, false, 2000);
        // C is a favourite with the smallest value and still comes first; the project in Farm is
        // excluded, which leaves three.
        project("C", null, true, 500);
        project("Grouped", projectGroup("Farm", null).folderId, false, 1000);
        LinkedList<Sheet> projects = repository.listRootProjects();
        assertEquals(3, projects.size());
        assertEquals("C", projects.get(0).title);
        assertEquals("B", projects.get(1).title);
        assertEquals("A", projects.get(2).title);
    }

    @Test
    public void settingsStartAsOneMetricUntaperedRowThatSavesReachTheApplication() {
        // The first call on an empty database, which creates the settings row.
        SyncRecord settings = repository.getSettings();

        assertTrue(settings.metric);
        assertFalse(settings.tapered);
        assertNull(settings.addressId);
        // getSettings also places the row in GarnotoApplication.settings, and a second call
        // returns the same id instead of adding a row.
        assertEquals(settings.id, GarnotoApplication.settings.id);
        assertEquals(settings.id, repository.getSettings().id);
        assertEquals(1, session().getSettingsDao().count());

        settings.tapered = true;
        settings.metric = false;
        // Saving pushes the new flags into GarnotoApplication.settings and updates the single row
        // in place, so the count stays 1.
        repository.saveSettings(settings);
        assertTrue(GarnotoApplication.settings.tapered);
        assertFalse(GarnotoApplication.settings.metric);
        assertEquals(1, session().getSettingsDao().count());
    }

    private DaoSession session() {
        // Used to count rows directly in the DAOs, bypassing the repository's models.
        return repository.openSession();
    }

    /** A profile with a start node and a second node with its length, angle and a hem. */
    private Annotation profileWithElements(String label, Long folderId) {
        Annotation profile = profile(label, folderId, false, 1000);
        // Two points: i = 0 at view (0, 0) with no measurements, and i = 1 at (10, 20) with
        // dimension 25.0, angle 90.0, hem size 12.0 and hem type 2.
        for (int i = 0; i < 2; i++) {
            Point2 point = new Point2(TokenType.NODE);
            point.profileId = profile.elementId;
            point.sortOrder = i;
            point.viewX = 10 * i;
            point.viewY = 20 * i;
            if (i == 1) {
                point.nodeDimension = 25.0;
                point.nodeAngle = 90.0;
                point.hemSize = 12.0;
                point.hemType = 2;
            }
            repository.saveProfileElement(point);
        }
        // Reloaded so the returned profile carries the saved points.
        return repository.getProfile(profile.elementId);
    }

    private File cachedImage(Long profileId, boolean showLabels) throws IOException {
        // The path depends on both the profile id and showLabels, so the labelled and plain images
        // are separate files.
        File file = GarnotoHelpers.getCachedImageFile(context, profileId, showLabels);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Four bytes are written, so a copy can be checked by comparing file lengths.
            out.write(new byte[] {1, 2, 3, 4});
        }
        return file;
    }
}
