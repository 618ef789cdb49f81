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

import app.data.Annotation;
import app.data.ElementFolder;
import app.data.Entity;
import app.data.Folder;
import app.data.ProjectRepository;
import app.data.Sheet;
import app.ui.group.ItemListAdapter;
import app.ui.items.ItemListFragment;

import ch.obralix.garnoto.GarnotoApplication;
import ch.obralix.garnoto.entities.DaoSession;
import ch.obralix.garnoto.entities.ProfileGroup;
import ch.obralix.garnoto.entities.ProfileGroupDao;
import ch.obralix.garnoto.entities.Project;
import ch.obralix.garnoto.entities.ProjectItem;
import ch.obralix.garnoto.fragments.R;
import ch.obralix.garnoto.ui.activities.ProfilesPreviewActivity;

import app.garnoto.helpers.GarnotoHelpers;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.query.QueryBuilder;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Adapter to show profiles and profileGroups
 */
@SuppressLint("ViewConstructor")
public class ProfileAdapter extends ItemListAdapter {

    /**
     * Width of the image of the folder
     */
    public int folderWidth;

    /**
     * Creates a new adapter for the profile groups and profiles
     *
     * @param context   context
     * @param groupMode group mode
     */
    public ProfileAdapter(Context context, int groupMode) {
        super(context, groupMode);
        // The folder drawable's intrinsic width is the indent for one tree level in getGroupView.
        folderWidth = context.getResources().getDrawable(R.drawable.folder).getIntrinsicWidth();
        itemType = ItemListFragment.ItemType.PROFILE;
    }

    /**
     * @return the parent title of the parent folder
     */
    @Override
    public String getParentTitle() {
        // Null at the root level, where no parent folder is set.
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
        return context.getResources().getString(R.string.activity_title_profile_groups);
    }

    /**
     * @return the title of the default
     */
    @Override
    public String getDefaultTitle() {
        return context.getResources().getString(R.string.activity_title_draw_profile);
    }

    /**
     * @return The title of the select activity
     */
    @Override
    public String getSelectTitle() {
        return context.getResources().getString(R.string.activity_title_choose_profiles);
    }

