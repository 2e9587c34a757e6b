/*
 * Wraps a cursor-backed expandable list so that a separator row is inserted before the first row
 * of each index character, and drives an IndexbarEx side bar that jumps to those separators.
 * initIndexBar must succeed first. After that, changeCursor and notifyDataSetChanged call
 * buildIndexBarInformation, which maps each row's display name through findIndexCharacter and
 * fills miMakedIndexSeparatorPos and mcMakedIndexCharacters. The group methods then convert
 * between internal positions, which count separators, and cursor positions, which do not, before
 * delegating to the superclass. findIndexCharacter handles Latin letters, digits, Hangul syllables
 * and compatibility jamo directly, and otherwise falls back to collation-key bucket tables filled
 * in the constructor, caching each bucket result per character.
 */
package com.almero.app.music.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.almero.app.music.R;
import com.almero.app.music.common.Global;
import com.almero.app.music.db.MusicDBInfo;
import com.almero.app.music.library.LibraryCategoryInfo;
import com.almero.app.music.utils.MLog;
import com.almero.app.music.view.IndexbarEx;
import com.almero.app.music.view.IndexedExpandableListView;

import java.util.Hashtable;
import java.util.Locale;

/**
 * initIndexBar registers this adapter as the bar's listener, so taps on the bar arrive in
 * onIndexChanged.
 */
abstract public class IndexedCursorTreeAdapter extends NormalCursorTreeAdapter implements IndexbarEx.IndexChangedListener {
	protected IndexbarEx mIndexBar = null;
	protected char[] mcIndexCharacters = null; // 최대로 만들 수 있는 Index 정보
	/**
	 * The group count and every lookup loop are bounded by this value, not by the array lengths.
	 */
	protected int miMakedIndexSize = 0; // miMakedIndexSeparatorPos Table 에 등록된 Size
	ExpandableListView mListView = null;

	protected char[] mcMakedIndexCharacters; // 화면에서 사용할 최종 Index 정보, 리소스의
												// char 정보도 유니코드 값으로 넣어주어야 한다.
	protected int[] miMakedIndexSeparatorPos; // Index Position 과 목록 ID, mcMakedIndexCharacters 가 일대일 매칭되는 Table

	/**
	 * Acts as the membership test in findIndexCharacter; buildIndexBarInformation refills the
	 * values with each character's order in mcIndexCharacters.
	 */
	protected Hashtable<Character, Integer> mIndexHashtable; // 사용 가능한 Character Hashtable,
																// 해당 Character 위치만 0 이상
																// 값으로 표시
	protected Hashtable<Character, Integer> mIndexFirstPosHashtable; // 목록상에서
																		// 해당
																		// Index의
																		// 목록
																		// 첫위치

	final public static char[] AlphabetTable = { 'A', 'B', 'C', 'D', 'E', 'F',
			'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S',
			'T', 'U', 'V', 'W', 'X', 'Y', 'Z', };

	final public static char[] KoreanChosungTable = { 'ㄱ', 'ㄲ', 'ㄴ', 'ㄷ', 'ㄸ',
			'ㄹ', 'ㅁ', 'ㅂ', 'ㅃ', 'ㅅ', 'ㅆ', 'ㅇ', 'ㅈ', 'ㅉ', 'ㅊ', 'ㅋ', 'ㅌ', 'ㅍ', 'ㅎ' };

