/*
 * Hosts the single list fragment of the now-playing list screen on top of ListBaseActivity.
 * attachFragment sets the layout, wires the bubble-tip touch layer and the toolbar, and adds a
 * ListFragment built from the intent extras only on a fresh start. getFragment later finds that
 * fragment by its container id. The back key and the mini-player button both set a RESULT_OK
 * result whose "result" extra is "finish", then close with a fade. The other lifecycle overrides
 * only log and defer to the superclass.
 */
package com.almero.app.music.library.activity;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;

import com.almero.app.music.R;
import com.almero.app.music.library.IListFragment;
import com.almero.app.music.library.ListFragment;
import com.almero.app.music.utils.ColorUtils;
import com.almero.app.music.utils.Log;
import com.almero.app.music.utils.MLog;
import com.almero.app.music.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.Collection;

public class NowPlayingActivity extends ListBaseActivity {
    private static final String TAG = "NowPlayingActivity";

    /**
     * The list_main_layout view found in attachFragment and handed out by getMainLayoutView; it
     * stays null until attachFragment has run with a non-null intent.
     */
    View mMainLayout;

    /**
     * Gets the fragment added on a fresh start; after a restore it stays empty, because the
     * fragment manager re-creates the saved fragment and no add happens here.
     */
    ArrayList<IListFragment> fragmentArray = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MLog.debugI(TAG, "onCreate()");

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
    protected void onStop() {
        MLog.debugI(TAG, "onStop()");

        super.onStop();
    }

    @Override
    protected void onPause() {
        MLog.debugI(TAG, "onPause()");

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        MLog.debugI(TAG, "onResume()");
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        MLog.debugI(TAG, "onPostResume()");
    }

    @Override
    public void onBackPressed() {
        MLog.debugI(TAG, "onBackPressed()");

        // The result has to be set before super.onBackPressed finishes the activity, or the caller
        // would not receive it.
        setResultForMusicPlayback("finish");

        super.onBackPressed();
        // Called after the finish so the fade replaces the default exit transition.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onActivityResult(int request, int result, Intent data) {
        MLog.debugI(TAG, "onActivityResult()->request:" + request + ", result:" + result);

        super.onActivityResult(request, result, data);
    }

    @Override
    public void attachFragment(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // With no intent, no layout is set and no fragment is added.
        if(intent != null) {
            setContentView(R.layout.list_activity_now_playing);

            View bubbleTipView = findViewById(R.id.list_bubble_tip_dummy_touch_layout);
            if(bubbleTipView != null) {
                PreferenceUtils.checkTabBubbleTip(getApplicationContext());

                bubbleTipView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // The fragment is looked up each time instead of being cached, so the
                        // touch reaches the current fragment even after a recreation.
                        getFragment().onBubbleTipDummyLayoutTouched();
                        // Returning false leaves the touch unconsumed, so it still goes on to
                        // normal handling.
                        return false;
                    }
                });
            }

            mMainLayout = findViewById(R.id.list_main_layout);

            Toolbar toolbar = (Toolbar)findViewById(R.id.list_activity_toolbar);
            if(toolbar != null) {
                toolbar.setTitleTextColor(ColorUtils.getTitleColor(this));
                setSupportActionBar(toolbar);
            }

            // On a restore the fragment manager puts the saved fragment back in the container, so
            // adding another here would stack a second list in the same container.
            if(savedInstanceState == null) {
                // The caller's intent extras become the fragment arguments, so ListFragment sees
                // exactly what was put on the intent.
                Bundle args = intent.getExtras();

                Fragment frag = Fragment.instantiate(this, ListFragment.class.getName(), args);
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.add(R.id.fragment_list_container, frag);
                ft.commit();

                // The cast relies on ListFragment implementing IListFragment, which getFragment
                // also relies on.
                fragmentArray.add((IListFragment)frag);
            }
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
        // findFragmentById returns null until the transaction from attachFragment has run, so
        // callers get null before then.
        return (IListFragment)getFragmentManager().findFragmentById(R.id.fragment_list_container);
    }

    @Override
    Collection<Fragment> getAllFragments() {
        return null;
    }

    @Override
    protected void doMiniPlayerButton() {
        // Sends the same "finish" result as the back key, but closes through finish() directly.
        setResultForMusicPlayback("finish");

        finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Always reports RESULT_OK; the string goes into the "result" extra, and both callers pass
     * "finish".
     */
    private void setResultForMusicPlayback(String result) {
        Log.d(TAG, "setResultForMusicPlayback() called with: result = [" + result + "]");

        Intent intent = new Intent();
        intent.putExtra("result", result);

        setResult(RESULT_OK, intent);
    }
}
