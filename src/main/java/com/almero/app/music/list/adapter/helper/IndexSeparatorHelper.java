package com.almero.app.music.list.adapter.helper;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.SparseArray;

import com.almero.app.music.utils.MLog;
import com.almero.app.music.utils.SystemUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;

/**
 * Maps the first character of each cursor row to an index bar entry and keeps the list positions
 * where each section starts, optionally counting one separator row per section. Cursor access is
 * serialized on the lock passed in.
 */
public class IndexSeparatorHelper {
	static final String TAG = "VMusicAdapterIndexHelper";
	static final boolean mDebug = false;

	/* 영문 대문자 테이블 */
	public static final char[] AlphabetTable = {
			'A','B','C','D','E','F','G','H','I','J','K','L','M',
			'N','O','P','Q','R','S','T','U','V','W','X','Y','Z'
	};

	/* 한글의 기본 초성 자음 테이블(낱개) */
	public static final char[] KoreanChosungTable = {
			'\u3131', '\u3132', '\u3134', '\u3137', '\u3138',
			'\u3139', '\u3141', '\u3142', '\u3143', '\u3145',
			'\u3146', '\u3147', '\u3148', '\u3149', '\u314A',
			'\u314B', '\u314C', '\u314D', '\u314E'
	};


	/**
	 * 인덱스바에 기본적으로 출력하는 문자 테이블들.
	 */
	protected final char[]  mKoreanLocaleIndexCharactersAscOrderSuuportJap =
    	{
		'#', '1', '\u1100', '\u1102' , '\u1103', '\u1105', '\u1106', '\u1107',
		'\u1109', '\u110B', '\u110C', '\u110E', '\u110F', '\u1110', '\u1111',
		'\u1112', 'A', 'B', 'C' , 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L',
		'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z',
		'\u3042', '\u304B', '\u3055', '\u305F', '\u306A', '\u306F', '\u307E', '\u3084', '\u3089', '\u308F'};

	protected final char[] mKoreanLocaleIndexCharactersAscOrder = {
		'#', '1', '\u1100', '\u1102' , '\u1103', '\u1105', '\u1106', '\u1107',
		'\u1109', '\u110B', '\u110C', '\u110E', '\u110F', '\u1110', '\u1111',
		'\u1112', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L',
		'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'};

	protected final char[] mEnUSLocaleIndexCharactersAscOrderSuuportJap = {
		'#', '1', 'A', 'B', 'C', 'D', 'E', 'F', 'G',
		'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P',
		'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z',
		'\u3042', '\u304B', '\u3055', '\u305F', '\u306A','\u306F', '\u307E', '\u3084', '\u3089', '\u308F',
		'\u1100', '\u1102', '\u1103', '\u1105', '\u1106',
		'\u1107', '\u1109', '\u110B', '\u110C', '\u110E', '\u110F', '\u1110', '\u1111', '\u1112'};

	protected final char[] mEnUSLocaleIndexCharactersAscOrder = {
		'#', '1', 'A', 'B', 'C', 'D', 'E', 'F', 'G',
		'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P',
		'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z',
		'\u1100', '\u1102', '\u1103', '\u1105', '\u1106',
		'\u1107', '\u1109', '\u110B', '\u110C', '\u110E', '\u110F', '\u1110', '\u1111', '\u1112'};

	boolean mIsSeperator = false;

	private static Collator mColl = null;
	Context mContext;
	final SparseArray<String> mFirstCharCollationKeyTable = new SparseArray<String>();
	final Hashtable<Integer,String > mFirstCharTable = new Hashtable<Integer,String >();
	final Hashtable<Character, Character> mFirstCharCacheTable = new Hashtable<Character, Character>();
	
	final SparseArray<String> mFirstJapanCharCollationKeyTable = new SparseArray<String>();
	final Hashtable<Integer,String > mFirstJapanCharTable = new Hashtable<Integer,String >();
	final Hashtable<Character, Character> mFirstJapnCharCacheTable = new Hashtable<Character, Character>();

