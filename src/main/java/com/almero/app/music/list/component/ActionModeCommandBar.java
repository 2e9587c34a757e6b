/*
 * Drives the command strip shown under a list in selection mode: play, cart, delete and an
 * overflow button that opens a popup menu. Which commands apply comes from the bit mask MenuTable
 * returns for the page's category, combined with selection counts from the SelectManager for that
 * page type. update enables the buttons and relabels the delete button; createPopupMenu builds the
 * overflow entries under the same kind of rules. Each chosen command, from a button or the popup,
 * reaches the listener's processSelectMenu as a numeric id, and clicks are acted on only between
 * show and hide.
 */
package com.almero.app.music.list.component;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.almero.app.music.R;
import com.almero.app.music.list.PageInfoType;
import com.almero.app.music.list.db.SelectManager;
import com.almero.app.music.list.utility.ListUtil;
import com.almero.app.music.list.DefListCommon;
import com.almero.app.music.utils.LibraryUtils;
import com.almero.app.music.utils.MLog;

public class ActionModeCommandBar implements View.OnClickListener{
	Context mContext;

	ActionModeCommandButtonListener mListener;
	View mCommandLayer;

	LinearLayout mPlay;
	LinearLayout mCart;
	LinearLayout mDelete;
	TextView mDeleteTextView;
	ImageView mDeleteIcon;
	ImageView mMenu;
	PopupMenu mPopupMenu;

	PageInfoType mPageInfo;
	MenuTable menuTable;

	/**
	 * Selection store obtained in the constructor for the page's selection-manager type; all
	 * counts and isSelected checks read it.
	 */
	SelectManager mSelectManager;

	/**
	 * Set by show and cleared by hide; onClick ignores clicks while it is false.
	 */
	boolean mIsShowing = false;

	public interface ActionModeCommandButtonListener {
		/**
		 * Play and cart send ids 1 and 2; every other id equals its mask bit's value (4, 8, 16,
		 * 512 and so on). item is null for button clicks.
		 */
		public boolean processSelectMenu(int id, MenuItem item);
	}

	public ActionModeCommandBar(Context contex, ActionModeCommandButtonListener listener, View commandView, PageInfoType pageInfo) {
		mContext = contex;
		mListener = listener;
		mCommandLayer = commandView;

		mPageInfo = pageInfo;
		menuTable = new MenuTable();

		mSelectManager = SelectManager.getInstance(mContext, pageInfo.getSelectionManagerType());

		// Without a command view every button stays null and the null checks below skip them; the
		// strip starts hidden until show is called.
		if (mCommandLayer != null) {
			mPlay = (LinearLayout) mCommandLayer.findViewById(R.id.actiomode_play);
			mCart = (LinearLayout) mCommandLayer.findViewById(R.id.actiomode_cart);
			mDelete = (LinearLayout) mCommandLayer.findViewById(R.id.actiomode_delete);
			mDeleteTextView = (TextView) mCommandLayer.findViewById(R.id.actiomode_delete_text);
			mDeleteIcon = (ImageView) mCommandLayer.findViewById(R.id.actiomode_delete_icon);
			mMenu = (ImageView) mCommandLayer.findViewById(R.id.actiomode_menu);

			if (mPlay != null)
				mPlay.setOnClickListener(this);
			if (mCart != null)
				mCart.setOnClickListener(this);
			if (mDelete != null)
				mDelete.setOnClickListener(this);
			if (mMenu != null)
				mMenu.setOnClickListener(this);
			mCommandLayer.setVisibility(View.GONE);
		}
	}

