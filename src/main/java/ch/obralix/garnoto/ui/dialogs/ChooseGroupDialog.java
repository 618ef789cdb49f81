/*
 * Lets the user pick a folder for one item type, profile or project, taken from the
 * "BUNDLE_FRAGMENT_ITEMTYPE" extra. The folders are listed in grouped, edit mode through the
 * matching adapter. Tapping a row highlights it orange and resets the previously tapped row to
 * white. The move button returns the chosen folder under "SELECTED_GROUP" with RESULT_OK, or
 * RESULT_CANCELED when nothing was tapped, and the cancel button always returns RESULT_CANCELED.
 */
package ch.obralix.garnoto.ui.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.data.ElementFolder;
import app.data.Folder;
import app.data.SheetFolder;
import app.ui.group.ItemListAdapter;
import app.ui.items.ItemListFragment;
import app.ui.layout.ProfileAdapter;
import app.ui.layout.ProjectAdapter;

import ch.obralix.garnoto.fragments.R;

public class ChooseGroupDialog extends FragmentActivity
        implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * The last highlighted row, kept so its background can be reset when another row is tapped.
     */
    public View selectedView;
    /**
     * Null until a row is tapped; the move button relies on that to decide between OK and cancel.
     */
    public Folder selectedGroup;
    public ItemListFragment.ItemType itemType;
    public ItemListFragment.GroupMode showType = ItemListFragment.GroupMode.GROUPED; //we push to this dialog only grouped lists
    public ItemListFragment.UseType useType = ItemListFragment.UseType.EDIT;

    public ItemListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState){

        super.onCreate( savedInstanceState );

        setContentView(R.layout.dialog_choose_group);
        findViewById(R.id.move_BT).setOnClickListener(this);
        findViewById(R.id.cancel_BT).setOnClickListener(this);

        Intent callingIntent = getIntent();

        itemType = (ItemListFragment.ItemType) callingIntent.getSerializableExtra("BUNDLE_FRAGMENT_ITEMTYPE");

        // Without the extra, no adapter is attached and nothing can be selected, so the move
        // button can only cancel.
        if (itemType != null) {
            if (itemType == ItemListFragment.ItemType.PROFILE) {
                adapter = new ProfileAdapter(this, R.layout.row_groups);
            } else if (itemType == ItemListFragment.ItemType.PROJECT) {
                adapter = new ProjectAdapter(this, R.layout.row_groups);
            }
            // The mode fields are assigned before refreshParent is called with the adapter's own
            // parentFolder.
            adapter.itemType = itemType;
            adapter.groupMode = showType;
            adapter.selectionMode = useType;
            adapter.refreshParent(adapter.parentFolder);

            ListView listview = (ListView) findViewById(android.R.id.list);
            listview.setOnItemClickListener(this);
            listview.setAdapter(adapter);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // On the first tap there is no previous row, so the tapped view stands in: it is painted
        // white and then immediately orange.
        if (null == selectedView){
            selectedView = view;
        }

        selectedView.setBackgroundColor(getResources().getColor(R.color.garnoto_white));
        view.setBackgroundColor(getResources().getColor(R.color.garnoto_orange));

        // Stores the folder at the tapped position for the move button.
        selectedGroup = (Folder) adapter.getItem(position);
        selectedView = view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.move_BT: {
                if (selectedGroup == null) {
                    setResult(RESULT_CANCELED);
                } else {
                    Intent data = new Intent();
                    // The stored folder is cast to the class for the item type, ElementFolder for
                    // profiles and SheetFolder for projects, so the adapter's items must be of
                    // that class.
                    if (itemType == ItemListFragment.ItemType.PROFILE) {
                        data.putExtra("SELECTED_GROUP", (ElementFolder) selectedGroup);
                    }
                    else if (itemType == ItemListFragment.ItemType.PROJECT) {
                        data.putExtra("SELECTED_GROUP", (SheetFolder) selectedGroup);
                    }
                    setResult(RESULT_OK, data);
                }
                // Both outcomes end the picker once the result is set.
                finish();
                break;
            }
            case R.id.cancel_BT: {
                setResult(RESULT_CANCELED);
                finish();
                break;
            }
        }
    }
}
