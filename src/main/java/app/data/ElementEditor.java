/*
 * Edits one annotation's point chain. The constructor saves the annotation through
 * ProjectRepository, keeps the returned instance and relinks its points into a new list. savePoint
 * fills a missing profileId, stamps modifiedAt, saves both, then appends the saved point.
 */
package app.data;

import app.garnoto.labels.ElementView;

import java.util.Date;
import java.util.LinkedList;

public class ElementEditor {

	public Annotation element;
	public LinkedList<Point2> points;
	
	public ElementEditor(Annotation element) {
		this.element = ProjectRepository.getInstance().saveProfile(element);
		this.points = new LinkedList<Point2>();
		for (Point2 point : this.element.points) {
			addPoint(point);
		}
	}
	
	/**
	 * The first point gets no links; each later one is tied both ways to the current last point.
	 */
	public final void addPoint(Point2 point) {
		if (this.points.size() > 0) {
			this.points.getLast().next = point;
			point.previous = this.points.getLast();			
		}
		this.points.add(point);
	}
	
	public void savePoint(Point2 point) {
		if (point.profileId == null) { point.profileId = this.element.elementId; }
		this.element.modifiedAt = new Date();
		ProjectRepository.getInstance().saveProfile(this.element);
		point = ProjectRepository.getInstance().saveProfileElement(point);
		addPoint(point);
	}
	
	public void removeElement(ElementView ele){
		ProjectRepository.getInstance().saveProfileElement(ele.getElementDTO());
	}
}