	/**
	 * Counts the overflow entries the current selection allows; update disables the menu button
	 * when this is zero. AllChildCount stays 1 on non-group pages, so the child checks only matter
	 * on group pages, where selected parents with no children block the upload and share entries.
	 */
	public int getAvailableMenuCount(){
		long menu_mask = menuTable.getSelectMenu(mPageInfo.getCategoryTypeWithCntsType());
		int menuCount = 0;
		int AllSelectedCount =mSelectManager.getAllSelectedCount(mPageInfo.getCategoryType());
		int AllChildCount = 1;
		if(mPageInfo.getCategoryType().isGroup()){
			AllChildCount =mSelectManager.getAllChildCount(mPageInfo.getCategoryType());
		}
		boolean isCanNotDeleteItemSelected = false;
		// Selections under ids -4, -5, -6 and -3 rule out the playlist-remove bit 0x10 and the
		// rename bit 0x20, so they are only looked up when one of those bits is present.
		if(( menu_mask & 0x10L) > 0 ||
				( menu_mask & 0x20L) >0 ){
			isCanNotDeleteItemSelected = mSelectManager.isSelected(mPageInfo.getCategoryType(), String.valueOf(-4),null);
			isCanNotDeleteItemSelected |= mSelectManager.isSelected(mPageInfo.getCategoryType(), String.valueOf(-5),null);
			isCanNotDeleteItemSelected |= mSelectManager.isSelected(mPageInfo.getCategoryType(), String.valueOf(-6),null);
			isCanNotDeleteItemSelected |= mSelectManager.isSelected(mPageInfo.getCategoryType(), String.valueOf(-3),null);
		}
		MLog.d("AllSelectedCount:"+AllSelectedCount+" menu_mask:"+Long.toBinaryString(menu_mask)+" isCanNotDeleteItemSelected:"+isCanNotDeleteItemSelected);
		if(AllSelectedCount>0 && AllChildCount >0 && (menu_mask & 0x1000L) >0){
			++menuCount;
		}

		if( AllSelectedCount == 1 && (menu_mask & 0x80L) > 0){
			++menuCount;
		}

		// While the delete button is visible, it handles the delete, remove and playlist-remove
		// ids itself, so those three bits are left out of the overflow.
		if(!(mDelete != null && mDelete.getVisibility()==View.VISIBLE)){
			if(AllSelectedCount>0 && (menu_mask & 0x4L) >0){
				++menuCount;
			}

			if(AllSelectedCount>0 && (menu_mask & 0x8L) >0){
				++menuCount;
			}

			if(AllSelectedCount>0 && (menu_mask & 0x10L) >0 && ! isCanNotDeleteItemSelected){
				++menuCount;
			}
		}

		// Rename also needs exactly one parent selected; two selected parent rows give
		// getParentSelectedCount 2, so no rename entry.
		if( AllSelectedCount > 0 &&( menu_mask & 0x20L) >0 &&
				!isCanNotDeleteItemSelected && (mSelectManager.getParentSelectedCount(mPageInfo.getCategoryType())==1)){
			++menuCount;
		}

		if(AllSelectedCount>0 && AllChildCount > 0&&(menu_mask & 0x40L) >0){
			++menuCount;
		}

		if (AllSelectedCount>0 && (menu_mask & 0x400L) >0){
			++menuCount;
		}

		if( AllSelectedCount==1 &&( menu_mask & 0x100L) > 0){
			++menuCount;
		}

		// Properties needs exactly one item selected and is left out on the UBOX pages, where
		// update turns the delete button into an info button instead.
		if (mPageInfo.isNotCategory(DefListCommon.CategoryType.CATEGORY_UBOX) &&
				mPageInfo.isNotCategory(DefListCommon.CategoryType.CATEGORY_UBOX_SEARCH) &&
				AllSelectedCount==1 && ( menu_mask & 0x200L) > 0) {
			++menuCount;
		}
		return menuCount;
	}

