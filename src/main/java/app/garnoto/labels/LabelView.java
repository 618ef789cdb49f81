/*
 * Builds a small text label for one drawing element, shows its length, angle, radius, segment
 * count or hem value formatted in millimetres or inches, and places it at the element's label
 * position. The constructor inflates the layout, fixes the label type, margins and unit, then
 * calls updateLabel, which picks the text by type; updateLength and updateTotalRadius fill the
 * length and summary cases. Labels are linked through previous and next, and setActive uses that
 * chain to swap the radius part labels with their summary label and to hand hem activation to the
 * preceding label. The getters return the same data formatted without the extra rounding step.
 */
package app.garnoto.labels;

import android.content.Context;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.export.TokenType;

import ch.obralix.garnoto.fragments.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class LabelView extends RelativeLayout {

    public enum LabelType {
        NODE, DIMENSION, RADIUS_OF_RADIUS, ANGLE_OF_RADIUS, NUMBER_OF_STEPS_OF_RADIUS, TOTAL_RADIUS,
        LAST_DIMENSION_OF_RADIUS, HEM;
    }

    public static final DecimalFormat metricFormat;
    public static final DecimalFormat generalFormat;
    public static final DecimalFormat inchFormat;

    /**
     * Titles are set by updateLabel and its helpers; rearLabelTitle is only set for length labels,
     * which is why getLabelRear maps null to an empty string.
     */
    public String labelTitle;
    public String rearLabelTitle;
    public boolean metric;
    public LabelType labelType;

    /**
     * Added to the element's label position when the constructor sets the margins; both are still
     * 0 at that point.
     */
    public int xOffset = 0;
    public int yOffset = 0;

    /**
     * Controls whether length and radius labels show their unit view; angle and step-count labels
     * ignore it.
     */
    public boolean unitVisible;
    public String unitText;

    public Point position;

    /**
     * Neighbours in the label chain, set through setNext and setPrevious; setActive follows them
     * without null checks, so radius and hem labels need them linked before activation.
     */
    public LabelView previousLabel;
    public LabelView nextLabel;

    public TextView valueView;
    public TextView unitView;
    /**
     * The second and third value and unit views are filled and shown only by updateTotalRadius,
     * for the radius angle and segment count.
     */
    public TextView value2View;
    public TextView value3View;
    public TextView unit2View;
    public TextView unit3View;

    public ElementView elementView;

    public LayoutParams params;

    static {
        // The symbols come from the default locale with only the decimal separator forced to '.',
        // so the grouping separator stays the locale's; trailing zero decimals are dropped, so
        // 12.0 shows as 12.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        metricFormat = new DecimalFormat("#,###.#");
        metricFormat.setDecimalFormatSymbols(symbols);
        generalFormat = new DecimalFormat("#,###.#");
        generalFormat.setDecimalFormatSymbols(symbols);
        inchFormat = new DecimalFormat("#,###.###");
        inchFormat.setDecimalFormatSymbols(symbols);
    }

    public LabelView(Context context, ElementView elementView, LabelType labelType, boolean metric ,
                     boolean unitVisible) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.label, this, true);

        this.valueView = (TextView) findViewById(R.id.label_value);
        this.valueView.setText("?");

        unitView=(TextView) findViewById(R.id.label_unit);
        value2View=(TextView) findViewById(R.id.label_value2);
        value3View=(TextView) findViewById(R.id.label_value3);
        unit2View=(TextView) findViewById(R.id.label_unit2);
        unit3View=(TextView) findViewById(R.id.label_unit3);
        params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        this.unitVisible = unitVisible;
        this.elementView = elementView;
        this.metric = metric;
        // With no explicit type the element decides: node or ending dimension node elements get an
        // angle label, dimension elements a length label.
        if (labelType == null) {
            if (elementView.type == TokenType.NODE || elementView.isEndingDimensionNode()) {
                this.labelType = LabelType.NODE;
            } else if (elementView.type == TokenType.DIMENSION) {
                this.labelType = LabelType.DIMENSION;
            }
        } else {
            // Hem labels start hidden with GONE, so they take no layout space; setActive keeps
            // them GONE.
            if (labelType == LabelType.HEM) {
                this.labelType = labelType;
                this.setVisibility(GONE);
            } else {
                this.labelType = labelType;
            }
        }

        // The margins place the label's top-left corner at the element's label position plus the
        // offsets.
        position = elementView.getLabelPosition();
        params.leftMargin = position.x + xOffset;
        params.topMargin = position.y + yOffset;
        this.setLayoutParams(params);

        // The unit string is resolved once here and reused by every later update.
        if (metric) {
            this.unitText = this.getResources().getString(R.string.unit_mm);
        } else {
            this.unitText = this.getResources().getString(R.string.unit_in);
        }


        updateLabel();
    }
    /**
     * Returns the rear dimension in parentheses for length labels when it exists and differs from
     * the front dimension, otherwise an empty string. The value is rounded to hundredths first, so
     * a metric 7.26 then goes through the one-decimal pattern as "(7.3)", while inches keep
     * "(7.26)". It is called only after updateLength has checked nodeDimension for null, which the
     * comparison relies on.
     */
    private String  getRearLabelValueToAppend() {
    	if((this.labelType==LabelType.DIMENSION || this.labelType==LabelType.LAST_DIMENSION_OF_RADIUS) &&
    	   elementView.getElementDTO().nodeDimensionRear!=null && 
    	   elementView.getElementDTO().nodeDimensionRear.doubleValue() != elementView.getElementDTO().nodeDimension.doubleValue()
    	) {
    		if(metric)	
    			return "("+metricFormat.format(Math.round(elementView.getElementDTO().nodeDimensionRear * 100) / 100.0d)+")";
        	else
        		return "("+inchFormat.format(Math.round(elementView.getElementDTO().nodeDimensionRear * 100) / 100.0d)+")";
        	
    	}
    	
    	
    	return "";
    
    }
    public boolean isHem() {
    	return labelType==LabelType.HEM;
    }
    /**
     * True when there is no angle or its magnitude is anything but exactly 180, so both 180 and
     * -180 count as straight.
     */
    public boolean isNotStraightAngle() {
    	return elementView.getElementDTO().nodeAngle==null  || 
    		   Math.abs(elementView.getElementDTO().nodeAngle)!=180.0d;
    }

    public boolean isRadiusOfRadius() {
    	return (this.labelType==LabelType.RADIUS_OF_RADIUS);
    }
    public boolean isTotalRadius() {
    	return (this.labelType==LabelType.TOTAL_RADIUS);
    }
    /**
     * Shows the front dimension rounded to tenths in millimetres or thousandths in inches, e.g.
     * 12.34 mm gives 12.3 and 1.23456 in gives 1.235, followed by any rear value, and stores the
     * raw dimension as the view tag. A missing dimension shows "?" and leaves the tag unchanged.
     */
    public final void updateLength() {
    	if(elementView.getElementDTO().nodeDimension!=null) {
    		if(metric)
    			valueView.setText(metricFormat.format(Math.round(elementView.getElementDTO().nodeDimension * 10) / 10.0d));
    		else
    			valueView.setText(inchFormat.format(Math.round(elementView.getElementDTO().nodeDimension * 1000) / 1000.0d));
        	
    		valueView.append(getRearLabelValueToAppend());
    	
    		setTag(elementView.getElementDTO().nodeDimension);
    	}
    	else
    		valueView.setText("?");
    	
        unitView.setText(unitText);
        unitView.setVisibility(unitVisible ? View.VISIBLE : View.GONE);
        
    	// Both titles are set even when the dimension is missing.
    	labelTitle=getResources().getString(R.string.length_label);
        rearLabelTitle = getResources().getString(R.string.length_rear_label);

    }
    /**
     * Refreshes the text for the current label type from the element's data, read afresh on each
     * call, so it must run again after the data changes.
     */
    public void updateLabel() {
        switch (labelType) {
            case NODE:
               if(elementView.getElementDTO().nodeAngle!=null) {
                   // A 180 degree node angle is shown as a hem: hemType 0 shows the fixed text,
                   // any other type the hem size, with the unit hidden in both cases. Other angles
                   // show their magnitude to one decimal, e.g. -45.27 rounds to -45.3 and shows
                   // 45.3, and keep the signed angle as tag.
                   if (Math.abs(elementView.getElementDTO().nodeAngle)==180) {
                       if(elementView.getElementDTO().hemType==0) {
                          valueView.setText("CH");
                          unitView.setVisibility(View.GONE);
                       }
                       else {
                    	   valueView.setText(new StringBuilder("OH: ").append(generalFormat.format(elementView.getElementDTO().hemSize)).toString());
                    	   unitView.setVisibility(View.GONE);
                       }
                   }
                   else {
                    	valueView.setText(generalFormat.format(Math.abs(Math.round(elementView.getElementDTO().nodeAngle * 10) / 10.0d)));
                    	setTag(elementView.getElementDTO().nodeAngle);
                    	unitView.setVisibility(View.VISIBLE);
                   }
               }
               else
                  valueView.setText("?");
               // The degree unit text is set in every case, but for 180 degree angles its view
               // stays hidden.
               unitView.setText(" °");
               labelTitle=getResources().getString(R.string.angle_label);
               break;
            case DIMENSION:
              updateLength(); 
              break;
            case LAST_DIMENSION_OF_RADIUS:
            	updateLength(); 
                break;
            // The three radius part labels hide themselves with INVISIBLE after each update; they
            // become visible only through setActive, while the summary label shows the combined
            // values.
            case RADIUS_OF_RADIUS:
            	if(elementView.getElementDTO().radius!=null) {
            		if(metric)
               	     valueView.setText(metricFormat.format(Math.round(elementView.getElementDTO().radius * 10) / 10.0d));
            		else
            		 valueView.setText(inchFormat.format(Math.round(elementView.getElementDTO().radius * 1000) / 1000.0d));
            		
            		setTag(elementView.getElementDTO().radius);
            	}
            	else
               	 valueView.setText("?");
            	
                 unitView.setText(unitText);
                 unitView.setVisibility(unitVisible ? View.VISIBLE : View.GONE);
               	 labelTitle=getResources().getString(R.string.radius_label);
               	 this.setVisibility(View.INVISIBLE);
                break;
            case ANGLE_OF_RADIUS:
            	if(elementView.getElementDTO().radiusAngle!=null) {
               	   valueView.setText(generalFormat.format(Math.abs(Math.round(elementView.getElementDTO().radiusAngle * 10) / 10.0d)));
               	   setTag(elementView.getElementDTO().radiusAngle);
            	}
            	else
               	 valueView.setText("?");
                 unitView.setText(" °");
               	 labelTitle=getResources().getString(R.string.radius_angle_label);
               	 this.setVisibility(View.INVISIBLE);
                break;

            case NUMBER_OF_STEPS_OF_RADIUS:
            	if(elementView.getElementDTO().radiusSegments!=null) {
                  	 valueView.setText(generalFormat.format(elementView.getElementDTO().radiusSegments));
                  	 setTag(elementView.getElementDTO().radiusSegments);
            	}
            	else
               	 valueView.setText("?");
                 unitView.setText(" #");
                 labelTitle=getResources().getString(R.string.number_of_steps_in_radius_label);
              	 this.setVisibility(View.INVISIBLE);
                break;
            case TOTAL_RADIUS:
               updateTotalRadius();     	
               break;
            // The hem label shows the node angle magnitude; when the angle is null its text keeps
            // what it had, which is "?" after construction.
            case HEM:
               if(elementView.getElementDTO().nodeAngle!=null)  {
            	   valueView.setText(generalFormat.format(Math.abs(Math.round(elementView.getElementDTO().nodeAngle * 10) / 10.0d)));
            	   setTag(elementView.getElementDTO().nodeAngle);
               }
               unitView.setText(unitText);
               labelTitle=getResources().getString(R.string.hem_label);
            break;
        }
    }
    /**
     * Fills the summary label: the radius in the first slot rounded like lengths, the radius angle
     * magnitude to one decimal in the second and the segment count in the third, each "?" when
     * missing. Unlike the single-value cases it sets no view tag.
     */
    public final void updateTotalRadius() {
    	if(elementView.getElementDTO().radius!=null) {
    		if(metric)
    			valueView.setText(metricFormat.format(Math.round(elementView.getElementDTO().radius * 10) / 10.0d));
    		else
    			valueView.setText(inchFormat.format(Math.round(elementView.getElementDTO().radius * 1000) / 1000.0d));
   	    
    	}
        else
        	valueView.setText("?");
    	
        unitView.setText(unitText);
        unitView.setVisibility(unitVisible ? View.VISIBLE : View.INVISIBLE); // INVISIBLE = der Platz bleibt frei !
        
        // The second and third slots and their units are made visible here, so only summary labels
        // show them.
        value2View.setVisibility(View.VISIBLE);
        if(elementView.getElementDTO().radiusAngle!=null) {
           value2View.setText(generalFormat.format(Math.abs(Math.round(elementView.getElementDTO().radiusAngle * 10) / 10.0d)));
        }
        else
        	value2View.setText("?");
        
        unit2View.setVisibility(View.VISIBLE);
        unit2View.setText(" °");       
           
        value3View.setVisibility(View.VISIBLE);
        if(elementView.getElementDTO().radiusSegments!=null) {
           value3View.setText(generalFormat.format(elementView.getElementDTO().radiusSegments));
        }
        else
        	value3View.setText("?");
        unit3View.setVisibility(View.VISIBLE);
        unit3View.setText(" #");    
           
        labelTitle=getResources().getString(R.string.total_radius_label);

    
    }
    public ElementView getElementView()  { 
    	return elementView;
    }
    public String getLabelLabel()        {return labelTitle;}
    public String getLabelRear() {return (rearLabelTitle==null)?"":rearLabelTitle;}
    /**
     * Returns null for labels that are not lengths, an empty string when there is no rear
     * dimension, and otherwise the rear value formatted without the hundredths rounding that the
     * visible text applies.
     */
    public String getLabelRearValue() { 
    	if(labelType == LabelType.DIMENSION || labelType == LabelType.LAST_DIMENSION_OF_RADIUS) {
    	    return (elementView.getElementDTO().nodeDimensionRear==null)?"":metric ? metricFormat.format(elementView.getElementDTO().nodeDimensionRear) : 
    	    															inchFormat.format(elementView.getElementDTO().nodeDimensionRear);  
    	}
    	return null;
    }
    public LabelType getLabelType()      {return labelType;}
    public String    getLabelUnit()      {return unitView.getText().toString();}
    /**
     * Formats straight from the data, so only the pattern's own rounding applies, e.g. a metric
     * 12.36 gives 12.4 while inches keep three decimals; missing data yields an empty string and
     * TOTAL_RADIUS yields null, as it holds several values.
     */
    public String    getLabelValue() {
    	String result="";
    	switch(labelType) {
    	case RADIUS_OF_RADIUS:
    		if(elementView.getElementDTO().radius!=null) {
           	     result=metric ? metricFormat.format(elementView.getElementDTO().radius) : 
    	     	                 inchFormat.format(elementView.getElementDTO().radius);
            }
    		break;
    	case DIMENSION:   
    	case LAST_DIMENSION_OF_RADIUS:
    		if(elementView.getElementDTO().nodeDimension!=null) {
    			result=metric ? metricFormat.format(elementView.getElementDTO().nodeDimension) : 
   	     	                    inchFormat.format(elementView.getElementDTO().nodeDimension);
           }
    		break;
    	case ANGLE_OF_RADIUS:
    		if(elementView.getElementDTO().radiusAngle!=null) {
    			result= generalFormat.format(Math.abs(Math.abs(elementView.getElementDTO().radiusAngle)));
    		}
    		break;
    	case NUMBER_OF_STEPS_OF_RADIUS:
    		if(elementView.getElementDTO().radiusSegments!=null) {
    			result= generalFormat.format(elementView.getElementDTO().radiusSegments);
    		}
    		break;
    	case NODE:      
    		if(elementView.getElementDTO().nodeAngle!=null)
    		  result= generalFormat.format(Math.abs(elementView.getElementDTO().nodeAngle));
    		break;
    	case TOTAL_RADIUS:
    		return null;
    	// Hem labels report their hem size, with 0 treated as no value.
    	case HEM:
    		if(elementView.getElementDTO().hemSize!=0) {
    			result= generalFormat.format(elementView.getElementDTO().hemSize);
            }
    		break;
    	}
    	return result;
    }
    public LabelView     getNext()       {return nextLabel;}
    public Point         getPosition()   {return position;}
    public LabelView     getPrevious()   {return previousLabel;}
     
    /**
     * Colours the label for the active or inactive state, keeps the radius part labels and their
     * summary label from showing together, then passes the state to the element view and redraws
     * it.
     */
    public void setActive(boolean active) {
    	if (active) {
            this.valueView.setTextColor(this.getResources().getColor(R.color.garnoto_orange));
            this.unitView.setTextColor(this.getResources().getColor(R.color.garnoto_orange));
            this.setVisibility(View.VISIBLE);
            // Activating a radius part hides the summary label, reached three, two or one hops
            // along next from the radius, angle and step labels, so the chain is expected in that
            // order ending in the summary label.
            if(isRadiusOfRadius()) {
            	getNext().getNext().getNext().setVisibility(View.INVISIBLE);
            } else
            if(labelType==LabelType.ANGLE_OF_RADIUS) {
            	getNext().getNext().setVisibility(View.INVISIBLE);
            }
            else
            if(labelType==LabelType.NUMBER_OF_STEPS_OF_RADIUS) {
            	getNext().setVisibility(View.INVISIBLE);
            }
            else
            if(isHem()) {
            	// A hem label forwards activation to the preceding label and stays hidden itself.
            	getPrevious().setActive(true);
            	setVisibility(View.GONE);
            }
        }
        else { 
            this.valueView.setTextColor(this.getResources().getColor(R.color.garnoto_anthrazit));
            this.unitView.setTextColor(this.getResources().getColor(R.color.garnoto_anthrazit));
            // On deactivation the summary label is shown and refreshed with the edited values
            // while the part label hides again.
            if(isRadiusOfRadius()) {
            	getNext().getNext().getNext().setVisibility(View.VISIBLE);
            	getNext().getNext().getNext().updateTotalRadius();
            	this.setVisibility(View.INVISIBLE);
            }
            else
            if(labelType==LabelType.ANGLE_OF_RADIUS){
            	getNext().getNext().setVisibility(View.VISIBLE);
            	getNext().getNext().updateTotalRadius();
            	this.setVisibility(View.INVISIBLE);
            }
            else
            if(labelType==LabelType.NUMBER_OF_STEPS_OF_RADIUS) {
            	getNext().setVisibility(View.VISIBLE);
            	getNext().updateTotalRadius();
            	this.setVisibility(View.INVISIBLE);
            }
            else
            if(isHem()) {
            	getPrevious().setActive(false);
            	setVisibility(View.GONE);
	        }


        }
        //set active state for elementView
        switch (this.labelType) {
            // Radius angle and radius labels address their own part of the element, which must
            // then be a RadiusMarker or the cast fails; every other type toggles the whole
            // element.
            case ANGLE_OF_RADIUS:
                ((RadiusMarker)elementView).setActiveAngleOfRadius(active);
                break;
            case NUMBER_OF_STEPS_OF_RADIUS:
            case TOTAL_RADIUS:
                elementView.setActive(active);
                break;
            case RADIUS_OF_RADIUS:
                ((RadiusMarker)elementView).setActiveRadiusOfRadius(active);
                break;
            default:
                elementView.setActive(active);
                break;
        }
        elementView.invalidate();
        
    }
    public  void setNext(LabelView next)					  {nextLabel=next;}
    public void setPosition(Point position)                   {this.position = position;}
    public void setPrevious(LabelView previous)				  {this.previousLabel=previous;}
   

 }
