/*
 * Fetches one kind of online music data at a time, turns the response into cursor rows or a single
 * value, and reports the outcome as messages to a Handler. A caller sets the query parameters in
 * the constructor, may supply song ids through the two interface callbacks, then calls
 * requestSearch with a list type. requestSearch picks a feed method, which builds a request
 * object, attaches its listener under mSetListenerLock and starts the request. The listener fills
 * mArrayDataRows through insertData and ends in SendToHandlerForResult or a popup method.
 * cancelGetData detaches listeners under the same lock, and rows from successive pages accumulate
 * until clearMemory.
 */
package com.almero.app.music.like;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.text.Html;
import android.util.Log;

import com.almero.app.music.R;
import com.almero.app.music.common.ArrayListCursor;
import com.almero.multimedia.api.AlbumSongListInfo;
import com.almero.multimedia.api.ArtistAlbumInfo;
import com.almero.multimedia.api.LyricsInfo;
import com.almero.multimedia.api.RelatedArtistInfo;
import com.almero.multimedia.api.RelatedRecommListInfo;
import com.almero.multimedia.api.ServiceStatusInfo;
import com.almero.multimedia.api.SongDetailInfo;
import com.almero.multimedia.api.VideoFeed;
import com.almero.multimedia.api.WebLyricsUrl;
import com.almero.multimedia.client.AbstractMultimediaClient;
import com.almero.multimedia.common.Util;
import com.almero.multimedia.data.FeedData;
import com.almero.multimedia.data.FeedItem;
import com.almero.multimedia.data.SongDetailFeedItem;
import com.almero.multimedia.data.vendor.DsrakFeedData;
import com.almero.multimedia.data.vendor.MelonFeedData;
import com.almero.multimedia.data.vendor.YtFeedData;

import java.util.ArrayList;

/**
 * Receives the representative song id and the web lyrics item id through the interface callbacks;
 * feedLyrics, feedRecommendOneSong, feedLyricsWebView and the video feed listener read these ids
 * later.
 */
public class OnlineServiceGetData implements InterfaceDBQueryComplete {
	private static final String LOGTAG = "MusicOnlineService";
    private static final String DEFAULT_SEARCH_CATEGORY = "Music";
	/**
	 * Set on each requestSearch; SendToHandlerForResult and getCursor read it to choose the reply
	 * message and the column set.
	 */
	private int mListType;
    private Context mContext = null;
    private Handler mUpdateMainHandler = null;
	private String mKeywords = null;
	private int mVendorType = 0;
	private String mItemId = null;
	private String mArtistId = null;
	private String mImgUrl = null;
	private String mAlbumId = null;
	/**
	 * Paging offset that only setAndPlusCurrentItemCount changes; getStartPosition turns it into
	 * the one-based start index of the next request.
	 */
	private int mCurrentItemsCount = 0;
	private int mItemTotalCount = 0;
	/**
	 * Replaced by each list response, so it holds only the latest page's items, unlike
	 * mArrayDataRows.
	 */
	private ArrayList<FeedItem> mArrayItems = null;
	/**
	 * Each row is a positional list of ten values in insertData order; rows from the vendor 2
	 * album song list carry six more values appended by addDosirakDataToArrayForPlay.
	 */
	private ArrayList<ArrayList<Object>> mArrayDataRows = null;

	private WebLyricsUrl mWebLyricsUrl; // 가사 웹뷰 URL
	/**
	 * Filled by the web lyrics listener and sent unchanged as the object of message 18.
	 */
	private String mLyricsWebUrl;

	// ////////// MUSIC API 객체 //////////////
	private ArtistAlbumInfo mArtistAlbumInfo = null;
	private RelatedRecommListInfo mRelatedRecommListInfo = null;
	private RelatedArtistInfo mRelatedArtistInfo = null;
	private VideoFeed mVideoFeed = null;
	private LyricsInfo mLyricsInfo = null;
	private AlbumSongListInfo mAlbumSongListInfo = null;
	private SongDetailInfo mSongDetailInfo = null;
	private ServiceStatusInfo mServiceStatusInfo = null;
	
	/**
	 * Guards listener attachment in the feed methods against cancelGetData detaching the same
	 * request object at the same time.
	 */
	private Object mSetListenerLock = new Object();
	
	// ////////// 상태 Flag //////////////
	private boolean mPopupFlag = true;

	public OnlineServiceGetData(Context context, Handler handler,
			String keywords, int vendorType, String itemId, String artistId,
			String imgUrl, String albumId) {
		mContext = context;
		mUpdateMainHandler = handler;

		mKeywords = keywords;
		mVendorType = vendorType;
		mItemId = itemId;
		mArtistId = artistId;
		mImgUrl = imgUrl;
		mAlbumId = albumId;
		// Only the row list is created here; the request objects and mArrayItems stay null until a
		// feed method or a response sets them.
		mArrayDataRows = new ArrayList<ArrayList<Object>>();
		
	}
	
	

	
	
	/**
	 * A list type that matches no case starts no request and sends no message.
	 */
	public void requestSearch(int listType) {
		mListType = listType;
		// Re-enables popups that an earlier cancelGetData turned off, so errors from this new
		// request are reported.
		mPopupFlag = true;

		switch (mListType) {
		case OnlineServiceData.LIST_TYPE_INFO:
		case OnlineServiceData.LIST_TYPE_LIKE:
			feedBasicData();
			break;
		case OnlineServiceData.LIST_TYPE_DETAIL_LYRICS:
			feedLyrics();
			break;
		case OnlineServiceData.LIST_TYPE_DETAIL_ALBUM_INFO:
			feedAlbumSongList();
			break;
		case OnlineServiceData.LIST_TYPE_DETAIL_SIMILAR_ARTIST:
			feedSimilarArtistList();
			break;
		case OnlineServiceData.LIST_TYPE_DETAIL_SIMILAR_GENRE:
			feedRecommendSongList();
			break;
		case OnlineServiceData.LIST_TYPE_DETAIL_ALBUM_LIST:
			feedArtistAlbumList();
			break;
		case OnlineServiceData.LIST_TYPE_RECOMMEND_SONG_ONE:
			feedRecommendOneSong();
			break;
		case OnlineServiceData.LIST_TYPE_LYRICS_WEB_VIEW:
			feedLyricsWebView();
			break;
		case OnlineServiceData.LIST_TYPE_SERVICE_INFO:
			feedServiceStatus();
			break;
		}
		
	}

