/*
 * Builds a play list of songs whose genre matches a mood or situation chosen from a fixed
 * two-level table. A static table holds three groups of items, each item mapping to genre
 * keywords, and the static getters turn it into display titles and keyword arrays by group and
 * item index. call() queries the device's genres, keeps those whose names contain a keyword of the
 * chosen item, merges the track lists of those genres, sorts them by title and wraps the result in
 * a PlayInfo for the genre-song category. As a Callable it can be submitted to an executor; its
 * content queries run synchronously inside call().
 */
package com.almero.app.music.list.module;

import com.almero.app.music.list.DefListCommon;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;
import android.provider.MediaStore.Audio.Genres;

import com.almero.app.music.R;
import com.almero.app.music.list.MusicItemInfo;
import com.almero.app.music.list.PageInfoType;
import com.almero.app.music.list.adapter.helper.IndexSeparatorHelper;
import com.almero.app.music.list.db.CursorUtils;
import com.almero.app.music.list.db.DBInterfaceCommon;
import com.almero.app.music.list.db.DBInterfaceHelper;
import com.almero.app.music.list.module.PlayInterface.MakePlayInfoParam;
import com.almero.app.music.list.module.PlayInterface.PlayInfo;
import com.almero.app.music.list.module.PlayInterface.PlayerCallerType;
import com.almero.app.music.list.utility.MusicLibraryUtils;
import com.almero.app.music.list.DefListCommon.CategoryType;
import com.almero.app.music.list.DefListCommon.ListModeType;
import com.almero.app.music.list.DefListCommon.PickingSelectModeType;
import com.almero.app.music.utils.MLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.concurrent.Callable;

public class MusicLife implements Callable<PlayInfo> {

	/**
	 * A matched genre row: its media-store ID, used to query its tracks, and its name, used for
	 * logging.
	 */
	public static class GenreType {
		int genreID;
		String genreName;
		public GenreType(int genreID, String genreName) {
			super();
			this.genreID = genreID;
			this.genreName = genreName;
		}		
	}
	
	/**
	 * One table entry: a string resource for its title and the genre keywords it matches.
	 */
	public static class MusicLifeItem {
		public int mResID;
		public String[] mAssosiatedGenres;
		public MusicLifeItem(int rid, String[] ag) {
			mResID = rid;
			mAssosiatedGenres = ag;
		}
	}
	
	public static class MusicLifeItemGroup {
		public int mGroudResID;
		public ArrayList<MusicLifeItem> mSubItemlist;
		public MusicLifeItemGroup(int rid, ArrayList<MusicLifeItem> subItems) {
			mGroudResID = rid;
			mSubItemlist = subItems;
		}		
		
		/**
		 * Returns null rather than an empty array when the group has no items; otherwise titles in
		 * list order.
		 */
		public String[] getTitles(Context ctx) {
			String[] arr = null;
			if(mSubItemlist != null && mSubItemlist.size() > 0) {
				ArrayList<String> alStr = new ArrayList<String>();
				for(MusicLifeItem m : mSubItemlist) {
					alStr.add(ctx.getString(m.mResID));
				}
				arr = alStr.toArray(new String[alStr.size()]);
			}
			return arr;
		}		
	}
	
	/**
	 * Filled once by the static block below with three groups holding 3, 4 and 4 items. The group
	 * and sub values used by the getters and the constructor index into this list and its
	 * sub-lists.
	 */
	public static ArrayList<MusicLifeItemGroup> mMusicLifeList;
	
