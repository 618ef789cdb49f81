/*
 * Reverses another comparator's order for Project objects by negating its result, so ascending
 * becomes descending; both arguments must be Project instances.
 */
package app.export;

import ch.obralix.garnoto.entities.Project;

import java.util.Comparator;

public final class ReversedProjectComparator implements Comparator {

	public final Comparator comparator;


	public ReversedProjectComparator(Comparator comparator) {
		this.comparator = comparator;
	}

	@Override
	public int compare(Object o1, Object o2) {
		Project project1 = (Project) o1;
		Project project2 = (Project) o2;
		return comparator.compare(project1, project2) * -1;
	}
}
