/*
 * Shows the current track's title and artist with previous, play-pause and next controls in a
 * compact bar inside a host-supplied parent view. Taps start MusicPlaybackService with a command
 * intent, while holding previous or next seeks through the IMusicPlaybackService given by
 * setIService. A handler on a dedicated worker looper polls the service position every 500 ms and
 * passes it to updatePosition; the fragment posts the first poll and removes it when stopped,
 * hidden or deactivated. mIsUsing gates every update, and mIsShowing records the last visibility
 * set. When a parent view is set, a callback must be set as well, since showMiniPlayer calls it
 * unguarded.
 */
package com.almero.app.music.list.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.almero.app.music.R;
import com.almero.app.music.common.MusicWorker;
import com.almero.app.music.db.MusicQueueStore;
import com.almero.app.music.list.MusicItemInfo;
import com.almero.app.music.list.module.PlayInterface;
import com.almero.app.music.list.utility.MusicLibraryUtils;
import com.almero.app.music.player.RepeatingImageButton;
import com.almero.app.music.service.IMusicPlaybackService;
import com.almero.app.music.service.MusicPlaybackService;

import java.util.concurrent.atomic.AtomicBoolean;

public class MiniPlayerFragment extends Fragment implements IMiniPlayer, View.OnClickListener  
{

    final static String TAG = "VMusicMiniPlayer";
    
        Handler mUIHandler;
        ProgressbarThreadHandler mProgressThreadHandler;
        View mParentView;
        TextView mHelpTxt;
        ImageButton mBtnTogglePlay;
        
        RepeatingImageButton mBtnPrevious;
        RepeatingImageButton mBtnNext;
        
        TextView mTxtTitle;
        TextView mTxtSub;
        
        View mMiniPInfoLayer;
        MiniPlayerCallback mCallback;
        /**
         * Track length in ms used by scanForward; refreshed on metadata changes and filled in by
         * the poll handler whenever it is 0.
         */
        long mDuration;
        
        /**
         * Last visibility passed to showMiniPlayer.
         */
        boolean mIsShowing = true; 
        /**
         * Activation flag set by activate; while it is false, updateMiniPlayer, hide and show do
         * nothing.
         */
        boolean mIsUsing = true;
        boolean mAttached;
        boolean mIsCurrentItemExist = false;
        
        boolean mNowplayingFragmentStart = false; 
        
        final static int MAX_PROGRESS_VALUE = 1000;
        
        IMusicPlaybackService mIService;
        MusicWorker mProgressbarWorker;
        
        /**
         * Implemented by the host, which is notified before each visibility change.
         */
        public interface MiniPlayerCallback
        {
            public void onMiniPlayerChangeVisiblity( boolean bVisible );
            public void onNowplayingList( boolean bnowPlaying );
        }
       
        @Override
        public void onAttach(Activity activity) {
        	super.onAttach(activity);
            mAttached = true;
        }

        @Override
        public void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            
            // Bound to the main looper; its handleMessage takes no action on any message.
            mUIHandler = new Handler( getActivity().getMainLooper() )
            {

                @Override
                public void handleMessage( Message msg )
                {
                    super.handleMessage( msg );
                    
                    int what = msg.what;
                }
            };
        