	/**
	 * Needs an artist id. A null id gives popupErrorMessage(-11, 347), a request that fails to
	 * start gives (101, 345), and a null context returns silently.
	 */
	private void feedArtistAlbumList() {
		if (mContext != null) {
			if (mArtistId != null) {
				mArtistAlbumInfo = new ArtistAlbumInfo(mContext, mVendorType,
						mArtistId);
				
				synchronized (mSetListenerLock) {
					if (mArtistAlbumInfo != null) {
						// The start index comes from mCurrentItemsCount, so each call after
						// setAndPlusCurrentItemCount asks for the next page.
						mArtistAlbumInfo.getFeedQueryInstance().setStartIndex(
								getStartPosition());
						mArtistAlbumInfo
								.setOnResponseListener(mResponseListenerArtistAlbumInfo);
					}
				}
				
				// The field is checked again because cancelGetData can null it between the locked
				// block and this point.
				if (mArtistAlbumInfo != null) {
					if (!mArtistAlbumInfo.request()) {
						popupErrorMessage(101, 345);
					}
				}
			} else
				popupErrorMessage(-11, 347);
		}
	}

	/**
	 * Same pattern as feedArtistAlbumList, keyed by mAlbumId and paged through the same start
	 * index.
	 */
	private void feedAlbumSongList() {
		if (mContext != null) {
			if (mAlbumId != null) {
				mAlbumSongListInfo = new AlbumSongListInfo(mContext, mVendorType,
						mAlbumId);

				synchronized (mSetListenerLock) {
					if (mAlbumSongListInfo != null) {
						mAlbumSongListInfo.getFeedQueryInstance().setStartIndex(
								getStartPosition());
						mAlbumSongListInfo
								.setOnResponseListener(mResponseListenerAlbumSongListInfo);
					}
				}

				if (mAlbumSongListInfo != null) {
					if (!mAlbumSongListInfo.request()) {
						popupErrorMessage(101, 345);
					}
				}
			} else
				popupErrorMessage(-11, 347);
		}
	}

	/**
	 * Uses the id delivered by onCompleteDBQuerySongID, so that callback must run before this list
	 * type is requested. No start index is set, so there is no paging here.
	 */
	private void feedRecommendOneSong() {
		if (mContext != null) {
			if (mRepresendtSongId != null) {
				mSongDetailInfo = new SongDetailInfo(mContext, mVendorType,
						mRepresendtSongId);

				synchronized (mSetListenerLock) {
					if (mSongDetailInfo != null) {
						mSongDetailInfo
								.setOnResponseListener(mResponseListenerSongDetailInfo);
					}
				}

				if (mSongDetailInfo != null) {
					if (!mSongDetailInfo.request())
						popupErrorMessage(101, 345);
				}
			} else
				popupErrorMessage(-11, 347);
		}
	}

	/**
	 * Keyed by the album id rather than the artist id, and it sets no start index.
	 */
	private void feedRecommendSongList() {
		if (mContext != null) {
			if (mAlbumId != null) {
				mRelatedRecommListInfo = new RelatedRecommListInfo(mContext,
						mVendorType, mAlbumId);

				synchronized (mSetListenerLock) {
					if (mRelatedRecommListInfo != null) {
						mRelatedRecommListInfo
								.setOnResponseListener(mResponseListenerRelatedRecommListInfo);
					}
				}
				
				if (mRelatedRecommListInfo != null) {
					if (!mRelatedRecommListInfo.request())
						popupErrorMessage(101, 345);
				}
			} else
				popupErrorMessage(-11, 347);
		}
	}

	/**
	 * Keyed by mArtistId. Like the recommend list, it sets no start index, so every call asks for
	 * the same result.
	 */
	private void feedSimilarArtistList() {
		if (mContext != null) {
			if (mArtistId != null) {
				mRelatedArtistInfo = new RelatedArtistInfo(mContext,
						mVendorType, mArtistId);

				synchronized (mSetListenerLock) {
					if (mRelatedArtistInfo != null) {
						mRelatedArtistInfo
								.setOnResponseListener(mResponseListenerRelatedArtistInfo);
					}
				}
				
				if (mRelatedArtistInfo != null) {
					if (!mRelatedArtistInfo.request())
						popupErrorMessage(101, 345);
				}
			} else
				popupErrorMessage(-11, 347);
		}
	}

	/**
	 * Searches by mKeywords within the fixed "Music" category with paging. There is no id check,
	 * so a null keyword is passed through to the request.
	 */
	private void feedBasicData() {
		if (mContext != null) {
			mVideoFeed = new VideoFeed(mContext, mVendorType);

			synchronized (mSetListenerLock) {
				if (mVideoFeed != null) {
					mVideoFeed.setCategory(DEFAULT_SEARCH_CATEGORY);
					mVideoFeed.setKeywords(mKeywords);
					mVideoFeed.getFeedQueryInstance().setStartIndex(getStartPosition());

					mVideoFeed.setOnResponseListener(mResponseListenerVideoFeed);
				}
			}
			
			if (mVideoFeed != null) {
				if (!mVideoFeed.request()) {
					popupErrorMessage(101, 345);
				}
			}
		}
	}

	/**
	 * A lyrics request is made only when the representative song id from the database callback
	 * equals mItemId.
	 */
	private void feedLyrics() {
		if (mContext != null) {
			if (mRepresendtSongId != null && mRepresendtSongId.equals(mItemId)) {
				if (mItemId == null) {
					mLyrics = null;
					SendToHandlerForResult();
				} else {
					mLyricsInfo = new LyricsInfo(mContext, mVendorType,
							mItemId);

					synchronized (mSetListenerLock) {
						if (mLyricsInfo != null) {
							mLyricsInfo
									.setOnResponseListener(mResponseListenerLyricsInfo);
						}
					}
					
					if (mLyricsInfo != null) {
						if (!mLyricsInfo.request()) {
							popupErrorMessage(101, 345);
						}
					}
				}
			} else {
				// The ids differ or no representative id has arrived, so message 8 is sent instead
				// of a request.
				if (mUpdateMainHandler != null) {
					mUpdateMainHandler.sendEmptyMessage(8);
				}
			}
		}
	}

