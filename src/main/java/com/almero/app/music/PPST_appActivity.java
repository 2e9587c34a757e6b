/*
 * Runs one background task chosen by intent extras, reports its outcome by broadcast, and then
 * closes itself. onCreate copies the function, source and target names into fields and starts a
 * daemon BackThread, which reads those fields. A "getSIZE" request sums the file bytes under the
 * source path. A "copy" request copies a file or a directory tree, setting permissions on each
 * copied file and asking the media scanner to scan it. The result goes out in one broadcast
 * carrying a result string and a size.
 */
package com.almero.app.music;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.almero.app.music.utils.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class PPST_appActivity extends Activity {
	private static final String TAG = "PPST_FileCopy";

	/**
	 * A one-megabyte read buffer is allocated on each copyFile call.
	 */
	private int COPY_BUFFER_SIZE = 1024 * 1024 * 1;

	private String funtion_name = null;
	private String file_name = null;
	private String target_file_name = null;
	private long sizeforcopy;
	private String retrnString;

	private String PPST_BACKUP_RESTORE_EXTRA_VALUE_FILENAME = "fileName";
	private String PPST_BACKUP_RESTORE_EXTRA_VALUE_FUNTION = "funtion";
	private String PPST_BACKUP_RESTORE_EXTRA_VALUE_FUNTION_GET_SIZE = "getSIZE";
	private String PPST_BACKUP_RESTORE_EXTRA_VALUE_FUNTION_COPY = "copy";

	private String PPST_BK_RS_BROAD_CAST_SEND_COPY = "com.android.ppst.send_copy";
	private String PPST_BK_RS_BROAD_CAST_EXTRA_VALUE_SIZE = "size";
	private String PPST_BK_RS_BROAD_CAST_EXTRA_VALUE_RESUlT = "result";

	private String PPST_BACKUP_RESTORE_EXTRA_VALUE_TARTGET_FILE_NAME = "targetFileName";

	/**
	 * Returns true only when the loop finishes, the descriptor syncs, and every stream closes
	 * without error. A null or missing source returns false before any stream opens. Bytes are
	 * read straight from fileIn and written through the buffered out.
	 */
	public boolean copyFile(File src_file_name, String save_file_name) {
		if (src_file_name == null || !src_file_name.exists()) {
			return false;
		}
		FileInputStream fileIn = null;
		FileOutputStream fileOut = null;
		BufferedInputStream in = null;
		BufferedOutputStream out = null;
		byte[] buf = null;
		boolean bResult = false;

		try {
			fileIn = new FileInputStream(src_file_name);
			fileOut = new FileOutputStream(save_file_name);
			buf = new byte[COPY_BUFFER_SIZE];
			in = new BufferedInputStream(fileIn);
			out = new BufferedOutputStream(fileOut);

			int offset;
			while ((offset = fileIn.read(buf)) != -1) {
				out.write(buf, 0, offset);
			}
			fileOut.getFD().sync();
			bResult = true;
			// The scan and permission changes run only after the write succeeds. Each catches and
			// logs its own errors, so neither changes the returned result.
			sendScanFile(save_file_name);
			changePermission(save_file_name);

		} catch (IOException e) {
			e.printStackTrace();
			bResult = false;
		} finally {
			try {
				// Streams that failed to open are still null here
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
				if (fileOut != null) {
					fileOut.close();
				}
				if (fileIn != null) {
					fileIn.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				bResult = false;
			}
		}
		return bResult;
	}

	/**
	 * Recursively mirrors a directory's contents into target_path, which must end in "/" because
	 * child names are appended directly, e.g. "/sd/bk/" plus "a.mp3". The walk stops at the first
	 * failed file or subtree and returns false. A null listing makes the loop throw, and the catch
	 * turns that into false.
	 */
	private boolean copyFileInDir(File src_file_dir_name, String target_path) {
		try {
			boolean bResult = true;
			if (src_file_dir_name != null) {
				File fileDirArr[] = src_file_dir_name.listFiles();
				for (File file : fileDirArr) {
					if (file.isFile()) {
						String strSrcFile = file.toString();
						bResult = copyFile(file, target_path
								+ strSrcFile.substring(strSrcFile
										.lastIndexOf("/") + 1));
						if (!bResult) {
							return bResult;
						}
					} else if (file.isDirectory()) {
						String strSrcDirName = file.getName();
						String direcName = target_path + strSrcDirName + "/";
						File dirFile = new File(direcName);
						// The result of mkdir is not checked; copying a file into a directory that
						// was not created fails inside copyFile.
						dirFile.mkdir();
						changePermission(direcName);
						bResult = copyFileInDir(file, direcName);
						if (!bResult) {
							return bResult;
						}
					}
				}
			} else {
				return false;
			}
			return bResult;

		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;

	}

	private void sendScanFile(String file_name) {
		try {
			Uri uri = Uri.parse("file://" + file_name);
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			intent.setData(uri);
			sendBroadcast(intent);
			Log.d(TAG, "Send broadcast Path : " + uri);
		} catch (Exception e) {
			Log.e(TAG, "error activity file scan.");
		}
	}

	/**
	 * Makes the path readable by everyone and writable only by its owner. It is made executable
	 * for everyone only when it is a directory.
	 */
	private void changePermission(String file_name) {
		try {
			File modFile = new File(file_name);
			modFile.setReadable(true, false);
			modFile.setWritable(true, true);
			modFile.setExecutable(modFile.isDirectory(), false);
		} catch (Exception e) {
			Log.e(TAG, "error changePermission.");
			e.printStackTrace();
		}

	}

	/**
	 * Sums file lengths recursively, e.g. a directory holding a 100-byte file and a subdirectory
	 * with a 50-byte file yields 150. A missing path, or an entry that vanishes during listing,
	 * makes that level return 0. An exception at this level returns -1.
	 */
	private long getTargetSize(String file_path_name) {
		try {
			long totalsize = 0;

			File srcTarget = new File(file_path_name);

			if (!srcTarget.exists()) {
				return 0;
			} else if (srcTarget.isFile()) {
				totalsize += srcTarget.length();
			} else if (srcTarget.isDirectory()) {
				for (File subfile : srcTarget.listFiles()) {
					if (!subfile.exists()) {
						return 0;
					}
					if (subfile.isFile()) {
						totalsize += subfile.length();
					} else if (subfile.isDirectory()) {
						totalsize += getTargetSize(subfile.getCanonicalPath());
					}
				}

			}
			return totalsize;
		} catch (Exception e) {
			Log.e(TAG, "error getTargetSize()");
			e.printStackTrace();
		}

		return -1;

	}

	/**
	 * The receiver gets the outcome under "result" and a byte count under "size". Copy requests
	 * and failures always send -1 as the size.
	 */
	private void SendTotalResultBroadcast(String funtion_name,
			long total_save_size) {
		try {
			Intent completedIntent = new Intent(PPST_BK_RS_BROAD_CAST_SEND_COPY);
			completedIntent.putExtra(PPST_BK_RS_BROAD_CAST_EXTRA_VALUE_RESUlT,
					funtion_name);
			completedIntent.putExtra(PPST_BK_RS_BROAD_CAST_EXTRA_VALUE_SIZE,
					total_save_size);
			sendBroadcast(completedIntent);
			Log.d(TAG, "send broadcast "
					+ PPST_BK_RS_BROAD_CAST_SEND_COPY + ": "
					+ total_save_size);
		} catch (Exception e) {
			Log.e(TAG, "error PPST_BK_RS_BROAD_CAST_SEND_SIZE");
			e.printStackTrace();
		}
	}

	/**
	 * Maps the copy result to the "Success" or "Fail" string used in the broadcast. A source that
	 * is neither a file nor a directory, such as a missing path, fails.
	 */
	private String startCopy(String src_file_name, String save_file_name) {
		boolean bResult;
		File srcfile = new File(src_file_name);

		if (srcfile.isDirectory()) {
			bResult = copyFileInDir(srcfile, save_file_name);
		} else if (srcfile.isFile()) {
			bResult = copyFile(srcfile, save_file_name);
		} else {
			bResult = false;
		}
		String tmpString;
		if (bResult) {
			tmpString = "Success";
		} else {
			tmpString = "Fail";
		}

		return tmpString;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		funtion_name = null;
		file_name = null;
		target_file_name = null;

		funtion_name = getIntent().getStringExtra(
				PPST_BACKUP_RESTORE_EXTRA_VALUE_FUNTION);
		file_name = getIntent().getStringExtra(
				PPST_BACKUP_RESTORE_EXTRA_VALUE_FILENAME);
		target_file_name = getIntent().getStringExtra(
				PPST_BACKUP_RESTORE_EXTRA_VALUE_TARTGET_FILE_NAME);
		Log.d(TAG, "get intent funtion_name= " + funtion_name
				+ "// file_name=" + file_name);
		// Started only after all three fields are set, because the thread reads them.
		BackThread backThread = new BackThread();
		backThread.setDaemon(true);
		backThread.start();
	}

	class BackThread extends Thread {
		@Override
		public void run() {

			// These defaults make a missing name still produce a broadcast, with a size of -1 or a
			// result of "Fail".
			sizeforcopy = -1;
			retrnString = "Fail";

			if (PPST_BACKUP_RESTORE_EXTRA_VALUE_FUNTION_GET_SIZE.equals(funtion_name)) {
				if (file_name != null) {
					sizeforcopy = getTargetSize(file_name);
				}
				Log.d(TAG, "get getTargetSize = " + sizeforcopy);
				SendTotalResultBroadcast("getSize", sizeforcopy);

			} else if (PPST_BACKUP_RESTORE_EXTRA_VALUE_FUNTION_COPY.equals(funtion_name)) {
				if (file_name != null && target_file_name != null) {
					retrnString = startCopy(file_name, target_file_name);
				}
				Log.d(TAG, "file_name = " + file_name
						+ " //target_file_name= " + target_file_name);
				Log.d(TAG, "get retrnString = " + retrnString);
				SendTotalResultBroadcast(retrnString, -1);

			} else {
				SendTotalResultBroadcast("Fail", -1);
				Log
						.d(TAG,
								"error in parsing 'PPST_BACKUP_RESTORE_EXTRA_VALUE_FUNTION' broad cast");
			}
			// Ends the activity after the single broadcast is sent, whichever branch ran.
			finish();

		}
	}
}
