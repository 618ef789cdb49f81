/*
 * Serializable item line that ties a profile and a project to a color, length, thickness,
 * quantity, material and date.
 */
package app.data;

import java.io.Serializable;
import java.util.Date;

public class Row implements Serializable {
	public Long rowId;
	public Long profileId;
	public Long projectId;
	public String color;
	public Double length;
	public Double thickness;
	public Integer quantity;
	public String material;
	public Date date;
}
