/*
 * Two stateless comparators over profiles, each reading one field and handing it to compareValues,
 * so both orders treat nulls alike.
 */
package app.export;

import ch.obralix.garnoto.entities.Profile;

import java.util.Comparator;

/**
 * Ascending orders of profiles; ProfileChainComparator chains them and ReversedProfileComparator
 * turns them into favourites first, then the newest. A null value sorts before any other.
 */
public enum ProfileComparator implements Comparator<Profile> {

	FAVORITE_SORT {
		@Override
		public int compare(Profile profile1, Profile profile2) {
			return compareValues(profile1.getIsFavorite(), profile2.getIsFavorite());
		}
	},

	LAST_MODIFIED_SORT {
		@Override
		public int compare(Profile profile1, Profile profile2) {
			return compareValues(profile1.getLastModifiedDate(), profile2.getLastModifiedDate());
		}
	};

	/**
	 * Nulls come first: (null, x) gives -1, (x, null) gives 1 and two nulls give 0. Otherwise the
	 * values' own compareTo decides. Being package-level lets ProjectComparator reuse it.
	 */
	static <T extends Comparable<T>> int compareValues(T value1, T value2) {
		if (value1 == null) {
			return value2 == null ? 0 : -1;
		}
		return value2 == null ? 1 : value1.compareTo(value2);
	}
}