            mProgressbarWorker = new MusicWorker( "ProgressbarThreadHandler worker", 1);
            // The poll handler runs on the worker's looper, so its service calls stay off the main
            // thread.
            mProgressThreadHandler = new ProgressbarThreadHandler( mProgressbarWorker.getLooper() );
        }
        
        @Override
        public View onCreateView(LayoutInflater inflater,
                ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.playback_sub_controller2, container, false);
            
            mBtnNext = (RepeatingImageButton) view.findViewById(R.id.next_Button);
            mBtnNext.setOnClickListener(this);
            mBtnTogglePlay = (ImageButton) view.findViewById(R.id.playpause_Button);
            mBtnTogglePlay.setOnClickListener(this);
            mBtnPrevious = (RepeatingImageButton) view.findViewById(R.id.prev_Button);        
            mBtnPrevious.setOnClickListener(this);
            mBtnPrevious.setRepeatListener(mRewListener, 260);
            mBtnNext.setRepeatListener(mFFListener, 260);
            
            mTxtTitle = (TextView)view.findViewById( R.id.controller_track_title );
            mTxtSub = (TextView)view.findViewById( R.id.controller_track_artist );
            mMiniPInfoLayer = view.findViewById( R.id.controller_info_layout );
            mMiniPInfoLayer.setOnClickListener(this);
            
            // The message is obtained before removeMessages, which clears only queued copies, so
            // exactly this one poll chain remains. The fragment itself is the payload that the
            // handler reads back.
            Message msg = mProgressThreadHandler.obtainMessage( ProgressbarThreadHandler.EVENT_NOWPLAYING_FRAGMENT_SEEKBAR_UPDATE, this );
            mProgressThreadHandler.removeMessages( ProgressbarThreadHandler.EVENT_NOWPLAYING_FRAGMENT_SEEKBAR_UPDATE );
            mProgressThreadHandler.sendMessage( msg );

            mIsShowing = true;
            mIsUsing = true;
            
            return view;
        }

        @Override
        public void onStart()
        {
            // Refreshes the labels first, then restarts polling; onStop removes it again.
            updateMiniPlayer();
        	Message msg = mProgressThreadHandler.obtainMessage( ProgressbarThreadHandler.EVENT_NOWPLAYING_FRAGMENT_SEEKBAR_UPDATE, this );
            mProgressThreadHandler.removeMessages( ProgressbarThreadHandler.EVENT_NOWPLAYING_FRAGMENT_SEEKBAR_UPDATE );
            mProgressThreadHandler.sendMessage( msg );
            super.onStart();
        }
        
        @Override
        public void onResume()
        {
        	super.onResume();
        }
        
        @Override
        public void onPause()
        {
        	super.onPause();
        }
        
        @Override
        public void onStop()
        {
            mProgressThreadHandler.removeMessages( ProgressbarThreadHandler.EVENT_NOWPLAYING_FRAGMENT_SEEKBAR_UPDATE );
            super.onStop();
        }
        
        @Override
        public void onDestroyView()
        {
            super.onDestroyView();
        }

        @Override
        public void onDestroy()
        {
            // Terminates the handler first so any poll still being dispatched returns early, then
            // stops the worker.
            mProgressThreadHandler.terminate();
            mProgressbarWorker.stopWorker();
        
            super.onDestroy();
        }

        @Override
        public void onDetach()
        {
            super.onDetach();
            mAttached = false;
        }

        @Override
        public void onClick( View v )
        {
            // Each transport button starts the playback service with the shared action and a
            // command extra naming next, togglepause or previous.
            if( v.equals( mBtnNext ) )
            {
                Intent i = new Intent(getActivity(), MusicPlaybackService.class);
                i.setAction("com.android.music.musicservicecommand");
                i.putExtra("command", "next");
                getActivity().startService(i);
            }
            else
            if( v.equals( mBtnTogglePlay ) )
            {
                Intent i = new Intent(getActivity(), MusicPlaybackService.class);
                i.setAction("com.android.music.musicservicecommand");
                i.putExtra("command", "togglepause");
                getActivity().startService(i);
            }
            else
            if( v.equals( mBtnPrevious ) )
            {
                Intent i = new Intent(getActivity(), MusicPlaybackService.class);
                i.setAction("com.android.music.musicservicecommand");
                i.putExtra("command", "previous");
                getActivity().startService(i);
            }
            else
            if( v.equals( mMiniPInfoLayer )  )
            {
                // Tapping the track info opens the full player from the list.
                PlayInterface.showPlayer(getActivity(), PlayInterface.PlayerCallerType.LIST, false, 0);
            }     
            else 
            if( v.equals( mHelpTxt))
            {
            	// Persists isHelpVisible as false, hides the help text and detaches its listener,
            	// then opens the player just as the info tap does.
            	MusicLibraryUtils.setPreference(getActivity(), "isHelpVisible", false);
            	mHelpTxt.setVisibility(View.GONE);
            	mHelpTxt.setOnClickListener(null);
            	PlayInterface.showPlayer(getActivity(), PlayInterface.PlayerCallerType.LIST, false, 0);
            }
        }
       
        @Override
        public void onPlayingStatusChanged( Intent i )
        {
            // The intent must be non-null.
            String action = i.getAction();
            
            // Only a metadata change refetches the duration; a RemoteException sets it to 0, which
            // makes the next poll fetch it again.
            if( "com.almero.app.music.metachanged".equals(action) ) 
            {
            	try
            	{
            		if(mIService != null)
            			mDuration = mIService.duration();
            	}
        		catch(RemoteException ex)
        		{
        			ex.printStackTrace();
        			mDuration = 0;
        		}
            }
            // Every status change, not only metadata changes, refreshes the bar.
            updateMiniPlayer();
        }
        
        @Override
        public void onPlayingQueueChanged( int changedStatus )
        {
           updateMiniPlayer();
        }
        
        @Override
        public void updatePosition( long position, long duration )
        {
        	if(!mIsUsing || !mIsShowing)
        		return;
        }
        
        /**
         * Holding the previous button seeks backward; holding next seeks forward.
         */
        private RepeatingImageButton.RepeatListener mRewListener =
    		new RepeatingImageButton.RepeatListener() {
            public void onRepeat(View v, long howlong, int repcnt) {
            	Log.i(TAG, "mRewListener:onRepeat()");
            	Log.i(TAG, "=>repcnt:" + repcnt +", howlong:" + howlong);
                scanBackward(repcnt, howlong);
            }
        };
        
        private RepeatingImageButton.RepeatListener mFFListener =
    		new RepeatingImageButton.RepeatListener() {
            public void onRepeat(View v, long howlong, int repcnt) {
            	scanForward(repcnt, howlong);
            }
        };
        
        
        /**
         * Shared by both scan directions: the position captured when a hold starts, and the scaled
         * offset of the last seek sent.
         */
        private long mStartSeekPos = 0;
        private long mLastSeekEventTime = 0;
        
        /**
         * Like scanForward, this captures the start position once, on the first repeats, and
         * measures every later seek from it.
         */
        private void scanBackward(int repcnt, long delta) {
            if (mIService == null)
            {
                return;
            }

            try {
            // The first two repeats only capture the start and reset the throttle; seeking begins
            // with the third.
            if(repcnt == 0 || repcnt == 1){
                mStartSeekPos = mIService.position();
                mLastSeekEventTime = 0;
            }else{
                // The offset from the start grows faster the longer the button is held: 3000 ms
                // held gives 30000 ms, and 7000 ms gives 50000 + 2000 x 40 = 130000 ms.
                if (delta < 5000) {
                    // seek at 10x speed for the first 5 seconds
                    delta = delta * 10; 
                } else { 
                    // seek at 40x after that
                    delta = 50000 + (delta - 5000) * 40;
                }
                long newpos = mStartSeekPos - delta;
                if (newpos < 0) {
                    // clamp to the start of the track
                    newpos = 0;
                }

                // Throttle: a seek is sent only when the offset has grown more than 250 ms past
                // the last one sent, so 30000 followed by 30200 is skipped; a negative repcnt
                // sends regardless.
                if (((delta - mLastSeekEventTime) > 250) || repcnt < 0) {
                    mIService.seek(newpos);
                    mLastSeekEventTime = delta;
                }
            }
            } catch (RemoteException ex) {
            	ex.printStackTrace();
            }
        }
     
        private void scanForward(int repcnt, long delta) {
            if (mIService == null) {
                return;
            }
             try {
            if(repcnt == 0 || repcnt == 1){
            	mStartSeekPos = mIService.position();    		
                mLastSeekEventTime = 0;                
            }else{
                if (delta < 5000) {
                    // seek at 10x speed for the first 5 seconds
                    delta = delta * 10; 
                } else { 
                    // seek at 40x after that
                    delta = 50000 + (delta - 5000) * 40;
                }
                long newpos = mStartSeekPos + delta;
                long duration = mDuration;
                // Past the end, the next track starts and both buttons' repeat state is reset, so
                // the next hold begins afresh. While mDuration is 0, every computed position is at
                // or past it, so this branch is the one taken.
                if (newpos >= duration) {
                    // move to next track
                    mStartSeekPos = 0; // trick routines to think we're at position zero
                    mLastSeekEventTime = 0;
                    mBtnNext.resetRepeat();
                    mBtnPrevious.resetRepeat();
                    mIService.next(true, 0);
                }else if (((delta - mLastSeekEventTime) > 250) || repcnt < 0) {
                    mIService.seek(newpos);
                    mLastSeekEventTime = delta;
                } 
            }               
            } catch (RemoteException ex) {
            	ex.printStackTrace();
            }
        }

