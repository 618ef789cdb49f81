/*
 * Shared helpers for the Robolectric tests. They reset static app state, idle and poll the main
 * looper, and start activities from recorded intents. They press drawer, toolbar, row and dialog
 * controls, and seed profiles, elements, groups, projects and rows through
 * ProjectRepository.getInstance(). Every UI step idles the main looper afterwards, so what it
 * posted has run before the caller checks anything. The seeding helpers write to whatever instance
 * getInstance returns, so freshRepository has to run first in a test.
 */
package ch.obralix.garnoto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.ListView;

import app.data.Annotation;
import app.data.ElementFolder;
import app.data.Point2;
import app.data.ProjectRepository;
import app.data.Row;
import app.data.Sheet;
import app.data.SheetFolder;
import app.export.TokenType;
import ch.obralix.garnoto.fragments.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** The setup, the user's steps and the stored data that the tests share. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** The repository and the settings cache are static: starts the test on this test's database. */
    public static ProjectRepository freshRepository() {
        // Clearing both statics makes getInstance build a new repository and drops the cached
        // settings; otherwise a test would keep the previous test's instance.
        ProjectRepository.instance = null;
        GarnotoApplication.settings = null;
        return ProjectRepository.getInstance();
    }

    /** FileProvider keeps its roots per authority for the process; each test has its own storage folders. */
    public static void clearFileProviderRoots() throws Exception {
        // The cache is a private static field, reached by reflection and cleared in place.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    public static void idle() {
        // Runs every task now queued on the main looper; work on background threads is not waited
        // for, which is what waitFor adds.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main thread until the condition holds, for what runs in the background. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 500 rounds with a 20 ms sleep, about ten seconds plus idling, before failing; the
        // condition is checked right after each idle, so one already true returns after the first
        // round.
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Builds the activity the intent names and takes it through start-up to the resumed state. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T startActivity(Intent intent) {
        Class<T> type;
        try {
            // The class comes from the intent's component, so the intent must name its target
            // explicitly; an unknown class fails the test.
            type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        // setup() takes the activity through create, start, post-create, resume and visible; the
        // idle then runs what these posted.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Starts the activity with a plain intent from the app, as the app starts its own screens. */
    public static <T extends Activity> T startActivity(Class<T> type) {
        return startActivity(new Intent(GarnotoApplication.appContext, type));
    }

    public static void openDrawerEntry(Activity main, int entry) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(entry, 0);
        idle();
    }

    public static void pressToolbarItem(Activity activity, int item) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item, 0);
        idle();
    }

    public static CharSequence toolbarTitle(Activity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle();
    }

    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T shownFragment(FragmentActivity main) {
        // The cast is unchecked: a caller expecting another fragment type fails with
        // ClassCastException where it uses the result.
        return (T) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    public static void tapRow(ListView list, int position) {
        // Turns the adapter position into an index among the visible children and passes it also
        // as the id; a row off screen gives a null view.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        idle();
    }

    /** Types into the latest dialog's field (if text is not null) and presses one of its buttons. */
    public static void answerDialog(String text, int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (text != null) {
            ((EditText) shadowOf(dialog).getView()).setText(text);
        }
        dialog.getButton(button).performClick();
        idle();
    }

    /**
     * Unlike the test classes' own helpers, this sets the group, the favourite flag and one
     * millisecond time for both dates, and leaves tapered off.
     */
    public static Annotation profile(String label, Long folderId, boolean favourite, long modified) {
        Annotation profile = new Annotation();
        profile.label = label;
        profile.folderId = folderId;
        profile.selected = favourite;
        profile.tapered = false;
        profile.createdAt = new Date(modified);
        profile.modifiedAt = new Date(modified);
        return ProjectRepository.getInstance().saveProfile(profile);
    }

    public static Point2 element(Annotation profile, int index, TokenType kind, int x, int y, Double angle, Double length) {
        Point2 point = new Point2(kind);
        point.profileId = profile.elementId;
        point.sortOrder = index;
        point.viewX = x;
        point.viewY = y;
        point.nodeAngle = angle;
        point.nodeDimension = length;
        return ProjectRepository.getInstance().saveProfileElement(point);
    }

    /**
     * The first five elements of a drawn and measured metric profile: a line, a bend, a radius and
     * its end; secondLength null leaves the bend after the first line unmeasured.
     */
    public static void addLineBendAndRadius(Annotation profile, Double secondLength) {
        // Index 0 has length 100; index 1 angle 90 and secondLength; index 2 nothing; index 3 a
        // radius of 10 over 90 degrees in 5 segments; index 4 ends the radius with length 30.
        element(profile, 0, TokenType.NODE, 0, 0, null, 100.0);
        element(profile, 1, TokenType.NODE, 100, 0, 90.0, secondLength);
        element(profile, 2, TokenType.NODE, 100, 40, null, null);
        Point2 radius = element(profile, 3, TokenType.RADIUS, 110, 50, null, null);
        radius.radius = 10.0;
        radius.radiusAngle = 90.0;
        radius.radiusSegments = 5;
        // The radius is saved a second time once its values are set.
        ProjectRepository.getInstance().saveProfileElement(radius);
        element(profile, 4, TokenType.RADIUS_END_NODE, 90, 50, null, 30.0);
    }

    /** The profile "Gutter": three nodes, each with a length of 100 and an angle of 90. */
    public static Annotation measuredGutterProfile() {
        ProjectRepository repository = ProjectRepository.getInstance();
        Annotation profile = new Annotation();
        profile.createdAt = new Date();
        profile.label = "Gutter";
        // Saved first so the profile has an elementId the points can refer to.
        profile = repository.saveProfile(profile);
        // View coordinates of the three nodes; each gets length 100 and angle 90 whatever its
        // position.
        int[][] nodes = {{20, 200}, {120, 200}, {120, 100}};
        for (int[] node : nodes) {
            Point2 point = new Point2(TokenType.NODE);
            point.profileId = profile.elementId;
            point.viewX = node[0];
            point.viewY = node[1];
            point.nodeDimension = 100.0;
            point.nodeAngle = 90.0;
            repository.saveProfileElement(point);
        }
        // Read back from the repository so the returned profile carries the stored points.
        return repository.getProfile(profile.elementId);
    }

    public static LinkedList<Point2> storedPoints(Annotation profile) {
        return ProjectRepository.getInstance().getProfile(profile.elementId).points;
    }

    public static List<String> labels(List<Annotation> profiles) {
        List<String> labels = new LinkedList<String>();
        for (Annotation profile : profiles) {
            labels.add(profile.label);
        }
        return labels;
    }

    public static ElementFolder group(String name, Long parentId) {
        ElementFolder group = new ElementFolder();
        group.name = name;
        group.parentId = parentId;
        group.modifiedAt = new Date();
        return ProjectRepository.getInstance().saveProfileGroup(group);
    }

    public static SheetFolder projectGroup(String name, Long parentId) {
        SheetFolder group = new SheetFolder();
        group.name = name;
        group.parentId = parentId;
        group.modifiedAt = new Date();
        return ProjectRepository.getInstance().saveProjectGroup(group);
    }

    public static Sheet project(String title, Long parentId, boolean favourite, long created) {
        Sheet project = new Sheet();
        project.title = title;
        project.parentId = parentId;
        project.selected = favourite;
        project.createdAt = new Date(created);
        // Starts with an empty row list.
        project.rows = new LinkedList<Row>();
        return ProjectRepository.getInstance().saveProject(project);
    }

    public static void saveRow(Row row, Double length, String material, Integer quantity, Double thickness, String colour) {
        row.length = length;
        row.material = material;
        row.quantity = quantity;
        row.thickness = thickness;
        row.color = colour;
        ProjectRepository.getInstance().saveProjectItem(row);
    }
}
