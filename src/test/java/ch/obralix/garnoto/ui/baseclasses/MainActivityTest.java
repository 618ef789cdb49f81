/*
 * Robolectric tests of the main screen. They cover the launch path from the launcher intent
 * through the splash screen to MainActivity, and the drawer opening the other four screens. They
 * also check that the back stack survives recreation and is then walked back, and that the toolbar
 * "+" saves a new profile in the stored default unit and starts the drawing screen with it.
 */
package ch.obralix.garnoto.ui.baseclasses;

import static ch.obralix.garnoto.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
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
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

/**
 * Jobs 1 to 3: the start from the launcher, the drawer with its five screens and the back stack,
 * and a new profile from the "+" of the profiles list.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        // Runs before each test, so each one works from the repository state freshRepository sets
        // up.
        freshRepository();
    }

    @Test
    public void theLauncherStartsTheSplashWhichOpensTheProfilesListWithItsDrawer() throws Exception {
        // Resolves the launcher intent from the manifest, so the test starts where a user does.
        Intent launch = GarnotoApplication.appContext.getPackageManager()
                .getLaunchIntentForPackage(GarnotoApplication.appContext.getPackageName());
        assertEquals(SplashScreenActivity.class.getName(), launch.getComponent().getClassName());
        SplashScreenActivity splash = startActivity(launch);

        // Waits until the splash screen has started its next activity, however long its delay is.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = startActivity(next);
        // the system finishes the splash screen once it is left, so Back on the main screen leaves the app
        ActivityInfo splashInfo = splash.getPackageManager().getActivityInfo(splash.getComponentName(), 0);
        // The manifest flag, not the test, is what keeps the splash screen out of the back stack.
        assertTrue((splashInfo.flags & ActivityInfo.FLAG_NO_HISTORY) != 0);

        assertEquals("Profiles", toolbarTitle(main));
        assertEquals(BaseFragment.FragmentType.PROFILES, ((BaseFragment) shownFragment(main)).type);
        // The hint about drawing a first profile shows because no profile has been saved.
        assertEquals(View.VISIBLE, main.findViewById(R.id.hint_draw_first_profile).getVisibility());

        // the burger button opens the drawer
        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar);
        // The navigation button is found as the toolbar's ImageButton child; if there were
        // several, the last would be used.
        ImageButton burger = null;
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) burger = (ImageButton) toolbar.getChildAt(i);
        }
        assertFalse(main.drawerLayout.isDrawerOpen(GravityCompat.START));
        burger.performClick();
        // the drawer slides in while the screen is drawn frame by frame
        View screen = main.getWindow().getDecorView();
        // Drawing into an off-screen bitmap each frame lets the drawer's slide animation advance.
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        // 60 frames of 16 ms is about one second of simulated time.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            screen.draw(canvas);
        }
        assertTrue(main.drawerLayout.isDrawerOpen(GravityCompat.START));
    }

    @Test
    public void eachDrawerEntryOpensItsScreenAndBackWalksTheStackThenLeaves() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Profiles is shown from the start, so it has no entry here. Entry i therefore leads to
        // titles[i + 1] and FragmentType.values()[i + 1], which relies on the FragmentType
        // constants following the drawer order.
        int[] entries = {R.id.nav_action_draw_profile_unsorted, R.id.nav_action_draw_project,
                R.id.nav_action_draw_project_unsorted, R.id.nav_action_draw_settings};
        String[] titles = {"Profiles", "Profile groups", "Projects", "Project groups", "Settings"};

        for (int i = 0; i < entries.length; i++) {
            openDrawerEntry(main, entries[i]);
            assertEquals(titles[i + 1], toolbarTitle(main));
            assertEquals(BaseFragment.FragmentType.values()[i + 1], ((BaseFragment) shownFragment(main)).type);
        }
        assertTrue(shownFragment(main) instanceof SettingsFragment);
        ItemListFragment projectGroups = (ItemListFragment) main.getSupportFragmentManager()
                .findFragmentByTag(BaseFragment.FragmentType.PROJECTGROUPS.toString());
        assertEquals(ItemListFragment.ItemType.PROJECT, projectGroups.itemType);
        assertEquals(ItemListFragment.GroupMode.GROUPED, projectGroups.groupType);

        // turning the device keeps the screen and its back stack
        main = controller.recreate().get();
        idle();
        assertEquals("Settings", toolbarTitle(main));
        // Four drawer entries plus the first screen give five back stack entries.
        assertEquals(entries.length + 1, main.getSupportFragmentManager().getBackStackEntryCount());

        // Each Back press returns one screen, from Settings back to Profiles; the fifth press then
        // finishes the activity.
        for (int i = entries.length - 1; i >= 0; i--) {
            main.onBackPressed();
            idle();
            assertEquals(titles[i], toolbarTitle(main));
        }
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void plusSavesANewProfileInTheDefaultUnitsAndOpensTheDrawingScreen() {
        SyncRecord settings = ProjectRepository.getInstance().getSettings();
        // The stored default is switched to imperial before MainActivity starts.
        settings.metric = false; // imperial
        ProjectRepository.getInstance().saveSettings(settings);
        // Cleared after the save so the new activity works from the imperial setting.
        GarnotoApplication.settings = null;
        MainActivity main = startActivity(MainActivity.class);

        pressToolbarItem(main, R.id.action_add);

        List<Annotation> stored = ProjectRepository.getInstance().listRootProfiles();
        assertEquals(1, stored.size());
        // The new profile takes the imperial default.
        assertFalse(stored.get(0).metric);
        Intent draw = shadowOf(main).getNextStartedActivity();
        assertEquals(ProfilesDrawActivity.class.getName(), draw.getComponent().getClassName());
        Annotation sent = (Annotation) draw.getSerializableExtra("BUNDLE_PROFILE");
        // The drawing screen receives the same stored profile, matched by elementId.
        assertEquals(stored.get(0).elementId, sent.elementId);

        ProfilesDrawActivity drawing = startActivity(draw);
        assertNotNull(drawing.drawView);
        assertFalse(drawing.isFinishing());
    }
}
