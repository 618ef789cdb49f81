/*
 * Confirms a material rename: the text typed into the dialog replaces the reference name of the
 * single selected material, the change is saved through the repository, and the list is redrawn
 * before selection mode is switched off.
 */
package app.ui.listeners;

import android.content.DialogInterface;
import android.widget.EditText;

import app.data.ProjectRepository;
import app.data.Reference;
import ch.obralix.garnoto.ui.activities.MaterialActivity;

/**
 * This class provides an OnClickListener for the dialog invoked to prompt the user for a new name of the selected material.
 */
public class RenameMaterialListener implements DialogInterface.OnClickListener {
    private final MaterialActivity activity;
    private final EditText nameInput;

    public RenameMaterialListener(MaterialActivity activity, EditText nameInput) {
        this.activity = activity;
        this.nameInput = nameInput;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String name = nameInput.getText().toString();
        // If the input is empty, the click is ignored, and the list stays in selection mode.
        if (name.length() > 0) {
            MaterialActivity.MaterialAdapter adapter = activity.adapter;

            // Only a selection of exactly one material is renamed; for zero or several items, no
            // save happens, but selection mode is still turned off.
            if (adapter.selectedItems.size() == 1 && name.length() > 0) {
                Reference meInfo = adapter.selectedItems.getFirst();
                meInfo.refName = name;

                ProjectRepository repo = ProjectRepository.getInstance();
                repo.saveMaterial(meInfo);
                adapter.notifyDataSetChanged();
            }
            activity.setSelectionMode(false);
        }
    }

}
