/*
 * The same two orders as for profiles, applied to projects. Both delegate to
 * ProfileComparator.compareValues, so null fields sort the same way in both lists.
 */
package app.export;

import ch.obralix.garnoto.entities.Project;

import java.util.Comparator;

/**
 * Ascending orders of projects; ProjectChainComparator chains them and ReversedProjectComparator
 * turns them into favourites first, then the newest. A null value sorts before any other.
 */
public enum ProjectComparator implements Comparator<Project> {

	FAVORITE_SORT {
		@Override
		public int compare(Project project1, Project project2) {
			return ProfileComparator.compareValues(project1.getIsFavorite(), project2.getIsFavorite());
		}
	},

	LAST_MODIFIED_SORT {
		@Override
		public int compare(Project project1, Project project2) {
			// A project with no last-modified date sorts before every dated project.
			return ProfileComparator.compareValues(project1.getLastModifiedDate(), project2.getLastModifiedDate());
		}
	}
}
