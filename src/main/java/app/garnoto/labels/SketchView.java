/*
 * Layout that shows a profile as a chain of element views built by ElementChain and turns touches
 * into new or moved elements. reloadElements is the editing path: it listens for touches, marks
 * the last elements active and tells the hosting activity, which must implement
 * OnModesChangedListener, whether the radius and ending dimension buttons apply. rebuildElements
 * is the labelling path: touches are off and LabelViews can be attached to elements. zoomToFit
 * computes one scale and offset shared with the controller and with each node and radius, and
 * onTouch inverts that same transform to map screen touches back into profile coordinates.
 */
package app.garnoto.labels;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import app.data.Point2;
import app.export.TokenType;
import app.ui.layout.ElementChain;
import app.garnoto.helpers.GarnotoHelpers;

import ch.obralix.garnoto.fragments.R;

import java.util.LinkedList;

public class SketchView extends RelativeLayout implements View.OnTouchListener {
    public Activity activity;
    public ElementChain controller;
    public LinkedList<LabelView> labelViews;
    public LinkedList<ElementView> elementViews;
    public RelativeLayout.LayoutParams layoutParams;
    /**
     * Screen offsets that center the scaled profile; set by zoomToFit and used by onTouch.
     */
    public int centerOffsetX, centerOffsetY;
    public int profileLeft, profileTop;
    public Rect touchBounds;
    public float viewScale = 1f;
    public boolean radiusMode;
    public boolean endDimensionMode;
    /**
     * Margin that keeps touches away from the layout edges, so a marker is never dropped partly
     * outside.
     */
    public int touchInset;
    public boolean hasManyElements;
    /**
     * Last node added during reloadElements; background drags and lifts act on it.
     */
    public PointElementView nodeView;
    /**
     * Auto-zoom runs only on the first reload; later reloads keep the user's current scale.
     */
    public boolean autoZoomPending = true;
    /**
     * Last radius marker found in reloadElements; its ending dimension drawing follows the end
     * dimension mode.
     */
    public RadiusMarker endDimensionView;

    public interface OnModesChangedListener {
        void onModesChanged(boolean showRadiusButton, boolean showEndingDimensionButton);
    }

    public SketchView(final Activity activity_, ElementChain controller_) {
        super(activity_);
        activity = activity_;
        controller = controller_;
        labelViews = new LinkedList<LabelView>();

        // Half the active marker's height plus one pixel.
        touchInset = getResources().getDrawable(R.drawable.marker_point_active).getIntrinsicHeight() / 2 + 1;

        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.setLayoutParams(layoutParams);
    }

    // determine profile bounds from scaled nodes values
    private Rect getProfileBounds() {
        // Empty list yields an all-zero rect.
        Rect result = new Rect(0, 0, 0, 0);

        if (elementViews.isEmpty()) return result;
        // Starts from the first element's box even if it is not a node, then only nodes widen it.
        result.left = elementViews.getFirst().getViewNorthWest().x;
        result.top = elementViews.getFirst().getViewNorthWest().y;
        result.right = elementViews.getFirst().getViewSouthEast().x;
        result.bottom = elementViews.getFirst().getViewSouthEast().y;

        for (ElementView element : elementViews) {
            if (element.isNode()) {
                if (element.getViewNorthWest().x < result.left) result.left = element.getViewNorthWest().x;
                if (element.getViewNorthWest().y < result.top) result.top = element.getViewNorthWest().y;
                if (element.getViewSouthEast().x > result.right)
                    result.right = element.getViewSouthEast().x;
                if (element.getViewSouthEast().y > result.bottom)
                    result.bottom = element.getViewSouthEast().y;
            }
        }

        return result;
    }

    /**
     * Measures the part of the layout visible on screen, which can be smaller than its layout size
     * when clipped.
     */
    private int getVisibleHeight() {
        Rect r = new Rect();
        getGlobalVisibleRect(r);
        return r.bottom - r.top;
    }

    private int getVisibleWidth() {
        Rect r = new Rect();
        getGlobalVisibleRect(r);
        return r.right - r.left;
    }

