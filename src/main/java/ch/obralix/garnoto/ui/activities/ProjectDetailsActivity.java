/*
 * Shows a project, the Sheet passed as "BUNDLE_PROJECT", in a ProjectDetailsFragment, and lets the
 * user add profiles by swapping in an ItemListFragment in select mode. Both swaps replace the
 * container's fragment and add a back stack entry. Each one also sets which of the four bottom
 * buttons are visible: Done and Send email for the details, Cancel and Next for the list. A local
 * broadcast receiver enables Next only while items are selected, and Next broadcasts the project
 * before returning to the details. Send email runs through the storage permission flow, then saves
 * the project and starts a DataLoadTask, and every finish also starts MainActivity.
 */
package ch.obralix.garnoto.ui.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import app.data.ProjectRepository;
import app.data.Sheet;
import app.export.DataLoadTask;
import app.ui.group.BaseFragment;
import app.ui.items.ItemListFragment;
import app.ui.items.ProjectDetailsFragment;

import ch.obralix.garnoto.GarnotoApplication;
import ch.obralix.garnoto.fragments.R;
import ch.obralix.garnoto.ui.baseclasses.MainActivity;

import java.util.Date;

public class ProjectDetailsActivity extends AppCompatActivity
        implements View.OnClickListener, BaseFragment.TitleListener {

    /**
     * Looked up by tag or created in showDetailsFragment; finish and the permission result work
     * through it.
     */
    public ProjectDetailsFragment detailsFragment;
    public Sheet project;
    /**
     * Only set once the add action has run; the cancel button reads its adapter.
     */
    public ItemListFragment profilesFragment;
    public Button    nextButton;
    public Button sendEmailButton;
    /**
     * Registered in onCreate and unregistered in onDestroy; it enables Next while one or more
     * items are selected.
     */
    public BroadcastReceiver selectionReceiver;

    /**
     * Lets fragments set the action bar title through BaseFragment.TitleListener; nothing is set
     * when there is no action bar.
     */
    @Override
    public void setTitle(String title) {
        if (this.getSupportActionBar() != null)
            this.getSupportActionBar().setTitle(title);
    }

    @Override
    public void finish() {
        // Saves pending detail edits first, but only while the fragment is added.
        if (detailsFragment != null && detailsFragment.isAdded()) {
            detailsFragment.validateFields();
        }
        super.finish();

        // MainActivity is started on every path that calls finish, including onCreate when no
        // project was passed.
        Intent mainAct = new Intent(this, MainActivity.class);
        startActivity(mainAct);
        overridePendingTransition(R.anim.slide_activity_in_from_left, R.anim.slide_activity_out_to_right);
    }

    public final void showDetailsFragment() {

        // Reuses the fragment the manager holds under "FRAGMENT_PROJECT_DETAILS_TAG", otherwise
        // creates one with the project as its "BUNDLE_PROJECT" argument.
        this.detailsFragment = (ProjectDetailsFragment) this.getSupportFragmentManager().findFragmentByTag("FRAGMENT_PROJECT_DETAILS_TAG");
        if (detailsFragment == null) {
            this.detailsFragment = new ProjectDetailsFragment();
            this.detailsFragment.setArguments(new Bundle());
            this.detailsFragment.getArguments().putSerializable("BUNDLE_PROJECT", this.project);
        }

            ActionBar actionbar = this.getSupportActionBar();
            if (actionbar != null) {
                actionbar.setDisplayHomeAsUpEnabled(true);
                actionbar.setHomeButtonEnabled(false);
                actionbar.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.button_back));
            }

            // Transit fragments
            android.support.v4.app.FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_activity_in_from_top,
                    R.anim.slide_activity_out_to_bottom);
            transaction.replace(R.id.container, detailsFragment, "FRAGMENT_PROJECT_DETAILS_TAG");
            // Each call adds a back stack entry; the first call, from onCreate, gives the count of
            // 1 that onBackPressed treats as leaving the activity.
            transaction.addToBackStack(null);
            transaction.commit();

            // Details state: Done and Send email shown, Cancel and Next hidden.
            findViewById(R.id.cancel_BT).setVisibility(View.GONE);
            findViewById(R.id.done_BT).setVisibility(View.VISIBLE);
            findViewById(R.id.send_email_BT).setVisibility(View.VISIBLE);
            findViewById(R.id.next_BT).setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {

        // Close activity if user wants to go back from details fragment
        if(this.getSupportFragmentManager().getBackStackEntryCount() == 1) {
            this.finish();
        } else {
            this.getSupportFragmentManager().popBackStack();

            // Back from the selection list shows the details again, with their buttons and Up
            // arrow.
            ActionBar actionbar = this.getSupportActionBar();
            if (actionbar != null) {
                actionbar.setDisplayHomeAsUpEnabled(true);
                actionbar.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.button_back));
            }
            findViewById(R.id.cancel_BT).setVisibility(View.GONE);
            findViewById(R.id.done_BT).setVisibility(View.VISIBLE);
            findViewById(R.id.send_email_BT).setVisibility(View.VISIBLE);
            findViewById(R.id.next_BT).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.done_BT:
                // Done and Up both return to the parent on its projects section.
                Intent parent = NavUtils.getParentActivityIntent(this);
                parent.putExtra("SLIDINGMENU_FRAGMENTTYPE", BaseFragment.FragmentType.PROJECTS);
                NavUtils.navigateUpTo(this, parent);
                overridePendingTransition(R.anim.slide_activity_in_from_left, R.anim.slide_activity_out_to_right);
                break;
            case R.id.next_BT:
                // Sends the project under "ch.obralix.garnoto.nextpressed" to any local receiver
                // of that action, then returns to the details fragment.
                Intent intent = new Intent("ch.obralix.garnoto.nextpressed");
                intent.putExtra("BUNDLE_PROJECT", this.project);
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                showDetailsFragment();
                break;
            case R.id.cancel_BT:
                // Clears the selection and rebroadcasts its state when the list has an adapter,
                // then returns to the details.
                if (profilesFragment.adapter != null) {
                    profilesFragment.adapter.selectedItems.clear();
                    profilesFragment.adapter.broadcastSelectionState();
                }
                showDetailsFragment();
                break;
            case R.id.send_email_BT:
                // Runtime permissions exist from API 23 on, and request code 111 links the request
                // to onRequestPermissionsResult. On older versions the handler is called directly
                // with a granted result, since storage access is granted at install there.
                if (Build.VERSION.SDK_INT > 22) {
                    if (checkSelfPermission(Manifest.permission_group.STORAGE) !=
                            PackageManager.PERMISSION_GRANTED) {
                        // Marshmallow+ Permission APIs
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 111);
                    } else {
                        // Permission already granted
                        this.onRequestPermissionsResult(111, new String[]{Manifest.permission_group.STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
                    }
                } else {
                    // Pre-Marshmallow
                    this.onRequestPermissionsResult(111, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The action bar is set up before the layout; showDetailsFragment sets its Up indicator
        // again later.
        ActionBar actionbar = this.getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setHomeButtonEnabled(false);
        }

        setContentView(R.layout.activity_project_detail);

        this.findViewById(R.id.cancel_BT).setOnClickListener(this);
        this.findViewById(R.id.done_BT).setOnClickListener(this);
        this.nextButton = (Button) this.findViewById(R.id.next_BT);
        this.nextButton.setOnClickListener(this);
        this.sendEmailButton = (Button) this.findViewById(R.id.send_email_BT);
        this.sendEmailButton.setOnClickListener(this);

        this.project = (Sheet) this.getIntent().getSerializableExtra("BUNDLE_PROJECT");

        // Without a project the activity finishes at once, before the receiver is registered and
        // before any fragment is shown.
        if(this.project == null) {
            this.finish();
            return;
        }

        // Used to control next button according to selection of list (only active if at least one item is selected)
        if (this.selectionReceiver == null) {
            this.selectionReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Actions are matched with endsWith; the single and multiple selection actions
                    // both enable Next, and the zero-selection action disables it.
                    if (intent.getAction().endsWith("ch.obralix.garnoto.multipleitemsselected")) {
                        nextButton.setEnabled(true);
                    } else if (intent.getAction().endsWith("ch.obralix.garnoto.singleitemselected")) {
                        nextButton.setEnabled(true);
                    } else if (intent.getAction().endsWith("ch.obralix.garnoto.zeroitemsselected")) {
                        nextButton.setEnabled(false);
                    }


                }
            };
        }

        // The filter lists the same three actions the receiver checks.
        IntentFilter filter = new IntentFilter();
        filter.addAction("ch.obralix.garnoto.multipleitemsselected");
        filter.addAction("ch.obralix.garnoto.singleitemselected");
        filter.addAction("ch.obralix.garnoto.zeroitemsselected");

        LocalBroadcastManager.getInstance(this).registerReceiver(selectionReceiver, filter);

        // Shows the details first, which puts the first back stack entry in place.
        this.showDetailsFragment();
    }

    @Override
    protected void onDestroy() {
        // The counterpart of the registration in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(selectionReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        super.onOptionsItemSelected(item);

        switch(item.getItemId()) {
            case R.id.action_add:
                Bundle profilesBundle;
                // The selection list is reused by "FRAGMENT_PROFILES_TAG" if present, otherwise
                // created in select mode, grouped, listing profiles.
                this.profilesFragment = (ItemListFragment) this.getSupportFragmentManager().findFragmentByTag("FRAGMENT_PROFILES_TAG");
                if (profilesFragment == null) {
                    this.profilesFragment = new ItemListFragment();
                    profilesBundle = new Bundle();
                    profilesBundle.putSerializable("BUNDLE_FRAGMENT_USETYPE", ItemListFragment.UseType.SELECT);
                    profilesBundle.putSerializable("BUNDLE_FRAGMENT_SHOWTYPE", ItemListFragment.GroupMode.GROUPED);
                    profilesBundle.putSerializable("BUNDLE_FRAGMENT_ITEMTYPE", ItemListFragment.ItemType.PROFILE);
                    this.profilesFragment.setArguments(profilesBundle);
                }

                ActionBar actionbar = this.getSupportActionBar();
                if (actionbar != null) {
                    // The Up arrow is turned off and its indicator made transparent while the list
                    // is shown; showDetailsFragment and onBackPressed restore it.
                    actionbar.setDisplayHomeAsUpEnabled(false);
                    actionbar.setHomeButtonEnabled(false);
                    actionbar.setHomeAsUpIndicator(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
                }

                android.support.v4.app.FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_activity_in_from_bottom,
                        R.anim.slide_activity_out_to_top);
                transaction.replace(R.id.container, profilesFragment, "FRAGMENT_PROFILES_TAG");
                transaction.addToBackStack(null);
                transaction.commit();

                // List state: Cancel and Next shown, Done and Send email hidden.
                this.findViewById(R.id.cancel_BT).setVisibility(View.VISIBLE);
                this.findViewById(R.id.done_BT).setVisibility(View.GONE);
                this.findViewById(R.id.send_email_BT).setVisibility(View.GONE);
                this.findViewById(R.id.next_BT).setVisibility(View.VISIBLE);
                return true;
            case android.R.id.home:
                Intent parent = NavUtils.getParentActivityIntent(this);
                parent.putExtra("SLIDINGMENU_FRAGMENTTYPE", BaseFragment.FragmentType.PROJECTS);
                NavUtils.navigateUpTo(this, parent);
                overridePendingTransition(R.anim.slide_activity_in_from_left, R.anim.slide_activity_out_to_right);
                return true;
            default:
                // Other items are left unhandled.
                return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // If request is cancelled, the result arrays are empty
        if (requestCode == 111 && permissions.length > 0 && permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            ProjectRepository repo = ProjectRepository.getInstance();
            // Reloads the activity's project from the repository by its sheetId.
            this.project = repo.getProject(this.project.sheetId);
            if (this.detailsFragment != null) {
                // Stamps the fragment's project with the current time and saves it, keeping the
                // copy the repository returns.
                this.detailsFragment.project.createdAt = new Date();
                detailsFragment.project = repo.saveProject(detailsFragment.project);
                // DataLoadTask runs only when the fragment's fields validate, and it gets the
                // fragment plus the project reloaded by sheetId after the save.
                if (this.detailsFragment.validateFields()) {
                    this.detailsFragment.project = repo.getProject(this.detailsFragment.project.sheetId);
                    DataLoadTask task = new DataLoadTask(this.detailsFragment, this.detailsFragment.project);
                    task.execute();
                }
            }
        } else {
            String message = this.getString(R.string.permission_storage_info);
            new AlertDialog.Builder(this)
                    .setMessage(message)
                    .setNeutralButton(this.getString(R.string.button_ok), null)
                    .show();
            GarnotoApplication.logMessage(Log.DEBUG, "Showing alert dialog: " + message);
        }
    }

    @Override
    public void onTaskCompleted(boolean success) {
    }
}