	/**
	 * Fills the bucket tables for findIndexCharacter's fallback. The Korean table has fifteen
	 * boundaries, giving fourteen buckets, and its last entry only closes the range. The Japanese
	 * table has ten boundaries, giving nine buckets. Each collation key is stored under the same
	 * index as its text, so the paired tables stay aligned.
	 */
	public IndexedCursorTreeAdapter(Activity context,
			MusicAdapterHandler handler, LibraryCategoryInfo listInfo,
			Cursor cursor, Object lock) {
		super(context, handler, listInfo, cursor, lock, true);
		initIndexedList(context);
		int index = 0;
		mFirstCharCollationKeyTable.put(index, MusicDBInfo
				.getCollationKey("\uAC00"));
		mFirstCharTable.put(index++, "\uAC00");
		mFirstCharCollationKeyTable.put(index, MusicDBInfo
				.getCollationKey("\uB098"));
		mFirstCharTable.put(index++, "\uB098");
		mFirstCharCollationKeyTable.put(index, MusicDBInfo
				.getCollationKey("\uB2E4"));
		mFirstCharTable.put(index++, "\uB2E4");
		mFirstCharCollationKeyTable.put(index, MusicDBInfo
				.getCollationKey("\uB77C"));
		mFirstCharTable.put(index++, "\uB77C");
		mFirstCharCollationKeyTable.put(index, MusicDBInfo
				.getCollationKey("\uB9C8"));
		mFirstCharTable.put(index++, "\uB9C8");
		mFirstCharCollationKeyTable.put(index, MusicDBInfo
				.getCollationKey("\uBC14"));
		mFirstCharTable.put(index++, "\uBC14");
		mFirstCharCollationKeyTable.put(index, MusicDBInfo
				.getCollationKey("\uC0AC"));
		mFirstCharTable.put(index++, "\uC0AC");
		mFirstCharCollationKeyTable.put(index, MusicDBInfo
				.getCollationKey("\uC544"));
		mFirstCharTable.put(index++, "\uC544");
		mFirstCharCollationKeyTable.put(index, MusicDBInfo
				.getCollationKey("\uC790"));
		mFirstCharTable.put(index++, "\uC790");
		mFirstCharCollationKeyTable.put(index, MusicDBInfo
				.getCollationKey("\uCC28"));
		mFirstCharTable.put(index++, "\uCC28");
		mFirstCharCollationKeyTable.put(index, MusicDBInfo
				.getCollationKey("\uCE74"));
		mFirstCharTable.put(index++, "\uCE74");
		mFirstCharCollationKeyTable.put(index, MusicDBInfo
				.getCollationKey("\uD0C0"));
		mFirstCharTable.put(index++, "\uD0C0");
		mFirstCharCollationKeyTable.put(index, MusicDBInfo
				.getCollationKey("\uD30C"));
		mFirstCharTable.put(index++, "\uD30C");
		mFirstCharCollationKeyTable.put(index, MusicDBInfo
				.getCollationKey("\uD558"));
		mFirstCharTable.put(index++, "\uD558");
		mFirstCharCollationKeyTable.put(index, MusicDBInfo
				.getCollationKey("\uD7A3"));
		mFirstCharTable.put(index++, "\uD7A3");
		// Restarts at zero because findIndexCharacter reads each table from entry 0 up to size
		// minus one.
		index = 0;
		mFirstJapanCharCollationKeyTable.put(index, MusicDBInfo
				.getCollationKey("\u3042"));
		mFirstJapanCharTable.put(index++, "\u3042");
		mFirstJapanCharCollationKeyTable.put(index, MusicDBInfo
				.getCollationKey("\u304b"));
		mFirstJapanCharTable.put(index++, "\u304b");
		mFirstJapanCharCollationKeyTable.put(index, MusicDBInfo
				.getCollationKey("\u3055"));
		mFirstJapanCharTable.put(index++, "\u3055");
		mFirstJapanCharCollationKeyTable.put(index, MusicDBInfo
				.getCollationKey("\u305f"));
		mFirstJapanCharTable.put(index++, "\u305f");
		mFirstJapanCharCollationKeyTable.put(index, MusicDBInfo
				.getCollationKey("\u306a"));
		mFirstJapanCharTable.put(index++, "\u306a");
		mFirstJapanCharCollationKeyTable.put(index, MusicDBInfo
				.getCollationKey("\u306f"));
		mFirstJapanCharTable.put(index++, "\u306f");
		mFirstJapanCharCollationKeyTable.put(index, MusicDBInfo
				.getCollationKey("\u307e"));
		mFirstJapanCharTable.put(index++, "\u307e");
		mFirstJapanCharCollationKeyTable.put(index, MusicDBInfo
				.getCollationKey("\u3084"));
		mFirstJapanCharTable.put(index++, "\u3084");
		mFirstJapanCharCollationKeyTable.put(index, MusicDBInfo
				.getCollationKey("\u3089"));
		mFirstJapanCharTable.put(index++, "\u3089");
		mFirstJapanCharCollationKeyTable.put(index, MusicDBInfo
				.getCollationKey("\u308f"));
		mFirstJapanCharTable.put(index++, "\u308f");
		// Both caches start empty, so every first lookup is computed from the tables just filled.
		mFirstCharCacheTable.clear();
		mFirstJapnCharCacheTable.clear();
	}

