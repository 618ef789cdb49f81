/*
 * Handles the confirm button of the color rename dialog: it reads the typed text, writes it onto
 * the one selected color in the activity's adapter, saves that entry through the repository and
 * then leaves selection mode.
 */
package app.ui.listeners;

import android.content.DialogInterface;
import android.widget.EditText;

import app.data.ColorInfo;
import app.data.ProjectRepository;
import ch.obralix.garnoto.ui.activities.ColorActivity;

/**
 * This class provides an OnClickListener for the dialog invoked to prompt the user for a new name of the selected color.
 */
public class RenameColorListener implements DialogInterface.OnClickListener {
    private final ColorActivity activity;
    private final EditText nameInput;

    public RenameColorListener(ColorActivity activity, EditText nameInput) {
        this.activity = activity;
        this.nameInput = nameInput;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String name = nameInput.getText().toString();
        // An empty name does nothing at all, so selection mode stays on and the dialog's input is
        // simply dropped.
        if (name.length() > 0) {
            ColorActivity.ColorAdapter adapter = activity.adapter;

            // A rename applies only when exactly one color is selected; with none or several,
            // nothing is saved, yet selection mode still ends below.
            if (adapter.selectedItems.size() == 1 && name.length() > 0) {
                ColorInfo meInfo = adapter.selectedItems.getFirst();
                meInfo.name = name;

                ProjectRepository repo = ProjectRepository.getInstance();
                repo.saveColor(meInfo);
                adapter.notifyDataSetChanged();
            }
            activity.setSelectionMode(false);
        }
    }

}
