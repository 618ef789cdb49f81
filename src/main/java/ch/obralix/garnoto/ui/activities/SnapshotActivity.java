/*
 * Displays one profile as a drawing. onCreate reads the serialized Annotation from the
 * "BUNDLE_PROFILE" extra and wraps it in an ElementChain. It renders the chain through a
 * SketchView added to the layout's container, then registers a global layout listener on that
 * view. Without a profile the activity reports RESULT_CANCELED and closes, and mode-change
 * callbacks from the sketch view are ignored.
 */
package ch.obralix.garnoto.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import app.data.Annotation;
import app.garnoto.labels.SketchView;
import app.ui.layout.ElementChain;
import app.ui.listeners.SnapshotLayoutListener;

import ch.obralix.garnoto.fragments.R;

/**
 * Shows the snapshot of a profile
 */

public class SnapshotActivity extends AppCompatActivity
        implements SketchView.OnModesChangedListener {
    public ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    public int snapshotWidth;
    public int snapshotHeight;

    public Annotation profile;

    @Override
    public void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profiles_snapshot);

        // load the profile data
        Intent callingIntent = getIntent();
        // A missing extra yields null here, and that is the only case that ends the activity
        // early.
        profile = (Annotation) callingIntent.getSerializableExtra("BUNDLE_PROFILE");
        if (profile == null) {
            // A caller that started this activity for a result sees the cancellation rather than a
            // default result.
            setResult(RESULT_CANCELED);
            finish();
        }
        else {
            ElementChain chain = new ElementChain( this, profile );
            SketchView sketchView = new SketchView(this, chain);
            // The three flags are passed exactly as given here.
            sketchView.refresh(false,false, false);

            final RelativeLayout sketchContainer = (RelativeLayout) findViewById(R.id.activity_profiles_snapshot_container_drawinglayout);
            sketchContainer.addView(sketchView);

            // The listener is attached to the sketch view's tree observer, so it runs on layout
            // passes once the view has been placed in the container and measured.
            layoutListener = new SnapshotLayoutListener(this, sketchView, false);
            sketchView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }

    @Override
    public void onModesChanged(boolean editMode, boolean layoutMode) {
        //nothing to do
    }

}
