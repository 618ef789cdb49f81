/*
 * Dialog button handler that creates a group from the typed name. It reads the text field and
 * chooses a profile group or a project group by the ordinal of the adapter's itemType. The group
 * is stored under the adapter's current parent folder with the current time as its modification
 * date. It then has the adapter reload the parent folder and redraw.
 */
package app.ui.group;

import android.content.DialogInterface;
import android.widget.EditText;

import app.data.Entity;
import app.data.ProjectRepository;
import app.garnoto.helpers.GarnotoHelpers;
import app.ui.items.ItemListFragment;

import ch.obralix.garnoto.GarnotoApplication;
import ch.obralix.garnoto.entities.ProfileGroup;
import ch.obralix.garnoto.entities.ProjectGroup;

import java.util.Date;

import org.greenrobot.greendao.AbstractDao;

public class GroupSaveListener implements DialogInterface.OnClickListener {
    public final ItemListAdapter adapter;
    public final EditText nameInput;

    public GroupSaveListener(ItemListAdapter adapter, EditText nameInput) {
        this.adapter = adapter;
        this.nameInput = nameInput;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String name = nameInput.getText().toString();
        // An empty name saves nothing and skips the refresh, so the dialog just closes.
        if(name.length()==0)
            return;

        ProjectRepository repository = ProjectRepository.getInstance();

        ItemListFragment.ItemType itemType = adapter.itemType;
        Entity parentFolder = adapter.parentFolder;

        // A null item type is only logged at level 6. Unlike the empty-name case, the adapter is
        // still refreshed below.
        if(itemType==null) {
            GarnotoApplication.logMessage(6, "itemType was null!");
        }
        else if(itemType.ordinal()==0) {
            // profile group
            Date date = new Date();
            // Ordinal 0 is the profile-group branch. A null parentFolder means the list shows the
            // root, so the new group gets a null parent id.
            Long parentId = parentFolder != null ? parentFolder.getId() : null;
            AbstractDao profileGroupDao = repository.openSession().getProfileGroupDao();
            ProfileGroup existing = (ProfileGroup) profileGroupDao.load(null);
            ProfileGroup group = new ProfileGroup();
            group.setId(null);
            group.setProfileGroupName(name);
            group.setLastModifiedDate(date);
            group.setParentProfileGroupId(parentId);
            // Whether update or insert runs depends only on whether the load above returned a row.
            if(existing != null)
                profileGroupDao.update(group);
            else
                profileGroupDao.insert(group);
            GarnotoHelpers.toProfileGroupModel(group);
        }
        else if(itemType.ordinal()==1) {
            // project group
            Date date = new Date();
            // Ordinal 1 is the project-group branch, built the same way with the project-group
            // DAO. Any other ordinal creates nothing but still refreshes.
            Long parentId = parentFolder != null ? parentFolder.getId() : null;
            AbstractDao projectGroupDao = repository.openSession().getProjectGroupDao();
            ProjectGroup existing = (ProjectGroup) projectGroupDao.load(null);
            ProjectGroup group = new ProjectGroup();
            group.setId(null);
            group.setProjectGroupName(name);
            group.setLastModifiedDate(date);
            group.setParentProjectGroupId(parentId);
            if(existing != null)
                projectGroupDao.update(group);
            else
                projectGroupDao.insert(group);
            GarnotoHelpers.toProjectGroupModel(group);
        }

        // Reload before notify so the adapter's contents include the new group when the list
        // redraws.
        adapter.refreshParent(adapter.parentFolder);
        adapter.notifyDataSetChanged();
    }
}