	/**
	 * Leaves the adapter without index data; nothing index-related works until initIndexBar builds
	 * it.
	 */
	private void initIndexedList(Context context) {
		mIndexBar = null;
		mcIndexCharacters = null;
		mIndexHashtable = null; // only contain characters to use for index
		miMakedIndexSize = 0;
	}

	/**
	 * The bar is created and given this listener even when makeIndex rejects the characters. In
	 * that case the method returns false and leaves the character fields as they were; on success
	 * it keeps a copy and maps every character to 0.
	 */
	public boolean initIndexBar(char[] cIndexCharacters) {
		boolean bRet = false;

		mIndexBar = new IndexbarEx(mContext);
		mIndexBar.setIndexedChangeListener(this);

		if (mIndexBar.makeIndex(cIndexCharacters)) {
			int iLength = cIndexCharacters.length;

			mcIndexCharacters = new char[iLength];
			// The adapter keeps its own array, so later writes to the caller's array do not change
			// the index order.
			System.arraycopy(cIndexCharacters, 0, mcIndexCharacters, 0, iLength);

			mIndexHashtable = new Hashtable<Character, Integer>();
			mIndexFirstPosHashtable = new Hashtable<Character, Integer>();

			for (int i = 0; i < iLength; i++) {
				mIndexHashtable.put(cIndexCharacters[i], 0);
			}

			bRet = true;
		}

		return bRet;
	}

	public IndexbarEx getIndexBar() {
		return mIndexBar;
	}

	public void setListView(ExpandableListView view) {
		mListView = view;
	}

	/**
	 * Maps 'a' to 'z' onto the AlphabetTable entry at the same offset, e.g. 'c' has offset 2 and
	 * gives 'C'; every other character is returned unchanged.
	 */
	protected char getUpcase(char ch) {
		if (('A' <= ch) && (ch <= 'Z')) {
		} else if (('a' <= ch) && (ch <= 'z')) {
			int i = ch - 'a';
			ch = AlphabetTable[i];
		}
		return ch;
	}

	/**
	 * Null or empty text gives ' ', which every caller treats as meaning no index character.
	 */
	protected char getIndexChar(String str) {
		return (str == null || !(str.length() > 0)) ? ' ' : str.charAt(0);
	}

	/**
	 * Paired by index with mFirstCharTable: entry i holds the collation key of the boundary text
	 * at entry i.
	 */
	final SparseArray<String> mFirstCharCollationKeyTable = new SparseArray<String>();
	final Hashtable<Integer, String> mFirstCharTable = new Hashtable<Integer, String>();

	/**
	 * Maps a first character to the head of the bucket found for it by the Korean search (the
	 * Japan cache does the same for the Japanese search), so later names starting with it skip the
	 * search.
	 */
	final Hashtable<Character, Character> mFirstCharCacheTable = new Hashtable<Character, Character>();

	final SparseArray<String> mFirstJapanCharCollationKeyTable = new SparseArray<String>();
	final Hashtable<Integer, String> mFirstJapanCharTable = new Hashtable<Integer, String>();
	final Hashtable<Character, Character> mFirstJapnCharCacheTable = new Hashtable<Character, Character>();