	/**
	 * Only vendor type 1 produces rows here; vendor type 2 only logs, and any other vendor leaves
	 * detailedItems null, so no rows are added.
	 */
	private AbstractMultimediaClient.OnResponseListener mResponseListenerArtistAlbumInfo = new AbstractMultimediaClient.OnResponseListener() {
		@Override
		public void onResponse(Object obj, int Code) {
			if (mArtistAlbumInfo != null) {
				if (mUpdateMainHandler != null) {
					switch (Code) {
					case 1:
						ArrayList<?> detailedItems = null;
						FeedData fd = (FeedData) obj;
						if (fd != null) {
							// The total is stored before parsing, so getTotalItemCount reflects
							// the server count even if row building later fails.
							setTotalItemCount(fd.getTotal());

							if (mVendorType == 1) {
								MelonFeedData mMelonFeedData = (MelonFeedData) fd;
								detailedItems = mMelonFeedData.getItems();
							} else if (mVendorType == 2) {
								Log.e(LOGTAG,
										"Dosirak does not yet support SimilarArtist Server!!!");
							}

							if (detailedItems != null) {
								int size = detailedItems.size();
								try {
									for (int i = 0; i < size; i++) {
										// Each row has no title. It takes the artist name and
										// album name, builds the thumbnail from the item id, and
										// uses that item id as both the album id and the key. The
										// cast to the vendor 1 Contents type throws for other item
										// types and lands in the catch below.
										insertData(
												null,
												((MelonFeedData.Contents) detailedItems
														.get(i))
														.getRepArtistName(),
												((FeedItem) detailedItems
														.get(i)).getAlbumName(),
												null,
												null,
												Util.makeThumbUrlByAlbumID(((FeedItem) detailedItems
														.get(i)).getItemId()),
												((FeedItem) detailedItems
														.get(i))
														.getDefaultPlayUrl(),
												((FeedItem) detailedItems
														.get(i)).getItemId(),
												((FeedItem) detailedItems
														.get(i)).getItemId(),
												false);
									}
								} catch (Exception e) {
									// Rows added before the failure stay in mArrayDataRows, and
									// the return skips the result message, so only the error popup
									// reaches the handler.
									e.printStackTrace();
									popupErrorMessage(103, 345);
									return;
								}
							}
						}
						break;
					default:
						Log.e(LOGTAG, "Get Data Error Code= " + Code);
						popupErrorMessage(101, 345);
						break;
					}

					// This call sits after the switch, so this listener sends its result message
					// after the error popup for non-success codes as well.
					SendToHandlerForResult();
				}
			}
		}
	};

	/**
	 * Sends a result only for Code 1. Other codes are forwarded as the popup's error code, while
	 * the artist album listener uses a fixed 101.
	 */
	private AbstractMultimediaClient.OnResponseListener mResponseListenerRelatedRecommListInfo = new AbstractMultimediaClient.OnResponseListener() {
		@Override
		public void onResponse(Object obj, int Code) {
			if (mRelatedRecommListInfo != null) {
				if (mUpdateMainHandler != null) {
					switch (Code) {
					case 1:
						ArrayList<?> detailedItems = null;
						FeedData fd = (FeedData) obj;
						if (fd != null) {
							if (mVendorType == 1) {
								MelonFeedData mMelonFeedData = (MelonFeedData) fd;
								detailedItems = mMelonFeedData.getItems();
							} else if (mVendorType == 2) {
								Log.e(LOGTAG,
										"Dosirak does not yet support SimilarGenre Service!!!");
							}

							if (detailedItems != null) {
								int size = detailedItems.size();

								try {
									for (int i = 0; i < size; i++) {
										// The thumbnail is built from the album id, and the album
										// id is also stored as the row key.
										insertData(
												((FeedItem) detailedItems
														.get(i)).getTitle(),
												((FeedItem) detailedItems
														.get(i))
														.getArtistName(),
												((FeedItem) detailedItems
														.get(i)).getAlbumName(),
												((FeedItem) detailedItems
														.get(i)).getItemId(),
												((FeedItem) detailedItems
														.get(i)).getArtistId(),
												Util.makeThumbUrlByAlbumID(((FeedItem) detailedItems
														.get(i)).getAlbumId()),
												((FeedItem) detailedItems
														.get(i))
														.getDefaultPlayUrl(),
												((FeedItem) detailedItems
														.get(i)).getAlbumId(),
												((FeedItem) detailedItems
														.get(i)).getAlbumId(),
												((FeedItem) detailedItems
														.get(i))
														.isAdultContents());

									}
								} catch (Exception e) {
									e.printStackTrace();
									popupErrorMessage(103, 345);
									return;
								}
							}
						}
						SendToHandlerForResult();
						break;
					default:
						Log.e(LOGTAG, "Get Data Error Code= " + Code);
						popupErrorMessage(Code, 345);
						break;
					}
				}
			}
		}
	};

	/**
	 * These arrays belong to the listener object, so they keep the values of an earlier vendor 1
	 * response when a later response does not set them.
	 */
	private AbstractMultimediaClient.OnResponseListener mResponseListenerRelatedArtistInfo = new AbstractMultimediaClient.OnResponseListener() {
		String artistName[];
		String artistId[];

		@Override
		public void onResponse(Object obj, int Code) {
			if (mRelatedArtistInfo != null) {
				if (mUpdateMainHandler != null) {
					switch (Code) {
					case 1:
						FeedData fd = (FeedData) obj;
						if (fd != null) {
							if (mVendorType == 1) {
								MelonFeedData mMelonFeedData = (MelonFeedData) fd;
								artistName = mMelonFeedData
										.getSimilarArtistName();
								artistId = mMelonFeedData.getSimilarArtistID();
							} else if (mVendorType == 2) {
								Log.e(LOGTAG,
										"Dosirak does not yet support SimilarArtist Service!!!");
							}

							if (artistId != null) {
								// When the first id is the literal string "null", no rows are
								// added, but the result message is still sent and ends up as
								// message 4 when no earlier rows exist.
								if (!artistId[0].equals("null")) {
									int size = artistId.length;
									try {
										for (int i = 0; i < size; i++) {
											// Each row holds only the artist name, the artist id,
											// a thumbnail derived from that id, and the id again
											// as the key.
											insertData(
													null,
													artistName[i],
													null,
													null,
													artistId[i],
													Util.makeThumbUrlByArtistID(artistId[i]),
													null, null,
													artistId[i],
													false);
										}
									} catch (Exception e) {
										e.printStackTrace();
										popupErrorMessage(103, 345);
										return;
									}
								}
							}
						}
						SendToHandlerForResult();
						break;
					default:
						Log.e(LOGTAG, "Get Data Error Code= " + Code);
						popupErrorMessage(Code, 345);
						break;
					}

				}
			}
		}
	};

