/*
 * Keeps a profile's drawn chain of points in step with its views and the database. An
 * ElementEditor holds the profile's Point2 list. buildViews turns that list into ElementViews
 * linked both ways: point views, dimension lines between nodes, and radius markers. The editing
 * methods move, add, rescale or delete points, and persistence goes through ProjectRepository. The
 * dirty flag limits saveAll to one save until it is cleared. The scale and offset fields are
 * copied into every view as it is added.
 */
package app.ui.layout;

import android.content.Context;
import android.graphics.Point;

import app.data.Annotation;
import app.data.ElementEditor;
import app.data.Point2;
import app.data.ProjectRepository;
import app.export.TokenType;
import app.garnoto.labels.DimensionLineView;
import app.garnoto.labels.ElementView;
import app.garnoto.labels.PointElementView;
import app.garnoto.labels.RadiusMarker;

import app.garnoto.helpers.GarnotoHelpers;

import ch.obralix.garnoto.entities.DaoSession;
import ch.obralix.garnoto.entities.Profile;

import org.greenrobot.greendao.AbstractDao;

import java.util.LinkedList;
import java.util.List;

public class ElementChain {

    public Context     context;
    public  ElementEditor elementStore;

    /**
     * The scale and offsets are applied only when a view is added, so changing them later leaves
     * existing views unchanged.
     */
    public float viewScale = 1.0f; // current scaling factor
    public int centerOffsetX;
    public int centerOffsetY;
    public int leftOffset; // offset from left border in view
    public int topOffset; // offset from top border in view
    public boolean dirty;

    /**
     * Holds point views plus the dimension lines and radius markers between them, so it can be
     * longer than elementStore.points.
     */
    public LinkedList<ElementView> views;
    public Annotation profile;

    public ElementChain(Context context, Annotation profile) {
        this.context = context;
        this.profile = profile;
        this.elementStore = new ElementEditor(profile);
        views = new LinkedList<>();
    }

    public void deleteLast() {
        // An undo may save the chain again.
        dirty = false;
        // Deletes the last point from the database and from memory, then reloads its stored
        // profile with a DAO refresh.
        if(elementStore.points.size()>0) {
            ProjectRepository repository = ProjectRepository.getInstance();
            Point2 last = elementStore.points.getLast();
            DaoSession session = repository.openSession();
            session.getProfileElementDao().deleteByKey(last.pointId);
            AbstractDao profileDao = session.getProfileDao();
            Profile storedProfile = (Profile) profileDao.load(last.profileId);
            if(storedProfile != null)
                profileDao.refresh(storedProfile);
            elementStore.points.removeLast();
        }
        // After a removal, the new last point's link to the removed point is cleared.
        if(elementStore.points.size()>0)
            elementStore.points.getLast().next=null;
        // Only one view is removed per call, matching the removed point.
        if(views.size()>0)
            views.removeLast();

        // auch einen Radius loeschen, wenn das Enddimensionsmass geloescht wird bzw. der Mittelpunkt (der nicht verankert ist)
        if(views.size()>0 && views.getLast().isRadius())
            deleteLast();

        if(elementStore.points.size()>0)
            elementStore.points.getLast().next=null;
        // When the recursive call above ran, it has already saved. Because saveAll stops once dirty
        // is set, this call then stores nothing more.
        saveAll();
    }

    /**
     * Links the new view to the current last view in both directions, then gives it the chain's
     * present scale and offsets before positioning it.
     */
    public final void addView(ElementView elementView) {

        if(views.size()>0) {
            views.getLast().setNext(elementView);
            elementView.setPrevious(views.getLast());
        }
        elementView.setViewScaleFactor(viewScale);
        elementView.setViewOffsetToCenterX(centerOffsetX);
        elementView.setViewOffsetToCenterY(centerOffsetY);
        elementView.setViewLeftOffset(this.leftOffset);
        elementView.setViewTopOffset(this.topOffset);
        elementView.refreshPosition();
        views.add(elementView);
    }

