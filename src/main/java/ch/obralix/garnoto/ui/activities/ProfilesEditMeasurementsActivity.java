/*
 * Edits one stored profile in three steps, using its sketch. The first step is a settings page
 * (line style, units, tapered) and the second walks the sketch's labels, one measurement at a
 * time. The third asks for the profile name. navigate moves between steps and showLabel loads a
 * label into the input fields. saveCurrentValue parses the fields into the label's element, moves
 * the following elements to match, and refits the drawing; saveProfile then stores the profile
 * through ElementChain. The shared state is profile, currentLabel and editMode. Each save returns
 * a new profile instance that replaces the field. Leaving opens SnapshotActivity, and its result
 * either navigates up to the parent or finishes.
 */
package ch.obralix.garnoto.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.data.Annotation;
import app.data.Point2;
import app.data.ProjectRepository;
import app.error.NetworkException;
import app.error.StorageException;
import app.export.ItemTypeResolver;
import app.ui.group.BaseFragment;
import app.garnoto.labels.ElementView;
import app.garnoto.labels.LabelView;
import app.garnoto.labels.PointElementView;
import app.garnoto.labels.RadiusMarker;
import app.garnoto.labels.SketchView;
import app.ui.layout.ElementChain;
import app.ui.listeners.UnitConversionListener;
import app.ui.listeners.UnitRadioCheckListener;
import app.garnoto.helpers.GarnotoHelpers;

import ch.obralix.garnoto.GarnotoApplication;
import ch.obralix.garnoto.fragments.R;

import java.util.LinkedList;
import java.util.List;

/**
 * The activity registers itself as the listener on its own views, so each callback below
 * dispatches on the id of the view that fired; onModesChanged is left empty.
 */
