/*
 * Search-result highlighting helpers, plus one album art drawing helper. setKeywordTextHilight
 * wraps each occurrence of each keyword in an HTML span and parses the result with Html.fromHtml.
 * findSameText drops or rejects matches that overlap ones already found. setSpanSearchKeywords
 * instead applies BackgroundColorSpans, and only when every keyword is found in sequence.
 * keywordMatching records where each match starts and how long it is.
 */
package com.almero.app.music.list.adapter.helper;

import android.graphics.Bitmap;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.widget.ImageView;

import com.almero.app.music.list.DefListCommon;
import com.almero.app.music.R;
import com.almero.app.music.utils.LibraryUtils;
import com.almero.app.music.utils.MLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class AdapterUtil implements DefListCommon {
    /**
     * @param tmp
     * @param keyword
     * @param position
     * @return
     *  text highlight keyword 의 split 된 단어중 중복되는 단어가 있을수 있기에 걸러 내기위한 함수.
     *  position 부터 position + keyword.length() 구간 안에 들어가는 기존 item 은 remove 하고,
     *  position 이 기존 item 구간 안에 있으면 true 를 리턴함.
     */
    public static boolean findSameText(ArrayList<keywordMatching> tmp, String keyword, int position) {
        // Example: an earlier match at position 2 with length 3 covers [2,5). A new keyword of
        // length 6 at position 1 covers [1,7) and contains it, so the earlier one is removed. A
        // new match at position 3 falls inside [2,5), so the method returns true.
        boolean isExist = false;

        ArrayList<keywordMatching>  tmpArrayList  = (ArrayList<keywordMatching>) tmp.clone(); // foreach 돌려서 remove 해야됨. 그래서 필요함.
        
        for (keywordMatching item : tmpArrayList) {
            
            // An earlier match is dropped when both its start and its end fall in [position,
            // position + keyword length).
            if ((item.position >= position) && (item.position < (keyword.length()+position)) // item 셋중 이미 들어간 '  단어'  첫번째 condition
                    && ((item.position + item.keywordsLen) >= position) && ((item.position + item.keywordsLen) < keyword.length()+position) // item 셋중 이미 들어간 '  단어'  두번째 condition
            ) {
                tmp.remove(item);
                continue;
            }
            if ((position >= item.position) && (position < (item.position+item.keywordsLen))) {
                isExist = true;
                break;
            }
        }
        
        return isExist;
    }
    
    public static Spanned setKeywordTextHilight(String title, String[] keywords) {
        String fontTagStart = "<span style=\"background-color: #FFFF00\">";
        String fontTagEnd = "</span>";

        if( title == null ) {
            title = "";
        }
        // 원본 내용의 < , > 는 살려 내야 하므로 &lt; &gt; 로 escape 처리 해 놓고 필요한 부분에 span tag 를 삽입
        title = title.replaceAll("<","&lt;");
        title = title.replaceAll(">","&gt;");
        StringBuffer buf = new StringBuffer(title);
        int nIndexFound = 0;
        int nOffset = 0;
        int keywordLength;
        
            String lowerCaseTitle;

            ArrayList<keywordMatching> arrFoundIndexList = new ArrayList<keywordMatching>(); //검색시 found 좌표 저장.
            
            for (int i = 0; keywords != null && i < keywords.length; i++) {
                String keywords1 = keywords[i].replaceAll("<","&lt;");
                keywords1 = keywords1.replaceAll(">","&gt;");
                keywordLength = keywords1.length();
                // Matching ignores case by lowering both the title and the keyword; the original
                // case is kept in buf.
                lowerCaseTitle = new String(title.toLowerCase());
                nIndexFound = lowerCaseTitle.indexOf(keywords1.toLowerCase());
                if (nIndexFound != -1) {
                    // A match is recorded only when findSameText finds no earlier match that
                    // already covers its start.
                    if (findSameText(arrFoundIndexList, keywords1, nIndexFound) == false) {
                        arrFoundIndexList.add(new keywordMatching(keywords1, nIndexFound)); 
                    }
                }
                // 빈 keyword 는 offset 이 진행되지 않으므로 반복 검색하지 않음
                while (nIndexFound != -1 && keywordLength > 0) {
                    // The next search starts after the end of the current match, so overlapping
                    // repeats of one keyword are not found; in "aaaa", "aa" matches only at 0 and
                    // 2.
                    nOffset = nIndexFound + (keywordLength );
                    nIndexFound = lowerCaseTitle.indexOf(keywords1.toLowerCase(), nOffset); // nOffset 이 start offset 으로 들어감.
                    if (nIndexFound != -1) {
                        if (findSameText(arrFoundIndexList, keywords1, nIndexFound) == false) {
                            arrFoundIndexList.add(new keywordMatching(keywords1, nIndexFound));
                        }
                    }
                }
            }
        
        // Matches from different keywords are recorded out of order, so they are sorted by start
        // before the tags are inserted.
        Collections.sort(arrFoundIndexList, new Comparator<keywordMatching>() {
            public int compare(keywordMatching obj1, keywordMatching obj2) {
                return ((obj1.position < obj2.position) ? -1 : ((obj1.position == obj2.position) ? 0 : 1)); // positions
            }
        });

        // 뒤에서부터 tag 를 삽입해야 앞쪽 position 이 유지됨
        for (int i = arrFoundIndexList.size(); i > 0; i--) {
            int nEnd = arrFoundIndexList.get(i-1).position + arrFoundIndexList.get(i-1).keywordsLen;
            // When a match runs into the next one, its end tag is moved back to the next start so
            // the spans don't nest. For example, matches at 0 with length 4 and at 2 with length 3
            // become [0,2) and [2,5).
            if (i < arrFoundIndexList.size() && nEnd > arrFoundIndexList.get(i).position) {
                nEnd = arrFoundIndexList.get(i).position;
            }
            buf.insert( nEnd, fontTagEnd);
            buf.insert( arrFoundIndexList.get(i-1).position , fontTagStart); 
        }
        
        return Html.fromHtml(buf.toString());
    }

    public static Spanned setSpanSearchKeywords(String title, String[] keywords, int searchBackgroundColor) {
        if (title == null) {
            title = "";
        }
        
        SpannableStringBuilder buf = new SpannableStringBuilder(title);
        
        // With null keywords the title comes back as an unstyled builder.
        if (keywords == null) {
            return buf;
        }

        int nIndexFound = 0;
        int nSearchPoint = 0;
        int titleLen = title.length();
        int i = 0;
        int foundCount = keywords.length;
        String lowerCaseTitle = new String(title.toLowerCase());
        ArrayList<keywordMatching> arrFoundIndexList = new ArrayList<keywordMatching>();
        String keyword = null;
            
        while (nIndexFound < titleLen && i < foundCount) {
            keyword = keywords[i];

            // Each keyword is searched from the end of the previous match. For "Hello World" with
            // "lo" and "wor", "lo" is found at 3, and the search for "wor" starts at 5 and finds
            // it at 6.
            nIndexFound = lowerCaseTitle.indexOf(keyword.toLowerCase(), nSearchPoint);

            if (nIndexFound == -1) {
                break;
            }
            
            arrFoundIndexList.add(new keywordMatching(keyword, nIndexFound));
            i++;
            nSearchPoint = nIndexFound + keyword.length();
        }
        
        // 모든 keyword 가 순서대로 찾아진 경우에만 표시함
        if( arrFoundIndexList.size() != foundCount ) {
            arrFoundIndexList.clear();
        }
        
        // The search only moves forward, so the positions are already ascending when they get
        // here.
        Collections.sort(arrFoundIndexList, new Comparator<keywordMatching>() {
            public int compare(keywordMatching obj1, keywordMatching obj2) {
                return ((obj1.position < obj2.position) ? -1 : ((obj1.position == obj2.position) ? 0 : 1)); // position 값으로 비교
            }
        });
            
        for (int i1 = arrFoundIndexList.size(); i1 > 0; i1--) {
            // Each match gets its own span object. EXCLUSIVE_EXCLUSIVE means text typed at either
            // edge of a match is not highlighted.
            BackgroundColorSpan span = new BackgroundColorSpan(searchBackgroundColor);
            buf.setSpan(span, 
                    arrFoundIndexList.get(i1-1).position,
                    arrFoundIndexList.get(i1-1).position + arrFoundIndexList.get(i1-1).keywordsLen,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return buf;
    }
    
    /**
     * The length is taken from the stored keyword, so for escaped keywords it counts the "&lt;"
     * form.
     */
    static class keywordMatching { // keyword 와 찾아진 position 정보
        public int position = 0;
        public  int keywordsLen = 0;
        public String keywords = null;

        public keywordMatching(String keywords, int position) {
            this.position = position;
            this.keywords = keywords;
            if( keywords != null ) {
                // A null keyword leaves the length at 0.
                this.keywordsLen = keywords.length();
            }
            MLog.d("VMusicSearchTag", "keywordMatching:"+keywords+" position:"+position + " len:"+keywordsLen );
        }
    }

    /**
     * Only bitmaps[0] is drawn, so the array must have at least one element. The multi-art view,
     * when present, gets only the translucent background drawable.
     */
    public static void drawMultiAlbumart(ImageView icon, ImageView multi, Bitmap[] bitmaps) {
        icon.setImageBitmap(bitmaps[0]);
        if (multi != null) {
            multi.setImageResource(R.drawable.translucent_background); 
        }
    }
}