// for MiniPlayer
        
        @Override
        public void updateMiniPlayer()
        {
        	Log.d(TAG,"updateMiniPlayer IsActivated:"+mIsUsing);
        	// Does nothing while deactivated.
        	if(mIsUsing)
        	{
	            try
	            {
	                if(mIService != null)
	                {
	                    // With a bound service, the bar is shown only if the queue has an item at
	                    // the service's current position; the play-pause icon, title and artist
	                    // then come from the service.
	                    int pos = MusicLibraryUtils.getServiceQueuePosition(mIService);
	                    MusicItemInfo mii = MusicLibraryUtils.getServiceQueue(mIService,pos);
	                	showMiniPlayer( (mii == null) ? false : true);
	                	
	                    if(mii != null)
	                    {
	                    	mIsCurrentItemExist = true; 
	        	            boolean isPlaying = mIService.isPlaying();
	        	            String title = mIService.getTrackName();
	        	            String artist = mIService.getArtistName();
	        	            
	    	                if( isPlaying )
	                        {
	                            mBtnTogglePlay.setImageResource(R.drawable.list_controller_pause );
	                        }
	                        else 
	                        {
	                            mBtnTogglePlay.setImageResource(R.drawable.list_controller_play);
	                        }
	    	                if( mTxtTitle != null )
            	            {
            	                mTxtTitle.setText(title);
            	            }
        	                if( mTxtSub != null )
        	                {
        	                     mTxtSub.setText(artist);
        	                }
	                    }
	                    else
	                    {
	                    	// Visibility was already set to hidden above; this flag tells
	                    	// isCurrentItemEnable callers that there is no current item.
	                    	mIsCurrentItemExist = false; 
	                    }
	                }
	                
	       		 if(mIService==null)
	       		 {
	       			// no service bound: show the first entry of the stored play queue
	       	         ContentResolver cr = getActivity().getContentResolver();
	                    if(cr != null)
	                    {
	                        // Without a service, visibility is left as it is; only the title and
	                        // artist of the lowest-position row are shown, and an empty table
	                        // changes nothing.
	                        Cursor cur = cr.query( MusicQueueStore.MusicCurrentPlayColumns.CONTENT_URI, null, null, null, "position ASC" );
	                        
	                        if(cur != null)
	                        {
	                            if(cur.moveToFirst())
	                            {
	                                String szTitle = cur.getString( cur.getColumnIndex("title") );
	                                String szArtist = cur.getString( cur.getColumnIndex("artist") );
	                                
	                                if( mTxtTitle != null )
    	       	                    {
    	       	                        mTxtTitle.setText(szTitle);
    	       	                    }
    	       	                if( mTxtSub != null )
    	       	                {
    	       	                     mTxtSub.setText(szArtist);
    	       	                }
	                            }
	                            
	                            cur.close();
	                        }
	                        
	                        cur = null;
	                    }
	       		 }
	            } 
	            catch ( RemoteException ex )
	            {
	                // A failed remote call leaves the views as they were.
	                ex.printStackTrace();
	            }
        	}
        }
        
        private void showMiniPlayer( boolean enable )
        {
        	Log.d(TAG,"showMiniPlayer enable:"+enable);
            // The flag is updated even when no parent view has been set, so isShown reflects the
            // request.
            mIsShowing = enable;
            if( mParentView != null )
            {
                if( enable )
                {
    	            // The host hears of the change before the view is shown or removed from
    	            // layout.
    	            mCallback.onMiniPlayerChangeVisiblity(true);
    	            
                    mParentView.setVisibility( View.VISIBLE );
                }
                else
                {
    	            mCallback.onMiniPlayerChangeVisiblity(false);
                    
                    mParentView.setVisibility( View.GONE );
                }
            }
        }

        @Override
        public boolean isActive()
        {
        	return mIsUsing;
        }
        
        @Override
        public boolean isShown()
        {
            return mIsShowing;
        }
        
        @Override
        public boolean isCurrentItemEnable()
        {
            return mIsCurrentItemExist;
        }
        
        @Override
        public void activate(boolean activate)
        {
        	Log.d(TAG,"activate"+activate);
        	// Set before show runs so that its mIsUsing guard sees the new value; deactivating
        	// hides the bar and stops polling directly, bypassing the guard in hide.
        	mIsUsing = activate;
        	if(activate)
        		show();
        	else
        	{
                showMiniPlayer(false);
                mProgressThreadHandler.removeMessages( ProgressbarThreadHandler.EVENT_NOWPLAYING_FRAGMENT_SEEKBAR_UPDATE );
        	}
        }

        @Override
        public void hide()
        {
        	Log.d(TAG,"hide mIsUsing:"+mIsUsing);
        	// Ignored while deactivated.
        	if(mIsUsing)
        	{
                showMiniPlayer(false);
                mProgressThreadHandler.removeMessages( ProgressbarThreadHandler.EVENT_NOWPLAYING_FRAGMENT_SEEKBAR_UPDATE );
        	}
        }

        @Override
        public void show()
        {
        	Log.d(TAG,"show mIsUsing:"+mIsUsing);
        	if(mIsUsing)
        	{
                // showMiniPlayer(true) comes first, and updateMiniPlayer may hide the bar again
                // when the service has no current item; polling then restarts as a single chain,
                // the same way as in onCreateView.
                showMiniPlayer(true);
                updateMiniPlayer();
                Message msg = mProgressThreadHandler.obtainMessage( ProgressbarThreadHandler.EVENT_NOWPLAYING_FRAGMENT_SEEKBAR_UPDATE, this );
                mProgressThreadHandler.removeMessages( ProgressbarThreadHandler.EVENT_NOWPLAYING_FRAGMENT_SEEKBAR_UPDATE );
                mProgressThreadHandler.sendMessage( msg );
        	}
        }
        
        @Override
        public void setParentView( View view )
        {
        	mParentView = view;
        }

        @Override
        public View getParentView(){
        	return mParentView;
        }
        
        @Override
        public void setMiniPlayerCallback( MiniPlayerCallback callback )
        {
        	mCallback = callback;
        }

        @Override
        public void setIService( IMusicPlaybackService service ){
        	mIService = service;
        }
        
        @Override
        public IMusicPlaybackService getIService(){
        	return mIService;
        }
        
        /**
         * Poll loop on the worker looper: each update message reads the fragment passed as obj and
         * posts its successor 500 ms later.
         */
        private class ProgressbarThreadHandler extends Handler
        {
            /**
             * Checked at dispatch, so a message already being handled when terminate runs stops
             * without rescheduling.
             */
            AtomicBoolean mTerminate = new AtomicBoolean( false );
            static final int EVENT_NOWPLAYING_FRAGMENT_SEEKBAR_UPDATE = 0x01;
            
            public ProgressbarThreadHandler( Looper looper )
            {
                super( looper );
            }

            public void terminate()
            {
                // Clearing the queue stops the chain; the flag covers a message that is
                // mid-dispatch.
                removeCallbacksAndMessages(null);
                mTerminate.set( true );
            }
            
            @Override
            public void handleMessage( Message msg )
            {
                super.handleMessage( msg );
                
                if( mTerminate.get() )
                {
                    return; // finished
                }
                
                switch( msg.what )
                {
	                case EVENT_NOWPLAYING_FRAGMENT_SEEKBAR_UPDATE:
	                	if(msg.obj != null)
	                	{
	                	    IMiniPlayer miniPlayer = (IMiniPlayer)msg.obj; 
	                	    // Drops any other queued update so that only one chain continues.
	                	    removeMessages( EVENT_NOWPLAYING_FRAGMENT_SEEKBAR_UPDATE );
	                		if(miniPlayer != null)
	                		{
	                	    	if(miniPlayer.isActive()) {
	                	            if(miniPlayer.getIService() != null) {
	                            	long position = 0;
	                            	try {
	                            		position = miniPlayer.getIService().position();
	                            		// Fills the fragment's mDuration only while it is 0, so a
	                            		// value set on a metadata change is kept. A
	                            		// RemoteException leaves position at 0, and that 0 is
	                            		// still reported.
	                            		if( mDuration == 0)
	                            		{
	                            			mDuration = miniPlayer.getIService().duration();
	                            		}
	                            	}
	                            	catch(RemoteException ex){
	                            		ex.printStackTrace();
	                            	}
	                                miniPlayer.updatePosition(position, mDuration);
	                	            }
	                	    	}
	                            // schedule the next update
	                            Message retryMsg = obtainMessage(EVENT_NOWPLAYING_FRAGMENT_SEEKBAR_UPDATE, msg.obj);
	                            // Rescheduled even when the player is inactive or unbound; the
	                            // loop ends only through removeMessages or terminate.
	                            sendMessageDelayed(retryMsg, 500 );
	                		}
	                	}
	                break;
	                default: 
	                break;
                }
            }
        }
        
}