	static
	{
		mMusicLifeList = new ArrayList<MusicLifeItemGroup>();

		// Group: WEATHER
		ArrayList<MusicLifeItem> mli = new ArrayList<MusicLife.MusicLifeItem>();
		mli.add(new MusicLifeItem(R.string.MusicLifeItemFineday, new String[]{"댄스","락","힙합","일렉트로닉","컨트리","스카","dance","rock","hiphop","hip-hop","country","ska"}));
		mli.add(new MusicLifeItem(R.string.MusicLifeItemRainy, new String[]{"발라드","뉴에이지","알앤비","Ballad","NewAge","R&B"}));
		mli.add(new MusicLifeItem(R.string.MusicLifeItemSnowy, new String[]{"캐롤","크리스마스","겨울","Carol","Christmas","xmas","x-mas","winter"}));
		mMusicLifeList.add(new MusicLifeItemGroup(R.string.MusicLifeGroupWeather, mli));
		
		// Group: EMOTION
		mli = new ArrayList<MusicLife.MusicLifeItem>();
		mli.add(new MusicLifeItem(R.string.MusicLifeItemHappy, new String[]{"댄스","락","포크","팝","스윙","디스코","레게","dance","rock","fork","pop","swing","disco","reggae"}));
		mli.add(new MusicLifeItem(R.string.MusicLifeItemSad, new String[]{"발라드","알앤비","블루스","소울","Ballad","R&B","Blues","Soul"}));
		mli.add(new MusicLifeItem(R.string.MusicLifeItemAngry, new String[]{"메탈","락","갱스터","얼터너티브","metal","rock","gangsta","alternative","얼터네티브"}));
		mli.add(new MusicLifeItem(R.string.MusicLifeItemCalm, new String[]{"발라드","알앤비","클래식","재즈","뉴에이지","피아노","언플러그드","ballad","r&b","classic","jazz","newage","piano","instrumental","unplugged"}));
		mMusicLifeList.add(new MusicLifeItemGroup(R.string.MusicLifeGroupEmotion, mli));

		// Group: SITUATION
		mli = new ArrayList<MusicLife.MusicLifeItem>();
		mli.add(new MusicLifeItem(R.string.MusicLifeItemWorkout, new String[]{"댄스","락","힙합","일렉트로닉","테크노","락","얼터너티브","Dance","Rap","hip-hop","hiphop","electronic","techno","rock","alternative"}));
		mli.add(new MusicLifeItem(R.string.MusicLifeItemDriving, new String[]{"댄스","락","힙합","바캉스","드라이브","dance","rock","hiphop","hip-hop","vacation","driving"}));
		mli.add(new MusicLifeItem(R.string.MusicLifeItemHealing, new String[]{"클래식","피아노","재즈","발라드","가스펠","힐링","classic","piano","jazz","ballad","gospel","healing"}));
		mli.add(new MusicLifeItem(R.string.MusicLifeItemRemembrance, new String[]{"OST","드라마","영화","추억","Original sound track","OST","drama","movie","7080","8090","70's","80's","90's"}));
		mMusicLifeList.add(new MusicLifeItemGroup(R.string.MusicLifeGroupSituation, mli));
	}
	
	/**
	 * Returns group titles in table order, or null if the table is empty.
	 */
	public static String[] getTitles(Context context) {
		if(mMusicLifeList != null && mMusicLifeList.size() > 0) {
			ArrayList<String> alStr = new ArrayList<String>();
			for(MusicLifeItemGroup m : mMusicLifeList) {				
				alStr.add(context.getString(m.mGroudResID));
			}
			return alStr.toArray(new String[alStr.size()]);
		} else {
			return null;
		}
	}
	
	/**
	 * The group index is not range-checked; an index outside 0..2 throws from ArrayList.get
	 * instead of returning null.
	 */
	public static String[] getSubTitles(Context context, int group){
		MusicLifeItemGroup mig = mMusicLifeList.get(group);
		return (mig!=null) ? mig.getTitles(context) : null;  
	}
	
	/**
	 * Both indices go straight into ArrayList.get, so group 1, sub 3 selects the MusicLifeItemCalm
	 * entry while sub 4 throws.
	 */
	public static String[] getGenres(int group, int sub) 
	{
		MusicLifeItemGroup mlig = mMusicLifeList.get(group);
		
		MusicLifeItem mli = mlig.mSubItemlist.get(sub);
		
		String[] strAP =  mli.mAssosiatedGenres;

		MLog.list("VMusic", "장르:", strAP);
		
		return strAP;
	}
	
	WeakReference<Context> mContextRef;
	/**
	 * Taken at construction while the context is strongly held, so the genre query does not depend
	 * on the weak reference.
	 */
	ContentResolver mResolver = null;
	
	int 		mGroupType = 0; 
	int 		mSubType = 0;
	
	public MusicLife(Context context, int groupType, int subType) {
		mContextRef = new WeakReference<Context>(context);
		
		mResolver = context.getContentResolver();
		mGroupType = groupType; 
		mSubType = subType;
	}
	