	/**
	 * Returns a character present in mIndexHashtable, or ' ' when none fits.
	 * buildIndexBarInformation depends on this, because it unboxes mIndexHashtable.get on the
	 * result.
	 */
	protected char findIndexCharacter(String str) {
		char ch = getIndexChar(str);
		if (mFirstCharCacheTable.containsKey(ch)) {
			ch = mFirstCharCacheTable.get(ch);
		} else if (mFirstJapnCharCacheTable.containsKey(ch)) {
			ch = mFirstJapnCharCacheTable.get(ch);
		}
		if (ch == ' ') {
			return ' ';
		} else if (('\uAC00' <= ch) && (ch <= '\uD7A3') // 한글일 경우만
		) {
			int i = (ch - 0xAC00) / (21 * 28); // 초성 번호 = (음절 - 0xAC00) / (중성 21 * 종성 28)
			char cho = (char) ('\u1100' + i);
			if (mIndexHashtable.containsKey(cho)) {
				return cho;
			}
		} else if (('\u3131' <= ch) && (ch <= '\u314E'))// 호환용 자모 자음
		{
			char cho;

			cho = ch;
			cho -= '\u3131'; // 0x3131 기준 위치 계산
			cho = (char) (cho + 0x1100); // 0x1100 -> 4352

			// 초성이 아닌 자모만큼 위치를 당김 (의도된 fall-through)
			switch (ch) {
			case '\u3145':
			case '\u3146':
			case '\u3147':
			case '\u3148':
			case '\u3149':
			case '\u314A':
			case '\u314B':
			case '\u314C':
			case '\u314D':
			case '\u314E':
				cho--;
			case '\u3141':
			case '\u3142':
			case '\u3143':
				cho -= 7;
			case '\u3137':
			case '\u3138':
			case '\u3139':
				cho -= 2;
			case '\u3134':
				cho--;
				break;
			default:
				break;
			}
			if (mIndexHashtable.containsKey(cho)) {
				return cho;
			}
		} else {
			// A digit goes to '#' only when the index has '#'; otherwise it still gets the
			// membership check below as itself.
			char ch2 = getUpcase(ch);
			if ((ch2 >= '0') && (ch2 <= '9')) {
				if (mIndexHashtable.containsKey('#')) {
					return '#';
				}
			}

			if (mIndexHashtable.containsKey(ch2)) {
				return ch2;
			}
		}

		// Reached when no direct rule matched. ch's collation key is compared with the boundaries,
		// and bucket i holds keys from entry i inclusive to entry i+1 exclusive.
		String last = null;

		String strKey = MusicDBInfo.getCollationKey(String.valueOf(ch));
		int i = 0;
		// The Korean table is searched only under a Korean locale; the Japanese table is tried
		// whenever that search found nothing.
		if (mResource.getConfiguration().locale.equals(Locale.KOREA)
				|| mResource.getConfiguration().locale.equals(Locale.KOREAN)) {
			for (i = 0; i < mFirstCharCollationKeyTable.size() - 1; ++i) {
				if (strKey != null
						&& strKey.compareTo(mFirstCharCollationKeyTable.get(i)) >= 0
						&& strKey.compareTo(mFirstCharCollationKeyTable
								.get(i + 1)) < 0) {
					MLog.v("VMusicAdapterTag", "ch:" + ch
							+ " convert first ch:" + mFirstCharTable.get(i));
					last = mFirstCharTable.get(i);
					mFirstCharCacheTable.put(ch, getIndexChar(last));
					break;
				}
			}
		}
		if (last == null) {
			for (i = 0; i < mFirstJapanCharCollationKeyTable.size() - 1; ++i) {
				if (strKey != null
						&& strKey.compareTo(mFirstJapanCharCollationKeyTable
								.get(i)) >= 0
						&& strKey.compareTo(mFirstJapanCharCollationKeyTable
								.get(i + 1)) < 0) {
					MLog.v("VMusicAdapterTag", "ch:" + ch
							+ " convert first ch:" + mFirstJapanCharTable.get(i));
					last = mFirstJapanCharTable.get(i);
					mFirstJapnCharCacheTable.put(ch, getIndexChar(last));
					break;
				}
			}
		}
		if (last != null && getIndexChar(last) != ch) {
			return findIndexCharacter(last);
		} else {
			return ' ';
		}
	}

