/*
 * Fills a folder row from the cursor's bucket columns. The bucket id and display name become the
 * item info, and the "_data" path is turned into a display path by
 * StorageUtils.replaceRealPathToEasyPath for the sub text. A click opens a CATEGORY_FOLDER_TRACK
 * detail list titled with the folder name.
 */
package com.almero.app.music.library.holder;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.almero.app.music.R;
import com.almero.app.music.library.FragmentInfo;
import com.almero.app.music.library.IListHolderHelper;
import com.almero.app.music.utils.StorageUtils;

public class ListHolderFolderHelper implements IListHolderHelper {
	private ImageView mFolderImage;
    public TextView mTextMain;
    public TextView mTextSub;
    
    private long folderID;
    private String folderName;
    
	public ListHolderFolderHelper(View v) {
		mTextMain = (TextView) v.findViewById(R.id.list_adapter_main_text);
        mTextSub = (TextView) v.findViewById(R.id.list_adapter_sub_text);
        mFolderImage = (ImageView) v.findViewById(R.id.list_adapter_albumArt);
	}
    
    @Override
    public void updateWithInfo(Context context, Object object) {
    	Cursor cursor = (Cursor) object;
    	// The bucket id is the folder's key, used as the item id and passed to the detail list.
    	folderID = cursor.getLong(cursor.getColumnIndex("bucket_id"));
    	folderName = cursor.getString(cursor.getColumnIndex("bucket_display_name"));
    	
    	mTextMain.setText(folderName);
    	mTextSub.setText(StorageUtils.replaceRealPathToEasyPath(context, cursor.getString(cursor.getColumnIndex("_data"))));
    	// The fixed folder icon is set on every bind, so a recycled image view never keeps another
    	// row's image.
    	mFolderImage.setImageResource(R.drawable.ic_music_folder_nor);
    }
	
    @Override
    public long getAlbumID() {
		// -1 means the row has no album.
		return -1;
	}

	@Override
	public ItemInfo getItemInfo() {
		return new ItemInfo(folderID, folderName);
	}

	@Override
	public ClickBehavior getClickBehavior() {
		return ClickBehavior.CLICK_MOVE_DETAIL_WITH_TITLE;
	}

	@Override
	public FragmentInfo getDetailListInfo() {
		// Passes -1L in the album position and the bucket id as the folder id.
		return new FragmentInfo(FragmentInfo.Category.CATEGORY_FOLDER_TRACK, folderName, -1L, folderID);
	}
}
