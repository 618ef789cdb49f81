/*
 * Builds an A4 PDF order sheet for one Sheet and returns a content URI for the written file. The
 * constructor must run first: it registers two font files, takes the first stored address as the
 * sender block, and loads every label string and both line bitmaps into fields. exportPdf then
 * writes a header table. For each row it writes a three-column table of material, color, color
 * side, quantity, bendings, unit, thickness, length and computed cutting length, then the profile
 * drawing and the note, and each row ends with a new page.
 */
package app.export;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.Log;

import app.data.AddressData;
import app.data.Annotation;
import app.data.Point2;
import app.data.ProjectRepository;
import app.data.Row;
import app.data.Sheet;
import app.error.SyncException;
import app.garnoto.helpers.GarnotoHelpers;

import ch.obralix.garnoto.GarnotoApplication;
import ch.obralix.garnoto.entities.Address;
import ch.obralix.garnoto.fragments.R;

import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import org.greenrobot.greendao.AbstractDao;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Suppresses the lint warning for SimpleDateFormat built without a Locale; the patterns in
 * exportPdf format with the device default locale.
 */
@SuppressLint("SimpleDateFormat")
public class PdfInvoice {

	/**
	 * Built once in the constructor from the two fonts registered there: 8 points for the header
	 * block, 10 for table text, and 12 semibold for headings.
	 */
	public final Font smallRegularFont;
	public final Font smallSemiboldFont;
	public final Font regularFont;
	public final Font semiboldFont;
	public final Font headingFont;
	public Context appContext;
	/**
	 * Line pictures decoded from drawable resources; the color-side cell re-encodes one of them
	 * for each row whose profile asks for a dashed or solid side.
	 */
	public Bitmap dashedLineImage;
	public Bitmap solidLineImage;

	/**
	 * Sender details taken from the first stored address; the constructor turns every null into an
	 * empty string, so string concatenation in the header never prints "null".
	 */
	public String name;
	public String street;
	public String zipCode;
	public String city;
	public String state;
	public String country;
	public String phone;
	public String fax;
	public String email;
	/**
	 * Localized text read from string resources; some carry a trailing space or ": " so the value
	 * phrase appended after them in a cell reads as "label value".
	 */
	public String deliveryAddressLabel;
	public String customerLabel;
	public String dateLabel;
	public String unitLabel;
	public String millimetreUnit;
	public String inchUnit;
	public String materialLabel;
	public String colorLabel;
	public String colorSideLabel;
	public String noColorText;
	public String noColorSideText;
	public String thicknessLabel;
	public String bendingsLabel;
	public String quantityLabel;
	public String lengthLabel;
	public String noteLabel;
	public String cuttingLengthLabel;
	/**
	 * The sheet being exported; inside exportPdf's row loop a local named order shadows it, so
	 * there the sheet must be reached as this.order.
	 */
	public Sheet order;