	/**
	 * uploader and newDate are per-item scratch values kept as listener fields and overwritten on
	 * each loop pass before insertData reads them.
	 */
	private AbstractMultimediaClient.OnResponseListener mResponseListenerVideoFeed = new AbstractMultimediaClient.OnResponseListener() {
		String newDate = null;
		String uploader = null;

		@Override
		public void onResponse(Object obj, int Code) {
			if (mVideoFeed != null) {
				if (mUpdateMainHandler != null) {
					switch (Code) {
					case 1:
						FeedData fd = (FeedData) obj;
						if (fd != null) {
							setTotalItemCount(fd.getTotal());
							mArrayItems = fd.getFeedItems();
							if (mArrayItems != null) {
								int size = mArrayItems.size();
								for (int i = 0; i < size; i++) {
									if (mVendorType == 1
											|| mVendorType == 2) {
										uploader = mArrayItems.get(i)
												.getArtistName();
										newDate = mArrayItems.get(i)
												.getAlbumName();
									} else if (mVendorType == 0) {
										YtFeedData ytfd = (YtFeedData) fd;
										ArrayList<YtFeedData.Items> detaileditems = ytfd
												.getItems();
										uploader = detaileditems.get(i)
												.getUploaded();
										newDate = detaileditems.get(i)
												.getUploader();
									}
									
									// 대표곡은 목록에서 제외
									if (mRepresendtSongId != null) {
										// The representative song is left out of the rows. For
										// example, 20 items that include that id give 19 rows.
										if (mArrayItems.get(i).getItemId().equals(mRepresendtSongId))
											continue;
									}

									try {
										// Vendor 0 rows use the item id as the key, and the other
										// vendors use the album id.
										if (mVendorType == 0) {
											insertData(mArrayItems.get(i).getTitle(),
													uploader,
													newDate,
													mArrayItems.get(i).getItemId(),
													mArrayItems.get(i).getArtistId(),
													mArrayItems.get(i).getThumbUrl(),
													mArrayItems.get(i).getDefaultPlayUrl(),
													mArrayItems.get(i).getAlbumId(),
													mArrayItems.get(i).getItemId(),
													mArrayItems.get(i).isAdultContents());
										} else {
											insertData(mArrayItems.get(i).getTitle(),
													uploader,
													newDate,
													mArrayItems.get(i).getItemId(),
													mArrayItems.get(i).getArtistId(),
													mArrayItems.get(i).getThumbUrl(),
													mArrayItems.get(i).getDefaultPlayUrl(),
													mArrayItems.get(i).getAlbumId(),
													mArrayItems.get(i).getAlbumId(),
													mArrayItems.get(i).isAdultContents());
										}
									} catch (Exception e) {
										e.printStackTrace();
										popupErrorMessage(103, 345);
										return;
									}
								}
							}
						}
						SendToHandlerForResult();
						break;
					default:
						Log.e(LOGTAG, "Get Data Error Code= " + Code);
						popupErrorMessage(Code, 345);
						break;
					}
				}
			}
		}
	};

	/**
	 * Holds the processed lyrics for SendToHandlerForResult; a null value there selects message 4,
	 * and cancelling the lyrics list clears it.
	 */
	private String mLyrics = null;

	/**
	 * On success the lyrics pass through alignLyrics. On failure, an object whose string is
	 * "-1007" sends message 10 with arg1 200 and arg2 0. Otherwise Code 200 selects dialog 347 and
	 * any other code selects dialog 345.
	 */
	private AbstractMultimediaClient.OnResponseListener mResponseListenerLyricsInfo = new AbstractMultimediaClient.OnResponseListener() {
		@Override
		public void onResponse(Object obj, int Code) {
			if (mLyricsInfo != null) {
				if (mUpdateMainHandler != null) {
					int dialog_id = 345;
					switch (Code) {
					case 1:
						mLyrics = (String) obj;
						if (mLyrics != null) {
							mLyrics = alignLyrics(mLyrics);
						}

						SendToHandlerForResult();
						
						break;
					default:
						if (obj != null && obj.toString().equals("-1007")) {
							if (mUpdateMainHandler != null)
								popupErrorMessageOtherCase(10, 200, 0,
										obj.toString());
						} else {
							if (Code == 200)
								dialog_id = 347;
							
							popupErrorMessage(Code, dialog_id);
						}
						break;
					}
					
				}
			}
		}
	};

