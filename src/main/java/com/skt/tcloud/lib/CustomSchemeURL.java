/*
 * Builds Intents that hand files to a separate cloud app through custom URI schemes. The abstract
 * base holds a Context and checks whether that app's package is installed. TcloudDownload and
 * TcloudUpload collect Uris at construction and return either an ACTION_SEND intent with the first
 * Uri or an ACTION_SEND_MULTIPLE intent with all of them, always under the extra "list" and with a
 * bare scheme Uri as data. DownloadData and UploadData are value holders whose getters return ""
 * or MetadataType.SUBTITLE in place of null.
 */
package com.skt.tcloud.lib;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.skt.tcloud.lib.metadata.MetadataType;

import java.util.ArrayList;
import java.util.List;

/**
 * 외부에서 호출되는 tcloud 앱을 위한 인터페이스를 위한 클래스
 */
public abstract class CustomSchemeURL {
	private Context mContext;

	/** 기본 생성자 */
	private CustomSchemeURL(Context context) {
		this.mContext = context;
	}

	/** TCloud 설치 확인 API */
	public boolean existTcloudApp() {
		boolean isTcloudApp = false;
		PackageManager pm = mContext.getPackageManager();
		try {
			// 정상적인 설치를 확인한다
			PackageInfo packageInfo = pm.getPackageInfo(TCLOUD_PACKAGE_NAME, PackageManager.GET_SIGNATURES);
			if(packageInfo != null) {
				isTcloudApp = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
		}

		return isTcloudApp;
	}

	/**
	 * 설정된 URI의 내용 대로 Intent를 반환한다
	 */
	public abstract Intent getIntent();

	/** Tcloud Uri Class */
	public static class TcloudDownload extends CustomSchemeURL {
		public static final String SCHEME = "tcloudapp";
		public static final String PARAM_FILE_NAME = "filename";
		public static final String PARAM_OBJECCTID = "objectid";
		public static final String PARAM_DOWNLOAD_PATH = "downloadpath";
		public static final String PARAM_MEDIA_TYPE = "mediatype";
		public static final String PARAM_URI_LIST = "uri_list";
		ArrayList<Uri> fileList = new ArrayList<Uri>();

		/** 생성자 */
		public TcloudDownload(Context context, Uri datas) {
			super(context);
			// The Uri is stored as given, with no null check.
			fileList.add(datas);
		}

		/** 다중 다운로드 */
		public TcloudDownload(Context context, List<Uri> downloadList) {
			super(context);
			// A null or empty list is rejected; otherwise its elements are copied, so later
			// changes to the caller's list do not reach this object.
			if (downloadList == null || downloadList.isEmpty()) {
				throw new IllegalArgumentException("Download the data has the wrong arguments.");
			}
			fileList.addAll(downloadList);
		}

		/** 다중 다운로드 */
		public Intent getIntentList() {
			// Each constructor adds at least one entry, so this throws only if fileList was
			// emptied from inside the package.
			if (fileList.isEmpty() || fileList.isEmpty()) {
				throw new IllegalArgumentException("Download the data has the wrong arguments.");
			}
			Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE).setData(new Uri.Builder().scheme(SCHEME).build());
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ArrayList<Uri> urilist = new ArrayList<Uri>();
			for (Uri data : fileList) {
				urilist.add(data);
			}
			// The key "list" holds an ArrayList<Uri> here but a single Uri in getIntent, so a
			// receiver must read it by type according to the action.
			intent.putParcelableArrayListExtra("list", urilist);

			return intent;
		}

		/** {@inheritDoc} */
		@Override
		public Intent getIntent() throws IllegalArgumentException {
			if (fileList.isEmpty() || fileList.isEmpty()) {
				throw new IllegalArgumentException("Download the data has the wrong arguments.");
			}
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			intent.setData(new Uri.Builder().scheme(SCHEME).build());
			// Only the first Uri is sent. An object built with three Uris still sends one here,
			// and getIntentList is the way to pass them all.
			intent.putExtra("list", fileList.get(0));

			return intent;
		}

	}

	/** Tcloud Uri Class */
	public static class TcloudUpload extends CustomSchemeURL {
		public static final String SCHEME = "tcloudUpload";
		public static final String PARAM_URI = "uri";

		ArrayList<Uri> fileList = new ArrayList<Uri>();

		/** 생성자 */
		public TcloudUpload(Context context, Uri datas) {
			super(context);
			fileList.add(datas);
		}

		/** 다중 업로드 */
		public TcloudUpload(Context context, List<Uri> uploadList) {
			super(context);
			if (uploadList == null || uploadList.isEmpty()) {
				throw new IllegalArgumentException("Upload the data has the wrong arguments.");
			}
			fileList.addAll(uploadList);
		}

		/** {@inheritDoc} */
		@Override
		public Intent getIntent() {
			if (fileList == null && fileList.isEmpty()) {
				throw new IllegalArgumentException("Upload the data has the wrong arguments.");
			}
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			intent.setData(new Uri.Builder().scheme(SCHEME).build());
			// Only the first Uri is sent, as in TcloudDownload.getIntent.
			intent.putExtra("list", fileList.get(0));

			return intent;
		}

		/** 다중 업로드 */
		public Intent getIntentList() {

			if (fileList == null && fileList.isEmpty()) {
				throw new IllegalArgumentException("Upload the data has the wrong arguments.");
			}

			Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE).setData(new Uri.Builder().scheme(SCHEME).build());
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ArrayList<Uri> urilist = new ArrayList<Uri>();
			for (Uri data : fileList) {
				urilist.add(data);
			}
			intent.putParcelableArrayListExtra("list", urilist);

			return intent;
		}
	}

	/**
	 * The package looked up by existTcloudApp.
	 */
	public static final String TCLOUD_PACKAGE_NAME = "com.skt.tbagplus";

	public static final class DownloadData {
		private String objectID;
		private String filename;
		private String downloadpath;
		private MetadataType mdeiaType;

		public DownloadData(String objectID, String filename,
				String downloadpath, MetadataType mediaType) {
			this.objectID = objectID;
			this.filename = filename;
			this.downloadpath = downloadpath;
			this.mdeiaType = mediaType;

		}

		public String getObjectID() {
			return objectID == null ? "" : objectID;
		}

		public String getFilename() {
			return filename == null ? "" : filename;
		}

		public String getDownloadpath() {
			return downloadpath == null ? "" : downloadpath;
		}

		public MetadataType getMdeiaType() {
			// Falls back to SUBTITLE when no media type was given.
			return mdeiaType == null ? MetadataType.SUBTITLE : mdeiaType;
		}

	}

	public static class UploadData {
		private String uploadPath;
		private MetadataType mediaType;

		public UploadData(String uploadPath, MetadataType mediaType) {
			this.uploadPath = uploadPath;
			this.mediaType = mediaType;
		}

		public String getUploadPath() {
			return uploadPath == null ? "" : uploadPath;
		}

		public MetadataType getMdeiaType() {
			return mediaType == null ? MetadataType.SUBTITLE : mediaType;
		}

	}

}
