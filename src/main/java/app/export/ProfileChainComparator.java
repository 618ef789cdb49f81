/*
 * Compares two Profile objects with an ordered chain of comparators and returns the first non-zero
 * result; all ties or an empty array give 0. Arguments that are not Profile instances fail with
 * ClassCastException.
 */
package app.export;

import ch.obralix.garnoto.entities.Profile;

import java.util.Comparator;

public final class ProfileChainComparator implements Comparator {

	public final ProfileComparator[] comparators;


	public ProfileChainComparator(ProfileComparator[] comparators) {
		this.comparators = comparators;
	}

	@Override
	public int compare(Object o1, Object o2) {
		Profile profile1 = (Profile) o1;
		Profile profile2 = (Profile) o2;
		int result = 0;
		for(ProfileComparator comparator : comparators) {
			result = comparator.compare(profile1, profile2);
			if (result != 0) {
				break;
			}
		}
		return result;
	}
}
