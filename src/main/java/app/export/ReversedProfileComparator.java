/*
 * Reverses another comparator's order for Profile objects by negating its result, so ascending
 * becomes descending; both arguments must be Profile instances.
 */
package app.export;

import ch.obralix.garnoto.entities.Profile;

import java.util.Comparator;

public final class ReversedProfileComparator implements Comparator {

	public final Comparator comparator;


	public ReversedProfileComparator(Comparator comparator) {
		this.comparator = comparator;
	}

	@Override
	public int compare(Object o1, Object o2) {
		Profile profile1 = (Profile) o1;
		Profile profile2 = (Profile) o2;
		return comparator.compare(profile1, profile2) * -1;
	}
}