	/**
	 * The genre name loses all whitespace, is lower-cased with Korean locale rules and drops
	 * characters other than Hangul syllables, ASCII letters, digits and '&'; each keyword only
	 * loses whitespace and is lower-cased. Matching is a substring test, so "Pop / Rock" becomes
	 * "poprock" and matches "rock", and "R&B" matches "r&b".
	 */
	static public boolean compareGenreName(String genreName, String[] searchList) {
		String srcName = genreName.replaceAll("\\p{Space}", "").toLowerCase(Locale.KOREAN).replaceAll("[^가-힣xfe0-9a-zA-Z\\s&]", "");
		
		for(String s : searchList) {
			String searchName = s.replaceAll("\\p{Space}", "").toLowerCase(Locale.KOREAN); 
			if(srcName.indexOf(searchName) >= 0){
				return true;				
			}
		}
		return false;
	}
	
	public PlayInfo call() {
		long from = System.currentTimeMillis();
		
		MusicItemInfo[] arrMusicLifeItemInfo = null;

		//////////////////////////////////
		// Get Genre info 
		ArrayList<GenreType> genreList = new ArrayList<GenreType>();
		// Genres come back sorted by name; a null cursor leaves genreList empty.
		Cursor cursor = mResolver.query(Genres.EXTERNAL_CONTENT_URI, null, null, null, "name");
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// Each row's name is tested against the chosen item's keywords; matching genres
				// keep their ID for the track query.
				for (int i = 0; i < cursor.getCount(); i++) {
					if( cursor.moveToPosition(i)) {
						// Get Genre Name and compare
						String genreName = CursorUtils.getCursorString(cursor, Genres.NAME);
						
						// Get Genre ID
						int id = CursorUtils.getCursorInt(cursor, Genres._ID);

						// Compare Genre name with searching list
						if(compareGenreName(genreName, getGenres(mGroupType, mSubType))) {
							genreList.add(new GenreType(id, genreName));
						}
					}
				}
			}
		}
		if( cursor != null ) { cursor.close(); }
		
		///////////////////////////////////////////
		// Get Song List with Genre type info
		if(genreList.size() > 0){
			// One track cursor per matched genre, merged so all songs are read in a single pass.
			Cursor[] arrCursor = new Cursor[genreList.size()];

			int count = 0;
			for(GenreType g: genreList) {
				MLog.e("#### ["+g.genreName +"] Query List START");
				arrCursor[count++] = DBInterfaceCommon.queryTrackList(mContextRef.get(), CategoryType.CATEGORY_GENRE_SONG,
						new DBInterfaceHelper.MusicQueryWhereCondition(String.valueOf(g.genreID)), -1);
			}			
			MergeCursor mc = new MergeCursor(arrCursor);
			
			//////////////////
			// Sort 
			ArrayList<MusicItemInfo> listSong = new ArrayList<MusicItemInfo>();
			if(mc != null) {
				for (int i = 0; i < mc.getCount(); i++) {
					if (mc.moveToPosition(i)) {
						// Copies each row into a MusicItemInfo so the cursors can be closed before
						// sorting.
						MusicItemInfo mii = new MusicItemInfo(mc,0);
						listSong.add(mii);
					}
				}
			}
			// Closing the merge cursor also closes each per-genre cursor.
			if( mc != null ) { mc.close(); }

			// If no genre matched or no songs were found, the array stays null and PlayInfo
			// receives null.
			if(listSong.size() > 0) {
				// Compares collation keys of titles rather than raw strings; a null title is
				// compared as the text "null" through String.valueOf.
				Collections.sort(listSong, new Comparator<MusicItemInfo>() {
					@Override
			        public int compare(MusicItemInfo lhs, MusicItemInfo rhs) {
						String lSource = IndexSeparatorHelper.getCollationKey(String.valueOf(lhs.szTitle));
						String rSource = IndexSeparatorHelper.getCollationKey(String.valueOf(rhs.szTitle));
						
			            return lSource.compareTo(rSource); 
			        }
			    });
				
			    // 변경한 리스트를 배열로 변경
			    arrMusicLifeItemInfo = listSong.toArray(new MusicItemInfo[listSong.size()]);
			}			
		}

		// Receives the start time taken at the top of call().
		MusicLibraryUtils.guarentee1SecSleep(from);
		
		// The play info is tagged as a genre-song list in normal mode with no picking, whichever
		// genres matched.
		PageInfoType tmpPageInfo = new PageInfoType(CategoryType.CATEGORY_GENRE_SONG, ListModeType.NORMAL, PickingSelectModeType.NONE, 0, "");
		MakePlayInfoParam makeParam = new MakePlayInfoParam(tmpPageInfo, PlayerCallerType.LIST, true);
				
		return new PlayInfo(arrMusicLifeItemInfo, makeParam);
	}
}