	/**
	 * Vendor 1 rows carry only the title, item id, play URL and adult flag. Vendor 2 rows carry
	 * all fields plus six play fields. Other vendors add no rows but still send the result.
	 */
	private AbstractMultimediaClient.OnResponseListener mResponseListenerAlbumSongListInfo = new AbstractMultimediaClient.OnResponseListener() {
		@Override
		public void onResponse(Object obj, int Code) {
			if (mAlbumSongListInfo != null) {
				if (mUpdateMainHandler != null) {
					switch (Code) {
					case 1:
						FeedData fd = (FeedData) obj;

						if (fd != null) {
							setTotalItemCount(fd.getTotal());

							mArrayItems = fd.getFeedItems();

							if (mArrayItems != null) {
								int size = mArrayItems.size();
								try {
									if (mVendorType == 1) {
										for (int i = 0; i < size; i++) {
											insertData(
													mArrayItems.get(i).getTitle(),
													null,
													null,
													mArrayItems.get(i).getItemId(),
													null,
													null,
													mArrayItems.get(i).getDefaultPlayUrl(),
													null,
													null,
													mArrayItems.get(i).isAdultContents());
										}
									} else if (mVendorType == 2) {
										for (int i = 0; i < size; i++) {
											// The key is null here, so these rows differ from the
											// other lists, which fill the key with an album or
											// item id.
											insertData(
													mArrayItems.get(i).getTitle(),
													mArrayItems.get(i).getArtistName(),
													mArrayItems.get(i).getAlbumName(),
													mArrayItems.get(i).getItemId(),
													mArrayItems.get(i).getArtistId(),
													mArrayItems.get(i).getThumbUrl(),
													mArrayItems.get(i).getDefaultPlayUrl(),
													mArrayItems.get(i).getAlbumId(),
													null,
													mArrayItems.get(i).isAdultContents());

											// 도시락 재생용 추가 정보를 같은 레코드에 덧붙임
											DsrakFeedData mDsrakFeedData = (DsrakFeedData) fd;
											if (mDsrakFeedData != null) {
												if (mDsrakFeedData.getItems().size() > 0){
													// The extra fields go to row mDosirakIndex. That is
													// the row just inserted only while every row since
													// the last clearMemory came from this loop. A
													// non-numeric duration makes parseInt throw, which
													// reaches the catch and gives popup 103.
													addDosirakDataToArrayForPlay(
															mDsrakFeedData.getItems().get(i).getStreamSVC(),
															mDsrakFeedData.getItems().get(i).getDownSVC(),
															Integer.parseInt(mDsrakFeedData.getItems().get(i).getDuration()),
															mDsrakFeedData.getItems().get(i).isAvailableMV(),
															mDsrakFeedData.getItems().get(i).getHasLyrics(),
															mDsrakFeedData.getItems().get(i).isAdultMV());
												}
											}
										}
									}
								} catch (Exception e) {
									// As in the other listeners, rows already built stay, and no
									// result message follows the popup.
									e.printStackTrace();
									popupErrorMessage(103, 345);
									return;
								}
							}
						}
						SendToHandlerForResult();
						break;
					default:
						Log.e(LOGTAG, "Get Data Error Code= " + Code);
						popupErrorMessage(Code, 345);
						break;
					}
				}
			}
		}
	};

	/**
	 * Builds at most one row. Vendor 1 uses the album info object, and other vendors use the first
	 * feed item.
	 */
	private AbstractMultimediaClient.OnResponseListener mResponseListenerSongDetailInfo = new AbstractMultimediaClient.OnResponseListener() {
		@Override
		public void onResponse(Object obj, int Code) {
			if (mSongDetailInfo != null) {
				if (mUpdateMainHandler != null) {
					switch (Code) {
					case 1:
						FeedData fd = (FeedData) obj;

						if (fd != null) {
							mArrayItems = fd.getFeedItems();
							if (mVendorType == 1) {
								MelonFeedData mfd = (MelonFeedData) fd;
								SongDetailFeedItem mSongDetailFeedItem = mfd
										.getAlbumInfo();
								if (mSongDetailFeedItem != null) {
									try {
										insertData(
												mSongDetailFeedItem.getTitle(),
												mSongDetailFeedItem
														.getArtistName(),
												mSongDetailFeedItem
														.getAlbumName(),
												mSongDetailFeedItem.getItemId(),
												mSongDetailFeedItem
														.getArtistId(),
												mSongDetailFeedItem
														.getThumbUrl(),
												mSongDetailFeedItem
														.getDefaultPlayUrl(),
												mSongDetailFeedItem.getAlbumId(),
												mSongDetailFeedItem.getAlbumId(),
												mSongDetailFeedItem
														.isAdultContents());
									} catch (Exception e) {
										e.printStackTrace();
										popupErrorMessage(103, 345);
										return;
									}
								}
							} else if (mArrayItems != null) {
								if (mArrayItems.size() > 0) {
									try {
										insertData(
												mArrayItems.get(0).getTitle(),
												mArrayItems.get(0).getArtistName(),
												mArrayItems.get(0).getAlbumName(),
												mArrayItems.get(0).getItemId(),
												mArrayItems.get(0).getArtistId(),
												mArrayItems.get(0).getThumbUrl(),
												mArrayItems.get(0).getDefaultPlayUrl(),
												mArrayItems.get(0).getAlbumId(),
												mArrayItems.get(0).getAlbumId(),
												mArrayItems.get(0).isAdultContents());
									} catch (Exception e) {
										e.printStackTrace();
										popupErrorMessage(103, 345);
										return;
									}
								}
							}
						}
						// The result is sent even when no row was built, and
						// SendToHandlerForResult then clears the representative id.
						SendToHandlerForResult();
						break;
					default:
						Log.e(LOGTAG, "Get Data Error Code= " + Code);
						popupErrorMessage(Code, 345);
						break;
					}
				}
			}
		}
	};

	/**
	 * Turns the service status response into one call to popupServiceStatusMessage. Vendor 1 reads
	 * a notice code and message from the first item. Vendor 2 reads them from the service status
	 * when its status is "Y". Codes other than 1 send both values as null.
	 */
	private AbstractMultimediaClient.OnResponseListener mResponseListenerServiceStatusInfo = new AbstractMultimediaClient.OnResponseListener() {
		@Override
		public void onResponse(Object obj, int Code) {
			if (mServiceStatusInfo != null) {
				if (mUpdateMainHandler != null) {
					String strErrorCode = null, strErrorTotalMsg = null;
					
					switch (Code) {
					case 1:
					
						FeedData fd = (FeedData) obj;
						if (fd != null) {
							try {
								if (mVendorType == 1) {
									
									ArrayList<FeedItem> feedItems = fd.getFeedItems();
									if (feedItems != null) {
										if (feedItems.size() > 0) {
											MelonFeedData.Contents ct = (MelonFeedData.Contents) feedItems.get(0);
											if (ct != null) {
												strErrorCode = ct.getNotifyMessageCode();
												strErrorTotalMsg = ct.getNotifyMessage();
											}
										}
									}
									
								} else if (mVendorType == 2) {
									DsrakFeedData mdfd = (DsrakFeedData) fd;
									DsrakFeedData.Service sv = (DsrakFeedData.Service) mdfd.getServiceStatus();
									if (sv != null) {
										String mServiceStatus = sv.getServiceStatus();
										Log.e(LOGTAG, "Service End Status = " + mServiceStatus);
										// The status comparison ignores case, so "y" also counts
										// as "Y".
										if (mServiceStatus.equalsIgnoreCase("Y")) { // 서비스 종료
											   strErrorCode = sv.getServiceStatusCode();
											   Log.e(LOGTAG, "Service Error Code = " + strErrorCode);
											   if (strErrorCode != null) {
												   // A non-numeric code makes parseInt throw, which is
												   // caught below and reported as a popup with no code.
												   switch(Integer.parseInt(strErrorCode)) {
												   case -2: // 서버 서비스 종료( 공지사항 표시 )
													   String startTime = sv.getServiceStartTime();
													   String endTime = sv.getServiceEndTime();
													   String noticeMsg = sv.getServiceNoticeMsg();
													   Log.w(LOGTAG, "Service Check Start Time = " + startTime);
													   Log.w(LOGTAG, "Service Check End Time = " + endTime);
													   Log.w(LOGTAG, "Service Notice Message = " + noticeMsg);
													   
													   if (mContext != null) {
														   String titleLabel = mContext.getResources().getString(R.string.online_service_down_title_message);
														   String timeLabel = mContext.getResources().getString(R.string.online_service_down_time_message);
														   String workLabel = mContext.getResources().getString(R.string.online_service_down_work_message);
														   // For example, labels T, W and K with times S and E
														   // and notice N give "T\nW:\nS ~ E\nK:\nN".
														   strErrorTotalMsg = titleLabel + "\n" + timeLabel + ":\n" + startTime + " ~ " + endTime + "\n" + workLabel + ":\n" + noticeMsg;
													   }
													   break;
												   case -1:
													   strErrorCode = Integer.toString(-1);
													   strErrorTotalMsg = sv.getServiceNoticeMsg();
													   break;
												   // Any other code keeps strErrorCode but leaves the
												   // message null, so the popup is sent without a code
												   // or text.
												   default:
														break;
												   }
											   }
										}
									}  
								}
							} catch (Exception e) {
								e.printStackTrace();
								popupServiceStatusMessage(null, null);
								return;
							}
						}
						break;
					default:
						break;
					}
					
					popupServiceStatusMessage(strErrorCode, strErrorTotalMsg);
				}
			}
		}
	};
	

