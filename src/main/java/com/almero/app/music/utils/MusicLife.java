/*
 * Builds mood-based playlists from genre tags. A static table maps each group and sub-item title
 * resource to a list of Korean and English genre keywords, and the static getters expose titles
 * and keywords by index. Run as a Callable, an instance reads every genre in the media store and
 * keeps those whose normalized name contains one of the chosen sub-item's keywords. It then loads
 * the tracks of each kept genre, merges them and sorts them by title collation key. The indices
 * given at construction must address an entry of that table.
 */
package com.almero.app.music.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Genres;

import com.almero.app.music.R;
import com.almero.app.music.db.MusicDBInfo;
import com.almero.app.music.db.MusicDBManager;
import com.almero.app.music.db.MusicItemInfo;
import com.almero.app.music.fragments.ListNormalModeImp;
import com.almero.app.music.library.MusicLibraryCommon;
import com.almero.app.music.library.MusicLibraryUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.concurrent.Callable;

/**
 * Each instance serves one group/sub-item pair, and call() returns its sorted tracks wrapped for
 * playback.
 */
public class MusicLife implements Callable<ListNormalModeImp.AsyncPlayInfomation>, MusicLibraryCommon{
	/**
	 * The context is held weakly, while the resolver is fetched once in the constructor and kept
	 * strongly.
	 */
	WeakReference<Context>mContextRef;
	ContentResolver mResolver;
	/**
	 * Indices into mMusicLifeList, then into that group's mSubItemlist.
	 */
	int mGroupType, mSubType;