public class ProfilesEditMeasurementsActivity extends AppCompatActivity implements
        View.OnClickListener,
        CompoundButton.OnCheckedChangeListener,
        TextView.OnEditorActionListener,
        TextWatcher,
        SketchView.OnModesChangedListener
{
    /**
     * Edit mode: 1 = profile settings, 2 = measurement input, 3 = profile name input
     */

    public int editMode = 1 ;

    /**
     * Currently edited Profile
     */

    public Annotation profile = null ;
    /**
     * Label whose value the input fields show. It is null until showLabel first runs and stays on
     * the last label while the name is entered.
     */
    public LabelView currentLabel ;
    /**
     * At most one exists, because showLabel removes it before choosing the next label.
     */
    public PointElementView helperView = null ;  // marks the center for radius-of-radius measurements

    /**
     * Measured heights of the drawing, used to fit the drawing again when the layout changes
     */

    public int currentLayoutHeight, lastLayoutHeight ;

    /**
     * Radio buttons for the unit system (metric or imperial)
     */

    public RadioButton metricRB, imperialRB ;

    /**
     * Radiobutton controls for the tapered element
     */

    public RadioButton taperedYesRB, taperedNoRB ;

    /**
     * Radiobuttons for the hem option
     */

    public RadioButton hemClosedRB, hemOpenRB;

    /**
     * Layout for the unit and tapered settings
     */

    public View taperedUnitsLayout ;

    /**
     * Top container, for input 1 with label, input and units
     */

    public RelativeLayout inputOne ;

    /**
     * Top container, for input 2 with label, input and units
     */

    public RelativeLayout inputTwo ;

    /**
     * Textview for the label of each input
     */

    public TextView label1TV, label2TV ;

    /**
     * EditText containing the measurement value (or the profile name)
     */

    public EditText et1, et2 ;

    /**
     * Label for unit of this measurement
     */

    public TextView unitTV1, unitTV2;

    /**
     * Controller of the edited elements, the drawing and the wait screen
     */

    public ElementChain measurementEditor ;
    /**
     * Hosts the element and label views; saveCurrentValue reads its controller, elementViews and
     * labelViews to move and relabel the elements after an edit.
     */
    public SketchView drawingView ;
    /**
     * Made visible by openSnapshot just before SnapshotActivity is started.
     */
    public RelativeLayout waitScreen ;

    /**
     * Buttons for navigation
     */

    public ImageView previous, next ;
    /**
     * Shown only in the name step; showLabel hides it again.
     */
    public Button ok ;

    /**
     * Line style (dashed, stroke, none)
     */

    public RadioButton dashedLineRB, strokeLineRB, noLineRB ;

    /**
     * Radio group for the hem option
     */

    public RadioGroup hemControls ;

    /**
     * All views are looked up and given listeners before navigate(1) is called at the end, because
     * navigate and showLabel touch these fields at once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profiles_edit_measurements);
        if (getActionBar() != null)
        {
            getActionBar().setHomeButtonEnabled(true);
            getActionBar().setDisplayHomeAsUpEnabled(false);
        }

        /**
         * Load the passed profile from the repository
         */

        profile = (Annotation) getIntent().getSerializableExtra("BUNDLE_PROFILE");
        // The instance passed in the intent only supplies elementId; the repository's copy is what
        // gets edited.
        profile = ProjectRepository.getInstance().getProfile(profile.elementId);
        // A profile with no tapered flag takes the default from the settings, loaded once into
        // GarnotoApplication.settings, and is saved at once, so later code can treat tapered as
        // set.
        if (profile.tapered == null)
        {
            // Settings are loaded lazily and kept in the static field, so later profiles reuse
            // them without another repository read.
            if (GarnotoApplication.settings == null)
                GarnotoApplication.settings = ProjectRepository.getInstance().getSettings();
            profile.tapered = GarnotoApplication.settings.tapered;
            // Saving here means that navigate and showLabel can read profile.tapered as a boolean
            // without a null check.
            profile = ProjectRepository.getInstance().saveProfile(profile);
        }

        /**
         * Link controller for the drawing we're editing
         */

        measurementEditor = new ElementChain(this, profile);

        /**
         * Get container
         */

        RelativeLayout profileLayout = (RelativeLayout) findViewById(R.id.activity_profiles_edit_container_for_drawinglayout);
        // Wait screen that openSnapshot shows while the next activity starts.
        waitScreen = (RelativeLayout) findViewById(R.id.wait_screen);

        /**
         * OK button
         */

        ok = (Button) findViewById(R.id.wizard_edit_measurement_ok_BT);
        // The OK button and both arrows are routed through onClick.
        ok.setOnClickListener(this);

        /**
         * Add drawing
         */

        drawingView = new SketchView(this, measurementEditor);
        // The elements are built before the view is added to the container, so the first layout
        // pass already has something to fit.
        drawingView.rebuildElements(true, false);
        profileLayout.addView(drawingView);

        /**
         * Fit the drawing into the available space whenever its height changes
         */

        ViewTreeObserver vto = drawingView.getViewTreeObserver();
        // The listener is called on every layout pass of the view tree, not only when the drawing
        // itself changes.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                currentLayoutHeight = drawingView.getMeasuredHeight();
                // The zoom is redone only when the measured height differs from the last fitted
                // one. For example, a change from 1200 to 900 px refits once, and later passes at
                // 900 do nothing.
                if (lastLayoutHeight != currentLayoutHeight)
                {
                    drawingView.zoomToFit(0.85F);
                    lastLayoutHeight = currentLayoutHeight;
                }
            }
        });

        /**
         * Settings layout for units and tapered profiles
         */

        taperedUnitsLayout = findViewById(R.id.wizard_edit_measurement_units_tapered_LL);

        /**
         * Radiobuttons
         */

        dashedLineRB = (RadioButton) findViewById(R.id.dashed_line_RB);
        // These listeners also fire when navigate calls setChecked, so onCheckedChanged compares
        // against the profile before it saves.
        dashedLineRB.setOnCheckedChangeListener(this);

        strokeLineRB = (RadioButton) findViewById(R.id.stroke_line_RB);
        strokeLineRB.setOnCheckedChangeListener(this);

        noLineRB = (RadioButton) findViewById(R.id.no_line_RB);
        noLineRB.setOnCheckedChangeListener(this);

        // metricRB handles a unit change in onCheckedChanged. imperialRB has no case there, so
        // only metricRB's state change starts the conversion dialog.
        metricRB = (RadioButton) findViewById(R.id.settings_metric_RB);
        metricRB.setOnCheckedChangeListener(this);

        imperialRB = (RadioButton) findViewById(R.id.settings_imperial_RB);
        imperialRB.setOnCheckedChangeListener(this);

        // taperedNoRB has no case in onCheckedChanged; the tapered state is read from
        // taperedYesRB's handler.
        taperedNoRB = (RadioButton) findViewById(R.id.settings_tapered_profiles_no_RB);
        taperedNoRB.setOnCheckedChangeListener(this);

        taperedYesRB = (RadioButton) findViewById(R.id.settings_tapered_profiles_yes_RB);
        taperedYesRB.setOnCheckedChangeListener(this);

        // Only hemOpenRB gets a listener. Checking hemClosedRB is seen as hemOpenRB's uncheck
        // event, which hides the first input.
        hemControls = (RadioGroup) findViewById(R.id.wizard_edit_measurement_hem_RG);

        hemClosedRB = (RadioButton) findViewById(R.id.wizard_edit_measurement_hem_closed_RB);
        hemOpenRB = (RadioButton) findViewById(R.id.wizard_edit_measurement_hem_open_RB);
        hemOpenRB.setOnCheckedChangeListener(this);

        /**
         * Texts and textviews
         */

        inputOne = (RelativeLayout) findViewById(R.id.input_1_RL);
        inputTwo = (RelativeLayout) findViewById(R.id.input_2_RL);

        et1 = (EditText) findViewById(R.id.wizard_edit_measurement_value_1_ET);
        // Only et1 has the text watcher, so the mirroring into et2 in onTextChanged cannot trigger
        // itself again.
        et1.addTextChangedListener(this);
        label1TV = (TextView) findViewById(R.id.wizard_edit_measurement_label_1_TV);
        unitTV1 = (TextView) findViewById(R.id.wizard_edit_measurement_unit_1_TV);

        et2 = (EditText) findViewById(R.id.wizard_edit_measurement_value_2_ET);
        label2TV = (TextView) findViewById(R.id.wizard_edit_measurement_label_2_TV);
        unitTV2 = (TextView) findViewById(R.id.wizard_edit_measurement_unit_2_TV);

        // Both fields route their keyboard actions to onEditorAction.
        et1.setOnEditorActionListener(this);
        et2.setOnEditorActionListener(this);

        /**
         * Add navigation listeners
         */

        previous = (ImageView) findViewById(R.id.wizard_edit_measurement_previous_IV);
        previous.setOnClickListener(this);
        next = (ImageView) findViewById(R.id.wizard_edit_measurement_next_IV);
        next.setOnClickListener(this);

        /**
         * Set controls for initial edit mode
         */

        navigate(1);
    }

    /**
     * Each arrow passes a fixed direction to navigate: next is 3 and previous is 2.
     */
    @Override
    public void onClick(View clicked)
    {
        switch (clicked.getId())
        {
            case R.id.wizard_edit_measurement_next_IV:
                navigate(3);
                break;
            case R.id.wizard_edit_measurement_previous_IV:
                navigate(2);
                break;
            case R.id.wizard_edit_measurement_ok_BT:
                // The snapshot opens only if the current input parsed; otherwise the field's error
                // message stays shown.
                if (saveCurrentValue())
                    openSnapshot(1) ;
                break;
            default:
                break;
        }
    }

    /**
     * Direction: 1 = start, 2 = previous, 3 = next, 4 = end
     */

    public final void navigate(int direction)
    {
        // Errors from the last attempt are cleared first, so a successful move does not leave old
        // messages behind.
        et1.setError(null);
        et2.setError(null);

        // depending on current edit mode, we want to take different actions
        switch (ItemTypeResolver.resolve(editMode))
        {
            // The case labels are compared with ItemTypeResolver.resolve(editMode) and not with
            // the raw mode value.
            case 0:
                // profile settings
                if (direction == 1)
                {
                    // Start direction: the page is reset to the settings controls, and the
                    // measurement inputs and the back arrow are hidden.
                    editMode = 1;
                    saveProfile();
                    previous.setVisibility(View.GONE);
                    inputOne.setVisibility(View.GONE);
                    inputTwo.setVisibility(View.GONE);

                    // line style: 1 = dashed, 2 = stroke, 0 = none
                    switch (profile.colorSide)
                    {
                        // Any other colorSide value leaves all three line-style buttons unchanged.
                        case 1:
                            dashedLineRB.setChecked(true) ;
                            break;
                        case 2:
                            strokeLineRB.setChecked(true) ;
                            break;
                        case 0:
                            noLineRB.setChecked(true) ;
                            break;
                    }

                    // Setting these fires onCheckedChanged, where the comparison with
                    // profile.metric stops the unit dialog from opening for the stored value.
                    metricRB.setChecked(profile.metric);
                    imperialRB.setChecked(!profile.metric);

                    // The tapered handler compares with profile.tapered, so restoring the stored
                    // state here saves nothing and clears nothing.
                    taperedNoRB.setChecked(!profile.tapered);
                    taperedYesRB.setChecked(profile.tapered);
                    taperedUnitsLayout.setVisibility(View.VISIBLE);
                }
                else if (direction == 3)
                {
                    // The chain reloads the profile and the sketch is rebuilt before the first
                    // label is shown, so the measurement step starts from what the settings page
                    // saved.
                    measurementEditor.reloadProfile() ;
                    drawingView.rebuildElements(true, false);
                    editMode = 2;
                    saveProfile();
                    showLabel(1);
                }
                break;
            case 1:
                // measurement input
                if (direction == 1)
                {
                    // Start direction in the measurement step: no value is saved, and showLabel is
                    // given direction 1.
                    editMode = 2;
                    saveProfile();
                    showLabel(direction);
                }
                else if (direction == 3 && currentLabel.nextLabel == null)
                {
                    // after the last measurement, ask for the profile name
                    if (!saveCurrentValue())
                        return;
                    // The name step is entered only after the last label's value parses; a failed
                    // parse returns at once and keeps the user on that label.
                    editMode = 3;
                    saveProfile();
                    inputTwo.setVisibility(View.GONE);
                    currentLabel.setActive(false);
                    next.setVisibility(View.INVISIBLE);
                    previous.setVisibility(View.VISIBLE);
                    ok.setVisibility(View.VISIBLE);

                    // With DONE as the keyboard action, onEditorAction saves the name and opens
                    // the snapshot instead of moving on.
                    et1.setImeOptions(EditorInfo.IME_ACTION_DONE);
                    label1TV.setText(getResources().getString(R.string.profile_name_label));
                    unitTV1.setText("") ;
                    et1.setText(profile.label);
                    // The cursor is put at the end of the loaded text so typing appends.
                    et1.setSelection(et1.getEditableText().length()) ;
                    et1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_FLAG_CAP_WORDS) ;
                }
                else
                {
                    // Every other move first saves the current value; if parsing fails the same
                    // label stays active with its error shown.
                    if (!saveCurrentValue())
                        return;
                    saveProfile();
                    showLabel(direction);
                }
                break;
            case 2:
                // profile name input, going back to the last measurement
                if (direction == 2)
                {
                    // Going back from the name first saves the name; direction 4 then reloads the
                    // last label.
                    if (!saveCurrentValue())
                        return;
                    editMode = 2;
                    saveProfile();
                    showLabel(4);
                }
                break;
        }
    }

    /**
     * Resets the inputs for a measurement and picks the label from direction. It deactivates the
     * old label and drops any radius helper point. It fills both fields and sets the visibility of
     * the second field from the tapered flag and the label type.
     */
    public final void showLabel(int direction)
    {
        taperedUnitsLayout.setVisibility(View.GONE);
        hemControls.setVisibility(View.GONE);
        inputOne.setVisibility(View.VISIBLE);

        et1.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        et1.setVisibility(View.VISIBLE);
        unitTV1.setVisibility(View.VISIBLE);

        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT only asks for the soft keyboard; it is not forced open.
        imm.showSoftInput(et1, InputMethodManager.SHOW_IMPLICIT);
        et1.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        et2.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        unitTV2.setVisibility(View.VISIBLE);
        et2.setImeOptions(EditorInfo.IME_ACTION_NEXT);

        next.setVisibility(View.VISIBLE);
        ok.setVisibility(View.GONE);
        // Deactivated before currentLabel is reassigned, so no more than one label is drawn
        // active.
        if (currentLabel != null)
            currentLabel.setActive(false) ;
        // we may have to dispose of an element for radius/radiusoffset measurement
        if (helperView != null)
        {
            // The helper point belongs to the label being left and would stay in the sketch if it
            // were not removed here.
            drawingView.removeView(helperView);
            helperView = null ;
        }

        switch (ItemTypeResolver.resolve(direction))
        {
            case 0:
                // The resolved direction picks, in case order, the first label, the previous
                // label, the next label, or the last label.
                currentLabel = drawingView.getFirstLabel();
                break;
            case 1:
                // With no previous label it falls back to the first label. A total-radius label,
                // or a hem label at a non-straight angle, is stepped over once more; only one
                // extra step is taken.
                currentLabel = currentLabel != null && currentLabel.previousLabel != null ? currentLabel.getPrevious() : drawingView.getFirstLabel();
                if (currentLabel.isTotalRadius())
                    currentLabel = currentLabel.getPrevious() ;
                else if (currentLabel.isHem()
                                && currentLabel.isNotStraightAngle())
                {
                    currentLabel = currentLabel.getPrevious() ;
                }
                break;
            case 2:
                // Mirrors the previous case: it falls back to the last label and makes the same
                // single skip forward.
                currentLabel = currentLabel != null && currentLabel.nextLabel != null ? currentLabel.getNext() : drawingView.getLastLabel();
                if (currentLabel.isTotalRadius())
                    currentLabel = currentLabel.getNext() ;
                else if (currentLabel.isHem()
                            && currentLabel.isNotStraightAngle())
                {
                    currentLabel = currentLabel.getNext() ;
                }
                break;
            case 3:
                currentLabel = drawingView.getLastLabel();
                break;
        }

        // The back arrow is hidden only on the first label.
        if (currentLabel == drawingView.getFirstLabel())
            previous.setVisibility(View.GONE);
        else
            previous.setVisibility(View.VISIBLE);
        currentLabel.setActive(true);

        /**
         * For the radius-of-radius measurement,
         * a point is added to the sketch at the center of the element
         */
        if (currentLabel.isRadiusOfRadius())
        {
            // The helper point is placed at the element's scaled view center and marked active, so
            // it is drawn highlighted with the label.
            Point currentCenterPoint = currentLabel.getElementView().getViewScaledCenter() ;
            helperView = new PointElementView(this);
            helperView.type = null;
            helperView.center.x = currentCenterPoint.x;
            helperView.center.y = currentCenterPoint.y;
            helperView.refreshPosition();
            helperView.setActive(true);
            drawingView.addView(helperView);
        }

        if (currentLabel.isHem())
        {
            hemControls.setVisibility(View.VISIBLE);
            // hemType 1 means an open hem with a length, so the first field is shown; any other
            // value shows the closed choice and hides the field.
            if (currentLabel.getElementView().getElementDTO().hemType == 1)
            {
                hemOpenRB.setChecked(true);

                et1.setVisibility(View.VISIBLE);
                unitTV1.setVisibility(View.VISIBLE);
            }
            else
            {
                hemClosedRB.setChecked(true);

                et1.setVisibility(View.GONE);
                unitTV1.setVisibility(View.GONE);
            }
        }

        label1TV.setText(currentLabel.getLabelLabel());
        // A label whose value is the placeholder "?" is shown as an empty field; saveCurrentValue
        // writes "?" back when the field is left empty.
        et1.setText(currentLabel.getLabelValue().equals("?") ? "" : currentLabel.getLabelValue());
        et1.setSelection(et1.getEditableText().length());
        // The label's tag is stored on et1; when a parser throws StorageException,
        // saveCurrentValue sets the label's tag to null.
        et1.setTag(currentLabel.getTag()) ;
        label2TV.setText(currentLabel.getLabelRear());
        et2.setText(currentLabel.getLabelRearValue() != null ? currentLabel.getLabelRearValue() : "");
        et2.setSelection(et2.getEditableText().length());
        unitTV1.setText(currentLabel.getLabelUnit());
        unitTV2.setText(currentLabel.getLabelUnit());

        // if tapered version (isLocked) is off, remove input 2
        if (!profile.tapered)
        {
            // GONE removes the second field from the layout; INVISIBLE below keeps its space so
            // the layout does not move between label types.
            inputTwo.setVisibility(View.GONE);
        }

        // else, show it only for dimensions
        else if (profile.tapered && (currentLabel.getLabelType() == LabelView.LabelType.DIMENSION || currentLabel.getLabelType() == LabelView.LabelType.LAST_DIMENSION_OF_RADIUS))
        {
            inputTwo.setVisibility(View.VISIBLE);
        }
        else
        {
            inputTwo.setVisibility(View.INVISIBLE);
        }

        // Focus goes to et1, so keyboard actions start from the first field.
        et1.requestFocus();
    }

    /**
     * NEXT moves from the first tapered field to the second, and otherwise to the next label; DONE
     * saves and opens the snapshot.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
    {
        if (actionId == EditorInfo.IME_ACTION_NEXT)
        {
            // check if taper profile is on and we're on measurement one
            // --> switch to second measurement
            // else move to next measurement
            if (profile.tapered && inputTwo.getVisibility() == View.VISIBLE && v.getId() != R.id.wizard_edit_measurement_value_2_ET)
            {
                // The cursor is placed at the end of et2's text so the rear value can be edited
                // directly.
                et2.requestFocus();
                et2.setSelection(et2.getText().length());
            }
            else
                navigate(3);
        }
        else if (actionId == EditorInfo.IME_ACTION_DONE)
        {
            // DONE is set only in the name step, so this saves the name before leaving.
            if (saveCurrentValue())
                openSnapshot(1);
        }
        // The action is always consumed, so the keyboard does not also run its default handling.
        return true;
    }

    /**
     * Returns whether the input was accepted. In the measurement step it always rewrites the
     * fields, links and redraws the element, moves the following elements and refits the drawing,
     * even when the result is false.
     */
    public final boolean saveCurrentValue()
    {
        // depending on the edit mode, we need to do the data extraction in different ways
        switch (ItemTypeResolver.resolve(editMode))
        {
            // The resolved mode falls through to the measurement parsing below; the default case
            // returns false and leaves the inputs and the model unchanged.
            case 1:
                break;
            case 2:
            {
                // profile name input
                String name = et1.getText().toString().trim();
                // A trimmed, non-blank name is stored and saved, and it replaces the profile field
                // with the saved instance.
                if (name.length() != 0)
                {
                    profile.label = name;
                    profile = measurementEditor.saveProfile();
                    return true;
                }
                // A blank name is refused. If the profile already has a name, the field gets it
                // back; only an unnamed profile shows the empty-input error.
                String previousName = profile.label;
                if (previousName == null)
                {
                    et1.setError(getResources().getString(R.string.error_input_empty));
                }
                else
                {
                    et1.setText(previousName);
                    et1.setSelection(et1.getText().length());
                }
                return false;
            }
            default:
                return false;
        }

        // extract the data of the current labelView and push it to the element model so we can redraw
        ElementView elementToRedraw = currentLabel.getElementView();
        // The raw texts are kept so the fields can be rewritten after parsing; branches that parse
        // reread et1 into value1.
        String value1 = et1.getText().toString();
        String value2 = et2.getText().toString();
        // Failed parses set ok to false but still fall through to the redraw below, so the model
        // keeps its previous value for that field.
        boolean ok;

        // The branches follow the label type's enum ordinal. In the parsing branches shown,
        // NetworkException fails without an error text, and StorageException clears the value and
        // the label's tag and counts as success. NumberFormatException shows the incorrect-number
        // error.
        switch (currentLabel.getLabelType().ordinal())
        {
            case 0:
                // angle at a node
                try
                {
                    value1 = et1.getText().toString();
                    Double current = GarnotoHelpers.parseNodeAngle(this, et1, this);
                    // The sign of the stored angle gives the side. Without a stored angle, the
                    // side is worked out from the element and its previous element with
                    // isElementClockwise.
                    boolean isLeft = elementToRedraw.getElementDTO().nodeAngle == null ? GarnotoHelpers.isElementClockwise(elementToRedraw.getElementDTO(), elementToRedraw.getElementDTO().previous) : elementToRedraw.getElementDTO().nodeAngle > 0.0;
                    if (current != null)
                    {
                        // The value is rounded to one decimal and signed by side: 45.67 gives
                        // Math.round(456.7) = 457, so 45.7, or -45.7 when isLeft is false.
                        double tenMeOut = Math.round(current * 10) / 10.0;
                        current = isLeft ? Math.abs(tenMeOut) : -Math.abs(tenMeOut);
                    }
                    elementToRedraw.getElementDTO().nodeAngle = current;
                    ok = true;
                }
                catch (NetworkException e)
                {
                    ok = false;
                }
                catch (StorageException e)
                {
                    elementToRedraw.getElementDTO().nodeAngle = null;
                    currentLabel.setTag(null);
                    ok = true;
                }
                catch (NumberFormatException e)
                {
                    et1.setError(getResources().getString(R.string.error_incorrect_number));
                    ok = false;
                }
                break;
            case 1:
            case 6:
                // dimension, and for tapered profiles also the rear dimension
                try
                {
                    value1 = et1.getText().toString();
                    Double current = GarnotoHelpers.parseDimension(this, et1, profile.metric);
                    if (current != null)
                    {
                        // Metric values are rounded to 0.1 and imperial values to 0.001. For
                        // example, 12.34 becomes 12.3, and 1.23456 becomes Math.round(1234.56) /
                        // 1000.0 = 1.235.
                        current = profile.metric ? Math.round(current * 10) / 10.0 : Math.round(current * 1000) / 1000.0;
                    }
                    elementToRedraw.getElementDTO().nodeDimension = current;
                    ok = true;
                }
                catch (NumberFormatException e)
                {
                    et1.setError(getResources().getString(R.string.error_incorrect_number));
                    ok = false;
                }
                catch (NetworkException e)
                {
                    ok = false;
                }
                catch (StorageException e)
                {
                    elementToRedraw.getElementDTO().nodeDimension = null;
                    currentLabel.setTag(null);
                    ok = true;
                }

                // in tapered mode, also do value2
                if (profile.tapered)
                {
                    // The rear dimension is parsed the same way into nodeDimensionRear, and its
                    // errors are shown on et2.
                    try
                    {
                        value2 = et2.getText().toString();
                        Double current = GarnotoHelpers.parseDimension(this, et2, profile.metric);
                        if (current != null)
                        {
                            current = profile.metric ? Math.round(current * 10) / 10.0 : Math.round(current * 1000) / 1000.0;
                        }
                        elementToRedraw.getElementDTO().nodeDimensionRear = current;
                    }
                    catch (NumberFormatException e)
                    {
                        et2.setError(getResources().getString(R.string.error_incorrect_number));
                        ok = false;
                    }
                    catch (NetworkException e)
                    {
                        ok = false;
                    }
                    catch (StorageException e)
                    {
                        // Unlike the front value, this branch leaves ok as the front parse set it.
                        elementToRedraw.getElementDTO().nodeDimensionRear = null;
                        currentLabel.setTag(null);
                    }
                }
                break;
            case 2:
                // radius
                try
                {
                    value1 = et1.getText().toString();
                    Double current = GarnotoHelpers.parseRadius(this, et1, profile.metric);
                    if (current != null)
                    {
                        current = profile.metric ? Math.round(current * 10) / 10.0 : Math.round(current * 1000) / 1000.0;
                    }
                    elementToRedraw.getElementDTO().radius = current;
                    ok = true;
                }
                catch (NetworkException e)
                {
                    ok = false;
                }
                catch (StorageException e)
                {
                    elementToRedraw.getElementDTO().radius = null;
                    currentLabel.setTag(null);
                    ok = true;
                }
                catch (NumberFormatException e)
                {
                    et1.setError(getResources().getString(R.string.error_incorrect_number));
                    ok = false;
                }
                break;
            case 3:
                // radius angle
                try
                {
                    value1 = et1.getText().toString();
                    // The parsed angle is rounded to one decimal, and its sign is then taken from
                    // the marker's clockwise flag, not from the user's input.
                    Double current = Math.round(GarnotoHelpers.parseRadiusAngle(this, et1) * 10) / 10.0;
                    // adjust with sign of direction
                    current = current == null ? null : (((RadiusMarker)elementToRedraw).clockwise ? Math.abs(current) : -Math.abs(current));
                    elementToRedraw.getElementDTO().radiusAngle = current;
                    ok = true;
                }
                catch (NetworkException e)
                {
                    ok = false;
                }
                catch (StorageException e)
                {
                    elementToRedraw.getElementDTO().radiusAngle = null;
                    currentLabel.setTag(null);
                    ok = true;
                }
                catch (NumberFormatException e)
                {
                    et1.setError(getResources().getString(R.string.error_incorrect_number));
                    ok = false;
                }
                break;
            case 4:
                // An empty field keeps the stored segment count, and text that is not an integer
                // clears it to null; neither case makes the save fail.
                if (value1.length() != 0)
                {
                    try
                    {
                        elementToRedraw.getElementDTO().radiusSegments = Integer.valueOf(value1);
                    }
                    catch (NumberFormatException e)
                    {
                        elementToRedraw.getElementDTO().radiusSegments = null;
                    }
                }
                ok = true;
                break;
            case 7:
                // hem: open with length, or closed
                if (hemOpenRB.isChecked())
                {
                    try
                    {
                        value1 = et1.getText().toString();
                        // An open hem stores type 1 and the parsed length. Both NetworkException
                        // and StorageException show the out-of-range error here and are not
                        // treated as success.
                        Double current1 = GarnotoHelpers.parsePositiveDouble(et1);
                        elementToRedraw.getElementDTO().hemType = 1;
                        elementToRedraw.getElementDTO().hemSize = current1;
                        // The previous label is redrawn as well as the hem label.
                        currentLabel.getPrevious().updateLabel();
                        ok = true;
                    }
                    catch (NetworkException | StorageException e)
                    {
                        et1.setError(getResources().getString(R.string.error_hem_out_of_range));
                        ok = false;
                    }
                    catch (NumberFormatException e)
                    {
                        et1.setError(getResources().getString(R.string.error_incorrect_number));
                        ok = false;
                    }
                }
                else
                {
                    // A closed hem stores type 0 with a size of 0.0 and needs no input.
                    elementToRedraw.getElementDTO().hemType = 0;
                    elementToRedraw.getElementDTO().hemSize = 0.0;
                    currentLabel.getPrevious().updateLabel();
                    ok = true;
                }
                break;
            default:
                ok = true;
                break;
        }

        // The literal "null" or an empty text is shown as "?", which showLabel later turns back
        // into an empty field.
        if (value1.equals("null") || value1.isEmpty())
        {
            value1 = "?" ;
        }

        // show the measurements in the text fields
        et1.setText(value1.replace("-", ""));
        et1.setSelection(et1.getText().length());
        et2.setText(value2.replace("-", ""));
        et2.setSelection(et2.getText().length());

        // Setting et1's text above runs onTextChanged, which can copy et1's text into et2 again
        // for tapered dimension labels.
        measurementEditor.addLinkedViews(elementToRedraw);

        // redraw the label with the new text
        currentLabel.updateLabel();

        /**
         * Let elements re-calculate their positions, based on the one that was just edited
         */

        // first determine what group is being affected (all following elements)
        ElementChain controller = drawingView.controller;
        LinkedList<ElementView> elementViews = drawingView.elementViews;
        // The edited element and every element after it in the sketch form the group that gets
        // moved.
        List<ElementView> affectedElementViews = elementViews.subList(elementViews.indexOf(currentLabel.getElementView()), elementViews.size());

        switch (currentLabel.getLabelType().ordinal())
        {
            case 0:
            {
                // rotate the following elements around the node to the entered angle
                Point2 point1 = affectedElementViews.get(0).getElementDTO();
                // With no angle stored, for example after StorageException, nothing is rotated.
                Double angle = point1.nodeAngle;
                if (angle != null)
                {
                    double targetAngle = Math.abs(angle);
                    Point vectorFromSToR = GarnotoHelpers.vectorBetween(point1.previous, point1) ;
                    double sourceAngle = GarnotoHelpers.angleDegrees(GarnotoHelpers.vectorBetween(point1, point1.next), vectorFromSToR) ;
                    // The rotation is the difference between the current and the target angle,
                    // with its sign depending on the turn direction. For example, a current angle
                    // of 120 and a target of 90 on a clockwise element give net = 30.
                    double net = GarnotoHelpers.isElementClockwise(point1, point1.previous) ? sourceAngle - targetAngle : targetAngle - sourceAngle ;

                    for (ElementView elementView : affectedElementViews)
                    {
                        if (elementView.isNode())
                        {
                            // Each node in the group is rotated by net about the edited node and
                            // then re-linked; views that are not nodes are not rotated.
                            elementView.onDragged(GarnotoHelpers.addElementPoint(
                                    GarnotoHelpers.rotatePoint(net, GarnotoHelpers.vectorBetween(elementView.getElementDTO(), point1)),
                                    point1));
                            controller.addLinkedViews(elementView);
                        }
                    }
                }
                break;
            }
            case 1:
                // Dimension edits, here and for the other dimension ordinal below, are handed to
                // the chain's applyDimension for the whole group.
                controller.applyDimension(affectedElementViews);
                break;
            case 2:
            {
                // scale the radius and move all following elements by the shift of the radius end
                Point2 edited = affectedElementViews.get(0).getElementDTO();
                RadiusMarker editedView = (RadiusMarker) affectedElementViews.get(0) ;
                if (editedView.getElementDTO().radius != null)
                {
                    Point bpRadiusStart = GarnotoHelpers.subtractPoints(editedView.getRadiusEnd(), editedView.getCenter()) ;
                    Point bpCenterStart = GarnotoHelpers.subtractPoints(editedView.getCenter(), editedView.getPrevious().getCenter()) ;
                    // The current radius is measured in view space, from the radius end to the
                    // center.
                    Double currentRadius = GarnotoHelpers.distance(editedView.getRadiusEnd(), editedView.getCenter()) ;

                    // ratio between the target and the current radius
                    Double power = editedView.getElementDTO().radius / currentRadius ;

                    // power is the ratio of the target radius to the current one: a target of 20
                    // against a current 10 gives 2. The chain's scale is set from it only when the
                    // element has no pixelInputRatio yet.
                    if (edited.pixelInputRatio == null)
                        controller.setScale(power);
                    int dx = (int) GarnotoHelpers.unscale(edited.pixelInputRatio, power * bpRadiusStart.x) ;
                    int dy = (int) GarnotoHelpers.unscale(edited.pixelInputRatio, bpRadiusStart.y * power) ;
                    Point deltaPoint = new Point(dx, dy) ;

                    int bdx = (int) GarnotoHelpers.unscale(edited.pixelInputRatio, power * bpCenterStart.x) ;
                    int bdy = (int) GarnotoHelpers.unscale(edited.pixelInputRatio, power * bpCenterStart.y) ;

                    // get the compound change and apply to radius point
                    Point compound = GarnotoHelpers.addPoints(deltaPoint,
                            GarnotoHelpers.addPoints(new Point(bdx, bdy), editedView.getPrevious().getCenter())) ;
                    // The new end is the scaled radius vector plus the scaled center offset,
                    // placed at the previous center after each part passes through unscale. Its
                    // difference from the current end is the shift that every following node gets.
                    int shiftX = compound.x - editedView.getRadiusEnd().x ;
                    int shiftY = compound.y - editedView.getRadiusEnd().y ;

                    // now apply that to all elements
                    for (ElementView elementView : affectedElementViews)
                    {
                        // Only nodes are moved, each by the same shift, and then re-linked.
                        if (elementView.isNode())
                        {
                            int x = elementView.getElementDTO().viewX + shiftX ;
                            int y = elementView.getElementDTO().viewY + shiftY ;
                            elementView.onDragged(new Point(x, y));
                            controller.addLinkedViews(elementView);
                        }
                    }
                }
                break;
            }
            case 3:
            {
                // rotate the radius end and the following elements around the radius center
                RadiusMarker current = (RadiusMarker) affectedElementViews.get(0);
                if (current.getElementDTO().radiusAngle != null)
                {
                    // gamma is the entered angle, signed by direction, and rangle is how far the
                    // bend must change. For example, a counterclockwise bend of 30 set to 45 gives
                    // gamma = 45 and rangle = 15.
                    double curAngle = current.getBendingAngle() ;
                    double gamma = current.clockwise ? -Math.abs(current.getElementDTO().radiusAngle) : Math.abs(current.getElementDTO().radiusAngle) ;
                    double rangle = gamma - curAngle ;

                    Point2 radiusEnd = current.getElementDTO().next ;
                    Point center = current.getCenter() ;
                    // The radius end is rotated by the full gamma about the center, while the
                    // following nodes below are rotated only by the difference rangle.
                    current.onDragged(GarnotoHelpers.addPoints(GarnotoHelpers.rotatePoint(gamma, GarnotoHelpers.vectorFromPoint(radiusEnd, center)), center));
                    controller.addLinkedViews(current);

                    for (ElementView elementView : affectedElementViews)
                    {
                        // The marker was already moved above and views that are not nodes do not
                        // rotate, so both are skipped.
                        if (elementView.equals(current) || !elementView.isNode())
                            continue;
                        elementView.onDragged(GarnotoHelpers.addPoints(
                                GarnotoHelpers.rotatePoint(rangle, GarnotoHelpers.vectorFromPoint(elementView.getElementDTO(), current.getCenter())),
                                current.getCenter()));
                        controller.addLinkedViews(elementView);
                    }
                }
                break;
            }
            case 6:
                controller.applyDimension(affectedElementViews);
                break;
        }

        // Labels are repositioned and the drawing refitted after every save, with the same 0.85
        // factor as the layout listener.
        drawingView.positionLabels(drawingView.labelViews);
        drawingView.zoomToFit(0.85F);
        return ok;
    }

    /**
     * Leaving always goes through here: request code 1 comes from OK, DONE and the home button,
     * and 2 comes from back.
     */
    public final void openSnapshot(int requestCode)
    {
        // save current measurement and profile before leaving
        saveCurrentValue();
        // The result of saveCurrentValue is ignored, so an input that fails to parse does not stop
        // the profile from being saved and the snapshot from opening.
        saveProfile();
        waitScreen.setVisibility(View.VISIBLE);
        Intent snapshotWizardIntent = new Intent(this, SnapshotActivity.class);
        // The profile goes to SnapshotActivity under the same extra key that onCreate reads.
        snapshotWizardIntent.putExtra("BUNDLE_PROFILE", profile);
        startActivityForResult(snapshotWizardIntent, requestCode);
        // A transition of 0,0 turns off the animation for opening the snapshot.
        overridePendingTransition(0,0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        super.onOptionsItemSelected(item);
        switch (item.getItemId())
        {
            // The home button leaves with request code 1, the same as OK, so a successful result
            // navigates up to the parent screen.
            case android.R.id.home:
                openSnapshot(1);
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed()
    {
        // Back leaves with request code 2, which finishes this activity on success instead of
        // navigating up.
        openSnapshot(2);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Results other than RESULT_OK leave the user on this screen, with the wait screen still
        // visible.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK)
        {
            Intent parentIntent = NavUtils.getParentActivityIntent(this);
            parentIntent.putExtra("SLIDINGMENU_FRAGMENTTYPE", BaseFragment.FragmentType.PROFILES);
            // The parent is reopened on the profiles list of this profile's group.
            parentIntent.putExtra("BUNDLE_PROFILEGROUP", ProjectRepository.getInstance().getProfileGroup(profile.folderId));
            NavUtils.navigateUpTo(this, parentIntent);
            overridePendingTransition(R.anim.slide_activity_in_from_left, R.anim.slide_activity_out_to_right);
        }
        else if (requestCode == 2 && resultCode == Activity.RESULT_OK)
        {
            finish();
            overridePendingTransition(R.anim.slide_activity_in_from_left, R.anim.slide_activity_out_to_right);
        }
    }

// ------------------------------------
//  Change UI events
// ------------------------------------

    @Override
    public void onModesChanged(boolean dimensionMode, boolean radiusMode) {}

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // All handlers run on both check and uncheck events and on setChecked calls made in
        // navigate.
        switch (buttonView.getId())
        {
            case R.id.dashed_line_RB:
            {
                // A save happens only when a button becomes checked and its style differs from the
                // stored one; uncheck events and unchanged styles are ignored.
                if (isChecked && profile.colorSide != 1)
                {
                    profile.colorSide = 1;
                    profile = measurementEditor.saveProfile();
                }
            }   break;

            case R.id.stroke_line_RB:
            {
                if (isChecked && profile.colorSide != 2)
                {
                    profile.colorSide = 2;
                    profile = measurementEditor.saveProfile();
                }
            }   break;

            case R.id.no_line_RB:
            {
                if (isChecked && profile.colorSide != 0)
                {
                    profile.colorSide = 0;
                    profile = measurementEditor.saveProfile();
                }
            }   break;

            case R.id.settings_metric_RB:
            {
                // When the state matches the stored unit system, nothing happens; this is what
                // stops navigate's setChecked calls from opening the dialog.
                if (profile.metric == isChecked)
                    break;
                // warn user about action
                // on yes, switch units
                // on no, switch back to previous
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setTitle(this.getResources().getString(R.string.change_unit_dialog_title));
                dialog.setMessage(this.getResources().getString(R.string.change_unit_dialog_message));
                // The conversion itself is left to the dialog's listeners: OK gets the new metric
                // state and Cancel gets this activity.
                dialog.setPositiveButton(this.getResources().getString(R.string.button_ok), new UnitConversionListener(this, isChecked));
                dialog.setNegativeButton(this.getResources().getString(R.string.button_cancel), new UnitRadioCheckListener(this));
                dialog.show();
            }   break;

            case R.id.settings_tapered_profiles_yes_RB:
                // The check is skipped when the flag already matches, so restoring it from
                // navigate changes nothing.
                if (profile.tapered == isChecked)
                    break;
                // The new flag is read from the yes button, whichever button was clicked.
                profile.tapered = taperedYesRB.isChecked();
                if (taperedNoRB.isChecked())
                {
                    // without tapered profiles, the rear dimensions are cleared
                    for (Point2 pointNodeControlDTO : profile.points)
                    {
                        // Turning tapering off clears every point's rear dimension; each point is
                        // saved on its own before the profile is saved.
                        pointNodeControlDTO.nodeDimensionRear = null ;
                        ProjectRepository.getInstance().saveProfileElement(pointNodeControlDTO) ;
                    }
                }
                // save changes
                profile = measurementEditor.saveProfile();
                break;

            case R.id.wizard_edit_measurement_hem_open_RB:
            {
                // Shows or hides the length input to match the hem choice; the hem type is stored
                // only when saveCurrentValue runs.
                if(isChecked)
                {
                    unitTV1.setVisibility(View.VISIBLE);
                    et1.setVisibility(View.VISIBLE);
                }else
                {
                    unitTV1.setVisibility(View.GONE);
                    et1.setVisibility(View.GONE);
                }
                break;
            }

            default:
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        // Text set on et1 before the first label is chosen is ignored.
        if (currentLabel == null)
            return;
        // for tapered profiles, the rear dimension follows the first one until it is set
        if (profile.tapered)
        {
            int labelType = currentLabel.getLabelType().ordinal();
            // For labels of the two dimension ordinals whose rear dimension is still null, et2
            // follows et1 as the user types.
            if ((labelType == 1 || labelType == 6) && currentLabel.getElementView().getElementDTO().nodeDimensionRear == null)
                et2.setText(s);
        }
    }

    @Override
    public void afterTextChanged(Editable s)
    {

    }

    // ------------------------------------
    //  Helpers

    /**
     * Stores whether all labels are set and saves the currently edited profile.
     */

    public final void saveProfile()
    {
        // The profile is marked complete when every label has a value, then saved; the returned
        // instance replaces the field.
        boolean complete = drawingView.getAreAllLabelsSet() ;
        // The complete flag is recalculated from the labels before every save, so it tracks the
        // sketch's current state.
        profile.setComplete(complete) ;
        profile = measurementEditor.saveProfile() ;
    }

}