	/**
	 * Row index for the next set of vendor 2 play fields; clearMemory resets it together with the
	 * rows.
	 */
	private int mDosirakIndex = 0;
	/**
	 * Set by onCompleteDBQuerySongID. It is cleared when a one-song recommend result is empty, or
	 * when a like or info list is cancelled.
	 */
	private String mRepresendtSongId = null;

	

	// ///////////////////////////////////////////////////////////
	// 데이터를 ArrayList에 추가
	// ///////////////////////////////////////////////////////////
	public void insertData(String title, String artistName, String albumName,
			String itemId, String artistId, String albumArtURL,
			String playURL, String albumId, String szKey, boolean isAdult ) {
		// Values are positional. getCursor maps them onto the column names in OnlineServiceData,
		// so reordering these adds would shift values into the wrong columns.
		ArrayList<Object> arrayRecord = new ArrayList<Object>();

		arrayRecord.add(title);
		arrayRecord.add(artistName);
		arrayRecord.add(albumName);
		arrayRecord.add(itemId);
		arrayRecord.add(artistId);
		arrayRecord.add(albumArtURL);
		arrayRecord.add(playURL);
		arrayRecord.add(albumId);
		arrayRecord.add(szKey);

		// The flag is stored as a Boolean through autoboxing, which makes it the tenth value of
		// the row.
		arrayRecord.add(isAdult);
		
		mArrayDataRows.add(arrayRecord);
	}

	/**
	 * Extends an existing row from ten to sixteen values, with the play time stored as an Integer.
	 * getCursor uses the wider OllehColumn set only for list type 93 with vendor 2.
	 */
	private void addDosirakDataToArrayForPlay(String streamSVC, String downSVC, int playTime, String isAvailableMV, String hasLyrics, String isAdultMV) {
		mArrayDataRows.get(mDosirakIndex).add(streamSVC);
		mArrayDataRows.get(mDosirakIndex).add(downSVC);
		mArrayDataRows.get(mDosirakIndex).add(playTime);

		mArrayDataRows.get(mDosirakIndex).add(isAvailableMV);
		mArrayDataRows.get(mDosirakIndex).add(hasLyrics);
		mArrayDataRows.get(mDosirakIndex).add(isAdultMV);
		
		mDosirakIndex++;
	}

	/**
	 * Start indexes are one-based. A count of 0 gives 1, and after one setAndPlusCurrentItemCount
	 * the next start is 21.
	 */
	private int getStartPosition() {
		return mCurrentItemsCount + 1;
	}

	// 이곳에서 getData instance에서 추출한 데이터를 Handler로 Message를 날려주는 부분
	// getCursor()메소드로 UI 표시를 위한 Cursor객체를 얻도록 한다.
	private void SendToHandlerForResult() {
		// Chooses the reply by mListType. Some cases send their own messages and return; the rest
		// fall through to a single message carrying msgType with no object.
		if (mUpdateMainHandler != null) {
			int msgType = 0;
			// Level 2 makes applyHighQualityURL rewrite a vendor 1 "_th.jpg" image URL to
			// "_th120.jpg".
			int level = 2;
			
			switch (mListType) {
			case OnlineServiceData.LIST_TYPE_DETAIL_LYRICS:
				// With lyrics present, two messages go out in order: 2 with the lyrics text, then
				// 19 with the rewritten image URL.
				if (mLyrics == null) {
					msgType = 4;
				} else {
					applyHighQualityURL(level);
					if (mUpdateMainHandler != null) {
						mUpdateMainHandler
								.obtainMessage(2, mLyrics).sendToTarget();
						mUpdateMainHandler.obtainMessage(19, mImgUrl)
								.sendToTarget();
					}
					return;
				}

				break;
			case OnlineServiceData.LIST_TYPE_DETAIL_ALBUM_INFO:
				// No rows gives 4. On the first page, with a count of 0, message 1 carries the
				// image URL. Later pages send message 1 with no object.
				if (mArrayDataRows != null && mArrayDataRows.size() <= 0)
					msgType = 4;
				else {
					if (getCurrentItemCount() == 0) {
						applyHighQualityURL(level);

						if (mUpdateMainHandler != null) {
							mUpdateMainHandler.obtainMessage(1, mImgUrl)
									.sendToTarget();
						}
						return;
					} else {
					    msgType = 1;
					}
				}
				break;
			case OnlineServiceData.LIST_TYPE_RECOMMEND_SONG_ONE:
				// Message 6 is sent whether or not a row arrived. Clearing the id on an empty
				// result stops the lyrics and video feed paths from using a song the server did
				// not return.
				if (mArrayDataRows != null && mArrayDataRows.size() <= 0) {
					// 서버 결과가 없으면 대표곡 ID를 초기화
					mRepresendtSongId = null;
				} 
                
				msgType = 6;
				break;
			case OnlineServiceData.LIST_TYPE_LYRICS_WEB_VIEW:
				if (mUpdateMainHandler != null) {
				   // Message 18 carries mLyricsWebUrl, which can be null when the vendor branch
				   // set nothing.
				   mUpdateMainHandler.obtainMessage(18, 0, 0, 
							mLyricsWebUrl).sendToTarget();
				   return;
				}
				break;
			default:
				// The size counts rows from all pages since clearMemory, so a later empty page
				// still gives 3 when earlier rows exist.
				if (mArrayDataRows != null && mArrayDataRows.size() <= 0)
					msgType = 4;
				else
					msgType = 3;

				break;
			}

			if (mUpdateMainHandler != null) {
				mUpdateMainHandler.obtainMessage(msgType).sendToTarget();
			}
		}
    }
	


