/*
 * Hosts a music search screen that shows one of two list fragments at a time, a result list or a
 * search-history list. onCreate takes an initial query from a search or media-search intent before
 * calling the base class. attachFragment adds both fragments to separate containers and starts
 * with history showing. onPrepareOptionsMenu wires the toolbar SearchView: each text change goes
 * to the result fragment and switches the visible container, and each submit also saves the
 * keyword and passes it to the history fragment. setSearchHistoryView needs the container views
 * found in attachFragment to be set first.
 */
package com.almero.app.music.library.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import com.almero.app.music.R;
import com.almero.app.music.db.SearchHistoryManager;
import com.almero.app.music.db.SearchHistoryStore;
import com.almero.app.music.library.FragmentInfo;
import com.almero.app.music.library.IListFragment;
import com.almero.app.music.library.ListFragment;
import com.almero.app.music.utils.ColorUtils;
import com.almero.app.music.utils.MLog;

import java.util.Collection;

public class ListSearchActivity extends ListBaseActivity {
    
    private static final String  TAG = "ListSearchActivity";

    /**
     * Query taken from the launching intent, or null when there is none; when null, the search
     * view starts empty and history stays visible.
     */
    String mInitQueryString;
    View mMainLayout;
    View mSearchResultView;
    SearchView mSearchView;
    SearchView.SearchAutoComplete mSearchViewText;
    View mSearchHistoryView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MLog.debugI(TAG, "onCreate()");

