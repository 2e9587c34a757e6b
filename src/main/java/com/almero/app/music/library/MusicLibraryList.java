/*
 * Activity that shows one music-library list, chosen by the category and edit mode held in
 * mListInfo. It places exactly one fragment in R.id.list_fragment_layer: the online chart, the
 * normal list, or an edit fragment whose class depends on orientation and category. It then sets
 * up the action bar to match. Selectable edit modes only begin once the service connects:
 * startEditmode builds a CustomSelectionMenu and starts an action mode, and the menu's listeners
 * ask the fragment for selection counts and forward menu items to it. Album song lists also fill a
 * header from MediaStore, and configuration changes rebuild grid fragments and schedule menu or
 * action bar invalidations through mHandler.
 */
package com.almero.app.music.library;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Media;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.almero.app.music.R;
import com.almero.app.music.db.MusicDBInfo;
import com.almero.app.music.fragments.InterfaceMusicListFragment;
import com.almero.app.music.fragments.LibraryGridEdit;
import com.almero.app.music.fragments.LibraryListCloudEdit;
import com.almero.app.music.fragments.LibraryListEdit;
import com.almero.app.music.fragments.LibraryListNormal;
import com.almero.app.music.fragments.LibraryOnlineChart;
import com.almero.app.music.safebox.TransferService;
import com.almero.app.music.utils.MLog;
import com.almero.app.music.utils.MusicAlbumArt;
import com.almero.app.music.view.CustomSelectionMenu;

/**
 * Every lookup goes through the single fragment slot R.id.list_fragment_layer, so this activity
 * never holds more than one list fragment at a time.
 */
public class MusicLibraryList extends MusicLibraryBase {

	String mListFragmentTag = null;
	
