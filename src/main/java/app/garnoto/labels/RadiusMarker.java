/*
 * Draws an arc that leaves an anchor point tangent to the segment arriving there from the element
 * two steps before it, and ends at a stored end point. The constructor, drags and invalidate each
 * map the unscaled end point to screen coordinates and then call updateGeometry. updateGeometry
 * fixes the radius, the arc centre in both coordinate systems, the start and sweep angles and the
 * bounding square. onDraw and the point-at-distance helpers only read those results. The end point
 * is written back into elementDTO on drags, and invalidate takes it from the following element's
 * centre, so the arc follows that element.
 */
package app.garnoto.labels;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.widget.RelativeLayout;

import app.data.Point2;

import app.export.TokenType;

import app.garnoto.helpers.GarnotoHelpers;

import ch.obralix.garnoto.fragments.R;

public class RadiusMarker extends ElementView {
	/**
	 * Stroke paint for the ending line and the centre-to-end line; the arcs and the circle use the
	 * inherited dashedPaint and solidPaint.
	 */
	public Paint paint;
	/**
	 * End of the arc in unscaled view coordinates; viewScaledX and viewScaledY hold its screen
	 * form.
	 */
	public Point radiusEnd;
	public PointElementView anchor;
	/**
	 * Square of side 2 × radius around scaledCenter, rebuilt by updateGeometry and grown and
	 * shrunk in place during onDraw.
	 */
	public RectF arcBounds;
	/**
	 * Degrees as passed to Canvas.drawArc; a computed sweep is negative for a clockwise arc, while
	 * a stored radiusAngle is used with its sign flipped.
	 */
	public double sweepAngle;
	/**
	 * Arc centre in screen coordinates; the inherited center holds the same point unscaled.
	 */
	public Point scaledCenter;
	public double startAngle;
	/**
	 * Radius in screen units; dividing by viewScaleFactor gives the unscaled value stored as
	 * viewRadius.
	 */
	public double radius;
	public RelativeLayout.LayoutParams layoutParams;
	public boolean clockwise;
	/**
	 * showEnding adds a tangent line at the end, activeAngle draws the arcs as wedges through the
	 * centre, and activeRadius adds the full circle and a centre-to-end line.
	 */
	public boolean showEnding;
	public boolean activeAngle;
	public boolean activeRadius;

	@Override
	public void refreshPosition() {
		// invalidate is overridden to recompute everything from the following element's position
		// before redrawing.
		invalidate();
	}

	public RadiusMarker(Context context, PointElementView anchor, Point2 elementDTO) {
		super(context);
		showEnding = false;
		activeAngle = false;
		activeRadius = false;
		viewNWPoint = new Point();
		viewSEPoint = new Point();
		radiusEnd = new Point();
		type = TokenType.RADIUS;
		paint = new Paint();
		paint.setColor(getResources().getColor(activeColorRes));
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(strokeWidth);
		// Filling the parent lets the arc be drawn anywhere in the parent's coordinate space.
		layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		setLayoutParams(layoutParams);

		this.elementDTO = elementDTO;
		this.anchor = anchor;
		radiusEnd.x = elementDTO.viewX;
		radiusEnd.y = elementDTO.viewY;

		// Screen mapping subtracts the view offset, scales, then adds the centring offset; e.g. x
		// 150, viewLeftOffset 50, scale 2 and viewOffsetToCenterX 10 give 210.
		viewScaledX = Math.round((radiusEnd.x - viewLeftOffset) * viewScaleFactor) + viewOffsetToCenterX;
		viewScaledY = Math.round((radiusEnd.y - viewTopOffset) * viewScaleFactor) + viewOffsetToCenterY;
		// Geometry must exist before the first onDraw, which reads arcBounds and scaledCenter.
		updateGeometry();
	}

	@Override
	public void onDragged(Point coord){
		// Re-reads the anchor from the previous element before recomputing, so the geometry uses
		// the current neighbour.
		anchor = (PointElementView) getPrevious();
		radiusEnd = coord;
		viewScaledX = Math.round((radiusEnd.x - viewLeftOffset) * viewScaleFactor) + viewOffsetToCenterX;
		viewScaledY = Math.round((radiusEnd.y - viewTopOffset) * viewScaleFactor) + viewOffsetToCenterY;
		updateGeometry();
		// Stores the radius back in unscaled units; e.g. 100 screen units at scale 2 become 50.
		elementDTO.viewRadius = (radius / viewScaleFactor);
		elementDTO.viewX = radiusEnd.x;
		elementDTO.viewY = radiusEnd.y;

		// Make sure the following element, if any, is repositioned as well.
		if (getNext() != null) getNext().refreshPosition();
		// Taken after the geometry update so the label uses the new arc.
		labelPoint = GarnotoHelpers.getMidpoint(this);
	}

