/*
 * Draws a dimension marker between the element before this one and the element after it. The
 * marker is two parallel strokes, one dashed and one solid, each set halfRadius to one side of the
 * line that joins the two neighbours' scaled positions. The ends are read again from the
 * neighbours on every draw. When the previous element's node angle is ±180, both ends are first
 * shifted sideways by roundedRadius. The view is laid out to match its parent in both directions,
 * and each invalidate refreshes the center and label point it reports.
 */
package app.garnoto.labels;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Point;
import android.widget.RelativeLayout;

import app.data.Point2;
import app.export.TokenType;
import app.garnoto.helpers.GarnotoHelpers;

public class DimensionLineView
    extends ElementView
{
    /**
     * Ends of the line in view pixels, overwritten from the neighbours at the start of each draw.
     */
    public Point
        startPoint,
        endPoint;

    /**
     * One Path serves both strokes; it is reset before each one so the second draw does not repeat
     * the first segment.
     */
    public Path path;

    public RelativeLayout.LayoutParams layoutParams;

    /**
     * The DTO's endingDimension flag picks ENDING_DIMENSION over DIMENSION as the token type, and
     * the DTO is kept as this element's data.
     */
    public DimensionLineView(
        Context context,
        Point2 dto
    ) {
        super(context);
        viewNWPoint = new Point();
        viewSEPoint = new Point();
        center = new Point();

        layoutParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT);
        setLayoutParams(layoutParams);

        startPoint = new Point();
        endPoint = new Point();
        path = new Path();

        if (dto.endingDimension) {
            type = TokenType.ENDING_DIMENSION;
        } else {
            type = TokenType.DIMENSION;
        }
        elementDTO = dto;
    }

    @Override
    public Point getViewScaledCenter() {
        return center;
    }

    @Override
    public void invalidate() {
        super.invalidate();
        // center is recomputed after every invalidate, and labelPoint is given the same Point
        // object, so both report one midpoint until the next invalidate.
        center = GarnotoHelpers.getMidpoint(this);
        labelPoint = center;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A dimension needs both neighbours; if either is missing, nothing beyond the base drawing
        // is done.
        if (getPrevious() == null || getNext() == null) {
            return;
        }

        startPoint.x = getPrevious().getViewScaledX();
        startPoint.y = getPrevious().getViewScaledY();

        endPoint.x = getNext().getViewScaledX();
        endPoint.y = getNext().getViewScaledY();

        // When the previous element's nodeAngle is ±180, both ends are shifted sideways by
        // roundedRadius. -180 shifts by +roundedRadius and 180 by -roundedRadius.
        if (
            getPrevious().getElementDTO().nodeAngle != null &&
            Math.abs(getPrevious().getElementDTO().nodeAngle) == 180f
        ) {
            ElementView previous = getPrevious();
            ElementView next = getNext();

            double signedOffset = (getPrevious().getElementDTO().nodeAngle == -180)
                ? roundedRadius
                : -roundedRadius;

            double dx = previous.getViewScaledX() - next.getViewScaledX();
            double dy = previous.getViewScaledY() - next.getViewScaledY();

            // Worked example: previous (0,0) and next (100,0) give dx = -100, dy = 0 and length
            // 100. x then moves by 0 and y by signedOffset/100 * -100 = -signedOffset, so with
            // nodeAngle -180 both ends drop in y by roundedRadius.
            dy = -dy;

            double length = Math.hypot(dx, dy);

            Point
                startPoint = new Point(),
                endPoint = new Point();

            startPoint.x = (int) Math.round(
                previous.getViewScaledX() +
                    (signedOffset / length * dy));
            startPoint.y = (int) Math.round(
                previous.getViewScaledY() +
                    (signedOffset / length * dx));

            endPoint.x = (int) Math.round(
                next.getViewScaledX() +
                    (signedOffset / length * dy));
            endPoint.y = (int) Math.round(
                next.getViewScaledY() +
                    (signedOffset / length * dx));

            Point[] offsetPoints = {
                startPoint,
                endPoint
            };

            // The fields now point at the shifted copies, so the strokes below are drawn from the
            // shifted ends.
            this.startPoint = offsetPoints[0];
            this.endPoint = offsetPoints[1];
        }

        // (offsetX, offsetY) is the unit perpendicular to the line scaled by halfRadius. For start
        // (0,0) and end (100,0), offsetX is 0 and offsetY is -halfRadius, so the dashed stroke
        // runs halfRadius lower in y than the centre line and the solid stroke halfRadius higher.
        double
            startX = startPoint.x,
            startY = startPoint.y,
            endX = endPoint.x,
            endY = endPoint.y,
            radius = halfRadius,
            dx = endX - startX,
            dy = endY - startY,
            length = Math.hypot(dx, dy),
            offsetX = dy / length * radius,
            offsetY = -dx / length * radius;


        // draw the line offset to one side
        path.reset();
        path.moveTo(
            (float) (startPoint.x + offsetX),
            (float) (startPoint.y + offsetY)
        );
        path.lineTo(
            (float) (endPoint.x + offsetX),
            (float) (endPoint.y + offsetY)
        );
        canvas.drawPath(path, dashedPaint);


        // draw the line offset to the other side
        path.reset();
        path.moveTo(
            (float) (startPoint.x - offsetX),
            (float) (startPoint.y - offsetY)
        );
        path.lineTo(
            (float) (endPoint.x - offsetX),
            (float) (endPoint.y - offsetY)
        );
        canvas.drawPath(path, solidPaint);
    }
}
