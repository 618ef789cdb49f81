/*
 * Runs when its dialog button is pressed and re-checks the radio button for the unit stored in
 * activity.profile, which UnitConversionListener replaces after a conversion.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import ch.obralix.garnoto.ui.activities.ProfilesEditMeasurementsActivity;

/**
 * Checks the unit radio button that matches the profile's current unit setting.
 */
public class UnitRadioCheckListener implements DialogInterface.OnClickListener {
    private final ProfilesEditMeasurementsActivity activity;

    public UnitRadioCheckListener(ProfilesEditMeasurementsActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Only the matching button is set checked here.
        if (activity.profile.metric) {
            activity.metricRB.setChecked(true);
        }
        else {
            activity.imperialRB.setChecked(true);
        }
    }
}
