/*
 * Slides the action bar, a bottom bar, a mini player and an action-mode bottom bar in and out,
 * driven by messages on a Handler. Callers register views per ViewType in ControlViews, then call
 * show(), hide() or the two action-mode methods. Each of those posts a delayed message and cancels
 * any pending opposite one, and handleMessage later runs the matching routine. The routines use
 * showComponent and hideComponent, which run 300 ms translation animations. Entering action mode
 * saves the main bottom in mSavedBottom and clears its entry, and leaving it restores that entry.
 */
package com.almero.app.music.list.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.animation.AnimationUtils;

import com.almero.app.music.list.fragment.IMiniPlayer;
import com.almero.app.music.utils.MLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class ComponentVisibilityControl extends Handler {
    private static final int MSG_BASE = 1000;
    private static final int MSG_SHOW_COMPONENT = MSG_BASE + 1;
    private static final int MSG_HIDE_COMPONENT = MSG_BASE + 2;
    private static final int MSG_ACTIONMODE_ONCREATE = MSG_BASE + 3;
    private static final int MSG_ACTIONMODE_ONDESTROY = MSG_BASE + 4;
    private static final int MSG_CHECK_VISIBILITY = MSG_BASE + 5;

    /**
     * A request takes effect 300 ms after the call that posted it. For example, show() at 0 ms and
     * hide() at 100 ms cancel the show, and the views hide at 400 ms.
     */
    private static final int DELAY_TIME_SHOW = 300;
    private static final int DELAY_TIME_DEFAULT = 300;

    // animation related
    private static final int ANIMATION_TIME = 300;
    /**
     * Checked in hideComponent's end step. Only while this is true does a hidden view get its
     * offset reset, become GONE and regain descendant focus.
     */
    private boolean mContentAnimations = true;

    // resources
    private Activity mActivity;
    private Resources mRes;
    // visibility control components
    private ControlViews mControlViews;
    /**
     * Kept for its state as well as its view: isActive and isCurrentItemEnable gate showing, and
     * the action-mode steps toggle activate().
     */
    private IMiniPlayer mMiniPlayer;
    // main bottom view kept while its entry is cleared during action mode
    private View mSavedBottom;

    /**
     * Reuses the looper of the given handler, so messages and the view changes they trigger run on
     * that handler's thread. The action bar entry is registered at once.
     */
    public ComponentVisibilityControl(Activity context, Handler handler) {
        super(handler.getLooper());
        mActivity = context;
        mRes = context.getResources();
        mControlViews = new ControlViews();

        setActionbarView();
    }

    public enum ViewType {
        ACTIONBAR, BOTTOM, MINIPLAYER, ACTIONMODE_BOTTOM,;
        /**
         * Returns true for every type except ACTIONBAR. True makes a view travel along the bottom
         * edge (positive translation), and false along the top edge.
         */
        public static boolean getAnimDirection(ViewType type) {
            // ACTIONBAR is upward, so we need to return false
            // For the others, we need to return true
            return type.equals(ACTIONBAR) ? false : true;
        }
        @Override
        public String toString() {
            String type = "UNKNOWN";
            switch(this) {
            case ACTIONBAR:
                type = "ACTIONBAR";
                break;
            case BOTTOM:
                type = "BOTTOM";
                break;
            case MINIPLAYER:
                type = "MINIPLAYER";
                break;
            case ACTIONMODE_BOTTOM:
                type = "ACTIONMODE_BOTTOM";
                break;
            }
            return type;
        }
    }

    // Common animation updating for specific view
    public interface IAnimationUpdateComplete {
        public void onAnimateComplete();
    }

    // View controller
    private class ControlViews {
        /**
         * Holds one view per type. setView with null keeps the key with a null value, and the show
         * and hide routines skip such entries.
         */
        private HashMap<ViewType, View> viewsTable;
        private Animator[] currentShowAnim;

        public ControlViews() {
            viewsTable = new HashMap<ViewType, View>();
            // Indexed by ViewType.ordinal(), so its length must equal the number of enum
            // constants.
            currentShowAnim = new Animator[ViewType.values().length];
        }

        public void setView(ViewType type, View v) {
            viewsTable.put(type, v);
        }

        public View getView(ViewType type) {
            return viewsTable.get(type);
        }

        public Animator getAnimator(ViewType type) {
            return currentShowAnim[type.ordinal()];
        }
    }

    private void setActionbarView() {
        Window myWindow = mActivity.getWindow();
        View vv = myWindow.getDecorView();
        // Looks up the framework's action bar container by resource name in the "android" package,
        // because the app has no id of its own for it.
        View actionbar = vv.findViewById(mRes.getIdentifier("action_bar_container", "id", "android"));
        mControlViews.setView(ViewType.ACTIONBAR, actionbar);
    }

    public void setBottomView(View bottom) {
        mControlViews.setView(ViewType.BOTTOM, bottom);
    }

    public void setActionmodeBottom(View actionmodeBottom) {
        mControlViews.setView(ViewType.ACTIONMODE_BOTTOM, actionmodeBottom);
    }

    // The miniplayer is controlled through IMiniPlayer in addition to its parent view
    public void setMiniPlayer(IMiniPlayer miniPlayer) {
        mMiniPlayer = miniPlayer;
        // Only the parent view is animated; the IMiniPlayer is kept for its state checks.
        mControlViews.setView(ViewType.MINIPLAYER, mMiniPlayer.getParentView());
    }

    // API for hiding the views
    public void hide() {
        // Cancels a pending show so that, of quick show/hide calls, the last one wins. Repeated
        // hide() calls are not cancelled, and each queues its own message.
        removeMessages(MSG_SHOW_COMPONENT);
        sendEmptyMessageDelayed(MSG_HIDE_COMPONENT, DELAY_TIME_DEFAULT);
    }

    // API for showing the views
    public void show() {
        removeMessages(MSG_HIDE_COMPONENT);
        sendEmptyMessageDelayed(MSG_SHOW_COMPONENT, DELAY_TIME_SHOW);
    }

    // API for actionmode related to views control
    public void onCreateActionModeComponent() {
        // Debounced the same way as show and hide: if action mode is entered and left within 300
        // ms, only the last request runs.
        removeMessages(MSG_ACTIONMODE_ONDESTROY);
        sendEmptyMessageDelayed(MSG_ACTIONMODE_ONCREATE, DELAY_TIME_DEFAULT);
    }

    public void onDestroyActionModeComponent() {
        removeMessages(MSG_ACTIONMODE_ONCREATE);
        sendEmptyMessageDelayed(MSG_ACTIONMODE_ONDESTROY, DELAY_TIME_DEFAULT);
    }

    /**
     * Places the view one full height off-screen and animates translationY back to 0. With a
     * height of 120 px, isDown true starts at +120 and rises to 0, while isDown false starts at
     * -120 and drops to 0. A decelerating curve eases the view to rest.
     */
    private void showComponent(final View view, Animator currentShowAnim, boolean isDown,
            final IAnimationUpdateComplete listener) {
        if (view == null)
            return;
        // Ending a running animator jumps it to its end state, so two animations never drive
        // translationY at once.
        if (currentShowAnim != null) {
            currentShowAnim.end();
        }
        view.setVisibility(View.VISIBLE);

        // get a starting y point
        float startingY = view.getHeight();
        ObjectAnimator animator;
        if (isDown) {
            view.setTranslationY(startingY);
            animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0);
        } else {
            view.setTranslationY(-1*startingY);
            animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0);
        }

        final AnimatorSet anim = new AnimatorSet();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // invalidate the parent on every frame
                ViewParent vp = view.getParent();
                View parent = (View)vp;
                parent.invalidate();
            }
        });
        anim.play(animator);
        anim.setInterpolator(AnimationUtils.loadInterpolator(mActivity, android.R.interpolator.decelerate_cubic));
        anim.setDuration(ANIMATION_TIME);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator a) {
                // A layout pass is requested once the slide ends. The optional listener then
                // chains follow-up steps, such as swapping the action-mode bars.
                view.requestLayout();
                if (listener != null) {
                    listener.onAnimateComplete();
                }
            }
        });
        anim.start();
    }

    /**
     * Mirror of showComponent: animates translationY from its current value to one height
     * off-screen, using an accelerating curve. With a height of 120 px, isDown true ends at +120
     * and false ends at -120.
     */
    private void hideComponent(final View view, Animator currentShowAnim, final boolean isDown,
            final IAnimationUpdateComplete listener) {
        if (currentShowAnim != null) {
            currentShowAnim.end();
        }
        if (view == null)
            return;
        // Alpha is forced to 1 so that a view faded elsewhere still slides out visibly.
        view.setAlpha((float) 1.0);
        // Blocks descendant focus while the view slides away. The cast requires the view to be a
        // ViewGroup.
        setTransitioningTabView(view, true);
        // get a ending y point
        float endingY = view.getHeight();
        final AnimatorSet anim = new AnimatorSet();
        ObjectAnimator animator;
        if (isDown)
            animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, endingY);
        else
            animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, -1*endingY);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // invalidate the parent on every frame
                ViewParent vp = view.getParent();
                View parent = (View)vp;
                parent.invalidate();
            }
        });
        anim.play(animator);
        anim.setInterpolator(AnimationUtils.loadInterpolator(mActivity, android.R.interpolator.accelerate_cubic));
        anim.setDuration(ANIMATION_TIME);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator a) {
                if (!mContentAnimations)
                    return;
                // Resetting translationY to 0 once the view is GONE leaves it neutral; the next
                // showComponent sets its own starting offset.
                view.setTranslationY(0);
                view.setVisibility(View.GONE);
                setTransitioningTabView(view, false);
                if (listener != null) {
                    listener.onAnimateComplete();
                }
            }
        });
        anim.start();
    }

    @SuppressWarnings("unused")
    private void setVisibilityWithNoAnim(View view, final boolean isShow) {
        if (view == null)
            return;
        if (isShow)
            view.setVisibility(View.VISIBLE);
        else
            view.setVisibility(View.GONE);
    }

    private void setTransitioningTabView(View view, boolean isTransitioning) {
        if (view != null)
            ((ViewGroup) view).setDescendantFocusability(isTransitioning ? ViewGroup.FOCUS_BLOCK_DESCENDANTS
                    : ViewGroup.FOCUS_AFTER_DESCENDANTS);
    }

    /**
     * Iterates HashMap entries, so the order between types is unspecified. Views already shown are
     * skipped, and so are null entries, such as BOTTOM while it is cleared during action mode.
     */
    private void startShowComponent() {
        HashMap<ViewType, View> viewsTable = mControlViews.viewsTable;
        Iterator<Entry<ViewType, View>> iter = viewsTable.entrySet().iterator();
        Map.Entry<ViewType, View> item;
        while (iter.hasNext()) {
            item = iter.next();
            ViewType type = item.getKey();
            View v = item.getValue();
            if (type.equals(ViewType.MINIPLAYER)) {
                // Before the mini player slides in, the player must also be active and its current
                // item enabled.
                if ((mMiniPlayer != null) && mMiniPlayer.isActive()
                        && (!v.isShown()) && (mMiniPlayer.isCurrentItemEnable()))
                    showComponent(v, mControlViews.getAnimator(type), ViewType.getAnimDirection(type), null);
            } else {
                if ((v != null) && (!v.isShown()))
                    showComponent(v, mControlViews.getAnimator(type), ViewType.getAnimDirection(type), null);
            }
        }
    }

    /**
     * Hides every registered view that is currently shown; the mini player only while its player
     * is active.
     */
    private void startHideCompontent() {
        HashMap<ViewType, View> viewsTable = mControlViews.viewsTable;
        Iterator<Entry<ViewType, View>> iter = viewsTable.entrySet().iterator();
        Map.Entry<ViewType, View> item;
        while (iter.hasNext()) {
            item = iter.next();
            ViewType type = item.getKey();
            View v = item.getValue();
            if (type.equals(ViewType.MINIPLAYER)) {
                if ((mMiniPlayer != null) && mMiniPlayer.isActive()
                        && (v.isShown())) {
                    hideComponent(v, mControlViews.getAnimator(type), ViewType.getAnimDirection(type), null);
                }
            } else {
                if ((v != null) && (v.isShown())) {
                    hideComponent(v, mControlViews.getAnimator(type), ViewType.getAnimDirection(type), null);
                }
            }
        }
    }

    /**
     * Order matters here. The main bottom slides out first, and the action-mode bottom is shown
     * only from that hide's completion callback about 300 ms later, so the two bars never overlap.
     */
    private void startOnCreateActionMode() {
        // 1. Show Actionbar (need to guarantee visibility)
        HashMap<ViewType, View> viewsTable = mControlViews.viewsTable;
        View v = viewsTable.get(ViewType.ACTIONBAR);
        if ((v != null) && (!v.isShown())) {
            showComponent(v, mControlViews.getAnimator(ViewType.ACTIONBAR),
                    ViewType.getAnimDirection(ViewType.ACTIONBAR), null);
        }

        // 2. Control Main bottom and minibottom for actionmode
        View v1 = viewsTable.get(ViewType.BOTTOM);
        final View v2 = viewsTable.get(ViewType.ACTIONMODE_BOTTOM);
        // 2-1. Hide Main Bottom if existed
        if ((v1 != null)) {
            hideComponent(v1, mControlViews.getAnimator(ViewType.BOTTOM),
                    ViewType.getAnimDirection(ViewType.BOTTOM), new IAnimationUpdateComplete() {
                        // 2-2. Show Actionmode Bottom after 2-1 if existed
                        @Override
                        public void onAnimateComplete() {
                            if ((v2 != null) && (!v2.isShown())) {
                                showComponent(v2, mControlViews.getAnimator(ViewType.ACTIONMODE_BOTTOM),
                                        ViewType.getAnimDirection(ViewType.ACTIONMODE_BOTTOM), null);
                            }
                        }
                    });
            // keep the main bottom view for the destroy step and clear its entry
            mSavedBottom = v1;
            mControlViews.setView(ViewType.BOTTOM, null);
        } else if ((v2 != null) && (!v2.isShown())) {
            // 3. Just Show Actionmode Bottom if existed
            showComponent(v2, mControlViews.getAnimator(ViewType.ACTIONMODE_BOTTOM),
                    ViewType.getAnimDirection(ViewType.ACTIONMODE_BOTTOM), null);
        }
        // 4. Hide miniplayer
        if ((mMiniPlayer != null) && mMiniPlayer.isActive()) {
            View v3 = viewsTable.get(ViewType.MINIPLAYER);
            hideComponent(v3, mControlViews.getAnimator(ViewType.MINIPLAYER),
                    ViewType.getAnimDirection(ViewType.MINIPLAYER), null);
            mMiniPlayer.activate(false);
        }

    }

    private void startOnDestroyActionMode() {
        // 1. Show Actionbar (need to guarantee visibility)
        HashMap<ViewType, View> viewsTable = mControlViews.viewsTable;
        View v = viewsTable.get(ViewType.ACTIONBAR);
        if ((v != null) && (!v.isShown())) {
            showComponent(v, mControlViews.getAnimator(ViewType.ACTIONBAR),
                    ViewType.getAnimDirection(ViewType.ACTIONBAR), null);
        }

        // 2. Control Main bottom and minibottom for actionmode
        View v1 = viewsTable.get(ViewType.ACTIONMODE_BOTTOM);
        // Restores the saved bottom only if its entry is still empty, so a bottom set through
        // setBottomView in the meantime takes precedence. The saved reference is dropped either
        // way.
        if ((viewsTable.get(ViewType.BOTTOM) == null) && (mSavedBottom != null)) {
            mControlViews.setView(ViewType.BOTTOM, mSavedBottom);
        }
        mSavedBottom = null;
        final View v2 = viewsTable.get(ViewType.BOTTOM);
        // miniplayer view
        final View v3 = viewsTable.get(ViewType.MINIPLAYER);
        // 2-1. Hide Actionmode Bottom if existed
        if (v1 != null) {
            // Reverse of the create step: the action-mode bar slides out first. Then the main
            // bottom slides in, and so does the mini player if the player is inactive and its item
            // is enabled; the player is then reactivated.
            hideComponent(v1, mControlViews.getAnimator(ViewType.ACTIONMODE_BOTTOM),
                    ViewType.getAnimDirection(ViewType.ACTIONMODE_BOTTOM), new IAnimationUpdateComplete() {
                        @Override
                        public void onAnimateComplete() {
                            if ((v2 != null) && (!v2.isShown())) {
                                showComponent(v2, mControlViews.getAnimator(ViewType.BOTTOM),
                                        ViewType.getAnimDirection(ViewType.BOTTOM), null);
                            }
                            if ((mMiniPlayer != null) && (!mMiniPlayer.isActive())
                                    && (!v3.isShown()) && (mMiniPlayer.isCurrentItemEnable()))
                            {
                                showComponent(v3, mControlViews.getAnimator(ViewType.MINIPLAYER),
                                        ViewType.getAnimDirection(ViewType.MINIPLAYER), null);
                                mMiniPlayer.activate(true);
                            }

                        }
                    });
            // clear the actionmode bottom entry
            mControlViews.setView(ViewType.ACTIONMODE_BOTTOM, null);
        } else {
            // With no action-mode bar to clear first, the bottom and the mini player are shown at
            // once.
            if ((v2 != null) && (!v2.isShown())) {
                showComponent(v2, mControlViews.getAnimator(ViewType.BOTTOM),
                        ViewType.getAnimDirection(ViewType.BOTTOM), null);
            }
            if ((mMiniPlayer != null) && (!mMiniPlayer.isActive())
                    && (!v3.isShown()) && (mMiniPlayer.isCurrentItemEnable()))
            {
                showComponent(v3, mControlViews.getAnimator(ViewType.MINIPLAYER),
                        ViewType.getAnimDirection(ViewType.MINIPLAYER), null);
                mMiniPlayer.activate(true);
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Each message is logged by name before dispatch. Codes not listed in the switch are
        // logged and otherwise ignored.
        super.handleMessage(msg);
        MLog.i("VMusicComponentVisibility", "msg.what: " + getMsgWhatText(msg.what));
        switch (msg.what) {
        case MSG_SHOW_COMPONENT:
            startShowComponent();
            break;

        case MSG_HIDE_COMPONENT:
            startHideCompontent();
            break;

        case MSG_ACTIONMODE_ONCREATE:
            startOnCreateActionMode();
            break;

        case MSG_ACTIONMODE_ONDESTROY:
            startOnDestroyActionMode();
            break;
        }
    }

    /**
     * Maps a message code to a readable name for the log, returning "UNKNOWN" for any other value.
     */
    private String getMsgWhatText(int msgWhat) {
        String msgWhatText = "UNKNOWN";
        switch (msgWhat) {
            case MSG_SHOW_COMPONENT:
                msgWhatText = "SHOW_COMPONENT";
                break;
            case MSG_HIDE_COMPONENT:
                msgWhatText = "HIDE_COMPONENT";
                break;
            case MSG_ACTIONMODE_ONCREATE:
                msgWhatText = "ACTIONMODE_ONCREATE";
                break;
            case MSG_ACTIONMODE_ONDESTROY:
                msgWhatText = "ACTIONMODE_ONDESTROY";
                break;
            case MSG_CHECK_VISIBILITY:
                msgWhatText = "CHECK_VISIBILITY";
                break;
        }
        return msgWhatText;
    }
}