        // The query is read before super.onCreate is called, so it is already set when later setup
        // such as setSearchViewOption reads it.
        Intent intent = getIntent();
        if (intent != null) {
            MLog.debugD(TAG, "->action:" + intent.getAction());
            if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
                mInitQueryString = intent.getStringExtra(SearchManager.QUERY);
            } else if (MediaStore.INTENT_ACTION_MEDIA_SEARCH.equals(
                    intent.getAction())) {
                if (intent.getBooleanExtra("extras.searchFromPlayback",
                        false)) { // From Playback
                    // Playback searches prefer the artist extra and fall back to the title; if the
                    // artist key is present but its value is null, the query stays null.
                    if (intent.hasExtra(android.provider.MediaStore.EXTRA_MEDIA_ARTIST))
                    {
                        mInitQueryString = intent.getStringExtra(MediaStore.EXTRA_MEDIA_ARTIST);
                    }
                    else
                    {
                        mInitQueryString = intent.getStringExtra(MediaStore.EXTRA_MEDIA_TITLE);
                    }
                } else {
                    // Any other media search reads the standard query extra, just as ACTION_SEARCH
                    // does.
                    mInitQueryString = intent
                            .getStringExtra(SearchManager.QUERY);
                }
            }
        }
        
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        MLog.debugI(TAG, "onDestroy()");
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        MLog.debugI(TAG, "onStart()");
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // mSearchView is only assigned once the options menu is prepared, so hiding the keyboard
        // is skipped if the activity pauses before then.
        if (mSearchView != null) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            InputMethodManager imm = 
                    (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
        }
    }

    @Override
    protected void onStop() {
        MLog.debugI(TAG, "onStop()");
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        MLog.debugI(TAG, "onActivityResult()->request:" + requestCode
                + ", result:" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MLog.debugI(TAG, "onPrepareOptionsMenu()");
        // The SearchView is fetched and configured again each time the menu is prepared, which
        // also reapplies the initial query and replaces the listener.
        mSearchView = (android.support.v7.widget.SearchView)menu
                .findItem(R.id.menu_search).getActionView();
        setSearchViewOption(mSearchView);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        MLog.debugI(TAG, "onConfigurationChanged()");
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void attachFragment(Bundle savedInstanceState) {
        setContentView(R.layout.list_activity_search_groups);

        mMainLayout = findViewById(R.id.list_main_layout);
        mSearchResultView = findViewById(R.id.fragment_list_container);
        mSearchHistoryView = findViewById(R.id.fragment_history_container);
        // History shows first; setSearchHistoryView later swaps the two containers based on
        // whether the query is empty.
        mSearchHistoryView.setVisibility(View.VISIBLE);
        mSearchResultView.setVisibility(View.GONE);

        Toolbar toolbar = (Toolbar)findViewById(R.id.list_activity_toolbar);
        if (toolbar != null) {
            toolbar.setTitleTextColor(ColorUtils.getTitleColor(this));
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if ( actionBar != null ) {
                actionBar.setDisplayHomeAsUpEnabled(true);

                actionBar.setBackgroundDrawable(ContextCompat
                    .getDrawable(getBaseContext(),R.drawable.play_list_title_bg));
            }
        }

        // Fragments are added only on a fresh start; after recreation the FragmentManager restores
        // them into the same containers, so adding them again would create duplicates.
        if (savedInstanceState == null) {
            FragmentInfo fragInfo = new FragmentInfo(
                    FragmentInfo.Category.CATEGORY_SEARCH_GROUPS, "");
            fragInfo.addOptions(256);

            Bundle args = new Bundle();
            args.putParcelable("bundle.key.fragment", fragInfo);
            Fragment fragment = Fragment.instantiate(this, ListFragment.class.getName(), args);
            FragmentTransaction transaction = getFragmentManager()
                    .beginTransaction();
            transaction.add(R.id.fragment_list_container, fragment);
            transaction.commit();

            // new fragment for history record
            FragmentInfo historyInfo = new FragmentInfo(
                    FragmentInfo.Category.CATEGORY_SEARCH_HISTORY, R.string.list_search_hisotry_recent);
            historyInfo.addOptions(2);

            Bundle bundleHistory = new Bundle();
            bundleHistory.putParcelable("bundle.key.fragment", historyInfo);
            fragment = Fragment.instantiate(this, ListFragment.class.getName(), bundleHistory);
            transaction = getFragmentManager().beginTransaction();
            // The history fragment is given a tag, but it is looked up later by container id, so
            // that id must stay stable.
            transaction.add(R.id.fragment_history_container, fragment, 
                    FragmentInfo.Category.CATEGORY_SEARCH_HISTORY.toString());
            transaction.commit();
        }
    }

    @Override
    public void detachFragment() {
    }

    @Override
    View getMainLayoutView() {
        return mMainLayout;
    }

    @Override
    IListFragment getFragment() {
        return (IListFragment)getFragmentManager().findFragmentById(R.id.fragment_list_container);
    }

    @Override
    Collection<Fragment> getAllFragments() {
        return null;
    }

    /**
     * Connects the SearchView to this activity's searchable info, expands it, and applies any
     * initial query before the listener is attached. On the first call, that query therefore
     * reaches the result fragment directly and is not saved to history.
     */
    private void setSearchViewOption(SearchView searchView) {
        SearchManager searchManager = (SearchManager)getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchView.setFocusable(true);
        searchView.setFocusableInTouchMode(true);
        searchView.setQueryHint(getResources().getString(R.string.title_search_local));
        searchView.onActionViewExpanded();
        if (mInitQueryString != null) {
            searchView.setQuery(mInitQueryString, true);
            setSearchHistoryView(mInitQueryString);

            // The query is sent straight to the result fragment with the submit flag false,
            // because on the first call no listener exists yet to forward it.
            getFragment().onQueryTextChange(mInitQueryString, false);
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                MLog.debugD(TAG, "onQueryTextSubmit");
                // update history
                getFragment().onQueryTextChange(query, true);
                // The keyword goes into local search history only on submit, not on every
                // keystroke.
                SearchHistoryManager.checkAndUpdateHistoryKeyword(ListSearchActivity.this,
                        SearchHistoryStore.SearchHistory.LOCAL_URI, query);
                // Moving focus to the result container takes it away from the search field.
                mSearchResultView.requestFocus();

                // Changed the history view if Search was pressed.
                IListFragment histFragment = 
                        (IListFragment)getFragmentManager().findFragmentById(R.id.fragment_history_container);
                histFragment.onQueryTextChange(query, true);
                // Returning false leaves the SearchView free to run its default submit handling
                // too.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                MLog.debugD(TAG, "onQueryTextChange");
                getFragment().onQueryTextChange(newText, false);
                // Clearing the text brings the history list back; any non-empty text shows results
                // instead.
                setSearchHistoryView(newText);
                return false;
            }
        });
    }

    private void setSearchHistoryView(String newText) {
        // Null and the empty string both count as no query; text made only of spaces counts as a
        // query and shows results.
        if (newText == null || newText.equals("")) { // Show History.
            mSearchHistoryView.setVisibility(View.VISIBLE);
            mSearchResultView.setVisibility(View.GONE);
        } else { // Show Result.
            mSearchHistoryView.setVisibility(View.GONE);
            mSearchResultView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void requestSearchQuery(String text) {
        // Set a new query to search view, and it launches an update of result
        // view.
        mSearchView.setQuery(text, true);
        // Setting the query with submit true runs onQueryTextSubmit through the listener, which
        // updates the results and saves history before the base class handles the request.
        super.requestSearchQuery(text);
    }
}
