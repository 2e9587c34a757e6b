/*
 * Turns a cursor-backed music list into a sectioned list. Each row's display name is reduced to
 * one index character, a separator row is inserted before the first row of each character's
 * section, and the index bar is rebuilt to show only the characters that occur. List positions
 * used by the adapter count those separators, so getCursorPosition, getItemViewType and the
 * character lookups translate them by scanning the ascending separator positions in
 * miMakedIndexSeparatorPos. initIndexBar must succeed before any cursor is set, because
 * changeCursor and notifyDataSetChanged rebuild the section arrays from the index characters and
 * the bar. When the user touches a character on the bar, onIndexChanged scrolls the list to that
 * character's separator.
 */
package com.almero.app.music.adapter;

import android.content.Context;
import android.database.Cursor;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.almero.app.music.R;
import com.almero.app.music.db.MusicDBInfo;
import com.almero.app.music.library.LibraryCategoryInfo;
import com.almero.app.music.utils.MLog;
import com.almero.app.music.view.IndexbarEx;
import com.almero.app.music.view.IndexedListView;

import java.util.Hashtable;
import java.util.Locale;

public abstract class IndexedCursorAdapter extends NormalCursorAdapter implements IndexbarEx.IndexChangedListener {
    protected IndexbarEx mIndexBar = null;
    /**
     * Full, ordered set of index characters copied in initIndexBar; its order defines section
     * order.
     */
    protected char[] mcIndexCharacters = null;
    /**
     * Only the characters that have at least one row, in index order, with Hangul initials
     * converted to their compatibility jamo for display.
     */
    protected char[] mcMakedIndexCharacters = null;
    /**
     * List position of each separator, parallel to mcMakedIndexCharacters and ascending; each is
     * the section's first cursor row plus the number of separators before it.
     */
    protected int[] miMakedIndexSeparatorPos = null;
    /**
     * Number of valid entries in the two arrays above; every position lookup loops up to this
     * count rather than the array length.
     */
    protected int miMakedIndexSize = 0;
    /**
     * Maps each index character to its ordinal in mcIndexCharacters, so findIndexCharacter can
     * test membership and the build can compare section order.
     */
    protected Hashtable<Character, Integer> mIndexHashtable = null;
    /**
     * Maps each index character found in the cursor to the cursor row where its section starts.
     */
    protected Hashtable<Character, Integer> mIndexFirstPosHashtable = null;
    /**
     * Indexed by ch - 'a' in getUpcase.
     */
    public static final char[] AlphabetTable = { 'A', 'B', 'C', 'D', 'E', 'F', 'G',
        'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U',
        'V', 'W', 'X', 'Y', 'Z' };
    /**
     * Compatibility jamo for the 19 initial consonants, indexed by a choseong's offset from
     * U+1100, so U+1102 maps to entry 2, 'ㄴ'.
     */
    public static final char[] KoreanChosungTable = { 'ㄱ', 'ㄲ', 'ㄴ', 'ㄷ', 'ㄸ', 'ㄹ',
        'ㅁ', 'ㅂ', 'ㅃ', 'ㅅ', 'ㅆ', 'ㅇ', 'ㅈ', 'ㅉ', 'ㅊ', 'ㅋ', 'ㅌ', 'ㅍ', 'ㅎ'};

    /**
     * Anchor syllables for the collation fallback in findIndexCharacter: entry i holds the
     * collation key of the character stored at i in mFirstCharTable, and the range search assumes
     * the keys ascend with i.
     */
    final SparseArray<String> mFirstCharCollationKeyTable = new SparseArray<String>();
    final Hashtable<Integer, String> mFirstCharTable = new Hashtable<Integer, String>();
    /**
     * Remembers, for each first character resolved through the collation fallback, the anchor
     * character it fell into, so later calls skip the key comparison.
     */
    final Hashtable<Character, Character> mFirstCharCacheTable = new Hashtable<Character, Character>();
    /**
     * Kana counterpart of the anchor tables above, one entry per kana row head, searched the same
     * way.
     */
    final SparseArray<String> mFirstJapanCharCollationKeyTable = new SparseArray<String>();
    final Hashtable<Integer, String> mFirstJapanCharTable = new Hashtable<Integer, String>();
    final Hashtable<Character, Character> mFirstJapnCharCacheTable = new Hashtable<Character, Character>();

