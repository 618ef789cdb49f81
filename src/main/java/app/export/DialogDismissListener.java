/*
 * Click listener that closes whichever dialog reported the click and ignores the button index.
 */
package app.export;

import android.content.DialogInterface;

/**
 * OK handler of the "input changed" dialog; it only closes the dialog.
 */
public class DialogDismissListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
