package com.almero.app.music.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import com.almero.app.music.library.LibraryCategoryInfo;
import com.almero.app.music.utils.MLog;
import com.almero.app.music.utils.SystemUtils;

/**
 * The indexed cursor adapter that runs the base view setup and binding first, then the handler's.
 */
public class MusicIndexAdapter extends IndexedCursorAdapter {

	private MusicAdapterHandler mHandler;

	private static final char[] KOREAN_INITIALS = { '\u1100', '\u1102', '\u1103', '\u1105', '\u1106', '\u1107',
		'\u1109', '\u110B', '\u110C', '\u110E', '\u110F', '\u1110', '\u1111', '\u1112' };

	/**
	 * The index bar's characters: '#' (digits and the rest), then the Korean initial consonants
	 * and A to Z, the Korean ones first under a Korean locale.
	 */
	static char[] indexCharacters() {
		char[] first = SystemUtils.isKoreanLocale() ? KOREAN_INITIALS : AlphabetTable;
		char[] second = SystemUtils.isKoreanLocale() ? AlphabetTable : KOREAN_INITIALS;
		char[] chars = new char[1 + first.length + second.length];
		chars[0] = '#';
		System.arraycopy(first, 0, chars, 1, first.length);
		System.arraycopy(second, 0, chars, 1 + first.length, second.length);
		return chars;
	}

	public MusicIndexAdapter(Context context, MusicAdapterHandler Handler, Cursor cursor,
							 LibraryCategoryInfo listInfo, Object cursorLock) {
		super(context, listInfo, true, cursorLock);
		MLog.d("VMusicAdapterTag", "MusicIndexAdapter");
		mHandler = Handler;
		initIndexBar(indexCharacters());
		if (cursor != null) {
			changeCursor(cursor);
		}
	}

	@Override
	public void onCreatedView(Context context, View view, int viewType, int parentPosition, LibraryCategoryInfo listInfo) {
		super.onCreatedView(context, view, viewType, parentPosition, listInfo);
		mHandler.onCreatedView(context, view, viewType, parentPosition, listInfo);
	}

	@Override
	public void onBindView(Context context, View view, Cursor cursor, int viewType, int parentPosition, LibraryCategoryInfo listInfo, boolean isDirty) {
		super.onBindView(context, view, cursor, viewType, parentPosition, listInfo, isDirty);
		mHandler.onBindView(context, view, cursor, viewType, parentPosition, listInfo, isDirty);
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		synchronized (mCursorLock) {
			return super.getView(position, convertView, parent);
		}
	}

	@Override
	public void notifyDataSetChanged() {
		synchronized (mCursorLock) {
			super.notifyDataSetChanged();
		}
	}

	@Override
	public void notifyDataSetInvalidated() {
		synchronized (mCursorLock) {
			super.notifyDataSetInvalidated();
		}
	}
}