    public IndexedCursorAdapter(Context context, LibraryCategoryInfo listInfo, boolean autoRequery, Object cursorLock) {
        super(context, listInfo, autoRequery, cursorLock);
        // The last anchor, 힣, only closes the range that starts at 하, because the search pairs
        // entry i with entry i+1.
        setupFirstChar: {            
            int index = 0;
            mFirstCharCollationKeyTable.put(index, MusicDBInfo.getCollationKey("가"));
            mFirstCharTable.put(index++, "가");
            
            mFirstCharCollationKeyTable.put(index, MusicDBInfo.getCollationKey("나"));
            mFirstCharTable.put(index++, "나");
            
            mFirstCharCollationKeyTable.put(index, MusicDBInfo.getCollationKey("다"));
            mFirstCharTable.put(index++, "다");
            
            mFirstCharCollationKeyTable.put(index, MusicDBInfo.getCollationKey("라"));
            mFirstCharTable.put(index++, "라");
            
            mFirstCharCollationKeyTable.put(index, MusicDBInfo.getCollationKey("마"));
            mFirstCharTable.put(index++, "마");
            
            mFirstCharCollationKeyTable.put(index, MusicDBInfo.getCollationKey("바"));
            mFirstCharTable.put(index++, "바");
            
            mFirstCharCollationKeyTable.put(index, MusicDBInfo.getCollationKey("사"));
            mFirstCharTable.put(index++, "사");
            
            mFirstCharCollationKeyTable.put(index, MusicDBInfo.getCollationKey("아"));
            mFirstCharTable.put(index++, "아");
            
            mFirstCharCollationKeyTable.put(index, MusicDBInfo.getCollationKey("자"));
            mFirstCharTable.put(index++, "자");
            
            mFirstCharCollationKeyTable.put(index, MusicDBInfo.getCollationKey("차"));
            mFirstCharTable.put(index++, "차");
            
            mFirstCharCollationKeyTable.put(index, MusicDBInfo.getCollationKey("카"));
            mFirstCharTable.put(index++, "카");
            
            mFirstCharCollationKeyTable.put(index, MusicDBInfo.getCollationKey("타"));
            mFirstCharTable.put(index++, "타");
            
            mFirstCharCollationKeyTable.put(index, MusicDBInfo.getCollationKey("파"));
            mFirstCharTable.put(index++, "파");
    
            mFirstCharCollationKeyTable.put(index, MusicDBInfo.getCollationKey("하"));
            mFirstCharTable.put(index++, "하");
            
            mFirstCharCollationKeyTable.put(index, MusicDBInfo.getCollationKey("힣"));
            mFirstCharTable.put(index++, "힣");
        }
        
        // ja_JP
        setupFirstCharJa: {
            int index = 0;
            mFirstJapanCharCollationKeyTable.put(index, MusicDBInfo.getCollationKey("あ"));
            mFirstJapanCharTable.put(index++, "あ");

            mFirstJapanCharCollationKeyTable.put(index, MusicDBInfo.getCollationKey("か"));
            mFirstJapanCharTable.put(index++, "か");

            mFirstJapanCharCollationKeyTable.put(index, MusicDBInfo.getCollationKey("さ"));
            mFirstJapanCharTable.put(index++, "さ");

            mFirstJapanCharCollationKeyTable.put(index, MusicDBInfo.getCollationKey("た"));
            mFirstJapanCharTable.put(index++, "た");

            mFirstJapanCharCollationKeyTable.put(index, MusicDBInfo.getCollationKey("な"));
            mFirstJapanCharTable.put(index++, "な");

            mFirstJapanCharCollationKeyTable.put(index, MusicDBInfo.getCollationKey("は"));
            mFirstJapanCharTable.put(index++, "は");

            mFirstJapanCharCollationKeyTable.put(index, MusicDBInfo.getCollationKey("ま"));
            mFirstJapanCharTable.put(index++, "ま");

            mFirstJapanCharCollationKeyTable.put(index, MusicDBInfo.getCollationKey("や"));
            mFirstJapanCharTable.put(index++, "や");

            mFirstJapanCharCollationKeyTable.put(index, MusicDBInfo.getCollationKey("ら"));
            mFirstJapanCharTable.put(index++, "ら");

            mFirstJapanCharCollationKeyTable.put(index, MusicDBInfo.getCollationKey("わ"));
            mFirstJapanCharTable.put(index++, "わ");

        }
        
        mFirstCharCacheTable.clear();
        mFirstJapnCharCacheTable.clear();

        initIndexedList(context);
    }

