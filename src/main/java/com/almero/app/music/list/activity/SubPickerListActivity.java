/*
 * Folder picker screen that hosts one ListFragment in list_fragment_layer and titles its action
 * bar. It offers a single always-shown add-folder menu item, whose selection is passed to that
 * fragment. The fragment receives its page info, the current orientation and the selected category
 * through getArgument. A ComponentVisibilityControl is wired to the handler and the default bottom
 * layer, while the scroll-driven show/hide and cloud triggers do nothing here.
 */
package com.almero.app.music.list.activity;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.almero.app.music.R;
import com.almero.app.music.list.DefListCommon;
import com.almero.app.music.list.PageInfoType;
import com.almero.app.music.list.fragment.IFragmentCommon;
import com.almero.app.music.list.fragment.ListFragment;
import com.almero.app.music.utils.MLog;

public class SubPickerListActivity extends BaseListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The handler is assigned before super.onCreate, so it already exists while the superclass
        // initialises.
        mHandler = new MainHandler();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_activity_subpicker_activity);
        
        setActionBar(getActionBar());

        // After recreation the fragment manager restores the fragment itself, so a new one is
        // added only on first creation.
        if(getFragmentManager().findFragmentById(R.id.list_fragment_layer) == null)
            initiateFragment();
        
        mComponentVisibilityControl = new ComponentVisibilityControl(this, mHandler);
        mComponentVisibilityControl.setBottomView(getActivityDefaultBottomLayer());
    }


    @Override
    public Fragment getCurrentFragment() {
        Fragment[] tmp = getCurrentFragments();
        // getCurrentFragments here always returns a one-element array. This therefore yields the
        // fragment in list_fragment_layer, or null if none is attached.
        return tmp == null? null : tmp[0];
    }

    @Override
    public Fragment[] getCurrentFragments() {
        Fragment fragment = getFragmentManager().findFragmentById(R.id.list_fragment_layer);
        Fragment[] list = { fragment, };            
        return list;
    }
    
        
    @Override
    protected void triggerForCloud(Object obj, int reqCode) {
        // do nothing
    }
    

    protected void onShowHideComponentByFragmentScroll(boolean isShow) {
        // do nothing
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item id 65536 must match the case in onOptionsItemSelected.
        MenuItem item = menu.add(Menu.NONE, 65536, Menu.NONE, R.string.menu_folder_add);
        item.setIcon(R.drawable.header_ic_add_folder);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }


    public boolean onPrepareOptionsMenu(Menu menu) {
        return true;
    }   


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The cast requires the hosted fragment to implement IFragmentCommon.
        IFragmentCommon IFragment = (IFragmentCommon) getCurrentFragment();
        boolean ret = false;

        switch(item.getItemId()) {
        case 65536:
            ret = IFragment.processOptionsMenu(item);
            MLog.i("VMusicFolder", "MENU_ADD_FOLDER_NO_PICK");
            break;
        }
        return ret;
    }


    private void setActionBar(ActionBar actionbar) {
        if(actionbar != null) {
            MLog.i("setActionBar");
            actionbar.setDisplayShowHomeEnabled(false);
            actionbar.setDisplayHomeAsUpEnabled(false);
            actionbar.setTitle(getResources().getString(R.string.title_folder_picker));
        }
    }


    private void initiateFragment() {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        Bundle argument = getArgument(mPageInfo);
        Fragment fragment = Fragment.instantiate(this, ListFragment.class.getName(), argument);
        fragment.setArguments(argument);
        fragmentTransaction.replace(R.id.list_fragment_layer, fragment);
        // commitAllowingStateLoss lets the commit proceed even after state has been saved, though
        // the transaction is then not restored with that state.
        fragmentTransaction.commitAllowingStateLoss();
    }


    public Bundle getArgument(PageInfoType pageInfo) {
        Bundle argument = new Bundle();
        argument.clear();
        argument.putParcelable("com.almero.app.music.extras.listinfo", pageInfo);

        argument.putInt("com.almero.app.music.extras.orientation", this.getResources().getConfiguration().orientation);
        // If the intent lacks the selected-list extra, the ordinal of CATEGORY_SONG is used.
        argument.putInt("com.almero.app.music.extras.category.selected.list", 
                this.getIntent().getIntExtra("com.almero.app.music.extras.category.selected.list",
                        DefListCommon.CategoryType.CATEGORY_SONG.ordinal()));
        return argument;
    }                   
}