	public Double getBendingAngle() {

		return sweepAngle;
	}

	public Point getRadiusEnd() {

		return radiusEnd;
	}

	public Point getScaledLastDimensionPoint() {

		// Three marker heights from the end, measured along the tangent at the end.
		int distance = 3 * getResources().getDrawable(R.drawable.marker_point_active).getIntrinsicHeight();

		return new Point(pointAtDistance(distance));
	}

	public Point getUnScaledLastDimensionPoint() {

		// The same distance in unscaled units; unscaledPointAtDistance converts only its minimum,
		// not this value.
		int distance = 3 * getResources().getDrawable(R.drawable.marker_point_active).getIntrinsicHeight();

		return new Point(unscaledPointAtDistance(distance));
	}

	@Override
	public Point getViewScaledCenter() {
		return scaledCenter;
	}

	/**
	 * Requires the anchor and the element two steps before it to be non-null and at different
	 * positions, since their distance divides the direction components below.
	 */
	public final void updateGeometry() {

		// Does the angle go clockwise?

		clockwise = GarnotoHelpers.isClockwise(anchor.getViewScaledCenter(), anchor.getPrevious().getPrevious().getViewScaledCenter(), new Point(viewScaledX, viewScaledY));

		// Without a stored radius, the tangent-chord relation gives it: chord / 2 / cos(π/2 − θ)
		// equals chord / (2 sin θ), θ being the angle between chord and incoming segment; e.g.
		// chord 100 and θ 30° give radius 100.
		if (elementDTO.radius == null) {

			Point end = new Point(viewScaledX, viewScaledY);
			// isosceles triangle

			double angle1 = GarnotoHelpers.angleRadians(GarnotoHelpers.subtractPoints(end, anchor.getViewScaledCenter()),
					GarnotoHelpers.subtractPoints(anchor.getViewScaledCenter(), anchor.getPrevious().getPrevious().getViewScaledCenter()));

			radius = GarnotoHelpers.distance(anchor.getViewScaledCenter(), end) / 2 / Math.cos(Math.PI / 2 - angle1);

		} else {

			// A stored elementDTO.radius is scaled to view units and divided by pixelInputRatio
			// when that is set. For example, radius 50, scale 2 and no ratio give 100.
			radius = ((elementDTO.radius * viewScaleFactor) / (elementDTO.pixelInputRatio == null ? 1 : elementDTO.pixelInputRatio));
		}

		Point end = new Point(viewScaledX, viewScaledY);
		PointElementView origin = anchor;
		// Unit direction of the incoming segment; the centre lies radius away from the anchor
		// along its perpendicular, on the side chosen by the clockwise test, e.g. direction (1,
		// 0), radius 50, clockwise puts it at anchor + (0, −50).
		double lengthOrigin = GarnotoHelpers.distance(origin.getViewScaledCenter(), origin.getPrevious().getPrevious().getViewScaledCenter());
		double lineSlopeX = (double) (origin.getViewScaledX() - origin.getPrevious().getPrevious().getViewScaledX()) / lengthOrigin;
		double lineSlopeY = (double) (origin.getViewScaledY() - origin.getPrevious().getPrevious().getViewScaledY()) / lengthOrigin;

		if (GarnotoHelpers.isClockwise(anchor.getViewScaledCenter(), anchor.getPrevious().getPrevious().getViewScaledCenter(), end))
			scaledCenter = new Point((int) Math.round(origin.getViewScaledX() + lineSlopeY * radius), (int) Math.round(origin.getViewScaledY() - lineSlopeX * radius));
		else
			scaledCenter = new Point((int) Math.round(origin.getViewScaledX() - lineSlopeY * radius), (int) Math.round(origin.getViewScaledY() + lineSlopeX * radius));

		// The same construction in unscaled coordinates, with the radius divided by
		// viewScaleFactor, fills the inherited center that unscaledPointAtDistance uses.
		Point end2 = radiusEnd;
		origin = anchor;
		double radius2 = radius / viewScaleFactor;
		lengthOrigin = GarnotoHelpers.distance(origin.getCenter(), origin.getPrevious().getPrevious().getCenter());
		lineSlopeX = (double) (origin.getCenter().x - origin.getPrevious().getPrevious().getCenter().x) / lengthOrigin;
		lineSlopeY = (double) (origin.getCenter().y - origin.getPrevious().getPrevious().getCenter().y) / lengthOrigin;

		if (GarnotoHelpers.isClockwise(anchor.getCenter(), anchor.getPrevious().getPrevious().getCenter(), end2))
			center = new Point((int) Math.round(origin.getCenter().x + lineSlopeY * radius2), (int) Math.round(origin.getCenter().y - lineSlopeX * radius2));
		else
			center = new Point((int) Math.round(origin.getCenter().x - lineSlopeY * radius2), (int) Math.round(origin.getCenter().y + lineSlopeX * radius2));

		// Angle of the arc, in degrees

		startAngle = (int) Math.round(Math.toDegrees(Math.atan2(anchor.getViewScaledY() - scaledCenter.y, anchor.getViewScaledX() - scaledCenter.x)));

		// Angle the user had put in / we calculated.

		if (elementDTO.radiusAngle != null)
			sweepAngle = -elementDTO.radiusAngle;
		else {

			// Computed sweep is the angle between centre→anchor and centre→end; angle0 is 90°
			// minus the chord-to-segment angle, and when it is negative the arc exceeds 180°, so
			// 360 − angle is used, e.g. 120 becomes 240, then −240 if clockwise.
			boolean rightAngle = clockwise;

			Point vectorCenterToAnchor = new Point(),
					vectorAnchorToArcEnd,
					vectorBeforeAnchorToAnchor;

			vectorCenterToAnchor.x = anchor.getViewScaledX() - scaledCenter.x;
			vectorCenterToAnchor.y = anchor.getViewScaledY() - scaledCenter.y;

			vectorAnchorToArcEnd = new Point();
			vectorAnchorToArcEnd.x = new Point(viewScaledX, viewScaledY).x - anchor.getViewScaledX();
			vectorAnchorToArcEnd.y = new Point(viewScaledX, viewScaledY).y - anchor.getViewScaledY();

			PointElementView beforeAnchor = (PointElementView) anchor.getPrevious().getPrevious();
			vectorBeforeAnchorToAnchor = new Point();
			vectorBeforeAnchorToAnchor.x = anchor.getViewScaledX() - beforeAnchor.getViewScaledX();
			vectorBeforeAnchorToAnchor.y = anchor.getViewScaledY() - beforeAnchor.getViewScaledY();

			double angle0 = (Math.PI / 2 - GarnotoHelpers.angleRadians(vectorAnchorToArcEnd, vectorBeforeAnchorToAnchor));

			double angle = GarnotoHelpers.angleDegrees(vectorCenterToAnchor, GarnotoHelpers.subtractPoints(new Point(viewScaledX, viewScaledY), scaledCenter));

			if (angle0 < 0) {
				angle = 360 - angle;
			}

			sweepAngle = (rightAngle ? -(int) Math.round(angle) : (int) Math.round(angle));
		}

		// Bounds of the full circle; drawArc limits the drawing to startAngle and sweepAngle.
		arcBounds = new RectF((float) (scaledCenter.x - radius), (float) (scaledCenter.y - radius), (float) (scaledCenter.x + radius), (float) (scaledCenter.y + radius));
	}