    /**
     * Leaves the adapter with no index bar and no sections, so getCount adds nothing until
     * initIndexBar and a cursor build have run.
     */
    private void initIndexedList(Context context) {
        mIndexBar = null;
        mcIndexCharacters = null;
        mIndexHashtable = null;
        miMakedIndexSize = 0;
    }
    
    /**
     * Creates the bar, registers this adapter for its touch callbacks and builds it from the given
     * characters. Only when makeIndex succeeds are the characters copied and the lookup tables
     * created; otherwise those fields keep their previous values. Every character is seeded with a
     * placeholder ordinal 0 so membership tests work before the first cursor build replaces the
     * values.
     */
    public boolean initIndexBar(char[] cIndexCharacters) {
        boolean bRet = false;
        mIndexBar = new IndexbarEx(mContext);
        mIndexBar.setIndexedChangeListener(this);
        bRet = mIndexBar.makeIndex(cIndexCharacters);
        if (true == bRet) {
            int iLength = cIndexCharacters.length;
            mcIndexCharacters = new char[iLength];
            // Copies the array so the adapter's section order does not change if the caller later
            // edits its own array.
            System.arraycopy(cIndexCharacters, 0, mcIndexCharacters, 0, iLength);
            mIndexHashtable = new Hashtable<Character, Integer>();
            mIndexFirstPosHashtable = new Hashtable<Character, Integer>();
            for (int i=0; i < iLength; i++) {                
                mIndexHashtable.put(cIndexCharacters[i], 0);
            }
        }
        return bRet;
    }
    
    public IndexbarEx getIndexBar() {
        return mIndexBar;
    }
    
    // 한 글자를 대문자아 보통 문자로 변환 Upcase로 변환하고 출력한다. 한글은 변환되지 않고 알파벳 및 기타 문자만          
    // 대문자알파벳 or 인덱스문자열에 해당하지 않은 글자가 들어올때는 그대로 기입한다.
    protected char getUpcase(char ch) {
        char cRet = ch;
        if ('A'<=ch && ch<='Z') {
            cRet = ch;
        } else if ('a' <= ch && ch <='z') {
            // Lowercase letters map through AlphabetTable; for example 'c' gives offset 2 and
            // returns 'C'.
            int iIndex = (int)(ch) - 'a';
            cRet = AlphabetTable[iIndex];
        }
        return cRet;
    }
    
    /**
     * Returns a space for a null or empty string; callers treat that space as having no index
     * character.
     */
    protected char getIndexChar(String str) {
        char cRet = ' ';
        if ( str != null && str.length() > 0) {
            cRet = str.charAt(0);
        }
        return cRet;
    }
    