    /**
     * Links the new label after the current last one, so it has to run before the label is
     * appended to labelViews.
     */
    private void setListNeighbours(LabelView currentLabel) {
        if (labelViews.size() > 0) {
            labelViews.getLast().setNext(currentLabel);
            currentLabel.setPrevious(labelViews.getLast());
        }
    }

    private void setModeEndDimension(boolean flag) {
        endDimensionMode = flag;
        if (endDimensionView != null) {
            endDimensionView.setShowEndingDimension(flag);
            endDimensionView.invalidate();
        }
    }

    public void refresh(boolean reload, boolean reloadLabels, boolean metric) {
        if (reload) {
            reloadElements();
        } else {
            rebuildElements(reloadLabels, metric);
        }
    }

    /**
     * Editing path: the layout itself receives touches, and the chain is rebuilt from the
     * controller each time.
     */
    public final void reloadElements() {
        this.setOnTouchListener(this);
        this.removeAllViews();
        elementViews = controller.buildViews();

        // With no elements both buttons are hidden and no views are added.
        if (elementViews.isEmpty()) {
            ((OnModesChangedListener) activity).onModesChanged(false, false);
            return;
        }

        if (elementViews.size() > 0) {
            // The last element and the one before it are drawn in the active color.
            elementViews.getLast().setActive(true);
            if (elementViews.getLast().getPrevious() != null) {
                elementViews.getLast().getPrevious().setActive(true);
            }

            // More than two elements enables the radius button.
            hasManyElements = elementViews.size() > 2;

            // first pass: add dimensions
            for (ElementView element : elementViews) {
                if (element.isDimension()) {
                    if (element.isRadius())
                        endDimensionView = (RadiusMarker) element;
                    this.addView(element);
                }
            }

            // second pass: add nodes, the last one becomes the touch target
            for (ElementView element : elementViews) {
                if (element.isNode()) {
                    element.setOnTouchListener(this);
                    // Overwritten on each node, so it ends up as the last node in the list.
                    nodeView = (PointElementView) element;
                    this.addView(element);
                }
            }
            // last element is a radius end node
            if (elementViews.getLast().isRadiusEndNode())
                setModeEndDimension(true);
            else
                setModeEndDimension(false);
        }


        if (autoZoomPending) {
            // Fills 80 percent of the visible area.
            zoomToFit(.8f);
            autoZoomPending = false;
        }
        ((OnModesChangedListener) activity).onModesChanged(hasManyElements, endDimensionMode);
    }


