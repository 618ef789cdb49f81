package ch.obralix.garnoto.ui.baseclasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;

import app.data.Annotation;
import app.data.ProjectRepository;
import app.data.SyncRecord;
import app.ui.group.BaseFragment;
import app.ui.items.ItemListFragment;
import app.ui.items.SettingsFragment;
import ch.obralix.garnoto.GarnotoApplication;
import ch.obralix.garnoto.fragments.R;
import ch.obralix.garnoto.ui.activities.ProfilesDrawActivity;
import ch.obralix.garnoto.ui.activities.SplashScreenActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

/**
 * Jobs 1 to 3: the start from the launcher, the drawer with its five screens and the back stack,
 * and a new profile from the "+" of the profiles list.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void freshRepository() {
        // the repository and the settings cache are static: start each test on this test's database
        ProjectRepository.instance = null;
        GarnotoApplication.imageCache = null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MainActivity startMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(GarnotoApplication.appContext, MainActivity.class)).setup().get();
        idle();
        return activity;
    }

    private static CharSequence title(MainActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle();
    }

    private static BaseFragment shown(MainActivity activity) {
        return (BaseFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void theLauncherStartsTheSplashWhichOpensTheProfilesListWithItsDrawer() throws Exception {
        Intent launch = GarnotoApplication.appContext.getPackageManager()
                .getLaunchIntentForPackage(GarnotoApplication.appContext.getPackageName());
        assertEquals(SplashScreenActivity.class.getName(), launch.getComponent().getClassName());
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();

        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(50);
            idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();

        assertEquals("Profiles", title(main));
        assertEquals(BaseFragment.FragmentType.PROFILES, shown(main).type);
        assertEquals(View.VISIBLE, main.findViewById(R.id.hint_draw_first_profile).getVisibility());

        // the burger button opens the drawer
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        ImageButton burger = null;
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) burger = (ImageButton) toolbar.getChildAt(i);
        }
        assertFalse(main.drawerLayout.isDrawerOpen(GravityCompat.START));
        burger.performClick();
        // the drawer slides in while the screen is drawn frame by frame
        View screen = main.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            screen.draw(canvas);
        }
        assertTrue(main.drawerLayout.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void eachDrawerEntryOpensItsScreenAndBackWalksTheStackThenLeaves() {
        MainActivity main = startMain();
        NavigationView drawer = (NavigationView) main.findViewById(R.id.nav_view);
        int[] entries = {R.id.nav_action_draw_profile_unsorted, R.id.nav_action_draw_project,
                R.id.nav_action_draw_project_unsorted, R.id.nav_action_draw_settings};
        String[] titles = {"Profiles", "Profile groups", "Projects", "Project groups", "Settings"};

        for (int i = 0; i < entries.length; i++) {
            drawer.getMenu().performIdentifierAction(entries[i], 0);
            idle();
            assertEquals(titles[i + 1], title(main));
            assertEquals(BaseFragment.FragmentType.values()[i + 1], shown(main).type);
        }
        assertTrue(shown(main) instanceof SettingsFragment);
        ItemListFragment projectGroups = (ItemListFragment) main.getSupportFragmentManager()
                .findFragmentByTag(BaseFragment.FragmentType.PROJECTGROUPS.toString());
        assertEquals(ItemListFragment.ItemType.PROJECT, projectGroups.itemType);
        assertEquals(ItemListFragment.GroupMode.GROUPED, projectGroups.groupType);

        for (int i = entries.length - 1; i >= 0; i--) {
            main.onBackPressed();
            idle();
            assertEquals(titles[i], title(main));
        }
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void plusSavesANewProfileInTheDefaultUnitsAndOpensTheDrawingScreen() {
        SyncRecord settings = ProjectRepository.getInstance().getSettings();
        settings.active = false; // imperial
        ProjectRepository.getInstance().saveSettings(settings);
        GarnotoApplication.imageCache = null;
        MainActivity main = startMain();

        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_add, 0);
        idle();

        List<Annotation> stored = ProjectRepository.getInstance().listRootProfiles();
        assertEquals(1, stored.size());
        assertFalse(stored.get(0).enabled);
        Intent draw = shadowOf(main).getNextStartedActivity();
        assertEquals(ProfilesDrawActivity.class.getName(), draw.getComponent().getClassName());
        Annotation sent = (Annotation) draw.getSerializableExtra("BUNDLE_PROFILE");
        assertEquals(stored.get(0).elementId, sent.elementId);

        ProfilesDrawActivity drawing = Robolectric.buildActivity(ProfilesDrawActivity.class, draw).setup().get();
        idle();
        assertNotNull(drawing.drawView);
        assertFalse(drawing.isFinishing());
    }
}
