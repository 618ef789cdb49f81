/*
 * Six token kinds: nodes, radii, dimensions and their ending variants.
 */
package app.export;

public enum TokenType {
	NODE,
	RADIUS,
	DIMENSION,
	RADIUS_END_NODE,
	ENDING_DIMENSION,
	ENDING_DIMENSION_NODE,
}