    /**
     * Labelling path: touches on the layout are switched off and labels are rebuilt from scratch
     * when requested.
     */
    public void rebuildElements(boolean reloadLabels, boolean metric) {
        this.setOnTouchListener(null);
        this.removeAllViews();
        elementViews = controller.buildViews();
        labelViews.clear();

        // Returns before onModesChanged, so the buttons keep their previous state.
        if (elementViews.isEmpty()) {
            return;
        }

        // first pass: add dimensions
        for (ElementView element : elementViews) {
            if (element.isDimension()) {
                this.addView(element);
            }
        }

        // second pass: add nodes
        for (ElementView element : elementViews) {
            if (element.isNode()) {
                this.addView(element);
            }
        }

        if (reloadLabels) {
            // third pass: add labels
            for (ElementView element : elementViews) {
                // The first and last elements and radius end nodes get no labels.
                if (element.equals(elementViews.getFirst()) || element.equals(elementViews.getLast()) || element.isRadiusEndNode())
                    continue; // this element doesn't get a label

                 if (element.isRadius()) {
                        for (LabelView.LabelType type : LabelView.LabelType.values()) {
                            // A radius gets four labels: radius, angle, number of steps and total
                            // radius.
                            if (type == LabelView.LabelType.RADIUS_OF_RADIUS || type == LabelView.LabelType.ANGLE_OF_RADIUS || type == LabelView.LabelType.NUMBER_OF_STEPS_OF_RADIUS || type == LabelView.LabelType.TOTAL_RADIUS) {
                                LabelView label = new LabelView(activity, element, type, controller.profile.metric, metric);
                                setListNeighbours(label);
                                labelViews.add(label);
                                this.addView(label);
                            }
                        }
                    } else if (element.type == TokenType.NODE || element.isEndingDimensionNode()) {
                        // A node followed by a radius gets no labels; the radius labels describe
                        // that part.
                        if (element.getNext() != null && (element.getNext().isRadius())) {
                            continue; // nodes followed by a radius get no labels
                        }
                        // A plain node or ending dimension node gets two labels, NODE then HEM, in
                        // that order in the list.
                        LabelView dimensionLabel = new LabelView(activity, element, LabelView.LabelType.NODE, controller.profile.metric, metric);
                        setListNeighbours(dimensionLabel);
                        labelViews.add(dimensionLabel);
                        this.addView(dimensionLabel);

                        dimensionLabel = new LabelView(activity, element, LabelView.LabelType.HEM, controller.profile.metric, metric);
                        setListNeighbours(dimensionLabel);
                        labelViews.add(dimensionLabel);
                        this.addView(dimensionLabel);
                    } else if (element.type == TokenType.ENDING_DIMENSION) {
                        LabelView endingDimensionLabel = new LabelView(activity, element, LabelView.LabelType.LAST_DIMENSION_OF_RADIUS, controller.profile.metric, metric);
                        setListNeighbours(endingDimensionLabel);
                        labelViews.add(endingDimensionLabel);
                        this.addView(endingDimensionLabel);
                    } else if (element.type == TokenType.DIMENSION) {
                        LabelView dimensionLabel = new LabelView(activity, element, LabelView.LabelType.DIMENSION, controller.profile.metric, metric);
                        setListNeighbours(dimensionLabel);
                        labelViews.add(dimensionLabel);
                        this.addView(dimensionLabel);
                    }
                }

        }
        ((OnModesChangedListener) activity).onModesChanged(elementViews.size() > 2, false);

        if (reloadLabels) {
            positionLabels(labelViews);
        }
    }


    /**
     * Centers each label horizontally under its element's label position and moves it down by the
     * element's stroke width.
     */
    public void positionLabels(LinkedList<LabelView> labelViews) {
        if (labelViews != null) {
            for (LabelView label : labelViews) {
                WindowManager wm = (WindowManager) label.getContext().getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                DisplayMetrics metrics = new DisplayMetrics();
                display.getMetrics(metrics);
                // Measured against the full display size so the label's width is known before the
                // margins are set.
                label.measure(metrics.widthPixels, metrics.heightPixels);
                label.position = label.elementView.getLabelPosition();
                // Example: measured width 81 gives -41, so with label position (200, 100) and
                // stroke width 2 the margins become 159 and 102.
                label.xOffset = -Math.round(label.getMeasuredWidth() / 2f);
                label.yOffset = label.elementView.getStrokeWidth();

                RelativeLayout.LayoutParams params = label.params;  // x = Link, y = Oberkante
                params.leftMargin = label.position.x + label.xOffset;
                params.topMargin = label.position.y + label.yOffset;
                label.setLayoutParams(params);
            }
        }
    }