	/**
	 * Reads mcIndexCharacters and mIndexBar, so it must follow a successful initIndexBar. With a
	 * cursor it walks every row, records the first row of each index character, then lays out the
	 * separators in index order.
	 */
	protected void buildIndexBarInformation(Cursor cursor) {
		int i = 0;
		int iIndex = 0;
		int iTotalIndexCharacter = mcIndexCharacters.length;
		int iCursorCurrentOffset = 0;
		String szStr;
		char ch;

		char preCh = ' ';
		int iRepIndex;
		int iLastRepIndex = iRepIndex = 0;

		Integer integer;

		if (cursor != null) {
			mIndexHashtable.clear();

			// Values become each character's order in the index, so rows can be checked for
			// ascending order.
			for (i = 0; i < iTotalIndexCharacter; i++) {
				mIndexHashtable.put(mcIndexCharacters[i], i);
			}

			mIndexFirstPosHashtable.clear();

			// The walk moves the caller's cursor, so its position is saved here and restored
			// afterward.
			iCursorCurrentOffset = cursor.getPosition();

			if (cursor.moveToFirst()) {
				iIndex = 0;

				do {
					szStr = MusicDBInfo.getDiaplyName(cursor, getGroupCategoryType());
					
					if (szStr != null) {
						ch = findIndexCharacter(szStr);

						if (' ' != ch) {
							iRepIndex = mIndexHashtable.get(ch);

							// A row is recorded only if its character is not earlier in the index
							// than the last recorded one; rows A, C, B record only A and C. This
							// keeps the first positions ascending in index order.
							if (iLastRepIndex <= iRepIndex) {
								iLastRepIndex = iRepIndex;

								if (preCh != ch) {
									if (mIndexFirstPosHashtable.get(ch) == null) {
										preCh = ch;

										mIndexFirstPosHashtable.put(ch, iIndex);
									}
								}
							}
						}
					}

					// Counts every row, including rows whose name is null, so iIndex stays equal
					// to the cursor row number.
					iIndex++;
				} while (cursor.moveToNext());

				// restore cursor current offset
				cursor.moveToPosition(iCursorCurrentOffset);
			}

			// make making index list reflect above information
			int iNewIndexCount = mIndexFirstPosHashtable.size();
			// The arrays are reused when the count is unchanged and replaced otherwise, so
			// afterward their length equals miMakedIndexSize.
			if (mcMakedIndexCharacters == null) {
				mcMakedIndexCharacters = new char[iNewIndexCount];
				miMakedIndexSeparatorPos = new int[iNewIndexCount];
			} else if (iNewIndexCount != mcMakedIndexCharacters.length) {
				mcMakedIndexCharacters = new char[iNewIndexCount];
				miMakedIndexSeparatorPos = new int[iNewIndexCount];
			}

			miMakedIndexSize = iNewIndexCount;

			iIndex = 0;
			// Separator k lands at its first row plus k. With index '#','A','B' and rows
			// '1abc','Apple','Axe','Bee', first rows 0, 1, 3 give separators at 0, 2, 5.
			for (i = 0; i < iTotalIndexCharacter; i++) {
				integer = mIndexFirstPosHashtable.get(mcIndexCharacters[i]);
				if (integer != null) {
					ch = mcIndexCharacters[i];
					// Choseong code points are shown on the bar as the matching KoreanChosungTable
					// entry; other characters are shown as they are.
					if (('\u1100' <= ch) && (ch <= '\u1112')) { // 초성만일 경우
						mcMakedIndexCharacters[iIndex] = KoreanChosungTable[mcIndexCharacters[i] - 0x1100];
					} else {
						mcMakedIndexCharacters[iIndex] = mcIndexCharacters[i];
					}

					miMakedIndexSeparatorPos[iIndex] = integer + iIndex;
					iIndex++;
				}
			}

			mIndexBar.rebuildIndex(mcMakedIndexCharacters);
		} else {
			// no cursor, only make default information
			mIndexHashtable.clear();
			mIndexFirstPosHashtable.clear();

			miMakedIndexSize = 0;

			// No cursor means no separators, and the bar shows the full character set.
			mIndexBar.rebuildIndex(mcIndexCharacters);
		}

		return;
	}

