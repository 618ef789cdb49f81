/*
 * Plain holder for one profile element's values, with no DAO session and no active operations of
 * its own. Boxed fields can be null to mean "no value", which is distinct from zero; the primitive
 * fields nodeIsEndingDimension, hemSize and hemType always hold a value. Profile.getElements
 * obtains its list of these objects from ProfileElementDao using the profile's id. Changes made
 * through the setters stay in memory until the object is passed to a DAO.
 */
package ch.obralix.garnoto.entities;

/**
 * Entity mapped to table "PROFILE_ELEMENT".
 */
public class ProfileElement {

    /**
     * Null until the element is stored and given a key.
     */
    private Long id;
    /**
     * Boxed Integer, so null is possible and must be checked before unboxing; for example, int t =
     * getType() throws NullPointerException when type is null.
     */
    private Integer type;
    private Integer sortOrder;
    private Double nodeAngle;
    private Double nodeDimension;
    private Double nodeDimensionRear;
    /**
     * Primitive, so a new element starts with false rather than null.
     */
    private boolean nodeIsEndingDimension;
    private Double radiusAngle;
    private Double radius;
    /**
     * Boxed like viewX and viewY, so it can stay null when no value is set.
     */
    private Integer radiusNumSegments;
    private Integer viewX;
    private Integer viewY;
    private Double viewRadius;
    /**
     * Boxed Double, so auto-unboxing a null value into a double throws.
     */
    private Double initialPixelInputRatio;
    /**
     * Primitive, so hemSize defaults to 0.0 and hemType to 0, and neither can be null.
     */
    private double hemSize;
    private int hemType;
    /**
     * Link back to the owning profile; it can be null.
     */
    private Long profileId;

    public ProfileElement() {
    }

    public ProfileElement(Long id) {
        this.id = id;
    }

    /**
     * The boxed parameters accept null; the primitive ones (nodeIsEndingDimension, hemSize,
     * hemType) always need a value.
     */
    public ProfileElement(Long id, Integer type, Integer sortOrder, Double nodeAngle, Double nodeDimension, Double nodeDimensionRear, boolean nodeIsEndingDimension, Double radiusAngle, Double radius, Integer radiusNumSegments, Integer viewX, Integer viewY, Double viewRadius, Double initialPixelInputRatio, double hemSize, int hemType, Long profileId) {
        this.id = id;
        this.type = type;
        this.sortOrder = sortOrder;
        this.nodeAngle = nodeAngle;
        this.nodeDimension = nodeDimension;
        this.nodeDimensionRear = nodeDimensionRear;
        this.nodeIsEndingDimension = nodeIsEndingDimension;
        this.radiusAngle = radiusAngle;
        this.radius = radius;
        this.radiusNumSegments = radiusNumSegments;
        this.viewX = viewX;
        this.viewY = viewY;
        this.viewRadius = viewRadius;
        this.initialPixelInputRatio = initialPixelInputRatio;
        this.hemSize = hemSize;
        this.hemType = hemType;
        this.profileId = profileId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(Integer sortOrder) {
        // Only the field is stored; no list that holds this element is re-sorted.
        this.sortOrder = sortOrder;
    }

    public Double getNodeAngle() {
        return nodeAngle;
    }

    public void setNodeAngle(Double nodeAngle) {
        this.nodeAngle = nodeAngle;
    }

    public Double getNodeDimension() {
        return nodeDimension;
    }

    public void setNodeDimension(Double nodeDimension) {
        this.nodeDimension = nodeDimension;
    }

    public Double getNodeDimensionRear() {
        return nodeDimensionRear;
    }

    public void setNodeDimensionRear(Double nodeDimensionRear) {
        this.nodeDimensionRear = nodeDimensionRear;
    }

    public boolean getNodeIsEndingDimension() {
        return nodeIsEndingDimension;
    }

    public void setNodeIsEndingDimension(boolean nodeIsEndingDimension) {
        this.nodeIsEndingDimension = nodeIsEndingDimension;
    }

    public Double getRadiusAngle() {
        return radiusAngle;
    }

    public void setRadiusAngle(Double radiusAngle) {
        this.radiusAngle = radiusAngle;
    }

    public Double getRadius() {
        return radius;
    }

    public void setRadius(Double radius) {
        this.radius = radius;
    }

    public Integer getRadiusNumSegments() {
        return radiusNumSegments;
    }

    public void setRadiusNumSegments(Integer radiusNumSegments) {
        this.radiusNumSegments = radiusNumSegments;
    }

    public Integer getViewX() {
        return viewX;
    }

    public void setViewX(Integer viewX) {
        this.viewX = viewX;
    }

    public Integer getViewY() {
        return viewY;
    }

    public void setViewY(Integer viewY) {
        this.viewY = viewY;
    }

    public Double getViewRadius() {
        return viewRadius;
    }

    public void setViewRadius(Double viewRadius) {
        this.viewRadius = viewRadius;
    }

    public Double getInitialPixelInputRatio() {
        return initialPixelInputRatio;
    }

    public void setInitialPixelInputRatio(Double initialPixelInputRatio) {
        this.initialPixelInputRatio = initialPixelInputRatio;
    }

    public double getHemSize() {
        return hemSize;
    }

    public void setHemSize(double hemSize) {
        // A plain double, so a value such as 0.1 is kept with normal floating-point rounding.
        this.hemSize = hemSize;
    }

    public int getHemType() {
        return hemType;
    }

    public void setHemType(int hemType) {
        this.hemType = hemType;
    }

    public Long getProfileId() {
        return profileId;
    }

    /**
     * Changing the link does not touch any Profile's cached elements list; that list keeps its old
     * contents until Profile.resetElements is called.
     */
    public void setProfileId(Long profileId) {
        this.profileId = profileId;
    }

}