    /**
     * Scales the profile so its node bounds fill fillFactor of the visible area on the tighter
     * axis and centers it.
     */
    public void zoomToFit(float fillFactor) {
        // Fewer than two elements have no extent to fit.
        if (elementViews.size() < 2) return;

        Rect profileBounds = getProfileBounds();

        int controlWidth = getVisibleWidth();
        int controlHeight = getVisibleHeight();
        int maxPixels = Math.round(controlWidth * fillFactor);
        int maxPixelsY = Math.round(controlHeight * fillFactor);
        int contentWidth = (profileBounds.right - profileBounds.left);
        int contentHeight = (profileBounds.bottom - profileBounds.top);
        float scaleX = maxPixels / (float) contentWidth;
        float scaleY = maxPixelsY / (float) contentHeight;
        // Example: visible 1000 by 600 at 0.8 allows 800 by 480; content 400 by 100 gives scaleX 2
        // and scaleY 4.8, so scale 2, scaled size 800 by 200 and center offsets 100 and 200.
        viewScale = scaleX < scaleY ? scaleX : scaleY;
        int scaledWidth = Math.round(contentWidth * viewScale);
        int scaledHeight = Math.round(contentHeight * viewScale);
        profileLeft = profileBounds.left;
        profileTop = profileBounds.top;
        centerOffsetX = Math.round((controlWidth - scaledWidth) / 2f);
        centerOffsetY = Math.round((controlHeight - scaledHeight) / 2f);

        // The controller gets the same transform as this layout.
        controller.leftOffset = profileLeft;
        controller.topOffset = profileTop;
        controller.centerOffsetX = centerOffsetX;
        controller.centerOffsetY = centerOffsetY;
        controller.viewScale = viewScale;


        for (ElementView element : elementViews) {
            // Only nodes and radius markers receive the transform and refresh their position.
            if (element.isNode() || element.isRadius()) {
                element.setViewLeftOffset(profileBounds.left);
                element.setViewTopOffset(profileBounds.top);
                element.setViewOffsetToCenterX(centerOffsetX);
                element.setViewOffsetToCenterY(centerOffsetY);
                element.setViewScaleFactor(viewScale);
                element.refreshPosition();
            }
        }

        // Labels follow last because their positions come from the elements' label positions.
        positionLabels(labelViews);
    }


    /**
     * True only when there are labels, every label holds its required values, the profile has a
     * name and the last label is not on a radius.
     */
    public boolean getAreAllLabelsSet() {
        // With no labels the loop passes and getLastLabel then returns null, so the result is
        // false.
        for (LabelView label : labelViews) {
            // an open hem (hemType 1) needs a positive hemSize
            if (label.isHem() && label.getElementView().getElementDTO().hemType == 1 && label.getElementView().getElementDTO().hemSize <= 0.0)
                return false;
            // other labels need a value, except total radius labels
            if (!label.isHem() && !label.isTotalRadius() && (label.getLabelValue().isEmpty() || label.getLabelValue().equals("?")))
                return false;
            // dimension might have an additional value
            if ((controller.profile.tapered && label.getLabelType() == LabelView.LabelType.DIMENSION) || label.getLabelType() == LabelView.LabelType.LAST_DIMENSION_OF_RADIUS)
                if (label.getLabelRearValue() == null)
                    return false;
         }
        // A profile with no name, null or empty, is never complete.
        if (controller.profile.label == null || controller.profile.label.isEmpty()) return false;
        if (getLastLabel() == null || getLastLabel().getElementView().isRadius())
            return false;

        return true;
    }

    public LabelView getFirstLabel() {
        return labelViews.isEmpty() ? null : labelViews.getFirst();
    }

    public LinkedList<LabelView> getLabelViewList() {
        return labelViews;
    }

    /**
     * Null-safe, unlike zoomToFit, which needs elementViews built first.
     */
    public ElementView getLastElementView() {
        if (elementViews == null || elementViews.size() == 0)
            return null;
        else
            return elementViews.getLast();
    }

    public TokenType getLastElementViewType() {
        if (elementViews == null || elementViews.size() <= 0)
            return null;
        else
            return elementViews.getLast().type;
    }

    public LabelView getLastLabel() {
        return labelViews.isEmpty() ? null : labelViews.getLast();
    }

    public int getNumberOfElementViews() {
        return elementViews == null ? 0 : elementViews.size();
    }

    /**
     * Handles touches on the layout and on node views: converts the touch to profile coordinates,
     * adds elements on a press of the layout, and moves or links nodes on drag and lift.
     */
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Touch area is the layout's own size shrunk by touchInset on each side.
        touchBounds = new Rect(touchInset, touchInset, getRight() - getLeft() - touchInset, getBottom() - getTop() - touchInset);
        int[] coordinates = {0, 0};
        getLocationOnScreen(coordinates);
        // Raw screen position minus the layout's screen location gives a position inside the
        // layout.
        float x = motionEvent.getRawX() - coordinates[0];
        float y = motionEvent.getRawY() - coordinates[1];
        Point point = new Point(Math.round(x), Math.round(y));

