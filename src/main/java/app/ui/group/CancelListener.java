/*
 * Dialog button handler that does nothing, so the dialog simply closes; the adapter is ignored.
 */
package app.ui.group;

import android.content.DialogInterface;

public class CancelListener implements DialogInterface.OnClickListener {
    public CancelListener(ItemListAdapter adapter) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // nothing to do
    }
}
