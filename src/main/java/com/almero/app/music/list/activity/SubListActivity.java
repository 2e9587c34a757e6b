package com.almero.app.music.list.activity;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.ViewGroup;

import com.almero.app.music.R;
import com.almero.app.music.list.DefListCommon;
import com.almero.app.music.list.PageInfoType;
import com.almero.app.music.list.component.DetailedListHeaderBar;
import com.almero.app.music.list.fragment.ExpandableListFragment;
import com.almero.app.music.list.fragment.GroupGridFragment;
import com.almero.app.music.list.fragment.IMiniPlayer;
import com.almero.app.music.list.fragment.ListFragment;
import com.almero.app.music.list.fragment.ListUboxFragment;
import com.almero.app.music.list.fragment.NowplayingFragment;
import com.almero.app.music.list.fragment.SearchListFragment;
import com.almero.app.music.utils.MLog;

/**
 * One list on its own screen: the songs of a group (album, artist, genre, folder, playlist), now
 * playing, search results (ACTION_SEARCH, MEDIA_SEARCH) and the playlist picker of a home-screen
 * shortcut (ACTION_CREATE_SHORTCUT). BaseListActivity turns the intent into mPageInfo; the page's
 * category chooses the fragment. The header above the list shows the group (album, artist).
 */
public class SubListActivity extends SelectableListActivity {

    DetailedListHeaderBar mHeader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, as ComponentVisibilityControl runs on its looper.
        mHandler = new MainHandler();
        super.onCreate(savedInstanceState);
        setContentView(getMainLayout());

        ActionBar actionbar = getActionBar();
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(false);
            actionbar.setTitle(mPageInfo.getTitleString(this));
        }

        mMiniPlayer = (IMiniPlayer) getFragmentManager().findFragmentById(R.id.fragment_miniplayer);
        if (mMiniPlayer != null) {
            mMiniPlayer.setParentView(findViewById(R.id.music_mini_player));
            mMiniPlayer.setMiniPlayerCallback(this);
        }

        ViewGroup headerParent = (ViewGroup) findViewById(R.id.sublist_view_layer_parent);
        if (headerParent != null) {
            mHeader = new DetailedListHeaderBar(this, mMiniPlayer, mPageInfo, mPageInfo.getExtraValue(), headerParent);
            mHeader.update();
        }

        // After recreation the fragment manager restores the fragment, so one is added only when
        // none is there.
        if (getFragmentManager().findFragmentById(R.id.list_fragment_layer) == null) {
            initiateFragment();
        }

        mComponentVisibilityControl = new ComponentVisibilityControl(this, mHandler);
        mComponentVisibilityControl.setBottomView(getActivityDefaultBottomLayer());
        if (mMiniPlayer != null) {
            mComponentVisibilityControl.setMiniPlayer(mMiniPlayer);
        }
    }

    @Override
    protected void onDestroy() {
        mHandler.clearMessage();
        super.onDestroy();
    }

    protected int getMainLayout() {
        return R.layout.list_activity_sublist;
    }

    /**
     * The header above the list, or null for categories without one.
     */
    public DetailedListHeaderBar getHeader() {
        return mHeader;
    }

    @Override
    public Fragment getCurrentFragment() {
        return getFragmentManager().findFragmentById(R.id.list_fragment_layer);
    }

    @Override
    public Fragment[] getCurrentFragments() {
        Fragment[] list = { getCurrentFragment(), };
        return list;
    }

    @Override
    public boolean isCurrentFragment(Fragment fragment) {
        return fragment.equals(getCurrentFragment());
    }

    @Override
    protected void triggerForCloud(Object obj, int reason) {
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof ListUboxFragment) {
            ((ListUboxFragment) fragment).triggerByActivity(obj == null ? null : obj.toString(), reason);
        }
    }

    private void initiateFragment() {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        Bundle argument = new Bundle();
        argument.putParcelable("com.almero.app.music.extras.listinfo", mPageInfo);
        argument.putInt("com.almero.app.music.extras.orientation", getResources().getConfiguration().orientation);
        Fragment fragment = Fragment.instantiate(this, getFragmentClass(mPageInfo).getName(), argument);
        MLog.i("SubListActivity", "initiateFragment " + mPageInfo.getCategoryType() + " " + fragment);
        fragmentTransaction.replace(R.id.list_fragment_layer, fragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * The fragment for a page, as the tab screens choose it from the adapter type; now playing,
     * search and the cloud box have their own.
     */
    static Class<?> getFragmentClass(PageInfoType pageInfo) {
        DefListCommon.CategoryType category = pageInfo.getCategoryType();
        if (category == DefListCommon.CategoryType.CATEGORY_NOWPLAYING) {
            return NowplayingFragment.class;
        }
        if (category.isSearch()) {
            return SearchListFragment.class;
        }
        if (category == DefListCommon.CategoryType.CATEGORY_UBOX) {
            return ListUboxFragment.class;
        }
        switch (pageInfo.getAdapterType()) {
        case GRID_ADAPTER:
            return GroupGridFragment.class;
        case EXPANDABLE_ADAPTER:
        case INDEXED_EXPANDABLE_ADAPTER:
            return ExpandableListFragment.class;
        default:
            return ListFragment.class;
        }
    }
}