	/**
	 * Rebuilds the popup on every call, adding each entry whose mask bit and selection rules pass,
	 * with an item id equal to that bit. The click listener is attached only when at least one
	 * entry was added; otherwise a popupNoneSelect toast is shown.
	 */
	public void createPopupMenu(){
		mPopupMenu = new PopupMenu(mContext, mMenu);
		Menu menu = mPopupMenu.getMenu();
		long menu_mask = menuTable.getSelectMenu(mPageInfo.getCategoryTypeWithCntsType());
		int menuCount = 0;
		int AllSelectedCount =mSelectManager.getAllSelectedCount(mPageInfo.getCategoryType());
		int AllChildCount = 1;
		if(mPageInfo.getCategoryType().isGroup()){
			AllChildCount =mSelectManager.getAllChildCount(mPageInfo.getCategoryType());
		}
		boolean isCanNotDeleteItemSelected = false;
		if(( menu_mask & 0x10L) > 0 ||
				( menu_mask & 0x20L) >0 ){
			isCanNotDeleteItemSelected = mSelectManager.isSelected(mPageInfo.getCategoryType(), String.valueOf(-4),null);
			isCanNotDeleteItemSelected |= mSelectManager.isSelected(mPageInfo.getCategoryType(), String.valueOf(-5),null);
			isCanNotDeleteItemSelected |= mSelectManager.isSelected(mPageInfo.getCategoryType(), String.valueOf(-6),null);
			isCanNotDeleteItemSelected |= mSelectManager.isSelected(mPageInfo.getCategoryType(), String.valueOf(-3),null);
		}
		MLog.i("AllSelectedCount:"+AllSelectedCount+" AllChildCount:"+AllChildCount+" menu_mask:"+Long.toBinaryString(menu_mask)+" isCanNotDeleteItemSelected:"+isCanNotDeleteItemSelected);

		if(AllSelectedCount>0 && AllChildCount >0
				&& (menu_mask & 0x1000L) >0){
			menu.add(0, 4096, 0,
					mContext.getResources().getString(R.string.selectmenu_ubox_upload));
			++menuCount;
		}

		if( AllSelectedCount == 1 && (menu_mask & 0x80L) > 0){
			menu.add(0, 128, 0, mContext.getResources().getString(R.string.QMenuSetAsRingtone));
			++menuCount;
		}

		if(!(mDelete != null && mDelete.getVisibility()==View.VISIBLE)){
			if(AllSelectedCount>0 && (menu_mask & 0x4L) >0){
				menu.add(0, 4, 0, mContext.getResources().getString(R.string.QMenuDelete));
				++menuCount;
			}

			if(AllSelectedCount>0 && (menu_mask & 0x8L) >0){
				menu.add(0, 8, 0, R.string.QMenuRemove);
				++menuCount;
			}

			if(AllSelectedCount>0 && (menu_mask & 0x10L) >0 && ! isCanNotDeleteItemSelected){
				menu.add(0, 16, 0, mContext.getResources().getString(R.string.QMenuRemovePlaylist));
				++menuCount;
			}
		}

		if( AllSelectedCount>0 &&( menu_mask & 0x20L) >0 && !isCanNotDeleteItemSelected && (mSelectManager.getParentSelectedCount(mPageInfo.getCategoryType())==1)){
			menu.add(0, 32, 0, R.string.QMenuRename);
			++menuCount;
		}

		if(AllSelectedCount>0 && AllChildCount > 0&&(menu_mask & 0x40L) >0){
			menu.add(0, 64, 0, R.string.QMenuShare);
			++menuCount;
		}

		if( AllSelectedCount==1 &&( menu_mask & 0x100L) > 0){
			menu.add(0, 256, 0, R.string.QMenuShareOnlineService);
			++menuCount;
		}

		if (mPageInfo.isNotCategory(DefListCommon.CategoryType.CATEGORY_UBOX) &&
				mPageInfo.isNotCategory(DefListCommon.CategoryType.CATEGORY_UBOX_SEARCH) && AllSelectedCount==1 &&( menu_mask & 0x200L) > 0) {
			menu.add(0, 512, 0, R.string.QMenuProperties);
			++menuCount;
		}

		if( menuCount > 0 ){
			mPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener(){
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					return mListener.processSelectMenu(item.getItemId(), item);
				}
			});
		} else {
			ListUtil.showToast(mContext, R.string.popupNoneSelect);
		}

	}

	public void dismissPopupMenu(){
		if( mPopupMenu != null)
			mPopupMenu.dismiss();
	}

	public void hide() {
		mIsShowing = false;
		if( mCommandLayer != null) {
			mCommandLayer.setVisibility(View.GONE);
		}
	}

	public void show() {
		mIsShowing = true;
		if( mCommandLayer != null)
			mCommandLayer.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Enabled states only follow the selection when this runs, so it has to be called again after
	 * the selection changes.
	 */
	public void update() {
		int AllSelectedCount =mSelectManager.getAllSelectedCount(mPageInfo.getCategoryType());
		int AllChildCount =mSelectManager.getAllChildCount(mPageInfo.getCategoryType());
		
		boolean isSecretBoxContentSelected = false;
		boolean noSelectedContents = (AllSelectedCount == 0);
		boolean noChildContents = false;
		if(mPageInfo.getCategoryType().isGroup())
			noChildContents = (AllChildCount == 0);

		boolean noMenuItems = (getAvailableMenuCount()==0);

		MLog.i("ActionBtnUpdate noSelectedContents:"+noSelectedContents+" noChildContents:"+noChildContents);

		if (mPlay != null)
			mPlay.setEnabled(!noSelectedContents && !noChildContents);
		if (mCart != null)
			mCart.setEnabled(!noSelectedContents && !noChildContents && !isSecretBoxContentSelected);
		if (mDelete != null) {
			long menu_mask = menuTable.getSelectMenu(mPageInfo.getCategoryTypeWithCntsType());
			// Label precedence: remove (0x8) wins over delete (0x4 or 0x10), so a mask of 0x18
			// shows remove. If no branch matches, the icon and text keep whatever the layout or an
			// earlier call set.
			if ( (menu_mask & 0x8L) == 0x8L) {
				//제거 메뉴가 있으면 제거 버튼
				mDeleteIcon.setImageResource(R.drawable.list_activity_actionmode_command_remove);
				mDeleteTextView.setText(R.string.list_actionmode_command_remove);
			} else if ( (menu_mask & 0x14L) > 0) {
				//삭제 메뉴가 있으면 삭제 버튼
				mDeleteIcon.setImageResource(R.drawable.list_activity_actionmode_command_delete);
				mDeleteTextView.setText(R.string.list_actionmode_command_delete);
			} else if ( (menu_mask & 0x200L) > 0 &&
							(mPageInfo.isCategory(DefListCommon.CategoryType.CATEGORY_UBOX) ||
							mPageInfo.isCategory(DefListCommon.CategoryType.CATEGORY_UBOX_SEARCH)) )  { 
				//U-Box 에서는 정보 버튼으로 표시
				mDeleteIcon.setImageResource(R.drawable.list_activity_actionmode_command_info);
				mDeleteTextView.setText(R.string.list_actionmode_command_info);	
			}

			// 0x1c covers delete, remove and playlist-remove. On playlist pages the listed ids
			// disable the button whatever the child count; on other group pages, selected parents
			// with no children disable it.
			if ( (menu_mask & 0x1cL) > 0) {
				if ((mPageInfo.isCategory(DefListCommon.CategoryType.CATEGORY_PLAYLIST)) ||
						(mPageInfo.isCategory(DefListCommon.CategoryType.CATEGORY_UBOX_PLAYLIST))) {
					boolean isCanNotDeleteItemSelected = mSelectManager.isSelected(mPageInfo.getCategoryType(), String.valueOf(-4),null);
					isCanNotDeleteItemSelected |= mSelectManager.isSelected(mPageInfo.getCategoryType(), String.valueOf(-5),null);
					isCanNotDeleteItemSelected |= mSelectManager.isSelected(mPageInfo.getCategoryType(), String.valueOf(-6),null);
					isCanNotDeleteItemSelected |= mSelectManager.isSelected(mPageInfo.getCategoryType(), String.valueOf(-3),null);
					mDelete.setEnabled(!noSelectedContents && !isCanNotDeleteItemSelected);
				}else {
					mDelete.setEnabled(!noSelectedContents && !noChildContents);
				}
			} else if ( ((menu_mask & 0x200L) > 0 ) && 
							(mPageInfo.isCategory(DefListCommon.CategoryType.CATEGORY_UBOX) ||
							mPageInfo.isCategory(DefListCommon.CategoryType.CATEGORY_UBOX_SEARCH)) )  { 
				// The UBOX info button acts on exactly one selected item.
				if(AllSelectedCount==1){
					mDelete.setEnabled(true);
				} else {
					mDelete.setEnabled(false);
				}
			} else {
				mDelete.setEnabled(false);
			}
		}

		if (mMenu != null) {
			mMenu.setEnabled(!noMenuItems);
		}
	}

	@Override
	public void onClick(View v) {
		if(mIsShowing){
			if(v.equals(mPlay)){
				mListener.processSelectMenu(1, null);
			}else if(v.equals(mCart)){
				mListener.processSelectMenu(2, null);
			}else if(v.equals(mDelete)){
				// Each delete-family bit in the mask sends its own id, so the mask must carry at
				// most one of them; a mask of 0x18 sends 8 and then 16 before the count of 2
				// raises the exception.
				int menuAdded =0;
				long menu_mask = menuTable.getSelectMenu(mPageInfo.getCategoryTypeWithCntsType());
				if((menu_mask&0x4L)>0){
					++menuAdded;
					mListener.processSelectMenu(4, null);
				}

				if((menu_mask&0x8L)>0){
					++menuAdded;
					mListener.processSelectMenu(8, null);
				}

				if((menu_mask&0x10L)>0){
					++menuAdded;
					mListener.processSelectMenu(16, null);
				}

				if ( (menu_mask & 0x200L) > 0 && 
								(mPageInfo.isCategory(DefListCommon.CategoryType.CATEGORY_UBOX) ||
								mPageInfo.isCategory(DefListCommon.CategoryType.CATEGORY_UBOX_SEARCH)) )  { 
					++menuAdded;
					mListener.processSelectMenu(512, null);
				}

				if(menuAdded > 1){
					throw new RuntimeException("삭제메뉴가 2개 이상 존재하면 안됨.");
				}

			}else if(v.equals(mMenu)){
				// Rebuilt on each press so the entries reflect the current selection.
				createPopupMenu();
				mPopupMenu.show();
				mPopupMenu.setOnDismissListener(new PopupMenu.OnDismissListener(){
					@Override
					public void onDismiss(PopupMenu menu) {
					}
				});
			}
		}
	}
}
