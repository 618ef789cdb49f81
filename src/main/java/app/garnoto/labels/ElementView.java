/*
 * Base image view for one element of a profile sketch, holding its token type, its data point, its
 * box and label position in view coordinates, and two stroke paints. Elements form a chain through
 * next and previous. The type checks sort token types into dimensions and nodes, which the
 * containing layout uses to order and filter them. A container hands over scale, offsets and
 * center offsets through the setters and then calls refreshPosition, which subclasses override
 * together with onDragged; setActive switches both paints between the normal and the active color.
 */
package app.garnoto.labels;

import android.content.Context;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Point;
import android.widget.ImageView;

import app.data.Point2;
import app.export.TokenType;

import ch.obralix.garnoto.fragments.R;

/**
 * Base class for profile element views
 *
 */

public abstract class ElementView extends ImageView {
    /**
     * Corners of the element's box and the point its label is anchored to; the layout reads these
     * for profile bounds and label placement.
     */
    public Point viewNWPoint, viewSEPoint, labelPoint;
    public Point center;
    public Point2 elementDTO;
    public int viewLeftOffset, viewTopOffset;
    public int viewScaledX;
    public int viewScaledY;
    public int strokeWidth = 2;
    public int normalColorRes = R.color.garnoto_anthrazit_light, activeColorRes = R.color.garnoto_orange;
    public int viewOffsetToCenterX, viewOffsetToCenterY;
    public float viewScaleFactor = 1f;
    public TokenType type;
    /**
     * Chain neighbours; the layout reaches the node two steps back through previous when it
     * computes a radius.
     */
    public ElementView next, previous;
    public Paint solidPaint, dashedPaint;
    public int roundedRadius;
    public double halfRadius;

    public ElementView(Context context) {
        super(context);
        // Integer division runs before Math.round, so the fraction is dropped: a drawable 40 high
        // gives 40/6 = 6, not 7.
        roundedRadius = Math.round(context.getResources().getDrawable(R.drawable.marker_point).getIntrinsicHeight()/6);
        // Keeps the half as a double, so a roundedRadius of 7 gives 3.5.
        halfRadius = roundedRadius/2.0;

        solidPaint = new Paint();
        dashedPaint = new Paint();
        solidPaint.setStyle(Paint.Style.STROKE);
        solidPaint.setAntiAlias(true);
        solidPaint.setColor(getResources().getColor(normalColorRes));
        solidPaint.setStrokeWidth(strokeWidth);
        dashedPaint.setStyle(Paint.Style.STROKE);
        dashedPaint.setAntiAlias(true);
        dashedPaint.setColor(getResources().getColor(normalColorRes));
        dashedPaint.setStrokeWidth(strokeWidth);

        // Dashes of 10 pixels drawn and 10 skipped, starting at phase 0.
        dashedPaint.setPathEffect(new DashPathEffect(new float[] {10,10}, 0) );
    }

    public void setActive(boolean value) {
        // Width is re-applied here, so a value set through setStrokeWidth after construction
        // reaches the paints only when this method runs.
        solidPaint.setStrokeWidth(strokeWidth);
        dashedPaint.setStrokeWidth(strokeWidth);
        if (value) {
            solidPaint.setColor(getResources().getColor(activeColorRes));
            dashedPaint.setColor(getResources().getColor(activeColorRes));
        } else {
            solidPaint.setColor(getResources().getColor(normalColorRes));
            dashedPaint.setColor(getResources().getColor(normalColorRes));
        }
    }

    public Point getCenter() {
        return center;
    }

    public Point2 getElementDTO() {
        return elementDTO;
    }

    public void setElementDTO(Point2 elementDTO) {
        this.elementDTO = elementDTO;
    }

    public boolean isEndingDimensionNode() {
        return type == TokenType.ENDING_DIMENSION_NODE;
    }

    public boolean isDimension() {
        // RADIUS counts as a dimension, so it is added in the dimension pass while
        // ENDING_DIMENSION_NODE is grouped with the nodes below.
        return type == TokenType.DIMENSION || type == TokenType.ENDING_DIMENSION || type == TokenType.RADIUS;
    }

    public boolean isNode() {
        return type == TokenType.NODE || type == TokenType.RADIUS_END_NODE || type == TokenType.ENDING_DIMENSION_NODE;
    }

    public boolean isRadius() {
        return type == TokenType.RADIUS;
    }

    public boolean isRadiusEndNode() {
        return type == TokenType.RADIUS_END_NODE;
    }

    public Point getLabelPosition() {
        return labelPoint;
    }

    public ElementView getNext() {
        return next;
    }

    public ElementView getPrevious() {
        return previous;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public Point getViewNorthWest() {
        return viewNWPoint;
    }

    public Point getViewScaledCenter() {
        // A new Point on each call, so changing it does not move the view.
        return new Point(viewScaledX, viewScaledY);
    }

    public int getViewScaledX() {
        return viewScaledX;
    }

    public int getViewScaledY() {
        return viewScaledY;
    }

    public Point getViewSouthEast() {
        return viewSEPoint;
    }

    /**
     * Empty hooks; subclasses decide how dragging and repositioning work.
     */
    public void onDragged(Point dragPt) {
    }

    public void refreshPosition() {
    }

    public void setNext(ElementView nextView) {
        next = nextView;
    }

    public void setPrevious(ElementView previousView) {
        previous = previousView;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setViewLeftOffset(int viewLeftOffset) {
        this.viewLeftOffset = viewLeftOffset;
    }

    public void setViewOffsetToCenterX(int viewOffsetToCenterX) {
        this.viewOffsetToCenterX = viewOffsetToCenterX;
    }

    public void setViewOffsetToCenterY(int viewOffsetToCenterY) {
        this.viewOffsetToCenterY = viewOffsetToCenterY;
    }

    public void setViewScaleFactor(float viewScaleFactor) {
        this.viewScaleFactor = viewScaleFactor;
    }

    public void setViewTopOffset(int viewTopOffset) {
        this.viewTopOffset = viewTopOffset;
    }
}
