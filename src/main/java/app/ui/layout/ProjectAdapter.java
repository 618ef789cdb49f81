package app.ui.layout;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import app.data.Entity;
import app.data.Folder;
import app.data.ProjectRepository;
import app.data.Sheet;
import app.data.SheetFolder;
import app.ui.group.ItemListAdapter;
import app.ui.items.ItemListFragment;

import ch.obralix.garnoto.GarnotoApplication;
import ch.obralix.garnoto.entities.DaoSession;
import ch.obralix.garnoto.entities.ProjectGroup;
import ch.obralix.garnoto.entities.ProjectGroupDao;
import ch.obralix.garnoto.fragments.R;
import ch.obralix.garnoto.ui.activities.ProjectDetailsActivity;

import app.garnoto.helpers.GarnotoHelpers;

import org.greenrobot.greendao.query.QueryBuilder;

import java.text.DateFormat;
import java.util.LinkedList;
import java.util.List;

/**
 * Adapter for project groups and projects. It matches ProfileAdapter, except that group indent is
 * computed from the number of ancestors.
 */
@SuppressLint("ViewConstructor")
public class ProjectAdapter extends ItemListAdapter {
    public ProjectAdapter(Context context, int groupMode) {
        super(context, groupMode);
        itemType = ItemListFragment.ItemType.PROJECT;
    }

    /**
     * @return the parent title of the parent folder
     */
    @Override
    public String getParentTitle() {
        if (parentFolder == null) {
            return null;
        } else {
            return parentFolder.getName();
        }
    }

    /**
     * @return The root title of the list
     */
    @Override
    public String getRootTitle() {
        return context.getResources().getString(R.string.activity_title_projectgroups);
    }

    /**
     * @return the title of the default
     */
    @Override
    public String getDefaultTitle() {
        return context.getResources().getString(R.string.activity_title_create_project);
    }

    /**
     * There is no select title for projects
     *
     * @return null
     */
    @Override
    public String getSelectTitle() {
        // Projects have no select title, so callers receive null.
        return null;
    }

    /**
     * Reloads the list for the given parent folder
     *
     * @param parentFolder new parent folder to show
     */
    @Override
    public void refreshParent(Folder parentFolder) {
        GarnotoApplication.logMessage(4, "reload Data requested");
        clear();
        selectedItems.clear();
        switch (groupMode) {
            case UNGROUPED:
                // pick all root projects
                addAll(ProjectRepository.getInstance().listRootProjects());
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ch.obralix.garnoto.isadapterempty"));
                break;
            case GROUPED:
                // At the root, the list stays empty until onPostExecute runs. The
                // broadcastActivityTitle and notifyDataSetChanged calls below run before the
                // background load finishes.
                if (parentFolder == null) {
                    this.parentFolder = null;
                    // LoadData from async task
                    new AsyncTask<Void, Void, List<SheetFolder>>() {
                        // Runs on a worker thread and does not touch the adapter; the result goes
                        // to onPostExecute.
                        @Override
                        public List<SheetFolder> doInBackground(Void... voids) {
                            ProjectRepository repo = ProjectRepository.getInstance();
                            DaoSession dao = repo.openSession();
                            ProjectGroupDao profileGroupDao = dao.getProjectGroupDao();
                            List<SheetFolder> latestLevel = new LinkedList<>();

                            // root project groups (without a parent group)
                            QueryBuilder builder = profileGroupDao.queryBuilder();
                            builder.orderDesc(ProjectGroupDao.Properties.LastModifiedDate);
                            builder.orderDesc(ProjectGroupDao.Properties.ProjectGroupName);
                            builder.where(ProjectGroupDao.Properties.ParentProjectGroupId.isNull());
                            List<ProjectGroup> children = (List<ProjectGroup>) builder.build().list();
                            for (ProjectGroup child : children) {
                                latestLevel.add(GarnotoHelpers.toProjectGroupModel(child));
                            }

                            List<SheetFolder> collectedElements = new LinkedList<>();
                            // No order is set here; getGroupView derives the indent from getParent
                            // instead.
                            for (SheetFolder e : latestLevel) {
                                collectedElements.add(e);
                                collectedElements.addAll((List) repo.flattenTree(e.subfolders, 0));
                            }
                            return collectedElements;
                        }

                        @Override
                        public void onPostExecute(List<SheetFolder> loadedData) {
                            super.onPostExecute(loadedData);
                            GarnotoApplication.logMessage(4, "ProjectGroup data reloaded");

                            // A group opened meanwhile keeps its items. Cleared again so that items
                            // added after refreshParent returned, such as those of an overlapping
                            // refresh, are not shown twice.
                            if (ProjectAdapter.this.parentFolder != null) return;
                            clear();
                            addAll(loadedData);
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ch.obralix.garnoto.isadapterempty"));
                        }
                    }.execute();
                } else {
                    // The group is looked up again by id. A null result leaves parentFolder null
                    // and the list empty, with no isadapterempty intent.
                    this.parentFolder = ProjectRepository.getInstance().getProjectGroup(parentFolder.getId());
                    if (this.parentFolder != null) {
                        // set the loaded data the adapter
                        addAll(this.parentFolder.getElements());
                        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ch.obralix.garnoto.isadapterempty"));
                    }
                }
                break;
        }
        broadcastActivityTitle();
        notifyDataSetChanged();
    }