    /**
     * Reduces a display name to one key of mIndexHashtable, or to a space if none fits. Direct
     * rules handle Hangul syllables, compatibility jamo, digits and letters. Anything else is
     * placed by collation key between anchor syllables or kana, and the anchor is then resolved
     * again by recursion.
     */
    protected char findIndexCharacter(String str) {
        // Starts as '#', which is what a digit returns when '#' is an index character.
        char cHO = '#';
        char ch = getIndexChar(str);
        
        // special cache
        if (mFirstCharCacheTable.containsKey(ch)) {
            ch = mFirstCharCacheTable.get(ch);
        } else if (mFirstJapnCharCacheTable.containsKey(ch)) {
            ch = mFirstJapnCharCacheTable.get(ch);
        }
        
        if (ch == ' ') {
            return ' ';
        } else if('가' <= ch && ch <= '힣') {
            // 가 ~ 힣 : 한글
            int uniValue = ch - 0xAC00;
            // Each initial consonant covers 21 vowels times 28 finals; for example '나' is U+B098,
            // offset 1176, and 1176 / 588 = 2 gives U+1102.
            cHO = (char) ((uniValue / (21 * 28)) + 0x1100);
            
            // If the initial is not an index character, control falls through to the collation
            // fallback below.
            if(mIndexHashtable.containsKey(cHO)) {
                return cHO;
            }
        } else if('ㄱ' <= ch && ch <= 'ㅎ') {
            // ㄱ ~ ㅎ : 한글 초중종성
            cHO = ch;
            // Shifts from the compatibility block to the choseong block; for example 'ㄱ' U+3131
            // lands directly on U+1100.
            cHO += (char) ('\u1100' - '\u3131');
            // compatibility jamo has gaps the choseong block lacks; fall through to subtract them
            switch (ch) {
            // Cases fall through on purpose, each step removing the cluster letters that sit
            // before it in the compatibility block. For example 'ㅅ' U+3145 shifts to U+1114, then
            // loses 1, 7, 2 and 1 to reach U+1109. Cluster jamo such as 'ㄳ' take the default and
            // keep the unadjusted value.
            case 'ㅅ':
            case 'ㅆ':
            case 'ㅇ':
            case 'ㅈ':
            case 'ㅉ':
            case 'ㅊ':
            case 'ㅋ':
            case 'ㅌ':
            case 'ㅍ':
            case 'ㅎ':
                cHO--;
            case 'ㅁ':
            case 'ㅂ':
            case 'ㅃ':
                cHO -= 7;
            case 'ㄷ':
            case 'ㄸ':
            case 'ㄹ':
                cHO -= 2;
            case 'ㄴ':
                cHO--;
                break;
            default:
                break;
            }
            
            if(mIndexHashtable.containsKey(cHO)) {
                return cHO;
            } 
        } else {
            // Letters are upper-cased and every digit goes to '#'; other symbols match only if
            // they are index characters themselves.
            char chUpcase = getUpcase(ch);

            if ('0' <= chUpcase && chUpcase <= '9' && mIndexHashtable.containsKey('#')) {
                return cHO;
            } else if(mIndexHashtable.containsKey(chUpcase)) {
                cHO = chUpcase;
                return cHO;
            }
        }
        
        // if failed
        String firstCharValue;
        firstCharValue = null;
        
        // Fallback: the character's collation key is compared against the anchor ranges; a
        // character sorting at or after a table's last anchor matches no range in that table.
        String collationKey = MusicDBInfo.getCollationKey(String.valueOf(ch));

        // Hangul anchors are tried only under a Korean locale; the kana anchors are tried next
        // whenever this finds nothing, in any locale.
        if (mResource.getConfiguration().locale.equals(Locale.KOREA) || 
                mResource.getConfiguration().locale.equals(Locale.KOREAN)) {

            // The loop stops one short of the table size because each anchor i is paired with the
            // next one as an exclusive upper bound.
            for (int i = 0; i < mFirstCharCollationKeyTable.size()-1; i++) {
                if (collationKey != null 
                        && collationKey.compareTo(mFirstCharCollationKeyTable.get(i)) >= 0 
                        && collationKey.compareTo(mFirstCharCollationKeyTable.get(i+1)) < 0) 
                {
                    MLog.v("VMusicAdapterTag", "ch:" + ch + " convert first ch:" + mFirstCharTable.get(i));
                    firstCharValue = (mFirstCharTable.get(i));
                    // Caches the anchor's first character, not the final index character, so the
                    // direct rules still run on it on later calls.
                    mFirstCharCacheTable.put(ch, getIndexChar(firstCharValue));
                    break;
                }
            }
        }
        
        if (firstCharValue == null) {
            for (int i = 0; i < mFirstJapanCharCollationKeyTable.size() - 1; i++) {
                if (collationKey != null 
                        && collationKey.compareTo(mFirstJapanCharCollationKeyTable.get(i)) >= 0
                        && collationKey.compareTo(mFirstJapanCharCollationKeyTable.get(i+1)) < 0) 
                {
                    MLog.v("VMusicAdapterTag", "ch:" + ch + " convert first ch:" + mFirstJapanCharTable.get(i));
                    firstCharValue = (mFirstJapanCharTable.get(i));
                    mFirstJapnCharCacheTable.put(ch, getIndexChar(firstCharValue));
                    break;
                }
            }
        }

        // Recurses on the anchor only when it differs from the input. For example, '가' whose
        // initial is not indexed falls into the 가 range and would return to itself, so it yields a
        // space instead.
        if (firstCharValue != null && getIndexChar(firstCharValue) != ch) {
            return findIndexCharacter(firstCharValue);
        } else {
            return ' ';
        }
    }
    