	/**
	 * All font, database and resource reads happen here, on the calling thread, and exportPdf
	 * relies on every field set in this constructor.
	 */
	public PdfInvoice(Context context, Sheet order) {
		File regularFontFile = new File(context.getFilesDir(),"worksans_regular.otf");
		File semiboldFontFile = new File(context.getFilesDir(),"worksans_semibold.otf");
		// Registers the two font files from the app's files directory under the aliases that the
		// getFont calls below look up.
		FontFactory.register(regularFontFile.getAbsolutePath(),"worksans-regular");
		FontFactory.register(semiboldFontFile.getAbsolutePath(),"worksans-semibold");
		// Only logs each registered family name; the list is a copy, so nothing here changes the
		// factory's registrations.
		List<String> registered = new ArrayList<>(FontFactory.getRegisteredFonts());
		for (Iterator<String> iterator = registered.iterator(); iterator.hasNext();) {
			String iteratedRegisteredFamily = iterator.next();
		    Log.i("Worksans:", iteratedRegisteredFamily.toString() );
		}
		// IDENTITY_H with embedding on stores the glyphs in the PDF, so localized labels and
		// titles outside a single-byte encoding can be drawn.
		smallRegularFont = FontFactory.getFont("worksans-regular", BaseFont.IDENTITY_H, true,8);
		smallSemiboldFont = FontFactory.getFont("worksans-semibold",
			BaseFont.IDENTITY_H,
			true,
			8);
		regularFont = FontFactory.getFont("worksans-regular", BaseFont.IDENTITY_H, true,10);
		semiboldFont = FontFactory.getFont("worksans-semibold",
			BaseFont.IDENTITY_H,
			true,
			10);
		headingFont = FontFactory.getFont("worksans-semibold",
			BaseFont.IDENTITY_H,
			true,
			12);


		this.appContext = context.getApplicationContext();
		// Creates the documents directory up front so exportPdf can create its file there.
		File documentsDir = new File(GarnotoApplication.getDocumentsDirectory());
		if (!documentsDir.exists())
			documentsDir.mkdirs();

		// Loads every stored address and converts it to the data model, though only the first one
		// becomes the sender.
		AbstractDao dao = ProjectRepository.getInstance().openSession().getAddressDao();
		LinkedList<AddressData> addressList = new LinkedList<AddressData>();
		for (Address address : (List<Address>) dao.loadAll()) {
			AddressData addressModel = GarnotoHelpers.toAddressModel(address);
			addressList.add(addressModel);
		}

		// With no stored address a new empty model is used, so getFirst below cannot throw
		// NoSuchElementException.
		if (addressList.isEmpty()) {
			addressList.add(new AddressData());
		}
		AddressData address = addressList.getFirst();

		dashedLineImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.pdf_line_dashed);
		solidLineImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.pdf_line_continuous);

		this.name = address.name == null ? "" : address.name;
		this.street = address.street == null ? "" : address.street;
		this.zipCode = address.zipCode == null ? "" : address.zipCode;
		this.city = address.city == null ? "" : address.city;
		this.state = address.state == null ? "" : address.state;
		this.country = address.country == null ? "" : address.country;
		this.phone = address.phone == null ? "" : address.phone;
		this.fax = address.fax == null ? "" : address.fax;
		this.email = address.email == null ? "" : address.email;

		this.deliveryAddressLabel = context.getString(R.string.pdf_delivery_address_label);
		this.customerLabel = context.getString(R.string.pdf_customer_label);
		this.dateLabel = context.getString(R.string.pdf_date_label);
		this.unitLabel = context.getString(R.string.pdf_unit_label);
		this.millimetreUnit = context.getString(R.string.unit_mm);
		this.inchUnit = context.getString(R.string.unit_in);
		this.materialLabel = context.getString(R.string.material_label);
		// The trailing space here and on the side and cutting-length labels separates each label
		// from the value phrase that exportPdf appends.
		this.colorLabel = context.getString(R.string.pdf_color) + " ";
		this.colorSideLabel = context.getString(R.string.pdf_colorside) + " ";
		this.noColorText = context.getString(R.string.pdf_nocolor);
		this.noColorSideText = context.getString(R.string.pdf_nocolorside);
		this.thicknessLabel = context.getString(R.string.thickness_label);
		this.bendingsLabel = context.getString(R.string.total_number_of_bendings_label);
		this.quantityLabel = context.getString(R.string.quantity_label);
		// length_label is also the measurement screen's title, so the PDF adds its ": " here.
		this.lengthLabel = context.getString(R.string.length_label) + ": ";
		this.noteLabel = context.getString(R.string.note_label);
		this.cuttingLengthLabel = context.getString(R.string.pdf_cutting_length_label) + " ";
		this.order = order;
	}

	/**
	 * Writes the PDF into the documents directory and returns a FileProvider content URI for it.
	 * Throws SyncException when an arc point of any row's profile lacks its radius or angle; I/O
	 * and iText failures surface as IOException or DocumentException.
	 */
	public Uri exportPdf() throws DocumentException, IOException, SyncException {

		DateFormat filenameFormat = new SimpleDateFormat("yyyyMMddHHmm");
		DateFormat headerDateformat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
		Date dateStamp = order.createdAt;
		// The name is the creation time as yyyyMMddHHmm followed by the title, so sheets sharing a
		// title differ by timestamp.
		String filenameTimePrefix = filenameFormat.format(dateStamp);
		String filename = (filenameTimePrefix + order.title + ".pdf");
		// Replaces | ? / \ * < > : ; , % & $ + and any whitespace with underscores so the title
		// stays one plain file name; "Roof A/B" becomes "Roof_A_B".
		filename = filename.replaceAll("[|?/\\\\*<>:;,%&$\\s+]", "_");
		File invoiceFile = new File(GarnotoApplication.getDocumentsDirectory(), filename);
		if (invoiceFile.exists())
			invoiceFile.delete();
		Document document = new Document(PageSize.A4);
		invoiceFile.createNewFile();
		FileOutputStream fos = new FileOutputStream(invoiceFile);
		// The writer must be bound to the document before open; from then on every document.add
		// streams into fos.
		PdfWriter pdfWriter = PdfWriter.getInstance(document, fos);
		document.open();
		document.newPage();

		// Header: a full-width two-column table split 60/40, with the sender on the left and the
		// delivery address and timestamp on the right.
		PdfPTable headerTable = new PdfPTable(2);
		headerTable.setWidthPercentage(100);
		headerTable.setWidths(new float[]{60.0f, 40.0f});

		Paragraph addressCell = new Paragraph();
		Phrase customerLabelPhrase = new Phrase(customerLabel, smallSemiboldFont);
		// Five lines: name, street, phone, fax and email; zip code, city, state and country go
		// into the right-hand cell under the delivery label.
		Phrase customerDataPhrase = new Phrase(this.name + "\n" + street + "\n" + "Phone: " + phone + "\n" + "Fax: " + fax + "\n" + email, smallRegularFont);
		addressCell.add(customerLabelPhrase);
		addressCell.add(Chunk.NEWLINE);
		addressCell.add(customerDataPhrase);
		PdfPCell address = new PdfPCell(addressCell);
		// Leading of 0 plus 1.3 times the font size, giving 10.4 points of line height for the
		// 8-point fonts.
		address.setLeading(0, 1.3f);
		address.setBorder(0);

		Chunk label = new Chunk(deliveryAddressLabel, smallSemiboldFont);
		Chunk addressDetail = new Chunk(zipCode + " " + city + "\n" + state + " " + country, smallRegularFont);

		Paragraph dateCell = new Paragraph();
		Phrase labelPhrase = new Phrase();
		labelPhrase.add(label);
		labelPhrase.add(Chunk.NEWLINE);
		labelPhrase.add(addressDetail);
		dateCell.add(labelPhrase);
		dateCell.add(Chunk.NEWLINE);
		dateCell.add(Chunk.NEWLINE);
		// The two blank lines push the creation timestamp, as yyyy/MM/dd HH:mm, below the address,
		// and the cell aligns to the bottom right.
		dateCell.add(new Chunk(headerDateformat.format(dateStamp), smallSemiboldFont));
		dateCell.setAlignment(Element.ALIGN_RIGHT);
		PdfPCell dateCol = new PdfPCell(dateCell);
		dateCol.setBorder(0);
		dateCol.setLeading(0, 1.3f);
		dateCol.setVerticalAlignment(Element.ALIGN_BOTTOM);
		dateCol.setHorizontalAlignment(Element.ALIGN_RIGHT);

		headerTable.addCell(address);
		headerTable.addCell(dateCol);
		headerTable.setSpacingAfter(20);

		DateFormat printDateformat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
		Paragraph dateInfoCell = new Paragraph();
		dateInfoCell.setAlignment(Element.ALIGN_LEFT);
		Phrase dateLabelPhrase = new Phrase(dateLabel, smallSemiboldFont);
		Phrase dateInfoPhrase = new Phrase(printDateformat.format(dateStamp), smallRegularFont);

		dateInfoCell.add(dateLabelPhrase);
		dateInfoCell.add(dateInfoPhrase);

		Paragraph LabelCell = new Paragraph(order.title, headingFont);
		PdfPCell dateInfoCol = new PdfPCell();
		dateInfoCol.setVerticalAlignment(Element.ALIGN_BOTTOM);
		dateInfoCol.setBorder(0);
		dateInfoCol.addElement(LabelCell);
		dateInfoCol = new PdfPCell();
		dateInfoCol.setBorder(0);
		dateInfoCol.addElement(dateInfoCell);
		PdfPTable dateInfoTable = new PdfPTable(2);
		dateInfoTable.setWidthPercentage(100);
		dateInfoTable.setWidths(new float[]{70.0f, 30.0f});
		dateInfoTable.addCell(dateInfoCol);

		// The header goes on the first page, above the first row's table.
		document.add(headerTable);
		// 1-based position shown as "Pos. n/total".
		int counter = 1;
		for (Row row : order.rows) {
			// This local shadows the order field: from here on order is the row's profile, while
			// the sheet is this.order. Profile values such as colorSide, metric, tapered and
			// points drive the cells below.
			Annotation order = ProjectRepository.getInstance().getProfile(row.profileId);

			PdfPTable orderTable = new PdfPTable(3);
			orderTable.setWidthPercentage(100);
			// The caption takes the 60 column. Each two-column row below spans 16 + 24, and the
			// color-side row uses them separately: its label needs the 16 to stand on one line.
			orderTable.setWidths(new float[]{60.0f, 16.0f, 24.0f});


			//Left column with title, position and profile label
			PdfPCell itemCaptionTable = new PdfPCell();
			Paragraph itemTitle = new Paragraph(new Phrase(this.order.title, headingFont));
			// For the second of five rows this reads "Pos. 2/5".
			Paragraph itemNumber = new Paragraph(new Phrase("Pos. " + String.valueOf(counter) + "/" + this.order.rows.size(), headingFont));
			Paragraph itemLabel = new Paragraph(new Phrase(order.label, headingFont));
			itemCaptionTable.addElement(itemTitle);
			itemCaptionTable.addElement(itemNumber);
			itemCaptionTable.addElement(itemLabel);
			// The caption spans the nine detail rows that follow: material, color, color side,
			// quantity, bendings, unit, thickness, length and cutting length. Adding or removing
			// one of those rows needs this rowspan changed to match.
			itemCaptionTable.setRowspan(9);
			itemCaptionTable.setVerticalAlignment(Element.ALIGN_MIDDLE);
			itemCaptionTable.setPaddingLeft(20f);
			orderTable.addCell(itemCaptionTable);


			//First Row, material spanning 2 colums
			Paragraph material = new Paragraph();
			Chunk labelMaterial = new Chunk(materialLabel, semiboldFont);
			// A null material prints as empty text after the label.
			Chunk materialChunk = new Chunk(row.material==null?"":row.material, regularFont);
			material.add(labelMaterial);
			material.add(materialChunk);
			material.setAlignment(Element.ALIGN_MIDDLE);

			PdfPCell materialCell = new PdfPCell(material);
			// Every detail row uses the same 25-point fixed height, so text that does not fit is
			// cut off instead of growing the row.
			materialCell.setFixedHeight(25f);
			materialCell.setPaddingLeft(5f);
			materialCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			materialCell.setColspan(2);
			orderTable.addCell(materialCell);


			//Second Row, color spanning 2 colums
			PdfPCell color = new PdfPCell();
			Paragraph material1 = new Paragraph();
			Phrase labelTitle1 = new Phrase(colorLabel, semiboldFont);
			// Without a color on the row, the localized no-color text prints instead.
			Phrase labelText1 = new Phrase(row.color==null?noColorText:row.color, regularFont);
			material1.add(labelTitle1);
			material1.add(labelText1);
			material1.setAlignment(Element.ALIGN_MIDDLE);
			color.addElement(material1);
			color.setFixedHeight(25f);
			color.setPaddingLeft(5f);
			color.setColspan(2);
			orderTable.addCell(color);

			////Third Row, color side and side lines
			PdfPCell colorSideLabel = new PdfPCell();

			Phrase colorSideLabels = new Phrase(this.colorSideLabel, semiboldFont);
			colorSideLabel.setFixedHeight(25f);
			colorSideLabel.setPaddingLeft(5f);
			colorSideLabel.setVerticalAlignment(Element.ALIGN_MIDDLE);
			colorSideLabel.addElement(colorSideLabels);
			// Only a left border here and only a right border on the value cell, so the two cells
			// read as one boxed row with no line between them.
			colorSideLabel.setBorder(PdfPCell.LEFT);

			orderTable.addCell(colorSideLabel);

			PdfPCell colorSide = new PdfPCell();
			colorSide.setFixedHeight(25f);
			colorSide.setVerticalAlignment(Element.ALIGN_MIDDLE);
			colorSide.setHorizontalAlignment(Element.ALIGN_LEFT);
			colorSide.setBorder(PdfPCell.RIGHT);

			// colorSide 0 prints the no-color-side text, 1 a dashed line and 2 a solid line; any
			// other value leaves the cell empty.
			int sideFormat = order.colorSide;
			if (sideFormat == 0) {
				colorSide.addElement(new Phrase(noColorSideText, regularFont));
			} else if (sideFormat == 1) {
				ByteArrayOutputStream stream1 = new ByteArrayOutputStream();
				// The bitmap is re-encoded as JPEG at quality 100 for each row, because iText's
				// Image is built here from encoded bytes, not from an Android Bitmap.
				dashedLineImage.compress(Bitmap.CompressFormat.JPEG, 100 /*percentage*/, stream1);
				Image image1 = Image.getInstance(stream1.toByteArray());
				image1.setAlignment(Element.ALIGN_CENTER);
				// Scales proportionally to fit within 100 by 15 points; the zero offsets place the
				// image inline on the text line.
				image1.scaleToFit( 100 , 15);
				colorSide.addElement(new Chunk(image1, 0, 0));
			} else if (sideFormat == 2) {
				ByteArrayOutputStream stream1 = new ByteArrayOutputStream();
				solidLineImage.compress(Bitmap.CompressFormat.JPEG, 100 /*percentage*/, stream1);
				Image image1 = Image.getInstance(stream1.toByteArray());
				image1.setAlignment(Element.ALIGN_CENTER);
				image1.scaleToFit( 100 , 15);
				colorSide.addElement(new Chunk(image1, 0, 0));
			}
			orderTable.addCell(colorSide);

			// Fourth Row, quantity spanning 2 colums
			PdfPCell quantity = new PdfPCell();
			Paragraph quantity1 = new Paragraph();
			Phrase quantityLabel = new Phrase(this.quantityLabel, semiboldFont);
			// Quantity, thickness and length are boxed numbers: null prints as empty text and any
			// other value goes through String.valueOf.
			Phrase amount = new Phrase(row.quantity==null?"":String.valueOf(row.quantity), regularFont);
			quantity1.add(quantityLabel);
			quantity1.add(amount);
			quantity1.setAlignment(Element.ALIGN_MIDDLE);
			quantity.addElement(quantity1);
			quantity.setFixedHeight(25f);
			quantity.setVerticalAlignment(Element.ALIGN_MIDDLE);
			quantity.setPaddingLeft(5f);
			quantity.setColspan(2);
			orderTable.addCell(quantity);

			//Fifth Row, bendings spanning 2 colums
			PdfPCell bendingsCell = new PdfPCell();
			Phrase bendings = new Phrase(this.bendingsLabel, semiboldFont);
			Paragraph bendings1 = new Paragraph();
			// The bend count comes from the profile, not the row.
			int balance = GarnotoHelpers.countSegmentBalance(order);
			Phrase bendings2 = new Phrase(String.valueOf(balance), regularFont);
			bendings1.add(bendings);
			bendings1.add(bendings2);
			bendings1.setAlignment(Element.ALIGN_MIDDLE);
			bendingsCell.addElement(bendings1);
			bendingsCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			bendingsCell.setFixedHeight(25f);
			bendingsCell.setPaddingLeft(5f);
			bendingsCell.setColspan(2);
			orderTable.addCell(bendingsCell);

			//Sixth Row, unit spanning 2 colums
			PdfPCell unitCell = new PdfPCell();
			Phrase unitLabelPhrase = new Phrase(unitLabel, semiboldFont);
			Paragraph unit = new Paragraph();
			// Metric profiles show the millimetre unit and all others inches; the same flag picks
			// the inner radius and the number format for the cutting length.
			Phrase unitMeasurePhrase = new Phrase(order.metric?millimetreUnit:inchUnit, regularFont);
			unit.add(unitLabelPhrase);
			unit.add(unitMeasurePhrase);
			unit.setAlignment(Element.ALIGN_MIDDLE);
			unitCell.addElement(unit);
			unitCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			unitCell.setFixedHeight(25f);
			unitCell.setPaddingLeft(5f);
			unitCell.setColspan(2);

			orderTable.addCell(unitCell);

			//7th Row, thickness
			PdfPCell thicknessCell = new PdfPCell();

			Phrase thicknessPhrase = new Phrase(this.thicknessLabel, semiboldFont);
			Paragraph thickness = new Paragraph();
			Phrase measurement = new Phrase(row.thickness==null?"":String.valueOf(row.thickness), regularFont);
			thickness.add(thicknessPhrase);
			thickness.add(measurement);
			thickness.setAlignment(Element.ALIGN_MIDDLE);
			thicknessCell.addElement(thickness);
			thicknessCell.setFixedHeight(25f);
			thicknessCell.setPaddingLeft(5f);
			thicknessCell.setColspan(2);
			orderTable.addCell(thicknessCell);

			//8th Row, length
			PdfPCell lengthCell = new PdfPCell();

			Phrase lengthLabelPhrese = new Phrase(lengthLabel, semiboldFont);
			Paragraph length = new Paragraph();
			Phrase lengthLabelMeasurement = new Phrase(row.length==null?"":String.valueOf(row.length), regularFont);
			length.add(lengthLabelPhrese);
			length.add(lengthLabelMeasurement);
			length.setAlignment(Element.ALIGN_MIDDLE);
			lengthCell.addElement(length);
			lengthCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			lengthCell.setFixedHeight(25f);
			lengthCell.setPaddingLeft(5f);
			lengthCell.setColspan(2);
			orderTable.addCell(lengthCell);

			//9th Row, cutting length
			PdfPCell cuttingLengthCell = new PdfPCell();
			Paragraph cuttingLength = new Paragraph();
			Phrase cuttingLengthLabelPhrase = new Phrase(cuttingLengthLabel, semiboldFont);
			cuttingLength.add(cuttingLengthLabelPhrase);
			// This needs row.thickness to be set. A thickness of 0 makes the log term below
			// infinite.
			double materialThickness = row.thickness;
			// tapered also decides whether a second length is summed and shown in parentheses.
			boolean considerOnlyFirstPoint = order.tapered;
			// 1.5 mm, or the same length in inches
			double innerRadius;
			if (order.metric) {
				innerRadius = 1.5;
			} else {
				innerRadius = 0.05905511811023623;
			}
			// ffactor is 0.65 when the inner radius equals the thickness and changes by 0.5 for
			// each tenfold of radius over thickness. Example, metric with thickness 1.5: log10(1.5
			// / 1.5) = 0, so ffactor = 0.65.
			double ffactor = 0.5 * Math.log10((innerRadius / materialThickness)) + 0.65;
			// Arc length of a 180-degree bend along a radius of the inner radius plus ffactor
			// times half the thickness. With thickness 1.5 mm: (0.75 × 0.65 + 1.5) × π = 1.9875 ×
			// π ≈ 6.244.
			double neutralabgewickelteFaser = ((materialThickness / 2.0 * ffactor + innerRadius) * Math.PI);
			double expansion = 0.0;
			double totalBending = 0.0;
			// Arc points add to expansion, and nodes with an angle add a bend deduction to
			// totalBending; a node without nodeAngle adds nothing.
			for (Point2 point : order.points) {
				if (point.isRadius()) {
					// An arc without its radius length or sweep angle is not measured yet.
					if (point.radius == null || point.radiusAngle == null)
						throw new SyncException();
					// point.radiusSegments must be at least 2. At 1, bendSteps is 0 and the division gives
					// infinity or NaN.
					int segments = point.radiusSegments;
					double sweepAngle = Math.abs(point.radiusAngle);
					double bendSteps = segments - 1;
					double individualBending = sweepAngle / bendSteps;
					double bendCircumference = (neutralabgewickelteFaser);
					// Example with the values above: 3 segments over 90 degrees at radius 11.5
					// give steps of 45 degrees and tempBend 20, and add 1.561 + 1.561 + sin(22.5°)
					// × 20 × 2 ≈ 18.43.
					double tempBend = ((point.radius - innerRadius) * 2);
					// This adds (radiusSegments - 2) full steps plus two half steps of arc, scaled by the
					// arc per 180 degrees. It also adds a chord term of sin(half step) × (angle -
					// radius) × 2 per step.
					expansion = (expansion + (individualBending / 180.0 * bendCircumference * (segments - 2) + individualBending / 2 / 180 * bendCircumference * 2.0) + Math.sin(
						GarnotoHelpers.degreesToRadians(individualBending) / 2.0) * tempBend * bendSteps);

				}
				// Under 90 degrees the deduction is the tangent legs 2(t + r)·tan(α/2) minus the
				// neutral arc for α. At 45 degrees with t = r = 1.5: 6 × 0.4142 − 1.9875 × 0.7854
				// ≈ 2.485 − 1.561 = 0.924.
				if (point.isNode() && point.nodeAngle != null && (Math.abs(point.nodeAngle) < 90.0)) { // If there is x value and angle is less hen 90 degrees
					double alpha = Math.abs(point.nodeAngle);
					double screenTan = Math.tan((alpha / 2 / 180.0) * Math.PI) * (materialThickness + innerRadius) * 2;
					double screenBend = (materialThickness / 2.0 * ffactor + innerRadius) * (alpha * Math.PI / 180);
					totalBending = totalBending + (screenTan - screenBend);
				} else if (point.isNode() && point.nodeAngle != null && Math.abs(point.nodeAngle) >= 90.0) {
					double alpha = Math.abs(point.nodeAngle);
					if (alpha > 135.0) {
						alpha = 135.0;
					}
					// From 90 degrees on, the legs keep their 90-degree value 2(t + r), since
					// tan(45°) is 1, while the arc grows with α up to the 135-degree cap. With t =
					// r = 1.5, 90 gives 6 − 3.122 = 2.878 and 135 or more gives 6 − 4.683 = 1.317.
					double screenTan = (materialThickness + innerRadius) * 2;
					double screenBend = (materialThickness / 2.0 * ffactor + innerRadius) * (alpha * Math.PI / 180);
					totalBending = totalBending + (screenTan - screenBend);
				}
			}
			// Arc lengths minus bend deductions; the result is added to each sum of straight
			// dimensions below.
			double length1 = expansion - totalBending;
			double measurements1 = 0.0;
			double measurements2 = 0.0;
			// Only nodes contribute, and a node without nodeDimension adds to neither sum.
			for (Point2 point : order.points) {
				if (point.isNode()) {
					if (point.nodeDimension != null) {
						measurements1 = measurements1 + point.nodeDimension;
						// The second sum counts nodeDimensionRear only when `tapered` is set and nodeDimension is also
						// present.
						if (considerOnlyFirstPoint && point.nodeDimensionRear != null) {
							measurements2 = measurements2 + point.nodeDimensionRear;
						}
					}
				}
			}

			// Example: node dimensions 100 and 50 with one 90-degree bend at t = r = 1.5 give 150
			// − 2.878 = 147.122, printed as "~ 147.1".
			double first = measurements1 + length1;
			double second = measurements2 + length1;

			// Forces a dot as the decimal separator whatever the device locale is.
			DecimalFormatSymbols symbols = new DecimalFormatSymbols();
			symbols.setDecimalSeparator('.');
			DecimalFormat formatter;
			if (order.metric) {
				// Metric lengths round to one decimal; inch lengths show up to three decimals and
				// drop trailing zeros, so 2.500 prints as 2.5.
				formatter = new DecimalFormat("###.0");
				formatter.setDecimalFormatSymbols(symbols);
			} else {
				formatter = new DecimalFormat("###.###");
				formatter.setDecimalFormatSymbols(symbols);
			}
			StringBuilder dimensions = new StringBuilder();
			dimensions.append("~ ");
			dimensions.append(formatter.format(first));
			// With `tapered` set, the second length follows in parentheses, for example "~
			// 123.4(120.0)".
			if (considerOnlyFirstPoint) {
				dimensions.append("(");
				dimensions.append(formatter.format(second));
				dimensions.append(")");
			}
		
			String dintString = dimensions.toString();
			Phrase cuttingImageLabelChunk = new Phrase(dintString, regularFont);
			cuttingLength.add(cuttingImageLabelChunk);
			cuttingLength.setAlignment(Element.ALIGN_MIDDLE);
			cuttingLengthCell.addElement(cuttingLength);
			cuttingLengthCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			cuttingLengthCell.setFixedHeight(25f);
			cuttingLengthCell.setPaddingLeft(5f);
			cuttingLengthCell.setColspan(2);
			orderTable.addCell(cuttingLengthCell);


			//10th Roy item Drwaing Image
			PdfPCell imageCell = new PdfPCell();
			imageCell.setColspan(3);
			imageCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
			imageCell.setHorizontalAlignment(Element.ALIGN_MIDDLE);
			Long id = row.profileId;
			// Loads the cached drawing file for the row's profile id.
			File imageFile = GarnotoHelpers.getCachedImageFile(GarnotoApplication.appContext, id, true);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			Bitmap fileImage = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
			// If the file is missing or unreadable, decodeFile returns null and the drawing row is
			// left out of the table.
			if (fileImage != null) {
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				// Re-encoded as PNG, which is lossless, so the quality value has no effect here.
				fileImage.compress(Bitmap.CompressFormat.PNG, 100 /*percentage*/, stream);

				Image image2 = Image.getInstance(stream.toByteArray());
				// Fits within 80 percent of the A4 width and 45 percent of its height while
				// keeping the aspect ratio.
				image2.scaleToFit(PageSize.A4.getWidth() * .80f, PageSize.A4.getHeight() * .45f);
				image2.setAlignment(Element.ALIGN_CENTER);
				imageCell.addElement(image2);

				orderTable.addCell(imageCell);
			}

			//11th Row, note
			PdfPCell noteImageCell = new PdfPCell();
			Paragraph noteImageCellPara = new Paragraph();

			// Full-width note row, 50 points high and top aligned; a null note prints just the
			// label.
			noteImageCell.setColspan(3);
			Phrase noteLabelPhrase = new Phrase(noteLabel, semiboldFont);
			String note1 = order.note;
			Phrase note1Chunk = new Phrase(note1==null?"":note1, regularFont);
			noteImageCellPara.add(noteLabelPhrase);
			noteImageCellPara.add(note1Chunk);
			noteImageCellPara.setAlignment(Element.ALIGN_TOP);
			noteImageCell.addElement(noteImageCellPara);
			noteImageCell.setVerticalAlignment(Element.ALIGN_TOP);
			noteImageCell.setFixedHeight(50.0f);
			noteImageCell.setPaddingLeft(5f);

			orderTable.addCell(noteImageCell);


			orderTable.setSpacingBefore(24);
			// With keep-together set, a table that fits on one page moves to a new page instead of
			// being split.
			orderTable.setKeepTogether(true);

			//Add Order table to document
			document.add(orderTable);
			counter++;
			// Each row's table ends its page, so the next row's table starts on a fresh page.
			document.newPage();
		}
		// Closing the document finishes the PDF, and it must happen before the file is handed out.
		document.close();
		fos.close();
		pdfWriter.close();
		// The content URI from the app's FileProvider lets other apps be granted read access to
		// the file.
		Uri uri = FileProvider.getUriForFile(appContext, "ch.obralix.garnoto.fragments.fileprovider", invoiceFile);
		return uri;
	}
}
