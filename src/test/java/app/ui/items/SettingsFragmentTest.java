package app.ui.items;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.widget.TextView;

import app.data.ProjectRepository;
import app.ui.group.BaseFragment;
import ch.obralix.garnoto.GarnotoApplication;
import ch.obralix.garnoto.entities.Address;
import ch.obralix.garnoto.entities.DaoSession;
import ch.obralix.garnoto.entities.Settings;
import ch.obralix.garnoto.fragments.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/**
 * Job 15: the settings screen saves units, the tapered default and the user address and shows
 * them again on the next visit.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    /**
     * Stands in for MainActivity until it is in the build: hosts the fragment the way
     * MainActivity.showFragment does (arguments with SLIDINGMENU_FRAGMENTTYPE = SETTINGS, host is
     * the TitleListener, options menu from listmenu).
     */
    public static class Host extends AppCompatActivity implements BaseFragment.TitleListener {
        String title;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (savedInstanceState == null) {
                SettingsFragment fragment = new SettingsFragment();
                Bundle args = new Bundle();
                args.putSerializable("SLIDINGMENU_FRAGMENTTYPE", BaseFragment.FragmentType.SETTINGS);
                fragment.setArguments(args);
                getSupportFragmentManager().beginTransaction()
                        .replace(android.R.id.content, fragment, BaseFragment.FragmentType.SETTINGS.toString())
                        .commit();
            }
        }

        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
            super.onCreateOptionsMenu(menu);
            getMenuInflater().inflate(R.menu.listmenu, menu);
            return true;
        }

        @Override
        public void setTitle(String title) {
            this.title = title;
        }

        @Override
        public void onTaskCompleted(boolean fromBackgroundTask) {
        }
    }

    @Before
    public void freshRepository() {
        // the repository and the settings cache are static: start each test on this test's database
        ProjectRepository.instance = null;
        GarnotoApplication.imageCache = null;
    }

    private static ActivityController<Host> open() {
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    private static SettingsFragment fragment(Host host) {
        return (SettingsFragment) host.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private static DaoSession session() {
        return ProjectRepository.getInstance().openSession();
    }

    private static Settings storedSettings() {
        List<Settings> rows = session().getSettingsDao().loadAll();
        assertEquals(1, rows.size());
        return rows.get(0);
    }

    private static Address storedAddress() {
        List<Address> rows = session().getAddressDao().loadAll();
        assertEquals(1, rows.size());
        return rows.get(0);
    }

    @Test
    public void settingsAndAddressAreSavedAndShownOnTheNextVisit() {
        ActivityController<Host> controller = open();
        Host host = controller.get();
        SettingsFragment settings = fragment(host);

        // first visit: title, version, one settings row linked to one empty address, metric, not tapered
        assertEquals("Settings", host.title);
        assertEquals("1.7.0 (40)",
                ((TextView) settings.getView().findViewById(R.id.settings_version_number)).getText().toString());
        Address address = storedAddress();
        assertNull(address.getName());
        assertEquals(address.getId(), storedSettings().getUserAddressId());
        assertTrue(settings.metricRadio.isChecked());
        assertTrue(settings.taperedNoRadio.isChecked());

        // a radio click saves both choices
        settings.imperialRadio.performClick();
        settings.taperedYesRadio.performClick();
        assertFalse(storedSettings().getIsMetric());
        assertTrue(storedSettings().getIsTapered());

        // a field is saved when it loses focus, an emptied one as null
        settings.nameInput.requestFocus();
        settings.nameInput.setText("Anna Muster");
        settings.cityInput.requestFocus();
        assertEquals("Anna Muster", storedAddress().getName());
        settings.cityInput.setText("Bern");
        settings.companyInput.requestFocus();
        settings.companyInput.setText("Muster AG");
        settings.cityInput.requestFocus();
        settings.cityInput.setText("");
        settings.nameInput.requestFocus();
        assertEquals("Muster AG", storedAddress().getCompany());
        assertNull(storedAddress().getCity());

        controller.pause().stop().destroy();

        // the next visit shows what was saved and links the same address
        Host again = open().get();
        SettingsFragment shown = fragment(again);
        assertEquals("Anna Muster", shown.nameInput.getText().toString());
        assertEquals("Muster AG", shown.companyInput.getText().toString());
        assertEquals("", shown.cityInput.getText().toString());
        assertTrue(shown.imperialRadio.isChecked());
        assertTrue(shown.taperedYesRadio.isChecked());
        assertNotNull(storedAddress());
        assertEquals(storedAddress().getId(), storedSettings().getUserAddressId());
    }
}
