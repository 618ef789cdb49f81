/*
 * Shows and edits one project: a name field plus one block of inputs per row, and each row is tied
 * to a profile that sets its units, color display and thumbnail. refreshItemViews rebuilds all row
 * views from the repository, first deleting rows whose profile is gone. It fills fieldViews in a
 * fixed order, and focus restore, keyboard navigation and picker results all index into that
 * order. Edits are written back field by field through saveField: when a field loses focus, on the
 * done action, before a picker opens and inside validateFields. The fragment also receives the
 * file-export callbacks, shows a wait screen while loading and hands the produced files to a mail
 * app.
 */
package app.ui.items;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.data.Annotation;
import app.data.ColorInfo;
import app.data.ProjectRepository;
import app.data.Reference;
import app.data.Row;
import app.data.Sheet;
import app.error.AuthException;
import app.error.ParseException;
import app.error.SyncException;
import app.export.DataLoadTask;
import app.garnoto.helpers.GarnotoHelpers;
import app.ui.group.BaseFragment;

import ch.obralix.garnoto.GarnotoApplication;
import ch.obralix.garnoto.common.GarnotoEditText;
import ch.obralix.garnoto.fragments.R;
import ch.obralix.garnoto.ui.activities.ColorActivity;
import ch.obralix.garnoto.ui.activities.MaterialActivity;
import ch.obralix.garnoto.ui.activities.ProjectDetailsActivity;
import ch.obralix.garnoto.ui.dialogs.ShowProfileSnapshopDialog;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Registers itself as the click, editor-action and focus listener on every generated row view, so
 * one instance handles events from all rows and tells them apart by view id and by the Row or
 * profile stored as tag.
 */
