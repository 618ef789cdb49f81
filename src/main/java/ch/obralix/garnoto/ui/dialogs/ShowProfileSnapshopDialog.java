/*
 * Shows a dialog titled with a profile's label that draws the profile read from the
 * "BUNDLE_PROFILE" extra. The profile is drawn through an ElementChain and a SketchView placed in
 * the layout's container. A SnapshotSizeListener is attached to the view's global layout events.
 * Without a profile the dialog finishes at once. The close button is the only registered click
 * target and closes the dialog.
 */
package ch.obralix.garnoto.ui.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import app.data.Annotation;
import app.garnoto.labels.SketchView;
import app.ui.layout.ElementChain;
import app.ui.snapshot.SnapshotSizeListener;

import ch.obralix.garnoto.fragments.R;

public class ShowProfileSnapshopDialog extends FragmentActivity
    implements  SketchView.OnModesChangedListener, View.OnClickListener {
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    public SketchView snapshotView;
    public ElementChain snapshotModel;
    public Annotation profile;
    public int snapshotWidth;
    public int snapshotHeight;

    @Override
    public void onCreate( Bundle savedInstanceState ){

        super.onCreate(savedInstanceState);

        setContentView( R.layout.dialog_show_profilesnapshot );

        findViewById(R.id.close_BT).setOnClickListener(this);

        RelativeLayout snapshotContainer = (RelativeLayout) findViewById( R.id.snapshot_drawinglayout_container );

        // load the profile data
        Intent callingIntent = getIntent();
        profile = (Annotation) callingIntent.getSerializableExtra("BUNDLE_PROFILE");
        // No result is set here, so a caller waiting for one gets Android's default
        // RESULT_CANCELED.
        if (profile == null) {
            finish();
        }
        else {
            setTitle(profile.label);

            snapshotModel = new ElementChain(this, profile);
            snapshotView = new SketchView(this, snapshotModel);
            // Unlike SnapshotActivity, which passes three false flags, this call passes true as
            // its second flag.
            snapshotView.refresh(false, true, false);
            snapshotContainer.addView( snapshotView );

            // The listener fires on layout passes, after the added view has been measured within
            // the container.
            layoutListener = new SnapshotSizeListener(this, snapshotView);
            snapshotView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }


    @Override
    public void onModesChanged(boolean editMode, boolean layoutMode) {
        //nothing to do
    }

    @Override
    public void onClick(View v) {
        // Only close_BT is given this listener, so any click delivered here closes the dialog.
        finish();
    }
}