	protected int miMakedIndexSize;	// 최종적으로 만들어진 인덱스에 대한 사이즈
	protected char[] mcIndexCharacters;	// 처음으로 만들어진 인덱스에 대한 테이블. (매번 바뀌는 인덱스에 대해 대비해서)
	protected char[] mcMakedIndexCharacters;	//  최종적으로 만들어진 인덱스에 대한 테이블.
	protected int[] miMakedIndexSeparatorPos;
	protected Hashtable <Character, Integer> mIndexHashtable;
	protected Hashtable <Character, Integer> mIndexFirstPosHashtable;
	ArrayList<Character> mcIndexFirstCharacters;
	protected Indexbar mIndexBar;

	Object mCursorLock;

	public static boolean isKorean(Context context) {
        if (context != null) {
	        Locale currentLocale = context.getResources().getConfiguration().locale;
	        // Only exact ko_KR or ko locales count; a Korean locale with another country or a
	        // variant does not.
	        if (Locale.KOREA.equals(currentLocale) || Locale.KOREAN.equals(currentLocale)) {
	        	return true;
	        } else {
	        	return false;
	        }
        } else {
        	return false;
        }
    }
	  	/**
	     * Get the collation key for the input String
	     * @param name The string of which to return a collation key
	     * @return The collation key of the input string
	     * @hide
	     */
		public static String getCollationKey(String name) {
	        byte[] arr = getCollationKeyInBytes(name);
	        try {
	            // ISO-8859-1 maps each byte to one char of the same value, so String.compareTo on
	            // the result orders keys like their unsigned bytes.
	            return new String(arr, 0, getKeyLen(arr), "ISO8859_1");
	        } catch (Exception e) {
	            return "";
	        }
	    }

	    private static int getKeyLen(byte[] arr) {
	    	// A trailing zero byte is left out of the key, so it plays no part in comparisons.
	    	return  arr[arr.length-1] != 0 ? arr.length : (arr.length-1);
	    }

	    private static byte[] getCollationKeyInBytes(String name) {
	        if (mColl ==null) {
	            mColl = Collator.getInstance();
	            // PRIMARY strength makes case and accent differences compare equal. The collator
	            // is created once and shared by all instances.
	            mColl.setStrength(Collator.PRIMARY);
	        }
	        return mColl.getCollationKey(name).toByteArray();
	    }

	 /**
	  *
	  * @param context Context
	  * @param isSeparator separator 항목 포함 여부.
	  * @param iIndexChangedListener 인덱스바가 바뀔때 Listener 인스턴스.
	  * @param cursorLock Cursor 접근 동기화에 사용할 lock 객체.
	  */
	public IndexSeparatorHelper(Context context, boolean isSeparator, Indexbar.IndexChangedListener iIndexChangedListener, Object cursorLock) {
		mContext = context;
		mCursorLock = cursorLock;

		mIsSeperator = isSeparator;

		int index=0;
		// Keys for 가 through 하 start the buckets, and 힣 only closes the last one. The lookup loop
		// stops one entry short of the end, so this table and mFirstCharTable must keep the same
		// order and length.
		mFirstCharCollationKeyTable.put(index++, getCollationKey("가"));
		mFirstCharCollationKeyTable.put(index++, getCollationKey("나"));
		mFirstCharCollationKeyTable.put(index++, getCollationKey("다"));
		mFirstCharCollationKeyTable.put(index++, getCollationKey("라"));
		mFirstCharCollationKeyTable.put(index++, getCollationKey("마"));
		mFirstCharCollationKeyTable.put(index++, getCollationKey("바"));
		mFirstCharCollationKeyTable.put(index++, getCollationKey("사"));
		mFirstCharCollationKeyTable.put(index++, getCollationKey("아"));
		mFirstCharCollationKeyTable.put(index++, getCollationKey("자"));
		mFirstCharCollationKeyTable.put(index++, getCollationKey("차"));
		mFirstCharCollationKeyTable.put(index++, getCollationKey("카"));
		mFirstCharCollationKeyTable.put(index++, getCollationKey("타"));
		mFirstCharCollationKeyTable.put(index++, getCollationKey("파"));
		mFirstCharCollationKeyTable.put(index++, getCollationKey("하"));
		mFirstCharCollationKeyTable.put(index++, getCollationKey("힣"));


		index=0;
		mFirstCharTable.put(index++, "가");
		mFirstCharTable.put(index++, "나");
		mFirstCharTable.put(index++, "다");
		mFirstCharTable.put(index++, "라");
		mFirstCharTable.put(index++, "마");
		mFirstCharTable.put(index++, "바");
		mFirstCharTable.put(index++, "사");
		mFirstCharTable.put(index++, "아");
		mFirstCharTable.put(index++, "자");
		mFirstCharTable.put(index++, "차");
		mFirstCharTable.put(index++, "카");
		mFirstCharTable.put(index++, "타");
		mFirstCharTable.put(index++, "파");
		mFirstCharTable.put(index++, "하");
		mFirstCharTable.put(index++, "힣");

		initIndexBar(SystemUtils.isKoreanLocale() ? mKoreanLocaleIndexCharactersAscOrder : mEnUSLocaleIndexCharactersAscOrder, iIndexChangedListener);
	}


