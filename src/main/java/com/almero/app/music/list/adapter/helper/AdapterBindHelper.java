/*
 * Fills the rows of the music library lists and handles taps and checks on their icons. newView
 * must run first for each row view: it builds an AdapterHolder.AdapterViewHolder from the
 * category's child views, stores it as a tag on the view and wires the icon's click and check
 * listeners. bindView later reads that holder back and fills in the text, selection state, playing
 * marker and icon from the current cursor row. Album art is requested from the shared
 * AlbumartExtracter, which may call back onAlbumartExtracted, so each icon carries a group ID or
 * cloud key tag that the callback compares before it draws. Selection goes through SelectManager
 * under the cursor lock supplied by the owner, and changes reach the fragment through
 * IFragmentSelectable.
 */
package com.almero.app.music.list.adapter.helper;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.RemoteException;
import android.text.Spanned;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.almero.app.music.list.DefListCommon;
import com.almero.app.music.R;
import com.almero.app.music.common.ModelInfo;
import com.almero.app.music.common.MusicUtils;
import com.almero.app.music.db.PanMediaStore;
import com.almero.app.music.list.PageInfoType;
import com.almero.app.music.list.adapter.IAdapterCommon;
import com.almero.app.music.list.component.view.AnimImageView;
import com.almero.app.music.list.component.view.ArrangeListView;
import com.almero.app.music.list.component.view.CheckableImageView;
import com.almero.app.music.list.component.view.IMusicCheckable;
import com.almero.app.music.list.db.CursorUtils;
import com.almero.app.music.list.db.DBInterfaceCommon;
import com.almero.app.music.list.db.SelectCallbackParam;
import com.almero.app.music.list.db.SelectManager;
import com.almero.app.music.list.fragment.IFragmentCommon;
import com.almero.app.music.list.fragment.IFragmentCommonCallback;
import com.almero.app.music.list.fragment.IFragmentSelectable;
import com.almero.app.music.list.module.PlayInterface;
import com.almero.app.music.list.module.albumart.AlbumartExtracter;
import com.almero.app.music.list.module.albumart.IAlbumartExtractCallback;
import com.almero.app.music.list.utility.MusicLibraryUtils;
import com.almero.app.music.service.IMusicPlaybackService;
import com.almero.app.music.utils.LibraryUtils;
import com.almero.app.music.utils.MLog;

/**
 * Music adapter bind helper
 *
 */
public class AdapterBindHelper  implements IAlbumartExtractCallback, DefListCommon, View.OnClickListener, SelectManager.AsyncSelectDoneListener, IMusicCheckable.OnCheckedChangeListener {
	final static String TAG = "AdapterBindHelper";
	
	protected Context mContext = null;
	/**
	 * Lock supplied by the owner and passed unchanged to every SelectManager call made here.
	 */
	Object mCursorLock;
	
	/**
	 * Holds the selection state that bindView reads and toggleSelect changes.
	 */
	SelectManager mSelectManager;
	AlbumartExtracter mAlbumartExtracter;
	PageInfoType mPageInfo;
	IFragmentCommon mIFragment;
	/**
	 * The same object as mIFragment when the fragment implements IFragmentSelectable, otherwise
	 * null. onSelectDone and toggleSelect skip their notices when it is null.
	 */
	IFragmentSelectable mISelectable;
	
	// Color resources
	ColorStateList mNormalSubColor;
	ColorStateList mNormalMainColor;
	
	ColorStateList mMainPlayingColor;
	/**
	 * Assigned the same ColorStateList as mMainPlayingColor in initColorStateList, so main and sub
	 * text share one playing color.
	 */
	ColorStateList mSubPlayingColor;
	
	// Normal Dimen
	int mNowplayingTextLeftPadding;
	int mArtistCheckboxMarginRight;
	int mListviewAlbumartWidth;
	int mListviewAlbumartHeight;
	int mListviewCheckboxWidth;
	int mListviewCheckboxHeight;
	int mListviewCheckedPadding;

	boolean mSupportDragTouch;			/* Whether the drag select manager is used. */
	long mRecenlyUnitWeekSecs;
	/**
	 * One Runnable is reused for every deferred refresh, so calling removeCallbacks before each
	 * post collapses many row binds into a single pending invalidate.
	 */
	InvalidateFragmentJob mInvalidateFragmentJob;
	
	PlayInterface mIPlayer;			/* Support Music play interface of the page's fragment */
    IFragmentCommonCallback mCallback; // CALLBACK
    
    /**
     * Background color behind the search keywords highlighted in CATEGORY_SEARCH and
     * CATEGORY_UBOX_SEARCH rows.
     */
    int mSearchBackgroundColor;

    /**
     * Music adapter bind helper initialize.
     * @param context
     * @param pageInfo
     * @param iFragment
     * @param callback
     * @param cursorLock
     */
	public AdapterBindHelper(final Context context, PageInfoType pageInfo, IFragmentCommon iFragment, IFragmentCommonCallback callback, Object cursorLock) {
		mContext = context;
		
		mCursorLock = cursorLock;
		mCallback = callback;
		mIFragment = iFragment;
		mPageInfo = pageInfo;
		if (iFragment instanceof IFragmentSelectable) {
			mISelectable = (IFragmentSelectable)iFragment;
		}
		
		mAlbumartExtracter = AlbumartExtracter.getInstance(mContext);
		mSelectManager = SelectManager.getInstance(mContext, pageInfo.getSelectionManagerType());
		mIPlayer = new PlayInterface(mIFragment);
		mNowplayingTextLeftPadding = mContext.getResources().getDimensionPixelSize(R.dimen.list_nowplaying_text_padding_left);
		mArtistCheckboxMarginRight = mContext.getResources().getDimensionPixelSize(R.dimen.list_adapterview_arist_checkbox_margin_right);
		
		mListviewAlbumartWidth = mContext.getResources().getDimensionPixelSize(R.dimen.ListViewAlbumartWidth);
		mListviewAlbumartHeight = mContext.getResources().getDimensionPixelSize(R.dimen.ListViewAlbumartHeight);
		mListviewCheckboxWidth = mContext.getResources().getDimensionPixelSize(R.dimen.list_adapterview_checkbox_width);
		mListviewCheckboxHeight = mContext.getResources().getDimensionPixelSize(R.dimen.list_adapterview_checkbox_height);
		// Horizontal inset that centers a checkbox inside the album-art slot. For example, a 48 px
		// slot and a 24 px box give (48 - 24) / 2 = 12 px.
		mListviewCheckedPadding = (mListviewAlbumartWidth - mListviewCheckboxWidth)/2;
		
		// Colors must be loaded before any row is built, because newView calls setTextColorNormal,
		// which reads these fields.
		initColorStateList();
		
		mSupportDragTouch = ModelInfo.isDragMultiSelect();
		// Fourteen days in seconds: 60 * 60 * 24 * 14 = 1,209,600.
		mRecenlyUnitWeekSecs = 60 * 60 * 24 * 14;
		
		mInvalidateFragmentJob = new InvalidateFragmentJob(mIFragment);
	}