	/**
	 * Click listener passed to the drop-down selection menu. Each click refreshes the menu with
	 * the two counts the current fragment reports from getSelectedCount, or with 0 and 0 when no
	 * list fragment is present.
	 */
	View.OnClickListener mSelectionOnclickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			InterfaceMusicListFragment interfaceFragment = getCurrentFragmentInterface();
			if(interfaceFragment != null) {
				int[] val = interfaceFragment.getSelectedCount();
				mCustomSelectionMenu.updateSelectionMenu(0, mListInfo.getEditMode(), val[0], val[1]);
			} else {
				mCustomSelectionMenu.updateSelectionMenu(0, mListInfo.getEditMode(), 0, 0);
			}
		}
	};

	/**
	 * Hands the chosen selection-menu item to the current fragment and returns its result; with no
	 * fragment it returns false, so the item is not consumed.
	 */
	PopupMenu.OnMenuItemClickListener mSelectionOnMenuItemClickListener = new PopupMenu.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(MenuItem menu) {
			boolean ret = false;
			InterfaceMusicListFragment interfaceFragment = getCurrentFragmentInterface();
			if(interfaceFragment != null) {
				ret = interfaceFragment.processOptionsMenuInFragment(menu);
			}
			return ret;
		}
	};

	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mHandler must exist before any configuration change arrives, because
        // onConfigurationChanged posts delayed messages to it.
        super.onCreate(savedInstanceState);
        
		mHandler = new MainHandler();

        setContentView(R.layout.library_list);

        setActionBar(getActionBar());
		
        // The framework restores fragments when the activity is recreated, so a fragment is built
        // here only when the slot is empty; building one anyway would discard the restored
        // fragment and its state.
        if (getFragmentManager().findFragmentById(R.id.list_fragment_layer) == null) {
			initiateFragment();
		}

		// Only album song lists get the header; displayAlbumHeaderView repeats this check itself.
		if (mListInfo.isCategory(MUSICLIB_CATEGORY_ALBUM_SONG)) {
			displayAlbumHeaderView();
		}
    }

    @Override
    protected void onRestart() {
    	super.onRestart();
    }
    
    @Override
    protected void onStart() {
		// Safe box categories start scanning before super.onStart runs.
		if(mListInfo.isSafeBoxCategory()) {
			TransferService.startSafeBoxScanning(this);
		}

    	super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);

		// Search and similarity sort screens only need their options menu rebuilt, which is posted
		// to mHandler 300 ms later instead of being done immediately.
		if (mListInfo.isSearchCategory() || mListInfo.isCategory(MUSICLIB_CATEGORY_SIMILARITY_SORT)) {
			if(mHandler != null) {
				mHandler.sendEmptyMessageDelayed(MainHandler.MAIN_EVENT_OPTIONSMENU_INVALIDATE, 300);
			}
		} else {
			if (mListInfo.isOnlineChartCategory()) {
				if (getActionBar() != null) {
					// setDisplayOptions(0) clears every action bar display flag (title, home,
					// custom view) until the delayed MAIN_EVENT_ACTIONBAR_INVALIDATE message is
					// handled 400 ms later.
					getActionBar().setDisplayOptions(0);
				}
				if (mHandler != null) {
					mHandler.sendEmptyMessageDelayed(MainHandler.MAIN_EVENT_ACTIONBAR_INVALIDATE, 400);
				}
			}
		}

		if(mListInfo.isCategory(MUSICLIB_CATEGORY_SONG)) {
			if(mListInfo.isEditableMode()) {
				// Requires a fragment tagged FRAGMENT_TAG_EDIT to exist in editable song mode.
				// Updating its arguments keeps the orientation stored in them in step with the new
				// configuration.
				Fragment f = getFragmentManager().findFragmentByTag(FRAGMENT_TAG_EDIT);
				f.getArguments().putInt(EXTRAS_KEY_ORIENTATION, getResources().getConfiguration().orientation);
			}
		}

		// Grid
		if(!mListInfo.isSearchCategory() && mListInfo.isGridCategory()) {
			// Grid categories rebuild their fragment so that getFragmentClassName can switch
			// between the grid and list edit fragments, and so that the new orientation is written
			// into the arguments. Playlist pickers in adding mode are left as they are.
			if((mListInfo.isCategory(MUSICLIB_CATEGORY_PLAYLIST) || mListInfo.isCategory(MUSICLIB_CATEGORY_UPLUSBOX_PLAYLIST)) && mListInfo.isEditMode(MUSICLIB_EDITMODE_ADDING_TO_PLAYLIST)) {
				// playlist selection for adding keeps its fragment
			} else {
				initiateFragment();
			}
		}
    }

    @Override
	protected void rebuildActionBar() {
		// Re-applies the action bar setup from the current mListInfo, for example after its mode
		// has changed.
		setActionBar(getActionBar());
	}

    /**
     * Selectable edit modes hide the normal action bar items behind a translucent background,
     * because startEditmode shows an action mode over it. Other modes choose a title by edit mode:
     * NORMAL also sets the split bar background and then falls through to use the category title
     * like REARRANGE. ADDING_TO_PLAYLIST shows the playlists label, with the cloud box label in
     * front for cloud playlists. Any other mode leaves the title empty. Search screens and rating
     * song lists show a custom view instead of the title.
     */
    protected void setActionBar(ActionBar actionbar) {
		if (actionbar == null) {
			return;
		}
		MLog.i("setActionBar");

		String szTitle = "";
		if(mListInfo.isEditSelectableMode()) {
			actionbar.setDisplayOptions(0);
			actionbar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.translucent_background)));			
		} else {
			switch(mListInfo.getEditMode()) {
			case MUSICLIB_EDITMODE_NORMAL:
				actionbar.setSplitBackgroundDrawable(getResources().getDrawable(R.drawable.pt_ab_bottom_transparent_light_holo));
				// fall through
			case MUSICLIB_EDITMODE_REARRANGE:
				szTitle = mListInfo.getTitleString(this);
				break;
			case MUSICLIB_EDITMODE_ADDING_TO_PLAYLIST:
				if(mListInfo.isCategory(MUSICLIB_CATEGORY_UPLUSBOX_PLAYLIST)) {
                	szTitle = getString(R.string.uplus_box) + getString(R.string.Playlists);
				} else {
            		szTitle = getString(R.string.Playlists);
				}
				break;
			default:
				break;
			}
			actionbar.setDisplayShowHomeEnabled(true);
			actionbar.setDisplayHomeAsUpEnabled(true);
			if (mListInfo.isSearchCategory()) {
				actionbar.setDisplayShowCustomEnabled(true);
				actionbar.setDisplayShowTitleEnabled(false);
			} else if(mListInfo.isCategory(MUSICLIB_CATEGORY_RATING_SONG)) {
				actionbar.setDisplayShowCustomEnabled(true);
				actionbar.setDisplayShowTitleEnabled(false);
				ImageView image = new ImageView(this);
				// For a rating song list the extra value holds the rating; for example an extra
				// value of 3 selects ic_title_rating_3 through getRatingDrawable.
				image.setImageResource(getRatingDrawable(Integer.valueOf(mListInfo.getExtraValue())));
				actionbar.setCustomView(image);
			} else {
				actionbar.setDisplayShowCustomEnabled(false);
				actionbar.setDisplayShowTitleEnabled(true);
				actionbar.setTitle(szTitle);				
			}
		}
	}

	/**
	 * Maps ratings 1 to 5 to their title drawables; any other value, including 0, negatives or
	 * values above 5, falls back to ic_title_rating_0.
	 */
	protected int getRatingDrawable(int rating) {
		int id;
		switch(rating) {
			case 1:
				id = R.drawable.ic_title_rating_1;
				break;
			case 2:
				id = R.drawable.ic_title_rating_2;
				break;
			case 3:
				id = R.drawable.ic_title_rating_3;
				break;
			case 4:
				id = R.drawable.ic_title_rating_4;
				break;
			case 5:
				id = R.drawable.ic_title_rating_5;
				break;
			default:
				id = R.drawable.ic_title_rating_0;
				break;
		}
		return id;
	}

    @Override
	public boolean isCurrentFragment(Fragment fragment) {
		// With a single fragment slot, any fragment asked about counts as the current one.
		return true;
	}

	/**
	 * The branches are tested in order and the first match wins. Online charts get
	 * LibraryOnlineChart under the ONLINE tag, while online search also gets LibraryOnlineChart
	 * but under the NORMAL tag. NORMAL and ADDING_TO_PLAYLIST modes get LibraryListNormal, and
	 * other editable modes get the class picked by getFragmentClassName under the EDIT tag. If
	 * nothing matches, the transaction is never committed and the slot keeps what it had.
	 * commitAllowingStateLoss lets the commit happen even after the state is saved, as can occur
	 * when this is called from onConfigurationChanged.
	 */
	public void initiateFragment() {
    	FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Fragment fragment = null;
        if(mListInfo.isOnlineChartCategory()) {
        	fragment = Fragment.instantiate(this, LibraryOnlineChart.class.getName(), getArgument(mListInfo));
            fragmentTransaction.replace(R.id.list_fragment_layer, fragment, FRAGMENT_TAG_ONLINE);
            fragmentTransaction.commitAllowingStateLoss();
        } else if(mListInfo.isOnlineSearch()) {
        	fragment = Fragment.instantiate(this, LibraryOnlineChart.class.getName(), getArgument(mListInfo));
            fragmentTransaction.replace(R.id.list_fragment_layer, fragment, FRAGMENT_TAG_NORMAL);
            fragmentTransaction.commitAllowingStateLoss();
        } else if(mListInfo.isEditMode(MUSICLIB_EDITMODE_NORMAL) || mListInfo.isEditMode(MUSICLIB_EDITMODE_ADDING_TO_PLAYLIST)) {
        	fragment = Fragment.instantiate(this, LibraryListNormal.class.getName(), getArgument(mListInfo));
            fragmentTransaction.replace(R.id.list_fragment_layer, fragment, FRAGMENT_TAG_NORMAL);
            fragmentTransaction.commitAllowingStateLoss();
        } else if (mListInfo.isEditableMode()) {
        	fragment = Fragment.instantiate(this, getFragmentClassName(), getArgument(mListInfo));
       		((InterfaceMusicListFragment)fragment).setCustomSelectionMenu(mCustomSelectionMenu);
        	fragmentTransaction.replace(R.id.list_fragment_layer, fragment, FRAGMENT_TAG_EDIT);
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

	/**
	 * Only a landscape grid category gets LibraryGridEdit; in portrait a grid category falls
	 * through to the list edit classes, where the cloud box category gets LibraryListCloudEdit and
	 * every other category gets LibraryListEdit.
	 */
	public String getFragmentClassName() {
		int orientation = getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE && mListInfo.isGridCategory()) {
			return  LibraryGridEdit.class.getName();
		} else {
			if (mListInfo.getCategoryType() == MUSICLIB_CATEGORY_CLOUD_UPLUSBOX) {
				return LibraryListCloudEdit.class.getName();
			} else {
				return LibraryListEdit.class.getName();
			}
		}
	}

	/**
	 * Each fragment receives the category info as a Parcelable plus the orientation at creation
	 * time, which onConfigurationChanged may overwrite later.
	 */
	public Bundle getArgument(LibraryCategoryInfo listInfo) {
    	Bundle arguments = new Bundle();
    	arguments.clear();
    	arguments.putParcelable(EXTRAS_KEY_LIST_INFO, listInfo);
    	arguments.putInt(EXTRAS_KEY_ORIENTATION, getResources().getConfiguration().orientation);
    	return arguments;
    }

	protected LibraryCategoryInfo getCurrentDisplayCategory() {
    	return mListInfo;
    }

	/**
	 * Returns null when the slot is empty or its fragment does not implement
	 * InterfaceMusicListFragment; otherwise returns that one fragment.
	 */
	protected InterfaceMusicListFragment getCurrentFragmentInterface() {
		InterfaceMusicListFragment[] tmp = getCurrentFragmentInterfaces(); 
		return tmp == null ? null : tmp[0];
	}

	protected InterfaceMusicListFragment[] getAllFragmentInterfaces() {
		return getCurrentFragmentInterfaces();
	}

	/**
	 * The returned array has exactly one element or is null, never empty, so callers only need a
	 * null check before reading index 0.
	 */
	protected InterfaceMusicListFragment[] getCurrentFragmentInterfaces() {
		InterfaceMusicListFragment[] returnVal = null;
		Fragment fragment = getFragmentManager().findFragmentById(R.id.list_fragment_layer);
		if(fragment != null && fragment instanceof InterfaceMusicListFragment) {
			returnVal = new InterfaceMusicListFragment[] {(InterfaceMusicListFragment) fragment};
		}
		return returnVal;
	}

	/**
	 * Selection edit modes start only after the service is bound, so they do not begin from
	 * onCreate.
	 */
	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		super.onServiceConnected(className, service);
		if (mListInfo.isEditSelectableMode()) {
			startEditmode();
		}
	}
	
	/**
	 * Order matters here: the menu is created and wired to both listeners before it is handed to
	 * the fragment and the action mode. The action mode uses this activity as its callback and
	 * shows the inflated view that holds the selection button. The menu is then seeded with the
	 * fragment's current counts, or with 0 and 0 when there is no fragment. If getSelectedCount
	 * returns null, the seeding step is skipped.
	 */
	protected void startEditmode() {
    	InterfaceMusicListFragment interfaceFragment = getCurrentFragmentInterface();
		View customView = LayoutInflater.from(this).inflate(R.layout.actionmode_menu_select, null);
        mSelectMenuBtn = (Button)customView.findViewById(R.id.selection_menu);
        mCustomSelectionMenu = new CustomSelectionMenu(this);
		mSelectionMenu = mCustomSelectionMenu.addDropDownMenu(mSelectMenuBtn, R.menu.menu_selection, mSelectionOnclickListener);
		mCustomSelectionMenu.setOnMenuItemClickListener(mSelectionOnMenuItemClickListener);
		if(interfaceFragment != null) {
			interfaceFragment.setCustomSelectionMenu(mCustomSelectionMenu);						
		}
    	ActionMode actionMode = startActionMode(MusicLibraryList.this);
        mCustomSelectionMenu.setActionMode(actionMode);
        actionMode.setCustomView(customView);  
        actionMode.getCustomView();

        if(interfaceFragment != null) {
        	int[] val = interfaceFragment.getSelectedCount();
        	if(val != null) {
        		mCustomSelectionMenu.updateSelectionMenu(0, mListInfo.getEditMode(), val[0], val[1]);				
        	}
        } else {
			mCustomSelectionMenu.updateSelectionMenu(0, mListInfo.getEditMode(), 0, 0);
        }
	}

	/**
	 * Cloud triggers are ignored by this list screen.
	 */
	@Override
	protected void triggerForCloud(Object obj, int what) {
	}

	/**
	 * Looks up the album by the _id held in the extra value and fills the title, the artist and
	 * the album art only when exactly one row matches. The header layout is made visible either
	 * way, and the cursor is closed whenever it is not null.
	 */
	private void displayAlbumHeaderView() {
        MLog.d("displayAlbumHeaderView()");
		if(mListInfo.isCategory(MUSICLIB_CATEGORY_ALBUM_SONG)) {
			LinearLayout layout = (LinearLayout)findViewById(R.id.albumHeaderLayout);
			layout.setVisibility(View.VISIBLE);
			TextView mainText = (TextView)layout.findViewById(R.id.main_text);
			TextView subText = (TextView)layout.findViewById(R.id.sub_text);
			ImageView Albumart = (ImageView)layout.findViewById(R.id.albumart);

			Cursor cursor = getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, null, 
					"_id="+mListInfo.getExtraValue(), null, null);
			
			if(cursor != null && cursor.getCount() == 1) {
				cursor.moveToFirst();
				String szAlbumTitle = MusicDBInfo.getCursorString(cursor, Media.ALBUM);
				String szArtistTitle = MusicDBInfo.getCursorString(cursor, Media.ARTIST);
				int nAlbumID = MusicDBInfo.getCursorInt(cursor, Media._ID);
				// The album art is loaded by the album _id read from the same row, not by the
				// extra value string.
				Bitmap bitmap = MusicAlbumArt.ListAlbumArt.getAlbumart(this,nAlbumID);
				mainText.setText(szAlbumTitle);
				subText.setText(szArtistTitle);
				Albumart.setImageBitmap(bitmap);
			}
			if(cursor != null) {
				cursor.close();
			}
		}
	}
}