	public IndexSeparatorHelper(Context context,
			Indexbar.IndexChangedListener iIndexChangedListener, Object cursorLock) {
		this(context, true, iIndexChangedListener, cursorLock);
	}


	public Indexbar getIndexbar() {
		return mIndexBar;
	}

	public int getIndexSize() {
		return miMakedIndexSize;
	}

	public boolean initIndexBar(char[] cIndexCharacters, Indexbar.IndexChangedListener iIndexChangedListener) {
		boolean isSuccess = true;
		mIndexBar = new Indexbar(mContext);
		mIndexBar.setIndexedChangeListener(iIndexChangedListener);
		// On failure the previous character tables stay in place, while mIndexBar is already the
		// new instance.
		if (true == mIndexBar.makeIndex(cIndexCharacters)) {
			int iLength = cIndexCharacters.length;
			int iIndex = 0;
			mcIndexCharacters = new char[iLength];
			// The characters are copied, so later changes to the caller's array do not affect
			// lookups.
			System.arraycopy(cIndexCharacters, 0, mcIndexCharacters, 0, iLength);
			mIndexHashtable = new Hashtable<Character, Integer>();
			mIndexFirstPosHashtable = new Hashtable<Character, Integer>();
			mIndexHashtable.clear();
			for (iIndex = 0; iIndex < iLength; iIndex++) {
				/* 인덱스 테이블에 삽입. (Character등의 실제 문자키와 -> 이 캐릭터
				 * 들이 몇번째에 위치하고 있는지에 대한 수.) */
				mIndexHashtable.put(mcIndexCharacters[iIndex], iIndex);
			}
		} else {
			isSuccess = false;
		}
		return isSuccess;
	}

	/**
	 * Only ASCII letters are converted; other characters come back unchanged.
	 */
	protected char getUpcase(char c) {
		if ('A' <= c && c <= 'Z') {
			return c;
		}
		if ('a' <= c && c <= 'z') {
			int iIndex = c - 'a';
			return AlphabetTable[iIndex];
		}
		return c;
	}

	/**
	 * 기본적으로 문자 검색 함수에서 문자키를 얻어 넘어오는 변수.
	 * @param str
	 * @return 첫 글자, 없으면 공백 문자.
	 */
	protected char getIndexChar(String str) {
		// A null or empty string yields ' ', which every caller treats as no section.
		return (null != str && str.length() > 0) ? str.charAt(0) : ' ';
	}