	// Returns the coordinates of a point which is at a given distance from the end-point, perpendicular to the end segment.

	public Point pointAtDistance(int distance) {

		// Distances below one marker height are raised to it.
		int minDistance = getResources().getDrawable(R.drawable.marker_point_active).getIntrinsicHeight();

		if (distance < minDistance) distance = minDistance;

		// Rotating centre→end by 90° gives the tangent direction at the end; the clockwise flag
		// picks the side.
		Point dimLine = GarnotoHelpers.subtractPoints(new Point(viewScaledX, viewScaledY), scaledCenter);  // Vector from angle-center to end point
		Point normalToDimLine;

		if (clockwise)
			normalToDimLine = new Point(dimLine.y, -dimLine.x);
		else
			normalToDimLine = new Point(-dimLine.y, dimLine.x);

		// Scales the normal to the requested length; e.g. centre→end (30, 40), length 50, distance
		// 10, clockwise gives (40, −30) → (8, −6).
		double vectorLength = Math.hypot(dimLine.x, dimLine.y);

		normalToDimLine.x = (int) Math.round((normalToDimLine.x * distance) / vectorLength);
		normalToDimLine.y = (int) Math.round((normalToDimLine.y * distance) / vectorLength);

		return GarnotoHelpers.addPoints(new Point(viewScaledX, viewScaledY), normalToDimLine);
	}

