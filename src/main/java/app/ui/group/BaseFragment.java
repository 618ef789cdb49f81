/*
 * Base class for the sliding-menu fragments that supplies the host activity with a title. When
 * attached, it reads a FragmentType from its arguments under "SLIDINGMENU_FRAGMENTTYPE", requires
 * the activity to implement TitleListener, and maps the type to a title string resource. On every
 * resume it passes that title to the activity. The instance is retained across configuration
 * changes and adds options menu items.
 */
package app.ui.group;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import ch.obralix.garnoto.fragments.R;

public abstract class BaseFragment extends Fragment {

    public enum FragmentType { PROFILES, PROFILEGROUPS, PROJECTS, PROJECTGROUPS, SETTINGS }

    public String title;

    public TitleListener listener;
    public FragmentType type;

    public BaseFragment() {

        // Because the instance is retained, fields survive activity recreation, but onAttach runs
        // again for each new activity, so type, listener and title are rebound.
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Bundle extras = getArguments();
        // Arguments must be set before the fragment is attached. A missing key gives a null type.
        type = (FragmentType) extras.getSerializable("SLIDINGMENU_FRAGMENTTYPE");
        try {
            listener = (TitleListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() +
                    " must implement OnTaskCompleted interface");
        }

        // With no type, title is never assigned, and onResume then passes whatever title holds,
        // null by default.
        if(type==null)
            return;

        // Each of the five types has its own title resource, so the default branch is only a
        // fallback.
        switch(type)
            {
                case SETTINGS :
                    title = getResources().getString(R.string.activity_title_settings);
                    break;
                case PROFILES:
                    title = getResources().getString(R.string.activity_title_profiles);
                    break;
                case PROFILEGROUPS :
                    title = getResources().getString(R.string.activity_title_profilegroups);
                    break;
                case PROJECTS :
                    title = getResources().getString(R.string.activity_title_project);
                    break;
                case PROJECTGROUPS :
                    title = getResources().getString(R.string.activity_title_projectgroups);
                    break;
                default:
                    break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onAttach always runs before onResume, so listener is set by this point.
        listener.setTitle(this.title);
    }

    public interface TitleListener {
        void setTitle(String title);
        void onTaskCompleted(boolean fromBackgroundTask);
    }

}
