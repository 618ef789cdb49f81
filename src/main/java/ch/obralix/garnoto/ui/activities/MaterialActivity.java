package ch.obralix.garnoto.ui.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.data.ProjectRepository;
import app.data.Reference;
import app.ui.listeners.DeleteMaterialsListener;
import app.ui.listeners.MaterialAddCancelListener;
import app.ui.listeners.MaterialDeleteCancelListener;
import app.ui.listeners.RenameMaterialListener;

import ch.obralix.garnoto.entities.Material;
import ch.obralix.garnoto.fragments.R;

import org.greenrobot.greendao.AbstractDao;

import java.util.LinkedList;

/**
 * Lists materials. A tap returns the chosen Reference to the caller, and in selection mode the
 * footer buttons rename, duplicate or delete the selected ones.
 */
public class MaterialActivity extends AppCompatActivity
			implements AdapterView.OnItemClickListener , View.OnClickListener {
	
	/**
	 * Same value as Activity.RESULT_CANCELED. Back sets it so the caller receives no material.
	 */
	public static final int resultCanceled = 0;
	
	// Lista näytölle ja siihen yhdistetty adapteri
	public MaterialAdapter adapter;
	/**
	 * The adapter is built over this same list, so adapter.clear() and addAll() change it too.
	 * After a reload it holds whatever getAllMaterials() returned last.
	 */
	public LinkedList<Reference> materialList;
	
	// Valikkorivin itemit
	public MenuItem editMenuItem;
	/**
	 * Both menu items stay null until onCreateOptionsMenu has run. setSelectionMode dereferences
	 * them, so it must not be called earlier.
	 */
	public MenuItem cancelMenuItem;
	
	// Vihjeen layout
	public View addHintView;
	
	// Tietojen päivitystoimenpiteiden nappulan jonka enabled/disabled -tila muuttuu
	
	public View footerBar;
	/**
	 * toggleSelection sets the enabled state of these buttons, and leaving selection mode disables
	 * them. With none selected all are disabled, with one all are enabled, and with several only
	 * rename is disabled.
	 */
	public Button renameButton;
	public Button duplicateButton;
	public Button deleteButton;
	
	/**
	 * Tämän aktiviteetin kenttien alustamiseen tarkoitettu suorituskoodi.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// asetetaan layout
		setContentView(R.layout.activity_material);
		
		// Vihjeen layout
		addHintView = findViewById(R.id.hint_add_material);
		
		// Footerin layout
		footerBar = (View) findViewById(R.id.footer_buttonbar);
		
		// Footerin nappulat
		
		renameButton = (Button) findViewById(R.id.footer_buttonbar_rename_BT);
		renameButton.setOnClickListener(this);
		
		duplicateButton = (Button) findViewById(R.id.footer_buttonbar_duplicate_BT);
		duplicateButton.setOnClickListener(this);
		
		deleteButton = (Button) findViewById(R.id.footer_buttonbar_delete_BT);
		deleteButton.setOnClickListener(this);
		
		// Haetaan materiaalit
		materialList = ProjectRepository.getInstance().getAllMaterials();
		
		// Määritetään lista ja sen nappulat
		ListView lv = (ListView) findViewById(android.R.id.list);
		lv.setOnItemClickListener(this);
		
		// The adapter must exist, and addHintView must be assigned, before
		// setHintVisible(adapter.isEmpty()) runs below.
		adapter = new MaterialAdapter(this, R.layout.row_material, materialList);
		lv.setAdapter(adapter);
		
		// jos lista on tyhjä, näytetään vihje
		setHintVisible(adapter.isEmpty());
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		getMenuInflater().inflate(R.menu.listmenu, menu);
		
		this.cancelMenuItem = menu.findItem(R.id.action_cancel);
		
		// Muokkaa
		this.editMenuItem = menu.findItem(R.id.action_edit);
		
		// Returning true makes the inflated menu show.
		return true;
	}
	
	
	/**
	 * Valikkorivin nappien kuuntelija
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		
		switch (id) {
			case R.id.action_add:
				
				// Lopetetaan kaikki uudenteoon liittyvät, mahdollisesti edellisessä vaiheessa aloitetut valinnat
				setSelectionMode(false);
				
				final AlertDialog.Builder builder = new AlertDialog.Builder(this);
				
				builder.setTitle(getResources().getString(R.string.dialog_title_new_material));
				builder.setMessage(getResources().getString(R.string.dialog_message_new_material));
				
				// Set up the input
				final EditText input = new EditText(this);
				// Specify the type of input expected: capitalized words
				// and no suggestions
				input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS |
						InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
				builder.setView(input);
				
				// Set up the buttons
				builder.setPositiveButton(getResources().getString(R.string.button_save), new
						DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
								String value = input.getText().toString();
								
								// An empty name closes the dialog without saving. Only zero length
								// is rejected, so a name of spaces is accepted.
								if (value.length() != 0) {
									
									// tallennetaan uusi materiaali
									AbstractDao materialDao = ProjectRepository.getInstance().openSession().getMaterialDao();
									Material existing = (Material) materialDao.load(null);
									Material newMaterial = new Material();
									newMaterial.setId(null);
									newMaterial.setMaterialName(value);
									if (existing != null) {
										materialDao.update(newMaterial);
									} else {
										materialDao.insert(newMaterial);
									}
									newMaterial.getId();
									newMaterial.getMaterialName();
									
									// adapterin päivitys
									adapter.clear();
									// The list is reloaded from the repository so it shows the
									// stored data in the stored order.
									adapter.addAll(ProjectRepository.getInstance().getAllMaterials());
									adapter.notifyDataSetChanged();
									
									// jos lista on tyhjä, näytetään vihje
									setHintVisible(adapter.isEmpty());
								}
								
							}
						});
				
				builder.setNegativeButton(getResources().getString(R.string.button_cancel), new
						DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// cancel
							}
						});
				builder.show();
				
				break;
			
			case R.id.action_edit:
				setSelectionMode(true);
				break;
			
			case R.id.action_cancel:
				setSelectionMode(false);
				break;
		}
		// Every item is reported as consumed, including ids no case handles.
		return true;
	}
	/**
	 * Tällä määrätään, ollaanko valintatilassa.
	 * Valintatilassa edit-action on piilossa ja cancel-toiminto sekä alapalkin napit ovat näkyvissä.
	 * Valintatilassa klikkaaminen listassa merkitsee rivin valituksi.
	 * Peruutuksessa tila palataan tavalliseksi.
	 *
	 * @param enabled aktivoi valintatila
 	 */
	public final void setSelectionMode(boolean enabled) {
		if (enabled) {
			
			adapter.selectionMode = true;
			
			editMenuItem.setVisible(false);
			cancelMenuItem.setVisible(true);
			
			footerBar.setVisibility(View.VISIBLE);
			
			// The hint stays hidden while selecting, even for an empty list. Leaving the mode
			// restores it from adapter.isEmpty().
			setHintVisible(false);
		}
		else {
			
			adapter.selectionMode = false;
			// Leaving the mode drops the whole selection, so the next entry into selection mode
			// starts empty.
			adapter.selectedItems.clear();
			renameButton.setEnabled(false);
			duplicateButton.setEnabled(false);
			deleteButton.setEnabled(false);
			
			editMenuItem.setVisible(true);
			cancelMenuItem.setVisible(false);
			
			footerBar.setVisibility(View.GONE);
			
			setHintVisible(adapter.isEmpty());
		}
	}
	
	/**
	 * listan rivien klikkien käsittely.
	 * Tavallisessa tilassa tapahtuva klikkaus valitsee arvon.
	 * Valintatilassa tapahtuva klikkaus vaihtaa rivin valinnan.
	 *
	 * @param parent   lista
	 * @param convertView klikattu rivi
	 * @param position rivin paikka
	 * @param id        rivin id
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View convertView, int position, long id) {
		
		if (adapter == null)
			return;
		
		// Outside selection mode a click returns the Reference under the key "BUNDLE_MATERIAL"
		// with RESULT_OK and closes the activity. The caller must read that same key.
		if (adapter.selectionMode != true) {
			// tavallinen tapaus, klikatun materiaalin valitseminen
			// periaatteessa suljetaan oma activity
			Reference material = adapter.getItem(position);
			if (material != null) {
				Intent data = new Intent();
				data.putExtra("BUNDLE_MATERIAL", material);
				setResult(RESULT_OK, data);
				finish();
			} else {
				Toast.makeText(this, getResources().getString(R.string.error_no_material_selected), Toast.LENGTH_LONG).show();
			}
		}
		else {
			// valintatilassa
			CheckBox cb = (CheckBox) convertView.findViewById(R.id.row_selected_CB);
			if (cb != null) {
					// getView sets the checkbox tag to the row's item on every bind. In a recycled
					// row it names the item shown now.
					Reference material = (Reference) cb.getTag();
					if (material != null) {
					cb.setChecked(!cb.isChecked());
					adapter.toggleSelection(material);
				}
			}
		}
	}
	
	
	// näytetään tai piilotetaan vihje
	
	public final void setHintVisible(boolean visible) {
		
		addHintView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Takaisin-napilla määrätään result code = canceled
 	 */
	@Override
	public void onBackPressed() {
		// This must come before super.onBackPressed(), which finishes the activity. A result set
		// after finishing is not delivered.
		setResult(resultCanceled);
		super.onBackPressed();
	}
	
	/**
	 * Lopetetaan aktiviteetti siirtymäanimaatiolla.
	 */
	@Override
	public void finish() {
		super.finish();
		// overridePendingTransition only takes effect when called right after finish(), so it
		// follows super.finish().
		overridePendingTransition(R.anim.slide_activity_in_from_top,
				R.anim.slide_activity_out_to_bottom);
	}
	
	/**
	 *
	 * @param v View klikattu nappula
	 */
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
			
			case R.id.footer_buttonbar_rename_BT: {
				
				// pyydetään uutta nimeä
				
				final AlertDialog.Builder builder = new AlertDialog.Builder(this);
				
				builder.setTitle(getResources().getString(R.string.dialog_title_rename_material));
				builder.setMessage(getResources().getString(R.string.dialog_message_rename_material));
				
				// toggleSelection enables rename only for exactly one selected item, so the first
				// element is that item. With an empty selection the field starts blank.
				Reference material = (adapter.selectedItems != null && adapter.selectedItems.size()>0) ? adapter.selectedItems.getFirst() : null;
				
				// Set up the input
				final EditText input = new EditText(this);
				// Specify the type of input expected: capitalized words
				// and no suggestions
				input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS |
						InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
				input.setText(material == null ? "" : material.refName);
				// set cursor to end of the text
				input.setSelection(input.getText().length());
				builder.setView(input);
				
				// - hyväksyy uuden nimen
				builder.setPositiveButton(getResources().getString(R.string.button_save), new
						RenameMaterialListener(this, input));
				// - peruuttaa nimen muutoksen
				builder.setNegativeButton(getResources().getString(R.string.button_cancel), new
						MaterialAddCancelListener(this));
				
				// - näyttää dialogin.
				builder.show();
				
				break;
			}
			
			case R.id.footer_buttonbar_duplicate_BT: {
				
				for (Reference ref: adapter.selectedItems)
				{
					ProjectRepository repository = ProjectRepository.getInstance();
					// Null entries in the selection are skipped.
					if (ref == null)
						continue;
					
					// tallennetaan kopio uutena materiaalina
					String copyName = ProjectRepository.appContext.getResources().getString(R.string.copy_of) + ref.refName;
					AbstractDao materialDao = repository.openSession().getMaterialDao();
					Material existing = (Material) materialDao.load(null);
					Material copy = new Material();
					copy.setId(null);
					copy.setMaterialName(copyName);
					if (existing != null) {
						materialDao.update(copy);
					} else {
						materialDao.insert(copy);
					}
					copy.getId();
					copy.getMaterialName();
				}
				
				// The list is reloaded once, after all copies are stored. Leaving selection mode
				// afterwards also clears the selection.
				adapter.clear();
				adapter.addAll(ProjectRepository.getInstance().getAllMaterials());
				adapter.notifyDataSetChanged();
				
				setSelectionMode(false);
				
				break;
			}
			
			case R.id.footer_buttonbar_delete_BT: {
				
				// pyydetään käyttäjälle varmistus poistosta
				
				final AlertDialog.Builder builder = new AlertDialog.Builder(this);
				
				// Nothing is deleted here. The dialog asks for confirmation, and
				// DeleteMaterialsListener receives the answer.
				builder.setTitle(getResources().getString(R.string.dialog_title_delete_material));
				builder.setMessage(getResources().getString(R.string.dialog_message_delete_material));
				
				// - hyväksyy poiston
				builder.setPositiveButton(getResources().getString(R.string.button_ok), new
						DeleteMaterialsListener(this));
				// - peruuttaa poiston
				builder.setNegativeButton(getResources().getString(R.string.button_cancel), new
						MaterialDeleteCancelListener(this));
				
				// - näyttää dialogin.
				builder.show();
				
				break;
			}
		}
		
	}
	/**
	 * Materiaalin adapteri
	 */
	public class MaterialAdapter extends ArrayAdapter<Reference> implements View.OnClickListener {
		
		// Ovatko rivit valintatilassa ja valintaruudut näkyvissä
		public boolean selectionMode;
		
		// Valittujen materiaalien lista
		public LinkedList<Reference> selectedItems = new LinkedList<>();
		
		public MaterialAdapter(Context context, int resource, LinkedList<Reference> objects) {
			
			super(context, resource, objects);
		}

		
		
		/**
		 * Adds metal to the selection if it is absent and removes it otherwise. Null is ignored.
		 */
		public final void toggleSelection(Reference metal)
		{
			if (metal == null)
				return;
			
			// contains and remove compare with equals, so equal references count as one selection.
			if (selectedItems.contains(metal)) {
				// jos on valittujen listalla, poistetaan se sieltä
				selectedItems.remove(metal);
			} else {
				// jos ei ole valittujen listalla, merkitään valituksi
				selectedItems.add(metal);
			}

			
			// nappien tila riippuu valintojen määrästä
			int items = adapter.selectedItems == null? 0 : adapter.selectedItems.size();
			
			// Rename acts on a single item, so it is enabled only for exactly one selection.
			// Duplicate and delete accept any nonzero count.
			if (items == 0) {
				renameButton.setEnabled(false);
				duplicateButton.setEnabled(false);
				deleteButton.setEnabled(false);
			} else if (items == 1) {
				renameButton.setEnabled(true);
				duplicateButton.setEnabled(true);
				deleteButton.setEnabled(true);
			} else if (items > 1) {
				renameButton.setEnabled(false);
				duplicateButton.setEnabled(true);
				deleteButton.setEnabled(true);
			}
		}
		
		
		/**
		 * Muodostaa listan rivin.
		 *
		 * @param position rivin paikka
		 * @param separateView kierrätettävä rivi tai null
		 * @param parentView lista
		 * @return rivin view
		 */
		@Override
		public View getView(int position, View separateView, ViewGroup parentView) {
			
			// Valmistellaan rivi
			if (separateView == null) {
				// The parent is passed so its layout params apply. attachToRoot is false because
				// the ListView attaches rows itself.
				separateView = LayoutInflater.from(getContext()).inflate(R.layout.row_material, parentView, false);
			}
			
			// Muutetaan rivin nimi
			TextView name = (TextView) separateView.findViewById(R.id.row_name);
			// Rows are recycled, so every field is reset on each call. Items must not be null,
			// since .name is read without a check.
			name.setText(getItem(position).refName);
			
			// Muutetaan valinta
			CheckBox select = (CheckBox) separateView.findViewById(R.id.row_selected_CB);
			
			select.setChecked(selectedItems.contains(getItem(position)));
			
			select.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
			
			select.setTag(getItem(position));
			// Taps on the checkbox itself arrive in onClick below, not in the activity's
			// onItemClick.
			select.setOnClickListener(this);
			
			
			return separateView;
		}
		
		// valintaruudun klikkaus vaihtaa rivin valinnan
		@Override
		public void onClick(View v) {
			
			// Only the row checkbox is handled; other ids are ignored.
			switch (v.getId()) {
				
				case R.id.row_selected_CB: {
					toggleSelection((Reference) v.getTag());
					break;
				}
			}
		}
	}
	
}