	/**
	 * One selectable entry: a title string resource plus keywords that are matched as substrings
	 * of genre names.
	 */
	public static class MusicLifeItem{
		public int mResID;
		public String[] mAssosiatedGenres;
		public MusicLifeItem(int resID, String[] assosiatedGenres){
			mResID = resID;
			mAssosiatedGenres = assosiatedGenres;
		}
	}
	public static class MusicLifeItemGroup{
		public int mGroudResID;
		public ArrayList<MusicLifeItem> mSubItemlist;
		public MusicLifeItemGroup(int resID, ArrayList<MusicLifeItem> subItems){
			mGroudResID = resID;
			mSubItemlist = subItems;
		}
		/**
		 * Resolves the sub-item titles in list order, and returns null rather than an empty array
		 * when the group has no sub-items.
		 */
		public String[] getTitles(Context context){
			if(mSubItemlist != null && mSubItemlist.size()>0){
				ArrayList<String> strList = new ArrayList<String>();
				for(MusicLifeItem item :mSubItemlist){
					strList.add(context.getString(item.mResID));
				}
				return strList.toArray(new String[strList.size()]);
			}	
			return null;
		}
	}
	/**
	 * Filled once by the static block below and shared by all instances. Its order defines the
	 * indices: group 0 is weather with three items, group 1 emotion with four, and group 2
	 * situation with four.
	 */
	public static ArrayList<MusicLifeItemGroup>mMusicLifeList = new ArrayList<MusicLifeItemGroup>();
	static{
		// 1. 날씨와 계절
		ArrayList<MusicLifeItem> subList = new ArrayList<MusicLifeItem>();
		subList.add(new MusicLifeItem(R.string.MusicLifeItemFineday, new String[]{"댄스", "락", "힙합", "일렉트로닉", "컨트리", "스카", "dance", "rock", "hiphop", "hip-hop", "country", "ska"}));
		subList.add(new MusicLifeItem(R.string.MusicLifeItemRainy, new String[]{"발라드", "뉴에이지", "알앤비", "Ballad", "NewAge", "R&B"}));
		subList.add(new MusicLifeItem(R.string.MusicLifeItemSnowy, new String[]{"캐롤", "크리스마스", "겨울", "Carol", "Christmas", "xmas", "x-mas", "winter"}));
		mMusicLifeList.add(new MusicLifeItemGroup(R.string.MusicLifeGroupWeather, subList));
		// 2. 감성
		subList = new ArrayList<MusicLifeItem>();
		subList.add(new MusicLifeItem(R.string.MusicLifeItemHappy, new String[]{"댄스", "락", "포크", "팝", "스윙", "디스코", "레게", "dance", "rock", "fork", "pop", "swing", "disco", "reggae"}));
		subList.add(new MusicLifeItem(R.string.MusicLifeItemSad, new String[]{"발라드", "알앤비", "블루스", "소울", "Ballad", "R&B", "Blues", "Soul"}));
		subList.add(new MusicLifeItem(R.string.MusicLifeItemAngry, new String[]{"메탈", "락", "갱스터", "얼터너티브", "metal", "rock", "gangsta", "alternative", "얼터네티브"}));
		subList.add(new MusicLifeItem(R.string.MusicLifeItemCalm, new String[]{"발라드", "알앤비", "클래식", "재즈", "뉴에이지", "피아노", "언플러그드", "ballad", "r&b", "classic", "jazz", "newage", "piano", "instrumental", "unplugged"}));
		mMusicLifeList.add(new MusicLifeItemGroup(R.string.MusicLifeGroupEmotion, subList));
		// 3. 상황
		subList = new ArrayList<MusicLifeItem>();
		subList.add(new MusicLifeItem(R.string.MusicLifeItemWorkout, new String[]{"댄스", "락", "힙합", "일렉트로닉", "테크노", "락", "얼터너티브", "Dance", "Rap", "hip-hop", "hiphop", "electronic", "techno", "rock", "alternative"}));
		subList.add(new MusicLifeItem(R.string.MusicLifeItemDriving, new String[]{"댄스", "락", "힙합", "바캉스", "드라이브", "dance", "rock", "hiphop", "hip-hop", "vacation", "driving"}));
		subList.add(new MusicLifeItem(R.string.MusicLifeItemHealing, new String[]{"클래식", "피아노", "재즈", "발라드", "가스펠", "힐링", "classic", "piano", "jazz", "ballad", "gospel", "healing"}));
		subList.add(new MusicLifeItem(R.string.MusicLifeItemRemembrance, new String[]{"OST", "드라마", "영화", "추억", "Original sound track", "OST", "drama", "movie", "7080", "8090", "70's", "80's", "90's"}));
		mMusicLifeList.add(new MusicLifeItemGroup(R.string.MusicLifeGroupSituation, subList));
	}
	/**
	 * Returns the group titles in table order, or null if the table is empty.
	 */
	public static String[] getTitles(Context context){
		if(mMusicLifeList != null && mMusicLifeList.size()>0){ 
			ArrayList<String> strList = new ArrayList<String>();
			for(MusicLifeItemGroup item :mMusicLifeList){
				strList.add(context.getString(item.mGroudResID));
			}
			return strList.toArray(new String[strList.size()]);
		}
		return null;
	}
	/**
	 * An idx outside 0..2 makes get throw IndexOutOfBoundsException before the null check is
	 * reached.
	 */
	public static String[] getSubTitles(Context context, int idx){
		MusicLifeItemGroup groupItem = mMusicLifeList.get(idx);
		return groupItem!=null?groupItem.getTitles(context):null;
	}
	/**
	 * Example: getGenres(1, 3) returns the keywords of the fourth emotion item, the calm one; an
	 * out-of-range index throws.
	 */
	public static String[] getGenres(int group, int idx){
		String[] strs = mMusicLifeList.get(group).mSubItemlist.get(idx).mAssosiatedGenres;
		MLog.list("VMusic", "장르:", strs);
		return strs;
	}

	public MusicLife(Context context, int groudType, int subType) {
		mContextRef = new WeakReference<Context>(context);
		mResolver = context.getContentResolver();
		mGroupType = groudType;
		mSubType = subType;
	}
	public static class GenreType{
		int genreID;
		String genreName;
		public GenreType(int id, String name){
			genreID = id;
			genreName = name;
		}
	}
	
