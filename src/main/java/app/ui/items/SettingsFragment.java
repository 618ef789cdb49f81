/*
 * Shows and edits the unit system, the tapered-profile choice and one contact address, writing
 * each change through the ProjectRepository singleton. onViewCreated must run first: it loads the
 * settings record, links or creates the address record, and fills the nine text fields and two
 * radio pairs from them. After that, a click on any radio saves both choices, a text field losing
 * focus saves the address, and onPause saves the settings again. Every save replaces the held
 * record with the one the repository returns.
 */
package app.ui.items;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import app.data.AddressData;
import app.data.ProjectRepository;
import app.data.SyncRecord;
import app.ui.group.BaseFragment;

import ch.obralix.garnoto.GarnotoApplication;
import ch.obralix.garnoto.entities.Address;
import ch.obralix.garnoto.fragments.R;

import app.garnoto.helpers.GarnotoHelpers;

import org.greenrobot.greendao.AbstractDao;

import java.io.File;

public class SettingsFragment
    extends BaseFragment
    implements
        View.OnClickListener,
        View.OnFocusChangeListener
{
    /**
     * Loaded in onViewCreated and replaced by each saveSettings result; its addressId links it to
     * the address record.
     */
    public SyncRecord settings;
    /**
     * Address model that the text fields edit one field at a time; after onViewCreated its id
     * equals settings.addressId.
     */
    public AddressData address;

    public EditText nameInput;
    public EditText companyInput;
    public EditText streetInput;
    public EditText streetNumberInput;
    public EditText zipCodeInput;
    public EditText cityInput;
    public EditText emailInput;
    public EditText phoneInput;
    public EditText faxInput;

    public RadioButton metricRadio;
    public RadioButton imperialRadio;

    public RadioButton taperedYesRadio;
    public RadioButton taperedNoRadio;

    public SettingsFragment() {
        super();
        // The fragment type is fixed to SETTINGS at construction.
        type = BaseFragment.FragmentType.SETTINGS;
    }

    @Override
    public void onAttach(Activity activity) {
        // The title comes from string resources, so it follows the device's language resources.
        title = activity.getResources().getString(R.string.activity_title_settings);
        super.onAttach(activity);
    }

    @Override
    public void onClick(View v) {
        // Any radio click reads both groups. Imperial and "no" are only the unchecked complements.
        settings.metric = metricRadio.isChecked();
        settings.tapered = taperedYesRadio.isChecked();
        // Writing on each click stores the choice at once rather than only on onPause.
        settings = ProjectRepository.getInstance().saveSettings(settings);
        GarnotoApplication.logMessage(Log.INFO, "settings saved!");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The base method runs first, then the add and edit items of the resulting menu are hidden
        // for this screen.
        menu.findItem(R.id.action_add).setVisible(false);
        menu.findItem(R.id.action_edit).setVisible(false);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        // attachToParent is false because the fragment framework adds the returned view to the
        // container itself; attaching here as well would add it twice.
        return inflater.inflate(
                R.layout.activity_settings,
                container,
                false /* attachToParent */);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only losing focus saves, so typing does not write on every keystroke; the text left in
        // the field is what gets stored.
        if (!hasFocus) {
            String text = ((EditText)v).getText().toString();
            // An empty field is stored as null, which onViewCreated turns back into an empty
            // string for display.
            if (text.length() == 0) {
                text = null;
            }

            int id = v.getId();
            // The view id picks the address field to change; an id not listed changes nothing, but
            // the address is still saved below.
            switch(id) {

                case R.id.settings_address_name_ET:
                    address.name = text;
                    break;

                case R.id.settings_address_company_ET:
                    address.company = text;
                    break;

                case R.id.settings_address_street_ET:
                    address.street = text;
                    break;

                case R.id.settings_address_streetnumber_ET:
                    address.streetNumber = text;
                    break;

                case R.id.settings_address_zipcode_ET:
                    address.zipCode = text;
                    break;

                case R.id.settings_address_city_ET:
                    address.city = text;
                    break;

                case R.id.settings_address_email_ET:
                    address.email = text;
                    break;

                case R.id.settings_address_phone_ET:
                    address.phone = text;
                    break;

                case R.id.settings_address_fax_ET:
                    address.fax = text;
                    break;
            }

            address = ProjectRepository.getInstance().saveAddress(address);
            GarnotoApplication.logMessage(Log.INFO, "address saved!");
        }
    }

    @Override
    public void onPause() {
        // Saves the settings when the screen is left even if no radio was clicked; the address is
        // saved only through focus loss.
        settings = ProjectRepository.getInstance().saveSettings(settings);
        GarnotoApplication.logMessage(Log.INFO, "settings saved!");
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // settings must be loaded before any listener registered below can fire, since onClick and
        // onPause both dereference it.
        settings = ProjectRepository.getInstance().getSettings();

        TextView versionNumber = view.findViewById(R.id.settings_version_number);
        versionNumber.setText("1.7.0 (40)");

        metricRadio = view.findViewById(R.id.settings_metric_RB);
        // The radios get click listeners, not checked-change listeners, so the setChecked calls
        // further down do not trigger a save.
        metricRadio.setOnClickListener(this);

        imperialRadio = view.findViewById(R.id.settings_imperial_RB);
        imperialRadio.setOnClickListener(this);

        taperedYesRadio = view.findViewById(R.id.settings_tapered_profiles_yes_RB);
        taperedYesRadio.setOnClickListener(this);

        taperedNoRadio = view.findViewById(R.id.settings_tapered_profiles_no_RB);
        taperedNoRadio.setOnClickListener(this);

        nameInput = view.findViewById(R.id.settings_address_name_ET);
        // Every text field shares this fragment's focus handler, which tells the fields apart by
        // view id.
        nameInput.setOnFocusChangeListener(this);

        companyInput = view.findViewById(R.id.settings_address_company_ET);
        companyInput.setOnFocusChangeListener(this);

        streetInput = view.findViewById(R.id.settings_address_street_ET);
        streetInput.setOnFocusChangeListener(this);

        streetNumberInput = view.findViewById(R.id.settings_address_streetnumber_ET);
        streetNumberInput.setOnFocusChangeListener(this);

        zipCodeInput = view.findViewById(R.id.settings_address_zipcode_ET);
        zipCodeInput.setOnFocusChangeListener(this);

        cityInput = view.findViewById(R.id.settings_address_city_ET);
        cityInput.setOnFocusChangeListener(this);

        emailInput = view.findViewById(R.id.settings_address_email_ET);
        emailInput.setOnFocusChangeListener(this);

        phoneInput = view.findViewById(R.id.settings_address_phone_ET);
        phoneInput.setOnFocusChangeListener(this);

        faxInput = view.findViewById(R.id.settings_address_fax_ET);
        faxInput.setOnFocusChangeListener(this);

        // A null addressId means no address is linked yet. An empty Address is written, its id is
        // copied into addressId, and the settings are saved, so the next open takes the else branch.
        if(settings.addressId == null) {
            AbstractDao addressDao = ProjectRepository
                .getInstance()
                .openSession()
                .getAddressDao();

            // Looks up a record by a null key; the result only decides between update and insert
            // below.
            Address addressODto = (Address) addressDao.load(null);

            // Every field is set to null, the id included, so the record starts blank.
            Address addressRecord = new Address();
            addressRecord.setId(null);
            addressRecord.setName(null);
            addressRecord.setCompany(null);
            addressRecord.setStreet(null);
            addressRecord.setStreetNumber(null);
            addressRecord.setZipCode(null);
            addressRecord.setCity(null);
            addressRecord.setEmail(null);
            addressRecord.setPhone(null);
            addressRecord.setFax(null);

            if(addressODto != null){
                addressDao.update(addressRecord);
            } else {
                addressDao.insert(addressRecord);
            }
            // The model is built from the record after the write, so address.id takes whatever id
            // the DAO left on the record.
            address = GarnotoHelpers.toAddressModel(addressRecord);
            settings.addressId = address.id;
            settings = ProjectRepository.getInstance().saveSettings(settings);

        } else {
            ProjectRepository projectRepository = ProjectRepository.getInstance();

            Address addressRecord = projectRepository
                .openSession()
                .getAddressDao()
                .load(settings.addressId);

            // A missing record shows empty fields; the first edit stores it under the linked id.
            address = addressRecord != null
                ? GarnotoHelpers.toAddressModel(addressRecord)
                : new AddressData();
            // address.id is set to the linked id even when no record was found, so later saves
            // target that id.
            address.id = settings.addressId;
        }

        // Null fields become empty strings so the text fields never receive null.
        String name = address.name != null
            ? address.name
            : "";

        String company = address.company != null
            ? address.company
            : "";

        String street = address.street != null
            ? address.street
            : "";

        String streetNumber = address.streetNumber != null
            ? address.streetNumber
            : "";

        String zipCode = address.zipCode != null
            ? address.zipCode
            : "";

        String city = address.city != null
            ? address.city
            : "";

        String email = address.email != null
            ? address.email
            : "";

        String phone = address.phone != null
            ? address.phone
            : "";

        String fax = address.fax != null
            ? address.fax
            : "";

        nameInput.setText(name);
        // The cursor goes to the trimmed length. For example, "Main St " has length 8 and trimmed
        // length 7, so the cursor sits right after the "t".
        nameInput.setSelection(TextUtils.getTrimmedLength(name));

        companyInput.setText(company);
        companyInput.setSelection(TextUtils.getTrimmedLength(company));

        streetInput.setText(street);
        streetInput.setSelection(TextUtils.getTrimmedLength(street));

        streetNumberInput.setText(streetNumber);
        streetNumberInput.setSelection(TextUtils.getTrimmedLength(streetNumber));

        zipCodeInput.setText(zipCode);
        zipCodeInput.setSelection(TextUtils.getTrimmedLength(zipCode));

        cityInput.setText(city);
        cityInput.setSelection(TextUtils.getTrimmedLength(city));

        emailInput.setText(email);
        emailInput.setSelection(TextUtils.getTrimmedLength(email));

        phoneInput.setText(phone);
        phoneInput.setSelection(TextUtils.getTrimmedLength(phone));

        faxInput.setText(fax);
        faxInput.setSelection(TextUtils.getTrimmedLength(fax));

        // Each pair is set as complements from one boolean, so exactly one radio in each pair is
        // checked.
        imperialRadio.setChecked(!settings.metric);
        metricRadio.setChecked(settings.metric);

        taperedYesRadio.setChecked(settings.tapered);
        taperedNoRadio.setChecked(!settings.tapered);

        // Logs, at debug level, the absolute path of each entry in the app's private files
        // directory; nothing else uses the listing.
        File dir = getActivity().getFilesDir();
        File[] subFiles = dir.listFiles();

        for (File subFile : subFiles) {
            GarnotoApplication.logMessage(Log.DEBUG, subFile.getAbsolutePath());
        }
    }
}