    /**
     * Scales from a length entered on the first view's point. For example, a nodeDimension of 100
     * over points 50 pixels apart gives newScale 2.0. The chain scale is set only if the point has
     * no pixelInputRatio yet. The first point is then moved along its vector from next at the new
     * scale, and every other node view is shifted by the change in position of that next point.
     */
    public final void applyDimension(List<ElementView> elementViews) {
        Point2 elementDTO = elementViews.get(0).getElementDTO();
        if(elementDTO.nodeDimension==null)
            return;

        // Needs elementDTO.next, the predecessor, to be non-null; the pixel length is measured
        // between the two view positions.
        Point relative = GarnotoHelpers.vectorBetween(elementDTO.next, elementDTO);
        Point2 predecessor = elementDTO.next;
        Double pixelLength = Math.hypot(elementDTO.viewX - predecessor.viewX, elementDTO.viewY - predecessor.viewY);
        Double newScale = elementDTO.nodeDimension / pixelLength;
        if(elementDTO.pixelInputRatio==null)
            setScale(newScale);

        int scaledX = (int) GarnotoHelpers.unscale(elementDTO.pixelInputRatio, newScale * relative.x);
        int scaledY = (int) GarnotoHelpers.unscale(elementDTO.pixelInputRatio, newScale * relative.y);
        Point moved = GarnotoHelpers.addElementPoint(new Point(scaledX, scaledY), elementDTO);
        int offsetX = moved.x - elementDTO.next.viewX;
        int offsetY = moved.y - elementDTO.next.viewY;

        // shift the other point elements by the same offset
        for(ElementView view : elementViews) {
            // The first view has already been placed, and non-node views such as lines and markers
            // follow their nodes, so both are skipped.
            if(view.equals(elementViews.get(0)) || !view.isNode())
                continue;
            int x = view.getElementDTO().viewX + offsetX;
            int y = view.getElementDTO().viewY + offsetY;
            view.onDragged(new Point(x, y));
            addLinkedViews(view);
        }
    }

    /**
     * Saves each finished element, then marks the profile incomplete and stores it, keeping the
     * returned instance.
     */
    public void saveAll() {

        // Saves at most once while dirty stays true. A touch down on the drawing and an undo clear
        // dirty, so each gesture or undo saves once.
        if(dirty)
            return;

        for (ElementView view : views) {

            // don't save unfinished elements
            if(view.getElementDTO()==null)
                continue;

            // Transient properties should be removed before save
            view.getElementDTO().scaledX=null;
            view.getElementDTO().scaledY=null;
            view.getElementDTO().scaledQuotient=null;
            view.getElementDTO().scaledProduct=null;
            view.getElementDTO().unscaledDelta=null;
            // Clearing nodeDimension means a later applyDimension on this point returns early
            // until a new length is set.
            view.getElementDTO().nodeDimension=null;

            ProjectRepository.getInstance().saveProfileElement(view.getElementDTO());
        }
        profile.setComplete(false);
        profile = ProjectRepository.getInstance().saveProfile(profile);
        // Any later saveAll returns at once until deleteLast or another caller resets dirty.
        dirty = true;
    }

    /**
     * Passes the view to elementStore.removeElement. For a radius end node it also passes the view
     * before it and the view two after it.
     */
    public void addLinkedViews(ElementView view) {

        elementStore.removeElement(view);

        if(view.isRadiusEndNode()) {

            elementStore.removeElement(view.getPrevious());

            if(view.getNext()!=null && view.getNext().getNext()!=null)
                elementStore.removeElement(view.getNext().getNext());
        }
    }

    public Annotation saveProfile()  {
        profile = ProjectRepository.getInstance().saveProfile(profile);
        return profile;
    }

    /**
     * Saves the pre-move state first. An ending dimension node stays on its radius line, and
     * dragging a radius end node repositions the node two views ahead.
     */
    public void moveElement(PointElementView view, Point movedTo) {

        // speichere zuerst den Zustand "vor Bewegung"
       saveAll();

        if(view.isEndingDimensionNode()) {
            // The view three before an ending dimension node must be a RadiusMarker, otherwise the
            // cast fails.
            view.onDragged(projectOntoRadius(movedTo, (RadiusMarker) view.getPrevious().getPrevious().getPrevious()));
        }
        else if(view.isRadiusEndNode()) {
            if(view.getNext()!=null && view.getNext().getNext()!=null) {
                PointElementView swapped = (PointElementView) view.getNext().getNext();
                RadiusMarker radiusMarker = (RadiusMarker) view.getPrevious();

                // Keeps the partner node at its old distance. If it was 40 units away, it is
                // placed at unscaledPointAtDistance(40) on the marker after the drag.
                int offset = (int)Math.round(
                        GarnotoHelpers.distance(swapped.getCenter(), view.getCenter()));

                view.onDragged(movedTo);

                swapped.onDragged(radiusMarker.unscaledPointAtDistance(offset));
            }
            else {
                view.onDragged(movedTo);
            }

        }
        else {
            view.onDragged(movedTo);
        }
    }

