/*
 * Runs the project details screen's export end to end under Robolectric. A profile and a project
 * are saved through a fresh ProjectRepository, and the details activity is built with the project
 * in its intent. A DataLoadTask is then run to completion and the main looper idled. On success
 * the next started activity carries EXTRA_STREAM URIs, which document maps back to files in the
 * documents folder; the PDF is read for text and image resources and the XML through DOM. On
 * failure no activity starts, the wait screen is hidden and an alert dialog shows the matching
 * message.
 */
package app.export;

import static ch.obralix.garnoto.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.view.View;

import app.data.AddressData;
import app.data.Annotation;
import app.data.ProjectRepository;
import app.data.Row;
import app.data.Sheet;
import app.garnoto.helpers.GarnotoHelpers;
import ch.obralix.garnoto.GarnotoApplication;
import ch.obralix.garnoto.fragments.R;
import ch.obralix.garnoto.ui.activities.ProjectDetailsActivity;

import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Job 14, the export part: the project details' DataLoadTask writes the PDF order and one XML per
 * profile into the documents folder and attaches their URIs to the e-mail, or shows why it failed.
 */
@RunWith(RobolectricTestRunner.class)
public class ProjectExportTest {

    /**
     * Replaced before every test by setUp, so each test builds its profiles and projects on an
     * empty store.
     */
    private ProjectRepository repository;

    @Before
    public void setUp() throws Exception {
        clearFileProviderRoots();
        repository = freshRepository();
    }

