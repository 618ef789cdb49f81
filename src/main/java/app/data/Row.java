package app.data;

import java.io.Serializable;
import java.util.Date;

/**
 * A row of data held in a Sheet's rows list.
 */
public class Row implements Serializable {
	public Long rowId;
	public Long sheetId;
	public Long folderId;
	public String label;
	public Double amount;
	public Double minValue;
	public Integer count;
	public String text;
	public Date date;
}