        // Outside points are clamped to the nearest edge of the inset area rather than ignored.
        if (!touchBounds.contains(point.x, point.y)) {
            if (point.x < touchBounds.left) point.x = touchBounds.left;
            if (point.x > touchBounds.right) point.x = touchBounds.right;
            if (point.y < touchBounds.top) point.y = touchBounds.top;
            if (point.y > touchBounds.bottom) point.y = touchBounds.bottom;
        }

        // Inverse of the zoomToFit transform: with center offset 100, scale 2 and profileLeft 50,
        // a touch at x 300 becomes (300 - 100) / 2 + 50 = 150.
        point.x = Math.round((point.x - centerOffsetX) / viewScale + profileLeft);
        point.y = Math.round((point.y - centerOffsetY) / viewScale + profileTop);

        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new gesture may save the chain again before its first move.
                controller.dirty = false;
                // Only a press on the layout adds an element; a press on a node view adds nothing
                // and the later moves drag that node.
                if (view instanceof RelativeLayout) {
                    if (radiusMode) {
                        // radius element through the touched point, computed from the chord and the previous segment
                        ElementView radiusStart = nodeView;
                        Point2 radiusElement = new Point2(TokenType.RADIUS);
                        Point radiusPoint = new Point(Math.round(point.x), Math.round(point.y));
                        radiusElement.viewX = radiusPoint.x;
                        radiusElement.viewY = radiusPoint.y;
                        radiusElement.pixelInputRatio = controller.views.getLast().getElementDTO().pixelInputRatio;
                        double angle = Math.PI / 2 - GarnotoHelpers.angleRadians(
                                GarnotoHelpers.subtractPoints(radiusPoint, radiusStart.getCenter()),
                                GarnotoHelpers.subtractPoints(radiusStart.getCenter(), radiusStart.getPrevious().getPrevious().getCenter()));
                        // Half the chord divided by cos(angle); if angleRadians returns the angle
                        // between the two vectors, a right angle gives cos 0 = 1, so the radius is
                        // half the chord.
                        radiusElement.viewRadius = GarnotoHelpers.distance(radiusStart.getCenter(), radiusPoint) / 2.0 / Math.cos(angle);
                        // The radius point is saved first so that the end node added next follows
                        // it in the chain.
                        controller.elementStore.savePoint(radiusElement);
                        controller.addElement(point, TokenType.RADIUS_END_NODE, controller.views.getLast().getElementDTO().pixelInputRatio);
                    } else {
                        if (controller.views.isEmpty()) {
                            // The first node has no ratio to inherit, so null is passed.
                            controller.addElement(point, TokenType.NODE, null);
                        } else if (controller.views.getLast().isRadius()) {
                            controller.addElement(point, TokenType.RADIUS_END_NODE, controller.views.getLast().getElementDTO().pixelInputRatio);
                        } else if (controller.views.getLast().isRadiusEndNode()) {
                            // After a radius end node the touch is projected onto the radius
                            // marker before the previous one and stored as an ending dimension
                            // node.
                            controller.addElement(controller.projectOntoRadius(point, (RadiusMarker) controller.views.getLast().getPrevious()),
                                    TokenType.ENDING_DIMENSION_NODE, controller.views.getLast().getElementDTO().pixelInputRatio);
                        } else {
                            controller.addElement(point, TokenType.NODE, controller.views.getLast().getElementDTO().pixelInputRatio);
                        }
                    }
                    // Rebuilds all views so the new element and the active colors show.
                    reloadElements();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (view instanceof PointElementView) {
                    controller.moveElement((PointElementView) view, point);
                } else if (view instanceof RelativeLayout) {
                    // A drag on empty space moves the last node, so press and drag places the node
                    // just added.
                    controller.moveElement(nodeView, point);
                }
                break;

            case MotionEvent.ACTION_UP:
                // On lift the node that was moved is passed to the controller's linked views.
                if (view instanceof RelativeLayout) controller.addLinkedViews(nodeView);
                else if (view instanceof PointElementView) controller.addLinkedViews((ElementView) view);

                break;
        }

        // Consuming every event keeps move and up events arriving after the press.
        return true;
    }

    public void setModeRadius(boolean flag) {
        // The flag is read only on the next press of the layout.
        radiusMode = flag;
    }
}