	protected char findIndexCharacter(String str) {		
		// A character already placed by collation is replaced by its cached representative
		// syllable, which the branches below then map to an index entry.
		char c = getIndexChar(str);
		if (mFirstCharCacheTable.containsKey(c)) {
			c = mFirstCharCacheTable.get(c);
		} 
		else if (mFirstJapnCharCacheTable.containsKey(c)) {
    		c = mFirstJapnCharCacheTable.get(c);    		
    	}

		if (' ' == c) {	// 시작문자가 공백 문자인 경우 인덱스 영역에 대해 분류것 중, 공백영역을 확보하기 위해 사용된다.
			return ' ';
		}
		if (('\uAC00' <= c && c <= '\uD7A3')) {
			/**
			 * [Main] 영문을 제외한 스트링의 첫글자가 한글 문자인 경우에 대해 문자를 구분한다
			 * 구현사항. 현재 입력되어진 문자가 한글테이블중 초성테이블에 존재하고 있는 한글 인덱스 문자인지를 파악한다.
			 */
			// 초성테이블 구축에 따른 초성자음 breakdown 과정 (쌍자음은 기본 자음으로)
			char cho = (char)((c - 0xAC00)/588 + '\u1100');
			// A Hangul syllable block holds 588 syllables per initial consonant (21 vowels times
			// 28 finals), so the quotient is the choseong offset from U+1100. For example, U+AE4C
			// gives 588/588 = 1, which is U+1101. The switch folds that down to U+1100, because
			// double consonants share the plain consonant's index entry.
			switch(cho) {
			case '\u1101' :
			case '\u1104' :
			case '\u1108' :
			case '\u110A' :
			case '\u110D' :
				cho--;
				break;
			}
			// 현재 초성 테이블에서 초성자음 문자가 위치한다면 테이블에서 문자를 리턴.
			if (mIndexHashtable.containsKey(cho)) {
				return cho;
			}
		} else if (('\u3131' <= c && c <= '\u314E')) {
			/**
			 * 초성 문자열이 들어왔을 경우에 대해서도 위와 마찬가지로 동일한 로직으로 문자 심사.
			 */
			 // 호환용 자모를 초성자음으로 변환 (case 는 의도적으로 다음 case 로 이어진다)
			char cho2 = (char)((c - '\u3131') + '\u1100');
			// Compatibility jamo are not laid out like choseong, so the cases fall through on
			// purpose and each step subtracts the gap for its group. For example, U+3145 starts at
			// U+1114 and loses 1, 7, 2 and 1 to land on U+1109, while U+3134 starts at U+1103 and
			// loses 1 to reach U+1102. Codes not listed keep the raw offset.
			switch(c) {
			case '\u3145' :
			case '\u3146' :
			case '\u3147' :
			case '\u3148' :
			case '\u3149' :
			case '\u314A' :
			case '\u314B' :
			case '\u314C' :
			case '\u314D' :
			case '\u314E' :
				cho2--;
			case '\u3141' :
			case '\u3142' :
			case '\u3143' :
				cho2 -= 7;
			case '\u3137' :
			case '\u3138' :
			case '\u3139' :
				cho2 -= 2;
			case '\u3134' :
				cho2--;
				break;
			default :
				break;
				}
			// These are the double consonants. After the shift above they sit one past their plain
			// consonant, so one more step folds them onto it; for example, U+3138 ends at U+1103.
			if (c == '\u3132' || c == '\u3138' || c == '\u3143' ||
				c == '\u3146' || c == '\u3149') {
				cho2--;
			}
			if (mIndexHashtable.containsKey(cho2)) {
				return cho2;
			}
		} else {
			/**
			 * 한글이 아닌 영문, 특수 문자의 테이블 구축.
			 */
			c = getUpcase(c);
			// Digits collapse to '1' only when the index has it; otherwise they go on to the
			// checks below.
			if (c >= '0' && c <= '9' && mIndexHashtable.containsKey('1')) { // 0~9 값들에 대한 검색 작업 대비.
				return '1';
			}
			// Latin letters are returned whether or not the current index table holds them.
			if (c >= 'A' && c <= 'Z') { // A~Z 값들에 대한 검색 작업 대비.
				return c;
			}
			// Fullwidth symbols U+FF01 to U+FF20 count as symbols here too.
			if (mIndexHashtable.containsKey('#')
					&& (TextUtils.isGraphic(c) || (c >= 0xFF01 && c <= 0xFF20))) { // 특수 문자 검색 작업 대비.
				return '#';
			}
		}

		String szIndexKey = null;
		String szSubString = String.valueOf(c);
		String szCollationKey = getCollationKey(szSubString);

		/* 인덱스에 사용될 초성 캐릭터를 구축하는 과정이다.
		 * 가 나 다 라 마 바 사 아 자 차 카 타 파 하 등의 캐릭터를 뽑아 낸다. 어자피 logic 구조에서 사용하기 위해서만 추출된다. */
		if (isKorean(mContext)) {
			for (int i = 0; i < mFirstCharCollationKeyTable.size()-1; i++) {
				if (szCollationKey != null &&
						szCollationKey.compareTo(mFirstCharCollationKeyTable.get(i)) >= 0
						&& szCollationKey.compareTo(mFirstCharCollationKeyTable.get(i+1)) < 0) {
					szIndexKey = mFirstCharTable.get(i);
					if (null != szIndexKey) { // 찾은 대표 문자를 캐시해서 다음 검색부터는 바로 사용한다.
						mFirstCharCacheTable.put(c, getIndexChar(szIndexKey));
						break;
					}
				}
			}
		}
		
		char chIndex;
    	if (szIndexKey != null) {
    		// The representative syllable is resolved again, so it goes through the same Hangul
    		// mapping as any other syllable.
    		chIndex = findIndexCharacter(szIndexKey);
    	} else {
    		chIndex = ' ';
    	}       

		return chIndex;
	}

