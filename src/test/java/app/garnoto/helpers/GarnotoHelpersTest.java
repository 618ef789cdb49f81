/*
 * Checks the repository's round trip from model objects into the SQLite tables and back, the order
 * in which profile and project groups list their contents, and the naming, copying and deleting of
 * cached profile snapshots. Each test gets a fresh repository and uses Robolectric's application
 * as the context whose files folder holds the snapshots.
 */
package app.garnoto.helpers;

import static ch.obralix.garnoto.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.data.Annotation;
import app.data.ElementFolder;
import app.data.Point2;
import app.data.ProjectRepository;
import app.data.Sheet;
import app.data.SheetFolder;
import app.export.TokenType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;

/**
 * The entity-to-model mappers and the cached snapshot files, on the real SQLite database.
 */
@RunWith(RobolectricTestRunner.class)
public class GarnotoHelpersTest {

    /**
     * JUnit makes a new instance for each test method, so this initialiser gives every test its
     * own repository.
     */
    private final ProjectRepository repository = freshRepository();
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aProfileWithARadiusReadsBackEveryStoredValue() {
        // Each field gets a distinct value, so a mapper that drops or swaps one fails the matching
        // assertion.
        Annotation profile = new Annotation();
        profile.label = "Eave";
        profile.note = "north side";
        profile.createdAt = new Date(1000);
        profile.modifiedAt = new Date(2000);
        profile.setComplete(true);
        profile.metric = false;
        profile.tapered = true;
        profile.colorSide = 1;
        profile = repository.saveProfile(profile);
        // A radius element with every optional field filled in, linked to the saved profile
        // through profileId.
        Point2 radius = new Point2(TokenType.RADIUS);
        radius.profileId = profile.elementId;
        radius.sortOrder = 1;
        radius.radius = 5.0;
        radius.radiusAngle = 90.0;
        radius.radiusSegments = 3;
        radius.viewX = 30;
        radius.viewY = 40;
        radius.viewRadius = 7.0;
        radius.nodeDimensionRear = 11.0;
        radius.endingDimension = true;
        radius.pixelInputRatio = 2.5;
        repository.saveProfileElement(radius);

        Annotation loaded = repository.getProfile(profile.elementId);

        assertEquals("Eave", loaded.label);
        assertEquals("north side", loaded.note);
        assertEquals(new Date(1000), loaded.createdAt);
        assertEquals(new Date(2000), loaded.modifiedAt);
        assertTrue(loaded.getComplete());
        assertFalse(loaded.metric);
        assertTrue(loaded.tapered);
        // mutable is never set on this profile, yet it must read back as true.
        assertTrue(loaded.mutable);
        assertEquals(1, loaded.colorSide);
        // getFirst is the only element stored for this profile.
        Point2 point = loaded.points.getFirst();
        assertEquals(TokenType.RADIUS, point.kind);
        assertEquals(profile.elementId, point.profileId);
        assertEquals(Integer.valueOf(1), point.sortOrder);
        assertEquals(5.0, point.radius, 0.0);
        assertEquals(90.0, point.radiusAngle, 0.0);
        assertEquals(Integer.valueOf(3), point.radiusSegments);
        assertEquals(Integer.valueOf(30), point.viewX);
        assertEquals(Integer.valueOf(40), point.viewY);
        assertEquals(7.0, point.viewRadius, 0.0);
        assertEquals(11.0, point.nodeDimensionRear, 0.0);
        assertTrue(point.endingDimension);
        assertEquals(2.5, point.pixelInputRatio, 0.0);
    }

    @Test
    public void groupsListFavouritesFirstThenTheNewestAndHoldTheirSubgroups() {
        // Creation times of 1000, 3000 and 2000 put the favourite in the middle by date; it still
        // lists first, and then Newer (3000) comes before Old (1000).
        ElementFolder roof = group("Roof", null);
        group("Gutter", roof.folderId);
        profile("Old", roof.folderId, false, 1000);
        profile("Newer", roof.folderId, false, 3000);
        profile("Favourite", roof.folderId, true, 2000);

        ElementFolder loaded = repository.getProfileGroup(roof.folderId);

        assertEquals(Arrays.asList("Favourite", "Newer", "Old"), labels(loaded.elements));
        // The subgroup is loaded with the group and keeps its parent's id.
        assertEquals("Gutter", loaded.subfolders.getFirst().name);
        assertEquals(roof.folderId, loaded.subfolders.getFirst().parentId);

        // Projects in a group follow the same order: favourites first, then the newest.
        SheetFolder farm = projectGroup("Farm", null);
        project("Old", farm.folderId, false, 1000);
        project("Newer", farm.folderId, false, 3000);
        project("Favourite", farm.folderId, true, 2000);

        LinkedList<Sheet> sheets = repository.getProjectGroup(farm.folderId).sheets;

        assertEquals("Favourite", sheets.get(0).title);
        assertEquals("Newer", sheets.get(1).title);
        assertEquals("Old", sheets.get(2).title);
        assertEquals(farm.folderId, sheets.get(0).parentId);
    }

    @Test
    public void snapshotsAreCachedPerProfileAndLabelVariant() throws IOException {
        // The file name is the profile id followed by showLabels or hideLabels, with a .png
        // ending, inside the files folder.
        File labelled = GarnotoHelpers.getCachedImageFile(context, 42L, true);
        File plain = GarnotoHelpers.getCachedImageFile(context, 42L, false);
        assertEquals(new File(context.getFilesDir(), "42showLabels.png"), labelled);
        assertEquals(new File(context.getFilesDir(), "42hideLabels.png"), plain);

        // Three bytes are written so the copy can be checked by its length.
        try (FileOutputStream out = new FileOutputStream(labelled)) {
            out.write(new byte[] {1, 2, 3});
        }
        // only the variant that exists is copied, and a missing source is no failure
        assertTrue(GarnotoHelpers.copyCachedImage(42L, 43L, true));
        // The hideLabels source does not exist, yet the call still returns true and creates no
        // target file.
        assertTrue(GarnotoHelpers.copyCachedImage(42L, 43L, false));
        assertEquals(3, GarnotoHelpers.getCachedImageFile(context, 43L, true).length());
        assertFalse(GarnotoHelpers.getCachedImageFile(context, 43L, false).exists());

        // Deleting returns true when the file existed and false when there was nothing to delete.
        assertTrue(GarnotoHelpers.deleteCachedImage(42L, true));
        assertFalse(labelled.exists());
        assertFalse(GarnotoHelpers.deleteCachedImage(42L, false));
    }
}