    @Test
    public void exportWritesThePdfOrderAndOneXmlPerProfile() throws Exception {
        // The saved address feeds the PDF header; zip code and city are expected joined on one
        // line as "8001 Zurich".
        AddressData address = new AddressData();
        address.name = "Anna Muster";
        address.street = "Bahnhofstrasse 5";
        address.zipCode = "8001";
        address.city = "Zurich";
        repository.saveAddress(address);
        // the drawn profile: a line, a bend, a radius, a line after it, a hem and its end node
        Annotation eave = measuredProfile("Eave", 40.0);
        // The thickness of 0.7 shows up both as "Thickness: 0.7" in the PDF and as the Thickness
        // attribute in the XML.
        Sheet project = projectFor(eave, 0.7);
        Row row = project.rows.get(0);
        // A solid 40x20 bitmap is stored as the row profile's labelled snapshot so the PDF has an
        // image to embed; it counts among the image XObjects checked later.
        Bitmap snapshot = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        snapshot.eraseColor(0xff336699);
        try (FileOutputStream out = new FileOutputStream(GarnotoHelpers.getCachedImageFile(GarnotoApplication.appContext, row.profileId, true))) {
            snapshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // A failed export starts no activity, so this would throw; the failing cases go through
        // failsWith instead.
        ArrayList<Uri> documents = shadowOf(run(project)).getNextStartedActivity()
                .getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // One PDF plus one XML per profile makes two for this one-profile project; the XML name is
        // the title followed by Pos and the row position.
        assertEquals(2, documents.size());
        assertTrue(documents.get(0).getPath().endsWith("Barn.pdf"));
        assertTrue(documents.get(1).getPath().endsWith("BarnPos1.xml"));

        PdfReader pdf = new PdfReader(document(documents.get(0)).getPath());
        StringBuilder text = new StringBuilder();
        for (int page = 1; page <= pdf.getNumberOfPages(); page++) {
            text.append(new PdfTextExtractor(pdf).getTextFromPage(page)).append('\n');
        }
        // Collapsing whitespace lets phrases that the extractor splits across lines still match.
        String order = text.toString().replaceAll("\\s+", " ");
        for (String expected : new String[] {"Anna Muster", "Bahnhofstrasse 5", "8001 Zurich", "Pos. 1/1", "Eave",
                "Material: Steel", "Colour: Red", "Quantity: 3", "Bendings: 7", "Colour side:", "Unit: mm", "Thickness: 0.7",
                "Length: 2000.0", "Note: Front edge"}) {
            assertTrue(expected + " in\n" + order, order.contains(expected));
        }
        assertTrue(order.contains(new SimpleDateFormat("yyyy/MM/dd HH:mm").format(project.createdAt)));
        // the colour side line and the profile's snapshot
        int images = 0;
        for (int page = 1; page <= pdf.getNumberOfPages(); page++) {
            // This counts the named XObjects in each page's resources; a page without an XObject
            // dictionary adds 0.
            PdfDictionary objects = pdf.getPageN(page).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
            images += objects == null ? 0 : objects.getKeys().size();
        }
        assertEquals(2, images);

        Document xml = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(document(documents.get(1)));
        Element profile = (Element) xml.getElementsByTagName("Profile").item(0);
        assertEquals("Eave", profile.getAttribute("profileName"));
        assertEquals("0.7", profile.getAttribute("Thickness"));
        assertEquals("1", profile.getAttribute("hems"));
        assertEquals(3, xml.getElementsByTagName("Line").getLength());
        assertEquals(1, xml.getElementsByTagName("Arc").getLength());
        Element hem = (Element) xml.getElementsByTagName("Hem").item(0);
        assertEquals("CLOSED", hem.getAttribute("hemTypeID"));
        // The hem length of 15.0 equals the last argument given to the element at sort order 5 in
        // measuredProfile.
        assertEquals("15.0", hem.getAttribute("length"));
        Element arc = (Element) xml.getElementsByTagName("Arc").item(0);
        assertEquals("10.0", arc.getAttribute("radius"));
        assertEquals("5", arc.getAttribute("noOfSegments"));
    }

    @Test
    public void aFailingPdfOrAnUnmeasuredProfileShowsTheErrorDialog() throws Exception {
        // no thickness on the row: the cutting length cannot be computed
        failsWith(projectFor(measuredProfile("Eave", 40.0), null), R.string.error_pdf_creater_message);
        // a bend whose length was never entered
        failsWith(projectFor(measuredProfile("Ridge", null), 0.7), R.string.error_xml_creater_message_profile_not_complete);
        // a radius whose length was never entered
        Annotation hip = measuredProfile("Hip", 40.0);
        // Index 3 is the radius in the order the profile was stored; clearing its radius and
        // saving it makes the reloaded profile incomplete.
        app.data.Point2 radius = hip.points.get(3);
        radius.radius = null;
        repository.saveProfileElement(radius);
        failsWith(projectFor(repository.getProfile(hip.elementId), 0.7), R.string.error_xml_creater_message_profile_not_complete);
    }

    private void failsWith(Sheet project, int message) throws Exception {
        ProjectDetailsActivity details = run(project);
        // No share intent is started after a failure.
        assertNull(shadowOf(details).getNextStartedActivity());
        assertEquals(View.GONE, details.findViewById(R.id.wait_screen).getVisibility());
        // failsWith runs several times in one test, and the latest dialog is always the one this
        // run showed.
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(details.getString(R.string.error_file_creater_title), dialog.getTitle());
        assertEquals(details.getString(message), dialog.getMessage());
    }

    /** Opens the project's details as the projects list does and runs the export of its fragment. */
    private static ProjectDetailsActivity run(Sheet project) throws Exception {
        // The project travels under "BUNDLE_PROJECT" as the projects list sends it, and setup
        // takes the activity through create, start and resume so detailsFragment exists.
        ProjectDetailsActivity details = Robolectric.buildActivity(ProjectDetailsActivity.class,
                new Intent(GarnotoApplication.appContext, ProjectDetailsActivity.class)
                        .putExtra("BUNDLE_PROJECT", project)).setup().get();
        // The task is given the fragment's own project as read from the intent, not the Sheet
        // passed in.
        DataLoadTask task = new DataLoadTask(details.detailsFragment, details.detailsFragment.project);
        task.execute();
        // get blocks until the background work ends, and idle then runs whatever the task posted
        // to the main thread: starting the share activity or showing the dialog.
        task.get();
        idle();
        return details;
    }

    /** The file in the documents folder that a URI attached to the e-mail shares. */
    private File document(Uri uri) {
        // The URI's last segment is the file name; comparing against FileProvider.getUriForFile
        // checks that the URI came from the app's provider authority for exactly this file.
        File file = new File(GarnotoApplication.getDocumentsDirectory(), uri.getLastPathSegment());
        assertTrue(file.getPath(), file.isFile());
        assertEquals(uri, FileProvider.getUriForFile(GarnotoApplication.appContext, "ch.obralix.garnoto.fragments.fileprovider", file));
        return file;
    }

    /**
     * A metric profile with its lengths and angles entered; secondLength null leaves the bend
     * after the first line unmeasured.
     */
    private Annotation measuredProfile(String label, Double secondLength) {
        Annotation profile = new Annotation();
        profile.label = label;
        profile.note = "Front edge";
        profile.createdAt = new Date();
        profile.tapered = false;
        profile.colorSide = 2;
        // The profile is marked complete only when every length is given, so the unmeasured
        // variant is also flagged incomplete.
        profile.setComplete(secondLength != null);
        // The profile is saved before its elements so that elementId exists for them to reference.
        profile = repository.saveProfile(profile);
        addLineBendAndRadius(profile, secondLength);
        element(profile, 5, TokenType.NODE, 60, 50, 180.0, 15.0);
        element(profile, 6, TokenType.NODE, 75, 52, null, null);
        // Reloading returns the profile with its points read back from the database in stored
        // order.
        return repository.getProfile(profile.elementId);
    }

    /**
     * Made as the project screens make it: a project from the profile, its row filled in, and the
     * creation time stamped just before the export.
     */
    private Sheet projectFor(Annotation profile, Double thickness) {
        // A project made from one profile has a single row, and the title Barn yields the file
        // names Barn.pdf and BarnPos1.xml.
        Sheet project = repository.createProjectFromProfiles(Collections.singletonList(profile));
        project.title = "Barn";
        // The PDF prints this time to the minute, and the test checks for that text.
        project.createdAt = new Date();
        repository.saveProject(project);
        // The row is read back from the saved project so it carries its id; saveRow fills in
        // length, material, quantity, thickness and colour, each of which the PDF prints.
        Row row = repository.getProject(project.sheetId).rows.get(0);
        saveRow(row, 2000.0, "Steel", 3, thickness, "Red");
        return repository.getProject(project.sheetId);
    }
}