public class ProjectDetailsFragment extends BaseFragment implements View.OnClickListener, DataLoadTask.LoadCallback, TextView.OnEditorActionListener,
                View.OnFocusChangeListener
{
    /**
     * The project being edited, or null when the arguments carried none; it is reassigned after
     * every save and reload with the object the repository returns.
     */
    public Sheet project;

    /** A list of items which belong to the current project */
    public List<Row> items = Collections.emptyList();

    /** The number of project items at the last refresh of the view */
    public int previousItemCount = 0;

    /** The list of input fields which can be edited by the user */
    public LinkedList<GarnotoEditText> fieldViews;

    /** The view container for the rows, defined in the layout */
    public LinearLayout itemsContainer;

    /** The input field for the project name, defines in the layout */
    public GarnotoEditText nameEdit;

    /** The index of the field which lost the focus last */
    public int lastFocusedIndex;

    /** The text displayed as unit for millimeter */
    public String millimeterUnit;

    /** The text displayed as unit for inch */
    public String inchUnit;

    /** A hint if no items exist yet */
    public ImageView emptyHint;

    public ProjectDetailsFragment()
    {
        this.title = "Project Details";
        // Created here because onViewCreated adds nameEdit to it before any refresh runs.
        this.fieldViews = new LinkedList<GarnotoEditText>();
    }
    
    
    @Override
    public void onFilesLoaded(ArrayList<Uri> filenames)
    {
        // Sends the exported files as attachments of one mail; the recipient array holds a single
        // empty address, leaving the recipient to be entered in the mail app.
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "" });
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.project_details_email_subject));

        // A null or empty list still opens the mail, just without attachments.
        if(filenames != null && filenames.size() > 0)
            emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, filenames);

        try
        {
            startActivity(emailIntent);
        }
        catch (ActivityNotFoundException e)
        {
            // No app handles the send action, so a dialog appears instead; its message is followed
            // by a path under Documents built from a string resource.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getResources().getString(R.string.error_title_email_client_not_found));
            builder.setMessage(getResources().getString(R.string.error_message_email_client_not_found) + "/Documents/" + getResources().getString(R.string.garnoto_documents_directory));
            builder.setPositiveButton(getResources().getString(R.string.button_ok), null);
            builder.show();
        }
    }
    
    @Override
    public void onLoadingChanged(Boolean isLoading)
    {
        // Assumes the host is ProjectDetailsActivity; the wait screen is toggled only if that
        // activity's layout contains one.
        View waitScreen = ((ProjectDetailsActivity)getActivity()).findViewById(R.id.wait_screen);

        if(waitScreen != null)
            waitScreen.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }
    
    @Override
    public void onError(Exception exception)
    {
        // Maps the exception type to a message; any other type leaves it null, so the dialog shows
        // only the title and the button.
        String message = null;

        if(exception instanceof SyncException)
        {
            message = getActivity().getString(R.string.error_xml_creater_message_profile_not_complete);
        }
        else if(exception instanceof AuthException)
        {
            message = getActivity().getString(R.string.error_xml_creater_message);
        }
        else if(exception instanceof ParseException)
        {
            message = getActivity().getString(R.string.error_pdf_creater_message);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getActivity().getString(R.string.error_file_creater_title));
        builder.setMessage(message);
        builder.setPositiveButton(getActivity().getString(R.string.button_ok), null);
        builder.show();
    }
    
    /** Returns true if all entries can be saved (correct number formatting etc.) */
    public boolean validateFields()
    {
        // Every field is checked without stopping at the first failure, so each invalid field
        // shows its own error.
        boolean allValid = true;

        for (GarnotoEditText field : fieldViews)
        {
            // saveField runs first: a number that fails to parse is replaced by the row's stored
            // value, or emptied, before the checks below read the text; e.g. '12a' in a length
            // field stored as 120.0 is checked as '120.0'.
            saveField(field);
            Row item = null;

            if (field.getTag() != null && (field.getTag() instanceof Row))
            {
                item = (Row) field.getTag();
            }

            Annotation profile = null;
            
            if(item != null)
            {
                profile = ProjectRepository.getInstance().getProfile(item.profileId);
            }

            // A row without a profile counts as metric, so the millimeter limit applies to it.
            boolean isMetric = profile == null || profile.metric;
            boolean fieldIsValid = true;

            if (field.getId() == R.id.project_details_name_ET)
            {
                if (field.getText().toString().trim().length() <= 0)
                {
                    field.setError(field.getResources().getString(R.string.error_input_empty));
                    fieldIsValid = false;
                }
            }
            else if (item != null && ProjectRepository.getInstance().getProjectItem(item.rowId) != null)
            {
                // The color field is checked only while visible. Rows whose profile has colorSide
                // 0 make it INVISIBLE.
                if(field.getId() != R.id.project_detail_details_color_ET || field.getVisibility() == View.VISIBLE)
                {
                    String enteredValue = field.getText().toString().trim();

                    if (enteredValue.length() == 0)
                    {
                        field.setError(field.getResources().getString(R.string.error_input_empty));
                        fieldIsValid = false;
                    }
                    else
                    {
                        try
                        {
                            Double checkedValue = null;

                            // Material and color have no case here, so for them only the emptiness
                            // check above applies.
                            switch (field.getId())
                            {
                                case R.id.project_detail_details_profile_length_ET:
                                    // A decimal comma is read as saveField stores it.
                                    checkedValue = Double.valueOf(enteredValue.replace(',', '.'));
                                    break;

                                case R.id.project_detail_details_profile_thickness_ET:
                                    checkedValue = Double.valueOf(enteredValue.replace(',', '.'));

                                    if (isMetric)
                                    {
                                        // The metric limit is an integer resource compared with
                                        // the parsed double; with a limit of 50, '50,5' gives 50.5
                                        // and fails.
                                        int maximalDepth = field.getResources().getInteger(R.integer.maximal_thickness_mm);

                                        if (checkedValue > maximalDepth)
                                        {
                                            field.setError(String.format(field.getResources().getString(R.string.error_thickness_too_big_mm), maximalDepth));
                                            fieldIsValid = false;
                                        }
                                    }
                                    else
                                    {
                                        // The inch limit is a dimension resource read as a raw
                                        // TypedValue, which holds a float that an integer resource
                                        // could not.
                                        TypedValue maximalDepthDimen = new TypedValue();
                                        field.getResources().getValue(R.dimen.maximal_thickness_in, maximalDepthDimen, true);

                                        if (checkedValue > maximalDepthDimen.getFloat())
                                        {
                                            field.setError(String.format(field.getResources().getString(R.string.error_thickness_too_big_in), maximalDepthDimen.getFloat()));
                                            fieldIsValid = false;
                                        }
                                    }
                                    break;

                                case R.id.project_detail_details_profile_quantity_ET:
                                    // Quantity is parsed as an integer, with no comma replacement.
                                    checkedValue = (double) Integer.valueOf(enteredValue);
                                    break;
                            }

                            // A zero in any numeric field is rejected, e.g. '0,0' parses to 0.0
                            // and fails; material and color leave checkedValue null and skip this.
                            if (checkedValue != null && checkedValue == 0)
                            {
                                field.setError(field.getResources().getString(R.string.error_input_is_zero));
                                fieldIsValid = false;
                            }
                        }
                        catch (NumberFormatException e)
                        {
                            field.setError(field.getResources().getString(R.string.error_incorrect_number));
                            fieldIsValid = false;
                        }
                    }
                }
            }
            else
            {
                // Fields that are neither the name nor tagged with a Row still in the repository
                // count as invalid.
                fieldIsValid = false;
            }

            // Once false, allValid stays false while the loop still marks the remaining fields.
            allValid = allValid && fieldIsValid;
        }

        return allValid;
    }

    /** Refreshes all views. All status is read from the database during a refresh */
    public void refreshItemViews()
    {
        // Without a project only the empty hint is updated and no rows are built.
        if (this.project == null)
        {
            this.emptyHint.setVisibility(this.items.isEmpty() ? View.VISIBLE : View.GONE);
            return;
        }

        // Reloads by id so that rows and values come from the repository, not from the copy passed
        // in the arguments.
        this.project = ProjectRepository.getInstance().getProject(this.project.sheetId);

        // Items whose profile no longer exists are deleted before the project is read again
        if (this.project != null)
        {
            List<Row> orphanedItems = new ArrayList<Row>();

            for (Row item : this.project.rows)
            {
                if (ProjectRepository.getInstance().getProfile(item.profileId) == null)
                    orphanedItems.add(item);
            }

            for (Row item : orphanedItems)
            {
                ProjectRepository repository = ProjectRepository.getInstance();
                // Deletion takes the DAO entity loaded by rowId from a new session, not the Row
                // object held by the project.
                repository.deleteProjectItem(repository.openSession().getProjectItemDao().load(item.rowId));
            }

            // Reloaded after deletion so that items excludes the removed rows.
            this.project = ProjectRepository.getInstance().getProject(this.project.sheetId);
        }
        else
        {
            // The project was deleted meanwhile: nothing can be shown without it.
            getActivity().finish();
            return;
        }

        this.items = this.project.rows;
        // Old row views and field references are dropped; nameEdit is re-added first so it keeps
        // index 0.
        itemsContainer.removeAllViews();
        fieldViews.clear();
        fieldViews.add(this.nameEdit);

        for (int position = 0; position < items.size(); ++position)
        {
            Row item = items.get(position);
            Annotation profile = ProjectRepository.getInstance().getProfile(item.profileId);

            // Inflated without attaching; the view is added at the end of the loop body once all
            // its fields are filled.
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.row_project_detail, itemsContainer, false);

            // Delete Button
            ImageButton deleteButton = (ImageButton) view.findViewById(R.id.project_detail_position_delete_BT);
            // The delete button carries its Row so onClick knows which row to remove.
            deleteButton.setTag(item);
            deleteButton.setOnClickListener(this);

            // Profile values
            GarnotoEditText lengthField = (GarnotoEditText) view.findViewById(R.id.project_detail_details_profile_length_ET);
            lengthField.setOnEditorActionListener(this);
            lengthField.setOnFocusChangeListener(this);
            // Each input carries its Row as tag; saveField, validateFields and onActivityResult
            // read the row from it.
            lengthField.setTag(item);
            fieldViews.add(lengthField);

            GarnotoEditText thicknessField = (GarnotoEditText) view.findViewById(R.id.project_detail_details_profile_thickness_ET);
            thicknessField.setOnEditorActionListener(this);
            thicknessField.setOnFocusChangeListener(this);
            thicknessField.setTag(item);
            fieldViews.add(thicknessField);

            GarnotoEditText materialInput = (GarnotoEditText)view.findViewById(R.id.project_detail_details_profile_material_ET);
            materialInput.setOnEditorActionListener(this);
            materialInput.setOnFocusChangeListener(this);
            materialInput.setTag(item);
            // Material and color also react to clicks, which open a picker in onClick.
            materialInput.setOnClickListener(this);
            fieldViews.add(materialInput);

            GarnotoEditText quantityField = (GarnotoEditText) view.findViewById(R.id.project_detail_details_profile_quantity_ET);
            quantityField.setOnEditorActionListener(this);
            quantityField.setOnFocusChangeListener(this);
            quantityField.setTag(item);
            fieldViews.add(quantityField);

            GarnotoEditText colorInput = (GarnotoEditText)view.findViewById(R.id.project_detail_details_color_ET);
            colorInput.setOnEditorActionListener(this);
            colorInput.setOnFocusChangeListener(this);
            colorInput.setTag(item);
            colorInput.setOnClickListener(this);
            fieldViews.add(colorInput);

            // Static id texts
            TextView positionTV = (TextView) view.findViewById(R.id.project_detail_position_TV);
            // The position label is 1-based: the row at index 0 shows 'Pos. 1'.
            positionTV.setText(new StringBuilder("Pos. ").append(position + 1).toString());

            TextView nameTV = (TextView) view.findViewById(R.id.project_detail_details_profile_name_TV);
            // The orphan removal above is what lets the profile lookup be used here without a null
            // check.
            nameTV.setText(profile.label);

            TextView lengthUnitTV = (TextView) view.findViewById(R.id.project_detail_details_profile_length_unit_TV);
            // Units follow each row's profile; the two labels were loaded once in onCreate.
            lengthUnitTV.setText(profile.metric ? millimeterUnit : inchUnit);

            TextView thicknessUnitTV = (TextView) view.findViewById(R.id.project_detail_details_profile_thickness_unit_TV);
            thicknessUnitTV.setText( profile.metric ? millimeterUnit : inchUnit);

            // colorSide picks the display. 0 hides the color input but keeps its space.
            // 1 shows the dashed marker. 2 shows the stroke marker. Other values leave the layout
            // defaults.
            if(profile.colorSide == 0)
            {
                colorInput.setVisibility(View.INVISIBLE);
            }
            else if(profile.colorSide == 1)
            {
                view.findViewById(R.id.project_detail_details_no_colorside_TV).setVisibility(View.GONE);
                view.findViewById(R.id.project_detail_details_colorside_dashed_V).setVisibility(View.VISIBLE);
            }
            else if(profile.colorSide == 2)
            {
                view.findViewById(R.id.project_detail_details_no_colorside_TV).setVisibility(View.GONE);
                view.findViewById(R.id.project_detail_details_colorside_stroke_V).setVisibility(View.VISIBLE);
            }

            // Image
            String imagePath = GarnotoHelpers.getCachedImageFile(getActivity(), profile.elementId, false).toString();
            ImageView imageView = (ImageView) view.findViewById(R.id.project_detail_details_IV);
            imageView.setOnClickListener(this);
            imageView.setTag(profile);
            // The placeholder stays when no cached file exists; otherwise the image loader
            // replaces it asynchronously from a file URI.
            imageView.setImageDrawable(getResources().getDrawable(R.drawable.no_thumbnail));

            if (new File(imagePath).exists())
            {
                ImageLoader.getInstance().displayImage("file://" + imagePath, imageView,
                                GarnotoApplication.createDisplayOptions(), new SimpleImageLoadingListener());
            }
            
            // Row Values
            if(item.length != null)
            {
                // Stored doubles print through String.valueOf, so 120 shows as '120.0'; the cursor
                // is placed at the end.
                lengthField.setText(String.valueOf(item.length));
                lengthField.setSelection(lengthField.getEditableText().length());
            }
            else
            {
                // A missing value shows an empty field, which validateFields later reports as
                // empty.
                lengthField.setText("");           
            }
                
            if(item.thickness != null)
            {
                thicknessField.setText(String.valueOf(item.thickness));
                thicknessField.setSelection(thicknessField.getEditableText().length());
            }
            else
            {
                thicknessField.setText("");      
            }

            if(item.material != null)
            {
                materialInput.setText(item.material);
                materialInput.setSelection(materialInput.getEditableText().length());
            }
            else
            {
                materialInput.setText("");
            }
                
            if(item.quantity != null)
            {
                quantityField.setText(String.valueOf(item.quantity));
                quantityField.setSelection(quantityField.getEditableText().length());
            }
            else
            {
                quantityField.setText("");
            }

            if(item.color != null)
            {
                colorInput.setText(item.color);
                colorInput.setSelection(colorInput.getEditableText().length());
            }
            else
            {
                colorInput.setText("");
            }

            itemsContainer.addView(view);
        }

        // Mail sending needs at least one row; the button is read from the host activity and may
        // be absent.
        Button sendEmailButton = ((ProjectDetailsActivity)getActivity()).sendEmailButton;

        if (sendEmailButton != null)
            sendEmailButton.setEnabled(items.size() > 0);

        if (previousItemCount != items.size())
        {
            // This branch runs only when the row count changed since the last refresh. With
            // previousItemCount 2 the index checked is 2 * 5 + 1 = 11, the first of the five
            // fields of the first new row. When the count is unchanged, focus returns to the
            // field that last lost it.
            if(previousItemCount * 5 + 1 < fieldViews.size())
            {
                this.fieldViews.get(previousItemCount * 5 + 1).requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(this.fieldViews.get(previousItemCount * 5 + 1), InputMethodManager.SHOW_IMPLICIT);
            }
            else if(fieldViews.size() == 1)
            {
                // Every row is gone and only the name field remains, so it gets focus and the
                // keyboard.
                this.nameEdit.requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(this.nameEdit, InputMethodManager.SHOW_IMPLICIT);
            }
            else
            {
                // Rows were removed but some remain: going from 3 rows to 2, index 16 is beyond
                // the 11 fields, so the color field of the last row is focused.
                this.fieldViews.getLast().requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(this.fieldViews.getLast(), InputMethodManager.SHOW_IMPLICIT);
            }
        }
        else if(lastFocusedIndex < fieldViews.size())
        {
            // lastFocusedIndex comes from onFocusChange; indices past the end of the rebuilt list
            // are skipped by the check above.
            GarnotoEditText currentField = fieldViews.get(lastFocusedIndex);

            if(currentField != null)
                currentField.requestFocus();
        }

        // Kept for the comparison in the next refresh.
        previousItemCount = items.size();
        emptyHint.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** Saves the values of all edit fields in the database. Invalid values are not stored. */
    public final void saveFieldViews()
    {
        // Name first, then the rows in order; each field is saved on its own, so a bad value in
        // one does not stop the others.
        for (GarnotoEditText field : fieldViews)
        {
            saveField(field);
        }
    }

    /** Saves the value of a given field in the database. Invalid values are not stored */
    public final void saveField(GarnotoEditText field)
    {
        // Text is trimmed and empty becomes null, so a cleared field stores null rather than an
        // empty string.
        String currentValue = field.getText().toString().trim();
        currentValue = currentValue.length() == 0 ? null : currentValue;

        if (field.getId() == R.id.project_details_name_ET)
        {
            // A deleted project (see refreshItemViews) has no name left to store.
            if (project == null)
                return;

            project.title = (currentValue != null) ? currentValue : null;
            // The object returned by saveProject replaces project, and the trimmed text is written
            // back into the field.
            this.project = ProjectRepository.getInstance().saveProject(this.project);
            field.setText(currentValue);
            // Informs the other screens that the project has changed
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("ch.obralix.garnoto.projectchanged"));
        }
        else
        {
            Row item = null;
            
            if (field.getTag() != null && (field.getTag() instanceof Row))
            {
                item = (Row) field.getTag();
            }

            // Only rows still present in the repository are written; for untagged fields or
            // deleted rows the edit is dropped.
            if(item != null && ProjectRepository.getInstance().getProjectItem(item.rowId) != null)
            {
                try
                {
                    switch (field.getId())
                    {
                        case R.id.project_detail_details_profile_length_ET:
                            // A comma is accepted as decimal separator: '12,5' is stored as 12.5.
                            item.length = currentValue != null ? Double.valueOf(currentValue.replace(',', '.')) : null;
                            break;

                        case R.id.project_detail_details_profile_thickness_ET:
                            item.thickness = currentValue != null ? Double.valueOf(currentValue.replace(',', '.')) : null;
                            break;
                        
                        case R.id.project_detail_details_profile_material_ET:
                            item.material = currentValue;
                            break;
                            
                        case R.id.project_detail_details_profile_quantity_ET:
                            // Only whole numbers parse: '3.0' or '3,5' throw here.
                            item.quantity = currentValue != null ? Integer.valueOf(currentValue) : null;
                            break;

                        case R.id.project_detail_details_color_ET:
                            item.color = currentValue;
                            break;
                    }
                    
                    // Reached only when parsing succeeded; a NumberFormatException skips the save.
                    ProjectRepository.getInstance().saveProjectItem(item);
                }
                catch (NumberFormatException e)
                {
                    // Parsing failed before the assignment, so the Row still holds its previous
                    // value and the field shows it again, or empty if none; material and color
                    // never throw, so they have no case.
                    switch (field.getId())
                    {
                        case R.id.project_detail_details_profile_length_ET:
                            currentValue = item.length != null ? String.valueOf(item.length) : "";
                            break;

                        case R.id.project_detail_details_profile_thickness_ET:
                            currentValue = (item.thickness != null) ? String.valueOf(item.thickness) : "";
                            break;
                            
                        case R.id.project_detail_details_profile_quantity_ET:
                            currentValue = (item.quantity != null) ? String.valueOf(item.quantity) : "";
                            break;
                    }

                    field.setText(currentValue);
                }
            }
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // requestCode is the picker field's index in fieldViews passed by onClick; the row is
        // saved right away because refreshItemViews, run on resume, refills fields from the
        // repository.
        if(resultCode == Activity.RESULT_OK)
        {
            if(data.hasExtra("BUNDLE_MATERIAL"))
            {
                Reference selectedMaterial = (Reference)data.getSerializableExtra("BUNDLE_MATERIAL");

                if(selectedMaterial != null)
                {
                    // The chosen material's name goes into both the field and the tagged row.
                    GarnotoEditText field = fieldViews.get(requestCode);

                    if(field != null)
                    {
                        field.setText(selectedMaterial.refName);
                        Row item = (Row)field.getTag();

                        if(item != null)
                        {
                            item.material = selectedMaterial.refName;
                            ProjectRepository.getInstance().saveProjectItem(item);
                        }
                    }
                }
            }
            else if(data.hasExtra("BUNDLE_COLOR"))
            {
                ColorInfo selectedColor = (ColorInfo)data.getSerializableExtra("BUNDLE_COLOR");

                if(selectedColor != null)
                {
                    // Same path as the material case, writing the color name instead.
                    GarnotoEditText field = fieldViews.get(requestCode);

                    if(field != null)
                    {
                        field.setText(selectedColor.name);
                        Row item = (Row)field.getTag();

                        if(item != null)
                        {
                            item.color = selectedColor.name;
                            ProjectRepository.getInstance().saveProjectItem(item);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.project_detail_position_delete_BT:
            {
                // The row comes from the delete button's tag; after deleting, the project is saved
                // and the views rebuilt, which also moves focus as refreshItemViews decides.
                Row item = (Row) view.getTag();
                ProjectRepository.getInstance().deleteProjectItem(
                        ProjectRepository.getInstance().openSession().getProjectItemDao().load(item.rowId));
                this.project = ProjectRepository.getInstance().saveProject(this.project);
                refreshItemViews();
            }
                break;

            case R.id.project_detail_details_profile_material_ET:
            {
                // Pending edits of every field are stored before the picker opens; the field's
                // index becomes the request code that onActivityResult uses to find it again.
                saveFieldViews();
                GarnotoEditText materialInput = (GarnotoEditText)view;
                Intent selectMaterialIntent = new Intent(getActivity(), MaterialActivity.class);
                startActivityForResult(selectMaterialIntent, fieldViews.indexOf(materialInput));
                getActivity().overridePendingTransition(R.anim.slide_activity_in_from_bottom, R.anim.slide_activity_out_to_top);
            }
            break;
            case R.id.project_detail_details_color_ET:
            {
                // Same flow as the material picker, opening the color picker for this field.
                saveFieldViews();
                GarnotoEditText materialInput = (GarnotoEditText) view;
                Intent selectColorIntent = new Intent(getActivity(), ColorActivity.class);
                startActivityForResult(selectColorIntent, fieldViews.indexOf(materialInput));
                getActivity().overridePendingTransition(R.anim.slide_activity_in_from_bottom, R.anim.slide_activity_out_to_top);
            }
            break;
            case R.id.project_detail_details_IV:
            {
                Intent showProfileDialogIntent = new Intent(getActivity(), ShowProfileSnapshopDialog.class);
                // The tag is the row's profile, set on the image in refreshItemViews.
                Annotation annotation = (Annotation) view.getTag();
                showProfileDialogIntent.putExtra("BUNDLE_PROFILE", annotation);
                startActivity(showProfileDialogIntent);
            }
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Unit labels are read once here and reused for every row in refreshItemViews.
        this.millimeterUnit = this.getResources().getString(R.string.unit_mm);
        this.inchUnit = this.getResources().getString(R.string.unit_in);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.main, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        // Only inflates; the views are looked up in onViewCreated.
        return inflater.inflate(R.layout.activity_project_detail_fragment, container, false);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }
    
    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
    {
        if (actionId == EditorInfo.IME_ACTION_NEXT)
        {
            // Next moves focus in fieldViews order, so it runs from one row's color field to the
            // next row's length field; on the last field nothing happens.
            int positionInFields = fieldViews.indexOf(view);

            if (positionInFields + 1 < fieldViews.size())
            {
                fieldViews.get(positionInFields + 1).requestFocus();
            }
        }
        else if (actionId == EditorInfo.IME_ACTION_DONE)
        {
            // Done saves only this field, without moving focus.
            saveField((GarnotoEditText)view);
        }

        // Returning false leaves the action unconsumed, so the editor's default handling also
        // runs.
        return false;
    }

    @Override
    public void onFocusChange(View view, boolean isFocused)
    {
        GarnotoEditText field = (GarnotoEditText) view;

        if (isFocused)
        {
            // A gained focus puts the cursor at the end of the text.
            field.setSelection(field.getEditableText().length());
        }
        else
        {
            // Losing focus is the main save trigger; the index is kept so refreshItemViews can
            // restore focus when the row count is unchanged.
            saveField(field);
            lastFocusedIndex = fieldViews.indexOf(field);
        }
    }
    
    @Override
    public void onPause()
    {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Any view's window token serves here; nameEdit exists from onViewCreated on.
        imm.hideSoftInputFromWindow(this.nameEdit.getWindowToken(), 0);
        super.onPause();
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        // Each return to the screen, including from the pickers, reloads the rows from the
        // repository.
        refreshItemViews();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
       
        this.emptyHint = (ImageView) view.findViewById(R.id.hint_add_profiles);
        this.itemsContainer = (LinearLayout) view.findViewById(R.id.project_details_LL);
        
        this.nameEdit = (GarnotoEditText) view.findViewById(R.id.project_details_name_ET);
        this.nameEdit.setOnFocusChangeListener(this);
        nameEdit.setOnEditorActionListener(this);
        // nameEdit becomes index 0 of fieldViews; refreshItemViews later clears the list and
        // re-adds it at the same index.
        fieldViews.add(nameEdit);

        // The project arrives as a serialized argument; only its title and row count are used
        // before refreshItemViews reloads it by id.
        this.project = (Sheet) this.getArguments().getSerializable("BUNDLE_PROJECT");
        
        if(this.project != null)
        {
            this.nameEdit.setText(this.project.title);
            this.nameEdit.setSelection(this.nameEdit.getEditableText().length());
            this.nameEdit.requestFocus();
            
            // The keyboard opens only for a project without rows, where the name is the only
            // input.
            if(project.rows.size() == 0)
            {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(this.nameEdit, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }
}