	/**
	 * Uses the first separator at or after the position, which for a separator row is its own; ' '
	 * past the last separator.
	 */
	protected char getIndexCharacter(int iInternalPosition) {
		int i = 0;
		int index = -1;

		char ch = ' ';

		int iIndexCount = miMakedIndexSize;

		for (i = 0; i < iIndexCount; i++) {
			index = miMakedIndexSeparatorPos[i];

			if (index >= iInternalPosition) {
				ch = mcMakedIndexCharacters[i];
				break;
			}
		}

		return ch;
	}

	/**
	 * Finds the first separator at or after the position and returns the one before it, or the
	 * first separator when that is index 0; -1 when none follows. With separators 0, 2, 5,
	 * position 3 gives 2, position 2 gives 0 and position 6 gives -1.
	 */
	public int getIndexPosition(int iInternalPosition) {
		int i = 0;
		int index = -1;

		int position = -1;

		int iIndexCount = miMakedIndexSize;

		for (i = 0; i < iIndexCount; i++) {
			index = miMakedIndexSeparatorPos[i];

			if (index >= iInternalPosition) {
				if (i > 0) {
					position = miMakedIndexSeparatorPos[i - 1];
				} else {
					position = miMakedIndexSeparatorPos[0];
				}
				break;
			}
		}

		return position;
	}

	/**
	 * An exact separator match gives its own character; otherwise the character before the first
	 * greater separator, clamped to the first. Past the end, the loop leaves i equal to the count
	 * and the last character is used. With separators 0, 2, 5 for '#','A','B', position 3 gives
	 * 'A' and 6 gives 'B'.
	 */
	public char getIndexCharacterAtAnyPosition(int iInternalPosition) {
		int i = 0;
		int index = -1;
		char ch = ' ';
		int iIndexCount = miMakedIndexSize;

		for (i = 0; i < iIndexCount; i++) {
			index = miMakedIndexSeparatorPos[i];

			if (index == iInternalPosition) {
				ch = mcMakedIndexCharacters[i];

				break;
			} else if (index > iInternalPosition) {
				i--;

				if (i <= 0) {
					i = 0;
				}

				ch = mcMakedIndexCharacters[i];

				break;
			}
		}

		if (i >= iIndexCount) {
			if (iIndexCount > 0) {
				if (i == iIndexCount) {
					i--;
				}

				ch = mcMakedIndexCharacters[i];
			}
		}

		return ch;
	}

	/**
	 * Subtracts the number of separators strictly before the position. With separators 0, 2, 5,
	 * position 3 gives 3 - 2 = 1 and separator 2 gives 2 - 1 = 1, so a separator maps to the row
	 * right after it.
	 */
	public int getCursorPosition(int iInternalPosition) {
		int i = 0;
		int index = 0;
		int iRealPosition = iInternalPosition;

		int iIndexCount = miMakedIndexSize;

		for (i = 0; i < iIndexCount; i++) {
			index = miMakedIndexSeparatorPos[i];

			if (index < iInternalPosition) {

			} else {
				break;
			}
		}

		iRealPosition = iInternalPosition - i;

		return iRealPosition;
	}

	/**
	 * With separators 0, 2, 5, row 1 first matches at position 2, a separator, and the check below
	 * moves it to 3. If nothing matches, the result is getGroupCount(). Each step calls
	 * getCursorPosition, so the cost grows with list size times separator count.
	 */
	public int getInternalPosition(int cursorPosition) {
		int i = 0;

		// cursorPosition 에 대응하는 첫 internal position 을 찾음
		for (i = 0; i < getGroupCount(); i++) {
			if (cursorPosition == getCursorPosition(i)) {
				break;
			}
		}

		// 구분자 위치이면 다음 항목 위치로 보정
		if (getCursorPosition(i + 1) == cursorPosition) {
			i++;
		}

		return i;
	}