    /**
     * Rebuilds the section arrays from a cursor, or restores the full index bar for a null cursor.
     * Requires a successful initIndexBar first, since it reads mcIndexCharacters, mIndexBar and
     * both tables. Walks the cursor through every row and then puts it back at its previous
     * position.
     */
    protected void buildIndexBarInformation(Cursor cursor) {
        int iTotalIndexCharacter = mcIndexCharacters.length;
        int iIndex = 0;
        Integer integer = null;
        if (cursor != null) {
            mIndexHashtable.clear();
            for (int i=0; i < iTotalIndexCharacter; i++) {
                // Replaces the placeholder values with each character's ordinal, used below to
                // keep sections in index order.
                mIndexHashtable.put(mcIndexCharacters[i], i);
            }
            mIndexFirstPosHashtable.clear();
            
            int iCursorCurrentOffset = cursor.getPosition();
            if(cursor.moveToFirst()) {
                iIndex = 0;
                int iLastRepIndex = 0;
                char preCh = ' ';
                do {
                    String szStr = MusicDBInfo.getDiaplyName(cursor, getCategoryType());                    
                    if( szStr != null ) {
                        char ch = findIndexCharacter(szStr);
                        if (' ' != ch) {
                            // This lookup finds a key, since findIndexCharacter returns either a
                            // space or a key of this table.
                            int iRepIndex = mIndexHashtable.get(ch);

                            // only index characters that do not go back in index order
                            if (iLastRepIndex <= iRepIndex) {
                                iLastRepIndex = iRepIndex;
                                // A section is recorded only at its first row. For example, with
                                // rows starting B, A, C, the A row comes after B's ordinal and
                                // gets no section, so A is left off the bar.
                                if (preCh != ch && null == mIndexFirstPosHashtable.get(ch)) {
                                    preCh = ch;
                                    mIndexFirstPosHashtable.put(ch, iIndex);
                                }
                            }
                        }
                    }
                    // iIndex counts every row, including skipped ones, so it stays equal to the
                    // cursor row number.
                    iIndex++;
                } while (cursor.moveToNext());
                
                // Restores the caller's cursor position so the build does not disturb later reads.
                cursor.moveToPosition(iCursorCurrentOffset);
            }
            
            // The arrays are reallocated only when the section count changes; otherwise they are
            // overwritten in place.
            int iNewIndexCount = mIndexFirstPosHashtable.size();
            if (mcMakedIndexCharacters == null) {
                mcMakedIndexCharacters = new char[iNewIndexCount];
                miMakedIndexSeparatorPos = new int[iNewIndexCount];
            } else {
                if (iNewIndexCount != mcMakedIndexCharacters.length) {
                    mcMakedIndexCharacters = new char[iNewIndexCount];
                    miMakedIndexSeparatorPos = new int[iNewIndexCount];
                }                    
            }
            
            miMakedIndexSize = iNewIndexCount;
            int iPos = 0;
            // Walks the full index set in order, so sections come out in index order even though
            // the hashtable is unordered.
            for (int i = 0 ; i < iTotalIndexCharacter; i++) {
                integer = mIndexFirstPosHashtable.get(mcIndexCharacters[i]);
                if (integer != null) {
                    char ch = mcIndexCharacters[i];
                    if ('\u1100' <= ch && ch <= '\u1112' ) {
                        mcMakedIndexCharacters[iPos] = KoreanChosungTable[mcIndexCharacters[i] - '\u1100'];
                    } else {
                        mcMakedIndexCharacters[iPos] = mcIndexCharacters[i];
                    }
                    
                    // Adds iPos to account for the separators already placed; for example, A
                    // starting at row 0 and B at row 3 give separators at 0 and 4.
                    miMakedIndexSeparatorPos[iPos] = integer + iPos;
                    iPos++;
                }
            }
            
            mIndexBar.rebuildIndex(mcMakedIndexCharacters);
        } else {
            mIndexHashtable.clear();
            mIndexFirstPosHashtable.clear();
            miMakedIndexSize = 0;
            mIndexBar.rebuildIndex(mcIndexCharacters);
        }
    }
    
