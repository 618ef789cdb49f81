/*
 * Compares two Project objects with an ordered chain of comparators and returns the first non-zero
 * result; all ties or an empty array give 0. Arguments that are not Project instances fail with
 * ClassCastException.
 */
package app.export;

import ch.obralix.garnoto.entities.Project;

import java.util.Comparator;

public final class ProjectChainComparator implements Comparator {

	public final ProjectComparator[] comparators;


	public ProjectChainComparator(ProjectComparator[] comparators) {
		this.comparators = comparators;
	}

	@Override
	public int compare(Object o1, Object o2) {
		Project project1 = (Project) o1;
		Project project2 = (Project) o2;
		int result = 0;
		for(ProjectComparator comparator : comparators) {
			result = comparator.compare(project1, project2);
			if (result != 0) {
				break;
			}
		}
		return result;
	}
}