	public boolean isSeparatorPos(int iInternalPosition) {
		int i = 0;
		int iIndexCount = miMakedIndexSize;

		for (i = 0; i < iIndexCount; i++) {
			if (miMakedIndexSeparatorPos[i] == iInternalPosition) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Type 0 inflates the group layout and is passed to onCreatedView as
	 * PACKED_POSITION_TYPE_CHILD. Type 1 gets the separator layout, which in edit-selectable mode
	 * becomes non-focusable and shows its checkbox layer.
	 */
	private View newView(int type) {
		View v = null;
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		switch (type) {
		case 0: // normal item
			v = inflater.inflate(mGroupViewLayoutID, null);
			onCreatedView(mContext, v, 0,
					ExpandableListView.PACKED_POSITION_TYPE_CHILD, mListInfo);
			break;
		case 1: // index separator
			v = inflater.inflate(R.layout.list_childsubview_index_seperator,
					null);
			
			if(mListInfo.isEditSelectableMode()) {
				v.setFocusable(false);
				View checkboxLayer = v.findViewById(R.id.list_checkbox_layer);
				checkboxLayer.setVisibility(View.VISIBLE);
				if(Global.isItemCanFocus()) {
					checkboxLayer.setFocusable(true);
				}
			}
			
			break;
		default:
			break;
		}
		return v;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View v = null;
		int iViewType = getGroupType(groupPosition);

		// A recycled view is used as given, relying on the list recycling by the types from
		// getGroupType and getGroupTypeCount.
		if (convertView != null) {
			v = convertView;
			v.clearAnimation();
		} else {
			v = newView(iViewType);
		}

		if (v == null) {
			return null;
		}

		v.setId(groupPosition + 10);

		switch (iViewType) {
		case 1: // index separator
			TextView textview = null;
			char szSeperater = ' ';

			v.setClickable(true);
			textview = (TextView) v.findViewById(R.id.seperator_text);

			if (textview != null) {
				// The label is looked up from this separator's own internal position.
				szSeperater = getIndexCharacter(groupPosition);
				textview.setText("" + szSeperater);
				textview.setTextColor(mContext.getResources().getColor(R.color.listview_indexed_seperator_text_color));
			}
			break;
		case 0: // normal item
			v.setClickable(false);
			// getGroup converts the internal position to the cursor row before the cursor is read.
			Cursor cusor = getGroup(groupPosition);
			if (cusor != null) {
				onBindView(mContext, v, cusor,
						0,
						ExpandableListView.PACKED_POSITION_TYPE_CHILD,
						groupPosition, mListInfo, isExpanded);
			}
			break;
		}

		return v;
	}

	/**
	 * Separators count as groups, so every position the list passes back is an internal position.
	 */
	public int getGroupCount() {
		int iRet = super.getGroupCount();

		return (iRet + miMakedIndexSize);
	}

	/**
	 * Counts the separators before the position, as getCursorPosition does. A separator returns
	 * its negated position, e.g. -5 for the separator at 5; other rows use the superclass id of
	 * their cursor row.
	 */
	public long getGroupId(int iInternalPosition) {
		int i = 0;
		int index = -1;

		int iIndexCount = miMakedIndexSize;

		for (i = 0; i < iIndexCount; i++) {
			index = miMakedIndexSeparatorPos[i];

			if (index >= iInternalPosition) {
				break;
			}
		}

		if (index == iInternalPosition) {
			// separator ID is the negated separator position
			return -index;
		}

		// real item position according separator
		return super.getGroupId(iInternalPosition - i);
	}

	public Cursor getGroup(int groupPosition) {
		return super.getGroup(getCursorPosition(groupPosition));
	}

	/**
	 * Returns 1 only on an exact separator match; positions after the last separator leave the
	 * loop with 0.
	 */
	public int getGroupType(int iInternalPosition) {
		int i = 0;
		int index = -1;
		int iRet = 0;

		int iIndexCount = miMakedIndexSize;

		for (i = 0; i < iIndexCount; i++) {
			index = miMakedIndexSeparatorPos[i];

			if (index == iInternalPosition) {
				iRet = 1;
				break;
			} else if (index > iInternalPosition) {
				iRet = 0;
				break;
			}
		}

		return iRet;
	}

	public int getGroupTypeCount() {
		return 2; // 0 is normal item, 1 is seperator item
	}

	/**
	 * Expansion state is kept by cursor row, so the internal position is converted first.
	 */
	public void onGroupCollapsed(int groupPosition) {
		super.onGroupCollapsed(getCursorPosition(groupPosition));
	}

	public void onGroupExpanded(int groupPosition) {
		super.onGroupExpanded(getCursorPosition(groupPosition));
	}

	/**
	 * Selects the separator row of the tapped character, shifted by the header rows of an
	 * IndexedExpandableListView; returns true even when nothing matched.
	 */
	public boolean onIndexChanged(int index, char ch, Object sender) {
		int i = 0;
		int iSeparatorPos = -1;
		int iIndexCount = miMakedIndexSize;

		for (i = 0; i < iIndexCount; i++) {
			if (ch == mcMakedIndexCharacters[i]) {
				iSeparatorPos = miMakedIndexSeparatorPos[i];
				int iHeadViewOffset = 0;
				if (mListView != null
						&& (mListView instanceof IndexedExpandableListView)) {
					iHeadViewOffset = ((IndexedExpandableListView) mListView)
							.getHeaderViewsCount();
				}
				if (mView != null) {
					mView.setSelectedGroup(iSeparatorPos + iHeadViewOffset);
				}
			}
		}

		return true;
	}

	/**
	 * Returns null and binds nothing, because getGroupView builds and binds group views itself
	 * through newView and onBindView.
	 */
	protected View newGroupView(Context context, Cursor cursor,
			boolean isExpanded, ViewGroup parent) {
		return null;
	}

	protected void bindGroupView(View view, Context context, Cursor cursor,
			boolean isExpanded) {
	}

	/**
	 * Rebuilds the separators first, so getGroupCount and the position mappings already match the
	 * new cursor when the superclass takes it.
	 */
	@Override
	public void changeCursor(Cursor cursor) {
		buildIndexBarInformation(cursor);

		super.changeCursor(cursor);
	}

	@Override
	public void notifyDataSetChanged(boolean isNeedRequery) {
		// A closed cursor cannot be walked, so in that case the old separator layout is kept.
		Cursor cur = getCursor(); 
		if(cur != null && !cur.isClosed()) {
			buildIndexBarInformation(getCursor());
		}
		super.notifyDataSetChanged(isNeedRequery);

	}

	@Override
	public void notifyDataSetChanged() {
		Cursor cur = getCursor(); 
		if(cur != null && !cur.isClosed()) {
			buildIndexBarInformation(getCursor());
		}

		super.notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetInvalidated() {
		super.notifyDataSetInvalidated();
	}

	/**
	 * Children are stored by cursor row, so the internal group position is converted first.
	 */
	@Override
	public void setChildrenCursor(int groupPosition, Cursor _cursor) {
		super.setChildrenCursor(getCursorPosition(groupPosition), _cursor);
	}
	
	public Cursor getChild(int groupPosition, int childPosition) {
		return super.getChild(getCursorPosition(groupPosition), childPosition);
	}
	
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		return super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
	}
	
	public int getChildrenCount(int groupPosition) {
		return super.getChildrenCount(getCursorPosition(groupPosition));
	}

	/**
	 * Afterward, initIndexBar must run again before any rebuild, since buildIndexBarInformation
	 * reads mcIndexCharacters and mIndexBar.
	 */
	public void clearAll() {
		mIndexBar = null;
		mcIndexCharacters = null;
		mcMakedIndexCharacters = null;
		miMakedIndexSeparatorPos = null;
		miMakedIndexSize = 0;
		
		if(mIndexHashtable != null) {
			mIndexHashtable.clear();
		}
		
		if(mIndexFirstPosHashtable != null) {
			mIndexFirstPosHashtable.clear();
		}
		
		mIndexHashtable = null;
		mIndexFirstPosHashtable = null;
	}

}