    /**
     * @param position position of the item in the list
     * @param view     recycled view, may be null
     * @param parent   parent of the view
     * @param inflater layoutinflater
     * @param element  element of the data in the list
     * @return return a view with the data of the project group element
     */
    @Override
    public View getGroupView(int position, View view, ViewGroup parent, LayoutInflater inflater, Entity element) {
        ProjectViewHolder viewHolder = null;

        SheetFolder pg = (SheetFolder) element;

        // A recycled item row is replaced, because it lacks the group views. Every view passed in
        // must carry a ProjectViewHolder tag.
        if (view == null || !((ProjectViewHolder) view.getTag()).isGroupRow) {
            view = inflater.inflate(R.layout.row_groups, parent, false);
            viewHolder = new ProjectViewHolder();
            view.setTag(viewHolder);
            viewHolder.isGroupRow = true;
            viewHolder.folderIcon = view.findViewById(R.id.row_groups_folder_IV);
            viewHolder.nameText = view.findViewById(R.id.row_groups_name);
            viewHolder.itemCountText = view.findViewById(R.id.row_groups_number_of_items_TV);
            viewHolder.nextIcon = view.findViewById(R.id.row_groups_next_IV);
            viewHolder.selectedCheck = view.findViewById(R.id.row_selected_CB);
        }

        if (viewHolder == null) {
            viewHolder = (ProjectViewHolder) view.getTag();
        }

        // indent the folder by the number of its ancestors
        int depth = 0;
        Entity ancestor = pg;
        // Counts ancestors until getParent returns null. A group inside a group inside a root
        // group has depth 2, so its padding is 2 * folderIconWidth.
        while ((ancestor = ancestor.getParent()) != null) {
            depth++;
        }
        viewHolder.folderIcon.setPadding(folderIconWidth * depth, viewHolder.folderIcon.getPaddingTop(),
                viewHolder.folderIcon.getPaddingRight(), viewHolder.folderIcon.getPaddingBottom());
        viewHolder.nameText.setText(pg.name);
        // The count is the size of pg.sheets.
        String s = String.valueOf(pg.sheets.size());
        viewHolder.itemCountText.setText(s);
        if (selectionEnabled) {
            // Next Folder icon should not be visible
            viewHolder.nextIcon.setVisibility(View.GONE);
            // Checkbox should be visible
            viewHolder.selectedCheck.setVisibility(View.VISIBLE);
            // it should not be possible to select parent folder
            viewHolder.selectedCheck.setEnabled(!pg.expanded);
            viewHolder.selectedCheck.setTag(position);
            viewHolder.selectedCheck.setOnClickListener(this);
            // An expanded folder is shown checked and disabled, whether or not it is in
            // selectedItems.
            viewHolder.selectedCheck.setChecked(selectedItems.contains(element) || pg.expanded);
        } else {
            // Next Folder icon should be visible
            viewHolder.nextIcon.setVisibility(View.VISIBLE);
            // Checkbox should be not visible
            viewHolder.selectedCheck.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * @param position position of the item in the list
     * @param view     recycled view, may be null
     * @param parent   parent of the view
     * @param inflater layoutinflater
     * @param element  element of the data in the list
     * @return returns a view with the data of the project element
     */
    @Override
    public View getItemView(int position, View view, ViewGroup parent, LayoutInflater inflater, Entity element) {
        ProjectViewHolder viewHolder = null;
        Sheet item = (Sheet) element;

        // A recycled group row is replaced by an inflated project row.
        if (view == null || ((ProjectViewHolder) view.getTag()).isGroupRow) {
            view = inflater.inflate(R.layout.row_projects, parent, false);
            viewHolder = new ProjectViewHolder();
            viewHolder.isGroupRow = false;
            view.setTag(viewHolder);
            viewHolder.nameText = view.findViewById(R.id.row_name);
            viewHolder.dateText = view.findViewById(R.id.row_last_modified_date);
            viewHolder.favoriteCheck = view.findViewById(R.id.row_isfavorite);
            viewHolder.selectedCheck = view.findViewById(R.id.row_selected_CB);
        }

        if (viewHolder == null) {
            viewHolder = (ProjectViewHolder) view.getTag();
        }

        viewHolder.nameText.setText(item.title != null ?
                item.title
                : context.getResources().getString(R.string.unnamed_project));
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);

        // Project rows show the creation date; the date is empty when createdAt is null.
        if (item.createdAt != null) {
            viewHolder.dateText.setText(df.format(item.createdAt));
        } else {
            viewHolder.dateText.setText("");
        }
        // GONE removes the favorite box from the layout, where ProfileAdapter uses INVISIBLE and
        // keeps its space.
        if (selectionEnabled) {
            // favorite Checkbox should be not visible
            viewHolder.favoriteCheck.setVisibility(View.GONE);
            // Checkbox should be visible and do show if item is selected
            viewHolder.selectedCheck.setVisibility(View.VISIBLE);
            viewHolder.selectedCheck.setTag(position);
            viewHolder.selectedCheck.setOnClickListener(this);
            viewHolder.selectedCheck.setChecked(selectedItems.contains(element));
        } else {
            // Checkbox should be not visible
            viewHolder.selectedCheck.setVisibility(View.GONE);
            // favorite Checkbox should be visible and has state selected
            viewHolder.favoriteCheck.setVisibility(View.VISIBLE);
            // The favorite box mirrors item.selected and uses this adapter as click listener, with
            // the position as tag.
            viewHolder.favoriteCheck.setChecked(item.selected);
            viewHolder.favoriteCheck.setTag(position);
            viewHolder.favoriteCheck.setOnClickListener(this);
        }
        return view;
    }

    /**
     * Lists root projects whatever groupMode is and leaves parentFolder unchanged.
     */
    @Override
    public void reload() {
        clear();
        selectedItems.clear();
        addAll(ProjectRepository.getInstance().listRootProjects());
        notifyDataSetChanged();
        broadcastActivityTitle();
    }

    /**
     * @param activity activity which start the item
     * @param element  element to start
     */
    @Override
    public void startItemActivity(Activity activity, Entity element) {
        Intent intent = new Intent(activity, ProjectDetailsActivity.class);
        // "BUNDLE_PROJECT" is the same key that ProfileAdapter.addExtras reads the project from.
        intent.putExtra("BUNDLE_PROJECT", (Sheet) element);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_activity_in_from_right, R.anim.slide_activity_out_to_left);
    }

    /**
     * Nothing to do for projects
     *
     * @param intent intent with the nextpressed action
     */
    @Override
    public void addExtras(Intent intent) {

    }

    /**
     * holder pattern for the 2 available rows in the listview of the project, can be a groupRow or an itemRow
     */
    public class ProjectViewHolder {

        // if the row is a group row or item row
        public boolean isGroupRow;

        // group row
        public ImageView folderIcon;

        // group row and item row
        public TextView nameText;
        public CheckBox selectedCheck;

        // item row
        public TextView dateText;
        public CheckBox favoriteCheck;

        // group row
        public ImageView nextIcon;
        /**
         * Group-row views only. An item-row holder leaves folderIcon, nextIcon and itemCountText
         * null.
         */
        public TextView itemCountText;
    }
}