    /**
     * After the next button is pressed, a new ProjectItem is created
     * with the copy of the profile and collected in a project.
     *
     * @param intent intent with the nextpressed action and bundle with the project
     */
    @Override
    public void addExtras(Intent intent) {
        // Only the "ch.obralix.garnoto.nextpressed" action adds anything. Any other action, or a
        // missing "BUNDLE_PROJECT" extra, leaves everything unchanged.
        if (intent.getAction().equals("ch.obralix.garnoto.nextpressed")) {
            Sheet p = (Sheet) intent.getSerializableExtra("BUNDLE_PROJECT");
            if (p != null) {
                for (Entity e : selectedItems) {
                    // Containers in the selection are skipped, so only profiles become project
                    // items.
                    if (!e.isFolder()) {
                        Annotation o = (Annotation) e;
                        // copy the profile and use the copy
                        ProjectRepository repo = ProjectRepository.getInstance();
                        // The new project item points at the copy's elementId, not at the original
                        // profile. The copy is given the original's folderId.
                        Annotation cp = repo.copyProfile(o, o.folderId, false);
                        Date date = new Date();
                        Long projectId = p.sheetId;
                        Long profileId = cp.elementId;

                        // store a new ProjectItem for the copied profile
                        DaoSession session = ProjectRepository.getInstance().openSession();
                        AbstractDao projectItemDao = session.getProjectItemDao();
                        ProjectItem existing = (ProjectItem) projectItemDao.load(null);
                        // Each selected profile gets a fresh item with a null id. Only the added
                        // date, the project id and, when present, the profile id are filled; the
                        // other fields stay null.
                        ProjectItem projectItem = new ProjectItem();
                        projectItem.setId(null);
                        projectItem.setAddedDate(date);
                        projectItem.setLength(null);
                        projectItem.setMaterial(null);
                        projectItem.setQuantity(null);
                        projectItem.setThickness(null);
                        projectItem.setProjectId(projectId);
                        projectItem.setColor(null);
                        // If the copy has no elementId, the item is stored without a profile id.
                        if (profileId != null) {
                            projectItem.setProfileId(profileId);
                        }
                        if (existing != null) {
                            projectItemDao.update(projectItem);
                        } else {
                            projectItemDao.insert(projectItem);
                        }
                        // Called only after the item has been stored by update or insert.
                        GarnotoHelpers.toProjectItemModel(projectItem);

                        // refresh the project the item was added to
                        AbstractDao projectDao = session.getProjectDao();
                        // A project id that loads nothing is skipped; only a loaded project is
                        // refreshed.
                        Project project = (Project) projectDao.load(projectId);
                        if (project != null) {
                            projectDao.refresh(project);
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears the list and the selection, then reloads according to groupMode. OFF lists all root
     * profiles. MEMORY with a null folder loads the whole group tree in the background; otherwise
     * it shows the stored contents of the given folder.
     */
    @Override
    public void refreshParent(Folder parentFolder) {
        GarnotoApplication.logMessage(4, "reload Data requested");
        clear();
        selectedItems.clear();
        switch (groupMode) {
            case UNGROUPED:
                // pick all root profiles
                addAll(ProjectRepository.getInstance().listRootProfiles());
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ch.obralix.garnoto.isadapterempty"));
                break;
            case GROUPED:
                // At the root, the list stays empty until onPostExecute runs. The
                // broadcastActivityTitle and notifyDataSetChanged calls at the end of this method
                // run before the background load finishes.
                if (parentFolder == null) {
                    this.parentFolder = null;
                    // LoadData from async task
                    new AsyncTask<Void, Void, List<ElementFolder>>() {
                        // Runs on a worker thread and does not touch the adapter; the result is
                        // handed to onPostExecute.
                        @Override
                        public List<ElementFolder> doInBackground(Void... voids) {
                            ProjectRepository repo = ProjectRepository.getInstance();
                            DaoSession dao = repo.openSession();
                            ProfileGroupDao profileGroupDao = dao.getProfileGroupDao();
                            List<ElementFolder> latestLevel = new LinkedList<>();

                            // root profile groups (without a parent group)
                            QueryBuilder builder = profileGroupDao.queryBuilder();
                            builder.orderDesc(ProfileGroupDao.Properties.LastModifiedDate);
                            builder.orderDesc(ProfileGroupDao.Properties.ProfileGroupName);
                            builder.where(ProfileGroupDao.Properties.ParentProfileGroupId.isNull());
                            List<ProfileGroup> children = (List<ProfileGroup>) builder.build().list();
                            for (ProfileGroup child : children) {
                                latestLevel.add(GarnotoHelpers.toProfileGroupModel(child));
                            }

                            List<ElementFolder> collectedElements = new LinkedList<>();
                            for (ElementFolder e : latestLevel) {
                                // Root groups are level 0. getGroupView multiplies order by
                                // folderWidth, so order 2 with a 48 px folder icon gives 96 px of
                                // left padding.
                                e.order = 0;
                                collectedElements.add(e);
                                // Each root group is added before the flattenTree result for its
                                // subfolders, so those entries follow it in the list.
                                collectedElements.addAll((List) repo.flattenTree(e.subfolders, 0));
                            }
                            return collectedElements;
                        }

                        // Runs on the UI thread once doInBackground has returned.
                        @Override
                        public void onPostExecute(List<ElementFolder> loadedData) {
                            super.onPostExecute(loadedData);
                            GarnotoApplication.logMessage(4, "ProfileGroup Data reloaded");
                            // A group opened meanwhile keeps its items. Cleared again because items
                            // may have been added after refreshParent returned, for example by an
                            // overlapping refresh. Without this they would appear twice.
                            if (ProfileAdapter.this.parentFolder != null) return;
                            clear();
                            addAll(loadedData);
                            // The isadapterempty intent is built only after addAll, so it follows
                            // the new contents.
                            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ch.obralix.garnoto.isadapterempty"));
                        }
                    }.execute();
                } else {
                    // The folder is looked up again by id instead of using the passed object, so
                    // the rows show stored data. If the lookup gives null, parentFolder becomes
                    // null and the list stays empty with no isadapterempty intent.
                    this.parentFolder = ProjectRepository.getInstance().getProfileGroup(parentFolder.getId());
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
     * @param position position in the list
     * @param view     recycled view, may be null
     * @param parent   parent view
     * @param inflater layoutinflater
     * @param element  element to show
     * @return a view for the group row
     */
    @Override
    public View getGroupView(int position, View view, ViewGroup parent, LayoutInflater inflater, Entity element) {
        ProfileViewHolder viewHolder = null;
        ElementFolder pg = (ElementFolder) element;

        // A recycled view is kept only if its holder is a group row. An item row uses another
        // layout and lacks the group views, so it is inflated anew. Every view passed in must
        // carry a ProfileViewHolder tag.
        if (view == null || !((ProfileViewHolder) view.getTag()).isGroupRow) {
            view = inflater.inflate(R.layout.row_groups, parent, false);
            viewHolder = new ProfileViewHolder();
            view.setTag(viewHolder);
            viewHolder.isGroupRow = true;
            viewHolder.folderIcon = view.findViewById(R.id.row_groups_folder_IV);
            viewHolder.nameText = view.findViewById(R.id.row_groups_name);
            viewHolder.itemCountText = view.findViewById(R.id.row_groups_number_of_items_TV);
            viewHolder.nextIcon = view.findViewById(R.id.row_groups_next_IV);
            viewHolder.selectedCheck = view.findViewById(R.id.row_selected_CB);
        }
        // Reached only when the recycled view was kept; its holder comes from the tag.
        if (viewHolder == null) {
            viewHolder = (ProfileViewHolder) view.getTag();
        }

        // indent the folder according to its level
        viewHolder.folderIcon.setPadding(pg.order * folderWidth, viewHolder.folderIcon.getPaddingTop(),
                viewHolder.folderIcon.getPaddingRight(), viewHolder.folderIcon.getPaddingBottom());
        viewHolder.nameText.setText(pg.name);
        // The count is the size of pg.elements.
        String s = String.valueOf(pg.elements.size());
        viewHolder.itemCountText.setText(s);

        if (selectionEnabled) {
            // Next Folder icon should not be visible
            viewHolder.nextIcon.setVisibility(View.GONE);
            // Checkbox should be visible
            viewHolder.selectedCheck.setVisibility(View.VISIBLE);
            // it should not be possible to select parent folder (when expanded)
            viewHolder.selectedCheck.setEnabled(!pg.expanded);
            // The position tag lets this adapter, as shared listener, match a click to its row.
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
     * @param position position in the list
     * @param view     recycled view, may be null
     * @param parent   parent view
     * @param inflater layoutinflater
     * @param element  element to show
     * @return a view for the item row
     */
    @Override
    public View getItemView(int position, View view, ViewGroup parent, LayoutInflater inflater, Entity element) {
        ProfileViewHolder viewHolder = null;
        Annotation item = (Annotation) element;

        // The reverse of the group-row test: a recycled group row is replaced by an inflated
        // profile row.
        if (view == null || ((ProfileViewHolder) view.getTag()).isGroupRow) {
            view = inflater.inflate(R.layout.row_profiles, parent, false);
            viewHolder = new ProfileViewHolder();
            viewHolder.isGroupRow = false;
            view.setTag(viewHolder);
            viewHolder.nameText = view.findViewById(R.id.row_name);
            viewHolder.dateText = view.findViewById(R.id.row_last_modified_date);
            viewHolder.favoriteCheck = view.findViewById(R.id.row_isfavorite);
            viewHolder.selectedCheck = view.findViewById(R.id.row_selected_CB);
            viewHolder.incompleteText = view.findViewById(R.id.row_incomplete_TV);
            viewHolder.thumbnailImage = view.findViewById(R.id.row_thumbnail);

        }

        if (viewHolder == null) {
            viewHolder = (ProfileViewHolder) view.getTag();
        }

        // load image thumbnail
        File destFilename = GarnotoHelpers.getCachedImageFile(context, item.elementId, false);
        String imgPath = destFilename.toString();
        // The placeholder is set first, so a recycled row never keeps the previous row's thumbnail
        // when this profile has no cached file.
        viewHolder.thumbnailImage.setImageDrawable(context.getResources().getDrawable(R.drawable.no_thumbnail));
        File imgFile = new File(imgPath);
        if (imgFile.exists()) {
            ImageLoader.getInstance().displayImage("file://" + imgPath, viewHolder.thumbnailImage, GarnotoApplication.createDisplayOptions(), new SimpleImageLoadingListener());
        }

        // name of the Profile
        viewHolder.nameText.setText(item.label != null ?
                item.label
                : context.getResources().getString(R.string.unnamed_profile));

        // last modified date
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
        if (item.modifiedAt != null) {
            viewHolder.dateText.setText(df.format(item.modifiedAt));
        } else {
            viewHolder.dateText.setText("");
        }

        // There are three modes. In selection mode every row can be checked. In SELECT mode only
        // complete profiles can be checked. Otherwise the favorite box is shown instead.
        if (selectionEnabled) {
            // favorite Checkbox is hidden
            viewHolder.favoriteCheck.setVisibility(View.INVISIBLE);
            // Checkbox should be visible and do show if item is selected
            viewHolder.selectedCheck.setVisibility(View.VISIBLE);
            viewHolder.selectedCheck.setTag(position);
            viewHolder.selectedCheck.setOnClickListener(this);
            viewHolder.selectedCheck.setChecked(selectedItems.contains(element));
            // In all three modes, the incomplete label is visible exactly when getComplete() is
            // false.
            viewHolder.incompleteText.setVisibility(item.getComplete() ? View.INVISIBLE : View.VISIBLE);
        } else if (selectionMode == ItemListFragment.UseType.SELECT) {
            // favorite Checkbox is hidden
            viewHolder.favoriteCheck.setVisibility(View.INVISIBLE);

            viewHolder.incompleteText.setVisibility(item.getComplete() ? View.INVISIBLE : View.VISIBLE);
            // Checkbox should be visible and do show if item is selected
            viewHolder.selectedCheck.setVisibility(View.VISIBLE);
            viewHolder.selectedCheck.setTag(position);
            viewHolder.selectedCheck.setOnClickListener(this);
            // Incomplete profiles show a checkbox that cannot be checked.
            viewHolder.selectedCheck.setEnabled(item.getComplete());
            viewHolder.selectedCheck.setChecked(selectedItems.contains(element));
        } else {
            // Checkbox should be not visible
            viewHolder.selectedCheck.setVisibility(View.INVISIBLE);
            // favorite Checkbox should be visible and has state selected
            viewHolder.favoriteCheck.setVisibility(View.VISIBLE);
            // The favorite box mirrors item.selected and uses this adapter as click listener, with
            // the position as tag.
            viewHolder.favoriteCheck.setChecked(item.selected);
            viewHolder.favoriteCheck.setTag(position);
            viewHolder.favoriteCheck.setOnClickListener(this);
            viewHolder.incompleteText.setVisibility(item.getComplete() ? View.INVISIBLE : View.VISIBLE);
        }
        return view;
    }

    /**
     * Unlike refreshParent, this lists root profiles whatever groupMode is and leaves parentFolder
     * unchanged.
     */
    @Override
    public void reload() {
        clear();
        selectedItems.clear();
        addAll(ProjectRepository.getInstance().listRootProfiles());
        notifyDataSetChanged();
        broadcastActivityTitle();
    }

    /**
     * @param activity activity which start the item
     * @param element  element to start
     */
    @Override
    public void startItemActivity(Activity activity, Entity element) {
        Intent intent = new Intent(activity, ProfilesPreviewActivity.class);
        // The element is sent as "BUNDLE_PROFILE"; an element that is not an Annotation throws
        // ClassCastException here.
        intent.putExtra("BUNDLE_PROFILE", (Annotation) element);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.slide_activity_in_from_right, R.anim.slide_activity_out_to_left);
    }

    /**
     * ViewHolder pattern for the 2 available rows in th listview, can be a groupRow or an itemRow
     */
    public class ProfileViewHolder {
        // if the row is a group row or item row
        public boolean isGroupRow;

        // group row
        public ImageView folderIcon;

        // group row and item row
        public TextView nameText;
        public CheckBox selectedCheck;

        // item row
        public TextView dateText;
        /**
         * Item-row views only. A group-row holder leaves dateText, thumbnailImage, favoriteCheck
         * and incompleteText null.
         */
        public ImageView thumbnailImage;
        public CheckBox favoriteCheck;
        // group row
        public ImageView nextIcon;
        /**
         * Group-row views only. An item-row holder leaves folderIcon, nextIcon and itemCountText
         * null.
         */
        public TextView itemCountText;
        // item row
        public TextView incompleteText;

    }
}
