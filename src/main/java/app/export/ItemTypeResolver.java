/*
 * Uninstantiable static helper that maps type codes to switch indices.
 */
package app.export;

/**
 * Turns a 1-based type code (Entity.getType: 1 profile, 2 profile group, 3 project, 4 project
 * group) into the 0-based kind the switches use (0 profile, 1 profile group, 2 project, 3 project
 * group). Any other code gives -1.
 */
public final class ItemTypeResolver {

	private ItemTypeResolver() {}

	public static int resolve(int type) {
		// Valid codes lose one, for example 3 gives 2, while 0 or 5 give -1.
		return type >= 1 && type <= 4 ? type - 1 : -1;
	}
}
