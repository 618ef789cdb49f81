/*
 * Shows a list of profiles or projects, flat or in folders, for either editing them or picking
 * them. The item type, group mode and use type come from the fragment arguments in onAttach. An
 * adapter for that item type is built in onCreate, views are looked up in onViewCreated, and
 * onResume registers a local broadcast receiver and reloads the list, which onPause undoes. The
 * adapter holds the current parent folder, the selection and the selection flag; this fragment
 * reads, changes and clears them. Selection broadcasts switch the footer buttons, which rename,
 * duplicate, move (through a group chooser that answers in onActivityResult), delete, or build a
 * project from complete profiles, and each of them ends edit mode.
 */
package app.ui.items;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.support.v4.content.LocalBroadcastManager;

import app.data.Annotation;
import app.data.ElementFolder;
import app.data.Entity;
import app.data.Folder;
import app.data.ProjectRepository;
import app.data.Selectable;
import app.data.Sheet;
import app.data.SheetFolder;
import app.export.ItemTypeResolver;
import app.ui.group.BaseFragment;
import app.ui.group.CancelListener;
import app.ui.group.GroupSaveListener;
import app.ui.group.ItemListAdapter;
import app.ui.layout.ProfileAdapter;
import app.ui.layout.ProjectAdapter;

import ch.obralix.garnoto.GarnotoApplication;
import ch.obralix.garnoto.fragments.R;
import ch.obralix.garnoto.ui.activities.ProfilesDrawActivity;
import ch.obralix.garnoto.ui.activities.ProjectDetailsActivity;
import ch.obralix.garnoto.ui.dialogs.ChooseGroupDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;

