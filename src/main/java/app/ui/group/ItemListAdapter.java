/*
 * Abstract list adapter for a mixed list of folders and items, with subclasses supplying the row
 * views, titles, reloading and item activities. Rows carry a favorite checkbox and a selection
 * checkbox whose tag holds the row position. onClick uses that tag to find the entity. Selecting
 * updates selectedItems, clears selections in a folder's subfolders, and broadcasts the selection
 * count locally. Toggling the favorite stores the flag through ProjectRepository and refreshes the
 * parent. broadcastActivityTitle sends the title that matches the current selection and grouping
 * mode.
 */
package app.ui.group;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import app.data.Annotation;
import app.data.Entity;
import app.data.Folder;
import app.data.ProjectRepository;
import app.data.Selectable;
import app.data.Sheet;
import app.export.ItemTypeResolver;
import app.ui.items.ItemListFragment;

import ch.obralix.garnoto.fragments.R;

import java.util.LinkedList;

public abstract class ItemListAdapter extends ArrayAdapter<Entity> implements View.OnClickListener {
    public boolean selectionEnabled = false;
    public LayoutInflater inflater;
    /**
     * Intrinsic width of the folder drawable, measured once in the constructor.
     */
    public int folderIconWidth;
    /**
     * Entities checked through the selection checkbox, in the order they were checked.
     */
    public LinkedList<Entity> selectedItems;
    public Context context;
    public ItemListFragment.UseType selectionMode;
    public ItemListFragment.GroupMode groupMode;
    /**
     * Folder whose contents are listed. Null means the root, and the root title is then chosen.
     */
    public Folder parentFolder;
    public ItemListFragment.ItemType itemType;

    public ItemListAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        this.context = context;
        selectedItems = new LinkedList<>();
        this.inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Drawable d = context.getResources().getDrawable(R.drawable.folder);
        folderIconWidth = d.getIntrinsicWidth();
    }

    /**
     * Exactly one of three intents is sent. For example, two selected items send
     * multipleitemsselected, one sends singleitemselected and none sends zeroitemsselected.
     */
    public void broadcastSelectionState() {
        if(selectedItems.size()>1)
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ch.obralix.garnoto.multipleitemsselected"));
        else if(selectedItems.size()==1)
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ch.obralix.garnoto.singleitemselected"));
        else if(selectedItems.size()==0)
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ch.obralix.garnoto.zeroitemsselected"));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Entity item = getItem(position);

        // Folders go to getGroupView and every other entity to getItemView, so subclasses build
        // the two kinds of row separately.
        if(item.isFolder())
            return getGroupView(position, convertView, parent, inflater, item);
        else
            return getItemView(position, convertView, parent, inflater, item);
    }

    /***
     * This method uses the local broadcaster to emit the next activity title to be set 
     */
    public void broadcastActivityTitle() {
        
        String nextTitle;
        // Select mode takes priority over grouping. Only in grouped mode does parentFolder choose
        // between the root title and the parent title.
        if(selectionMode== ItemListFragment.UseType.SELECT) {
            nextTitle = getSelectTitle();
            LocalBroadcastManager.getInstance(context).sendBroadcast(
                    new Intent("ch.obralix.garnoto.changeactivitytitle").putExtra("ACTIVITYTITLE", nextTitle));
        }
        else  if(groupMode== ItemListFragment.GroupMode.GROUPED) {
            if(parentFolder==null) {
                nextTitle = getRootTitle();
                LocalBroadcastManager.getInstance(context).sendBroadcast(
                        new Intent("ch.obralix.garnoto.changeactivitytitle").putExtra("ACTIVITYTITLE", nextTitle));
            }
            else {
                nextTitle = getParentTitle();
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ch.obralix.garnoto.changeactivitytitle").putExtra("ACTIVITYTITLE", nextTitle));
            }

        }
        else {
            nextTitle = getDefaultTitle();
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ch.obralix.garnoto.changeactivitytitle").putExtra("ACTIVITYTITLE", nextTitle));
        }
    }

    public void toggleSelection(CheckBox cb) {
        // The checkbox tag must be the Integer row position set by the subclass's row view,
        // otherwise the cast fails.
        int position = (Integer)cb.getTag();
        Entity item = getItem(position);
        if(cb.isChecked()){
            selectedItems.add(item);
        }
        else if(selectedItems.contains(item)){
            selectedItems.remove(item);
        }
        // Checking or unchecking a folder also clears its subfolders from the selection, whatever
        // the box state.
        if(item.isFolder()) {
            setSubtreeChecked((Folder)item, cb.isChecked());
        }
        broadcastSelectionState();
        notifyDataSetChanged();
    }

    // auch die Unterordner mit betrachten
    public final void setSubtreeChecked(Folder folder, boolean checked) {

        // Walks every descendant folder depth-first. Each one is dropped from selectedItems and
        // has its expanded flag set to the new checkbox state; no descendant is added to the
        // selection.
        for(Folder f : folder.getSubfolders()) {
            // wenn es schon gehakt ist, dann weg damit...
            if(selectedItems.contains(f)) {
                selectedItems.remove(f);
            }
            f.setExpanded(checked);
            setSubtreeChecked(f, checked);
        }
    }

    @Override
    public void onClick(View v) {
        CheckBox cb;
        int position = (Integer)v.getTag();
        // Use the tag to get the profile object!
        final Entity item = getItem(position);
        switch(v.getId()) {
            case R.id.row_isfavorite :
                cb = (CheckBox) v;
                boolean checked = cb.isChecked();
                // A favorite checkbox only appears on Selectable entities, otherwise this cast
                // fails.
                Selectable selectable = (Selectable)item;
                selectable.setSelected(checked);

                // now change it in the database...
                ProjectRepository repository = ProjectRepository.getInstance();

                // Resolved type 0 is saved as a profile and 2 as a project. Any other type keeps
                // the new flag only in memory.
                switch (ItemTypeResolver.resolve(selectable.getType())) {
                    case 0 :
                        repository.saveProfile((Annotation)selectable);
                        break;
                    case 2 :
                        repository.saveProject((Sheet)selectable);
                        break;
                    default:
                        // do nothing
                }

                // Reloads the shown folder so the list reflects the stored flag.
                refreshParent(parentFolder);
                
                break;
            case R.id.row_selected_CB :
                cb = (CheckBox) v;
                toggleSelection(cb);
                break;

            default:
                System.out.println("");
                break;

        }

    }

    /**
     * The four title hooks are read only by broadcastActivityTitle, one for each branch.
     */
    public abstract String getParentTitle();
    public abstract String getRootTitle();
    public abstract String getDefaultTitle();
    public abstract String getSelectTitle();
    public abstract View getGroupView(int position, View convertView, ViewGroup parent, LayoutInflater inflater, Entity item);
    public abstract View getItemView(int position, View convertView, ViewGroup parent, LayoutInflater inflater, Entity item);
    /**
     * Called after a favorite change here and after a group is created in GroupSaveListener.
     */
    public abstract void refreshParent(Folder parentFolder);
    public abstract void reload();
    public abstract void startItemActivity(Activity activity, Entity item);
    public abstract void addExtras(Intent i);
}
