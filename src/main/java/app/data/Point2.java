/*
 * One point of a profile drawing, chained to its neighbours through next and previous. It carries
 * a token kind, stored dimensions, angles and view coordinates. isNode counts three token kinds as
 * nodes, while isRadius matches RADIUS alone.
 */
package app.data;

import app.export.TokenType;

import java.io.Serializable;

public class Point2 implements Serializable {
	public TokenType kind;
	public Double viewRadius; public Double nodeDimension;
	public Double nodeAngle; public Double nodeDimensionRear;
	public Point2 next; public Point2 previous;
	public Long profileId;
	public Long pointId;
	public double hemSize;
	public int hemType;
	public Integer radiusSegments;
	public Integer viewY;
	public Double pixelInputRatio; public Double radius;
	public Integer sortOrder; public Double radiusAngle;
	public Integer viewX;
	public boolean endingDimension = false;
	// View state of the drawing, not stored; ElementChain clears it before a save.
	public Double scaledX; public Double scaledY;
	public Double scaledQuotient; public Double scaledProduct;
	public Double unscaledDelta;

	/**
	 * Only kind is set here; boxed fields start null, and primitives start at zero or false.
	 */
	public Point2(TokenType kind) { this.kind = kind; }

	public boolean isNode() { return kind == TokenType.NODE || kind == TokenType.RADIUS_END_NODE || kind == TokenType.ENDING_DIMENSION_NODE; }
	public boolean isRadius() { return kind == TokenType.RADIUS; }
}