	/**
	 * Returns true on the first keyword found anywhere inside the normalized name, so one genre
	 * can match several items.
	 */
	public static boolean compareGenreName(String genreName, String[] associatedList){
		boolean bRet = false;
		// 공백과 한글/영문/숫자/& 이외의 문자를 제거한 뒤 부분 일치로 비교
		String tmp = genreName.replaceAll("\\p{Space}", "").toLowerCase(Locale.KOREAN).replaceAll("[^가-힣xfe0-9a-zA-Z\\s&]", "");
		for(String item :associatedList){
			// Keywords are only space-stripped and lowercased, not filtered. The keyword "hip-hop"
			// therefore never matches a name whose hyphen was removed, while "hiphop" does. "r&b"
			// still matches because & survives the name filter.
			item = item.replaceAll("\\p{Space}", "").toLowerCase(Locale.KOREAN);
			if(tmp.indexOf(item)>=0){
				bRet = true;
				break;
			}
		}
		return bRet;
	}
	
	@Override
	public ListNormalModeImp.AsyncPlayInfomation call() {
		long startTime = System.currentTimeMillis();
		MusicItemInfo[] mLibItem = null;
		
		ArrayList<GenreType> mGenreList = new ArrayList<GenreType>();
		// A null projection returns all columns, and the default sort order fixes the order in
		// which genre ids are collected.
		Cursor cursor = mResolver.query(Genres.EXTERNAL_CONTENT_URI, null, null, null, MediaStore.Audio.Genres.DEFAULT_SORT_ORDER);
		if(cursor!=null && cursor.moveToFirst()){          
			for(int i=0; i<cursor.getCount(); i++){
                if(cursor.moveToPosition(i)){
                		String genreName = MusicDBInfo.getCursorString(cursor, Genres.NAME); 
                		int genreID = MusicDBInfo.getCursorInt(cursor, Genres._ID);
                		// The keyword array is fetched again for every genre row, so its log line
                		// repeats once per row.
                		if(compareGenreName(genreName, getGenres(mGroupType, mSubType))){
                			mGenreList.add(new GenreType(genreID, genreName));
                		}
                }
			}
				

		}
        if(cursor != null) 
        	cursor.close();

        if(mGenreList.size()>0){
        	Cursor arrCursor[] = new Cursor[mGenreList.size()];
    		int i=0;
        	for(GenreType genreItem : mGenreList){
        		MLog.e("#### ["+genreItem.genreName+"] Query List START");
        		// Opens one track cursor per matched genre, in genre order. The value 22 and the
        		// genre id are passed to queryTrackList unchanged.
        		arrCursor[i++] = (MusicDBManager.queryTrackList(mContextRef.get(), 22, String.valueOf(genreItem.genreID)));
        	}

        	// Presents the per-genre cursors back to back as one row sequence, and closing it
        	// closes all of them.
        	MergeCursor mergeCursor = new MergeCursor(arrCursor);
    	
        	ArrayList<MusicItemInfo> musicDaybreakList = new ArrayList<MusicItemInfo>(); 
        	if(mergeCursor!=null){          
    			for(int idx=0; idx<mergeCursor.getCount(); idx++){
                    if(mergeCursor.moveToPosition(idx)){
                    	musicDaybreakList.add(new MusicItemInfo(mergeCursor, 1));
                    }
    			}
            }
            if(mergeCursor != null) 
            	mergeCursor.close();
            
            if(musicDaybreakList.size()>0){
	        	// Title collation order replaces the per-genre order. String.valueOf turns a null
	        	// title into "null" instead of throwing.
	        	Collections.sort(musicDaybreakList, new Comparator<MusicItemInfo>() {
					@Override
					public int compare(MusicItemInfo lhs, MusicItemInfo rhs) {
			        	String strSrc = MusicDBInfo.getCollationKey(String.valueOf(lhs.szTitle));
			        	String strDst = MusicDBInfo.getCollationKey(String.valueOf(rhs.szTitle));
			        	return strSrc.compareTo(strDst);
					}
	        	});
	            // mLibItem stays null when no genre matched or no tracks were loaded.
	            mLibItem = musicDaybreakList.toArray(new MusicItemInfo[musicDaybreakList.size()]); 
            }
        	
        }

        // Runs on every path, matched or not, with the time taken at the start of call().
        MusicLibraryUtils.guarentee1SecSleep(startTime);
		return new ListNormalModeImp.AsyncPlayInfomation(mLibItem, 0);
	}

}
