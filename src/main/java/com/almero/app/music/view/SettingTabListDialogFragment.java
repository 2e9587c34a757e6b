/*
 * Shows a dialog where the user picks which category tabs to show, in a list built from an
 * in-memory cursor. The cursor lists the saved categories first, in saved order and checked, then
 * appends the remaining available categories unchecked. Check states are mirrored in a map keyed
 * by category ordinal, where 0 means selected and 1 means not selected. The Done button is enabled
 * only while at least two rows are checked. Pressing it passes the ordinals of the checked rows,
 * in adapter order, to the registered listener.
 */
package com.almero.app.music.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.almero.app.music.R;
import com.almero.app.music.common.ArrayListCursor;
import com.almero.app.music.common.ModelInfo;
import com.almero.app.music.list.activity.tab.ListTabItemInfo;
import com.almero.app.music.list.component.view.ArrangeListView;
import com.almero.app.music.list.component.view.ArrangeListViewExt;
import com.almero.app.music.list.utility.MusicLibraryUtils;
import com.almero.app.music.list.DefListCommon;
import com.almero.app.music.utils.LibraryUtils;
import com.almero.app.music.list.DefListCommon.CategoryType;
import com.almero.app.music.utils.MLog;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

public class SettingTabListDialogFragment extends DialogFragment implements
        CompoundButton.OnCheckedChangeListener, AdapterView.OnItemClickListener {
    private static final String TAG = "SettingTabListDialogFragment";
    public static final String DIALOG_TYPE_KEY = "settingDialogTypeKey";
    public static final int DIALOG_TYPE_TAB_SELECT_AND_ARRANGE = 1;
    private onPressedButtonListener mPressedButtonListener = null;
    private AlertDialog mDialog;
    /**
     * Filled in getSelectAndArrangeDialog, updated by onCheckedChanged, and read by bindView and
     * the Done handler; every row id in the cursor has an entry.
     */
    private Hashtable<Integer, Integer> mListSelectItemMap = new Hashtable<Integer, Integer>();

    /**
     * which is the DialogInterface button constant, and settingValues holds category ordinals.
     */
    public interface onPressedButtonListener {
        void setOnButtonClickListener(int which, ArrayList<Integer> settingValues);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        MLog.d(TAG, "onCreateDialog");
        // The arguments bundle must be set before the dialog is created, because getArguments is
        // dereferenced directly.
        final int dialogType = getArguments().getInt(DIALOG_TYPE_KEY);

        AlertDialog.Builder dialogBuilder;
        // Every type value, known or not, builds the select-and-arrange dialog.
        switch (dialogType) {

            case DIALOG_TYPE_TAB_SELECT_AND_ARRANGE:
            default:
                dialogBuilder = getSelectAndArrangeDialog();
                break;

        }
        // Kept so onCheckedChanged can enable or disable the positive button later.
        mDialog = dialogBuilder.create();

        return mDialog;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        MLog.i(TAG, "onCheckedChanged() isChecked: " + isChecked);

        // bindView stores the row's category ordinal in the tag before attaching this listener.
        final int id = (Integer) buttonView.getTag();

        // The stored flag is inverted: checked stores 0 and unchecked stores 1.
        mListSelectItemMap.put(id, (isChecked ? 0 : 1));

        // Example: four rows with three checked give a count of 3, so Done is enabled; unchecking
        // two more drops the count to 1 and Done is disabled.
        int checkedItemCount = 0;
        Iterator<Integer> i = mListSelectItemMap.values().iterator();
        while (i.hasNext()) {
            if (i.next() == 0)
                checkedItemCount++;
        }
        MLog.i(TAG, "onCheckedChanged() Checked item count: " + checkedItemCount);
        final boolean bDoneBtnEnable = (checkedItemCount >= 2 ? true : false);

        if (mDialog != null && mDialog.isShowing()) {
            mDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(bDoneBtnEnable);
        }
        // The list's own sound effects are turned off, so the click sound is played here for both
        // row and checkbox taps.
        buttonView.playSoundEffect(SoundEffectConstants.CLICK);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MLog.i(TAG, "onItemClick() position: " + position);

        // Toggling the checkbox fires onCheckedChanged, so a row tap and a direct checkbox tap
        // update the map through the same path.
        CheckBox cb = (CheckBox) view.findViewById(R.id.tabselect_checkbox);
        cb.setChecked(!cb.isChecked());
    }

    private AlertDialog.Builder getSelectAndArrangeDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());

        dialog.setTitle(getString(R.string.SettingPopupTitleTabCategory));

        // 커서 리스트 만들고 체크에 따라서 데이터 생성
        ArrayListCursor mapCursor = getTabSelectArrangeListCursor();

        // Cleared first so entries from an earlier build of the dialog do not remain, then
        // reseeded from the cursor's select column.
        mListSelectItemMap.clear();
        mapCursor.moveToFirst();
        for (int i = 0; i < mapCursor.getCount(); i++) {
            final int key = mapCursor.getInt(mapCursor.getColumnIndex(TabListColumn.ID));
            final int selected = mapCursor.getInt(mapCursor.getColumnIndex(TabListColumn.TABSELECT));
            mListSelectItemMap.put(key, selected);
            mapCursor.moveToNext();
        }

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        final View view = inflater.inflate(R.layout.fragment_setting_tabselect, null, false);
        final ArrangeListViewExt tabSelectArrangeListView = (ArrangeListViewExt) view
                .findViewById(R.id.skylistview);
        // The autoRequery flag is false because the cursor is an in-memory list that never
        // changes.
        final SettingTabListAdapter tabSelectListadapter = new SettingTabListAdapter(
                getActivity(),
                mapCursor,
                false,
                DIALOG_TYPE_TAB_SELECT_AND_ARRANGE);

        tabSelectArrangeListView.setAdapter(tabSelectListadapter);
        tabSelectArrangeListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        tabSelectArrangeListView.setActiveMode(1);
        tabSelectArrangeListView.setOnItemClickListener(this);
        tabSelectArrangeListView.setSoundEffectsEnabled(false);
        tabSelectArrangeListView.setDropListener(new ArrangeListView.DropListener() {
            @Override
            public void drop(int from, int to, int direction, Object object) {
                MLog.i(TAG, "drop from->to [" + from + "] ->[" + to + "] mode: [" + direction
                        + "]");
            }
        });

        if (ModelInfo.isWhiteTheme()) {
            tabSelectArrangeListView.setBackgroundColor(getResources().getColor(
                    R.color.list_background));
        }
        dialog.setView(view);
        // Rows are read back through the adapter in its current order, so the delivered list
        // follows the displayed order and not the order of the map.
        dialog.setPositiveButton(getString(R.string.Done), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ArrayList<Integer> categoryList = new ArrayList<Integer>();
                // Done 버튼 눌리면 체크된 항목들을 모아서 전달
                final int listCount = tabSelectListadapter.getCount();
                for (int i = 0; i < listCount; i++) {

                    Cursor c = (Cursor) tabSelectListadapter.getItem(i);
                    final int id = c.getInt(c.getColumnIndex(TabListColumn.ID));
                    // The map always holds this id because it was seeded from the same cursor;
                    // unboxing would fail otherwise.
                    final int selectValue = mListSelectItemMap.get(id);

                    if (selectValue == 0) {
                        categoryList.add(id);
                    }
                }

                if (mPressedButtonListener != null) {
                    mPressedButtonListener.setOnButtonClickListener(which, categoryList);
                }
            }
        });
        // A null listener means Cancel only closes the dialog, and no selection is sent.
        dialog.setNegativeButton(getString(R.string.cancel), null);
        return dialog;

    }

    /**
     * Binds each cursor row to a label and a checkbox, and takes checked state from the shared map
     * rather than from the cursor.
     */
    private class SettingTabListAdapter extends CursorAdapter {
        int rowResourceID;
        int dialogType;

        public SettingTabListAdapter(Context context, Cursor cursor, boolean autoRequery,
                int dialogType) {
            super(context, cursor, autoRequery);
            this.dialogType = dialogType;

            // Both branches pick the same row layout.
            switch (dialogType) {
                case DIALOG_TYPE_TAB_SELECT_AND_ARRANGE:
                    rowResourceID = R.layout.list_setting_dialog_tabselect;
                    break;
                default:
                    rowResourceID = R.layout.list_setting_dialog_tabselect;
                    break;
            }
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);

            View v = inflater.inflate(rowResourceID, null, false);
            ViewHolder vh = new ViewHolder();
            v.setTag(vh);

            if (dialogType == DIALOG_TYPE_TAB_SELECT_AND_ARRANGE) {
                vh.tv = (TextView) v.findViewById(R.id.main_text);
                vh.cBox = (CheckBox) v.findViewById(R.id.tabselect_checkbox);

                if (ModelInfo.isWhiteTheme()) {
                    vh.tv.setTextColor(getResources().getColor(R.color.white_bg));
                }
            }

            return v;
        }

        @Override
        public void bindView(View view, Context context, Cursor c) {

            ViewHolder vh = (ViewHolder) view.getTag();
            if (dialogType == DIALOG_TYPE_TAB_SELECT_AND_ARRANGE) {
                vh.tv.setText(c.getString(c.getColumnIndex(TabListColumn.TABNAME)));

                // The tag and listener are cleared before setChecked so that a recycled row does
                // not fire onCheckedChanged and write this row's state under the previous row's
                // id.
                vh.cBox.setTag(null);
                vh.cBox.setOnCheckedChangeListener(null);
                final int _id = c.getInt(c.getColumnIndex(TabListColumn.ID));
                final int selectValue = mListSelectItemMap.get(_id);

                if (selectValue == 0) {
                    vh.cBox.setChecked(true);
                } else {
                    vh.cBox.setChecked(false);

                }
                // The id and listener are attached again only after the checked state is restored
                // from the map.
                vh.cBox.setTag(c.getInt(c.getColumnIndex(TabListColumn.ID)));
                vh.cBox.setOnCheckedChangeListener(SettingTabListDialogFragment.this);
            }
        }

        @Override
        public boolean isEnabled(int position) {
            return super.isEnabled(position);
        }
    }

    public class ViewHolder {
        TextView tv;
        CheckBox cBox;
    }

    /**
     * The column order in _COL must match the value order built in makeItemForCursor.
     */
    public interface TabListColumn {
        // _tabselect: 0 = selected, 1 = not selected
        String[] _COL = {
                "_id", "_tabname", "_tabselect"
        };
        String ID = _COL[0];
        String TABNAME = _COL[1];
        String TABSELECT = _COL[2];
    }

    /***
     * 탭 선택/정렬 목록용 커서 데이터 생성
     */
    private ArrayListCursor getTabSelectArrangeListCursor() {
        // Example with a saved order of [ALBUM, SONG], no U+ box and no custom DB: the rows are
        // ALBUM(0), SONG(0), ARTIST(1), PLAYLIST(1), GENRE(1), plus NOWPLAYING(1) when the dev
        // preference is on.
        ArrayList<ArrayList<Object>> dataList = new ArrayList<ArrayList<Object>>();

        ArrayList<Integer> savedCL = ListTabItemInfo.getCategoryPosition(getActivity());
        int text_ID = 0;
        SparseBooleanArray checkMap = new SparseBooleanArray();
        // Saved ordinals become the first rows, in saved order, and each is recorded in checkMap
        // so that later appends skip it.
        for (Integer categoryOrdinal : savedCL) {
            final CategoryType category = DefListCommon.CategoryType.fromOrdinal(categoryOrdinal);
            switch (category) {
                case CATEGORY_SONG:
                    text_ID = R.string.Songs;
                    break;
                case CATEGORY_ALBUM:
                    text_ID = R.string.Albums;
                    break;
                case CATEGORY_ARTIST:
                    text_ID = R.string.Artists;
                    break;
                case CATEGORY_PLAYLIST:
                    text_ID = R.string.Playlists;
                    break;
                case CATEGORY_GENRE:
                    text_ID = R.string.Genre;
                    break;
                case CATEGORY_NOWPLAYING:
                    text_ID = R.string.NowPlaying;
                    break;
                case CATEGORY_FOLDER:
                    text_ID = R.string.folder;
                    break;
                case CATEGORY_UBOX:
                    text_ID = R.string.uplus_box;
                    break;
                default:
                    text_ID = R.string.Songs;
                    break;
            }
            // The skip happens before checkMap is updated, and the later U+ box append is guarded
            // by the same flag, so the box tab never appears when it is unused.
            if ((category == CategoryType.CATEGORY_UBOX) && (!ModelInfo.isUplusBoxUse())) {
                continue;
            }
            dataList.add(makeItemForCursor(category, text_ID, savedCL));
            checkMap.put(category.ordinal(), true);
        }

        // The folder tab is appended only for the custom DB, but a folder entry already in the
        // saved order is still listed.
        boolean isCustomDB = ModelInfo.isSKYCustomDB();
        if (!isCustomDB) {
            MLog.e("ModeL Info:" + ModelInfo.getModelInfo().toString());
        }

        // The unsaved categories are appended in this fixed order, and each call adds a category
        // only if it is not already listed.
        if (ModelInfo.isUplusBoxUse()) {
            checkAndSaveCursorData(checkMap, dataList, CategoryType.CATEGORY_UBOX,
                    R.string.uplus_box, savedCL);
        }
        checkAndSaveCursorData(checkMap, dataList, CategoryType.CATEGORY_SONG, R.string.Songs,
                savedCL);
        checkAndSaveCursorData(checkMap, dataList, CategoryType.CATEGORY_ALBUM, R.string.Albums,
                savedCL);
        checkAndSaveCursorData(checkMap, dataList, CategoryType.CATEGORY_ARTIST, R.string.Artists,
                savedCL);
        checkAndSaveCursorData(checkMap, dataList, CategoryType.CATEGORY_PLAYLIST,
                R.string.Playlists, savedCL);

        if (isCustomDB)
            checkAndSaveCursorData(checkMap, dataList, CategoryType.CATEGORY_FOLDER, R.string.folder,
                    savedCL);

        checkAndSaveCursorData(checkMap, dataList, CategoryType.CATEGORY_GENRE, R.string.Genre,
                savedCL);

        // A hidden preference that defaults to false controls whether the now-playing tab is
        // offered at all.
        boolean enableNowplayingTab = MusicLibraryUtils.getPreference(getActivity(),
                "devNowPlayingTab", false);
        if (enableNowplayingTab) {
            checkAndSaveCursorData(checkMap, dataList, CategoryType.CATEGORY_NOWPLAYING,
                    R.string.NowPlaying, savedCL);
        }

        return new ArrayListCursor(TabListColumn._COL, dataList);
    }

    /**
     * 특정 카테고리가 아직 목록에 없는경우 따로 생성정보에 넣어준다
     */
    private void checkAndSaveCursorData(SparseBooleanArray map, ArrayList<ArrayList<Object>> data,
            CategoryType category, int str_id, ArrayList<Integer> savedCL) {

        // Only the presence of the key matters; the stored false marks a category as appended
        // rather than saved.
        if (map.indexOfKey(category.ordinal()) < 0) {
            map.put(category.ordinal(), false);
            data.add(makeItemForCursor(category, str_id, savedCL));
        }
    }

    /**
     * 커서 생성시 포맷에 맞게 만들어 주는 함수
     */
    private ArrayList<Object> makeItemForCursor(CategoryType category, int text_id,
            ArrayList<Integer> savedCL) {
        // Each row holds the category ordinal, the localized name and the select flag, which is 0
        // when the saved order contains the ordinal and 1 otherwise.
        ArrayList<Object> tmp = new ArrayList<Object>();
        tmp.add(category.ordinal());
        tmp.add(getString(text_id));
        tmp.add(savedCL.contains(category.ordinal()) ? 0 : 1);

        return tmp;
    }

    /**
     * The listener must be set before Done is pressed, or the selection is dropped.
     */
    public void setOnPressedButtonListener(onPressedButtonListener listener) {
        mPressedButtonListener = listener;
    }

}