	/**
	 * The error is logged even when popups are off. The message puts the error code in arg1 and
	 * the dialog id in arg2.
	 */
	private void popupErrorMessage(int errorCode, int dialog_id) {
		Log.e(LOGTAG, "popupErrorMessage= ErrorCode= " + errorCode
				+ " dialog_id=" + dialog_id);
		
		if (mPopupFlag == true) {
			if (mUpdateMainHandler != null) {
				mUpdateMainHandler.obtainMessage(10,
						errorCode, dialog_id).sendToTarget();
			}
		}
	}
	
	/**
	 * Sends message 9. Only when both values are present is the code parsed into arg1 with the
	 * text as the object; a non-numeric code would make parseInt throw here.
	 */
	private void popupServiceStatusMessage(String errorCode, String errorMsg) {
		
		if (mPopupFlag == true) {
			if (mUpdateMainHandler != null) {
				if (errorCode != null && errorMsg != null) {
					mUpdateMainHandler.obtainMessage(9,
							Integer.parseInt(errorCode), 0, errorMsg).sendToTarget();
				} else {
					// This form leaves arg1 at 0 and the object null.
					mUpdateMainHandler.obtainMessage(9,
							null).sendToTarget();
				}
			}
		}
	}

	/**
	 * Sends the object's string form with the caller's message type, which the lyrics listener
	 * uses for the "-1007" case.
	 */
	private void popupErrorMessageOtherCase(int msgType, int errorCode,
			int dialog_id, Object obj) {
		if (mPopupFlag == true) {
			if (mUpdateMainHandler != null) {
				mUpdateMainHandler.obtainMessage(msgType, errorCode, dialog_id,
						obj.toString()).sendToTarget();
			}
		}
	}

	/**
	 * Each call wraps the same row list in a new cursor, so later inserts or clearMemory affect
	 * data a caller still reads through it.
	 */
	public Cursor getCursor() {
		if (mListType == 93) {
			if (mVendorType == 2)
				return new ArrayListCursor(
						OnlineServiceData.OllehColumn.SZ_COL_OLLEH,
						mArrayDataRows);
		}

		return new ArrayListCursor(OnlineServiceData.OnlineColumn.SZ_COL,
				mArrayDataRows);
	}

	
	/**
	 * Changes only vendor 1 URLs and rewrites mImgUrl in place. For example, "a_th.jpg" becomes
	 * "a_th120.jpg" at level 2 or "a_500.jpg" at level 3. A second call finds no "_th.jpg" left
	 * and changes nothing.
	 */
	private void applyHighQualityURL(int level) {
		if (mImgUrl != null) {
			// 멜론 이미지 URL 크기 변경
			// _th120.jpg = 120, _500.jpg = 500
			if (mVendorType == 1) {
				if (level == 2)
					mImgUrl = mImgUrl.replace("_th.jpg", "_th120.jpg");
				else if (level == 3)
					mImgUrl = mImgUrl.replace("_th.jpg", "_500.jpg");
			}
		}
	}

	/**
	 * Advances by a fixed 20, no matter how many rows the last page actually added.
	 */
	public void setAndPlusCurrentItemCount() {
		mCurrentItemsCount += 20;
	}

	public int getCurrentItemCount() {
		return mCurrentItemsCount;
	}

	public void setTotalItemCount(int count) {
		mItemTotalCount = count;
	}

	public int getTotalItemCount() {
		return mItemTotalCount;
	}

	/**
	 * Rows, items and mDosirakIndex are reset together so vendor 2 play fields keep landing on the
	 * right row. The paging count and the total are left unchanged.
	 */
	public void clearMemory() {
		if (mArrayItems != null)
			mArrayItems.clear();
		if (mArrayDataRows != null)
			mArrayDataRows.clear();
		mDosirakIndex = 0;
	}
	
	/**
	 * Popups are turned off first. Each detached request's field is then nulled under the lock, so
	 * a late response fails its listener's null check and sends nothing.
	 */
	public void cancelGetData(int listType) {
		mPopupFlag = false;
		
		synchronized(mSetListenerLock) {
			switch (listType) {
			case OnlineServiceData.LIST_TYPE_DETAIL_SIMILAR_GENRE:
				if (mRelatedRecommListInfo != null) {
					mRelatedRecommListInfo.setOnResponseListener(null);
					mRelatedRecommListInfo = null;
				}
				break;
			case OnlineServiceData.LIST_TYPE_LIKE:
			case OnlineServiceData.LIST_TYPE_INFO:
				// For the like and info lists, the one-song request is dropped only when a
				// representative id is set, and that id is cleared with it.
				if (mRepresendtSongId != null) {
					mRepresendtSongId = null;
					if (mSongDetailInfo != null) {
						mSongDetailInfo.setOnResponseListener(null);
						mSongDetailInfo = null;
					}
				}
				
				if (mVideoFeed != null) {
					mVideoFeed.setOnResponseListener(null);
					mVideoFeed = null;
				}
				break;
			case OnlineServiceData.LIST_TYPE_DETAIL_ALBUM_LIST:
				if (mArtistAlbumInfo != null) {
					mArtistAlbumInfo.setOnResponseListener(null);
					mArtistAlbumInfo = null;
				}
				break;
			case OnlineServiceData.LIST_TYPE_DETAIL_SIMILAR_ARTIST:
				if (mRelatedArtistInfo != null) {
					mRelatedArtistInfo.setOnResponseListener(null);
					mRelatedArtistInfo = null;
				}
				break;
			case OnlineServiceData.LIST_TYPE_DETAIL_LYRICS:
				if (mLyricsInfo != null) {
					mLyricsInfo.setOnResponseListener(null);
					mLyricsInfo = null;
					mLyrics = null;
				}
				break;
			case OnlineServiceData.LIST_TYPE_DETAIL_ALBUM_INFO:
				if (mAlbumSongListInfo != null) {
					mAlbumSongListInfo.setOnResponseListener(null);
					mAlbumSongListInfo = null;
				}
				break;
			case OnlineServiceData.LIST_TYPE_LYRICS_WEB_VIEW:
				if (mWebLyricsUrl != null) {
					mWebLyricsUrl.setOnResponseListener(null);
					mWebLyricsUrl = null;
				}
				break;
			case OnlineServiceData.LIST_TYPE_SERVICE_INFO:
				if (mServiceStatusInfo != null) {
					mServiceStatusInfo.setOnResponseListener(null);
					mServiceStatusInfo = null;
				}
				break;
			}
		}
	}

