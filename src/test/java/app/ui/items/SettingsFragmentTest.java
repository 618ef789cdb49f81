/*
 * Checks that the settings screen stores its choices and shows them again. openSettings starts
 * MainActivity with a plain app intent and opens the Settings drawer entry. The test clicks radios
 * and moves focus between text fields, and storedSettings and storedAddress read the single stored
 * row straight from the database. The activity is then destroyed and the screen opened again to
 * check the fields come back from storage. A last visit runs after every address row is deleted.
 */
package app.ui.items;

import static ch.obralix.garnoto.AppTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import app.data.ProjectRepository;
import ch.obralix.garnoto.GarnotoApplication;
import ch.obralix.garnoto.entities.Address;
import ch.obralix.garnoto.entities.Settings;
import ch.obralix.garnoto.fragments.R;
import ch.obralix.garnoto.ui.baseclasses.MainActivity;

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
     * Resets the static repository and settings cache, so the first visit finds no settings row
     * and has to create one.
     */
    @Before
    public void setUp() {
        freshRepository();
    }

    /** Starts MainActivity as the app does and opens Settings from the drawer. */
    private static ActivityController<MainActivity> openSettings() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(GarnotoApplication.appContext, MainActivity.class)).setup();
        openDrawerEntry(controller.get(), R.id.nav_action_draw_settings);
        return controller;
    }

    /**
     * Fails unless exactly one row is stored, so a visit that writes a second settings or address
     * row is caught.
     */
    private static <T> T single(List<T> rows) {
        assertEquals(1, rows.size());
        return rows.get(0);
    }

    private static Settings storedSettings() {
        return single(ProjectRepository.getInstance().openSession().getSettingsDao().loadAll());
    }

    private static Address storedAddress() {
        return single(ProjectRepository.getInstance().openSession().getAddressDao().loadAll());
    }

    @Test
    public void settingsAndAddressAreSavedAndShownOnTheNextVisit() {
        ActivityController<MainActivity> controller = openSettings();
        MainActivity main = controller.get();
        SettingsFragment settings = shownFragment(main);

        // first visit: title, version, one settings row linked to one empty address, metric, not tapered
        assertEquals("Settings", toolbarTitle(main).toString());
        assertEquals("1.7.0 (40)",
                ((TextView) main.findViewById(R.id.settings_version_number)).getText().toString());
        // The first visit stores one address with no name and links its id from the settings row.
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
        // The city is emptied and left, so it is stored as null, not as an empty string.
        settings.cityInput.requestFocus();
        settings.cityInput.setText("");
        settings.nameInput.requestFocus();
        assertEquals("Muster AG", storedAddress().getCompany());
        assertNull(storedAddress().getCity());

        // Full teardown, so the next visit builds a new fragment that fills its fields from the
        // database.
        controller.pause().stop().destroy();

        // the next visit shows what was saved and links the same address
        SettingsFragment shown = shownFragment(openSettings().get());
        assertEquals("Anna Muster", shown.nameInput.getText().toString());
        assertEquals("Muster AG", shown.companyInput.getText().toString());
        assertEquals("", shown.cityInput.getText().toString());
        assertTrue(shown.imperialRadio.isChecked());
        assertTrue(shown.taperedYesRadio.isChecked());
        assertEquals(storedAddress().getId(), storedSettings().getUserAddressId());

        // a linked address whose record is missing shows empty fields and is stored again under its id
        Long linked = storedSettings().getUserAddressId();
        // Removes every address, so the settings row points at an id with no record.
        ProjectRepository.getInstance().openSession().getAddressDao().deleteAll();
        SettingsFragment missing = shownFragment(openSettings().get());
        assertEquals("", missing.nameInput.getText().toString());
        missing.nameInput.requestFocus();
        missing.nameInput.setText("Beat Muster");
        missing.cityInput.requestFocus();
        assertEquals("Beat Muster", storedAddress().getName());
        // The record is stored under the linked id rather than a new one, so the settings link
        // still holds.
        assertEquals(linked, storedAddress().getId());
    }
}
