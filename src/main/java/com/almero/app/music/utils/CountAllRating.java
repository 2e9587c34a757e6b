/*
 * Counts tracks for each rating from 0 to 5 on a background executor and keeps the results in a
 * static table. requestCountAllRating() cancels any earlier run and submits a new one.
 * getRatingCount() waits briefly on the latest Future for the result. When a count differs from
 * the previous run, the grid album-art caches for that rating are dropped and one update broadcast
 * is sent.
 */
package com.almero.app.music.utils;

import android.content.Context;
import android.content.Intent;

import com.almero.app.music.common.ExecutorServiceAllocHelper;
import com.almero.app.music.db.MusicDBManager;

import java.util.Hashtable;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class CountAllRating implements Callable<Hashtable<Integer, Integer>> 
{
	/**
	 * Both this Future and the table below are static, so every run and every reader share them.
	 * Each run compares its counts against the values left by the previous run.
	 */
	static Future<Hashtable<Integer, Integer>> mCountRatingFuture = null;

	// key: rating (0~5), value: item count
	private static Hashtable<Integer, Integer> mRatingCountTable = new Hashtable<Integer, Integer>();
	Context mContext;
	
	public CountAllRating(Context context)
	{
		mContext = context;
	}
	@Override
	public Hashtable<Integer, Integer> call() throws Exception
	{
		boolean isChanged = false;
		// Ratings 0 through 5 inclusive, giving six queries per run.
		for (int RateCount = 0; RateCount <= 5; RateCount++){
			// rating list, all levels, all tracks
			int count = MusicDBManager.getCountList(mContext,
					25,
					1000,
					-1,
					String.valueOf(RateCount));
			
			Integer oldCount = mRatingCountTable.get(RateCount);
						
			mRatingCountTable.put(RateCount, count);

			MLog.v("rating count:" + count + " oldCount:" + oldCount);
			
			// A missing old count counts as 0. On the first run a count of 4 against null differs,
			// while a count of 0 does not.
			if((oldCount == null? 0: oldCount) != count)
			{
				MusicAlbumArt.GridAlbumart.removeAlbumartCache(7, RateCount);
				MusicAlbumArt.GridAlbumart.removeStackedAlbumartCache(7, RateCount);
				isChanged = true;
			}
		}
        
		// The broadcast is sent at most once per run, however many ratings changed.
		if(isChanged && mContext != null)
		{
		    mContext.sendBroadcast(new Intent("com.almero.app.music.broadcast.updaterate"));
		}
		// The task drops its Context once it is done, so one instance is good for a single call()
		// only.
		mContext = null;
		
		
		return mRatingCountTable;
	}
	
	public static void requestCountAllRating(Context context)
	{
		// cancel(true) may interrupt a running count before the replacement is submitted.
		if(mCountRatingFuture != null)
		{
			mCountRatingFuture.cancel(true);
			mCountRatingFuture = null;
		}
		mCountRatingFuture = ExecutorServiceAllocHelper.getExecutor().submit(new CountAllRating(context));
	}
	
	public static int getRatingCount(int rating)
	{
		int ratingCount = 0;
		try {
			if(mCountRatingFuture !=null)
			{
				// Waits at most 500 ms. A rating outside 0..5 has no entry, so unboxing the null
				// would throw a NullPointerException, which none of these catch clauses handle.
				ratingCount = mCountRatingFuture.get(500, TimeUnit.MILLISECONDS).get(rating);					
			}
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		} catch (ExecutionException e1) {
			e1.printStackTrace();
		}catch(TimeoutException e){
			e.printStackTrace();
		}
		// Stays 0 if no request was ever made, if the wait timed out, or if the task failed.
		return ratingCount;
	}
}
