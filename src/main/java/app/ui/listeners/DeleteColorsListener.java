package app.ui.listeners;

import android.content.DialogInterface;

import app.data.ColorInfo;
import app.data.ProjectRepository;
import ch.obralix.garnoto.entities.Color;
import ch.obralix.garnoto.ui.activities.ColorActivity;

/**
 * This class provides an OnClickListener for the dialog invoked to prompt the user for confirming the removal of selected color.
 */
public class DeleteColorsListener implements DialogInterface.OnClickListener {
    private final ColorActivity activity;

    public DeleteColorsListener(ColorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ColorActivity.ColorAdapter adapter = activity.adapter;
        for (ColorInfo chooseMeInfo : adapter.selectedItems) {
            ProjectRepository repo = ProjectRepository.getInstance();
            // Each color is reloaded by id, so one already removed elsewhere is skipped instead of
            // deleted again.
            Color me = repo.openSession().getColorDao().load(chooseMeInfo.id);

            if(me == null) { // the element no longer exists
                continue;
            }

            repo.openSession().getColorDao().deleteByKey(me.getId());
        }

        // Rebuilt from the repository so the list shows exactly what remains stored.
        adapter.clear();
        adapter.addAll(ProjectRepository.getInstance().getAllColors());
        adapter.notifyDataSetChanged();
        activity.setSelectionMode(false);
    }
}
