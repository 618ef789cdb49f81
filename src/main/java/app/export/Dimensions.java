/*
 * Holds a mutable width and height as doubles, zero by default.
 */
package app.export;

public class Dimensions {
	public Dimensions() {
	}

	public Dimensions(double width, double height) {
		this.width = width;
		this.height = height;
	}

	public double width;
	public double height;

}