    /**
     * Scalar projection of p1 minus the radius end onto the direction from the radius end to the
     * marker's last dimension point. For example, u=(3,4) and v=(10,0) give 30/10=3, so the point
     * lies at distance 3 along the marker.
     */
    public final Point projectOntoRadius(Point p1, RadiusMarker radiusView) {

        Point u = GarnotoHelpers.subtractPoints(p1, radiusView.getRadiusEnd());
        Point v = GarnotoHelpers.subtractPoints(radiusView.getUnScaledLastDimensionPoint(), radiusView.getRadiusEnd());

        // vector projection of u onto v
        int product = (u.x * v.x+ u.y * v.y);
        double factor = Math.hypot(v.x, v.y);
        double projectedLength = product / factor;
        int dist = (int)Math.round(projectedLength);
        return radiusView.unscaledPointAtDistance(dist);
    }

    public final void setScale(Double scale) {
        // Every view must have an element DTO here. addLinkedViews is called on each view after
        // its ratio changes.
        for(ElementView view : views) {
            view.getElementDTO().pixelInputRatio=scale;
            addLinkedViews(view);
        }
    }

    
    
    
    /**
     * Stores a new point at the touch position with the given pixel ratio. No view is made here,
     * so it appears only after buildViews runs.
     */
    public final void addElement(Point touchPoint, TokenType type, Double scale) {

        Point2 newElement = new Point2(type);
        newElement.viewX = Math.round(touchPoint.x);
        newElement.viewY = Math.round(touchPoint.y);
        newElement.pixelInputRatio = scale;

        elementStore.savePoint(newElement);

        // A complete profile is cleared and saved on the first new element; incomplete profiles are
        // not saved here.
        if(profile.getComplete()) {
            profile.setComplete(false);
            profile = ProjectRepository.getInstance().saveProfile(profile);
        }

    }
    
    /**
     * Rebuilds all views from the stored points in order. It returns the same list object that the
     * field holds.
     */
    public LinkedList<ElementView> buildViews() {
        views.clear();
        for (Point2 elementDTO : elementStore.points)
        {

            Point p;
            ElementView elementView;

            switch(elementDTO.kind) {
                case ENDING_DIMENSION_NODE:
                    // The ending node's view is not added yet, so the marker is two back from the
                    // last view here, compared with three back in moveElement. The projected
                    // position overwrites the stored coordinates.
                    p = projectOntoRadius(new Point(elementDTO.viewX, elementDTO.viewY), (RadiusMarker) views.getLast().getPrevious().getPrevious());
                    elementDTO.viewX = p.x;
                    elementDTO.viewY = p.y;
                // ENDING_DIMENSION_NODE falls through to here after projection, so it also gets a
                // normal point view.
                default :
                    elementView = new PointElementView(context);
                    ((PointElementView)elementView).elementDTO = elementDTO;
                    ((PointElementView)elementView).type = elementDTO.kind;
                    elementView.refreshPosition();
                    addView(elementView);
                    elementStore.removeElement(elementView);

                    // A dimension line is drawn only when the next point is a node.
                    if(elementDTO.next!=null && elementDTO.next.isNode())
                        addView(new DimensionLineView(this.context, elementDTO));

                    break;

                case RADIUS :

                    try {
                        // A radius is centered on the view just added, which must be a
                        // PointElementView.
                        PointElementView centerPoint = (PointElementView) views.getLast();
                        elementView = new RadiusMarker(context, centerPoint, elementDTO);
                        addView(elementView);
                    }
                    catch(Exception ex) {
                        ex.printStackTrace();
                    }
                    break;

            }
        }
        return views;
    }

    /**
     * Replaces the profile and the point store with fresh data. The views still belong to the old
     * store until buildViews runs again.
     */
    public Annotation reloadProfile() {
        profile = ProjectRepository.getInstance().getProfile(profile.elementId);
        elementStore = new ElementEditor(profile);
        return profile;
    }
}