public class ItemListFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Filled from the arguments in onAttach and copied into the adapter by createAdapter; changing
	 * them later does not change an adapter that already exists.
	 */
	public ItemType itemType;
	public GroupMode groupType;
	public UseType useType;

	/**
	 * Set by createAdapter; stays null when itemType was null at that time.
	 */
	public ItemListAdapter adapter;
	public ListView listView;

	/**
	 * Footer buttons. The selection broadcasts handled by the receiver enable them, and
	 * setEditMode(false) disables them all again.
	 */
	public Button renameButton;
	public Button duplicateButton;
	public Button moveButton;
	public Button deleteButton;
	public Button newProjectButton;
	public Button goUpButton;
	
	/**
	 * Visible while the list shows the content of a folder rather than the root; setHintVisible
	 * reads this visibility to keep the group hints hidden inside a folder.
	 */
	public RelativeLayout goUpLayout;
	public View showRootItemsView;
	public LinearLayout footerButtonBar;
	public RelativeLayout waitScreen;
	
	/**
	 * One hint per combination of item type and group mode; setHintVisible picks which one to
	 * show.
	 */
	public View firstProfileHint;
	public View profileGroupHint;
	public View createProjectHint;
	public View projectGroupHint;
	/**
	 * Created in onCreate, registered in onResume and unregistered in onPause, so broadcasts reach
	 * it only while the fragment is resumed.
	 */
	public BroadcastReceiver receiver;

	//----------------------------------------------------------------------------------------------
	@SuppressWarnings("unused")
	public enum ItemType { PROFILE, PROJECT, }

	@SuppressWarnings("unused")
	public enum GroupMode { UNGROUPED, GROUPED, }

	@SuppressWarnings("unused")
	public enum UseType { EDIT, SELECT, }

	//----------------------------------------------------------------------------------------------
	public ItemListFragment() {
		// leave empty
	}

	//----------------------------------------------------------------------------------------------
	public final void refreshList() {
		// Needs the fragment's view to exist. The list is looked up on every call, and the adapter
		// is created here when the attempt in onCreate left it null.
		listView = (ListView) this.getView().findViewById( android.R.id.list );
		if( this.adapter == null ) createAdapter();
		this.listView.setOnItemClickListener( this );
		this.listView.setAdapter( this.adapter );
		GarnotoApplication.logMessage( Log.INFO, "refreshFragment" );
		// Reloads the current folder, or the root when parentFolder is null, so changes made
		// elsewhere show up; the hints are then judged on the reloaded rows.
		this.adapter.refreshParent( this.adapter.parentFolder );
		this.updateHints();
	}

	//----------------------------------------------------------------------------------------------
	public void setEditMode( boolean enabled ) {
		// listView is only assigned in refreshList, so until the first onResume this runs
		// initViews, which looks all views up again; the fragment's view must exist.
		if( this.listView == null ) this.initViews();

		// show info?
		if( enabled ) this.setHintVisible( false );
		else          this.updateHints();

		this.footerButtonBar.setVisibility( enabled ? View.VISIBLE : View.GONE );
		// Shown only in edit mode and only for non-project lists; in grouped mode it also needs a
		// parent folder. Example: grouped profiles at the root hide it, and the same list inside a
		// folder shows it. It stays disabled until a selection broadcast enables it.
		this.newProjectButton.setVisibility( 
				enabled && this.itemType != ItemType.PROJECT && 
				(this.groupType == GroupMode.UNGROUPED || this.adapter.parentFolder != null) 
				? View.VISIBLE : View.GONE );
		
		// Leaving edit mode disables every action button, so the next edit session starts with all
		// of them off until a selection broadcast arrives.
		if( !enabled ) {
			this.renameButton.setEnabled( false );
			this.duplicateButton.setEnabled( false );
			this.moveButton.setEnabled( false );
			this.newProjectButton.setEnabled( false );
			this.deleteButton.setEnabled( false );
		}
		
		// Go-up is disabled while editing, so the shown folder cannot change while its items are
		// selected.
		this.goUpButton.setEnabled( !enabled );
		this.listener.onTaskCompleted( enabled );

		// The adapter decides from this flag whether row taps select rows; onItemClick reads it
		// too.
		this.adapter.selectionEnabled = enabled;
		if( !enabled ) {
			// On leaving edit mode every folder row now in the adapter is collapsed, then the
			// selection is emptied and its state broadcast, so the buttons and checkboxes follow
			// the empty selection.
			for( int i = 0; i < this.adapter.getCount(); i++ ) {
				Entity node = (Entity) this.adapter.getItem(i);
				if( node.isFolder() ) ((Folder) node).setExpanded( false );
			}
			this.adapter.selectedItems.clear();
			this.adapter.broadcastSelectionState();
		}
	}

	//----------------------------------------------------------------------------------------------
	public final void updateHints() {
		// Select mode never shows hints; in any other use type the hint is shown only when the
		// adapter has no rows.
		if( this.useType == UseType.SELECT ) this.setHintVisible( false );
		else this.setHintVisible( this.adapter.isEmpty() );
	}
	
	//----------------------------------------------------------------------------------------------
	public final void setHintVisible( boolean visible ) {
		
		// At most one branch runs; a null type or mode runs none. In grouped mode the hint stays
		// hidden while goUpLayout is visible, so an empty folder shows no hint.
		if( this.itemType == ItemType.PROFILE && this.groupType == GroupMode.UNGROUPED ) {
			this.firstProfileHint.setVisibility( visible ? View.VISIBLE : View.GONE );
			
		} else if( this.itemType == ItemType.PROFILE && this.groupType == GroupMode.GROUPED ) {
			this.profileGroupHint.setVisibility( (visible && this.goUpLayout.getVisibility() != View.VISIBLE) 
					? View.VISIBLE : View.GONE );
			
		} else if( this.itemType == ItemType.PROJECT && this.groupType == GroupMode.UNGROUPED ) {
			this.createProjectHint.setVisibility( visible ? View.VISIBLE : View.GONE );
			
		} else if( this.itemType == ItemType.PROJECT && this.groupType == GroupMode.GROUPED ) {
			this.projectGroupHint.setVisibility( (visible && this.goUpLayout.getVisibility() != View.VISIBLE) 
					? View.VISIBLE : View.GONE );
		}

		// Hiding also clears the first-profile hint in every other mode, not only in the ungrouped
		// profile list.
		if( !visible ) this.firstProfileHint.setVisibility( View.GONE );
	}

	//----------------------------------------------------------------------------------------------
	public final void createAdapter() {

		// With no item type nothing is built and the adapter keeps its old value, which is null on
		// the first call; callers that check the adapter then skip their work.
		if( this.itemType == null ) {
			GarnotoApplication.logMessage( Log.ERROR, "itemType is null!" );
			return;
		}
		switch( this.itemType ) {
			case PROFILE:
				GarnotoApplication.logMessage( Log.INFO, "createListAdapterProfile" );
				this.adapter = new ProfileAdapter( this.getActivity(), 0 );
				break;

			case PROJECT:
				GarnotoApplication.logMessage( Log.INFO, "createListAdapterProject" );
				this.adapter = new ProjectAdapter( this.getActivity(), 0 );
				break;
		}
		
		// The adapter gets the same three modes as the fragment; a new adapter always starts at
		// the root.
		this.adapter.itemType = this.itemType;
		this.adapter.groupMode = this.groupType;
		this.adapter.selectionMode = this.useType;
	}

	//----------------------------------------------------------------------------------------------
	public final void initViews() {
		// Called from onViewCreated and from setEditMode; getView must be non-null here.
		if( this.adapter == null ) this.createAdapter();
		
		// "go up" layout, shown when a parent folder is set
		this.goUpLayout = (RelativeLayout) this.getView().findViewById( R.id.go_up_RL );
		// When the adapter already has a parent folder the go-up bar is shown, so the user can
		// still return to the root.
		if( this.adapter != null && this.adapter.parentFolder != null ) {
			this.goUpLayout.setVisibility( View.VISIBLE );
		}

		// pseudo group "root items" only visible in SELECT mode at root level
		this.showRootItemsView = this.getView().findViewById( R.id.showrootitems );
		// The pseudo row is a normal view wired to onClick, where it opens the ungrouped items.
		this.showRootItemsView.setOnClickListener( this );		
		// The "ungrouped items" row appears only in SELECT mode at root level. Its count is the
		// number of root profiles or root projects, as the list holds, from the repository.
		if( this.adapter != null && this.adapter.parentFolder == null && this.useType == UseType.SELECT ) {
			this.showRootItemsView.setVisibility( View.VISIBLE );
			TextView groupName = (TextView) this.getView().findViewById( R.id.row_groups_name );
			groupName.setText( this.getResources().getString( R.string.ungrouped_items ) );
			// The count is read from the repository, not from the adapter, so it matches the
			// stored root items at this moment.
			int numberOfItems = this.itemType == ItemType.PROJECT ? ProjectRepository.getInstance().listRootProjects().size()
					: ProjectRepository.getInstance().listRootProfiles().size();
			TextView groupNumberOfItems = (TextView) this.getView().findViewById( R.id.row_groups_number_of_items_TV );
			groupNumberOfItems.setText( String.valueOf( numberOfItems ) );
		}

		// the buttonbar
		this.footerButtonBar = (LinearLayout) this.getView().findViewById( R.id.footer_buttonbar );

		// the "set to parent folder Up" button
		this.goUpButton = (Button) this.getView().findViewById( R.id.go_up_BT );
		this.goUpButton.setOnClickListener( this );

		// Each footer button is looked up inside the footer bar and routed to onClick.
		this.deleteButton = (Button) this.getView().findViewById( R.id.footer_buttonbar )
				.findViewById( R.id.footer_buttonbar_delete_BT );
		this.deleteButton.setOnClickListener( this );

		this.moveButton = (Button) this.getView().findViewById( R.id.footer_buttonbar )
				.findViewById( R.id.footer_buttonbar_move_BT );
		this.moveButton.setOnClickListener( this );

		this.duplicateButton = (Button) this.getView().findViewById( R.id.footer_buttonbar )
				.findViewById( R.id.footer_buttonbar_duplicate_BT );
		this.duplicateButton.setOnClickListener( this );

		this.renameButton = (Button) this.getView().findViewById( R.id.footer_buttonbar )
				.findViewById( R.id.footer_buttonbar_rename_BT );
		this.renameButton.setOnClickListener( this );

		this.newProjectButton = (Button) this.getView().findViewById( R.id.footer_buttonbar )
				.findViewById( R.id.footer_buttonbar_newproject_BT );
		this.newProjectButton.setOnClickListener( this );

		// a wait screen, shown while an item is being opened
		this.waitScreen = (RelativeLayout) this.getView().findViewById( R.id.wait_screen );
	};

	//----------------------------------------------------------------------------------------------
	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data ) {
		// Request code 0 is the one used by the move button. RESULT_OK carries the chosen folder
		// under SELECTED_GROUP; a null folder gives a null group id, which moves the items to the
		// root.
		super.onActivityResult( requestCode, resultCode, data );
		if( resultCode == Activity.RESULT_OK && requestCode == 0 ) {
			Folder selectedFolder = (Folder) data.getSerializableExtra( "SELECTED_GROUP" );

			if( this.adapter != null ) {
				// Each selected node gets the target id as its folder or parent. Groups are
				// re-parented only when isNotSelfOrDescendant returns true for that id; otherwise
				// they keep their place.
				for( Entity node : this.adapter.selectedItems ) {
					ProjectRepository repository = ProjectRepository.getInstance();
					if( node == null ) continue;
					Long groupId = null;
					if( selectedFolder != null ) groupId = selectedFolder.getId();

					// 0: profile, 1: profile group, 2: project, 3: project group
					switch( ItemTypeResolver.resolve( node.getType() ) ) {
						case 0:
							((Annotation) node).folderId = groupId;
							break;
						case 1:
							ElementFolder profileGroup = (ElementFolder) node;
							if( repository.isNotSelfOrDescendant( profileGroup, groupId ) ) profileGroup.parentId = groupId;
							break;
						case 2:
							((Sheet) node).parentId = groupId;
							break;
						case 3:
							SheetFolder projectGroup = (SheetFolder) node;
							if( repository.isNotSelfOrDescendant( projectGroup, groupId ) ) projectGroup.parentId = groupId;
							break;
					}
					// Every non-null node goes through convertNode, whether its id changed or not.
					repository.convertNode( node );
				}
				
				// reload the list
				this.adapter.refreshParent( this.adapter.parentFolder );
				this.setEditMode( false );
			}

		} else if( resultCode == Activity.RESULT_CANCELED && requestCode == 0 ) {
			// A cancelled chooser also ends edit mode, so the move attempt leaves no selection
			// behind.
			this.setEditMode( false );
		}
	}

	//----------------------------------------------------------------------------------------------
	@Override
	public void onAttach( Activity activity ) {
		super.onAttach( activity );
		// The arguments must hold all three keys; a missing one leaves its field null, and a null
		// item type means no adapter is built.
		this.itemType = (ItemType) this.getArguments().getSerializable( "BUNDLE_FRAGMENT_ITEMTYPE" );
		this.groupType = (GroupMode) this.getArguments().getSerializable( "BUNDLE_FRAGMENT_SHOWTYPE" );
		this.useType = (UseType) this.getArguments().getSerializable( "BUNDLE_FRAGMENT_USETYPE" );
	}

	//----------------------------------------------------------------------------------------------
	@Override
	public void onClick( View view ) {
		switch( view.getId() ) {
			// Returns to the root: the go-up bar is hidden, and the pseudo row for ungrouped items
			// comes back only in select mode.
			case R.id.go_up_BT:
				// refresh the UI
				this.listView.setOnItemClickListener( this );
				this.goUpLayout.setVisibility( View.GONE );
				this.showRootItemsView.setVisibility( this.useType == UseType.SELECT ? View.VISIBLE : View.GONE );

				// set parent folder to null and reload items
				this.adapter.refreshParent( null );

				// clear selected items in "select"-list
				if( this.useType == UseType.SELECT && this.adapter != null ) {
					// In select mode the selection is emptied after leaving the folder, so no item
					// of that folder stays selected.
					this.adapter.selectedItems.clear();
					this.adapter.broadcastSelectionState();
				}
				break;

			// show the ungrouped items
			case R.id.showrootitems:
				// Shows the ungrouped items: the go-up bar appears so the user can return, and the
				// pseudo row is hidden while the adapter reloads.
				this.listView.setOnItemClickListener( this );
				this.goUpLayout.setVisibility( View.VISIBLE );
				this.showRootItemsView.setVisibility( View.GONE );
				this.adapter.reload();
				break;

			// delete the selected items
			case R.id.footer_buttonbar_delete_BT:
				// Deletion runs only from the positive button. Each selected node is loaded again
				// through its DAO by its own id field and passed to the matching repository
				// delete; afterwards the folder is reloaded and edit mode ends.
				AlertDialog.Builder adb = new AlertDialog.Builder( getActivity() );
				adb.setTitle( this.getResources().getString( R.string.dialog_title_delete_items ) );
				adb.setMessage( this.getResources().getString( R.string.dialog_message_delete_items ) );
				adb.setPositiveButton( 
						this.getResources().getString( R.string.button_delete ), 
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick( DialogInterface dialog, int which ) {
								if( adapter != null ) {
									for( Entity node : adapter.selectedItems ) {
										ProjectRepository repository = ProjectRepository.getInstance();
										switch( ItemTypeResolver.resolve( node.getType() ) ) {
											case 0:
												repository.deleteProfile( repository.openSession().getProfileDao()
														.load( ((Annotation) node).elementId ) );
												break;
											case 1:
												repository.deleteProfileGroup( repository.openSession().getProfileGroupDao()
														.load( ((ElementFolder) node).folderId ) );
												break;
											case 2:
												repository.deleteProject( repository.openSession().getProjectDao()
														.load( ((Sheet) node).sheetId ) );
												break;
											case 3:
												repository.deleteProjectGroup( repository.openSession().getProjectGroupDao()
														.load( ((SheetFolder) node).folderId ) );
												break;
										}
									}
									adapter.refreshParent( adapter.parentFolder );
									setEditMode( false );
								}
							} 
						} );
				// Cancel does nothing, so edit mode and the selection stay as they were.
				adb.setNegativeButton( 
						this.getResources().getString( R.string.button_cancel ), 
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick( DialogInterface dialog, int which ) {}
						} );
				adb.show();
				break;

			case R.id.footer_buttonbar_move_BT:
				// Moving needs a non-empty selection. The item type goes to the chooser, and
				// request code 0 ties the answer to onActivityResult; transition 0,0 turns the
				// activity animation off.
				if( this.adapter != null && this.adapter.selectedItems.size() != 0 ) {
					Intent intent = new Intent( getActivity(), ChooseGroupDialog.class );
					intent.putExtra( "BUNDLE_FRAGMENT_ITEMTYPE", this.itemType );
					this.startActivityForResult( intent, 0 );
					getActivity().overridePendingTransition( 0, 0 );
				}
				break;

			case R.id.footer_buttonbar_duplicate_BT:
				// Each copy is placed under the same parent as its original; a node without a
				// parent gives a null id, so its copy goes to the root. After the loop the folder
				// is reloaded and edit mode ends.
				if( this.adapter != null ) {
					for( Entity node : this.adapter.selectedItems ) {
						ProjectRepository repository = ProjectRepository.getInstance();
						Entity parent = node.getParent();
						Long parentId;
						if( parent != null ) parentId = parent.getId();
						else parentId = null;
						switch( ItemTypeResolver.resolve( node.getType() ) ) {
							case 0:
								repository.copyProfile( (Annotation) node, parentId, true );
								break;
							case 1:
								repository.copyProfileGroup( (ElementFolder) node, parentId );
								break;
							case 2:
								repository.copyProject( (Sheet) node, parentId );
								break;
							case 3:
								repository.copyProjectGroup( (SheetFolder) node, parentId );
								break;
						}
					}
					this.adapter.refreshParent( this.adapter.parentFolder );
					this.setEditMode( false );
				}
				break;

			case R.id.footer_buttonbar_rename_BT:
				// Only the first selected node is renamed, even with several selected; the rename
				// button is enabled only by the single-item broadcast.
				AlertDialog.Builder adb2 = new AlertDialog.Builder( getActivity() );
				adb2.setTitle( this.getResources().getString( R.string.dialog_title_enter_new_name ) );
				adb2.setMessage( this.getResources().getString( R.string.dialog_message_enter_new_name ) );
				final EditText input = new EditText( getActivity() );
				// Capitalises each word and turns off suggestions while typing the name.
				input.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS );
				adb2.setView( input );
				// A null listener only closes the dialog, so edit mode stays on after Cancel.
				adb2.setNegativeButton( 
						this.getResources().getString( R.string.button_cancel ), 
						null );
				adb2.setPositiveButton( 
						this.getResources().getString( R.string.button_ok ), 
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick( DialogInterface dialog, int which ) {
								String name = input.getText().toString();
								LinkedList<Entity> selectedItems = adapter.selectedItems;
								if( selectedItems != null && !selectedItems.isEmpty() && name != null ) {
									Entity node = adapter.selectedItems.getFirst();
									ProjectRepository repository = ProjectRepository.getInstance();
									// An empty name leaves the node unchanged, but edit mode still
									// ends below.
									if( node != null && !name.isEmpty() ) {
										switch( ItemTypeResolver.resolve( node.getType() ) ) {
											case 0:
												((Annotation) node).label = name;
												break;
											case 1:
												((ElementFolder) node).name = name;
												break;
											case 2:
												((Sheet) node).title = name;
												break;
											case 3:
												((SheetFolder) node).name = name;
												break;
										}
										repository.convertNode( node );
									}
								}
								setEditMode( false );
							} 
						} );
				adb2.show();
				break;

			case R.id.footer_buttonbar_newproject_BT:
				Sheet newProject = null;
				// Only complete profiles are used. Folders, incomplete profiles and anything in a
				// project list are skipped. If none remain, no project is created and the dialog
				// below explains that.
				if( !this.adapter.selectedItems.isEmpty() ) {
					// Local list of profiles for the new project. Example: one folder and two
					// complete profiles selected give a project built from the two profiles.
					LinkedList<Annotation> selectedItems = new LinkedList<>();
					for( Entity node : this.adapter.selectedItems ) {
						if (!node.isFolder() ){
							if (this.adapter.itemType == ItemType.PROFILE && ((Annotation)node).getComplete()){
								selectedItems.add((Annotation)node);
							}
						}
					}
					if( !selectedItems.isEmpty() ) {
						newProject = ProjectRepository.getInstance().createProjectFromProfiles( selectedItems );
					}
				}

				// On success the new project opens in its details screen with a slide animation;
				// edit mode ends in both branches.
				if( newProject != null ) {
					Intent intent = new Intent( getActivity(), ProjectDetailsActivity.class );
					intent.putExtra( "BUNDLE_PROJECT", newProject );
					getActivity().startActivity( intent );
					getActivity().overridePendingTransition( R.anim.slide_activity_in_from_right,
							R.anim.slide_activity_out_to_left );

					// open a dialog that tells that no project has been created
				} else {
					AlertDialog.Builder adb6 = new AlertDialog.Builder( getActivity() );
					adb6.setTitle( this.getResources().getString( R.string.dialog_title_no_project_created ) );
					adb6.setMessage( this.getResources().getString( R.string.dialog_message_no_project_created ) );
					adb6.setPositiveButton( this.getResources().getString( R.string.button_ok ), null );
					adb6.show();
				}
				this.setEditMode( false );
				break;
		}
	}

	//----------------------------------------------------------------------------------------------
	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		// Every onCreate builds a fresh adapter at the root, replacing any earlier one.
		this.createAdapter();

		// broadcast receiver
		this.receiver = new BroadcastReceiver() {
			@Override
			public void onReceive( Context context, Intent intent) {
				// forward to the adapter
				if( intent.getAction().equals( "ch.obralix.garnoto.nextpressed" ) ) {
					if( adapter == null ) {
						GarnotoApplication.logMessage( Log.ERROR, "adapter is null!" );
					} else {
						adapter.addExtras( intent );
					}

				} else if( intent.getAction().equals( "ch.obralix.garnoto.changeactivitytitle" ) ) {
					// The title is passed on only when a listener is set.
					String title = intent.getStringExtra( "ACTIVITYTITLE" );
					if( listener != null ) listener.setTitle( title );

				} else if( intent.getAction().equals( "ch.obralix.garnoto.isadapterempty" ) ) {
					// The adapter may have become empty or filled, so the hints are checked again.
					updateHints();
					
					// a project has changed, so reload the list
				} else if( intent.getAction().equals( "ch.obralix.garnoto.projectchanged" ) ) {
					// Only project lists reload; profile lists ignore this action.
					if( itemType == ItemType.PROJECT ) refreshList();

				} else {
					// Rename needs exactly one selected item; delete, move and duplicate need one
					// or more. Zero selected items disable all five buttons.
					if( intent.getAction().equals( "ch.obralix.garnoto.multipleitemsselected" ) ) {
						GarnotoApplication.logMessage( Log.INFO, "multiple items selected" );
						renameButton.setEnabled( false );
						deleteButton.setEnabled( true );
						moveButton.setEnabled( true );
						duplicateButton.setEnabled( true );
						// New project is allowed in flat lists, or inside a folder when every
						// selected item is a complete profile.
						newProjectButton.setEnabled( groupType == GroupMode.UNGROUPED
								|| (adapter.parentFolder != null && allItemsSelectable()) );

					} else if( intent.getAction().equals( "ch.obralix.garnoto.singleitemselected" ) ) {
						GarnotoApplication.logMessage( Log.INFO, "single item selected" );
						renameButton.setEnabled( true );
						deleteButton.setEnabled( true );
						moveButton.setEnabled( true );
						duplicateButton.setEnabled( true );
						// Same rule as for several items; a single incomplete profile inside a
						// folder leaves it off.
						newProjectButton.setEnabled( groupType == GroupMode.UNGROUPED
								|| (adapter.parentFolder != null && allItemsSelectable()) );

					} else if( intent.getAction().equals( "ch.obralix.garnoto.zeroitemsselected" ) ) {
						GarnotoApplication.logMessage( Log.INFO, "zero item selected" );
						renameButton.setEnabled( false );
						deleteButton.setEnabled( false );
						moveButton.setEnabled( false );
						duplicateButton.setEnabled( false );
						newProjectButton.setEnabled( false );
					}
				}
			}
		};
	}

	//----------------------------------------------------------------------------------------------
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		super.onCreateView( inflater, container, savedInstanceState );
		// Inflated without a parent view; the views inside are looked up later in onViewCreated
		// and initViews.
		View rootView = inflater.inflate( R.layout.activity_list_fragment, null );
		return rootView;
	}

	//----------------------------------------------------------------------------------------------
	/**
	 * Opens either a group or an item.
	 *
	 * @param list the list this item was clicked in
	 * @param view the view that was clicked
	 * @param position the position of the item in the adapter
	 * @param id the row id
	 */
	@Override
	public void onItemClick( AdapterView<?> list, View view, int position, long id ) {
		// With no adapter the tap is ignored.
		if( this.adapter == null ) return;
		
		// click on an item
		if( !this.adapter.selectionEnabled ) {
			// Outside selection a folder tap opens that folder and shows the go-up bar, and an
			// item tap outside select mode shows the wait screen and starts the item's activity.
			// An item tap in select mode falls through to toggling its checkbox.
			Entity node = (Entity) this.adapter.getItem( position );
			if( node.isFolder() ) {
				this.listView.setOnItemClickListener( this );
				this.goUpLayout.setVisibility( View.VISIBLE );
				this.showRootItemsView.setVisibility( View.GONE );
				this.adapter.refreshParent( (Folder) node );
				return;
			} else if( this.useType != UseType.SELECT ) {
				this.waitScreen.setVisibility( View.VISIBLE );
				this.adapter.startItemActivity( getActivity(), node );
				return;
			}
		}

		// in selection or edit mode
		CheckBox cb = (CheckBox) view.findViewById( R.id.row_selected_CB );
		// The checkbox is flipped first, then the adapter updates the selection from it; rows
		// without an enabled checkbox cannot be selected.
		if( cb != null && cb.isEnabled() ) {
			cb.setChecked( !cb.isChecked() );
			this.adapter.toggleSelection( cb );
		}
	}

	//----------------------------------------------------------------------------------------------
	@Override
	public boolean onOptionsItemSelected( MenuItem menuItem ) {
		switch( menuItem.getItemId() ) {
			// add a new profile or group to the list
			case R.id.action_add:
				// Adding always ends edit mode first, which clears any selection.
				this.setEditMode( false );
				Entity node = null;
				switch( this.adapter.groupMode ) {
					case UNGROUPED:
						// position of the first item that is not a group
						int position = 0;
						for( int i = 0; i < this.adapter.getCount(); i++ ) {
							if( !((Selectable) this.adapter.getItem( i )).isFolder() ) {
								position = i;
								break;
							}
						}
						ProjectRepository repository = ProjectRepository.getInstance();
						if( this.adapter.itemType == null ) {
							GarnotoApplication.logMessage( Log.ERROR, "itemType was null!" );
						} else switch( this.adapter.itemType ) {
							case PROFILE:
								Annotation profile = new Annotation();
								profile.createdAt = new Date();
								// The settings are loaded from the repository once, when no copy
								// is cached yet; the new profile takes its metric flag from them.
								if( GarnotoApplication.settings == null ) {
									GarnotoApplication.settings = ProjectRepository.getInstance().getSettings();
								}
								profile.metric = GarnotoApplication.settings.metric;
								node = repository.saveProfile( profile );
								break;

							case PROJECT:
								// A new project is built from an empty list of profiles.
								node = repository.createProjectFromProfiles( new ArrayList<Annotation>() );
								break;
						}
						if( node != null ) {
							this.adapter.insert( node, position );
							this.adapter.notifyDataSetChanged();
						}
						break;

					case GROUPED:
						// Grouped lists ask for a group name; saving and cancelling are handled by
						// listeners bound to the adapter, so node stays null in this branch.
						AlertDialog.Builder adb = new AlertDialog.Builder( this.adapter.context );
						adb.setTitle( this.adapter.context.getResources().getString( R.string.dialog_title_group_name ) );
						adb.setMessage( this.adapter.context.getResources().getString( R.string.dialog_message_group_name ) );
						EditText groupName = new EditText( this.adapter.context );
						groupName.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS );
						adb.setView( groupName );
						adb.setPositiveButton( this.adapter.context.getResources().getString( R.string.button_save ),
								new GroupSaveListener( this.adapter, groupName ) );
						adb.setNegativeButton( this.adapter.context.getResources().getString( R.string.button_cancel ),
								new CancelListener( this.adapter ) );
						adb.show();
						break;
				}

				// edit the newly created list item immediately
				if( this.type == FragmentType.PROFILES ) {
					this.setHintVisible( false );
					Intent intent = new Intent( this.getActivity(), ProfilesDrawActivity.class );
					intent.putExtra( "BUNDLE_PROFILE", (Annotation) node );
					this.getActivity().startActivity( intent );
					getActivity().overridePendingTransition( R.anim.slide_activity_in_from_right,
							R.anim.slide_activity_out_to_left );
				} else if( this.type == FragmentType.PROJECTS ) {
					Intent intent = new Intent( this.getActivity(), ProjectDetailsActivity.class );
					intent.putExtra( "BUNDLE_PROJECT", (Sheet) node );
					this.getActivity().startActivity( intent );
					getActivity().overridePendingTransition( R.anim.slide_activity_in_from_right,
							R.anim.slide_activity_out_to_left );
				}
				break;

			// open edit mode
			case R.id.action_edit:
				this.setEditMode( true );
				break;

			case R.id.action_cancel:
				this.setEditMode( false );
				break;
		}
		// Every menu item counts as handled, including ids not listed above.
		return true;
	}

	//----------------------------------------------------------------------------------------------
	@Override
	public void onPause() {
		// Paired with the registration in onResume.
		if( this.receiver != null ) {
			// unregister the receiver from the local broadcast manager
			LocalBroadcastManager.getInstance( getActivity() ).unregisterReceiver( this.receiver );
		}
		super.onPause();
	}

	//----------------------------------------------------------------------------------------------
	@Override
	public void onResume() {
		super.onResume();

		// broadcast receiver
		if( this.receiver != null ) {
			IntentFilter intentFilter = new IntentFilter( "ch.obralix.garnoto.nextpressed" );
			intentFilter.addAction( "ch.obralix.garnoto.changeactivitytitle" ); // set the activity title
			intentFilter.addAction( "ch.obralix.garnoto.multipleitemsselected" ); // change button states
			intentFilter.addAction( "ch.obralix.garnoto.singleitemselected" );
			intentFilter.addAction( "ch.obralix.garnoto.zeroitemsselected" );
			intentFilter.addAction( "ch.obralix.garnoto.isadapterempty" );
			intentFilter.addAction( "ch.obralix.garnoto.projectchanged" ); // project adapter needs update
			LocalBroadcastManager.getInstance( getActivity() ).registerReceiver( this.receiver, intentFilter );
		}

		// reload list
		this.waitScreen.setVisibility( View.GONE );
		this.refreshList();
	}

	//----------------------------------------------------------------------------------------------
	@Override
	public void onStop() {
		// Stopping ends edit mode, so the fragment returns in view mode with no selection.
		this.setEditMode( false );
		super.onStop();
	}

	//----------------------------------------------------------------------------------------------
	/**
	 * Looks up the hint views and initializes the remaining views.
	 *
	 * @param view the root-view
	 * @param savedInstanceState the saved state
	 */
	@Override
	public void onViewCreated( View view, Bundle savedInstanceState ) {
		super.onViewCreated( view, savedInstanceState );

		// the hints
		this.firstProfileHint = view.findViewById( R.id.hint_draw_first_profile );
		this.profileGroupHint = view.findViewById( R.id.hint_create_profile_group );
		this.createProjectHint = view.findViewById( R.id.hint_create_project );
		this.projectGroupHint = view.findViewById(  R.id.hint_create_project_group );

		this.initViews();
	}

	//----------------------------------------------------------------------------------------------
	public final boolean allItemsSelectable() {
		// False when there is no adapter or the list holds projects. An empty selection gives
		// true. A copy of the selection is iterated; a selected folder gives false, and each other
		// selected node is cast to a profile.
		if( this.adapter == null || this.itemType != ItemType.PROFILE ) return false;
		
		// check if all profiles are complete
		for( Entity node : new LinkedList<Entity>( this.adapter.selectedItems ) ) {
			if( node.isFolder() || !((Annotation) node).getComplete() ) return false;
		}
		return true;
	}
}