	public int getDataArraySize() {
		if (mArrayDataRows != null)
			return mArrayDataRows.size();
		else
			return 0;
	}

	/**
	 * With the context null, every feed method returns without a request; with the handler null,
	 * listeners and SendToHandlerForResult send nothing.
	 */
	public void destroyGetDataInstance() {
		mContext = null;
		mUpdateMainHandler = null;
	}
	
	
	@Override
	public void onCompleteDBQuerySongID(String songID) {
		// Stores the id read by feedRecommendOneSong, feedLyrics and the video feed listener; a
		// null value makes those paths report an error or skip the id check.
		mRepresendtSongId = songID;
	}

	@Override
	public void onSetWebLyricsQueryItemID(String itemID) {
		// feedLyricsWebView needs this id to be set before it runs, or it reports
		// popupErrorMessage(-11, 347).
		mWebLyricsItemID = itemID;
	}
	
	private String mWebLyricsItemID = null;
	
	/**
	 * Same start-and-report pattern as the other feed methods, keyed by the web lyrics item id and
	 * without paging.
	 */
	public void feedLyricsWebView() {
		if (mContext != null) {
			if (mWebLyricsItemID != null) {
				mWebLyricsUrl = new WebLyricsUrl(mContext, mVendorType, mWebLyricsItemID);
				
				synchronized (mSetListenerLock) {
					if (mWebLyricsUrl != null) {
						mWebLyricsUrl.setOnResponseListener(mResponseListenerWebLyricsUrl);
					}
				}
				
				if (mWebLyricsUrl != null) {
					if (!mWebLyricsUrl.request()) {
						popupErrorMessage(101, 345);
					}
				}
			} else {
				popupErrorMessage(-11, 347);
			}
		}
	}
	
	/**
	 * Reads the web lyrics URL from the first item with a vendor-specific cast. An empty item list
	 * throws IndexOutOfBoundsException, which gives popup 103 with dialog 347 and no result
	 * message.
	 */
	private AbstractMultimediaClient.OnResponseListener mResponseListenerWebLyricsUrl = new AbstractMultimediaClient.OnResponseListener() {
		@Override
		public void onResponse(Object obj, int Code) {
			if (mWebLyricsUrl != null) {
				if (mUpdateMainHandler != null) {
					switch (Code) {
					case 1:
						FeedData fd = (FeedData) obj;
						if (fd != null) {
							ArrayList<FeedItem> items = fd.getFeedItems();
							if (items != null) {
								try {
									if (mVendorType == 1) {
										MelonFeedData.Contents ct = (MelonFeedData.Contents) items.get(0);
										if (ct != null) {
											mLyricsWebUrl = ct.getWebLyricsURL();
										}
									} else if (mVendorType == 2) {
										DsrakFeedData.SongList sl = (DsrakFeedData.SongList) items.get(0);
										if (sl != null) {
											mLyricsWebUrl = sl.getWebLyricsURL();
										}
									}
									
									// For vendors other than 1 and 2, mLyricsWebUrl keeps its
									// earlier value but the result message is still sent.
									SendToHandlerForResult();
								} catch (IndexOutOfBoundsException e) {
									popupErrorMessage(103, 347);
									e.printStackTrace();
								}
								
							}
						}
						break;
					default:
						Log.e(LOGTAG, "Get Data Error Code= " + Code);
						popupErrorMessage(Code, 345);
						break;
					}
				}
			}
		}
	};

	/**
	 * Entities are decoded only when "&lt" or "&gt" appears. Decoding turns escaped tags into real
	 * tags, which the replacements below then handle. Example: "a&lt;br&gt;b" becomes "a<br>b",
	 * then "a\nb\n". "<br>", "<br/>" and their upper-case forms become line breaks, the closing
	 * forms are dropped, and one trailing newline is always appended.
	 */
	private String alignLyrics(String lyrics) {
		// HTML 엔티티(&lt, &gt)가 포함된 가사 처리
		if (lyrics.contains("&lt") || lyrics.contains("&gt")) {
			// Html.fromHtml also removes the tags it understands, so decoded text may already have
			// its breaks converted before the replacements run.
			lyrics = Html.fromHtml(lyrics).toString();
		}
		
		if ( (lyrics != null) ) {
			// replaceAll treats its first argument as a regular expression, but these patterns
			// contain no special characters, so they match literally.
			lyrics = lyrics.replaceAll("<br>", "\n").replaceAll("</br>", "")
					.replaceAll("<br/>", "\n").replaceAll("<BR>", "\n").replaceAll("</BR>", "")
					.replaceAll("<BR/>", "\n");
			lyrics = lyrics + "\n";

		}
		
		return lyrics;
	}
	
	/**
	 * Needs no id. A request that fails to start sends the service status popup with no code or
	 * text.
	 */
	public void feedServiceStatus() {
		if (mContext != null) {
			mServiceStatusInfo = new ServiceStatusInfo(mContext, mVendorType);
			
			synchronized (mSetListenerLock) {
				if (mServiceStatusInfo != null) {
					mServiceStatusInfo.setOnResponseListener(mResponseListenerServiceStatusInfo);
				}
			}
			
			if ( !mServiceStatusInfo.request() ) {
				popupServiceStatusMessage(null, null);
			}
		}
	}
	
}
