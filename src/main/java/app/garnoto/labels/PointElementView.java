/*
 * Draws a single point marker as an element whose drawable is centred on its scaled model
 * coordinates. refreshPosition converts the model centre to view pixels, sets margins so the
 * drawable's middle sits there, collapses the bounding corners to the centre and makes
 * neighbouring elements redraw; onDragged writes a new centre into the element data and runs the
 * same refresh.
 */
package app.garnoto.labels;

import android.content.Context;
import android.graphics.Point;
import android.widget.RelativeLayout;

import ch.obralix.garnoto.fragments.R;

public class PointElementView extends ElementView {

    public RelativeLayout.LayoutParams markerParams;

    public PointElementView(Context context) {
        super(context);

        setImageDrawable(getResources().getDrawable(R.drawable.marker_point));

        markerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // These points are created once here and updated in place by refreshPosition.
        viewNWPoint = new Point();
        viewSEPoint = new Point();
        center = new Point();
    }

    private int getIntrinsicHeight() {
        return getDrawable().getIntrinsicHeight();
    }

    private int getIntrinsicWidth() {
        return getDrawable().getIntrinsicWidth();
    }

    @Override
    public void refreshPosition() {
        // Without a type the centre keeps its last value instead of reading the element data.
        if (this.type != null) {
            center.set(this.elementDTO.viewX, this.elementDTO.viewY);
        }

        // Example: centre x 100, left offset 20, scale 1.5 and centring offset 10 give round(80 *
        // 1.5) + 10 = 130.
        viewScaledX = (int)Math.round ((center.x - viewLeftOffset ) * viewScaleFactor)+viewOffsetToCenterX;
        viewScaledY = (int)Math.round ((center.y - viewTopOffset ) * viewScaleFactor)+viewOffsetToCenterY;

        // Subtracting half the drawable size centres the marker: a 24 pixel wide drawable at 130
        // gets a left margin of 118.
        markerParams.leftMargin = (int) Math.round(viewScaledX - getIntrinsicWidth() / 2.0f);
        markerParams.topMargin = (int) Math.round(viewScaledY- getIntrinsicHeight() / 2.0f);
        this.setLayoutParams(markerParams);

        // A point has no extent, so both corners equal the centre.
        viewNWPoint.x = viewSEPoint.x = center.x;
        viewNWPoint.y = viewSEPoint.y = center.y;

        labelPoint = getViewScaledCenter();

        if (next != null) {
            next.invalidate();
        }
        if (previous != null) {
            previous.invalidate();
        }
    }

    @Override
    public void onDragged(Point dragTo) {
        center.x = dragTo.x;
        center.y = dragTo.y;

        this.elementDTO.viewX = center.x;
        this.elementDTO.viewY = center.y;

        refreshPosition();
    }

    @Override
    public void setActive(boolean active) {
        super.setActive(active);

        if (active) {
            setImageDrawable(getResources().getDrawable(R.drawable.marker_point_active));
        } else {
            setImageDrawable(getResources().getDrawable(R.drawable.marker_point));
        }
    }
}
