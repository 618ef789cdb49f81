/*
 * Builds one XML profile document per row of a sheet, describing the bent profile as lines, arcs
 * and hems with computed coordinates, and writes each document to a file in the documents
 * directory, returning content URIs for the files. exportProfiles looks up the row's annotation
 * and writes summary attributes. A first pass over the annotation's points then builds a tool path
 * of segment endpoint pairs. A second pass turns each point into a Line, Hem or Arc element
 * through the parseSegment helpers. The helpers read the tool path by point index, so the first
 * pass must add exactly one entry per point, in point order.
 */
package app.export;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.Log;

import app.data.Annotation;
import app.data.ProjectRepository;
import app.data.Row;
import app.data.Sheet;
import app.error.SyncException;
import app.garnoto.helpers.GarnotoHelpers;
import ch.obralix.garnoto.GarnotoApplication;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ProfileXmlWriter {
    /**
     * Coordinates are written with exactly three decimals, a '.' separator and no grouping,
     * whatever the device locale, so 12.5f becomes "12.500" and 1234.5678 becomes "1234.568".
     */
    public final DecimalFormat decimalFormat;
    public Context context;
    public Sheet project;

    public ProfileXmlWriter(Context context, Sheet project) {
        // Keeping the application context means the writer holds no shorter-lived context while it
        // is used for FileProvider URIs.
        this.context = context.getApplicationContext();
        this.project = project;

        // The German symbols use ',' as the decimal separator, so it is overridden before the
        // format is built.
        final DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.GERMAN);
        symbols.setDecimalSeparator('.');
        decimalFormat = new DecimalFormat("0.000", symbols);
        decimalFormat.setGroupingUsed(false);
    }

    @SuppressLint("SimpleDateFormat")
    public ArrayList<Uri> exportProfiles() throws SyncException, IOException, ParserConfigurationException, TransformerException {
        // Gets one entry per written file whose FileProvider URI is non-null, in row order.
        ArrayList<Uri> profileUris = new ArrayList<>();
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

        // Each row gets its own document and file, and x+1 becomes the "Pos" number in the file
        // name.
        for (int x = 0; x < project.rows.size(); x++) {
            Row row = project.rows.get(x);
            Document doc = dbf.newDocumentBuilder().newDocument();
            Element elementProfiles = doc.createElement("Profiles");
            Attr attrVersion = doc.createAttribute("version");
            attrVersion.setValue("1.2");
            elementProfiles.setAttributeNode(attrVersion);

            doc.appendChild(elementProfiles);

            // The row's annotation supplies the points, the label and the metric flag, and its
            // fields are used below without a null check.
            final Annotation annotation = ProjectRepository.getInstance().getProfile(row.profileId);

            Element elementProfile = doc.createElement("Profile");
            // insideConst is always written as "0", and so is Unit below, even when lengths are
            // converted.
            Attr attrType = doc.createAttribute("insideConst");
            attrType.setValue("0");
            elementProfile.setAttributeNode(attrType);
            elementProfiles.appendChild(elementProfile);

            Attr attrThickness = doc.createAttribute("Thickness");
            // Thickness is the row's thickness in converted units.
            attrThickness.setValue(String.valueOf(convertLength(annotation.metric, row.thickness)));
            elementProfile.setAttributeNode(attrThickness);

            Attr attrName = doc.createAttribute("profileName");
            attrName.setValue(annotation.label);
            elementProfile.setAttributeNode(attrName);

            Attr attrUnit = doc.createAttribute("Unit");
            attrUnit.setValue(String.valueOf(0));
            elementProfile.setAttributeNode(attrUnit);

            Attr attrBends = doc.createAttribute("bends");
            attrBends.setValue(String.valueOf(GarnotoHelpers.countSegmentBalance(annotation)));
            elementProfile.setAttributeNode(attrBends);

            // The hem count uses the same rounded-180 test as the second pass, but here point 0 is
            // not excluded.
            int hems = 0;
            for (app.data.Point2 point : annotation.points) {
                // Nodes with a null nodeAngle are skipped. The angle is rounded first, so 179.6 counts
                // as a hem.
                if (point.isNode() && point.nodeAngle != null && Math.round(Math.abs(point.nodeAngle)) == 180) {
                    hems += 1;
                }
            }

            Attr attrHems = doc.createAttribute("hems");
            attrHems.setValue(String.valueOf(hems));
            elementProfile.setAttributeNode(attrHems);

            // Elements are grouped by kind under Lines, Arcs and Hems, while drawSequence keeps
            // their order along the path across the three groups.
            Element elementGeometry = doc.createElement("Geometry");
            elementProfile.appendChild(elementGeometry);

            Element elementLines = doc.createElement("Lines");
            elementGeometry.appendChild(elementLines);

            Element elementArcs = doc.createElement("Arcs");
            elementGeometry.appendChild(elementArcs);

            Element elementHems = doc.createElement("Hems");
            elementGeometry.appendChild(elementHems);

            LinkedList<app.data.Point2> points = annotation.points;

            // At least two points are needed; with fewer, get(1) throws IndexOutOfBoundsException.
            app.data.Point2 p0 = points.get(0); // start
            app.data.Point2 p1 = points.get(1); // end

            // The start direction runs from the first point to the second in view coordinates.
            double dx = p1.viewX - p0.viewX;
            double dy = p1.viewY - p0.viewY;

            double toolRotation = 0;
            // dy is negated, so a second point with a smaller viewY gives a positive angle: dx=10,
            // dy=-10 gives atan2(10, 10) = 45 degrees.
            double angleRadians = Math.atan2(-dy, dx);
            double angleDegrees = angleRadians / (2 * Math.PI) * 360;

            // Rounds to one decimal, so 33.333 becomes 33.3.
            toolRotation = Math.round(angleDegrees * 10.0) / 10.0;

            // Writes the start direction into the annotation's own first point. If that point is
            // not a radius, its nodeAngle is now set, so it enters the node branch below and seeds
            // toolPathRotation; parseSegmentLine also writes this value as its angle.
            p0.nodeAngle = toolRotation;

            // The sheet thickness is only used to offset hem segments.
            Double lengthThickness = row.thickness;

            boolean type = annotation.metric;

            // segment is the running drawSequence value shared by all three element kinds, and the
            // counters number ids per kind from 1.
            int segment = 0;
            int lineCounter = 1;
            int hemCounter = 1;
            int arcCounter = 1;

            // Heading in degrees, accumulated from node angles and arc sweeps.
            double toolPathRotation = 0;
            // Entry i holds the start and end of the segment for point i, in converted units,
            // chained from lastPoint, which starts at the origin.
            final ArrayList<Point2[]> toolPath = new ArrayList<>();
            Point2 lastPoint = new Point2(0, 0);
            for (int i = 0; i < points.size(); i++) {
                app.data.Point2 point = points.get(i);

                Point2 segmentP1 = null;
                Point2 segmentP2 = null;
                if (point.kind == TokenType.RADIUS) {
                    // An arc without its radius length or sweep angle is not measured yet.
                    if (point.radius == null || point.radiusAngle == null)
                        throw new SyncException();

                    // The radius is a length and is converted like every other length.
                    Double length = convertLength(type, point.radius);

                    // The arc is anchored on the segment two entries back. Its end is the arc
                    // start, and its direction is the tangent, so i must be at least 2 and that
                    // entry must hold points.
                    Point2 pointBeforeRadiusNode = toolPath.get(i-2)[1];
                    Point2 pointBeforePointBeforeRadiusNode = toolPath.get(i-2)[0];

                    // A positive sweep puts the centre on the left of the incoming direction, a
                    // negative or zero sweep on the right.
                    final boolean radiusIsLeft = point.radiusAngle > 0;

                    Log.d("J-Bend CalculationUtil", "Radius isLef " + String.valueOf(radiusIsLeft));

                    // If the two anchor points coincide, this is 0 and the divisions below give
                    // NaN or infinities instead of throwing.
                    double angleLength = Math.hypot(
                            pointBeforeRadiusNode.x - pointBeforePointBeforeRadiusNode.x,
                            pointBeforeRadiusNode.y - pointBeforePointBeforeRadiusNode.y);
                    Log.d("J-Bend CalculationUtil", "Distance between Point before Radius and Point before Point " + String.valueOf(angleLength));

                    // (dxLeft, dyLeft) is the unit direction of the incoming segment.
                    double dxLeft = (pointBeforeRadiusNode.x - pointBeforePointBeforeRadiusNode.x) / angleLength;
                    Log.d("J-Bend CalculationUtil", "dx " + String.valueOf(dxLeft));
                    double dyLeft = (pointBeforeRadiusNode.y - pointBeforePointBeforeRadiusNode.y) / angleLength;
                    Log.d("J-Bend CalculationUtil", "dy " + String.valueOf(dyLeft));

                    Point2 radiusCenter;
                    // The centre lies one radius along the left normal (-dy, dx) or the right
                    // normal (dy, -dx). With direction (1,0), start (10,0) and radius 5, the left
                    // centre is (10,5) and the right centre is (10,-5).
                    if (radiusIsLeft) {
                        radiusCenter = new Point2((float)(pointBeforeRadiusNode.x - length * dyLeft), (float)(pointBeforeRadiusNode.y + length * dxLeft));

                    } else {
                        radiusCenter = new Point2((float)(pointBeforeRadiusNode.x + length * dyLeft), (float)(pointBeforeRadiusNode.y - length * dxLeft));
                    }

                    Point2 nodeToRadiusAt = toolPath.get(i-2)[1];

                    double radiusAngle = point.radiusAngle;
                    // Despite its name, this holds start minus centre, the vector from the centre
                    // out to the arc start.
                    Point2 PositionVectorNodeToCenter = new Point2();
                    PositionVectorNodeToCenter.x = nodeToRadiusAt.x - radiusCenter.x;
                    PositionVectorNodeToCenter.y = nodeToRadiusAt.y - radiusCenter.y;

                    Log.d("J-Bend CalculationUtil", "PositionVectorNodeToCenter " + PositionVectorNodeToCenter.toString());

                    // Umrechnen Grad in Radians
                    double rotRadAngle = GarnotoHelpers.degreesToRadians(radiusAngle);

                    // Rotations für jeden EndPunkt berechnen
                    Point2 positionVectorRadiusEndToCenter = new Point2();

                    // Standard 2D rotation by the sweep. With the vector (0,-5) and 90 degrees, x
                    // = 0*0 - (-5)*1 = 5 and y = 0*1 + (-5)*0 = 0, so centre (10,5) gives the end
                    // (15,5).
                    positionVectorRadiusEndToCenter.x = (float)(PositionVectorNodeToCenter.x * Math.cos(rotRadAngle) - PositionVectorNodeToCenter.y * Math.sin(rotRadAngle));
                    positionVectorRadiusEndToCenter.y = (float)(PositionVectorNodeToCenter.x * Math.sin(rotRadAngle) + PositionVectorNodeToCenter.y * Math.cos(rotRadAngle));

                    Log.d("J-Bend CalculationUtil", "positionVectorRadiusEndToCenter " + positionVectorRadiusEndToCenter.toString());

                    Point2 rotatedRadiusEnd = new Point2();
                    // add center position to
                    rotatedRadiusEnd.x = positionVectorRadiusEndToCenter.x + radiusCenter.x;
                    rotatedRadiusEnd.y = positionVectorRadiusEndToCenter.y + radiusCenter.y;

                    Log.d("J-Bend CalculationUtil", "rotatedRadiusEnd " + rotatedRadiusEnd.toString());

                    // The stored arc starts at lastPoint, the end of the last segment that had
                    // data, and ends at the rotated point.
                    segmentP1 = lastPoint;
                    segmentP2 = rotatedRadiusEnd;

                } else if(point.nodeAngle != null || point.nodeDimension != null) {

                    boolean createHemArc = false;

                    // After an arc, the heading turns by the preceding radius point's sweep, so a
                    // heading of 0 with a 90 degree arc becomes 90. points.get(i-1) must therefore
                    // have a radiusAngle.
                    if (point.kind == TokenType.RADIUS_END_NODE) {
                        toolPathRotation = (toolPathRotation + points.get(i - 1).radiusAngle) % 360.0;
                    } else {
                        // nodeAngle must be set here; a node with only nodeDimension throws
                        // NullPointerException on unboxing. The remainder keeps the sign, so -90
                        // stays -90 and 450 becomes 90.
                        toolPathRotation = (toolPathRotation + point.nodeAngle) % 360.0;
                        // This test uses the exact angle, with no rounding, so only exactly 180 or
                        // -180 offsets the segment below.
                        if (Math.abs(point.nodeAngle) == 180) {
                            createHemArc = true;
                        }
                    }

                    // A line or hem without its length is not measured yet.
                    if (point.nodeDimension == null)
                        throw new SyncException();
                    // Reads the same point as `point`; the length is converted before it is laid
                    // along the heading.
                    double lengthSegment = convertLength(type, points.get(i).nodeDimension);

                    // The end is the previous end plus the length along the heading: at heading 90
                    // with length 20, the delta is about (0,20).
                    float deltaX = (float) (lengthSegment * Math.cos(GarnotoHelpers.degreesToRadians(toolPathRotation)));
                    float deltaY = (float) (lengthSegment * Math.sin(GarnotoHelpers.degreesToRadians(toolPathRotation)));

                    segmentP1 = lastPoint;
                    segmentP2 = new Point2();
                    segmentP2.x = segmentP1.x + deltaX;
                    segmentP2.y = segmentP1.y + deltaY;

                    if (createHemArc) {
                        // shift the hem segment sideways by the sheet thickness
                        final double hemThickness = convertLength(type, point.nodeAngle < 0 ? lengthThickness : -lengthThickness);
                        final Point2 hemTip = segmentP2;
                        final Point2 hemTrigger = segmentP1;
                        double hemDX = hemTip.x - hemTrigger.x;
                        double hemDY = hemTip.y - hemTrigger.y;
                        // The offset is the unit normal (-hemDY, hemDX) times hemThickness.
                        double hemLength = Math.hypot(hemDX, hemDY);


                        Point2 matrixLineStart = new Point2();
                        Point2 matrixLineEnd = new Point2();

                        matrixLineEnd.x = (float) (segmentP1.x + (-hemDY / hemLength) * hemThickness);
                        matrixLineEnd.y = (float) (segmentP1.y + (hemDX / hemLength) * hemThickness);
                        matrixLineStart.x = (float) (hemTip.x + (-hemDY / hemLength) * hemThickness);
                        matrixLineStart.y = (float) (hemTip.y + (hemDX / hemLength) * hemThickness);

                        Point2[] hemLineMatrix = new Point2[2];
                        hemLineMatrix[0] = matrixLineEnd;
                        hemLineMatrix[1] = matrixLineStart;

                        // Only the shifted tip is kept, so the segment runs from the unshifted
                        // start to the tip moved by the thickness. (0,0)→(10,0) with offset 1
                        // becomes (0,0)→(10,1), and lastPoint follows it.
                        segmentP2 = hemLineMatrix[1];
                    }
                } else {
                    // Nodes with neither nodeAngle nor nodeDimension still get an entry with two null points,
                    // so toolPath indices stay equal to point indices. lastPoint is left
                    // unchanged.
                    toolPath.add(new Point2[2]);
                    continue;
                }

                // Every point that reaches here adds one pair, and lastPoint moves to its end so
                // the next segment chains on.
                toolPath.add(new Point2[]{segmentP1, segmentP2});
                lastPoint = segmentP2;
            }

            // The second pass emits elements in point order, so drawSequence follows the path.
            for (int i = 0; i < points.size(); i++) {
                app.data.Point2 point = points.get(i);

                // A point that is neither a node nor a radius, or a node with no data, writes
                // nothing and does not advance drawSequence.
                if (point.isNode()) {
                    if (point.nodeAngle != null || point.nodeDimension != null) {
                        // Point 0 and nodes without an angle are always lines, and a node whose
                        // angle rounds to ±180 is a hem.
                        if (i == 0 || point.nodeAngle == null || Math.round(Math.abs(point.nodeAngle)) != 180) {
                            segment = parseSegmentLine(doc, elementLines, annotation, toolPath, segment, lineCounter, i);
                            lineCounter++;
                        } else {
                            segment = parseSegmentHem(doc, elementHems, annotation, toolPath, segment, hemCounter, i, point);
                            hemCounter++;
                        }
                    }
                } else if (point.isRadius()) {
                    segment = parseSegmentArc(doc, elementArcs, annotation, toolPath, segment, arcCounter, i);
                    arcCounter++;
                }
            }

            // Output is UTF-8 and indented.
            final Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            DOMSource source = new DOMSource(doc);
            // The timestamp is minute-precise and uses the default time zone.
            String timeStamp = new SimpleDateFormat("yyyyMMddHHmm").format(project.createdAt);
            String title = project.title;
            String title2 = "Pos" + (x+1);
            // Each listed character, whitespace and '+' becomes '_' while '.' stays, so title "A/B
            // 2" in row 3 ends as "A_B_2Pos3.xml" after the timestamp.
            String fileName = (timeStamp+title+title2+".xml").replaceAll("[|?/\\\\*<>:;,%&$\\s+]", "_");//überall wo die regex Zeichen geschrieben werden sollen durch Zeichen ersetzten

            File profileFile = new File(GarnotoApplication.getDocumentsDirectory(), fileName);
            // If the file already exists, createNewFile returns false, and the result is not
            // checked.
            profileFile.createNewFile();
            StreamResult streamResult = new StreamResult(profileFile);
            // The system id is a URL form of the path, so decoding it turns escapes such as %20 in
            // a directory name back into the real characters before the transformer opens it.
            streamResult.setSystemId(URLDecoder.decode(streamResult.getSystemId(), "UTF-8"));
            transformer.transform(source, streamResult);
            // The authority string must match a FileProvider declared for the app, and a file
            // outside its configured paths makes this throw IllegalArgumentException.
            Uri profileUri = FileProvider.getUriForFile(context, "ch.obralix.garnoto.fragments.fileprovider", profileFile);
            if (profileUri != null)
                profileUris.add(profileUri);
        }
        return profileUris;
    }

    /**
     * Writes one Arc element for point i from toolPath entry i, throwing SyncException if the
     * radius, sweep or segment count is missing. It returns the next drawSequence value, which the
     * caller must store; the radius is converted, but the angle is the raw sweep.
     */
    private int parseSegmentArc(Document doc, Element rootElement, Annotation annotation, ArrayList<Point2[]> toolPath, int segment, int counter, int i) throws SyncException {
        app.data.Point2 point = annotation.points.get(i);

        boolean type = annotation.metric;

        Point2[] pointsM = toolPath.get(i);

        if (point.radius == null || point.radiusAngle == null || point.radiusSegments == null)
            throw new SyncException();

        Element elementArc = doc.createElement("Arc");
        Attr attrId = doc.createAttribute("arcId");
        attrId.setValue("Arc" + counter);
        elementArc.setAttributeNode(attrId);
        Attr attrSegment = doc.createAttribute("drawSequence");
        // Post-increment writes the current value and returns the next, so a segment of 3 writes
        // "3" and returns 4.
        attrSegment.setValue(String.valueOf(segment++));
        elementArc.setAttributeNode(attrSegment);
        Attr attrAngle = doc.createAttribute("angle");
        attrAngle.setValue(String.valueOf(point.radiusAngle));
        elementArc.setAttributeNode(attrAngle);

        Attr attrX1 = doc.createAttribute("x1");

        attrX1.setValue(this.decimalFormat.format(pointsM[0].x));
        elementArc.setAttributeNode(attrX1);

        Attr attrY1 = doc.createAttribute("y1");
        attrY1.setValue(this.decimalFormat.format(pointsM[0].y));
        elementArc.setAttributeNode(attrY1);

        Attr attrX2 = doc.createAttribute("x2");
        attrX2.setValue(this.decimalFormat.format(pointsM[1].x));
        elementArc.setAttributeNode(attrX2);

        Attr attrY2 = doc.createAttribute("y2");
        attrY2.setValue(this.decimalFormat.format(pointsM[1].y));
        elementArc.setAttributeNode(attrY2);

        Attr attrRadius = doc.createAttribute("radius");
        attrRadius.setValue(String.valueOf(convertLength(type, point.radius)));
        elementArc.setAttributeNode(attrRadius);

        Attr attrCount = doc.createAttribute("noOfSegments");
        attrCount.setValue(String.valueOf(point.radiusSegments));
        elementArc.setAttributeNode(attrCount);

        rootElement.appendChild(elementArc);

        return segment;
    }

    /**
     * Writes one Line element for point i from toolPath entry i, with the converted length and
     * rear length, and returns the next drawSequence value. A missing nodeDimension throws
     * SyncException.
     */
    private int parseSegmentLine(Document doc, Element rootElement, Annotation annotation, ArrayList<Point2[]> toolPath, int segment, int counter, int i) throws SyncException {
        app.data.Point2 pointEnd = annotation.points.get(i);

        boolean type = annotation.metric;

        Point2[] pointsM = toolPath.get(i);

        if (pointEnd.nodeDimension == null)
            throw new SyncException();

        // A line without nodeAngle is written with angle 0.
        Double angle = pointEnd.nodeAngle != null ? pointEnd.nodeAngle : 0;

        Element elementLine = doc.createElement("Line");
        Attr attrId = doc.createAttribute("lineId");
        attrId.setValue("Line" + counter);
        elementLine.setAttributeNode(attrId);
        Attr attrSegment = doc.createAttribute("drawSequence");
        attrSegment.setValue(String.valueOf(segment++));
        elementLine.setAttributeNode(attrSegment);
        Attr attrAngle = doc.createAttribute("angle");
        attrAngle.setValue(String.valueOf(angle));
        elementLine.setAttributeNode(attrAngle);

        Attr attrX1 = doc.createAttribute("x1");
        attrX1.setValue(this.decimalFormat.format(pointsM[0].x));
        elementLine.setAttributeNode(attrX1);

        Attr attrY1 = doc.createAttribute("y1");
        attrY1.setValue(this.decimalFormat.format(pointsM[0].y));
        elementLine.setAttributeNode(attrY1);

        Attr attrX2 = doc.createAttribute("x2");
        attrX2.setValue(this.decimalFormat.format(pointsM[1].x));
        elementLine.setAttributeNode(attrX2);

        Attr attrY2 = doc.createAttribute("y2");
        attrY2.setValue(this.decimalFormat.format(pointsM[1].y));
        elementLine.setAttributeNode(attrY2);

        Attr attrLength = doc.createAttribute("length");
        attrLength.setValue(String.valueOf(convertLength(type, pointEnd.nodeDimension)));
        elementLine.setAttributeNode(attrLength);

        Attr attrLength2 = doc.createAttribute("length2");
        // length2 falls back to nodeDimension when nodeDimensionRear is missing.
        final Double endYAlternative = pointEnd.nodeDimensionRear != null ? pointEnd.nodeDimensionRear : pointEnd.nodeDimension;
        attrLength2.setValue(String.valueOf(convertLength(type, endYAlternative)));
        elementLine.setAttributeNode(attrLength2);

        rootElement.appendChild(elementLine);

        return segment;
    }

    /**
     * Like parseSegmentLine, but the point is passed with its index, both angle and length are
     * required, and the element is a Hem carrying its type and gap.
     */
    private int parseSegmentHem(Document doc, Element rootElement, Annotation annotation, ArrayList<Point2[]> toolPath, int segment, int counter, int index, app.data.Point2 point) throws SyncException {
        app.data.Point2 pointEnd = point;

        boolean type = annotation.metric;

        Point2[] pointsM = toolPath.get(index);

        if (pointEnd.nodeAngle == null || pointEnd.nodeDimension == null)
            throw new SyncException();

        Element elementLine = doc.createElement("Hem");
        Attr attrId = doc.createAttribute("hemId");
        attrId.setValue("Hem" + counter);
        elementLine.setAttributeNode(attrId);
        Attr attrSegment = doc.createAttribute("drawSequence");
        attrSegment.setValue(String.valueOf(segment++));
        elementLine.setAttributeNode(attrSegment);
        Attr attrAngle = doc.createAttribute("angle");
        attrAngle.setValue(String.valueOf(pointEnd.nodeAngle != null ? pointEnd.nodeAngle : 0.0));
        elementLine.setAttributeNode(attrAngle);

        Attr attrX1 = doc.createAttribute("x1");
        attrX1.setValue(this.decimalFormat.format(pointsM[0].x));
        elementLine.setAttributeNode(attrX1);

        Attr attrY1 = doc.createAttribute("y1");
        attrY1.setValue(this.decimalFormat.format(pointsM[0].y));
        elementLine.setAttributeNode(attrY1);

        Attr attrX2 = doc.createAttribute("x2");
        attrX2.setValue(this.decimalFormat.format(pointsM[1].x));
        elementLine.setAttributeNode(attrX2);

        Attr attrY2 = doc.createAttribute("y2");
        attrY2.setValue(this.decimalFormat.format(pointsM[1].y));
        elementLine.setAttributeNode(attrY2);

        Attr attrLength = doc.createAttribute("length");
        attrLength.setValue(String.valueOf(convertLength(type, pointEnd.nodeDimension)));
        elementLine.setAttributeNode(attrLength);

        Attr attrLength2 = doc.createAttribute("length2");
        // Same fallback as in parseSegmentLine: without nodeDimensionRear, length2 repeats length.
        final Double endYAlternative = pointEnd.nodeDimensionRear != null ? pointEnd.nodeDimensionRear : pointEnd.nodeDimension;
        attrLength2.setValue(String.valueOf(convertLength(type, endYAlternative)));
        elementLine.setAttributeNode(attrLength2);

        Attr attrHemType = doc.createAttribute("hemTypeID");
        // hemType 1 means OPEN, with hemSize written as the gap without convertLength; any other
        // value gives CLOSED with gap 0.
        attrHemType.setValue(point.hemType == 1 ? "OPEN" : "CLOSED");
        elementLine.setAttributeNode(attrHemType);

        Attr attrhemGap = doc.createAttribute("gap");
        attrhemGap.setValue(point.hemType == 1 ? String.valueOf(point.hemSize):"0");
        elementLine.setAttributeNode(attrhemGap);

        rootElement.appendChild(elementLine);
        return segment;
    }

    /**
     * A position on the tool path in converted units.
     */
    public static class Point2 {
        /**
         * Coordinates are floats, so values computed in double are narrowed when stored.
         */
        public float x;
        public float y;

        public Point2() {
        }

        public Point2(float x, float y) {
            this.x = x;
            this.y = y;
        }

        @Override
        public String toString() {
            return "Point2(" + x + ", " + y + ")";
        }
    }

    /**
     * Returns null for null. Otherwise it returns the length unchanged when type is true and
     * multiplies by 25.4 when false, so 2.0 becomes 50.8. Passed to String.valueOf, a null result
     * is written as "null".
     */
    public final Double convertLength(boolean type, Double length) {
        if (length == null)
            return null;
        return type ? length : length * 25.4;
    }
}
