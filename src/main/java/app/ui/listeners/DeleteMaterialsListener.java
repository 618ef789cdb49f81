package app.ui.listeners;

import android.content.DialogInterface;

import app.data.ProjectRepository;
import app.data.Reference;
import ch.obralix.garnoto.entities.Material;
import ch.obralix.garnoto.ui.activities.MaterialActivity;

/**
 * This class provides an OnClickListener for the dialog invoked to prompt the user for confirming the removal of selected material.
 */
public class DeleteMaterialsListener implements DialogInterface.OnClickListener {
    private final MaterialActivity activity;

    public DeleteMaterialsListener(MaterialActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MaterialActivity.MaterialAdapter adapter = activity.adapter;
        for (Reference chooseMeInfo : adapter.selectedItems) {
            ProjectRepository repo = ProjectRepository.getInstance();
            // Each material is reloaded by refId, so one already removed elsewhere is skipped
            // instead of deleted again.
            Material me = repo.openSession().getMaterialDao().load(chooseMeInfo.refId);

            if(me == null) { // the element no longer exists
                continue;
            }

            repo.openSession().getMaterialDao().deleteByKey(me.getId());
        }

        // Rebuilt from the repository so the list shows exactly what remains stored.
        adapter.clear();
        adapter.addAll(ProjectRepository.getInstance().getAllMaterials());
        adapter.notifyDataSetChanged();
        activity.setSelectionMode(false);
    }
}