	/**
	 * 주어진 position 의 항목이 targetCh 로 시작하고, 바로 앞 항목은 targetCh 가 아닌지 체크.
	 *
	 * @param targetCh 기대하는 인덱스 문자.
	 * @param cursor
	 * @param position 검사할 Cursor 위치.
	 * @param NameCol 검색 과정에서 사용할 Column Name.
	 * @return position 이 targetCh 의 시작 위치이면 true.
	 */
	private boolean checkValidSeperaterAtPosition(char targetCh,
			Cursor cursor, int position, String NameCol) {
		synchronized (mCursorLock) {
			char prevCh = ' ';
			char ch = ' ';
	
			// At position 0 the move fails and prevCh stays ' ', so the first row only has to
			// match targetCh.
			if (cursor.moveToPosition(position - 1)) {
				prevCh = findIndexCharacter(cursor.getString(cursor.getColumnIndex(NameCol)));
			}
			if (cursor.moveToPosition(position)) {
				ch = findIndexCharacter(cursor.getString(cursor.getColumnIndex(NameCol)));
			}
			boolean result = (ch == targetCh) && (prevCh != targetCh);
	
			return result;
		}
	}

	/**
	 * 현재 변경된 인덱스스크롤러가 적절한 시작 뎁스에 있는지 체크.
	 * 기본 뎁스는 현재 인덱스바의 마지막 뎁스부터 인덱스테이블에 저장된 수만큼 루프를 돌며 현재 인덱스 바의 시작 문자를 체크한다.
	 * @param cursor
	 * @param NameCol
	 * @return
	 */
	private boolean isValidIndexbarScroller(Cursor cursor, String NameCol) {
		boolean result = false;
		if (mcIndexFirstCharacters == null || mIndexFirstPosHashtable == null || cursor == null || cursor.isClosed()) {
			return false;
		}
		// Checks the recorded starts from last to first. Each start must still begin its
		// character's run, the row before the first start must map to ' ', and every row after the
		// last start must map to ' ' or that character. An empty list leaves result false, which
		// forces a rebuild.
		for (int i = mcIndexFirstCharacters.size() - 1; i >= 0; i--) {
			char ch = mcIndexFirstCharacters.get(i);
			Integer pos = mIndexFirstPosHashtable.get(ch);
			if (pos == null) {
				continue;
			}
			result = checkValidSeperaterAtPosition(ch, cursor, pos, NameCol);
			if (!result) {
				MLog.v("IndexBar changed currentPos misMatch at" + (pos - 1)+ " ch:" + ch);
				return false;
			}
			if (result && 0 == i && cursor.moveToPosition(pos - 1)) {
				char first_prevChar = findIndexCharacter(cursor.getString(cursor.getColumnIndex(NameCol)));
				if (first_prevChar != ' ') {
					MLog.v("IndexBar changed prevChar:" + first_prevChar + " prev pos:" + (pos-1));
					return false;
				}
			}
			if (result && (mcIndexFirstCharacters.size() - 1) == i) {
				for (int newPos = pos + 1; newPos < cursor.getCount(); newPos++) {
					if (cursor.moveToPosition(newPos)) {
						char last_nextChar = findIndexCharacter(cursor.getString(cursor.getColumnIndex(NameCol)));
						if (last_nextChar != ' ' && last_nextChar != ch) {
							MLog.v("IndexBar changed ch:" + ch + " changed LastChar:" + last_nextChar + " prev pos:" + newPos);
							return false;
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * 주어진 Cursor 속성에 맞게 인덱스 바가 위치하고 있는지 검토하고.
	 * 검토 조건에 어긋나는 인덱스 결과를 보유하고 있는 경우, 해당 Cursor에 대한 인덱스 바를 재 구축한다.
	 *
	 * @param cursor
	 * @param ColName 검색 과정에서 사용할 Column Name.
	 */
	public void buildIndexBarInformation(Cursor cursor, String ColName) {
		synchronized (mCursorLock) {
			char preCh = ' ';
			long lap = System.currentTimeMillis();
			MLog.i(TAG,"[[buildIndexBarInformation");
			/* 만약 Cursor가 null로 넘어왔다면 기본 인덱스로 초기화. */
			if (cursor == null) {
				mIndexHashtable.clear();
				mIndexFirstPosHashtable.clear();
				miMakedIndexSize = 0;
				mIndexBar.rebuildIndex(mcIndexCharacters);
				return;
			}
			MLog.i(TAG, "[performance] buildIndexBarInformation check");
			if (isValidIndexbarScroller(cursor, ColName)) {
				MLog.i(TAG, "[performance] buildIndexBarInformation was skipped.]] "+(System.currentTimeMillis() - lap));
				return;
			}
			MLog.i(TAG, "[performance] buildIndexBarInformation check over "+(System.currentTimeMillis() - lap));
	
			int iIndex = 0;
			// The table is refilled here because the null-cursor path clears it.
			mIndexHashtable.clear();
			/* 인덱스 테이블 content에 삽입. (Character등의 실제 문자키와 -> 이 캐릭터
			 * 들이 몇번째에 위치하고 있는지에 대한 수 . -> 인덱스 위치.) */
			for (iIndex = 0; mcIndexCharacters != null && iIndex < mcIndexCharacters.length; iIndex++) {
				mIndexHashtable.put(mcIndexCharacters[iIndex], iIndex);
			}
			// 시작 인덱스 문자 테이블 작업
			mcIndexFirstCharacters = new ArrayList<Character>();
			mIndexFirstPosHashtable.clear();
			int iCursorCurrentOffset = cursor.getPosition();
			if (true == cursor.moveToFirst()) {
				// iLastRepIndex only moves forward, so a row whose character sits earlier in the
				// index than one already seen starts no section. Sections therefore stay in index
				// order.
				int iLastRepIndex = 0;
				String szStr = null;
				iIndex = 0;
				do {
					szStr = cursor.getString(cursor.getColumnIndex(ColName));
					if (null != szStr) {
						/* [Main] 첫글자가 인덱스 테이블에 해당하는지 파악한다. */
						char ch = findIndexCharacter(szStr);
						/* 해당 첫글자가 캐릭터가 같이 않을 경우에 대해 새로운 임시 테이블에 저장한다. */
						if (' ' != ch) {
							Integer iRepIndex = mIndexHashtable.get(ch);
							if (null != iRepIndex && iLastRepIndex <= iRepIndex) {
								iLastRepIndex = iRepIndex.intValue();
								/* 인덱스 테이블에 삽입. (Character등의 실제 문자키와 -> 이 캐릭터
								 * 들이 몇번째에 위치하고 있는지에 대한 수 .)*/
								if (preCh != ch && mIndexFirstPosHashtable.get(ch) == null) {
									preCh = ch;
									mIndexFirstPosHashtable.put(ch, iIndex);
									/* 새롭게 구축되어진 인덱스들의 시작 위치를 테이블로 구축한다. Hashtable 과는 다르게 해당 테이블은 처음 생긴 정보들을 List적으로 쌓는다. */
									mcIndexFirstCharacters.add(ch);
								}
							}
						}
					}
					// iIndex counts every row, including rows with a null name, so recorded
					// positions are cursor positions.
					iIndex++;
				} while (true == cursor.moveToNext());
	
				// Restores the caller's cursor position after the scan.
				cursor.moveToPosition(iCursorCurrentOffset);
			}

			int iNewIndexCount = mIndexFirstPosHashtable.size(); // 현재 인덱스 포지션 테이블의 예상 길이
	
			// The arrays are reused when the section count has not changed.
			if (null == mcMakedIndexCharacters || iNewIndexCount != mcMakedIndexCharacters.length) {
				mcMakedIndexCharacters = new char[iNewIndexCount]; // 최종적으로 만들어 질 인덱스 정보. 마찬가지로 동일한 사이즈.
				miMakedIndexSeparatorPos = new int[iNewIndexCount]; // 최종적으로 만들어낸 인덱스에 대해 인덱스 바의 위치를 저장.
			}
	
			miMakedIndexSize = iNewIndexCount;
	
			int seperatorIndex = 0;
			for (Character firstCharactor : mcIndexFirstCharacters) {
			    Integer firstCharactorPosition = mIndexFirstPosHashtable.get(firstCharactor);
			    if (firstCharactorPosition != null) {
			        if ('\u1100' <= firstCharactor && firstCharactor <= '\u1112') {
			            // Choseong U+1100 to U+1112 are shown as the matching compatibility jamo;
			            // for example, U+1102 takes entry 2, which is U+3134.
			            mcMakedIndexCharacters[seperatorIndex] = KoreanChosungTable[firstCharactor - '\u1100'];
			        } else {
			            mcMakedIndexCharacters[seperatorIndex] = firstCharactor;
			        }
			        // With separators, each section start moves down by the number of separator
			        // rows above it. Starts at cursor rows 0, 5 and 9 become view positions 0, 6
			        // and 11.
			        miMakedIndexSeparatorPos[seperatorIndex] = firstCharactorPosition + (mIsSeperator ? seperatorIndex : 0);
			        seperatorIndex++;
			    }
			}
			mIndexBar.rebuildIndex(mcMakedIndexCharacters);
			MLog.i(TAG, "[performance] buildIndexBarInformation ]] "+(System.currentTimeMillis() - lap));
		}
	}


	/**
	 * 인덱스 바를 실시간 touch event 에 유동적으로 따라줘야 하는 경우에 대해 현재 내부위치를 기반으로 요청된 itemview에 대한 문자를 리턴
	 *
	 * @param iInternalPosition 연결된 ListView 의 View Position.
	 * @return
	 */
	public char getIndexCharacter(int iInternalPosition) {
		char ch = 0;
		int iIndexCount = miMakedIndexSize;
		for (int iIndex = 0; iIndex < iIndexCount; iIndex++) {
			// Returns the character of the first separator at or after the position, or ' ' past
			// the last one. The positions are assumed to be ascending.
			int iPos = miMakedIndexSeparatorPos[iIndex];
			if (iPos >= iInternalPosition) {
				ch = mcMakedIndexCharacters[iIndex];
				return ch;
			}
		}
		return ' ';
	}

	public char getIndexCharacterAtAnyPosition(int iInternalPosition) {
		char ch = 0;
		int iIndexCount = miMakedIndexSize;
		for (int iIndex = 0; iIndex < iIndexCount; iIndex++) {
			int iPos = miMakedIndexSeparatorPos[iIndex];
			// A position between separators takes the character of the separator before it.
			// Positions before the first separator take the first character, and positions past
			// the last take the last.
			if (iPos == iInternalPosition) {
				ch = mcMakedIndexCharacters[iIndex];
				return ch;
			} else if (iPos > iInternalPosition) {
				iIndex--;
				if (iIndex <= 0) {
					iIndex = 0;
				}
				ch = mcMakedIndexCharacters[iIndex];
				return ch;
			}
		}
		if (iIndexCount <= 0) {
			return ' ';
		} else {
			ch = mcMakedIndexCharacters[iIndexCount - 1];
			return ch;
		}
	}

	/**
	 * View 내부 position 을 넘겨받고, Cursor 에 대한 아이템 위치를 알려준다.
	 *
	 * @param viewPosition 외부 ViewPosition
	 * @return Cursor 에 대한 인덱스 위치.<br>
	 */
	public int getItemPosition(int viewPosition) {
		int iIndexCount = miMakedIndexSize;
		int iIndex = 0;
		for (iIndex = 0; iIndex < iIndexCount; iIndex++) {
			// Subtracts the separators that lie before the view position; with separators at 0, 6
			// and 11, view 7 gives 7 - 2 = 5. A separator position maps to the same cursor row as
			// the row after it.
			int iPos = miMakedIndexSeparatorPos[iIndex];
			if (iPos >= viewPosition) {
				break;
			}
		}
		return viewPosition - iIndex;
	}

	/**
     * Cursor 내부 position 을 넘겨받고, View 에 대한 아이템 위치를 알려준다.
     * @param cursorPosition 외부  Cursor Position
     * @return View 대한 위치.<br>
     */
	public int getViewPosition(int cursorPosition, int mainCount) {
        int position = 0;
        for (position = 0; position < mainCount; position++) {
        	if (cursorPosition == getItemPosition(position)) {
        		break;
        	}
        }
        // A separator and the row after it map to the same cursor position, so this steps past the
        // separator. With separators at 0, 6 and 11, cursor row 5 gives view 7 rather than 6.
        if (getItemPosition(position + 1 ) == cursorPosition) {
        	position++;
        }
        return position;
    }

	/**
	 * 요청된 position 이 separator 영역에 해당하는 지 파악
	 *
	 * @param iInternalPosition 현재 체크해야할 포지션.
	 * @return separator 위치라면 iInternalPosition, 아니라면 -1.
	 */
	public int findSeparatorPos(int iInternalPosition) {
		int iIndexCount = miMakedIndexSize;
		for (int iIndex = 0; iIndex < iIndexCount; iIndex++) {
			int iPos = miMakedIndexSeparatorPos[iIndex];
			if (iPos == iInternalPosition) {
				return iInternalPosition;
			}
		}

		return (-1);
	}

	/***
	 * 분리자가 추가된 index 들의 정보를 이용해서 현재 item에 대한 요청된 문자에 대해 인덱스 테이블을 참조해서 해당 분류에 대한 분리선 포지션을 가져온다.
	 * @param index
	 * @param ch item에 대해 출력되어지는 첫 번째 문자.
	 */
	public int getSeperaterPosition(int index, char ch) {
		int iIndexCount = miMakedIndexSize;
		int iIndex = 0;
		for (iIndex = 0; iIndex < iIndexCount; iIndex++) {
			// ch must be the displayed form, so Korean sections match by compatibility jamo, not
			// by choseong.
			if (ch == mcMakedIndexCharacters[iIndex]) {
				return miMakedIndexSeparatorPos[iIndex];
			}
		}
		return (-1);
	}

	/**
	 * 해당 리스트 포지션에 있는 뷰가 separator 인지 반환한다.
	 * @param iPosition
	 * @return 	separator == 1 / 그 외 == 0
	 */
    public int getItemViewType(int iPosition) {
    	int cPosition = 0;
    	int iIndexCount = miMakedIndexSize;

    	for(int i = 0; i < iIndexCount; i++){
            if (miMakedIndexSeparatorPos[i] == iPosition){
            	cPosition = 1;
                break;
            }else if( miMakedIndexSeparatorPos[i] > iPosition ){
            	cPosition = 0;
                break;
            }
        }
    	return cPosition;
    }

	public void clearAll() {
		mIndexBar = null;
		mcIndexCharacters = null;
		mcMakedIndexCharacters = null;
		miMakedIndexSeparatorPos = null;
		miMakedIndexSize = 0;
		if (mIndexHashtable != null) {
			mIndexHashtable.clear();
		}
		if (mIndexFirstPosHashtable != null) {
			mIndexFirstPosHashtable.clear();
		}
		mIndexFirstPosHashtable = null;
	}
}