	@Override
	public void invalidate() {

		// Take the end point from the following element, if there is one.

		if (getNext() != null) {
			// Copying the next element's centre makes the arc end wherever that element now sits;
			// without a next element the stored DTO point is kept.
			elementDTO.viewX = getNext().center.x;
			elementDTO.viewY = getNext().center.y;
		}

		// Redraw angle

		radiusEnd.x = elementDTO.viewX;
		radiusEnd.y = elementDTO.viewY;
		viewScaledX = Math.round((radiusEnd.x - viewLeftOffset) * viewScaleFactor) + viewOffsetToCenterX;
		viewScaledY = Math.round((radiusEnd.y - viewTopOffset) * viewScaleFactor) + viewOffsetToCenterY;
		updateGeometry();

		labelPoint = GarnotoHelpers.getMidpoint(this);

		// Schedules the onDraw that reads the fresh geometry.
		super.invalidate();
	}

	// Returns the coordinates of a point which is at a given distance from the end-point, perpendicular to the end segment.

	public Point unscaledPointAtDistance(int distance) {

		float minDistance = (float) getResources().getDrawable(R.drawable.marker_point_active).getIntrinsicHeight();

		// The minimum is one marker height converted to unscaled units; e.g. height 24 at scale 2
		// gives 12.
		if (distance < minDistance / viewScaleFactor) distance = Math.round(minDistance / viewScaleFactor);

		// Uses the unscaled centre, so updateGeometry must have filled center first.
		Point dimLine = GarnotoHelpers.subtractPoints(radiusEnd, center);  // Vector from angle-center to end point
		Point normalToDimLine;

		if (clockwise)
			normalToDimLine = new Point(dimLine.y, -dimLine.x);
		else
			normalToDimLine = new Point(-dimLine.y, dimLine.x);

		double vectorLength = Math.hypot(dimLine.x, dimLine.y);

		normalToDimLine.x = (int) Math.round((normalToDimLine.x * distance) / vectorLength);
		normalToDimLine.y = (int) Math.round((normalToDimLine.y * distance) / vectorLength);

		return GarnotoHelpers.addPoints(radiusEnd, normalToDimLine);
	}

	@Override
	public void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		double offset;

		if (clockwise)
			offset = -halfRadius;
		else
			offset = halfRadius;

		// offset is halfRadius, negated when clockwise: the dashed arc uses bounds grown by offset
		// and the solid one bounds shrunk by it, e.g. halfRadius 5 clockwise puts the dashed arc
		// at radius − 5 and the solid at radius + 5.
		arcBounds.left -= offset;
		arcBounds.right += offset;
		arcBounds.bottom += offset;
		arcBounds.top -= offset;

		// With activeAngle set, useCenter closes the arc into a wedge through the centre.
		canvas.drawArc(arcBounds, (float) startAngle, (float) sweepAngle, activeAngle, dashedPaint);

		arcBounds.left += 2 * offset;
		arcBounds.right -= 2 * offset;
		arcBounds.bottom -= 2 * offset;
		arcBounds.top += 2 * offset;

		canvas.drawArc(arcBounds, (float) startAngle, (float) sweepAngle, activeAngle, solidPaint);
		// The bounds go back to the radius itself, so the next draw starts from them again.
		arcBounds.inset((float) -offset, (float) -offset);

		// Extends the end 1000 units along the tangent, as computed by pointAtDistance.
		if (showEnding) canvas.drawLine(viewScaledX, viewScaledY, pointAtDistance(1000).x, pointAtDistance(1000).y, paint);

		// The circle uses the plain radius, not the offset bounds.
		if (activeRadius) {
			canvas.drawCircle(scaledCenter.x, scaledCenter.y, (float) radius, solidPaint);
			canvas.drawLine(scaledCenter.x, scaledCenter.y, viewScaledX, viewScaledY, paint);
		}
	}

	public void setActiveAngleOfRadius(boolean isActive) {

		activeAngle = isActive;
		setActive(isActive);
	}

	public void setActiveRadiusOfRadius(boolean isActive) {

		activeRadius = isActive;
		setActive(isActive);
		// Expects a following element; it is switched together with this one.
		getNext().setActive(isActive);
	}

	public void setShowEndingDimension(boolean isActive) {

		showEnding = isActive;
	}
}