    /**
     * Returns the character of the first separator at or after the position, which for a separator
     * row is its own character.
     */
    protected char getIndexCharacter(int iInternalPosition) {
        int iSeparatorPos = 0;

        int iIndexCount = miMakedIndexSize;
        for (int iIndex = 0; iIndex < iIndexCount; iIndex ++) {
            iSeparatorPos = miMakedIndexSeparatorPos[iIndex];
            if (iSeparatorPos >= iInternalPosition) {
                return mcMakedIndexCharacters[iIndex];
            }
        }
        return ' ';
    }
    
    /**
     * Returns the character of the section holding the position. An exact separator gives its own
     * character, a row gives the preceding separator's character, and a position past the last
     * separator gives the last character. A position before the first separator is clamped to the
     * first character, and an empty index gives a space.
     */
    public char getIndexCharacterAtAnyPosition(int iInternalPosition) {
        int iSeparatorPos = 0;

        int iIndexCount = miMakedIndexSize;
        for (int iIndex = 0; iIndex < iIndexCount; iIndex ++) {
            iSeparatorPos = miMakedIndexSeparatorPos[iIndex];
            if (iSeparatorPos == iInternalPosition) {
                return mcMakedIndexCharacters[iIndex];
            } else if (iSeparatorPos > iInternalPosition) {
                iIndex--;
                if (iIndex <= 0) {
                    iIndex = 0;
                }
                return mcMakedIndexCharacters[iIndex];
            }
        }
        return iIndexCount <= 0 ? ' ' : mcMakedIndexCharacters[iIndexCount - 1];
    }
    
    /**
     * Subtracts the number of separators before the position to get the cursor row; with
     * separators at 0 and 4, position 5 maps to row 3. A separator position maps to the first row
     * of its section, so 4 also gives 3.
     */
    public int getCursorPosition(int iInternalPosition) {
        int iSeparatorPos = 0;

        int iIndex = 0;
        int iIndexCount = miMakedIndexSize;
        for (iIndex = 0; iIndex < iIndexCount; iIndex ++ ) {
            iSeparatorPos = miMakedIndexSeparatorPos[iIndex];
            if (iSeparatorPos >= iInternalPosition) {
                break;
            }
        }
        
        return iInternalPosition - iIndex;
    }
    
    /**
     * Type 0 inflates the subclass's row layout and type 1 the separator layout; any other type
     * returns null.
     */
    private View newView(int iViewType) {
        LayoutInflater vi = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = null;
        switch (iViewType) {
        case 0 :
            v = vi.inflate(mChildResID, null);
            onCreatedView(mContext, v, iViewType, 0, mListInfo);
            break;
        case 1 :
            v = vi.inflate(R.layout.list_childsubview_index_seperator, null);
            // In edit-selectable mode the separator also shows its checkbox layer.
            if (mListInfo.isEditSelectableMode()) {
                View checkboxLayer = v.findViewById(R.id.list_checkbox_layer);
                checkboxLayer.setVisibility(View.VISIBLE);
            }
            onCreatedView(mContext, v, iViewType, -1, null);
            break;
        }
        return v;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView is reused as is, which relies on getItemViewType and
        // getViewTypeCount so the list only hands back views of the same type.
        int iViewType = getItemViewType(position);
        View view = null;
        TextView text = null;
        char firstCharacter = ' ';
        if (convertView != null) {
            view = convertView;
            view.clearAnimation();
        } else {
            view = newView(iViewType);
        }
        
        if (null == view) {
        } else {
            view.setId(position + 10);
            switch (iViewType) {
            case 0 :
                // Item rows bind from the cursor row left after removing the separators before
                // this position; if the move fails, the view is returned unbound.
                int iMap = getCursorPosition(position);
                Cursor cursor = getCursor();
                if(cursor.moveToPosition(iMap)) {
                    onBindView(mContext, view, cursor, iViewType, 0, mListInfo, false);
                }
                break;
            case 1 :
                text = (TextView)view.findViewById(R.id.seperator_text); 
                if (text != null) { 
                    firstCharacter = getIndexCharacter(position);
                    text.setText("" + firstCharacter);
                    text.setTextColor(mContext.getResources().getColor(R.color.listview_indexed_seperator_text_color));
                }
                break;
            }
        }
        return view;
    }

