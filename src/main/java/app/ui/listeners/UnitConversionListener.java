/*
 * Applies the unit picked in a dialog to the activity's profile. It sets the metric flag and
 * rescales the length fields of each point by 25.4. It saves every point and then the profile.
 * Last, it reloads the profile into the editor and rebuilds the drawing.
 */
package app.ui.listeners;

import android.content.DialogInterface;

import app.data.Annotation;
import app.data.Point2;
import app.data.ProjectRepository;
import ch.obralix.garnoto.ui.activities.ProfilesEditMeasurementsActivity;

public class UnitConversionListener implements DialogInterface.OnClickListener {
    private final ProfilesEditMeasurementsActivity activity;
    private final boolean metric;

    public UnitConversionListener(ProfilesEditMeasurementsActivity activity, boolean metric) {

        this.activity = activity;
        this.metric = metric;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Annotation myProfile = activity.profile;
        myProfile.metric = metric;

        // The branch below follows the listener's own flag and never reads the profile's previous
        // unit.
        for (Point2 coreElement : myProfile.points) {

            // Switching to metric multiplies, so a radius of 2.0 becomes 50.8; the other branch
            // divides, turning 50.8 back into 2.0. Null fields stay null either way.
            if (metric) {   // convert
                coreElement.radius = (coreElement.radius == null ? null : coreElement.radius * 25.4);
                coreElement.nodeDimension = (coreElement.nodeDimension == null ? null : coreElement.nodeDimension * 25.4);
                coreElement.nodeDimensionRear = (coreElement.nodeDimensionRear == null ? null : coreElement.nodeDimensionRear * 25.4);
                coreElement.pixelInputRatio = (coreElement.pixelInputRatio == null ? null : coreElement.pixelInputRatio * 25.4);

            }
            else {
                coreElement.radius = (coreElement.radius == null ? null : coreElement.radius / 25.4);
                coreElement.nodeDimension = (coreElement.nodeDimension == null ? null : coreElement.nodeDimension / 25.4);
                coreElement.nodeDimensionRear = (coreElement.nodeDimensionRear == null ? null : coreElement.nodeDimensionRear / 25.4);
                coreElement.pixelInputRatio = (coreElement.pixelInputRatio == null ? null : coreElement.pixelInputRatio / 25.4);

            }

            ProjectRepository repo = ProjectRepository.getInstance();
            repo.saveProfileElement(coreElement);
        }

        ProjectRepository repo = ProjectRepository.getInstance();
        // Saving the profile after its points persists the metric flag set above.
        repo.saveProfile(myProfile);

        // Refreshed only after saving, so the screen, the editor and the drawing show the rescaled
        // values.
        activity.profile = activity.measurementEditor.reloadProfile();
        activity.drawingView.rebuildElements(true, false);
    }
}
