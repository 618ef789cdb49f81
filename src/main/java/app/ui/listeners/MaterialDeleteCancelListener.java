package app.ui.listeners;

import android.content.DialogInterface;

import ch.obralix.garnoto.ui.activities.MaterialActivity;

/**
 * Cancel handler for the delete-materials dialog. The activity argument is ignored.
 */
public class MaterialDeleteCancelListener implements DialogInterface.OnClickListener {
    public MaterialDeleteCancelListener(MaterialActivity materialActivity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // we intentionally don't do anything here, the dialog disappears on its own
    }
}