    @Override
    public int getCount() {
        // The total is the cursor's rows plus one per separator.
        int iRet =  super.getCount();
        return iRet + miMakedIndexSize;
    }

    @Override
    public Object getItem(int internalPosition) {
        // For a separator position this returns the first item of its section.
        return super.getItem(getCursorPosition(internalPosition));
    }

    @Override
    public long getItemId(int iInternalPosition) {
        long id = super.getItemId(iInternalPosition);
        // Separator rows report the negated id.
        if (getItemViewType(iInternalPosition) == 1) id *= -1;
        return id;
    };

    @Override
    public int getItemViewType(int iInternalPosition) {
        int iSeparatorPos = 0;
        int iReturnedViewType = 0;

        int iIndexCount = miMakedIndexSize;
        for (int iIndex = 0; iIndex < iIndexCount; iIndex ++) {
            iSeparatorPos = miMakedIndexSeparatorPos[iIndex];
            if (iSeparatorPos == iInternalPosition) {
                iReturnedViewType = 1;
                break;
            } else if (iSeparatorPos > iInternalPosition) {
                break;
            }
        }

        return iReturnedViewType;
    }

    @Override
    public int getViewTypeCount() {
        // Item and separator, matching the two values returned by getItemViewType.
        return 2;
    }

    @Override
    public void changeCursor(Cursor cursor) {
        // Builds from the new cursor before handing it to the superclass, so the section arrays
        // already describe it.
        buildIndexBarInformation(cursor);
        super.changeCursor(cursor);
    }

    @Override
    public void notifyDataSetChanged() {            
        Cursor adapterCursor = getCursor();
        // Skips the rebuild for a missing or closed cursor, since the build reads and moves it.
        if (adapterCursor != null && !adapterCursor.isClosed()) {
            buildIndexBarInformation(getCursor());
        }            
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        super.notifyDataSetInvalidated();
    }

    @Override
    public boolean onIndexChanged(int index, char ch, Object param) {
        boolean bRet = true;
        int iSeparatorPos = 0;
    
        int iInternalPosition = 0;
        int iIndexCount = miMakedIndexSize;
        for (int iIndex = 0; iIndex < iIndexCount; iIndex ++) {
            if (ch == mcMakedIndexCharacters[iIndex]) {
                iSeparatorPos = miMakedIndexSeparatorPos[iIndex];
                iInternalPosition = 0;
                if (null != mListView 
                        && mListView instanceof IndexedListView) {
                    iInternalPosition = ((IndexedListView)mListView).getHeaderViewsCount();
                }
                
                if (null != mListView) {
                    mListView.setSelection(iSeparatorPos + iInternalPosition);
                }
            }
        }
        return bRet;        
    }
    
    @Override
    public boolean isEnabled(int position) {
        // Separator rows cannot be clicked or selected.
        boolean bReturnedEnabled = true;
        switch (getItemViewType(position)) {
        case 1:
            bReturnedEnabled = false;
            break;
        }
        return bReturnedEnabled;
    }
    
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return null;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
    }

    @Override
    public void clearAll() {

        super.clearAll();
        mIndexBar = null;
        mcIndexCharacters = null;
        mcMakedIndexCharacters = null;
        miMakedIndexSeparatorPos = null;
        miMakedIndexSize = 0;
        
        if (null != mIndexHashtable) {
            mIndexHashtable.clear();
        }
        if (null != mIndexFirstPosHashtable) {
            mIndexFirstPosHashtable.clear();
        }
        
        mIndexHashtable = null;
        mIndexFirstPosHashtable = null;
    }
    
}