	/**
	 * Reads the list text colors and the search highlight color from resources into the fields
	 * used by the color setters. The sub playing color is the same object as the main playing
	 * color.
	 */
	public void initColorStateList() {
		mNormalMainColor = mContext.getResources().getColorStateList(R.color.list_textcolor_normal_main);
		mNormalSubColor = mContext.getResources().getColorStateList(R.color.list_textcolor_normal_sub);
		mMainPlayingColor = mContext.getResources().getColorStateList(R.color.list_textcolor_playing);
		mSubPlayingColor = mMainPlayingColor;
		mSearchBackgroundColor = mContext.getResources().getColor(R.color.listview_search_result_background_color);
	}
	
	
	/**
	 * Set Appropriate style of the view.
	 * @param view
	 * @param viewType
	 * @param bindType
	 * @param pageInfo
	 */
	public void newView(View view, IAdapterCommon.AdapterViewType viewType, IAdapterCommon.AdapterBindType bindType, PageInfoType pageInfo)
	{
		if(!ModelInfo.isReleaseModel()) MLog.d(TAG,"newView ViewType:"+viewType+" BindType:"+bindType+ " pageInfo:"+pageInfo);
		// A null view gets no holder, and bindView also ignores a null view.
		if (view != null)
		{
			// Set Separate View
			if(viewType.equals(IAdapterCommon.AdapterViewType.SEPARATER_VIEW)) {
				if (bindType.equals(IAdapterCommon.AdapterBindType.SEPARATER_ARTIST) ||
						bindType.equals(IAdapterCommon.AdapterBindType.EXPANDABLE_SEPARATER_ARTIST_CHILD)) {
					View album_play_view = view.findViewById(R.id.seperator_album_play);
					if (album_play_view != null) {
						album_play_view.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// The album and artist IDs are read from the button's tags at tap
								// time, not when the handler is wired. Whatever binds the
								// separator must therefore store both as Integer under these tag
								// keys.
								final int albumID = (Integer)v.getTag(R.id.tag_id_adapter_separater_album_id);
								final int artistID = (Integer)v.getTag(R.id.tag_id_adapter_separater_artist_id);
								// Playback starts 100 ms after the tap, posted to the view's
								// queue, not inside the click handler.
								v.postDelayed(new Runnable () {
									
									@Override
									public void run() {
										// Builds an artist-song page whose extra value is the
										// artist ID as a string, then asks PlayInterface to play
										// that artist's songs from the tapped album.
										mIPlayer.playQueryArtistAlbumSong(
												new PageInfoType(CategoryType.CATEGORY_ARTIST_SONG, ListModeType.NORMAL, PickingSelectModeType.NONE, 0, ""+artistID),
												artistID, albumID, true, 0, null);
									}
								},100);
							}
						});
					}
				}
			} else { /* Not separator view */
				CategoryType category = pageInfo.getCategoryType();
				pageInfo.getEditMode();
				
				// A new holder is made for each new view and stored under
				// tag_id_adapter_view_holder. bindView fetches it from there, so newView must have
				// run on a view before that view is bound.
				AdapterHolder.AdapterViewHolder holder = new AdapterHolder.AdapterViewHolder();
				view.setTag(R.id.tag_id_adapter_view_holder, holder);
				
				// Row views that are themselves checkable get their check state from bindView
				// through mCheckable.
				if (view instanceof IMusicCheckable) {
					holder.mCheckable = (IMusicCheckable)view;
				}

				// Expandable parents show the expand button, and bindView later swaps its image
				// according to the expanded state.
				if (bindType.equals(IAdapterCommon.AdapterBindType.EXPANDABLE_INDEXED_PARENT) || bindType.equals(IAdapterCommon.AdapterBindType.EXPANDABLE_PARENT)) {
					holder.mExpandLayer = view.findViewById(R.id.btn_expand);
					holder.mExpand = (ImageView)view.findViewById(R.id.img_expand);
					holder.mExpandLayer.setVisibility(View.VISIBLE);
				}
				
				switch (category) {
				
				// Now-playing rows set their own ID and background, then fall through to the
				// playlist-song case to collect the same child views.
				case CATEGORY_NOWPLAYING:
					view.setId(R.id.listview_adapterview_albumart_nowplaying);
					view.setBackgroundResource(R.drawable.list_adapterview_list_background_alpha);
				case CATEGORY_PLAYLIST_SONG:
				case CATEGORY_UBOX_PLAYLIST_SONG:
					holder.mMainIcon = (CheckableImageView)view.findViewById(R.id.main_icon);
					holder.mPlayingIcon = (AnimImageView) view.findViewById(R.id.icon_playing);

					holder.mMainText = (TextView)view.findViewById(R.id.main_text);
					holder.mSubText = (TextView)view.findViewById(R.id.sub_text);
					holder.mNowplayingTextLayout = (LinearLayout)view.findViewById(R.id.subview_2linetext_layout);
					holder.mArrangeNob = (ImageView)view.findViewById(R.id.rearrangeimgview);
					
					ArrangeListView.setConvertView(view);
					break;
					
				case CATEGORY_PLAYLIST:
					holder.mMainIcon = (CheckableImageView)view.findViewById(R.id.main_icon);
					holder.mMainText= (TextView)view.findViewById(R.id.main_text);
					holder.mSubText = (TextView)view.findViewById(R.id.sub_text);
					// Playlist rows show only a name, so the sub text is hidden here and bindView
					// never sets it.
					if(holder.mSubText != null) {
						holder.mSubText.setVisibility(View.GONE);
					}
					break;
					
				case CATEGORY_GENRE:
				case CATEGORY_UBOX_PLAYLIST:
				case CATEGORY_SHORTCUT:
					holder.mMainIcon = (CheckableImageView)view.findViewById(R.id.main_icon);
					holder.mMainText = (TextView)view.findViewById(R.id.main_text);
					break;
					
				case CATEGORY_ARTIST:
					holder.mMainIcon = (CheckableImageView)view.findViewById(R.id.main_icon);
					holder.mMainText = (TextView)view.findViewById(R.id.main_text);
					holder.mSubText = (TextView)view.findViewById(R.id.sub_text);
					// Artist rows also keep the multi-cover image and a pair of plain and checked
					// icons. drawCheckBoxOrAlbumart toggles between that pair outside picker mode.
					holder.mMultiAlbumarts = (ImageView) view.findViewById(R.id.main_icon_multiple);
					holder.mArtistMainIcon = view.findViewById(R.id.artist_mainicon);
					holder.mArtistMainIconChecked = (ImageView) view.findViewById(R.id.artist_checkicon);
					holder.mArtistMainIconLayer = (FrameLayout) view.findViewById(R.id.artist_mainicon_layer);
					break;
					
				case CATEGORY_ALBUM:
					holder.mMainIcon = (CheckableImageView)view.findViewById(R.id.main_icon);
					holder.mMainText = (TextView)view.findViewById(R.id.main_text);
					holder.mSubText = (TextView)view.findViewById(R.id.sub_text);
					break;
					
				case CATEGORY_FOLDER:
					holder.mMainIcon = (CheckableImageView)view.findViewById(R.id.main_icon);
					holder.mMainText = (TextView)view.findViewById(R.id.main_text);
					holder.mSubText = (TextView)view.findViewById(R.id.sub_text);
					break;
					
				case CATEGORY_SONG:
					// Only the song list looks up the new-added icon, then it falls through to the
					// shared song-row lookup.
					holder.mNewAddedIcon = (ImageView)view.findViewById(R.id.icon_new_added);
					
				case CATEGORY_ARTIST_SONG:
				case CATEGORY_ALBUM_SONG:
				case CATEGORY_GENRE_SONG:
				case CATEGORY_FOLDER_SONG:
				case CATEGORY_MOSTPLAYED:
				case CATEGORY_FAVORITES:
				case CATEGORY_RECENTLY_ADDED:
				case CATEGORY_PODCAST:
				case CATEGORY_SIMILARITY:
				case CATEGORY_SEARCH:
				case CATEGORY_UBOX_SEARCH:
				case CATEGORY_UBOX:
					holder.mMainIcon = (CheckableImageView)view.findViewById(R.id.main_icon);
					holder.mPlayingIcon = (AnimImageView) view.findViewById(R.id.icon_playing);
					// Playing markers start hidden; setPlayingIcon shows one only on the current
					// track.
					holder.mPlayingIcon.setVisibility(View.GONE);

					holder.mMainText = (TextView)view.findViewById(R.id.main_text);
					holder.mSubText = (TextView)view.findViewById(R.id.sub_text);
					break;
				// Any other category gets no main icon, so the selection wiring below is skipped
				// for it.
				default:
					
					holder.mPlayingIcon = (AnimImageView) view.findViewById(R.id.icon_playing);
					holder.mPlayingIcon.setVisibility(View.GONE);

					holder.mMainText = (TextView)view.findViewById(R.id.main_text);
					holder.mSubText = (TextView)view.findViewById(R.id.sub_text);
					break;
				}
				
				// The icon acts as the selection toggle only for categories that support select
				// mode. Each icon gets one SelectCallbackParam here, which bindView refills with
				// the row's cursor and position on every bind.
				if (holder.mMainIcon != null && pageInfo.getCategoryType().isSupportSelectMode()) {
					holder.mMainIcon.setOnClickListener(this);
					holder.mMainIcon.setFocusable(false);
					
					holder.mMainIcon.setTag(R.id.tag_id_adapter_select_id, new SelectCallbackParam());
					// With drag selection on, the icon also reports check changes to
					// onCheckedChanged. bindView then decides on each bind whether the click
					// listener stays attached.
					if (mSupportDragTouch) {
						holder.mMainIcon.setOnCheckedChangeListener(this);
					}
				}				
				
				holder.mBindViewType = bindType;
				holder.mCategory = category;
				
				// Rows start in normal colors; setPlayingIcon switches the current track to
				// playing colors.
				setTextColorNormal(holder);
				
			}
		}
	}

	/**
	 * Bind the adapter view. Callback method.
	 * Set data of the view.
	 * @param view
	 * @param cursor
	 * @param viewType
	 * @param bindType
	 * @param pageInfo
	 */
	public void bindView(View view,
			Cursor cursor, IAdapterCommon.AdapterViewType viewType, final IAdapterCommon.AdapterBindType bindType, PageInfoType pageInfo) {
		// Delegates with isExpanded false, so expandable parents bound through this overload
		// always show the open-expander image.
		bindView(view, cursor, viewType, bindType, pageInfo, false);
	}
	
	/**
	 * Bind the adapter view. Callback method.
	 * Set data of the view.
	 * @param view
	 * @param cursor
	 * @param viewType
	 * @param bindType
	 * @param pageInfo
	 * @param isExpanded
	 */
	public void bindView(View view,
			Cursor cursor, IAdapterCommon.AdapterViewType viewType, final IAdapterCommon.AdapterBindType bindType, PageInfoType pageInfo,
			boolean isExpanded) {
		if(!ModelInfo.isReleaseModel()) MLog.v(TAG,"bindView ViewType:"+viewType+" BindType:"+bindType+ " pageInfo:"+pageInfo);
		// Separator rows are not filled by this method.
		if (view != null && !viewType.equals(IAdapterCommon.AdapterViewType.SEPARATER_VIEW)) {
			CategoryType category = pageInfo.getCategoryType();
			ListModeType editMode = pageInfo.getEditMode();
			// This is the holder stored by newView. A view that never passed through newView has
			// none here.
			AdapterHolder.AdapterViewHolder holder = (AdapterHolder.AdapterViewHolder)view.getTag(R.id.tag_id_adapter_view_holder);
			
			// An expanded parent shows the close image and a collapsed one shows the open image.
			if (bindType.equals(IAdapterCommon.AdapterBindType.EXPANDABLE_INDEXED_PARENT) || bindType.equals(IAdapterCommon.AdapterBindType.EXPANDABLE_PARENT)) {
				if (isExpanded) {
					holder.mExpand.setImageResource(R.drawable.ic_expander_close);
				} else {
					holder.mExpand.setImageResource(R.drawable.ic_expander_open);
				}
			}
			
			boolean isSelected = false;

			boolean isAllSelected = false;
			boolean isPartialSelected = false;
			
			// Selection state is computed only for rows whose icon is a selection toggle. All
			// other rows bind as unselected.
			if (holder.mMainIcon != null && pageInfo.getCategoryType().isSupportSelectMode()) {
				SelectCallbackParam param = (SelectCallbackParam)holder.mMainIcon.getTag(R.id.tag_id_adapter_select_id);
				// The param attached in newView is refilled with this row's category, holder,
				// cursor and position. This way a later tap toggles the row the recycled view now
				// shows.
				param.set(category, holder, cursor, cursor.getPosition());
				
				/*
				 * In any mode, return same value if it is selected or not. 
				 * difference is that party selected status is exist on group mode(parent item)
				 */
				if (pageInfo.isSelectable()) {
					if (category.isGroup()) {
						/* group item(parent item). it can be selected all status or party status */
						isPartialSelected = mSelectManager.isGroupSomeSelected(category, cursor, mCursorLock);
					}
					
					// A row counts as selected when it is fully selected or, for a group, when
					// some of its children are. For example, a group with 2 of 5 children chosen
					// gives isPartialSelected true, isAllSelected false and isSelected true.
					isAllSelected = mSelectManager.isSelected(category, cursor, cursor.getPosition(), mCursorLock);
					isSelected =  (isPartialSelected || isAllSelected);
					param.mIsChecked = isSelected;
					
					// In drag mode, check changes drive selection, so while the page is selectable
					// the click listener is removed and the icon made unclickable.
					if (mSupportDragTouch) {
						holder.mMainIcon.setOnClickListener(null);
						holder.mMainIcon.setClickable(false);
					}
				} else if (mSupportDragTouch) {
					// Leaving select mode restores the click listener that drag mode removed, so a
					// tap can start action mode again.
					holder.mMainIcon.setClickable(true);
					holder.mMainIcon.setOnClickListener(this);
				}
			}
			
			if (holder.mArrangeNob != null) {
				// The reorder knob is hidden while rows are selectable.
				holder.mArrangeNob.setVisibility(pageInfo.isSelectable() ? View.GONE : View.VISIBLE);
			}
			

			if (holder.mCheckable != null) {
				// The whole row is checked only on full selection, while the icon below also shows
				// partial group selection.
				holder.mCheckable.setChecked(isAllSelected);
			}
			if (mSupportDragTouch && holder.mMainIcon != null) {
				// Set without firing onCheckedChanged, so binding a row never toggles its
				// selection.
				holder.mMainIcon.setCheckedWithoutCallback(isSelected);
			}

			switch(category) {
			case CATEGORY_NOWPLAYING:
				/*
				 * mediaID is audioid when contents type is Music(Local)
				 * mediaID is fileid when contents type is Ubox.
				 */
				boolean needToDrawAlbumart = setNowplayingReLayout(holder, CursorUtils.getMediaID(category, cursor));
				// Rows whose contentsType is 3 draw art from their cloud key and URL; all other
				// rows use the local album ID.
				int cntsType = cursor.getInt(cursor.getColumnIndex("contentsType"));
				if (cntsType == 3) {
					String key = String.valueOf(CursorUtils.getMediaID(category, cursor));
					String url = cursor.getString(cursor.getColumnIndex("albumartUrl"));

					// Art is drawn only when setNowplayingReLayout kept the icon visible, which is
					// for the current track or in select mode.
					if (needToDrawAlbumart) {
						drawCheckBoxOrUboxAlbumart(CategoryType.CATEGORY_NOWPLAYING, holder, key, url, isSelected);
					}
				} else {
					long albumID = cursor.getLong(cursor.getColumnIndex("album_id"));
					
					if (needToDrawAlbumart) {
						drawCheckBoxOrAlbumart(CategoryType.CATEGORY_NOWPLAYING, editMode, holder, albumID, isSelected);
					}
				}
				holder.mMainText.setText(CursorUtils.getDiaplyName(cursor, category));
				holder.mSubText.setText(cursor.getString(cursor.getColumnIndex("artist")));
				break;

			case CATEGORY_PLAYLIST_SONG:
				setPlayingIcon(holder, CursorUtils.getMediaID(category, cursor));
				holder.mMainText.setText(CursorUtils.getDiaplyName(cursor, category));
				holder.mSubText.setText(cursor.getString(cursor.getColumnIndex("artist")));
				drawCheckBoxOrAlbumart(category, editMode, holder, cursor.getLong(cursor.getColumnIndex("album_id")), isSelected);
				break;
			case CATEGORY_UBOX_PLAYLIST_SONG:	//drawCheckBoxOrUboxAlbumart
			case CATEGORY_UBOX:					//drawCheckBoxOrUboxAlbumart
				long uboxID = CursorUtils.getMediaID(category, cursor);
				
				// A row whose media ID is -102 is bound differently: it shows its Title column and
				// a playlist count, with no playing marker or art.
				if (uboxID == -102L) {
					holder.mMainText.setText(cursor.getString(cursor.getColumnIndex("Title")));
					if (holder.mSubText != null) {
						holder.mSubText.setVisibility(View.VISIBLE);
						if(mContext != null) {
							// The count is queried on each bind of this row. Zero shows the
							// TitleNoPlaylist string; otherwise, for example, 3 gives "3 "
							// followed by the Playlists string.
							int count = DBInterfaceCommon.getCountList(mContext, CategoryType.CATEGORY_UBOX_PLAYLIST, "", new DBInterfaceCommon.GetCountOptionParams());
							if(count == 0){
								holder.mSubText.setText(mContext.getString(R.string.TitleNoPlaylist));
							} else {
								holder.mSubText.setText(count+" "+mContext.getString(R.string.Playlists));
							}
						}
					}
					
				} else {
					setPlayingIcon(holder, uboxID);
					holder.mMainText.setText(CursorUtils.getDiaplyName(cursor, category));
					holder.mSubText.setText(cursor.getString(cursor.getColumnIndex("Artist")));
					
					// Cloud rows key their art by fileID and fetch it from AlbumUrl.
					String key = cursor.getString(cursor.getColumnIndex("fileID"));
					String url = cursor.getString(cursor.getColumnIndex("AlbumUrl"));
					drawCheckBoxOrUboxAlbumart(category, holder, key, url, isSelected);
				}
				break;
				
			case CATEGORY_UBOX_PLAYLIST:	//drawCheckBoxOrIcon
			case CATEGORY_PLAYLIST:
				// The name and ID columns are looked up per category through PlayListWrapper.
				holder.mMainText.setText(cursor.getString(
						cursor.getColumnIndex(PanMediaStore.PlayListWrapper.getColumnPlaylistName(category))));
				int playlistID = cursor.getInt(
						cursor.getColumnIndex(PanMediaStore.PlayListWrapper.getColumnPlaylistID(category)));
				drawCheckBoxOrIcon(category, holder, playlistID, isSelected);
				break;
			
			case CATEGORY_SHORTCUT:	//drawCheckBoxOrIcon
				holder.mMainText.setText(cursor.getString(
						cursor.getColumnIndex(PanMediaStore.PlayListWrapper.getColumnPlaylistName(category))));
				int shortcutID = cursor.getInt(
						cursor.getColumnIndex(PanMediaStore.PlayListWrapper.getColumnPlaylistID(category)));
				drawCheckBoxOrIcon(category, holder, shortcutID, isSelected);
				break;
				
			case CATEGORY_GENRE:	//drawCheckBoxOrIcon
				// For genres, drawCheckBoxOrIcon only picks the check or the plain background,
				// because its ID handling covers the playlist categories alone.
				drawCheckBoxOrIcon(category, holder, -1, cursor.getPosition(), isSelected);
				holder.mMainText.setText(cursor.getString(cursor.getColumnIndex("name")));
				break;
				
			case CATEGORY_ARTIST:	//drawCheckBoxOrAlbumart
				
				// The artist's _id serves as the group ID for the multi-cover icon.
				drawCheckBoxOrAlbumart(category, editMode, holder, cursor.getInt(cursor.getColumnIndex("_id")), isSelected);
				holder.mMainText.setText(cursor.getString(cursor.getColumnIndex("artist")));
				int numOfAlbum = cursor.getInt(cursor.getColumnIndex("number_of_albums"));
				// For 2 albums and 15 tracks, the sub text is the albums plural formatted with 2,
				// then " / ", then the songs plural formatted with 15.
				String sNumberOfAlbums = mContext.getResources().getQuantityString(R.plurals.count_of_albums, numOfAlbum);
				sNumberOfAlbums = String.format(sNumberOfAlbums, numOfAlbum);
				int numberOfArtistSongs = cursor.getInt(cursor.getColumnIndex("number_of_tracks"));
				String sNumberOfArtistSongs = mContext.getResources().getQuantityString(R.plurals.count_of_artist_songs, numberOfArtistSongs);
				sNumberOfArtistSongs = String.format(sNumberOfArtistSongs, numberOfArtistSongs);
				holder.mSubText.setText( sNumberOfAlbums +" / "+ sNumberOfArtistSongs);
				break;
				
			case CATEGORY_ALBUM:	//drawCheckBoxOrAlbumart
				// The album ID is read from the first cursor column rather than by column name.
				long album_id = cursor.getLong(0);
				int numberOfSongs = cursor.getInt(cursor.getColumnIndex("numsongs"));
				
				String sNumberOfSongs = mContext.getResources().getQuantityString(R.plurals.count_of_songs, numberOfSongs);
				sNumberOfSongs = String.format(sNumberOfSongs, numberOfSongs);
				if (sNumberOfSongs == null) {
					sNumberOfSongs = "";
				}
				// The sub text is the song-count text, a space, then the artist name.
				String text = sNumberOfSongs + " " + cursor.getString(cursor.getColumnIndex("artist"));

				holder.mMainText.setText(cursor.getString(cursor.getColumnIndex("album")));
				holder.mSubText.setText(text);
				drawCheckBoxOrAlbumart(category, editMode, holder, album_id, isSelected);
				
				break;
				
			case CATEGORY_FOLDER:	//drawCheckBoxOrIcon
				holder.mMainText.setText(cursor.getString(cursor.getColumnIndex("bucket_display_name")));			

				// If building the display path throws IllegalArgumentException, the sub text is
				// hidden and the row shows only the folder name.
				try {
					drawCheckBoxOrIcon(category, holder, -1, cursor.getPosition(), isSelected);
					if(holder.mSubText != null) {
						holder.mSubText.setVisibility(View.VISIBLE);
						String szFolderPath = MusicLibraryUtils.computeDisplayFolderPath(view.getContext(), cursor.getString(cursor.getColumnIndex("_data")));
						holder.mSubText.setText(szFolderPath);
					}
				} catch (IllegalArgumentException e) {
					holder.mSubText.setVisibility(View.GONE);
				}
				break;
				
			case CATEGORY_SONG: //drawCheckBoxOrAlbumart
				long mediaID3 = CursorUtils.getMediaID(category, cursor);
				// A row with media ID -4 gets only its display name. The early return skips the
				// playing marker, the artist and the icon.
				if (mediaID3 == -4L) {
					holder.mMainText.setText(CursorUtils.getDiaplyName(cursor, category));
					return;
				}
				setPlayingIcon(holder, mediaID3);
				holder.mMainText.setText(CursorUtils.getDiaplyName(cursor, category));
				holder.mSubText.setText(cursor.getString(cursor.getColumnIndex("artist")));
				drawCheckBoxOrAlbumart(category, editMode, holder, cursor.getLong(cursor.getColumnIndex("album_id")), isSelected);
				break;

			case CATEGORY_ARTIST_SONG:	//drawCheckBoxOrAlbumart
				setPlayingIcon(holder, CursorUtils.getMediaID(category, cursor));
				holder.mMainText.setText(CursorUtils.getDiaplyName(cursor, category));
				holder.mSubText.setText(cursor.getString(cursor.getColumnIndex("artist")));
				drawCheckBoxOrAlbumart(category, editMode, holder, cursor.getLong(cursor.getColumnIndex("album_id")), isSelected);
				break;
			case CATEGORY_ALBUM_SONG:
				MLog.debugD(TAG, "bindView:CATEGORY_ALBUM_SONG");
				setPlayingIcon(holder, CursorUtils.getMediaID(category, cursor));
				holder.mMainText.setText(CursorUtils.getDiaplyName(cursor, category));
				holder.mSubText.setText(cursor.getString(cursor.getColumnIndex("artist")));
				drawCheckBoxOrAlbumart(category, editMode, holder, cursor.getLong(cursor.getColumnIndex("album_id")), isSelected);
				break;
			case CATEGORY_GENRE_SONG:
			case CATEGORY_FOLDER_SONG:
				setPlayingIcon(holder, CursorUtils.getMediaID(category, cursor));
				holder.mMainText.setText(CursorUtils.getDiaplyName(cursor, category));
				holder.mSubText.setText(cursor.getString(cursor.getColumnIndex("artist")));
				drawCheckBoxOrAlbumart(category, editMode, holder, cursor.getLong(cursor.getColumnIndex("album_id")), isSelected);
				break;
				
			case CATEGORY_MOSTPLAYED:
				setPlayingIcon(holder, CursorUtils.getMediaID(category, cursor));
				holder.mMainText.setText(CursorUtils.getDiaplyName(cursor, category));
				// With a play_count of 12, the sub text is "(12", then the times string, then ") "
				// and the artist.
				holder.mSubText.setText("(" + cursor.getString(cursor.getColumnIndex("play_count"))
						+ mContext.getString(R.string.times) + ") "
						+ cursor.getString(cursor.getColumnIndex("artist")));
				drawCheckBoxOrAlbumart(category, editMode, holder, cursor.getLong(cursor.getColumnIndex("album_id")), isSelected);
				break;
			case CATEGORY_FAVORITES:
			case CATEGORY_RECENTLY_ADDED:
			case CATEGORY_PODCAST:
				setPlayingIcon(holder, CursorUtils.getMediaID(category, cursor));
				holder.mMainText.setText(CursorUtils.getDiaplyName(cursor, category));
				holder.mSubText.setText(cursor.getString(cursor.getColumnIndex("artist")));	
				drawCheckBoxOrAlbumart(category, editMode, holder, cursor.getLong(cursor.getColumnIndex("album_id")), isSelected);
				break;
			case CATEGORY_SIMILARITY:
				setPlayingIcon(holder, CursorUtils.getMediaID(category, cursor));
				holder.mMainText.setText(CursorUtils.getDiaplyName(cursor, category));

				
				String szArtist = cursor.getString(cursor.getColumnIndex("artist"));
				// The duration is divided by 1000 before formatting; for example, 215400 becomes
				// 215.
				long nDuration = cursor.getLong(cursor.getColumnIndex("duration"))/1000;
				String szDuration = MusicUtils.makeTimeString(mContext, nDuration);
				holder.mSubText.setText(szArtist + "_" + szDuration);
				drawCheckBoxOrAlbumart(category, editMode, holder, cursor.getLong(cursor.getColumnIndex("album_id")), isSelected);
				break;
			case CATEGORY_SEARCH: //drawCheckBoxOrAlbumart
			case CATEGORY_UBOX_SEARCH:
				// The search mode picks which fields get highlighting. The extra value is split
				// into the keywords below.
				int searchMode = pageInfo.getSearchMode();
				String extraValue = pageInfo.getExtraValue();
				
		          //mediaID is audioid when contents type is Music(Local)
		          //mediaID is fileid when contents type is Ubox.
				long mediaID2 = CursorUtils.getMediaID(category, cursor);
				setPlayingIcon(holder, mediaID2);
				
				String title, artist, album;
				// Cloud search rows use capitalized column names and cloud art. Local rows use
				// lower-case columns and the album ID.
				if (category == CategoryType.CATEGORY_UBOX_SEARCH) {
					title = CursorUtils.getDiaplyName(cursor, category);
					artist = cursor.getString(cursor.getColumnIndex("Artist"));
					album= cursor.getString(cursor.getColumnIndex("Album"));

					String key = cursor.getString(cursor.getColumnIndex("fileID"));
					String url = cursor.getString(cursor.getColumnIndex("AlbumUrl"));
					drawCheckBoxOrUboxAlbumart(category, holder, key, url, isSelected);
				} else {
					title = CursorUtils.getDiaplyName(cursor, category);
					artist = cursor.getString(cursor.getColumnIndex("artist"));
					album= cursor.getString(cursor.getColumnIndex("album"));
					
					drawCheckBoxOrAlbumart(category, editMode, holder, cursor.getLong(cursor.getColumnIndex("album_id")), isSelected);	
				}
				String[] mSearchKeywords = MusicLibraryUtils.getSearchWords(extraValue, true);
				if(!ModelInfo.isReleaseModel()) MLog.list(TAG,"mSearchKeywords:",mSearchKeywords);
				// Highlight the keywords only in the fields the search mode covers.
				if(searchMode == 1 ||
						searchMode == 7 ||
						searchMode == 8){
					// Title keywords are highlighted in modes 1, 7 and 8. A null span leaves the
					// main text as it was.
					Spanned spanned_title = AdapterUtil.setSpanSearchKeywords(title, mSearchKeywords, mSearchBackgroundColor);
					if( spanned_title != null){
						holder.mMainText.setText(spanned_title);					
					}
				} else {
					holder.mMainText.setText(title);										
				}
				
				if(searchMode == 4 ||
						searchMode == 7 ||
						searchMode == 8){
					Spanned spanned_artist = AdapterUtil.setSpanSearchKeywords(artist, mSearchKeywords, mSearchBackgroundColor);
					if( spanned_artist != null){
						holder.mSubText.setText(spanned_artist);					
					}
				} else {
					holder.mSubText.setText(artist);										
				}
				
				// The sub text ends up as the artist, "_", then the album. Mode 4 highlights only
				// the artist part, mode 2 only the album part, and modes 7 and 8 highlight both.
				holder.mSubText.append("_");
				if(searchMode == 2 ||
						searchMode == 7 ||
						searchMode == 8){
					Spanned spanned_album = AdapterUtil.setSpanSearchKeywords(album, mSearchKeywords, mSearchBackgroundColor);
					if( spanned_album != null){
						holder.mSubText.append(spanned_album);					
					}
				} else {
					holder.mSubText.append(album);										
				}
				
				holder.mMainText.setSingleLine(true);
				holder.mSubText.setSingleLine(true);
				
				break;
			default:
				// Other categories get only their display name.
				holder.mMainText.setText(CursorUtils.getDiaplyName(cursor, category));
				break;
			}
		}
	}// END bindview
	
	/**
	 * Callback method of albumart extracting.
	 * Draw albumart on the dynamic extracting task.
	 * @param param
	 */
	@Override
	public void onAlbumartExtracted(AlbumartExtracter.AlbumartExtractInfoType param) {
		// Runs when an art request finishes. The target view may have been recycled for another
		// row since then, so it draws only if the view still carries the same key or group ID.
		if (param.mTargetAlbumView != null && param.mTargetAlbumView instanceof CheckableImageView) {

			CheckableImageView checkarableAlbumartView = (CheckableImageView)param.mTargetAlbumView;
			// A checked icon is showing the selection check, which a late bitmap must not replace;
			// a null bitmap draws nothing.
			if (param.mBitmap != null && !checkarableAlbumartView.isChecked()) {
				if (param.mCategory.isUBoxCategory()) {
					String key = (String)checkarableAlbumartView.getTag(R.id.tag_id_adapter_albumart_ubox_key);
					
					if (key != null && key.equals(param.mKey)) {
						
						checkarableAlbumartView.setImageBitmap(param.mBitmap);
					} else {
						MLog.i(TAG, "Imageview has new albumID. we will do not any action.");
					}
				} else {
					if (checkarableAlbumartView.getTag(R.id.tag_id_adapter_albumart_group_id) != null) {
						// drawCheckBoxOrAlbumart stores group IDs as Long, so the tag is unboxed
						// as Long and compared with the request's group ID.
						long currentAlbumID = (Long)checkarableAlbumartView.getTag(R.id.tag_id_adapter_albumart_group_id);
						
						/*
						 * The imageview of albumart maybe removed about null or another albumart. 
						 * Compare group id.
						 * We will invalidate the exist view whenever we change another imageview of albumart.
						 */
						if (currentAlbumID == param.mGroupID) {
							// Artist rows combine several covers through drawMultiAlbumart; all
							// other categories take one bitmap.
							if (param.mCategory.equals(CategoryType.CATEGORY_ARTIST)) {
								AdapterUtil.drawMultiAlbumart(checkarableAlbumartView, param.mTargetMulitAlbumView, param.mBitmaps);
							} else {
								checkarableAlbumartView.setImageBitmap(param.mBitmap);
							}
						} else {
							MLog.i(TAG, "Imageview has new albumID. we will do not any action.");
						}
					} else {
						MLog.i(TAG, "Imageview has no tag.");
					}
				}
			} else {
				MLog.i(TAG, "Imageview is Checked or null bitmap:"+param.mBitmap);
			}
		}
	}
	
	/**
	 * Draw album cover art images on the imageview when is not selected status.
	 * Draw checkbox on the imageview when is selected status.
	 * @param category
	 * @param editMode
	 * @param holder
	 * @param groupID
	 * @param isSelect
	 */
	private void drawCheckBoxOrAlbumart(CategoryType category, ListModeType editMode, AdapterHolder.AdapterViewHolder holder, long groupID, boolean isSelect) {
		// Holders without a main icon are left untouched.
		if (holder.mMainIcon != null) {
			if (isSelect) {
				/* Draw Checkbox */
				if (category.equals(CategoryType.CATEGORY_ARTIST) && 
						!editMode.equals(ListModeType.SELECTABLE_PICKER)) {
					holder.mArtistMainIcon.setVisibility(View.GONE);
					holder.mArtistMainIconChecked.setVisibility(View.VISIBLE);
				} else {
					holder.mMainIcon.setBackgroundResource(R.drawable.select_check_bg);
					holder.mMainIcon.setImageResource(R.drawable.ic_list_select_check);
				}
				
				// A known group ID is still stored while the row is checked, so a later unchecked
				// bind that passes -1 can recover it.
				if( groupID != -1){
					holder.mMainIcon.setTag(R.id.tag_id_adapter_albumart_group_id, groupID);
				}
			} else {
				/* Draw Albumart */
				holder.mMainIcon.setBackgroundResource(R.drawable.translucent_background);
				
				if (groupID == -1) {
					/*
					 * This status means picker list or group list has no group id.
					 */
					Object tag = holder.mMainIcon.getTag(R.id.tag_id_adapter_albumart_group_id);
					
					if (tag != null) {
						groupID = (Long)tag;
					}
				}
				
				// With no group ID from either source, no art is requested and the icon keeps
				// whatever it showed before.
				if (groupID != -1) {
					holder.mMainIcon.setTag(R.id.tag_id_adapter_albumart_group_id, groupID);

					if (category.equals(CategoryType.CATEGORY_ARTIST) &&
						!editMode.equals(ListModeType.SELECTABLE_PICKER)) {
						holder.mArtistMainIcon.setVisibility(View.VISIBLE);
						holder.mArtistMainIconChecked.setVisibility(View.GONE);
						// The returned covers are drawn now. The request names this helper as its
						// callback, so covers delivered later go through onAlbumartExtracted.
						Bitmap[] bmp = mAlbumartExtracter.getAlbumarts(new AlbumartExtracter.AlbumartExtractInfoType(category, groupID, holder.mMainIcon, holder.mMultiAlbumarts, mIFragment.isCurrentFragment(), this));
						AdapterUtil.drawMultiAlbumart(holder.mMainIcon, holder.mMultiAlbumarts, bmp);
					}
					else if (category.equals(CategoryType.CATEGORY_ARTIST) && editMode.equals(ListModeType.SELECTABLE_PICKER)) {
						// Picker-mode artist rows draw the same multi-cover art but leave the
						// artist icon pair untouched.
						Bitmap[] bmp = mAlbumartExtracter.getAlbumarts(new AlbumartExtracter.AlbumartExtractInfoType(category, groupID, holder.mMainIcon, holder.mMultiAlbumarts, mIFragment.isCurrentFragment(), this));
						AdapterUtil.drawMultiAlbumart(holder.mMainIcon, holder.mMultiAlbumarts, bmp);
					} else 
					{
						// Other categories request a single cover keyed by the group ID.
						Bitmap bmp = mAlbumartExtracter.getAlbumart(new AlbumartExtracter.AlbumartExtractInfoType(category, groupID, holder.mMainIcon, null, mIFragment.isCurrentFragment(), this));
						holder.mMainIcon.setImageBitmap(bmp);
					}
				}
			}
		}
	}
	
	/**
	 * Draw cloud album cover art images on the imageview when is not selected status.
	 * Draw checkbox on the imageview when is selected status.
	 * @param category
	 * @param holder
	 * @param key
	 * @param url
	 * @param isSelect
	 */
	private void drawCheckBoxOrUboxAlbumart(CategoryType category, AdapterHolder.AdapterViewHolder holder, String key, String url, boolean isSelect) {
		if (holder.mMainIcon != null) {
			if (isSelect) {
				holder.mMainIcon.setBackgroundResource(R.drawable.select_check_bg);
				holder.mMainIcon.setImageResource(R.drawable.ic_list_select_check);
				
				// The key and URL are stored while the row is checked, so a later unchecked bind
				// with null values can still fetch the art.
				if (key != null) {
					holder.mMainIcon.setTag(R.id.tag_id_adapter_albumart_ubox_key, key);
				}
				if (url != null) {
					holder.mMainIcon.setTag(R.id.tag_id_adapter_albumart_ubox_url, url);
				}
			} else {
				holder.mMainIcon.setBackgroundResource(R.drawable.translucent_background);
				if (key == null) {
					key = (String)holder.mMainIcon.getTag(R.id.tag_id_adapter_albumart_ubox_key);
				}
				
				if (url == null) {
					url = (String)holder.mMainIcon.getTag(R.id.tag_id_adapter_albumart_ubox_url);
				}
				
				// Art is fetched only when both key and URL are known. The key tag is what
				// onAlbumartExtracted compares against.
				if (key != null && url != null) {
					holder.mMainIcon.setTag(R.id.tag_id_adapter_albumart_ubox_key, key);
					holder.mMainIcon.setTag(R.id.tag_id_adapter_albumart_ubox_url, url);
					
					Bitmap bmp = mAlbumartExtracter.getAlbumartUbox(new AlbumartExtracter.AlbumartExtractInfoType(category, key, url, holder.mMainIcon, mIFragment.isCurrentFragment(), this));
					holder.mMainIcon.setImageBitmap(bmp);
				}
			}
		}
	}
	
	/**
	 * Draw a checkbox on the imageview when is selected status.
	 * Draw a default icon on the imageview when is not selected status.
	 * @param category
	 * @param holder
	 * @param groupID
	 * @param isSelect
	 */
	private void drawCheckBoxOrIcon(CategoryType category, AdapterHolder.AdapterViewHolder holder, long groupID, boolean isSelect) {
		drawCheckBoxOrIcon(category, holder, groupID, 1, isSelect);
	}
	
	/**
	 * Draw a checkbox on the imageview when is selected status.
	 * Draw a default icon on the imageview when is not selected status.
	 * @param category
	 * @param holder
	 * @param groupID
	 * @param cursorPosition
	 * @param isSelect
	 */
	private void drawCheckBoxOrIcon(CategoryType category, AdapterHolder.AdapterViewHolder holder, long groupID, int cursorPosition, boolean isSelect) {
		// Checked rows get the check image; unchecked rows only get the plain icon background.
		if (holder.mMainIcon != null) {
			if (isSelect) {
				holder.mMainIcon.setBackgroundResource(R.drawable.select_check_bg);
				holder.mMainIcon.setImageResource(R.drawable.ic_list_select_check);
			} else {
				holder.mMainIcon.setBackgroundResource(R.drawable.music_icon_bg);
				
				switch (category) {
				case CATEGORY_PLAYLIST:
				case CATEGORY_UBOX_PLAYLIST:
				case CATEGORY_SHORTCUT:
					// A group ID of -1 falls back to the one stored on the icon by an earlier
					// bind.
					if (groupID == -1) {
						groupID = (Long)holder.mMainIcon.getTag(R.id.tag_id_adapter_albumart_group_id);
					}
					
					if (groupID != -1) {
						holder.mMainIcon.setTag(R.id.tag_id_adapter_albumart_group_id, groupID);
					}
					
					switch ((int)groupID) {
					default:
						break;
					}
					break;
				default:
					break;
				}
			}
		}
	}
	
	/**
	 * Set Audio playing status of the view.
	 * @param holder
	 * @param mediaID
	 */
	public void setPlayingIcon(AdapterHolder.AdapterViewHolder holder, long mediaID) {

		// Compares the service's current audio ID with this row's media ID to choose between the
		// playing, paused or hidden marker and the matching text colors.
		IMusicPlaybackService IService = mIFragment.getService();
		Handler h = mIFragment.getFragmentHandler();
		
		// No marker can be decided before the service is available, so a fragment refresh is
		// scheduled 300 ms later. Removing the pending job first means many rows binding at once
		// still cause only one refresh.
		if (IService == null) {
			if(h != null){
				h.removeCallbacks(mInvalidateFragmentJob);
				h.postDelayed(mInvalidateFragmentJob, 300);
			} else if (holder.mPlayingIcon != null) {
				holder.mPlayingIcon.removeCallbacks(mInvalidateFragmentJob);
				holder.mPlayingIcon.postDelayed(mInvalidateFragmentJob, 300);
			}
		} else {
			try {
				if (IService.getAudioId() == mediaID) {
					if (holder.mPlayingIcon != null) {
						holder.mPlayingIcon.setVisibility(View.VISIBLE);
						// The playing image animates only while playback runs. A paused current
						// track shows the static pause image.
						if (IService.isPlaying()) {

							holder.mPlayingIcon.setImageResource(R.drawable.ico_playing);

							holder.mPlayingIcon.animStart();
						} else {
							holder.mPlayingIcon.setImageResource(R.drawable.ico_pause);
						}
					}
					setTextColorPlaying(holder);
				} else {
					// Other rows stop and hide any marker left visible from a recycled view.
					if (holder.mPlayingIcon != null && holder.mPlayingIcon.getVisibility() == View.VISIBLE) {
						holder.mPlayingIcon.animStop();
						holder.mPlayingIcon.setVisibility(View.GONE);
					}
					
					setTextColorNormal(holder);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Set Audio playing status of the view.
	 * @param holder
	 * @param mediaID
	 * @return
	 */
	public boolean setNowplayingReLayout(AdapterHolder.AdapterViewHolder holder, long mediaID) {
		/* mediaID is audioid when contents type is Music(Local)
		 * mediaID is fileid when contents type is Ubox.
		 */
		boolean z = false;
		// Returns true when the row should show its icon and art: for the current track, or for
		// every row while the page is selectable. It returns false for other rows and while the
		// service is unavailable.
		IMusicPlaybackService IService = mIFragment.getService();
		Handler h = mIFragment.getFragmentHandler();
		if (IService == null) {
			if(h != null) {
				h.removeCallbacks(mInvalidateFragmentJob);
				h.postDelayed(mInvalidateFragmentJob, 300);
			} else {
				holder.mPlayingIcon.removeCallbacks(mInvalidateFragmentJob);
				holder.mPlayingIcon.postDelayed(mInvalidateFragmentJob, 300);
			}
		} else {
			try {
				// Rows that are not the current track, outside select mode, lose the marker and
				// the icon. Their text shifts right by mNowplayingTextLeftPadding.
				if (!(IService.getAudioId() == mediaID) && !mIFragment.getPageInfo().isSelectable()) { // not playing
					if (holder.mPlayingIcon != null && holder.mPlayingIcon.getVisibility() == View.VISIBLE) {
						holder.mPlayingIcon.animStop();
						holder.mPlayingIcon.setVisibility(View.GONE);
					}	
					
					setTextColorNormal(holder);
					
					if (holder.mMainIcon != null) {
						holder.mMainIcon.setVisibility(View.GONE);
						holder.mNowplayingTextLayout.setPadding(mNowplayingTextLeftPadding,
								holder.mNowplayingTextLayout.getPaddingTop(), 
								holder.mNowplayingTextLayout.getPaddingRight(),
								holder.mNowplayingTextLayout.getPaddingBottom());
					}
					
					z =  false;
				} else { // playing
					// In select mode every row keeps its icon so it can show the check, but only
					// the current track shows the marker.
					if (IService.getAudioId() == mediaID) {
						if (holder.mPlayingIcon!= null) {
							holder.mPlayingIcon.setVisibility(View.VISIBLE);
						}
							
						if (IService.isPlaying()) {
							holder.mPlayingIcon.setImageResource(R.drawable.ico_playing);
							holder.mPlayingIcon.animStart();
						} else {
							holder.mPlayingIcon.setImageResource(R.drawable.ico_pause);
						}
						
						setTextColorPlaying(holder);
						
					} else if(mIFragment.getPageInfo().isSelectable()){
						if (holder.mPlayingIcon != null && holder.mPlayingIcon.getVisibility() == View.VISIBLE) {
							holder.mPlayingIcon.animStop();
							holder.mPlayingIcon.setVisibility(View.GONE);
						}	
						
						setTextColorNormal(holder);
					}
					
					if (holder.mMainIcon != null) {
						holder.mMainIcon.setVisibility(View.VISIBLE);
						
						// With the icon visible, the text's left padding goes back to zero.
						holder.mNowplayingTextLayout.setPadding(0,
								holder.mNowplayingTextLayout.getPaddingTop(), 
								holder.mNowplayingTextLayout.getPaddingRight(),
								holder.mNowplayingTextLayout.getPaddingBottom());
					}
					z = true;
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		
		return z;
	}
	
	/**
	 * Set Normal color of the text view.
	 * @param holder
	 */
	public void setTextColorNormal(AdapterHolder.AdapterViewHolder holder) {
		/*
		 * Set Normal text color.
		 */
		if (holder.mMainText != null) {
			holder.mMainText.setTextColor(mNormalMainColor);
		}
		// The null checks cover holders built for categories without a sub text, such as genres.
		if (holder.mSubText != null) {
			holder.mSubText.setTextColor(mNormalSubColor);
		}
	}
	
	
	/**
	 * Set Playing color of the text view.
	 * @param holder
	 */
	public void setTextColorPlaying(AdapterHolder.AdapterViewHolder holder) {
		if (holder.mMainText != null) {
			holder.mMainText.setTextColor(mMainPlayingColor);
		}
		if (holder.mSubText != null) {
			holder.mSubText.setTextColor(mSubPlayingColor);
		}
	}
	
	/**
	 * Notify the Fragment be changed selected status
	 */
	@Override
	public void onSelectDone() {
		// Completes an asynchronous select started by toggleSelect with this helper as callback.
		// The fragment learns of the change here, with no param.
		if (mISelectable != null) {
			mISelectable.onSelectChanged(true, null);
		}
	}
	
	/**
	 * Toggle select of the manager.
	 * Notice to the fragment if it is already started to search groups of cursor
	 * @param selectManager
	 * @param ISelectable
	 * @param param
	 * @param cursorLock
	 * @param callback
	 */
	public static void toggleSelect(SelectManager selectManager, IFragmentSelectable ISelectable, SelectCallbackParam param, Object cursorLock, SelectManager.AsyncSelectDoneListener callback) {
		boolean mBackgroundSelect = false;
		
		// Flips the row's selection. An unselect is reported to the fragment right away with
		// false. A select is handed to SelectManager with the callback and is not reported here;
		// with this helper as callback, onSelectDone reports it.
		boolean isSelected = selectManager.isSelected(param.mCategory, param.mCursor, param.mPosition, cursorLock);
		
		if (isSelected) {
			selectManager.unselect(param.mCategory, param.mCursor, param.mPosition, cursorLock);
			isSelected = false;
		} else {
			selectManager.select(param.mCategory, param.mCursor, param.mPosition, cursorLock, callback);
			isSelected = true;
			mBackgroundSelect = true;
		}
		
		if (ISelectable != null && !mBackgroundSelect) {
			ISelectable.onSelectChanged(isSelected, param);
		}
	}

	/**
	 * Listen user touch event of the view
	 */
	@Override
	public void onClick(View view) {
		// In select mode, icon taps toggle selection only without drag support, because with drag
		// support onCheckedChanged does it. Outside select mode, a tap starts action mode on the
		// fragment with the tapped view.
		PageInfoType pageInfo = mIFragment.getPageInfo();
		
		// only support when non-drag select
		if (pageInfo.isSelectable()) {
			if(!mSupportDragTouch) {
				SelectCallbackParam param = (SelectCallbackParam)view.getTag(R.id.tag_id_adapter_select_id);
				toggleSelect(mSelectManager, mISelectable, param, mCursorLock, this);
			}
		} else {
			
			mISelectable.startActionMode(view, true);
		}
	}

	/**
	 * Listen checking event of the view
	 */
	@Override
	public void onCheckedChanged(IMusicCheckable checkableView, boolean isChecked) {
		MLog.v(TAG, "onCheckedChanged:"+isChecked);
		// newView registers this listener only on CheckableImageView main icons, so the cast holds
		// for them.
		CheckableImageView view = (CheckableImageView)checkableView;
		// Check changes outside select mode do nothing.
		if (mIFragment.getPageInfo().isSelectable()) {
			SelectCallbackParam param = (SelectCallbackParam)view.getTag(R.id.tag_id_adapter_select_id);
			toggleSelect(mSelectManager, mISelectable, param, mCursorLock, this);
		}
	}
	
	/**
	 * Deferred refresh posted by setPlayingIcon and setNowplayingReLayout while the playback
	 * service is unavailable. Running it asks the fragment to invalidate itself with false, if a
	 * fragment was given.
	 */
	static class InvalidateFragmentJob implements Runnable {
		IFragmentCommon mIFragment;
		
		public InvalidateFragmentJob(IFragmentCommon fragment) {
			mIFragment = fragment;
		}
		
		@Override
		public void run() {
			if (mIFragment != null) {
				/*
				 * Called when the Music service is unavailable but the fragment is referenced.
				 */
				mIFragment.invalidateFragment(false);
			}
		}
	}
}
