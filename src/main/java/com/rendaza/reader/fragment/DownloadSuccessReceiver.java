/*
 * Reacts to a DownloadManager broadcast by looking up the finished download's local URI. It
 * launches the system package installer on that file only when the archive there declares this
 * app's own package name. onReceive first stores the manager, context and download id in fields
 * that the helpers read, so the helpers must run after it within the same broadcast. Any exception
 * along the way is printed and swallowed.
 */
package com.rendaza.reader.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

@SuppressLint("InlinedApi")
public class DownloadSuccessReceiver extends BroadcastReceiver {

	private DownloadManager downloadManager;
	private Context context;
	private long downloadId;

	@Override
	public void onReceive(Context context, Intent intent) {
		downloadManager = (DownloadManager) context
				.getSystemService(Context.DOWNLOAD_SERVICE);
		this.context = context;
		// -1 marks a broadcast without a download id; getDownloadedFileName then returns an empty
		// string, which isOwnPackage rejects.
		this.downloadId = intent.getLongExtra(
				DownloadManager.EXTRA_DOWNLOAD_ID, -1);

		try {
			String apk_path = getDownloadedFileName();
			if (isOwnPackage(apk_path)) {
				installApk(apk_path);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private String getDownloadedFileName() {
		String saveFile = "";
		if (downloadId == -1) {
			return saveFile;
		}
		DownloadManager.Query query = new DownloadManager.Query();

		query.setFilterById(downloadId);
		// Filtering on successful status leaves the cursor empty for failed or unfinished
		// downloads, so the empty result string is returned.
		query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);

		Cursor cursor = downloadManager.query(query);

		if (cursor.moveToFirst()) {
			saveFile = cursor.getString(cursor
					.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
		}
		cursor.close();
		return saveFile;
	}

	private boolean isOwnPackage(String fileUri) {
		if (fileUri == null || fileUri.length() == 0) {
			return false;
		}
		// COLUMN_LOCAL_URI holds a URI string, so only its path part is handed to
		// getPackageArchiveInfo.
		String path = Uri.parse(fileUri).getPath();
		if (path == null) {
			return false;
		}
		PackageInfo info = context.getPackageManager().getPackageArchiveInfo(
				path, 0);
		return info != null && context.getPackageName().equals(info.packageName);
	}

	private void installApk(String filePath) {
		Intent i = new Intent();
		i.setAction(Intent.ACTION_VIEW);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.setDataAndType(Uri.parse(filePath),
				"application/vnd.android.package-archive");
		context.startActivity(i);
	}

}
