/*
 * Hosts the app's navigation. A toolbar's home button opens a navigation drawer, and a content
 * frame holds one of five screens chosen by BaseFragment.FragmentType. Drawer taps, the launching
 * intent and later intents all go through showFragment. It reuses a fragment already tagged with
 * the type's name or builds a new one with its arguments, then replaces the frame's content and
 * adds a back-stack entry. Back pops that stack until one entry remains and then closes the
 * activity. onCreateOptionsMenu captures the edit and cancel items that onTaskCompleted later
 * toggles.
 */
package ch.obralix.garnoto.ui.baseclasses;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;

import app.ui.group.BaseFragment;
import app.ui.items.ItemListFragment;
import app.ui.items.SettingsFragment;

import ch.obralix.garnoto.GarnotoApplication;
import ch.obralix.garnoto.fragments.R;

/**
 * Main screen of the application
 */
public class MainActivity extends AppCompatActivity
        implements BaseFragment.TitleListener {

    public static final int noAnimation = 0x00;

    /**
     * Null until onCreateOptionsMenu has run, together with cancelItem.
     */
    public MenuItem editItem;
    public DrawerLayout drawerLayout;
    public MenuItem cancelItem;

    @Override
    public void onTaskCompleted(boolean actionCompleted) {
        // A fragment can report completion before the menu exists, so both items are checked
        // before either is touched.
        if (null != editItem && null != cancelItem) {
            // Exactly one of the two items is shown: with actionCompleted true, edit is hidden and
            // cancel is visible, and with false the reverse holds.
            editItem.setVisible(!actionCompleted);
            cancelItem.setVisible(actionCompleted);
        }
    }

    @Override
    public void setTitle(String title) {
        // Relies on the support action bar installed from the toolbar in onCreate.
        getSupportActionBar().setTitle(title);
    }

    public void showFragment(BaseFragment.FragmentType firstFragment) {
        // A null type, for example from an intent without the extra, falls back to the profile
        // list.
        if (null == firstFragment) {
            firstFragment = BaseFragment.FragmentType.PROFILES;
        }

        // The lookup tag is the type's toString, the same tag the transaction below assigns, so a
        // type shown before is reused instead of rebuilt.
        Fragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(firstFragment.toString());
        if (null == fragment) {
            // the position of the type in its enum selects the content
            switch (firstFragment.ordinal()) {
                // If the order of FragmentType's constants changes, these case numbers must change
                // with it, or a drawer item would open a different screen.
                case 0: {
                    fragment = new ItemListFragment();
                    Bundle args = new Bundle();
                    args.putSerializable("BUNDLE_FRAGMENT_ITEMTYPE",ItemListFragment.ItemType.PROFILE);
                    args.putSerializable("BUNDLE_FRAGMENT_SHOWTYPE",ItemListFragment.GroupMode.UNGROUPED);
                    args.putSerializable("BUNDLE_FRAGMENT_USETYPE",ItemListFragment.UseType.EDIT);
                    fragment.setArguments(args);

                    break;
                }
                // The four list cases differ only in item type (profile or project) and grouping
                // (ungrouped or grouped); all of them use edit mode.
                case 1: {
                    fragment = new ItemListFragment();
                    Bundle args = new Bundle();
                    args.putSerializable("BUNDLE_FRAGMENT_ITEMTYPE",ItemListFragment.ItemType.PROFILE);
                    args.putSerializable("BUNDLE_FRAGMENT_SHOWTYPE",ItemListFragment.GroupMode.GROUPED);
                    args.putSerializable("BUNDLE_FRAGMENT_USETYPE",ItemListFragment.UseType.EDIT);
                    fragment.setArguments(args);
                    break;
                }
                case 2: {
                    fragment = new ItemListFragment();
                    Bundle args = new Bundle();
                    args.putSerializable("BUNDLE_FRAGMENT_ITEMTYPE",ItemListFragment.ItemType.PROJECT);
                    args.putSerializable("BUNDLE_FRAGMENT_SHOWTYPE",ItemListFragment.GroupMode.UNGROUPED);
                    args.putSerializable("BUNDLE_FRAGMENT_USETYPE",ItemListFragment.UseType.EDIT);
                    fragment.setArguments(args);
                    break;
                }
                case 3: {
                    fragment = new ItemListFragment();
                    Bundle args = new Bundle();
                    args.putSerializable("BUNDLE_FRAGMENT_ITEMTYPE",ItemListFragment.ItemType.PROJECT);
                    args.putSerializable("BUNDLE_FRAGMENT_SHOWTYPE",ItemListFragment.GroupMode.GROUPED);
                    args.putSerializable("BUNDLE_FRAGMENT_USETYPE",ItemListFragment.UseType.EDIT);
                    fragment.setArguments(args);
                    break;
                }
                case 4: {
                    // Settings still gets an empty Bundle so the line after the switch can store
                    // the type in its arguments.
                    fragment = new SettingsFragment();
                    Bundle args = new Bundle();
                    fragment.setArguments(args);
                    break;
                }
            }
            // The type is stored only on newly built fragments; a reused fragment already carries
            // it from its own creation.
            fragment.getArguments().putSerializable("SLIDINGMENU_FRAGMENTTYPE", firstFragment);
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Every call, including the first one from onCreate, adds a back-stack entry, which is why
        // onBackPressed treats a count of one as the bottom of the stack.
        ft.replace(R.id.content_frame, fragment, fragment.getArguments().getSerializable("SLIDINGMENU_FRAGMENTTYPE").toString())
                .addToBackStack(null)
                .commit();

    }



    @Override
    public void onBackPressed() {
        // For example, after Profiles then Projects the count is 2: back pops to Profiles (count
        // 1), and a second back closes the activity instead of leaving an empty content frame.
        int backstackCount = getSupportFragmentManager().getBackStackEntryCount();

        if(backstackCount == 1) {
            finish();
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        GarnotoApplication.logMessage(Log.DEBUG,"onCreate");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        NavigationView navigationDrawer = (NavigationView) findViewById(R.id.nav_view);
        // Marks profiles as the initially highlighted drawer entry.
        navigationDrawer.setCheckedItem(R.id.nav_action_draw_profile);

        navigationDrawer.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener(){
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                menuItem.setChecked(false);
                // The drawer closes before the content changes, for every item, including IDs that
                // match no case.
                drawerLayout.closeDrawers();
                switch (menuItem.getItemId()) {
                    case R.id.nav_action_draw_project:
                        showFragment(BaseFragment.FragmentType.PROJECTS);
                        break;
                    case R.id.nav_action_draw_project_unsorted:
                        showFragment(BaseFragment.FragmentType.PROJECTGROUPS);
                        break;
                    case R.id.nav_action_draw_profile:
                        showFragment(BaseFragment.FragmentType.PROFILES);
                        break;
                    case R.id.nav_action_draw_profile_unsorted:
                        showFragment(BaseFragment.FragmentType.PROFILEGROUPS);
                        break;
                    case R.id.nav_action_draw_settings:
                        showFragment(BaseFragment.FragmentType.SETTINGS);
                        break;
                }
                // Returning true marks the selection as handled even when no case matched.
                return true;
            }
        });

        // enable ActionBar app icon to behave as action to toggle nav drawer
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            // The burger icon replaces the up arrow; onOptionsItemSelected maps the home button to
            // opening the drawer.
            supportActionBar.setHomeAsUpIndicator(R.drawable.button_burger);
        }

        // A recreated activity gets its fragments and back stack back from the saved state.
        if (savedInstanceState != null) return;
        Intent callingIntent = getIntent();
        if (callingIntent != null) {
            // If the extra is absent, the null cast result makes showFragment fall back to the
            // profile list.
            showFragment((BaseFragment.FragmentType) callingIntent.getSerializableExtra("SLIDINGMENU_FRAGMENTTYPE"));
        }
        else {
            showFragment(null);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        GarnotoApplication.logMessage(Log.DEBUG,"onNewIntent");

        // A later intent switches to the type in its extra, with the same null fallback inside
        // showFragment.
        showFragment((null == intent) ? null : (BaseFragment.FragmentType) intent.getSerializableExtra("SLIDINGMENU_FRAGMENTTYPE"));
    }

    @Override
    public void onResume() {
        super.onResume();
        GarnotoApplication.logMessage(Log.DEBUG,"onResume");
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
        GarnotoApplication.logMessage(Log.DEBUG,"onResumeFragment");
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The inflated listmenu must contain action_cancel and action_edit for onTaskCompleted to
        // find them.
        getMenuInflater().inflate(R.menu.listmenu, menu);

        cancelItem = menu.findItem(R.id.action_cancel);
        editItem = menu.findItem(R.id.action_edit);

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // The drawer opens from the start edge, matching the drawer layout's start-side
                // navigation view.
                drawerLayout.openDrawer(Gravity.START);
                return true;
        }
        // Returning false leaves other items unhandled here, so the activity's fragments get a
        // chance to handle them.
        return false;
    }
}
