package app.ui.listeners;

import android.content.DialogInterface;

import ch.obralix.garnoto.ui.activities.ColorActivity;

/**
 * Cancel handler for the add-color dialog. The activity argument is ignored.
 */
public class ColorAddCancelListener implements DialogInterface.OnClickListener {
    public ColorAddCancelListener(ColorActivity colorActivity) {}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // we intentionally don't do anything here, the dialog disappears on its own
    }
}
